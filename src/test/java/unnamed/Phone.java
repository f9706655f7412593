package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Burst.Burst_Series60.Burst_Midlet;

/**
 * Starts the MIDlet in MicroEmulator's headless mode and drives its canvases as the emulator
 * does. Each test class runs in a JVM of its own.
 */
final class Phone {

    static Burst_Midlet start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "Burst.Burst_Series60.Burst_Midlet",
            "--propertiesjad", "target/burst.jad"});
        for (int i = 0; i < 100 && !(current() instanceof GameCanvas); i++) {
            Thread.sleep(50);
        }
        return (Burst_Midlet) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o.getClass(), name).set(o, value);
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs n ticks of the menu canvas's game loop, with its own thread stopped. */
    static void tick(GameCanvas menu, int n) throws Exception {
        menu.stop();
        Method m = GameCanvas.class.getDeclaredMethod("gameTick");
        m.setAccessible(true);
        for (int i = 0; i < n; i++) {
            m.invoke(menu);
        }
    }

    /** Presses and releases a key, given as a game action (Canvas.UP ...) or as a key code. */
    static void press(int actionOrKey) throws Exception {
        Canvas c = (Canvas) current();
        int key = actionOrKey < 32 ? c.getKeyCode(actionOrKey) : actionOrKey;
        c.getClass().getMethod("keyPressed", int.class).invoke(c, key);
        c.getClass().getMethod("keyReleased", int.class).invoke(c, key);
    }

    /** Taps the screen at (x, y). */
    static void tap(int x, int y) throws Exception {
        Canvas c = (Canvas) current();
        c.getClass().getMethod("pointerPressed", int.class, int.class).invoke(c, x, y);
        c.getClass().getMethod("pointerReleased", int.class, int.class).invoke(c, x, y);
    }
}
