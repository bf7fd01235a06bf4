/**
 * Loads game resources on a background thread. begin stores the load type, sets running and starts
 * a thread whose run method performs the steps for that type, then clears running so other code
 * can poll it. Type 3 prepares the menu and title, and type 4 releases and reloads level data
 * along one of two paths chosen by GameControl.isRunning. Both fields are static, so each load
 * shares one type and one running flag.
 */
public final class Loader implements Runnable {
    public final void begin(byte type) {
        loadType = type;
        // Set before the thread starts, so a check made right after begin already sees loading in
        // progress.
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        try {
            // Type 3 loads the menu and title, and type 4 loads a level. Any other value only
            // clears running.
            switch (loadType) {
                case 3:
                    try {
                        Game.loadCommon();
                        Game.loadMenu();
                        Game.loadTitle();
                        Game.initMenu();
                        System.gc();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 4:
                    // Frees the current resources before any level data is loaded.
                    Game.clearResources();

                    System.gc();
                    if (!GameControl.isRunning()) {
                        Actor.releaseActors();
                        System.gc();
                        // The enemy index is the sub-stage shifted by the stage's entry in
                        // stepOffsets; stepOffsets[stage] = 5 with subStage 2 gives index 7.
                        Enemy.loadIndex(Game.subStage + StageMap.stepOffsets[Game.stage]);
                        System.gc();
                        Game.stageMap.loadStage(Game.subStage);
                        System.gc();
                        Actor.loadActors();
                        System.gc();
                        VisualEffect.loadEffects();
                        System.gc();
                        System.gc();
                        GoodsItem.loadData();
                        System.gc();
                        Npc.loadImages();
                        System.gc();
                        Effect.loadData();
                        System.gc();
                        Game.loadSounds();
                        System.gc();
                    } else {
                        // Full load (a new game, while its script runs) prepares the enemy data first
                        // and ends by initialising the game.
                        GameControl.prepareStage();
                        System.gc();
                        Actor.releaseActors();
                        Game.stageMap.loadStage(Game.subStage);
                        System.gc();
                        Actor.loadActors();
                        System.gc();
                        Npc.loadImages();
                        GoodsItem.loadData();
                        System.gc();
                        VisualEffect.loadEffects();
                        System.gc();
                        Effect.loadData();
                        System.gc();
                        Game.loadSounds();
                        System.gc();
                        // Only this path initialises the game after loading.
                        Game.initGame();
                        System.gc();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared even when a load step throws, so the game does not wait on it for ever.
        running = false;
    }
    /**
     * Shared by every load; a second begin overwrites the type read by run.
     */
    public static byte loadType;
    public static boolean running;
}
