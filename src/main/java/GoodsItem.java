/*
 * Runs a pool of pickup items that are tossed up in an arc, fall to the ground, and are drawn from
 * per-kind composite frame tables. scatter spawns items into free slots of Game.goods, tick moves
 * them and adds gravity, draw paints a ground shadow, the current frame and any text effect, and
 * pickUp switches an item to the taken state so only its text remains. height is the vertical
 * offset from the ground, with negative values above it, while posY is the depth row. loadData
 * must fill the static tables before spawn, draw or getBounds use them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled pickup item. State -1 means the slot is free, and -2 (takenState) means the player has
 * picked it up. Kind indexes prices, stateData, frameData, partData and offsets.
 */
public final class GoodsItem extends Entity {
    private static short[][][] partData = null;
    private static short[][][] frameData = null;
    private static short[][][] stateData = null;
    private static int[][] offsets = null;

    private int gravity;
    private int timer;
    private String message = null;

    public final void spawn(int slot, int type, int x, int y, int sublayer) {
        slotIndex = slot;
        kind = type;
        state = 0;
        posX = x;
        // Clamps the start x into the 240-pixel-wide view: [cameraX, cameraX + 240].
        if (posX > Game.cameraX + 240) {
            posX = Game.cameraX + 240;
        } else if (posX < Game.cameraX) {
            posX = Game.cameraX;
        }
        // The y argument becomes the height above ground and sublayer becomes the depth.
        height = y;
        posY = sublayer;
        reward = prices[kind];
        // Ticks until the slot is released, whether or not the item was taken.
        timer = 150;

        int driftX = GfxUtil.randomSigned(5);
        int peakHeight = 50 + GfxUtil.randomSigned(11);
        gravity = 4;
        int accum = 0;
        int velY = 0;
        steps = 0;
        // find the launch speed that reaches peakHeight under gravity
        while (accum < peakHeight) {
            velY += gravity;
            accum += velY;
            steps += 2;
        }
        // Negative vertical speed moves the item up; tick adds gravity each step until it comes
        // back down.
        setVelocity(driftX, -velY, GfxUtil.randomSigned(3));
        setFrames(stateData[kind], state);
        if (reward <= 0) {
            return;
        }
        // The itemNames and goodsCounter index skips 4 and 7: kinds 4 and 5 map to 5 and 6, and
        // kinds 6 to 9 map to 8 to 11.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                message = Game.itemNames[kind][0];
                Game.goodsCounter[kind]++;
                return;
            case 4:
            case 5:
                message = Game.itemNames[kind + 1][0];
                Game.goodsCounter[kind + 1]++;
                return;
            case 6:
            case 7:
            case 8:
            case 9:
                message = Game.itemNames[kind + 2][0];
                Game.goodsCounter[kind + 2]++;
                return;
            // Kinds 10 and 11 get a text showing the reward amount and touch no counter.
            case 10:
            case 11:
                message = "获得银两：" + reward;
        }
    }

    /**
     * Attempts 2 * goodsCounts[1] * goodsCounts[5] spawns. An attempt with no free slot, or that
     * picks a -1 (nothing) entry, still counts, so fewer items may appear.
     */
    public static void scatter(int x, int y, int sublayer, int[] types) {
        // For example goodsCounts[1] = 2 and goodsCounts[5] = 3 give 12 attempts.
        int count = 2 * Game.goodsCounts[1] * Game.goodsCounts[5];
        if (Game.goods != null) {
            int placed = 0;
            while (placed < count) {
                // A slot index of -1 means there is no free slot, and the type is picked at random
                // from the given list.
                int freeSlot = Game.freeSlot(Game.goods), type = types[GfxUtil.randomBelow(types.length)];
                if (freeSlot != -1 && type != -1) {
                    Game.goods[freeSlot].spawn(freeSlot, type, x, y, sublayer);
                }
                placed++;
            }
        }
    }

    /**
     * state -2 equals takenState, so the pickup text is shown whenever the item has a reward.
     * setFrames ignores the negative index, so the last frames stay set.
     */
    public final void pickUp(int value) {
        frame = 0;
        state = -2;
        setFrames(stateData[kind], state);
        if (state == takenState && reward > 0) {
            // Shows the message built in spawn, which for kinds 10 and 11 is the reward text.
            effect.configureText(0, 4, posX, height, posY, height, message, kind);
        }
    }

    private void setVelocity(int vx, int vy, int vz) {
        speedX = vx;
        speedHeight = vy;
        speedY = vz;
    }

    private void setFrames(short[][] frames, int index) {
        // A negative index selects nothing, so the previous frame list stays in use.
        if (index >= 0) {
            currentFrames = frames[index];
        }
    }

    public final void draw(Graphics g) {
        // A taken item draws no sprite or shadow, only its text effect; the frame index wraps to 0
        // at the end of the list.
        if (state != takenState) {
            drawShadow(g);
            drawFrame(g);
            frame++;
            if (frame >= currentFrames.length) {
                frame = 0;
            }
        }
        // A free slot skips its effect even if that effect is still alive.
        if (state != -1 && effect.isAlive()) {
            effect.draw(g);
        }
    }

    public final void tick() {
        if (state != takenState) {
            // Position moves by the current speed before gravity is added, so the first tick moves
            // by the full launch speed.
            height += speedHeight;
            // Horizontal and depth steps are applied only when Game accepts them; vertical motion
            // is not checked.
            if (Game.canMoveX(posX, speedX)) {
                posX += speedX;
            }
            if (Game.isValidDepth(posY + speedY)) {
                posY += speedY;
            }
            setVelocity(speedX, speedHeight + gravity, speedY);
            // On landing the item snaps to the ground and stops drifting; the vertical speed is
            // not reset, so later ticks keep clamping height to 0.
            if (height >= 0) {
                height = 0;
                speedX = 0;
                speedY = 0;
            }
        }
        if (state != -1) {
            if (effect.isAlive()) {
                effect.update();
            }
            // Once the item is taken and its text effect has finished, this slot is released.
            if (state == takenState && !effect.isAlive()) {
                state = -1;
            }
        }
        // Counts down in every state, so 150 ticks after spawn the slot is freed even if the item
        // was taken and its effect is still running.
        timer--;
        if (timer <= 0) {
            timer = 0;
            state = -1;
        }
    }

    private void drawFrame(Graphics g) {
        // Records the last step reached so the catch message shows where the drawing failed.
        int trace = 0;
        try {
            // A negative frame index draws nothing.
            if (frame >= 0) {
                int cur = currentFrames[frame];
                trace = 1;
                short[] composite = frameData[kind][cur];
                trace = 2;
                // each part: image index, signed part index (sign selects mirroring), x offset, y offset
                int segCount = composite.length >> 2;
                int p = 0;
                while (p < segCount) {
                    int idx = composite[(p << 2) + 1];
                    // Part indices are 1-based, and the sign is dropped here because it only
                    // selects mirroring.
                    short[] part = partData[kind][Math.abs(idx) - 1];
                    trace = 3;
                    int mirror = composite[(p << 2) + 1];
                    // Positive gives 0, negative gives 1 and zero gives -1.
                    mirror = mirror > 0 ? 0 : (mirror < 0 ? 1 : -1);
                    int srcIdx = composite[p << 2];
                    Image img = images[srcIdx];
                    trace = 4;
                    if (img != null) {
                        // x is offset left by the part's x offset and part[2]; y adds the negative
                        // height, which lifts the sprite above its depth row.
                        GfxUtil.drawRegionMirrored(g, part, 
                                posX - Game.cameraX - composite[(p << 2) + 2] - part[2], 
                                height + posY - Game.cameraY + composite[(p << 2) + 3], 
                                mirror, img);
                    } else {
                        System.out.println("5PIC NOT EXIST ERROR = " + composite[p << 2]);
                    }
                    p++;

                }
                return;
            }
        } catch (Exception ex) {
            System.out.println(
                   "Goods drawFrame " + ex + " type  = " + kind + "  frame = " + frame + " bug = " + trace
                    );
        }
    }

    private void drawShadow(Graphics g) {
        // Resets the clip to the whole 240x320 screen before drawing.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        // The 20x6 ellipse is centred on posX with its bottom at posY and ignores height, so the
        // shadow stays on the ground while the item is in the air.
        g.fillArc(posX - 10 - Game.cameraX, posY - 6 - Game.cameraY, 20, 6, 0, 360);
    }

    public final int[] getBounds() {
        int[] offset = offsets[kind];
        // Holds the box left, the box top (raised by height), offsets[kind][2] and
        // offsets[kind][3] as stored, and the depth row.
        return new int[]{
            posX + offset[0],
            posY + height + offset[1],
            offset[2],
            offset[3],
            posY
        };
    }

    public final boolean isActive() {
        // True for any used slot, including a taken item whose text is still showing.
        if (state != -1) {
            return true;
        }
        return false;
    }

    public static void loadData() {
        try {
            try {
                // The stream holds four tables in a fixed order: parts, frames, states, offsets;
                // each array is preceded by its int length, so the reads must keep this order.
                DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/good"));
                partData = new short[dis.readInt()][][];
                for (int p = 0; p < partData.length; p++) {
                    partData[p] = new short[dis.readInt()][];
                    for (int i = 0; i < partData[p].length; i++) {
                        partData[p][i] = new short[dis.readInt()];
                        for (int j = 0; j < partData[p][i].length; j++) {
                            partData[p][i][j] = dis.readShort();
                        }
                    }
                }
                frameData = new short[dis.readInt()][][];
                for (int p = 0; p < frameData.length; p++) {
                    frameData[p] = new short[dis.readInt()][];
                    for (int i = 0; i < frameData[p].length; i++) {
                        frameData[p][i] = new short[dis.readInt()];
                        for (int j = 0; j < frameData[p][i].length; j++) {
                            frameData[p][i][j] = dis.readShort();
                        }
                    }
                }
                stateData = new short[dis.readInt()][][];
                for (int p = 0; p < stateData.length; p++) {
                    stateData[p] = new short[dis.readInt()][];
                    for (int i = 0; i < stateData[p].length; i++) {
                        stateData[p][i] = new short[dis.readInt()];
                        for (int j = 0; j < stateData[p][i].length; j++) {
                            stateData[p][i][j] = dis.readShort();
                        }
                    }
                }
                offsets = new int[dis.readInt()][];
                for (int p = 0; p < offsets.length; p++) {
                    offsets[p] = new int[dis.readInt()];
                    for (int i = 0; i < offsets[p].length; i++) {
                        offsets[p][i] = dis.readInt();
                    }
                }

                dis.close();
            } catch (Exception ex) {
                // A read failure is only logged; the success message and image loading below still
                // run.
                System.out.println("load_Goods_Data_error" + ex);
            }
            System.out.println("goodData success");
            // Only empty image slots are filled, so repeated calls keep images already loaded from
            // /goods/0.png to /goods/3.png.
            for (int idx = 0; idx < images.length; idx++) {
                if (images[idx] == null) {
                    images[idx] = GfxUtil.loadImage("/goods/" + idx + ".png");
                }
            }
        } catch (Exception ex) {
            System.out.println("good ex = " + ex);
        }
    }

    public GoodsItem() {
        // A new item starts as a free slot.
        state = -1;
    }
    /**
     * Reward per kind, indexed 0 to 11.
     */
    static final int[] prices = {50, 100, 160, 230, 400, 50, 80, 120, 170, 300, 200, 100};
    private int reward;
    private int takenState = -2;
    private int steps;
    /**
     * Each item owns its own text effect, shown after pickup.
     */
    private VisualEffect effect = new VisualEffect();
    private static Image[] images = new Image[4];
    private short[] currentFrames;
}
