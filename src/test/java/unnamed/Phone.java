package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        shown(GameCanvas.class);
        return (Burst_Midlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits until the MIDlet shows the given displayable. */
    static void shown(Displayable d) throws Exception {
        for (int i = 0; i < 100 && current() != d; i++) {
            Thread.sleep(20);
        }
    }

    /** Waits until the MIDlet shows a displayable of the given class, and returns it. */
    static Displayable shown(Class<?> type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
            Thread.sleep(20);
        }
        return current();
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

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The lines of each text item the TextBox shows, item by item. */
    @SuppressWarnings("unchecked")
    static List<List<String>> texts(TextBox box) throws Exception {
        List<List<String>> texts = new ArrayList<>();
        for (Object item : (Vector<Object>) get(box, "items")) {
            texts.add(new ArrayList<String>((Vector<String>) get(item, "lines")));
        }
        return texts;
    }

    /** Paints the canvas as the phone shows it, and returns the screen's pixels, row by row. */
    static int[] paint(Canvas c) throws Exception {
        Image screen = Image.createImage(c.getWidth(), c.getHeight());
        c.getClass().getMethod("paint", Graphics.class).invoke(c, screen.getGraphics());
        int[] pixels = new int[c.getWidth() * c.getHeight()];
        screen.getRGB(pixels, 0, c.getWidth(), 0, 0, c.getWidth(), c.getHeight());
        return pixels;
    }

    /** Runs n ticks of the menu canvas's game loop, with its own thread stopped. */
    static void tick(GameCanvas menu, int n) throws Exception {
        Thread loop = (Thread) get(menu, "gameThread");
        menu.stop();
        if (loop != null) {
            loop.join(5000);
        }
        Method m = GameCanvas.class.getDeclaredMethod("gameTick");
        m.setAccessible(true);
        for (int i = 0; i < n; i++) {
            m.invoke(menu);
        }
    }

    /** The menu canvas, with the intro over, its thread stopped and screen state 1 (the menu). */
    static GameCanvas menu() throws Exception {
        GameCanvas menu = (GameCanvas) get(MIDletBridge.getCurrentMIDlet(), "menuScreen");
        shown(menu);
        for (int i = 0; i < 200 && (Byte) get(menu, "screenState") != 1; i++) {
            tick(menu, 1);
        }
        return menu;
    }

    /** The game canvas, with its thread stopped so that the test runs its loop. */
    static BubbleGameCanvas game() throws Exception {
        BubbleGameCanvas game = (BubbleGameCanvas) get(MIDletBridge.getCurrentMIDlet(), "gameScreen");
        shown(game);
        Thread loop = (Thread) get(game, "gameThread");
        game.stopGame();
        loop.join(5000);
        return game;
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
