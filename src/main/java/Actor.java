import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the fighters (Heroine, Enemy, Npc, HudFigure). x is the world x, y the height (0 on
 * the ground, negative in the air) and z the ground depth, so the feet are drawn at
 * (x - cameraX, y + z - cameraY). Facing 0 is left: x velocities point left and the sprite is
 * drawn mirrored. The tables are shared by every actor; kind picks the row of the per-kind tables
 * (row 0 is the player) and sprite the row of the drawing tables.
 */
public abstract class Actor extends Entity {
    static short[][][] clips, parts, sequences, bodyBoxes, attackBoxes;
    static Image[] images;
    static int[] spriteIds, sizes, aiTypes, dashTypes, magicTypes, patternIds;
    static int[][] actionIds, attackStates, patternActions, patternCounts;
    static int moveSteps;

    int vx, vy, vz, facing = 1, gravity, baseGravity, leftLimit, rightLimit, minY, maxY;
    int sprite, frameIndex;
    short[] frames = new short[1];
    boolean animDone;
    int lifeState, id, mode, nextState, targetState;
    boolean ready, attacking, visible = true, dizzy, hurt, hitLanded, controlEnabled, showSprite = true, finished;
    int recoverTimer, guardTime, guardTimer, blinkTimer, dizzyTimer, shakeTimer, waitTimer, stunTimer, subFrame, flashCount, blinkLength;
    int patternAction, patternCount, patternStep;
    boolean patternDone = true;
    int spawnX, timer, pendingAction;
    boolean alive, needsRedraw;
    int[] hitInfo = new int[9];
    boolean hitPending;
    // mp is the MP gauge and maxMp its maximum. expNext is the exp that
    // gives the next level; Game raises it on each level-up.
    int hp, maxHp, mp, maxMp, power, defense, baseSpeed, dashDistance, dashCount, level, exp, expNext = 100, gold, skillPoints;
    VisualEffect hitEffect = new VisualEffect(), damageEffect = new VisualEffect(), fx = new VisualEffect(), fxAlt = new VisualEffect();

    // motion

    /**
     * The sign of xSpeed is dropped; vx takes its sign from facing.
     */
    final void setVelocity(int xSpeed, int ySpeed, int zSpeed) {
        vx = facing == 0 ? -Math.abs(xSpeed) : Math.abs(xSpeed);
        vy = ySpeed;
        vz = zSpeed;
    }

    /**
     * With turn, the current vx is re-signed to the new facing.
     */
    final void setFacing(int dir, boolean turn) {
        facing = dir;
        if (turn) {
            vx = dir == 0 ? -Math.abs(vx) : Math.abs(vx);
        }
    }

    final void clearMotion() {
        vx = 0;
        vy = 0;
        vz = 0;
    }

    /**
     * Also sets baseGravity, the stat Heroine subtracts from incoming damage.
     */
    final void setGravity(int g) {
        gravity = g;
        baseGravity = g;
    }

    final int getGravity() {
        return gravity;
    }

    /**
     * The upward start speed (negative) that rises at least rise pixels when g is taken off the
     * speed each frame: g 2 and rise 10 give -6 (6 + 4 + 2 = 12). g 0 or less counts as 1.
     */
    final int jumpSpeed(int g, int rise) {
        if (g <= 0) {
            g = 1;
        }
        int v = 0;
        int s = 0;
        while (s < rise) {
            v += g;
            s += v;
        }
        return -v;
    }

    /**
     * True while the body overlaps the 240-pixel-wide view.
     */
    final boolean isInView() {
        return x + (width >> 1) > Game.cameraX && x - (width >> 1) < Game.cameraX + 240;
    }

    /**
     * The limits are the camera view: leftLimit to rightLimit across, minY to maxY down.
     */
    private void refreshLimits() {
        leftLimit = Game.cameraX;
        rightLimit = Game.cameraX + 240;
        minY = Game.cameraY;
        maxY = Game.cameraY + 320;
    }

    // animation

    /**
     * An invalid sprite or action keeps the current frames.
     */
    final void setAction(int sprite, int action) {
        this.sprite = sprite;
        if (sequences != null && sprite >= 0 && sprite < sequences.length && action >= 0 && action < sequences[sprite].length && sequences[sprite][action].length > 0) {
            frames = sequences[sprite][action];
        }
        frameIndex = 0;
        animDone = false;
        attacking = false;
    }

    final void setFrames(short[][] table, int index) {
        if (index >= 0) {
            frames = table[index];
        }
    }

    /**
     * Called after drawing: steps to the next frame, or holds the last one and marks the animation
     * finished, so every frame is drawn once.
     */
    final void updateFrame() {
        if (frameIndex < frames.length - 1) {
            frameIndex++;
        } else {
            frameIndex = frames.length - 1;
            animDone = true;
        }
        refreshLimits();
    }

