/*
 * Holds a shared random generator and empty render and reset hooks.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Effects {

    final void render(Graphics g) {
    }
    private static Random random = new Random();

    static void reset() {
    }

}
