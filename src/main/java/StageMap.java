/*
 * Loads and draws a side-scrolling stage backdrop from static tables. loadStage must run first: it
 * picks a stageConfig row from Game.stage and its argument, drops the previous images, and fills
 * the close, ground, back and far image arrays plus one cloud image. Each frame, paint clears the
 * 240x320 screen and draws, back to front, the far layer with its own slow scroll, level-specific
 * clouds and sprite, the back layer and the ground. The close layer is drawn only by a separate
 * drawCloseLayer call. All state is static, and layer placement is offset by Game.cameraX and
 * Game.cameraY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageMap {
    /**
     * loadStage rebuilds these arrays. One stays null when its layer id is negative or its file
     * list is null, and each draw method checks for null before use.
     */
    private static Image[] closeLayerImages;
    private static Image[] groundImages;
    private static Image[] backLayerImages;
    private static Image[] farLayerImages;
    private static Image cloudImage;
    /**
     * Far-layer scroll counter, moved by at most one per paint, kept at 0 or above and reset to 0
     * on load.
     */
    private static int farScroll;
    /**
     * Stage width from column 5 of the selected stageConfig row.
     */
    private static int mapLength;
    /**
     * Copied from Game.stage on load. Together with stageIndex it selects a stageConfig
     * row.
     */
    private static int levelIndex;
    /**
     * Second index into stageConfig, set by loadStage and read by every draw method together with
     * levelIndex.
     */
    public static int stageIndex;
    /**
     * Counts tick calls and wraps to 0 after 1000, so it stays within 0 to 1000.
     */
    private static int tickCounter;

    // 地图关卡配置表 [关卡][阶段][字段]: {前景层, 地面层, 背景层, 远景层, -, 地图长度}
    private static int[][][] stageConfig = {
        {{0,0,0,0,0,800},{1,0,0,0,1,540},{2,0,-1,-1,0,813}},
        {{0,0,0,0,0,800},{1,0,0,0,1,600},{2,0,-1,2,0,660}},
        {{1,1,5,1,1,800},{4,1,5,1,0,600},{5,3,1,2,1,660}},
        {{6,0,0,0,0,816},{7,0,0,0,1,816},{8,0,0,0,0,816}},
        {{9,4,2,3,0,786},{10,0,3,3,1,768},{11,5,4,3,1,500}}
    };

    // 前景层文件列表
    private static String[][] closeLayerFiles = {null,{"0x1"},{"0x6"},{"0x1"},null,null,{"1x3"},{"1x3"},null,null,{"0x1"},null};

    // 前景层图片标志: 正数=图片序号+1直接绘制, 负数=对应图片以变换1绘制
    private static int[][] closeLayerFlags = {
        null,
        {1,-1,1,-1,1,-1,1,-1},
        {1,-1,1,-1,1,-1},
        {1,-1,1,-1,1,-1},
        null,
        {1,1,1,1},
        {1,1,1,1,1},
        {1,1,1,1,1},
        {1,1,1,1,1},
        {1,1,1},
        {1,-1,1,-1,1,-1},
        null
    };

    // 前景层位置表
    private static int[][] closeLayerPos = {
        null,
        {0,290,156,290,312,290,468,290,624,290,780,290,936,290,1092,290,1248,290},
        {0,290,177,290,354,290,531,290,708,290,885,290},
        {0,292,187,292,374,292,561,292,748,292,935,292},
        null,
        {0,210,400,210,800,210,1200,210},
        {0,210,200,230,500,240,750,220,950,220},
        {0,210,200,230,500,240,750,220,950,220},
        {0,210,80,240,160,210,700,220,780,190},
        {168,110,460,110,745,110},
        {0,290,156,290,312,290,468,290,624,290,780,290},
        null
    };

    // 地面层文件列表
    private static String[][] groundFiles = {{"0x4"},{"1x5","1x10"},{"2x2",""},
        {"1x7","1x4","1x8"},{"2x2","2x1"},{"0x4"}};

    // 地面层图片标志
    private static int[][] groundFlags = {
        {1,1,1,1,1,1,1,1,1},
        {1,-1,1,-1,1,-1,1,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2},
        {1,-1,1,-1,1,-1,1},
        {1,2,3},
        {1,-1,1,-1,1,-1,1,-1,1,2,2,2,2},
        {1,1,1,1}
    };

    // 地面层位置表
    private static int[][] groundPos = {
        {0,320,128,320,256,320,384,320,512,320,640,320,768,320,896,320,1024,320},
        {0,320,192,320,384,320,576,320,768,320,960,320,1152,320,
         0,195,58,195,116,195,174,195,232,195,290,195,348,195,406,195,464,195,522,195,580,195,638,195,696,195,754,195,812,195,870,195,928,195,986,195},
        {0,320,160,320,320,320,480,320,640,320,800,320,960,320},
        {0,205,205,213,383,216},
        {0,320,160,320,320,320,480,320,640,320,800,320,960,320,1120,320,1280,320,35,210,327,210,612,210,906,210},
        {0,320,128,320,256,320,384,320}
    };

    // 背景层文件列表
    private static String[][] backLayerFiles = {{"0x1","0x2","0x3"},{"1x5"},{"2x4"},{"0x5"},{"2x3","0x1"},{"1x6"}};

    // 背景层图片标志
    private static int[][] backLayerFlags = {
        {1,3,2,1,3,2,1,3,2,1,3,2},
        {1,-1,1,-1,1,-1,1},
        {1,1,1,1,1,1,1,1,1,1},
        {1,1,1,1,1,1,1,1,1,1},
        {1,-1,2,-2,2,-2},
        {1,1,1,1,1,1}
    };

    // 背景层位置表
    private static int[][] backLayerPos = {
        {0,224,156,224,195,171,312,224,468,224,507,171,624,224,780,224,819,171,936,224,1092,224,1131,171},
        {0,320,192,320,384,320,576,320,768,320,960,320,1152,320},
        {0,192,104,192,208,192,312,192,416,192,520,192,624,192,728,192,832,192,936,192,1040,192},
        {50,224,350,224,650,224,950,224,1250,224,1550,224,50,224,1850,224,2150,224,2450,224,2750,224,3050,224},
        {0,201,260,201,0,210,156,210,312,210,468,210},
        {40,160,110,200,160,140,400,180,520,170,900,140}
    };

    // 远景层文件列表
    private static String[][] farLayerFiles = {{"0x0"},{"1x2"},{"1x9"},{"2x0"}};

    // 按地面层索引的纵深表 [top, range, ...]
    private static short[] depthTable = {200,100,195,120,180,128,215,105,210,100,205,95};

    public static int[] stepOffsets = {0,3,6,9,12};

    // 云朵层Y坐标
    private static final int[] cloudYs = {156, 275, 262, 142, 142};

    /**
     * Any exception is caught and printed with step, the last point reached (1 config, 11 and 12
     * close, 2 ground, 3 back, 4 far, 5 cloud). Layers after that point stay null.
     */
    public final void loadStage(int stage) {
        levelIndex = Game.stage;
        stageIndex = stage;
        int step = 0;
        try {
            mapLength = 0;
            farScroll = 0;
            backLayerImages = null;
            farLayerImages = null;
            groundImages = null;
            closeLayerImages = null;
            // The old images are released and a collection is requested before any new image
            // loads, so the two stages' images are not held at once.
            System.gc();
            cloudImage = null;
            
            step = 1;
            
            mapLength = stageConfig[levelIndex][stageIndex][5];
            
            step = 11;
            
            int closeLayerId = stageConfig[levelIndex][stageIndex][0];
            
            step = 12;
            
            // A null file list, as for id 0 in stage 0 of levels 0 and 1, loads no close layer,
            // and drawCloseLayer then draws none.
            if (closeLayerId >= 0 && closeLayerFiles[closeLayerId] != null) {
                closeLayerImages = new Image[closeLayerFiles[closeLayerId].length];
                for (int i = 0; i < closeLayerImages.length; i++) {
                    if (closeLayerImages[i] == null) {
                        closeLayerImages[i] = GfxUtil.loadImage("/map/" + closeLayerFiles[closeLayerId][i] + ".png");
                    }
                }
            }
            
            step = 2;
            
            int groundId;
            // The ground id from column 1 picks a groundFiles list; the load order gives the
            // 1-based image numbers that groundFlags refers to.
            if ((groundId = stageConfig[levelIndex][stageIndex][1]) >= 0 && groundFiles[groundId] != null) {
                groundImages = new Image[groundFiles[groundId].length];
                for (int i = 0; i < groundImages.length; i++) {
                    if (groundImages[i] == null) {
                        groundImages[i] = GfxUtil.loadImage("/map/" + groundFiles[groundId][i] + ".png");
                    }
                }
            }
            
            step = 3;
            
            int backLayerId;
            // Back id -1, as in stage 2 of levels 0 and 1, skips loading and leaves
            // backLayerImages null.
            if ((backLayerId = stageConfig[levelIndex][stageIndex][2]) >= 0 && backLayerFiles[backLayerId] != null) {
                backLayerImages = new Image[backLayerFiles[backLayerId].length];
                for (int i = 0; i < backLayerImages.length; i++) {
                    if (backLayerImages[i] == null) {
                        backLayerImages[i] = GfxUtil.loadImage("/map/" + backLayerFiles[backLayerId][i] + ".png");
                    }
                }
            }
            
            step = 4;
            
            int farLayerId;
            if ((farLayerId = stageConfig[levelIndex][stageIndex][3]) >= 0 && farLayerFiles[farLayerId] != null) {
                farLayerImages = new Image[farLayerFiles[farLayerId].length];
                for (int i = 0; i < farLayerImages.length; i++) {
                    if (farLayerImages[i] == null) {
                        farLayerImages[i] = GfxUtil.loadImage("/map/" + farLayerFiles[farLayerId][i] + ".png");
                    }
                }
            }
            
            step = 5;
            
            String cloudPath = null;
            // Levels 0 and 1 use one cloud file in stage 2 and another elsewhere. Level 2 loads
            // only in stage 0, level 3 always, and level 4 in stages 1 and 2. Otherwise cloudImage
            // stays null and drawCloudLayer returns at once.
            switch (levelIndex) {
                case 0:
                case 1:
                    if (stageIndex == 2) {
                        cloudPath = "/map/0x7.png";
                    } else {
                        cloudPath = "/map/0x10.png";
                    }
                    break;
                case 2:
                    if (stageIndex == 0) {
                        cloudPath = "/map/0x10.png";
                    }
                    break;
                case 3:
                    cloudPath = "/map/0x10.png";
                    break;
                case 4:
                    if (stageIndex != 0) {
                        cloudPath = "/map/0x10.png";
                    }
                    break;
            }
            
            if (cloudImage == null && cloudPath != null) {
                cloudImage = GfxUtil.loadImage(cloudPath);
            }
        } catch (Exception ex) {
            System.out.println("load map error = " + ex + " debug " + step);
        }
        
        getDepthTop();
        getDepthRange();
    }

    public static int getMapLength() { return mapLength; }

    public static void tick() {
        tickCounter++;
        if (tickCounter > 1000) tickCounter = 0;
    }

    public final void paint(Graphics g) {
        int step = 0;
        try {
            // Clear
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            
            // Far layer
            int farStep = 0;
            // The far layer has its own try, so a failure there still lets the clouds, back layer
            // and ground draw.
            try {
                if (farLayerImages != null) {
                    g.setClip(0, 0, 240, 320);
                    int farLayerWidth = farLayerImages[0].getWidth();
                    // There are enough tiles to cover 240 px plus a shift of up to one width.
                    // Width 100 gives 240/100 + 1 = 3, and since 300 - 240 = 60 < 100, a fourth is
                    // added.
                    int farTiles = 240 / farLayerWidth + 1;
                    if (farTiles * farLayerWidth - 240 < farLayerWidth) {
                        farTiles++;
                    }
                    // Only the sign of Game.scrollSpeed counts, one unit per paint, and movement
                    // stops while Game.paused.
                    if (Game.scrollSpeed > 0) {
                        farStep = 1;
                    } else if (Game.scrollSpeed < 0) {
                        farStep = -1;
                    }
                    if (Game.paused) {
                        farStep = 0;
                    }
                    farScroll += farStep;
                    // Clamping at 0 keeps the modulo below from going negative when scrolling back
                    // past the start.
                    if (farScroll <= 0) {
                        farScroll = 0;
                    }
                    int farOffset = farScroll % (farLayerWidth * 4);
                    for (int i = farTiles - 1; i >= 0; i--) {
                        // The shift is farScroll quartered, modulo the width, so a wrap moves the
                        // tiles by one whole width. For width 100 and farScroll 430, the offset
                        // is 30 and the shift is 7 px left.
                        g.drawImage(farLayerImages[0], i * farLayerWidth - farOffset / 4, -Game.cameraY, 20);
                    }
                }
            } catch (Exception ex) {
                System.out.println("drawFarLayer " + ex);
            }
            
            // Cloud layer and animated sprite
            step = 1;
            
            // Levels 0 and 1 draw the strip at cloudYs[0] except in stage 2 and then the animated
            // sprite. Level 3 draws only the strip, and other levels draw neither here.
            switch (levelIndex) {
                case 0:
                case 1:
                    if (stageIndex != 2) {
                        drawCloudLayer(g, cloudYs[0]);
                    }
                    // Animated sprite, three frames side by side in one image
                    Game.spriteX++;
                    int frame = Game.spriteFrames[Game.spriteX / 2 % 6];
                    GfxUtil.drawClipped(g, frame * Game.images[3].getWidth() / 3, 0,
                        Game.images[3].getWidth() / 3, Game.images[3].getHeight(), Game.spriteX - Game.cameraX, 80, 0, Game.images[3]);
                    break;
                case 3:
                    drawCloudLayer(g, cloudYs[0]);
                    break;
            }
            
            // The back layer goes down before the ground so ground tiles overlap it; level 4 stage
            // 2 adds a cloud strip between the two.
            drawBackLayer(g);
            
            if (levelIndex == 4 && stageIndex == 2) {
                drawCloudLayer(g, cloudYs[4]);
            }
            
            drawGround(g);
        } catch (Exception ex) {
            System.out.println("map draw error:" + ex + "  debug  " + step);
        }
    }

    /**
     * Lays eight copies side by side from screen x -cameraX, alternating direct draws with
     * drawClipped transform 1. x is already on screen, so isOnScreen gets offset 0, while y is in
     * world units. With width 120 and cameraX 300, copy 0 at -300 is culled and copy 2 at -60 is
     * drawn.
     */
    private static void drawCloudLayer(Graphics g, int y) {
        if (cloudImage == null) return;
        int cloudWidth = cloudImage.getWidth();
        int cloudHeight = cloudImage.getHeight();
        for (int i = 0; i < 8; i++) {
            if (isOnScreen(-Game.cameraX + i * cloudWidth, y, cloudWidth, cloudHeight, 0)) {
                if (i % 2 == 0) {
                    g.drawImage(cloudImage, -Game.cameraX + i * cloudWidth, y - Game.cameraY, 20);
                } else {
                    g.setClip(0, 0, 240, 320);
                    GfxUtil.drawClipped(g, 0, 0, cloudWidth, cloudHeight,
                        -Game.cameraX + i * cloudWidth, y - Game.cameraY, 1, cloudImage);
                }
            }
        }
    }

    /**
     * Entry i of the closeLayerFlags row takes its x,y from closeLayerPos at 2i and 2i+1, and
     * |flag| is the 1-based image number. Positive flags draw top-left anchored (20); negative
     * ones use drawClipped with transform 1. The flags row sets the count, so id 1 reads eight of
     * its nine position pairs.
     */
    public static void drawCloseLayer(Graphics g) {
        g.setClip(0, 0, 240, 320);
        int step = 0;
        try {
            if (closeLayerImages != null) {
                int closeLayerId = stageConfig[levelIndex][stageIndex][0];
                for (int i = 0; i < closeLayerFlags[closeLayerId].length; i++) {
                    int flag = closeLayerFlags[closeLayerId][i];
                    step = 1;
                    
                    // For id 2 and i 3, entries 6 and 7 give 531 and 290.
                    int px = closeLayerPos[closeLayerId][i << 1];
                    int py = closeLayerPos[closeLayerId][1 + (i << 1)];
                    int lw = closeLayerImages[Math.abs(flag) - 1].getWidth();
                    int lh = closeLayerImages[Math.abs(flag) - 1].getHeight();
                    
                    step = 2;
                    
                    // Culling compares world x with cameraX plus 240 and world y with cameraY plus
                    // 320.
                    if (isOnScreen(px, py, lw, lh, Game.cameraX)) {
                        if (flag > 0) {
                            g.drawImage(closeLayerImages[flag - 1], px - Game.cameraX, py - Game.cameraY, 20);
                            step = 3;
                        } else {
                            g.setClip(0, 0, 240, 320);
                            GfxUtil.drawClipped(g, 0, 0, lw, lh, px - Game.cameraX, py - Game.cameraY, 1,
                                closeLayerImages[-flag - 1]);
                        }
                    }
                }
            }
            // Some stages draw a cloud strip over the close layer, at heights from cloudYs.
            step = 4;
            
            // Cloud sub-layers based on level/stage
            switch (levelIndex) {
                // Level 1 stage 1, level 2 stage 0 and level 4 stage 1 use cloudYs[1]; level 1
                // stage 2 uses cloudYs[2] with the image that loadStage loads for stage 2.
                case 1:
                    if (stageIndex == 1) {
                        drawCloudLayer(g, cloudYs[1]);
                    } else if (stageIndex == 2) {
                        drawCloudLayer(g, cloudYs[2]);
                    }
                    break;
                case 2:
                    if (stageIndex == 0) {
                        drawCloudLayer(g, cloudYs[1]);
                    }
                    break;
                case 4:
                    if (stageIndex == 1) {
                        drawCloudLayer(g, cloudYs[1]);
                    }
                    break;
            }
        } catch (Exception ex) {
            System.out.println("drawCloseLayer " + ex + " bug " + step);
        }
    }

    /**
     * Uses the same flag and position scheme with groundFlags and groundPos, but direct draws use
     * anchor 36 (bottom-left), so each y is a tile's bottom edge. The flipped path moves the y it
     * passes up by lh to match. Id 3 places images 1, 2 and 3 once each at (0,205), (205,213) and
     * (383,216).
     */
    public static void drawGround(Graphics g) {
        g.setClip(0, 0, 240, 320);
        try {
            if (groundImages != null) {
                int groundId = stageConfig[levelIndex][stageIndex][1];
                for (int i = 0; i < groundFlags[groundId].length; i++) {
                    int flag = groundFlags[groundId][i];
                    int lw = groundImages[Math.abs(flag) - 1].getWidth();
                    int lh = groundImages[Math.abs(flag) - 1].getHeight();
                    int px = groundPos[groundId][i << 1];
                    int py = groundPos[groundId][1 + (i << 1)];
                    
                    if (isOnScreen(px, py, lw, lh, Game.cameraX)) {
                        if (flag > 0) {
                            g.drawImage(groundImages[flag - 1], px - Game.cameraX, py - Game.cameraY, 36);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            GfxUtil.drawClipped(g, 0, 0, lw, lh, px - Game.cameraX, py - Game.cameraY - lh, 1,
                                groundImages[-flag - 1]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("drawGround " + ex);
        }
    }

    /**
     * Follows drawGround for the back layer, and the loop also stops at once for a negative id. In
     * row 4, flags 1,-1 use image 1 and 2,-2 use image 2, each as one direct and one flipped copy.
     */
    private static void drawBackLayer(Graphics g) {
        try {
            g.setClip(0, 0, 240, 320);
            if (backLayerImages != null) {
                int backLayerId = stageConfig[levelIndex][stageIndex][2];
                for (int i = 0; backLayerId >= 0 && i < backLayerFlags[backLayerId].length; i++) {
                    int flag = backLayerFlags[backLayerId][i];
                    int lw = backLayerImages[Math.abs(flag) - 1].getWidth();
                    int lh = backLayerImages[Math.abs(flag) - 1].getHeight();
                    int px = backLayerPos[backLayerId][i << 1];
                    int py = backLayerPos[backLayerId][1 + (i << 1)];
                    
                    if (isOnScreen(px, py, lw, lh, Game.cameraX)) {
                        if (flag > 0) {
                            g.drawImage(backLayerImages[flag - 1], px - Game.cameraX, py - Game.cameraY, 36);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            GfxUtil.drawClipped(g, 0, 0, lw, lh, px - Game.cameraX, py - Game.cameraY - lh, 1,
                                backLayerImages[-flag - 1]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("drawBackLayer error = " + ex + " bug 0");
        }
    }

    /**
     * depthTable holds one (top, range) pair of walkable depths per ground id. Ground id 4 reads
     * entries 8 and 9, giving 210 and 100.
     */
    public static int getDepthTop() {
        return depthTable[stageConfig[levelIndex][stageIndex][1] << 1];
    }

    /**
     * Returns the second value of the pair: ground id 1 reads entry 3, 120.
     */
    public static int getDepthRange() {
        return depthTable[(stageConfig[levelIndex][stageIndex][1] << 1) + 1];
    }

    /**
     * Rejects only a rectangle lying wholly left, right, above or below the view, so touching
     * edges count as visible. The view spans scrollOffset to scrollOffset + 240 and cameraY to
     * cameraY + 320.
     */
    private static boolean isOnScreen(int x, int y, int w, int h, int scrollOffset) {
        int dx1 = (x + w < scrollOffset) ? 1 : 0;
        int dx2 = (x > scrollOffset + 240) ? 1 : 0;
        int dy1 = (y + h < Game.cameraY) ? 1 : 0;
        int dy2 = (y > Game.cameraY + 320) ? 1 : 0;
        return (dx1 == 0 && dy1 == 0 && dx2 == 0 && dy2 == 0);
    }
}
