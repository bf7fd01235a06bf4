/*
 * Plays scripted story scenes in stages, each from a fresh game. Entering a level runs its script,
 * which shows NPCs and effects, opens dialogue in scene 7 (advanced with 5) and sets quest texts.
 * Kills are made through the Enemy removal step so that they reach the quest log. The boss test
 * goes from a final hit through clearing, the player's end state and the loader, to the next level
 * loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Story in stages: NPC scenes, quests, bosses, stage clear and the next stage. */
public class StoryTest {
    @Before
    public void newGame() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
    }

    /**
     * The task states of the quest log Game holds at the moment of the call.
     */
    int[] tasks() throws Exception {
        return (int[]) Emu.get(Emu.get("Game", "questLog"), "taskState");
    }

    /** Removes enemy slot i as a kill of that kind at her feet (Enemy's removal step). */
    void kill(int slot, int kind) throws Exception {
        Object e = Emu.enemy(slot);
        Object p = Emu.player();
        // Resets the slot to the given kind at the player's x + 200 and her z; setState(2) then
        // removes it as a kill.
        Emu.call(e, "reset", Integer.valueOf(slot), Integer.valueOf(kind), Integer.valueOf(0), Integer.valueOf(Emu.getInt(p, "x") + 200),
                Integer.valueOf(0), Integer.valueOf(Emu.getInt(p, "z")), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(-1));
        Emu.call(e, "setState", Integer.valueOf(2));
    }

    @Test
    public void enteringLevelOneThePuffedInEarthGodTalksLeavesAndGivesTheBanditTask() throws Exception {
        Emu.load(1, 0);
        assertEquals(4, Emu.getInt("GameControl", "currentScript"));
        assertTrue(Emu.scriptRunning());
        boolean npc = false, puff = false, talked = false;
        // The loop runs at most 600 frames, and only while the script runs. Dialogue is closed
        // with 5, and any other frame advances by one.
        for (int f = 0; f < 600 && Emu.scriptRunning(); f++) {
            Object n = Emu.element("Game", "npcs", 1);
            npc |= Emu.isTrue(n, "isLive") && Emu.getInt(n, "kind") == 4;
            puff |= Emu.getInt(Emu.element("Game", "scriptEffects", 0), "type") == 2 && Emu.isTrue(Emu.element("Game", "scriptEffects", 0), "isAlive");
            if (Emu.getInt("Game", "currentScene") == 7) {
                talked = true;
                Emu.press('5');
            } else {
                Emu.frames(1);
            }
        }
        assertTrue(npc && puff && talked);
        assertFalse(Emu.scriptRunning());
        // Once the script ends, the god's NPC slot 1 is no longer live, and task 0 is open with
        // its text and a hint showing.
        assertFalse(Emu.isTrue(Emu.element("Game", "npcs", 1), "isLive"));
        assertEquals(1, tasks()[0]);
        assertEquals("杀死山贼", Emu.get("QuestLog", "currentText"));
        assertTrue(Emu.getInt("Game", "hintTimer") > 0);
    }

    @Test
    public void theSeedTaskCountsKillsOfKindElevenFloatsItsTextAndCompletesThenTheHermitReturns() throws Exception {
        Emu.load(2, 0);
        assertEquals(2, Emu.getInt("GameControl", "currentScript"));
        Emu.finishScript(800);
        assertEquals(1, tasks()[2]);
        // Nine kind-11 kills and one kind-4 kill leave task 2 open, because only kind 11 counts
        // toward its ten.
        for (int i = 0; i < 9; i++) {
            kill(0, 11);
            Emu.frames(1);
        }
        kill(0, 4);
        assertEquals(1, tasks()[2]);
        boolean text = false;
        // Scans all 16 effect slots for a live floating text announcing the item.
        for (int i = 0; i < 16; i++) {
            Object fx = Emu.element("Game", "effectSlots", i);
            text |= Emu.isTrue(fx, "isAlive") && "得到物品".equals(Emu.get(fx, "text"));
        }
        assertTrue(text);
        // The tenth kind-11 kill completes task 2 and switches the current text to the next goal.
        kill(0, 11);
        assertEquals(2, tasks()[2]);
        assertEquals("寻找风雷二神", Emu.get("QuestLog", "currentText"));
        // the next sub-stage's scene (script 11) plays now that the seeds are in
        Emu.load(2, 1);
        Emu.frames(40);
        assertEquals(11, Emu.getInt("GameControl", "currentScript"));
        assertTrue(Emu.scriptRunning());
    }

    @Test
    public void theBossEntersTalksAndItsDeathClearsTheStageAndLoadsTheNextLevel() throws Exception {
        Emu.load(1, 2);
        // Slot 3 holds the boss of kind 3, and GameControl's bossIndex points to it.
        final Object boss = Emu.enemy(3);
        assertEquals(3, Emu.getInt(boss, "kind"));
        assertEquals(3, Emu.getInt("GameControl", "bossIndex"));
        assertEquals(6, Emu.getInt("GameControl", "currentScript"));
        // its entrance starts the "find the phoenix" task
        assertEquals("寻找凤凰", Emu.get("QuestLog", "currentText"));
        Emu.finishScript(800);
        assertFalse(Emu.scriptRunning());
        assertTrue(((Boolean) Emu.get("Game", "bossBarShown")).booleanValue());
        Emu.frames(30);
        final Object p = Emu.player();
        // her last blow: the hit Collision hands on, with a knock-down reaction
        Emu.set(boss, "hp", Integer.valueOf(1));
        // With hp at 1, this one hit kills the boss; the array carries her position and the hit
        // values.
        Emu.call(boss, "applyHit", new int[] {Emu.getInt(p, "x"), 0, Emu.getInt(p, "z"), 1, 30, 1, 0, 0, 0});
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) Emu.get("Game", "clearing")).booleanValue();
            }
        }, 300));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt(p, "state") == 23;
            }
        }, 400));
        // After clearing, she reaches state 23 with her x 120 ± 10 pixels from the camera's left
        // edge.
        assertEquals(120, Emu.getInt(p, "x") - Emu.getInt("Game", "cameraX"), 10);
        // The loader has to start within 100 frames; untilLoaded then waits for level 2, sub-stage
        // 0, with the boss bar gone.
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) Emu.get("Loader", "running")).booleanValue();
            }
        }, 100));
        Emu.untilLoaded();
        assertEquals(2, Emu.getInt("Game", "stage"));
        assertEquals(0, Emu.getInt("Game", "subStage"));
        assertEquals(800, ((Integer) Emu.call("StageMap", "getMapLength")).intValue());
        assertFalse(((Boolean) Emu.get("Game", "bossBarShown")).booleanValue());
    }
}
