public final class HudFigure extends Actor {
    private boolean[] flags = new boolean[10];
    private int counter;
    private short[][] anchors = {
        {0, 6, -13, -29}, {0, 4, -13, -29}, {0, 5, -13, -29}, {0, 3, -13, -30}, {0, 1, -13, -32}, {0, 2, -14, -31}, {0, 7, -13, -29}, {0, 8, -14, -28}
    };
    private short[][] frameRects = {
        {0, 0, 25, 32}, {25, 0, 25, 31}, {50, 0, 27, 30}, {77, 0, 26, 29}, {103, 0, 25, 29}, {128, 0, 26, 29}, {154, 0, 26, 29}, {180, 0, 28, 28}
    };
    private short[] frameIndices = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Same layout as GoodsItem.getBounds. Relative to the camera, x is 73, y is 48, size is 41x12
     * and ground y is 180.
     */
    public static int[] getLayout() {
        int[] box = new int[5];
        box[0] = Game.cameraX + 85 - 12;
        box[1] = Game.cameraY + 180 - 100 - 32;
        box[2] = 41;
        box[3] = 12;
        box[4] = Game.cameraY + 180;
        return box;
    }

    /**
     * flags[0] mirrors whether the heroine is in its target state. flags[1] latches on a level-up
     * and clears after 41 calls.
     */
    public final void updateFlags() {
        flags[0] = Game.player.getState() == Game.player.targetState;
        if (Game.player.leveledUp) {
            flags[1] = true;
        }
        if (flags[1]) {
            counter++;
            if (counter > 40) {
                counter = 0;
                flags[1] = false;
            }

        }
    }

    public final int getFrame() {
        return frameIndices[frameIndex];
    }

    public final short[] getAnchor(int index) {
        return anchors[index];
    }

    /**
     * Indices are 1-based and signed; column 1 of anchors holds 1..8 for this reason.
     */
    public final short[] getRect(int index) {
        return frameRects[Math.abs(index) - 1];
    }
}
