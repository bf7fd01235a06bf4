/*
 * The game's single canvas runs a fixed-step loop. run calls step about every 50 ms and then has
 * paint copy the off-screen buffer to the screen. step takes the key snapshot, starts any queued
 * Loader and shows the loading screen until it finishes, then onLoaded picks the state. The state
 * switch then runs the menu, the game-over screen or play. In play, updatePlay moves the heroine,
 * enemies, spawning, stage clear, camera, pools and Collision in a fixed order, and drawPlay
 * paints map, actors, items, effects and HUD. Key events from the UI thread only set bit masks,
 * which step reads once per frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas: one instance, made by GameMIDlet, runs the loop on its own thread and draws the
 * 240x320 screen into a buffer. Everything the other classes share lives here as static members.
 * state is 3 on the title and menu, 0 in play, 1 on the game-over screen; loading is shown while
 * a Loader runs. currentScene 7 means a dialogue box is open.
 */
public final class Game extends Canvas implements Runnable {
    static final int STATE_PLAY = 0, STATE_GAMEOVER = 1, STATE_MENU = 3;
    /**
     * The length of one frame. run sleeps whatever is left of it, but never less than 5 ms. A step
     * of 30 ms sleeps 20 ms, and a step of 48 ms sleeps 5 ms because the remaining 2 is under the
     * floor.
     */
    static final int FRAME_MILLIS = 50;

    /**
     * Replaced with a fresh Heroine by initMenu, initGame, continueGame and changeScene(12). Code
     * holding an old reference sees stale stats.
     */
    static Heroine player;
    static HudFigure hudFigure;
    static StageMap stageMap = new StageMap();
    static QuestLog questLog = new QuestLog();
    /**
     * The pools start empty, so loops over them before the first play load do nothing.
     * allocatePools refills them with fixed sizes on every play load.
     */
    static Enemy[] enemies = new Enemy[0];
    static Npc[] npcs = new Npc[0];
    static Effect[] bullets = new Effect[0];
    static GoodsItem[] goods = new GoodsItem[0];
    // Nothing in the data places blocks; Collision walks the empty pool.
    static GoodsItem[] blocks = new GoodsItem[0];
    static VisualEffect[] effectSlots = new VisualEffect[0];
    static VisualEffect[] scriptEffects = new VisualEffect[0];
    static Zone[] zones = new Zone[0];

    /**
     * state starts at -1, which matches no case of the step switch, so nothing runs until the
     * first load ends. During play cameraX only grows, and cameraY is reset every frame and is
     * nonzero only while shaking.
     */
    static int cameraX, cameraY, scrollSpeed, spriteX, stage, subStage, state = -1, currentScene, pendingState = -1, lives,
            rewardCount, lastPoints, specialKind, spawnMode, focusIndex, promptKey, bossMaxHp, allyDamage, enemyDamage;
    static boolean paused, skipInput, clearing, needsRedraw, bannerShown, specialActive, pauseRequested, aiFrozen,
            bossSpawned, enemySpawned, bossBarShown, spawnReady;
    // settings[0] is the sound setting: 1 on, 0 off.
    static int[] settings = {1}, highScores = new int[5], itemAmounts = new int[12],
            killPoints = {0, 10, 10, 60, 30, 300, 60, 60, 60, 100, 150, 300, 300},
            upgrades = {1, 1, 1, 1, 1, 1}, goodsCounter = new int[12], goodsCounts = {1, 1, 1, 1, 1, 1},
            enemyAlive = new int[2], spriteFrames = {0, 1, 2, 2, 1, 0};
    static String[] nameList = new String[0];
    // The pickup names, by the index GoodsItem.spawn gives each kind.
    static String[][] itemNames = {{"小还丹"}, {"大还丹"}, {"回气丹"}, {"聚气丹"}, {""}, {"灵芝"}, {"人参"}, {""},
            {"仙桃"}, {"宝珠"}, {"玉佩"}, {"法宝"}};
    /**
     * newGame empties it.
     */
    static Vector eventQueue = new Vector();
    // images: 0 HUD panel, 1 HudFigure widget sheet, 2 flame strip, 3 the map's 3-frame sprite strip.
    static Image[] images = new Image[4], introFrames = new Image[3], numberImages = new Image[2], dizzyImages = new Image[2];

    static Game game;
    static GameMIDlet midlet;
    static MusicPlayer music;
    static RecordStorage debugPages;