    /**
     * Called before drawing. It only keeps frameIndex inside frames; updateFrame advances.
     */
    final void clampFrame() {
        if (frameIndex >= frames.length) {
            frameIndex = frames.length - 1;
        }
        if (frameIndex < 0) {
            frameIndex = 0;
        }
        refreshLimits();
    }

    final boolean animationFinished() {
        return animDone;
    }

    final int getState() {
        return state;
    }

    public int getFrame() {
        return frames[frameIndex < 0 ? 0 : (frameIndex >= frames.length ? frames.length - 1 : frameIndex)];
    }

    public short[] getRegion(int index) {
        return parts[sprite][index];
    }

    /**
     * The index counts from 1 and its sign (the flip) is dropped.
     */
    public short[] getClip(int index) {
        return clips[sprite][Math.abs(index) - 1];
    }

    public Image getImage(int index) {
        return images[index];
    }

    final void drawShadow(Graphics g, int w) {
        int h = w / 5;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillArc(x - (w >> 1) - Game.cameraX, z - (h >> 1) - Game.cameraY, w, h, 0, 360);
    }

    /**
     * Each part is four shorts: an image index, a signed 1-based clip whose sign picks the flip,
     * and x and y offsets from the feet. Facing 0 mirrors by subtracting the x offset and the clip
     * width. marked (a boss) draws nothing extra.
     */
    void drawBody(Graphics g, boolean marked) {
        final short[] part = getRegion(getFrame());
        final int sx = x - Game.cameraX;
        final int sy = y + z - Game.cameraY;
        for (int i = 0; i < part.length >> 2; i++) {
            final short[] clip = getClip(part[(i << 2) + 1]);
            final int flip = part[(i << 2) + 1] > 0 ? 0 : (part[(i << 2) + 1] < 0 ? 1 : -1);
            Image img = getImage(part[i << 2]);
            if (img != null) {
                if (facing == 0) {
                    GfxUtil.drawRegionMirrored(g, clip, sx - part[(i << 2) + 2] - clip[2], sy + part[(i << 2) + 3], flip, img);
                } else {
                    GfxUtil.drawRegion(g, clip, sx + part[(i << 2) + 2], sy + part[(i << 2) + 3], flip, img);
                }
            } else {
                System.out.println("ACTOR PIC NOT EXIST ERROR = " + part[i << 2]);
            }
        }
    }

    // boxes and hits

    private short[] boxEntry(short[][][] table) {
        int f = getFrame();
        if (table == null || sprite < 0 || sprite >= table.length || f < 0 || f >= table[sprite].length || table[sprite][f].length < 4) {
            return null;
        }
        return table[sprite][f];
    }

    /**
     * {left, top, width, height, z}; the last element is the ground depth Collision compares. A
     * frame without its own box uses width x height standing on the feet.
     */
    final int[] getBodyBox() {
        short[] b = boxEntry(bodyBoxes);
        if (b == null) {
            return new int[]{x - (width >> 1), y + z - height, width, height, z};
        }
        return new int[]{facing == 0 ? x - b[0] - b[2] : x + b[0], y + z + b[1], b[2], b[3], z};
    }

    /**
     * Same layout as getBodyBox; null when the current frame does not hit.
     */
    final int[] attackBox() {
        short[] b = boxEntry(attackBoxes);
        if (b == null) {
            return null;
        }
        return new int[]{facing == 0 ? x - b[0] - b[2] : x + b[0], y + z + b[1], b[2], b[3], z};
    }

    /**
     * The outgoing hit, in the hitInfo layout of Effect.getState: {x, y, z, facing, damage + power,
     * reaction, side, heavy, dizzy}, the damage and flags coming from the attack box of this frame.
     */
    final int[] outgoingHit(int side) {
        short[] a = boxEntry(attackBoxes);
        int[] info = {x, y, z, facing, power, 0, side, 0, 0};
        if (a != null && a.length >= 9) {
            info[4] += a[4];
            info[5] = a[5];
            info[7] = a[7];
            info[8] = a[8];
        }
        return info;
    }

    /**
     * The hit is copied, since the owner rewrites hitInfo[5].
     */
    final void applyHit(int[] info) {
        System.arraycopy(info, 0, hitInfo, 0, Math.min(info.length, hitInfo.length));
        hitPending = true;
    }

    final void setHitPending(boolean b) {
        hitPending = b;
    }

    final void setHurt(boolean b) {
        hurt = b;
    }

    /**
     * Set when this actor's attack landed in the current frame.
     */
    final void setHitLanded(boolean b) {
        hitLanded = b;
    }

    /**
     * Whether this actor can be hit now.
     */
    public boolean isActive() {
        return isHittable();
    }

    public boolean isHittable() {
        return true;
    }

    final boolean isAttacking() {
        return attacking;
    }

