import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator (headless, 240x320, record stores in memory), stops
 * its loop thread and drives it frame by frame. The game's classes live in the emulator's MIDlet
 * class loader, so they are reached by name through reflection.
 */
final class Emu {
    private static ClassLoader loader;
    private static Object game;

    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        Headless.main(new String[] {"--resizableDevice", "240", "320", "GameMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null || get("Game", "game") == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
        game = get("Game", "game");
        set("GfxUtil", "random", new java.util.Random(7));
        set("Game", "running", Boolean.FALSE);
        Thread.sleep(200);
        frames(1);
        untilLoaded();
    }

    private static Class type(String name) throws Exception {
        if (loader == null) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m == null) {
                return null;
            }
            loader = m.getClass().getClassLoader();
        }
        return Class.forName(name, true, loader);
    }

    private static Field field(Class c, String name) throws Exception {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of class cls. */
    static Object get(String cls, String name) throws Exception {
        Class c = type(cls);
        return c == null ? null : field(c, name).get(null);
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(type(cls), name).set(null, value);
    }

    /** A field of an object of the game. */
    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    static int getInt(String cls, String name) throws Exception {
        return ((Integer) get(cls, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Object invoke(Class c, Object target, String name, Object[] args) throws Exception {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            Method[] ms = k.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    ms[i].setAccessible(true);
                    return ms[i].invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A static method of class cls, picked by name and argument count. */
    static Object call(String cls, String name, Object... args) throws Exception {
        return invoke(type(cls), null, name, args);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        return invoke(target.getClass(), target, name, args);
    }

    static Object element(String cls, String pool, int index) throws Exception {
        return java.lang.reflect.Array.get(get(cls, pool), index);
    }

    /** Runs n frames of the game loop on this thread. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            call("Game", "step");
        }
    }

    /** Runs frames while a Loader works, then one more so the game takes the result. */
    static void untilLoaded() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        frames(1);
        while (((Boolean) get("Loader", "running")).booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("loading did not end");
            }
            Thread.sleep(10);
            frames(1);
        }
        frames(1);
    }

    /** Presses and releases a key for one frame; codes are Canvas key codes ('0'..'9', or the arrows above). */
    static void press(int keyCode) throws Exception {
        call(game, "keyPressed", Integer.valueOf(keyCode));
        frames(1);
        call(game, "keyReleased", Integer.valueOf(keyCode));
    }

    static void hold(int keyCode, int n) throws Exception {
        call(game, "keyPressed", Integer.valueOf(keyCode));
        frames(n);
        call(game, "keyReleased", Integer.valueOf(keyCode));
    }

    /** Loads a (level, sub-stage) the way Continue does, and runs until the load is taken. */
    static void load(int stage, int subStage) throws Exception {
        set("GameControl", "running", Boolean.FALSE);
        set("Game", "stage", Integer.valueOf(stage));
        set("Game", "subStage", Integer.valueOf(subStage));
        call("Game", "requestLoad", Byte.valueOf((byte) 4));
        untilLoaded();
    }

    static Object player() throws Exception {
        return get("Game", "player");
    }

    static Object enemy(int i) throws Exception {
        return element("Game", "enemies", i);
    }

    static boolean isTrue(Object target, String method) throws Exception {
        return ((Boolean) call(target, method)).booleanValue();
    }

    static boolean scriptRunning() throws Exception {
        return ((Boolean) call("GameControl", "isRunning")).booleanValue();
    }

    /** Runs a running script to its end, turning every dialogue page with the fire key. */
    static void finishScript(int n) throws Exception {
        for (int i = 0; i < n && (scriptRunning() || getInt("Game", "currentScene") == 7); i++) {
            if (getInt("Game", "currentScene") == 7) {
                press('5');
            } else {
                frames(1);
            }
        }
    }

    /** Runs frames until the condition holds, at most n; tells whether it held. */
    static boolean until(Condition c, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            if (c.holds()) {
                return true;
            }
            frames(1);
        }
        return c.holds();
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
