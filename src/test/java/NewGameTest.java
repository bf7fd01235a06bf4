import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** New game: the opening (script 0), its dialogue pages, the prologue and the tutorial (script 1). */
public class NewGameTest {
    @Test
    public void openingPlaysDialoguesZeroToFourWithItsCastThenTheTutorialEndsAtTheMenu() throws Exception {
        Emu.start();
        Emu.press('5');
        Emu.untilLoaded();
        assertEquals(0, Emu.getInt("GameControl", "currentScript"));
        String[] dialogues = (String[]) Emu.get("GameControl", "dialogues");
        Vector seen = new Vector();
        boolean flashed = false;
        int[] castKinds = new int[3];
        int[] castRows = {-1, -1, -1};
        for (int f = 0; f < 3000 && Emu.getInt("GameControl", "currentScript") == 0; f++) {
            if (Emu.getInt("Game", "currentScene") == 7) {
                String[] pages = (String[]) Emu.get("Game", "dialogPages");
                int page = Emu.getInt("Game", "dialogPage");
                if (page == 0) {
                    String text = "";
                    for (int i = 0; i < pages.length; i++) {
                        text += (i > 0 ? "\f" : "") + pages[i];
                    }
                    seen.addElement(text);
                    // each page starts with its two-digit speaker code
                    for (int i = 0; i < pages.length; i++) {
                        assertTrue(Character.isDigit(pages[i].charAt(0)) && Character.isDigit(pages[i].charAt(1)));
                    }
                }
                int command = Emu.getInt("GameControl", "commandIndex");
                Emu.frames(5);
                // the script waits while the box is open
                assertEquals(command, Emu.getInt("GameControl", "commandIndex"));
                Emu.press('5');
                assertEquals(page + 1, Emu.getInt("Game", "dialogPage"));
            } else {
                Emu.frames(1);
            }
            flashed |= Emu.getInt(Emu.element("Game", "scriptEffects", 0), "type") == 17 && Emu.isTrue(Emu.element("Game", "scriptEffects", 0), "isAlive");
            for (int i = 0; i < 3; i++) {
                if (Emu.isTrue(Emu.enemy(i), "isLive")) {
                    castKinds[i] = Emu.getInt(Emu.enemy(i), "kind");
                    castRows[i] = castRows[i] < 0 ? Emu.getInt("GameControl", "commandIndex") : castRows[i];
                }
            }
        }
        assertEquals(5, seen.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(dialogues[i], seen.elementAt(i));
        }
        assertEquals(1, castKinds[0]);
        assertEquals(2, castKinds[1]);
        assertEquals(9, castKinds[2]);
        // the row that places enemies 0 and 1 runs both of its groups in the same frame
        assertEquals(castRows[0], castRows[1]);
        assertTrue(flashed);

        // script 0's end loads level 0 again for script 1: the maid comes in, the soldiers stand
        Emu.untilLoaded();
        assertEquals(1, Emu.getInt("GameControl", "currentScript"));
        assertEquals(0, Emu.getInt("Game", "stage"));
        boolean maid = false;
        for (int f = 0; f < 200 && !maid; f++) {
            Emu.frames(1);
            maid = Emu.isTrue(Emu.element("Game", "npcs", 0), "isLive") && Emu.getInt(Emu.element("Game", "npcs", 0), "kind") == 1;
        }
        assertTrue(maid);

        // the tutorial waits on its "press 5" row until 5 is pressed
        for (int f = 0; f < 2000 && Emu.getInt("Game", "promptKey") == 0; f++) {
            if (Emu.getInt("Game", "currentScene") == 7) {
                Emu.press('5');
            } else {
                Emu.frames(1);
            }
        }
        assertEquals(5, Emu.getInt("Game", "promptKey"));
        for (int i = 3; i < 6; i++) {
            assertEquals(12, Emu.getInt(Emu.enemy(i), "kind"));
        }
        int row = Emu.getInt("GameControl", "commandIndex");
        Emu.frames(40);
        Emu.press('4');
        assertEquals(row, Emu.getInt("GameControl", "commandIndex"));
        Emu.press('5');
        assertEquals(row + 1, Emu.getInt("GameControl", "commandIndex"));
        assertEquals(0, Emu.getInt("Game", "promptKey"));

        // the rest of the prologue answers each prompt; its end is the menu, with level 1 to continue
        for (int f = 0; f < 3000 && Emu.getInt("Game", "state") != 3; f++) {
            int k = Emu.getInt("Game", "promptKey");
            if (Emu.getInt("Game", "currentScene") == 7) {
                Emu.press('5');
            } else if (k != 0) {
                Emu.press('0' + k);
            } else {
                Emu.frames(1);
            }
        }
        Emu.untilLoaded();
        assertEquals(3, Emu.getInt("Game", "state"));
        assertFalse(Emu.scriptRunning());
        assertTrue(((Boolean) Emu.get("Game", "canContinue")).booleanValue());
        assertEquals(1, Emu.getInt("Game", "stage"));
        assertEquals(0, Emu.getInt("Game", "subStage"));
        // the tutorial's specials cost MP; the saved heroine starts fresh anyway
        assertEquals(0, Emu.getInt(Emu.player(), "mp"));
        assertEquals(100, Emu.getInt(Emu.player(), "hp"));
    }
}
