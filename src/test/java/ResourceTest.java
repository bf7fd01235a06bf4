/*
 * Loads all fifteen level and sub-stage pairs and checks each map length against a table. It then
 * fights through each one, using movement, attacks and both specials, while System.out and
 * System.err are captured into one buffer. Afterwards the captured text must contain none of the
 * listed error markers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Every (level, sub-stage) loads and draws its map, actors and effects with no error printed. */
public class ResourceTest {
    @Test
    public void everySubStageLoadsAndDrawsWithoutLoadOrDrawErrors() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
        // Indexed by stage * 3 + sub; for example, stage 1 sub-stage 2 is entry 5, which is 660.
        int[] lengths = {800, 540, 813, 800, 600, 660, 800, 600, 660, 816, 816, 816, 786, 768, 500};
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(log, true, "UTF-8");
        System.setOut(capture);
        System.setErr(capture);
        // The finally block puts the real streams back even when an assertion fails, so later
        // output is not swallowed by the buffer.
        try {
            for (int stage = 0; stage < 5; stage++) {
                for (int sub = 0; sub < 3; sub++) {
                    Emu.load(stage, sub);
                    assertEquals(lengths[stage * 3 + sub], ((Integer) Emu.call("StageMap", "getMapLength")).intValue());
                    Emu.finishScript(1000);
                    Object p = Emu.player();
                    // walk through the map fighting, with both specials, so every layer and effect is drawn
                    for (int i = 0; i < 90; i++) {
                        // Hp is refilled every step so that she survives all 90 steps of walking
                        // right and attacking.
                        Emu.set(p, "hp", Integer.valueOf(100));
                        Emu.hold('6', 3);
                        Emu.press('5');
                        // Every 30 steps MP is set to 200 and a special fires: 7 at i = 0 and 60,
                        // and 9 at i = 30. Thirty frames then let its effect draw.
                        if (i % 30 == 0) {
                            Emu.set(p, "mp", Integer.valueOf(200));
                            Emu.press(i % 60 == 0 ? '7' : '9');
                            Emu.frames(30);
                        }
                    }
                }
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String text = log.toString("UTF-8");
        String[] markers = {"createImage error", "NOT EXIST", "drawclip error", "load_", "Area out of Image", "Exception", "error"};
        for (int i = 0; i < markers.length; i++) {
            int at = text.indexOf(markers[i]);
            // On a match, the message carries up to 200 characters before it and 300 after,
            // clamped to the text.
            assertFalse(at < 0 ? "" : text.substring(Math.max(0, at - 200), Math.min(text.length(), at + 300)), at >= 0);
        }
    }
}
