/*
 * Non-player characters whose frame lists, source regions and clip rectangles come from static
 * tables indexed by kind, which must be 0 to 5, the rows of animTable. Their images, N0 to N6, are
 * loaded once by loadImages. init places a character and picks its first frame list; setState then
 * switches its mode, resetting the frame and applying per-mode side effects. Each tick, update
 * steps kind 0's animation and moves characters in mode 1, while render draws through the
 * inherited drawBody and then advances the frames of other kinds. A state of -1 marks a character
 * as not live, so it is not drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc extends Actor {

    private static Image[] npcImages = new Image[7];
    static boolean stateChanged;
    /**
     * Set from outside through setInRange; for kind 0 it drives the input lock and the animation
     * in update.
     */
    private boolean active;
    // One entry for each action setState takes, 0 to 20.
    private static int[] animOffsets = new int[21];
    private static short[][][] animTable = {
        {{0, 1, 2}}, {{0}}, {{0}}, {{0, 1}}, {{0}}, {{0, 1, 2, 3}}
    };
    private static short[][][] sourceRegions = {
        {{0, 1, -72, -50}, {0, 1, -72, -50, 1, 2, -20, 56}, {0, 1, -72, -50, 2, 3, -20, 56}},
        {{3, 1, -12, -60}}, {{3, 2, -12, -60}},
        {{4, 1, -40, -63, 4, 3, -45, -29}, {4, 2, -40, -63, 4, 3, -45, -29}},
        {{5, 1, -12, -46}},
        {{6, 1, -10, -44, 6, 2, -12, -12}, {6, 1, -10, -43, 6, 3, -12, -11, 6, 6, -11, -34, 6, -6, 8, -34}, {6, 1, -10, -43, 6, 3, -12, -11, 6, 5, -12, -33, 6, -5, 10, -33}, {6, 1, -10, -43, 6, 3, -12, -11, 6, 4, -13, -32, 6, -4, 12, -32}}
    };
    private static short[][][] clipRegions = {
        {{0, 0, 140, 162}, {0, 0, 34, 31}, {0, 0, 39, 31}}, {{0, 0, 21, 60}},
        {{21, 0, 21, 60}}, {{0, 0, 42, 46}, {42, 0, 42, 46}, {0, 46, 64, 31}},
        {{0, 0, 35, 53}}, {{0, 0, 20, 32}, {20, 0, 24, 13}, {20, 13, 24, 12}, {20, 25, 3, 6}, {23, 25, 4, 6}, {27, 25, 7, 3}}
    };
    static int[][][] stats = {
        {new int[0], {100, 0, 500, 0, 95}, new int[0]}, {new int[0], {100, 0, 500, 0, 95}, new int[0]},
        {new int[0], {100, 0, 500, 0, 95}, new int[0]}, {new int[0], {100, 0, 500, 0, 95}, new int[0]},
        {new int[0], {100, 0, 500, 0, 95}, new int[0]}, {new int[0], new int[0], new int[0]},
        {new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0]}
    };
    private static String[] names = {"", "\u4f8d\u5973", "", "\u767d\u7709\u5927\u4ed9", "", "\u8001\u4eba"};
    private static String[][] chats = {{"", ""}, {"\u4f8d\u5973", "\u5bfb\u627e\u767d\u7709\u5927\u4ed9"}, {"", ""}, new String[0]};
    private static int[] raceDefaults = {120, 100, 100, 200};
    private static int[][] defaultStats = {
        {-1, -1}, {-1, -1}
    };

    public Npc() {
        // Not live until init runs, so render draws nothing for a new instance.
        state = -1;
    }

    public final void init(int spawn, int npcKind, int extra, int x, int y, int z) {
        spawnX = spawn;
        kind = npcKind;
        state = 0;
        this.x = x;
        this.y = y;
        this.z = z;
        frames = animTable[kind][0];
        if (kind == 0) {
            facing = 1;
        } else {
            facing = 0;
        }
        // state was just set to 0, so a fresh character starts in mode 0, where update does not
        // move it.
        mode = state;
    }

    public final void setState(int action) {
        frameIndex = 0;
        mode = action;
        setFrames(animTable[kind], animOffsets[mode]);
        switch (mode) {
            case 0:
                timer = 0;
                alive = true;
                setVelocity(0, 0, 0);
                break;
            case 2:
                // Mode 2 takes the character out of play: state -1 makes isLive false and stops
                // render.
                state = -1;
                break;
            case 3:
            case 4:
                clearMotion();
                break;
            case 5:
                setVelocity(0, 0, 0);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
                needsRedraw = true;
                break;
            case 10:
                break;
            case 20:
                // Mode 20 sets pendingAction to 2, gives a velocity of 4 on the second axis and
                // clears alive; an action with no case only resets the frame and animation.
                pendingAction = 2;
                setVelocity(0, 4, 0);
                alive = false;
                break;
        }
    }

    public final void setInRange(boolean value) {
        active = value;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isLive() {
        return state != -1;
    }

    public final void advanceFrame() {
        // Kind 0 is skipped here because update steps its frames itself.
        if (kind != 0) {
            frameIndex++;
            if (frameIndex >= frames.length) {
                frameIndex = 0;
            }
        }
    }

    public final void update() {
        switch (kind) {
            case 0:
                // While an active kind 0 character is in play and the game is not paused,
                // Game.skipInput is held true; otherwise it is cleared each tick.
                if (active && !Game.paused) {
                    Game.skipInput = true;
                } else {
                    Game.skipInput = false;
                }

                if (active) {
                    frameIndex++;
                    if (frameIndex >= frames.length) {
                        // Wraps to 2, not 0: with frames {0, 1, 2} the index runs 0, 1, 2 and then
                        // stays on 2 while active, dropping back to 0 once inactive.
                        frameIndex = 2;
                    }
                } else {
                    frameIndex = 0;
                }
                break;
        }

        switch (mode) {
            case 0:
                return;
            case 1:
                // Only mode 1 moves, adding vx, vy and vz to the position each tick.
                y += vy;
                x += vx;
                z += vz;
                break;
        }
    }

    public final void render(Graphics g) {
        if (state != -1) {
            drawBody(g, false);
            advanceFrame();
        }
    }

    public final int getFrame() {
        return frames[frameIndex];
    }

    public final short[] getRegion(int index) {
        return sourceRegions[kind][index];
    }

    public final short[] getClip(int index) {
        // The sign of index is dropped and 1 subtracted, so 6 and -6 both select entry 5, the last
        // of kind 5's six clips; an index of 0 would look up -1 and throw.
        return clipRegions[kind][Math.abs(index) - 1];
    }

    public final Image getImage(int index) {
        return npcImages[index];
    }

    /**
     * The distance limit is fixed at 120 squared. With dx 72 and dz 96 the sum is exactly 14400,
     * which is not near because the test is strict.
     */
    public final boolean isNear(int x, int z, int range) {
        int dx = x - this.x;
        int dz = z - this.z;
        return (dx * dx + dz * dz) < 14400;
    }

    public static void loadImages() {
        for (int i = 0; i < npcImages.length; i++) {
            // Fills the seven slots from /res/npc/N0.png to N6.png; a failed load leaves that slot
            // null.
            npcImages[i] = GfxUtil.loadImage("/npc/N" + i + ".png");
        }
    }

}