    /**
     * All drawing goes into buffer through bufferGraphics; paint only copies the finished image.
     */
    private static Image buffer, titleImage, menuImage;
    private static Graphics bufferGraphics;
    private static Loader loader = new Loader();
    /**
     * -1 means no load is queued. requestLoad sets a type, and step passes it to the loader at the
     * start of the next frame.
     */
    private static byte pendingLoad = -1;
    /**
     * loading stays true from requestLoad until the first frame after the Loader stops, so
     * onLoaded runs exactly once per load.
     */
    private static boolean loading, running, suspended, canContinue, debugOpen;
    /**
     * pressedKeys gathers presses between frames, and frameKeys is the copy one frame works with.
     * heldKeys keeps a bit until its key is released.
     */
    private static int frameCount, pressedKeys, frameKeys, heldKeys, menuCursor, stateTimer;
    /**
     * hitStop counts frozen frames. The hint, combo and quest timers count down only while drawHud
     * draws them.
     */
    private static int hitStop, shakeTimer, shakeStrength, hintTimer, comboTimer, questTimer, lastLevel, spawnDelay;
    /**
     * scriptWasRunning is last frame's GameControl.isRunning, used to catch the frame a script
     * ends. script11Played keeps scene 11 from playing twice.
     */
    private static boolean scriptWasRunning, clearPending, script11Played;
    /**
     * rowPlaced has one flag per Enemy.infoData row. bossRow has one flag per enemy slot, and a
     * row r always uses slot r.
     */
    private static boolean[] rowPlaced = new boolean[0], bossRow = new boolean[12];
    /**
     * The last digits typed, at most seven.
     */
    private static String typed = "";
    private static String[] dialogPages;
    private static int dialogPage;
    /**
     * -1 means no track was started by playTrack.
     */
    private static int currentTrack = -1;
    private static final String[] MENU = {"新游戏", "继续游戏", "音效", "退出"};
    // The story scene of each (level, sub-stage), -1 for none; sub-stage 2 of levels 1-4 is the boss.
    private static final int[][] STAGE_SCRIPTS = {{-1, -1, -1}, {4, 5, 6}, {2, -1, 3}, {7, -1, 8}, {9, -1, 10}};

    Game(GameMIDlet owner) {
        setFullScreenMode(true);
        game = this;
        midlet = owner;
        debugPages = new RecordStorage(this);
        buffer = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
        // The first load, type 3, brings up the menu. Until start is called no frame runs.
        requestLoad((byte) 3);
    }

