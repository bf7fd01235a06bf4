/*
 * Starts the emulator and checks that the game reaches state 3, the menu, with the title image,
 * menu image and music loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletLoadsTheTitleAndMenu() throws Exception {
        Emu.start();
        assertEquals(3, Emu.getInt("Game", "state"));
        assertNotNull(Emu.get("Game", "titleImage"));
        assertNotNull(Emu.get("Game", "menuImage"));
        assertNotNull(Emu.get("Game", "music"));
    }
}