    public boolean isLive() {
        return lifeState != -1;
    }

    final void setNextState(int s) {
        nextState = s;
    }

    final void setVisible(boolean b) {
        visible = b;
    }

    final void takeDamage(int d) {
        hp -= Math.max(d, 0);
        if (hp < 0) {
            hp = 0;
        }
    }

    // stats

    final void setHp(int v) {
        hp = v;
    }

    final int getHp() {
        return hp;
    }

    final void setMaxHp(int v) {
        maxHp = v;
    }

    final int getMaxHp() {
        return maxHp;
    }

    final void setMp(int v) {
        mp = v;
    }

    final int getMp() {
        return mp;
    }

    final void setMaxMp(int v) {
        maxMp = v;
    }

    final int getMaxMp() {
        return maxMp;
    }

    final void setPower(int v) {
        power = v;
    }

    final void setAttack(int v) {
        power = v;
    }

    final int getAttack() {
        return power;
    }

    final void setDefense(int v) {
        defense = v;
    }

    final int getDefense() {
        return defense;
    }

    final void setSpeed(int v) {
        baseSpeed = v;
    }

    final void setLevel(int v) {
        level = v;
    }

    final int getLevel() {
        return level;
    }

    final void setExp(int v) {
        exp = v;
    }

    final int getExp() {
        return exp;
    }

    final int getSkillPoints() {
        return skillPoints;
    }

    final void setMoney(int v) {
        gold = v;
    }

    final int getMoney() {
        return gold;
    }

    // data

    /**
     * Reads /res/data/actor (big-endian) in this fixed order:
     * clips, parts, sequences, bodyBoxes, attackBoxes as S3 (int count, then per sprite an int
     * count, then per row an int count and that many shorts); spriteIds I1; actionIds I2; sizes I1
     * (width, height per kind); aiTypes I1; attackStates I2; dashTypes I1; magicTypes I1;
     * patternIds I1; patternActions I2; patternCounts I2; then moveSteps and the image count as
     * ints. I1 is an int count and the ints; I2 an int count, then per row an int count and the
     * ints. A clips row is {srcX, srcY, w, h}; a parts row is n x {image, +-clip (1-based, sign =
     * flip), dx, dy}; a sequences row lists part rows; a bodyBoxes row is {dx, dy, w, h} and an
     * attackBoxes row {dx, dy, w, h, damage, reaction, p6, heavy, dizzy}, either may be empty.
     * The images /actor/A0.png onward are loaded after the data, as far as the data was read.
     */
    static void loadActors() {
        int count = 0;
        try {
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/actor"));
            clips = readShorts(dis);
            parts = readShorts(dis);
            sequences = readShorts(dis);
            bodyBoxes = readShorts(dis);
            attackBoxes = readShorts(dis);
            spriteIds = readInts(dis);
            actionIds = readIntRows(dis);
            sizes = readInts(dis);
            aiTypes = readInts(dis);
            attackStates = readIntRows(dis);
            dashTypes = readInts(dis);
            magicTypes = readInts(dis);
            patternIds = readInts(dis);
            patternActions = readIntRows(dis);
            patternCounts = readIntRows(dis);
            moveSteps = dis.readInt();
            count = dis.readInt();
            dis.close();
        } catch (Exception e) {
            System.out.println("load_Actor_Data_error" + e);
        }
        images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = GfxUtil.loadImage("/actor/A" + i + ".png");
        }
    }

    /**
     * Instances keep their current frames until their next setAction.
     */
    static void releaseActors() {
        clips = null;
        parts = null;
        sequences = null;
        bodyBoxes = null;
        attackBoxes = null;
        images = null;
        spriteIds = null;
        sizes = null;
        aiTypes = null;
        dashTypes = null;
        magicTypes = null;
        patternIds = null;
        actionIds = null;
        attackStates = null;
        patternActions = null;
        patternCounts = null;
    }

    private static short[][][] readShorts(DataInputStream dis) throws java.io.IOException {
        short[][][] t = new short[dis.readInt()][][];
        for (int i = 0; i < t.length; i++) {
            t[i] = new short[dis.readInt()][];
            for (int j = 0; j < t[i].length; j++) {
                t[i][j] = new short[dis.readInt()];
                for (int k = 0; k < t[i][j].length; k++) {
                    t[i][j][k] = dis.readShort();
                }
            }
        }
        return t;
    }

    private static int[][] readIntRows(DataInputStream dis) throws java.io.IOException {
        int[][] t = new int[dis.readInt()][];
        for (int i = 0; i < t.length; i++) {
            t[i] = readInts(dis);
        }
        return t;
    }

    private static int[] readInts(DataInputStream dis) throws java.io.IOException {
        int[] t = new int[dis.readInt()];
        for (int i = 0; i < t.length; i++) {
            t[i] = dis.readInt();
        }
        return t;
    }
}
