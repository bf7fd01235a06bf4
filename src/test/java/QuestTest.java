/*
 * Drives the quest log through its step-change and event calls, and by replaying level data
 * through enemy removal, checking that each task reads 1 once opened and 2 once done, on its own
 * counters only. Before each test the emulator starts, a new game begins and level 3 sub-stage 1
 * loads, and the log Game holds is kept in quests. The state helper reads one task's entry and the
 * event helper sends one event. The play and playTo helpers reset enemy slot 0 to each data row's
 * kind and kill it, so progress arrives by the same path as real play.
 */
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** The quest rules the story rests on: each task completes on its own counters and targets. */
public class QuestTest {
    /**
     * Re-read after every initGame so that the assertions look at the log Game currently holds.
     */
    Object quests;

    @Before
    public void freshQuestLog() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
        Emu.load(3, 1);
        quests = Emu.get("Game", "questLog");
    }

    int state(int task) throws Exception {
        return ((int[]) Emu.get(quests, "taskState"))[task];
    }

    void event(int step) throws Exception {
        // Only the first argument varies; 100, 0 and 250 go unchanged with every event.
        Emu.call(quests, "onEvent", Integer.valueOf(step), Integer.valueOf(100), Integer.valueOf(0), Integer.valueOf(250));
    }

    @Test
    public void withTwoTasksOpenEachCompletesOnItsOwnCounters() throws Exception {
        // The first argument is the task whose state reads 1 afterwards, so these calls open tasks
        // 0 and 2.
        Emu.call(quests, "onStepChanged", Integer.valueOf(0), Integer.valueOf(4));
        Emu.call(quests, "onStepChanged", Integer.valueOf(2), Integer.valueOf(3));
        assertEquals(1, state(0));
        assertEquals(1, state(2));
        // Twenty-nine events of 4 and nine of 11 leave each task one short of its target (30 for
        // task 0, 10 for task 2), so neither completes yet.
        for (int i = 0; i < 29; i++) {
            event(4);
        }
        for (int i = 0; i < 9; i++) {
            event(11);
        }
        assertEquals(1, state(0));
        assertEquals(1, state(2));
        // The tenth event 11 completes task 2 alone, which shows that events of 4 never counted
        // toward it.
        event(11);
        assertEquals(2, state(2));
        assertEquals(1, state(0));
        // Task 0's counter is stored under the key "0" and still holds 29, so the thirtieth event
        // 4 is the one that completes it.
        assertEquals(29, ((int[]) ((Hashtable) Emu.get(quests, "progress")).get("0"))[0]);
        event(4);
        assertEquals(2, state(0));
    }

    @Test
    public void theLevelUpTaskCountsLevelsNotMoney() throws Exception {
        Emu.call(quests, "onStepChanged", Integer.valueOf(4), Integer.valueOf(4));
        assertEquals(1, state(4));
        Object p = Emu.player();
        // Gold of 5000 with level 13 must not complete task 4, while level 14 with no gold does,
        // so the task reads the player's level at the time of the event.
        Emu.set(p, "gold", Integer.valueOf(5000));
        Emu.set(p, "level", Integer.valueOf(13));
        event(11);
        assertEquals(1, state(4));
        Emu.set(p, "gold", Integer.valueOf(0));
        Emu.set(p, "level", Integer.valueOf(14));
        event(11);
        assertEquals(2, state(4));
    }

    /**
     * Plays (level, sub-stage) as its data sets it: the scene, then each enemy row killed in turn by
     * Enemy's removal step (exp, level-up, quest event), but the last row of kind spare, if any.
     */
    void play(int level, int subStage, int spare) throws Exception {
        Emu.load(level, subStage);
        Emu.finishScript(800);
        Emu.set("Game", "spawnReady", Boolean.TRUE);
        // an enemy far ahead keeps the sub-stage from clearing
        Emu.call(Emu.enemy(11), "reset", Integer.valueOf(11), Integer.valueOf(4), Integer.valueOf(0), Integer.valueOf(3000),
                Integer.valueOf(0), Integer.valueOf(250), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(-1));
        // The data is flat, with infoCount shorts per row and the kind first. For example, with
        // spare 11 and rows of kinds 4, 11, 11, last becomes 2 and only row 2 is left alive. With
        // spare 0 nothing extra is skipped, because rows of kind 0 or less are never killed
        // anyway.
        short[] rows = (short[]) Emu.get("Enemy", "infoData");
        int count = Emu.getInt("Enemy", "infoCount"), last = -1;
        for (int r = 0; r < rows.length / count; r++) {
            last = rows[r * count] == spare ? r : last;
        }
        for (int r = 0; r < rows.length / count; r++) {
            if (rows[r * count] > 0 && r != last) {
                Object e = Emu.enemy(0);
                // Each kill reuses slot 0, placed at the player's x + 200 and at her z.
                // setState(2) hands the enemy to the removal step, and one frame lets that step
                // run before the slot is reset again.
                Emu.call(e, "reset", Integer.valueOf(0), Integer.valueOf(rows[r * count]), Integer.valueOf(0), Integer.valueOf(Emu.getInt(Emu.player(), "x") + 200),
                        Integer.valueOf(0), Integer.valueOf(Emu.getInt(Emu.player(), "z")), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(-1));
                Emu.call(e, "setState", Integer.valueOf(2));
                Emu.frames(1);
            }
        }
    }

    /** A new game played from level 1 to the given level, every enemy of the data killed. */
    void playTo(int level) throws Exception {
        // Each call starts a fresh game, so levels, experience and counters come only from the
        // data played, sub-stages 0 to 2 of each level in order.
        Emu.call("Game", "initGame");
        quests = Emu.get("Game", "questLog");
        for (int l = 1; l <= level; l++) {
            for (int sub = 0; sub < 3; sub++) {
                play(l, sub, 0);
            }
        }
    }

    @Test
    public void levelOneHoldsTheThirtyBanditsOfTaskZero() throws Exception {
        playTo(1);
        assertEquals(2, state(0));
    }

    @Test
    public void levelTwoGivesTheTenSeedsOfTaskTwoBeforeTheLastEnemyOfItsSecondSubStage() throws Exception {
        Emu.call("Game", "initGame");
        quests = Emu.get("Game", "questLog");
        play(2, 0, 0);
        // The last kind-11 row of sub-stage 1 stays alive, so task 2 has to complete before that
        // enemy falls.
        play(2, 1, 11);
        assertEquals(2, state(2));
    }

    @Test
    public void byLevelThreeSheReachesLevelFourteenAndKillsKindElevenThere() throws Exception {
        playTo(3);
        assertEquals(2, state(4));
    }

    @Test
    public void byLevelFourSheReachesLevelTwentyNineAndKillsKindElevenThere() throws Exception {
        playTo(4);
        assertEquals(2, state(6));
    }
}