    final void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            try {
                // An exception ends only the current frame; the loop goes on with the next one.
                step();
            } catch (Exception e) {
                e.printStackTrace();
            }
            repaint();
            // serviceRepaints waits for paint, so the next step cannot draw into the buffer while
            // it is being copied.
            serviceRepaints();
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: input snapshot, the state's logic, and the drawing into the buffer. */
    static void step() {
        // Taking the snapshot and clearing the accumulator together means a key pressed during
        // this frame counts in the next one.
        frameKeys = pressedKeys;
        pressedKeys = 0;
        // The load starts here, one frame after requestLoad, so the loading screen shows from then
        // on.
        if (pendingLoad >= 0) {
            loader.begin(pendingLoad);
            pendingLoad = -1;
        }
        // While the Loader works nothing else runs; only the progress screen is drawn.
        if (Loader.running) {
            drawLoading(bufferGraphics);
            return;
        }
        // The first frame after the Loader stops finishes the load; Loader.loadType tells onLoaded
        // which kind it was.
        if (loading) {
            loading = false;
            onLoaded(Loader.loadType);
        }
        // The debug overlay takes over the frame. Any key closes it and is not passed on to the
        // game.
        if (debugOpen) {
            if (frameKeys != 0) {
                debugOpen = false;
                debugPages.setOverlayPage(-1);
            }
            debugPages.drawOverlay(bufferGraphics);
            return;
        }
        // While suspended nothing is drawn, so the buffer keeps the pause box from suspend. Only
        // bit 32 resumes.
        if (suspended) {
            if (isKeyPressed(32)) {
                resume();
            }
            return;
        }
        // Counts only frames that reach the state logic. It drives the flame strip and the HUD
        // widget frames, and tick returns it.
        frameCount++;
        switch (state) {
            case STATE_MENU:
                updateMenu();
                drawMenu(bufferGraphics);
                break;
            case STATE_GAMEOVER:
                // About 60 frames, roughly three seconds, of the game-over screen, and then the
                // menu is loaded again.
                if (++stateTimer > 60) {
                    requestLoad((byte) 3);
                }
                drawGameOver(bufferGraphics);
                break;
            case STATE_PLAY:
                // Pausing is refused while a dialogue box is open.
                if (isKeyPressed(32) && currentScene != 7) {
                    suspend();
                    return;
                }
                updatePlay();
                drawPlay(bufferGraphics);
                break;
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, 20);
        }
    }

    protected void hideNotify() {
        // Leaving the screen pauses play. During a load it does not, because loading is still
        // true.
        if (state == STATE_PLAY && !loading) {
            suspend();
        }
    }

    // ---------------------------------------------------------------- keys

    protected void keyPressed(int keyCode) {
        // Called on the UI thread. The bits are ORed in, so a press and release between two frames
        // still shows in frameKeys.
        int bit = keyBit(keyCode);
        pressedKeys |= bit;
        heldKeys |= bit;
        // MIDP digit key codes equal their character codes, so the cast appends the digit itself.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            typed += (char) keyCode;
            if (typed.length() > 7) {
                typed = typed.substring(typed.length() - 7);
            }
            // Either seven-digit sequence opens the debug overlay: page 0 when it starts with 2,
            // page 1 otherwise. The pending press is cleared so the game does not act on it.
            if (typed.equals("2264948") || typed.equals("6342486")) {
                debugPages.setOverlayPage(typed.charAt(0) == '2' ? 0 : 1);
                debugOpen = true;
                typed = "";
                pressedKeys = 0;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // Only the held bit is cleared; a press made this frame still counts through frameKeys.
        heldKeys &= ~keyBit(keyCode);
    }

    /** Bits: 1 up, 2 down, 4 left, 8 right, 16 attack, 32 pause, 64 and 128 jumps, 256 and 512 specials. */
    private int keyBit(int keyCode) {
        // Numeric keys map first. Star and pound both give 1024, and -6 and -7 also give the pause
        // bit 32.
        switch (keyCode) {
            case KEY_NUM0:
                return 32;
            case KEY_NUM1:
                return 64;
            case KEY_NUM2:
                return 1;
            case KEY_NUM3:
                return 128;
            case KEY_NUM4:
                return 4;
            case KEY_NUM5:
                return 16;
            case KEY_NUM6:
                return 8;
            case KEY_NUM7:
                return 256;
            case KEY_NUM8:
                return 2;
            case KEY_NUM9:
                return 512;
            case KEY_STAR:
            case KEY_POUND:
                return 1024;
            case -6:
            case -7:
                return 32;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code it does not know. Such keys
        // then fall through to 0 and set no bit.
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        return 0;
    }

    static boolean isKeyPressed(int bit) {
        // True only in the frame the key went down.
        return (frameKeys & bit) != 0;
    }

    static boolean isDirHeld(int bit) {
        // Held or pressed this frame, so a tap shorter than a frame still counts as a direction.
        return ((heldKeys | frameKeys) & bit) != 0;
    }

    static boolean hasInput() {
        return (heldKeys | frameKeys) != 0;
    }

    // ---------------------------------------------------------------- movement limits and pools

    /** An actor may step within the view and the map; a step back toward them is always allowed. */
    static boolean canMoveX(int x, int dx) {
        // With cameraX 100 and a map 1000 wide, right is 340. From x 335 a step of +10 reaches 345
        // and is refused. From x 90, left of the view, a step of +5 is allowed because only the
        // right edge is checked. A dx of 0 checks the right edge too.
        int left = cameraX;
        int right = Math.min(cameraX + 240, StageMap.getMapLength());
        int nx = x + dx;
        return dx < 0 ? nx >= left : nx <= right;
    }

    /** The walkable band of the current map. */
    static boolean isValidDepth(int z) {
        // Both ends of the band are allowed.
        return z >= StageMap.getDepthTop() && z <= StageMap.getDepthTop() + StageMap.getDepthRange();
    }

    static int freeSlot(Effect[] pool) {
        // Returns the first free slot in pool order, or -1 when every slot is busy, which callers
        // must check. The other overloads differ only in the busy test.
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    static int freeSlot(VisualEffect[] pool) {
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].isAlive()) {
                return i;
            }
        }
        return -1;
    }

    static int freeSlot(GoodsItem[] pool) {
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].isActive()) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- loader hooks

    static void loadCommon() {
        images[0] = GfxUtil.loadImage("/ui/hud.png");
        images[1] = GfxUtil.loadImage("/ui/p2.png");
        images[2] = GfxUtil.loadImage("/ui/flame.png");
        images[3] = GfxUtil.loadImage("/ui/sprite.png");
        for (int i = 0; i < introFrames.length; i++) {
            introFrames[i] = GfxUtil.loadImage("/ui/intro" + i + ".png");
        }
        for (int i = 0; i < 2; i++) {
            numberImages[i] = GfxUtil.loadImage("/ui/num" + i + ".png");
            dizzyImages[i] = GfxUtil.loadImage("/ui/dizzy" + i + ".png");
        }
    }

    static void loadMenu() {
        menuImage = GfxUtil.loadImage("/ui/menu.png");
    }

    static void loadTitle() {
        titleImage = GfxUtil.loadImage("/ui/title.png");
    }

    static void initMenu() {
        // Settings are read before loadSounds so that applyVolume uses the saved sound setting.
        RecordStorage.loadSettings();
        loadSounds();
        // Continue is offered only when the game record loads; it loads into a fresh player.
        questLog = new QuestLog();
        player = new Heroine();
        player.resetAll();
        canContinue = RecordStorage.loadGame();
        menuCursor = 0;
    }

    static void clearResources() {
        if (music != null && currentTrack >= 0) {
            // Only the track playTrack last started is stopped.
            music.stop(currentTrack, true);
        }
        currentTrack = -1;
        titleImage = null;
        menuImage = null;
    }

    static void loadSounds() {
        // The player and its three tracks are made once. Later calls only apply the current sound
        // setting.
        if (music == null) {
            music = new MusicPlayer();
            for (int i = 0; i < 3; i++) {
                music.load(i);
            }
        }
        applyVolume();
    }

    /** The full load's last step (new game, the prologue): fresh pools, player and quest log. */
    static void initGame() {
        allocatePools();
        player = new Heroine();
        player.resetAll();
        player.setLevel(1);
        hudFigure = new HudFigure();
        questLog = new QuestLog();
        lives = 3;
    }

    private static void allocatePools() {
        // Runs on every play load, so every enemy, NPC, bullet, pickup and effect starts fresh.
        // The HUD figure is kept when it exists.
        enemies = new Enemy[12];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy();
        }
        npcs = new Npc[3];
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new Npc();
        }
        bullets = new Effect[8];
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Effect();
        }
        goods = new GoodsItem[10];
        for (int i = 0; i < goods.length; i++) {
            goods[i] = new GoodsItem();
        }
        effectSlots = new VisualEffect[16];
        for (int i = 0; i < effectSlots.length; i++) {
            effectSlots[i] = new VisualEffect();
        }
        scriptEffects = new VisualEffect[3];
        for (int i = 0; i < scriptEffects.length; i++) {
            scriptEffects[i] = new VisualEffect();
        }
        if (hudFigure == null) {
            hudFigure = new HudFigure();
        }
    }

    // ---------------------------------------------------------------- flow

    static void changeScene(int scene) {
        currentScene = scene;
        // Scene 12 also writes the save right away, so Continue works even if the player quits
        // now.
        if (scene == 12) {
            // The prologue is over: the next game starts at level 1 with a fresh heroine, and Continue offers it.
            stage = 1;
            subStage = 0;
            player = new Heroine();
            player.resetAll();
            player.setLevel(1);
            saveProgress();
        }
    }

    /** Starts a Loader of that type on the next frame; the loading screen shows until it ends. */
    static void requestLoad(byte type) {
        pendingLoad = type;
        // loading is set at once and the load starts on the next frame. A second call before then
        // replaces the queued type.
        loading = true;
    }

    private static void onLoaded(int type) {
        // Type 3 is the menu. Every other type sets up a play load.
        if (type == 3) {
            state = STATE_MENU;
            playTrack(0);
            return;
        }
        state = STATE_PLAY;
        currentScene = 0;
        cameraX = 0;
        cameraY = 0;
        clearing = false;
        clearPending = false;
        paused = false;
        aiFrozen = false;
        promptKey = 0;
        bossMaxHp = 0;
        bossBarShown = false;
        allyDamage = 0;
        enemyDamage = 0;
        allocatePools();
        // infoData is flat, infoCount shorts per row. 90 shorts at 9 per row gives 10 rows.
        int rows = Enemy.infoData == null ? 0 : Enemy.infoData.length / Enemy.infoCount;
        rowPlaced = new boolean[rows];
        // Reallocated at the length of enemies, so the boss flags line up with the slots.
        bossRow = new boolean[enemies.length];
        spawnReady = false;
        spawnDelay = 0;
        // Everyone starts at the middle of the walkable band.
        int middle = StageMap.getDepthTop() + (StageMap.getDepthRange() >> 1);
        lastLevel = player.getLevel();
        // The next level needs 95 + 5 x level exp; level 3 needs 110.
        player.expNext = 95 + 5 * lastLevel;
        if (GameControl.isRunning()) {
            // The prologue scripts place the cast themselves; the heroine waits left of the view.
            player.initialize(0, 0, 0, -20, 0, middle, 0);
        } else {
            int script = STAGE_SCRIPTS[stage][subStage];
            // Bosses are placed before the scene starts so that the scene can use them.
            if (subStage == 2 && script >= 0) {
                placeBosses();
            }
            if (script >= 0) {
                player.initialize(0, 0, 0, 30, 0, middle, 0);
                GameControl.startScript(script);
            } else {
                player.initialize(0, 0, 0, -20, 0, middle, 0);
                // Without a scene she starts at x -20, left of the view, and walks in through
                // walkIn.
                player.enableAdvance();
            }
        }
        // Synced here so that a script ending before this load does not trigger onScriptEnded.
        scriptWasRunning = GameControl.isRunning();
        playTrack(1);
    }

    /** The boss rows (side >= 0) enter in state 20, their entrance, which names their slot. */
    private static void placeBosses() {
        short[] d = Enemy.infoData;
        int c = Enemy.infoCount;
        for (int r = 0; r < rowPlaced.length && r < enemies.length; r++) {
            // A row is used when column 0, the kind, is positive. It is a boss row when column 8
            // is not negative. The reset takes the kind, state 20, x, y and z from columns 4 to 6,
            // facing 0, and columns 7 and 8.
            if (d[r * c] > 0 && d[r * c + 8] >= 0) {
                enemies[r].reset(r, d[r * c], 20, d[r * c + 4], d[r * c + 5], d[r * c + 6], 0, d[r * c + 7], d[r * c + 8]);
                rowPlaced[r] = true;
                bossRow[r] = true;
            }
        }
    }

    private static void newGame() {
        // Stage 0 is the prologue. Scene 0 is queued before the load, so onLoaded finds a script
        // running and leaves the cast to it.
        stage = 0;
        subStage = 0;
        script11Played = false;
        for (int i = 0; i < itemAmounts.length; i++) {
            itemAmounts[i] = 0;
            goodsCounter[i] = 0;
        }
        eventQueue.removeAllElements();
        GameControl.startFirstScript(0);
        requestLoad((byte) 4);
    }

    private static void continueGame() {
        questLog = new QuestLog();
        player = new Heroine();
        player.resetAll();
        hudFigure = new HudFigure();
        // If the record does not load, nothing is queued and the menu stays up with the fresh
        // objects.
        if (RecordStorage.loadGame()) {
            RecordStorage.loadTreasures();
            RecordStorage.loadTasks();
            // Scene 11 belongs to stage 2, sub-stage 1, so a save from any later point counts it
            // as played. Stage 2, sub-stage 2 gives true; stage 2, sub-stage 1 gives false.
            script11Played = subStage > 1 || stage > 2;
            requestLoad((byte) 4);
        }
    }

    private static void saveProgress() {
        RecordStorage.saveGame();
        RecordStorage.saveTreasures();
        RecordStorage.saveTasks();
    }

    /** Opens the dialogue box: pages are split at form feeds, each led by a two-digit speaker code. */
    static void openDialogue(int index, String text) {
        Vector pages = new Vector();
        int from = 0;
        // The loop also runs at i == length so the last page is added. "a\fb" gives two pages, a
        // trailing form feed adds an empty page, and empty text gives one empty page.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\f') {
                pages.addElement(text.substring(from, i));
                from = i + 1;
            }
        }
        dialogPages = new String[pages.size()];
        pages.copyInto(dialogPages);
        dialogPage = 0;
        currentScene = 7;
    }

    static void shakeScreen(int strength, int frames) {
        // updatePlay flips cameraY between +strength and -strength each frame until frames runs
        // out.
        shakeStrength = strength;
        shakeTimer = frames;
    }

    static void startVibrate(int strength, int frames) {
        shakeScreen(strength, frames);
        // The vibration lasts 10 ms per shake frame, so 6 frames vibrate for 60 ms.
        vibrate(frames * 10);
    }

    private static void vibrate(int millis) {
        try {
            // A failing vibrate call is ignored.
            Display.getDisplay(midlet).vibrate(millis);
        } catch (Exception e) {
        }
    }

    static int tick() {
        return frameCount;
    }

    /** The quest text changed: the HUD shows it highlighted for a while. */
    static void refresh() {
        questTimer = 40;
    }

    /** A task's start or finish reward, given as an upgrade of that type. */
    static void applyEffect(int id, Object target) {
        // Every reward calls applyUpgrade with the id and an amount of 100.
        player.applyUpgrade(id, 100);
    }

    /** The heroine is down: a life is taken, and with none left the game is over. */
    static void onPlayerDefeated() {
        // lives starts at 3, so the first three defeats leave 2, 1 and 0. The fourth goes below
        // zero, is clamped to 0 and ends the game.
        lives--;
        if (lives < 0) {
            lives = 0;
            state = STATE_GAMEOVER;
            stateTimer = 0;
            playTrack(2);
        }
    }

    /** Called while she lies down after a defeat: she comes back where she fell, blinking. */
    static void respawnAt(int x, int y, int z) {
        // Ignored once the game is over, so she does not come back on the game-over screen.
        if (state != STATE_PLAY) {
            return;
        }
        player.setHp(player.getMaxHp());
        player.initialize(0, 0, 0, x, y, z, 0);
        player.blinkTimer = 30;
    }

    static void onComboChanged() {
        comboTimer = 40;
    }

    static void playCue(int id) {
        // The vibration is 40 ms per step of id: cue 2 vibrates for 80 ms.
        vibrate(40 * id);
    }

    /** A boss was removed: the stage clears once no boss is left standing. */
    static void setStageClear(boolean clear) {
        clearPending = clear;
    }

    /** Hides the boss bar once no boss is left. */
    static void clearBoss() {
        // Nothing changes while any boss slot still has a live boss.
        if (liveBosses() == 0) {
            bossBarShown = false;
            bossMaxHp = 0;
        }
    }

    private static int liveBosses() {
        int n = 0;
        for (int i = 0; i < enemies.length; i++) {
            // Only the slots marked by placeBosses count, and a boss at 0 HP no longer counts.
            if (bossRow[i] && enemies[i].isLive() && enemies[i].getHp() > 0) {
                n++;
            }
        }
        return n;
    }

    /** Free-play spawning starts again after a script: the rows not placed yet come in. */
    static void resetSpawns() {
        // spawnEnemies waits these 20 frames before it places rows again.
        spawnDelay = 20;
    }

    /** Shows the quest hint: QuestLog sets currentText just before. */
    static void showHint(int id) {
        // Shows the task box for 60 frames.
        hintTimer = 60;
    }

    static void drawFlame(Graphics g, int sx, int sy) {
        if (images[2] != null) {
            // Steps through three 20x20 frames of the strip, one per frame.
            GfxUtil.drawClipped(g, (frameCount % 3) * 20, 0, 20, 20, sx, sy, 0, images[2]);
        }
    }

    private static void suspend() {
        suspended = true;
        // Each playing track is stopped. resume restarts every track whose playing flag is still
        // set, except track 2.
        for (int i = 0; music != null && i < 3; i++) {
            if (music.playing[i]) {
                music.stop(i, false);
            }
        }
        // Drawn once over the last frame; the buffer keeps it while suspended.
        drawPaused(bufferGraphics);
    }

    private static void resume() {
        suspended = false;
        for (int i = 0; music != null && i < 3; i++) {
            if (music.playing[i] && i != 2) {
                music.play(i);
            }
        }
    }

    private static void playTrack(int track) {
        if (music == null) {
            return;
        }
        // Asking for the track already chosen does not stop it; play is simply called again.
        if (currentTrack >= 0 && currentTrack != track) {
            music.stop(currentTrack, true);
        }
        currentTrack = track;
        music.play(track);
    }

    static void applyVolume() {
        for (int i = 0; music != null && i < 3; i++) {
            // Sound on gives volume 100 on all three tracks, off gives 0.
            music.setVolume(i, settings[0] == 1 ? 100 : 0);
        }
    }

    static void exit() {
        RecordStorage.saveSettings();
        for (int i = 0; music != null && i < 3; i++) {
            music.stop(i, true);
        }
        // The loop ends after the current frame.
        running = false;
    }

    // ---------------------------------------------------------------- menu

    private static void updateMenu() {
        if (isKeyPressed(1)) {
            // Going up onto a disabled Continue moves to 0; going down onto it moves to 2. From 2,
            // up lands on 1 and then 0.
            menuCursor = (menuCursor + MENU.length - 1) % MENU.length;
            if (menuCursor == 1 && !canContinue) {
                menuCursor = 0;
            }
        } else if (isKeyPressed(2)) {
            menuCursor = (menuCursor + 1) % MENU.length;
            if (menuCursor == 1 && !canContinue) {
                menuCursor = 2;
            }
        } else if (isKeyPressed(16)) {
            switch (menuCursor) {
                case 0:
                    newGame();
                    break;
                case 1:
                    continueGame();
                    break;
                case 2:
                    // Flips between 1 and 0, applies it to the tracks and saves it right away.
                    settings[0] = 1 - settings[0];
                    applyVolume();
                    RecordStorage.saveSettings();
                    break;
                case 3:
                    exit();
                    // The settings are saved by exit before the MIDlet closes.
                    midlet.notifyDestroyed();
                    break;
            }
        }
    }

    // ---------------------------------------------------------------- play

    private static void updatePlay() {
        if (currentScene == 7) {
            // The dialogue holds the script; fire turns the page, and the last page closes it.
            if (isKeyPressed(16) && ++dialogPage >= dialogPages.length) {
                currentScene = 0;
            }
            return;
        }
        StageMap.tick();
        // The special's request becomes a pause once, and it is cleared here so it does not renew
        // itself.
        if (specialActive) {
            specialActive = false;
            paused = true;
        }
        // The special's pause lasts while its type-8 effect plays; a hit or the level-up pose may take player.fx first.
        paused &= player.fx.type == 8 && player.fx.isAlive();
        // Published for other classes; the AI stays frozen for as long as the special pauses.
        aiFrozen = paused;
        boolean frozen = paused;
        // A hit on her holds the world for a few frames.
        if (pauseRequested) {
            pauseRequested = false;
            // A hit gives three frames of hit stop. Freezing stops only the enemy and bullet
            // updates; the heroine's update still runs.
            hitStop = 3;
        }
        if (hitStop > 0) {
            hitStop--;
            frozen = true;
        }
        // While a script runs, GameControl.step replaces her input, the enemy updates, spawning
        // and the clear check.
        if (GameControl.isRunning()) {
            if (promptKey != 0) {
                // The tutorial waits on its row until the prompted key (5, 7 or 9) is pressed.
                int bit = promptKey == 5 ? 16 : promptKey == 7 ? 256 : 512;
                if (isKeyPressed(bit)) {
                    // Moving past the prompt row lets the next GameControl.step carry on with the
                    // script.
                    GameControl.commandIndex++;
                    promptKey = 0;
                }
            }
            GameControl.step();
        } else {
            if (clearing) {
                // The walk to the centre starts once she is on the ground.
                player.checkGrounded();
                // A level-up earned by the last kill plays its pose (and raises the stats) before the walk and the save.
                if (player.landed && !player.leveledUp && player.state != Heroine.STATE_LEVEL_UP) {
                    player.trackTarget();
                }
                // The last frame of the centre pose, state 23, ends the stage. The return skips
                // the camera and pool updates of this frame.
                if (player.state == 23 && player.frameIndex == player.frames.length - 1) {
                    nextStage();
                    return;
                }
            } else if (player.advancing) {
                player.walkIn();
            } else if (stage == 2 && subStage == 1 && !script11Played && questLog.taskState[2] == 2) {
                // The hermit's second scene waits in level 2, sub-stage 1 until the seeds are in.
                script11Played = true;
                GameControl.startScript(11);
                return;
            } else if (!skipInput) {
                player.handleInput();
            }
            player.update();
            for (int i = 0; i < enemies.length && !frozen; i++) {
                if (enemies[i].isLive()) {
                    enemies[i].update();
                }
            }
            // Spawning and the clear check come after the updates, so enemies that died this frame
            // already count as gone.
            spawnEnemies();
            checkStageClear();
        }
        // The view only moves forward: it follows the heroine once she passes its middle.
        int previous = cameraX;
        // With player.x 400, a map 1000 wide and cameraX 250, the target is min(280, 760) = 280
        // and scrollSpeed is 30. If she walks back to x 300 the target is 180, and max keeps 280.
        cameraX = Math.max(cameraX, Math.min(player.x - 120, StageMap.getMapLength() - 240));
        scrollSpeed = cameraX - previous;
        // Fires only on the frame the script stops.
        if (scriptWasRunning && !GameControl.isRunning()) {
            onScriptEnded(GameControl.currentScript);
        }
        scriptWasRunning = GameControl.isRunning();
        for (int i = 0; i < bullets.length && !frozen; i++) {
            if (bullets[i].isActive()) {
                bullets[i].update();
            }
        }
        // Pickups keep ticking while the world is frozen.
        for (int i = 0; i < goods.length; i++) {
            if (goods[i].isActive()) {
                goods[i].tick();
            }
        }
        for (int i = 0; i < effectSlots.length; i++) {
            effectSlots[i].update();
        }
        for (int i = 0; i < scriptEffects.length; i++) {
            scriptEffects[i].update();
        }
        // Runs after every move so that boxes use this frame's positions.
        Collision.update(game);
        hudFigure.updateFlags();
        // A level gained anywhere this frame sets the new exp goal.
        if (player.getLevel() != lastLevel) {
            lastLevel = player.getLevel();
            player.expNext = 95 + 5 * lastLevel;
        }
        cameraY = 0;
        // With shakeTimer 4 the next frames get -s, +s, -s, +s, and then cameraY stays 0.
        if (shakeTimer > 0) {
            shakeTimer--;
            cameraY = (shakeTimer & 1) == 0 ? shakeStrength : -shakeStrength;
        }
    }

    /** A scene script ended: an NPC scene hands out the level's task. */
    private static void onScriptEnded(int script) {
        // Each of these four scenes passes its fixed pair to questLog.onStepChanged; any other
        // scene does nothing.
        switch (script) {
            case 4:
                questLog.onStepChanged(0, 4);
                break;
            case 2:
                questLog.onStepChanged(2, 3);
                break;
            case 7:
                questLog.onStepChanged(4, 4);
                break;
            case 9:
                questLog.onStepChanged(6, 3);
                break;
        }
    }

    /** Places each enemy row of Enemy.infoData as the view comes near its x. */
    private static void spawnEnemies() {
        // Once every row is placed or skipped, spawnReady stays true and the scan stops.
        if (spawnReady) {
            return;
        }
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        short[] d = Enemy.infoData;
        int c = Enemy.infoCount;
        boolean all = true;
        for (int r = 0; r < rowPlaced.length; r++) {
            if (rowPlaced[r]) {
                continue;
            }
            // A row is skipped when no slot matches it, when its kind is not positive, or when it
            // is a boss row that placeBosses places.
            if (r >= enemies.length || d[r * c] <= 0 || d[r * c + 8] >= 0) {
                rowPlaced[r] = true;
            } else if (d[r * c + 4] < cameraX + 280) {
                enemies[r].reset(r, d[r * c], 0, d[r * c + 4], d[r * c + 5], d[r * c + 6], d[r * c + 4] < player.x ? 1 : 0,
                        d[r * c + 7], d[r * c + 8]);
                rowPlaced[r] = true;
            } else {
                all = false;
            }
        }
        spawnReady = all;
    }

    /** A stage is cleared by its bosses' deaths, or in a stage without one when every enemy is gone. */
    private static void checkStageClear() {
        // There is no check during the clear walk or the walk-in.
        if (clearing || player.advancing) {
            return;
        }
        boolean clear;
        // A boss stage clears only after setStageClear(true) and once no marked boss is still up.
        // Other stages clear when every row is placed and no slot is live.
        if (STAGE_SCRIPTS[stage][subStage] >= 0 && subStage == 2) {
            clear = clearPending && liveBosses() == 0;
        } else {
            clear = spawnReady;
            for (int i = 0; i < enemies.length; i++) {
                clear &= !enemies[i].isLive();
            }
        }
        if (clear) {
            clearing = true;
            clearPending = false;
        }
    }

    /** After the centre pose: save, then load the next sub-stage (or the next level, or the menu). */
    private static void nextStage() {
        clearing = false;
        // Stage 1, sub-stage 2 moves to stage 2, sub-stage 0.
        if (++subStage > 2) {
            subStage = 0;
            stage++;
        }
        // Past the last stage the save is not written; the counters are clamped and the menu is
        // loaded.
        if (stage > 4) {
            stage = 4;
            subStage = 2;
            requestLoad((byte) 3);
            return;
        }
        saveProgress();
        requestLoad((byte) 4);
    }

    // ---------------------------------------------------------------- drawing

    private static void drawPlay(Graphics g) {
        g.setClip(0, 0, 240, 320);
        stageMap.paint(g);
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].render(g);
        }
        for (int i = 0; i < enemies.length; i++) {
            // Enemies at her depth or nearer the top are drawn before her, the rest after her, so
            // the lower figures overlap the upper ones.
            if (enemies[i].isLive() && enemies[i].z <= player.z) {
                enemies[i].draw(g);
            }
        }
        player.render(g);
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isLive() && enemies[i].z > player.z) {
                enemies[i].draw(g);
            }
        }
        for (int i = 0; i < goods.length; i++) {
            if (goods[i].isActive()) {
                goods[i].draw(g);
            }
        }
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].isActive()) {
                bullets[i].render(g);
            }
        }
        for (int i = 0; i < effectSlots.length; i++) {
            if (effectSlots[i].isAlive()) {
                effectSlots[i].draw(g);
            }
        }
        // The near layer covers the actors but not the HUD. The script effects are drawn over the
        // HUD.
        StageMap.drawCloseLayer(g);
        drawHud(g);
        for (int i = 0; i < scriptEffects.length; i++) {
            if (scriptEffects[i].isAlive()) {
                scriptEffects[i].draw(g);
            }
        }
        g.setClip(0, 0, 240, 320);
        // The dialogue box is drawn over everything.
        if (currentScene == 7) {
            drawDialogue(g);
        }
    }

    /** HP, MP, level and exp, money, combo, quest text, boss bar, tutorial prompt and the HudFigure widget. */
    static void drawHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (images[0] != null) {
            g.drawImage(images[0], 0, 0, 20);
        }
        drawBar(g, 40, 4, 90, player.getHp(), player.getMaxHp(), 0xE02020);
        drawBar(g, 40, 14, 90, player.getMp(), player.getMaxMp(), 0x2060E0);
        g.setColor(0xFFFFFF);
        g.drawString("HP", 4, 2, 20);
        g.drawString("MP", 4, 12, 20);
        g.drawString("Lv" + player.getLevel() + " " + player.getExp() + "/" + player.expNext, 136, 2, 20);
        g.drawString("银" + player.getMoney() + " 命" + lives, 136, 14, 20);
        g.setColor(0xFFE000);
        g.drawString(QuestLog.currentText, 4, 26, 20);
        // The box around the quest text stays for questTimer frames after refresh.
        if (questTimer > 0) {
            questTimer--;
            g.drawRect(2, 25, 236, 14);
        }
        if (comboTimer > 0 && player.comboCount > 1) {
            comboTimer--;
            g.drawString(player.comboCount + " 连击", 236, 60, 24);
        }
        if (bannerShown) {
            g.drawString("必杀!", 120, 100, 17);
        }
        if (bossBarShown && bossMaxHp > 0) {
            for (int i = 0; i < enemies.length; i++) {
                if (bossRow[i] && enemies[i].isLive()) {
                    // The bar rows alternate between y 300 and y 290 by slot parity, so two bosses
                    // do not overlap.
                    drawBar(g, 40, 300 - 10 * (i & 1), 160, enemies[i].getHp(), bossMaxHp, 0xC000C0);
                }
            }
            g.setColor(0xFFFFFF);
            g.drawString("BOSS", 4, 296, 20);
        }
        if (images[1] != null) {
            // The widget's frame goes through 0 to 7, changing every 4 frames.
            hudFigure.frameIndex = (frameCount >> 2) & 7;
            short[] a = hudFigure.getAnchor(hudFigure.frameIndex);
            GfxUtil.drawRegion(g, hudFigure.getRect(a[1]), 85 + a[2], 80 + a[3], 0, images[1]);
        }
        if (GameControl.isRunning() && promptKey != 0) {
            drawBox(g, 60, 140, 120, 30);
            g.setColor(0xFFFFFF);
            g.drawString("请按 " + promptKey + " 键", 120, 147, 17);
        }
        if (hintTimer > 0) {
            hintTimer--;
            drawBox(g, 20, 120, 200, 34);
            g.setColor(0xFFE000);
            g.drawString("任务：" + QuestLog.currentText, 120, 130, 17);
        }
        if (clearing) {
            g.setColor(0xFFFFFF);
            g.drawString("过关", 120, 110, 17);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int w, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, w, 6);
        g.setColor(color);
        // Fills w x value / max, with value clamped to 0..max: w 90, value 30 and max 120 fill 22
        // pixels. A max of 0 or less fills nothing.
        g.fillRect(x, y, max > 0 ? w * Math.max(0, Math.min(value, max)) / max : 0, 6);
    }

    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x000040);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, h);
    }

    private static void drawDialogue(Graphics g) {
        // The index is clamped into the page array.
        String page = dialogPages[Math.min(dialogPage, dialogPages.length - 1)];
        // The speaker code leads the page; the text after it names the speaker.
        String body = page.length() > 2 ? page.substring(2) : "";
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        drawBox(g, 4, 220, 232, 96);
        g.setColor(0xFFFFFF);
        int y = 224, from = 0;
        // Wraps greedily: when adding character i would pass 220 pixels, the text up to i is drawn
        // and a new line starts. Lines that would begin at y 300 or lower are not drawn.
        for (int i = 1; i <= body.length() && y < 300; i++) {
            if (i == body.length() || font.substringWidth(body, from, i - from + 1) > 220) {
                g.drawSubstring(body, from, i - from, 10, y, 20);
                from = i;
                y += font.getHeight();
            }
        }
        // Anchor 40 is BOTTOM | RIGHT, so the page count sits in the lower right corner of the
        // box.
        g.drawString((dialogPage + 1) + "/" + dialogPages.length, 232, 314, 40);
    }

    private static void drawMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x101030);
        g.fillRect(0, 0, 240, 320);
        if (titleImage != null) {
            g.drawImage(titleImage, 0, 0, 20);
        }
        if (menuImage != null) {
            g.drawImage(menuImage, 40, 135, 20);
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        for (int i = 0; i < MENU.length; i++) {
            String item = i == 2 ? MENU[i] + (settings[0] == 1 ? "：开" : "：关") : MENU[i];
            // A disabled Continue is grey, the cursor item yellow and the rest white.
            g.setColor(i == 1 && !canContinue ? 0x606060 : i == menuCursor ? 0xFFFF00 : 0xFFFFFF);
            g.drawString((i == menuCursor ? "> " : "") + item, 120, 150 + i * 30, 17);
        }
    }

    private static void drawLoading(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("加载中...", 120, 150, 17);
        g.drawRect(40, 175, 160, 8);
        // The bar follows the clock rather than the load: it grows a pixel every 20 ms and wraps
        // every 3.2 seconds.
        g.fillRect(40, 175, (int) ((System.currentTimeMillis() / 20) % 160), 8);
    }

    private static void drawGameOver(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFF4040);
        g.drawString("GAME OVER", 120, 150, 17);
    }

    private static void drawPaused(Graphics g) {
        // Drawn over the last frame in the buffer, which stays on screen while suspended.
        drawBox(g, 50, 130, 140, 50);
        g.setColor(0xFFFFFF);
        g.drawString("暂停", 120, 140, 17);
        g.drawString("按 0 继续", 120, 158, 17);
    }
}
