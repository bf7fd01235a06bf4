/*
 * Covers what persists and what pauses. A sub-stage clear writes records that Continue reads back
 * into a fresh game. The sound setting is toggled in the menu, reaches the music volume and is
 * stored. Pause freezes frames and movement, debug key codes open and close overlay pages, and
 * exit stores the settings and stops the music. Each test starts its own emulator, and the tests
 * that read records back first overwrite the value in memory, so a match can only come from
 * storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/** Saves and Continue, the sound setting and music, pause, the debug pages, exit. */
public class SaveTest {
    @Test
    public void aStageClearSavesAndContinueInAFreshGameRestoresLevelStatsMoneyAndTaskCounters() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
        Emu.load(2, 0);
        Emu.finishScript(800);
        Object questLog = Emu.get("Game", "questLog");
        assertEquals(1, ((int[]) Emu.get(questLog, "taskState"))[2]);
        for (int i = 0; i < 3; i++) {
            // Three kind-11 events put task 2's counter at 3, which must come back after Continue.
            Emu.call(Emu.get("Game", "questLog"), "onEvent", Integer.valueOf(11), Integer.valueOf(100), Integer.valueOf(0), Integer.valueOf(250));
        }
        Object p = Emu.player();
        Emu.set(p, "gold", Integer.valueOf(777));
        Emu.set(p, "level", Integer.valueOf(4));
        Emu.set(p, "maxHp", Integer.valueOf(140));
        // nextStage clears sub-stage 0, which is where the records are written, and the game moves
        // on to sub-stage 1.
        Emu.call("Game", "nextStage");
        Emu.untilLoaded();
        assertEquals(1, Emu.getInt("Game", "subStage"));

        // a fresh game: nothing of the above is left until Continue reads the records
        Emu.call("Game", "initGame");
        // Stage and sub-stage are set to 0 by hand, so the later values of 2 and 1 can only have
        // come from the records.
        Emu.set("Game", "stage", Integer.valueOf(0));
        Emu.set("Game", "subStage", Integer.valueOf(0));
        assertEquals(0, Emu.getInt(Emu.player(), "gold"));
        Emu.call("Game", "continueGame");
        Emu.untilLoaded();
        p = Emu.player();
        assertEquals(2, Emu.getInt("Game", "stage"));
        assertEquals(1, Emu.getInt("Game", "subStage"));
        assertEquals(777, Emu.getInt(p, "gold"));
        assertEquals(4, Emu.getInt(p, "level"));
        assertEquals(140, Emu.getInt(p, "maxHp"));
        questLog = Emu.get("Game", "questLog");
        assertEquals(1, ((int[]) Emu.get(questLog, "taskState"))[2]);
        assertEquals(3, ((int[]) ((Hashtable) Emu.get(questLog, "progress")).get("2"))[0]);
        assertEquals(0, Emu.getInt("Game", "state"));
    }

    @Test
    public void theSoundSettingIsToggledInTheMenuSavedReadBackAndSetsTheVolume() throws Exception {
        Emu.start();
        // Requesting load 3 ends in state 3, the menu, with the sound setting at 1.
        Emu.call("Game", "requestLoad", Byte.valueOf((byte) 3));
        Emu.untilLoaded();
        assertEquals(3, Emu.getInt("Game", "state"));
        assertEquals(1, ((int[]) Emu.get("Game", "settings"))[0]);
        // At most four presses of 8 move the cursor down to entry 2, the sound item, which 5 then
        // toggles to 0.
        for (int i = 0; i < 4 && Emu.getInt("Game", "menuCursor") != 2; i++) {
            Emu.press('8');
        }
        assertEquals(2, Emu.getInt("Game", "menuCursor"));
        Emu.press('5');
        assertEquals(0, ((int[]) Emu.get("Game", "settings"))[0]);
        Object[] volumes = (Object[]) Emu.get(Emu.get("Game", "music"), "volumeControls");
        // The volume is checked only when a control exists for the first track.
        if (volumes[0] != null) {
            assertEquals(0, ((javax.microedition.media.control.VolumeControl) volumes[0]).getLevel());
        }
        ((int[]) Emu.get("Game", "settings"))[0] = 1;
        assertTrue(((Boolean) Emu.call("RecordStorage", "loadSettings")).booleanValue());
        assertEquals(0, ((int[]) Emu.get("Game", "settings"))[0]);
    }

    @Test
    public void pauseFreezesPlayBehindAPanelAndTheSameKeyResumes() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
        Emu.load(3, 1);
        Emu.frames(40);
        Object p = Emu.player();
        Emu.press('0');
        assertTrue(((Boolean) Emu.get("Game", "suspended")).booleanValue());
        int frame = Emu.getInt("Game", "frameCount");
        int x = Emu.getInt(p, "x");
        Emu.hold('6', 20);
        // While paused, holding 6 for 20 frames changes neither frameCount nor her x.
        assertEquals(frame, Emu.getInt("Game", "frameCount"));
        assertEquals(x, Emu.getInt(p, "x"));
        Emu.press('0');
        assertFalse(((Boolean) Emu.get("Game", "suspended")).booleanValue());
        Emu.hold('6', 20);
        assertTrue(Emu.getInt(p, "x") > x);
        // the phone hiding the game pauses it too
        Emu.call(Emu.get("Game", "game"), "hideNotify");
        assertTrue(((Boolean) Emu.get("Game", "suspended")).booleanValue());
        // Pressing 0 again resumes, so that the emulator is not left paused.
        Emu.press('0');
    }

    @Test
    public void typingADebugCodeOpensItsPageAndAnyOtherKeyClosesIt() throws Exception {
        Emu.start();
        Object pages = Emu.get("Game", "debugPages");
        // The first code opens page 0 and 5 closes it; the second code opens page 1 and 1 closes
        // it. A closed overlay reads -1.
        String code = "2264948";
        for (int i = 0; i < code.length(); i++) {
            Emu.press(code.charAt(i));
        }
        assertEquals(0, Emu.getInt(pages, "overlayPage"));
        Emu.press('5');
        assertEquals(-1, Emu.getInt(pages, "overlayPage"));
        code = "6342486";
        for (int i = 0; i < code.length(); i++) {
            Emu.press(code.charAt(i));
        }
        assertEquals(1, Emu.getInt(pages, "overlayPage"));
        Emu.press('1');
        assertEquals(-1, Emu.getInt(pages, "overlayPage"));
    }

    @Test
    public void exitSavesTheSettingsStopsTheMusicAndEndsTheLoop() throws Exception {
        Emu.start();
        ((int[]) Emu.get("Game", "settings"))[0] = 0;
        Emu.call("Game", "exit");
        assertFalse(((Boolean) Emu.get("Game", "running")).booleanValue());
        boolean[] playing = (boolean[]) Emu.get(Emu.get("Game", "music"), "playing");
        // None of the three music slots may still be playing.
        assertFalse(playing[0] || playing[1] || playing[2]);
        ((int[]) Emu.get("Game", "settings"))[0] = 1;
        assertTrue(((Boolean) Emu.call("RecordStorage", "loadSettings")).booleanValue());
        assertEquals(0, ((int[]) Emu.get("Game", "settings"))[0]);
    }
}
