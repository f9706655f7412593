/*
 * Walks the menu of one running MIDlet through its screens with key presses, taps and hand-run
 * ticks of the game loop, reading state from private fields. start() boots the MIDlet once and
 * settles the menu on screen state 1. Every test shares that MIDlet and canvas, so each test that
 * leaves the menu ends with back() to return it to state 1. open() picks a row and runs the slide;
 * back() fires the screen's selected item and checks the return.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import Burst.Burst_Series60.Burst_Midlet;

/** The menu screens, one after the other in one MIDlet, as a user goes through them. */
public class MenuTest {

    static Burst_Midlet midlet;
    static GameCanvas menu;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
        menu = Phone.menu();
    }

    /**
     * screenState is a byte field, and the Byte cast unboxes what reflection returns.
     */
    static byte screen() throws Exception {
        return (Byte) Phone.get(menu, "screenState");
    }

    static byte cursor() throws Exception {
        return (Byte) Phone.get(menu, "menuCursor");
    }

    static List<List<String>> texts() throws Exception {
        return Phone.texts((TextBox) Phone.get(menu, "textBox"));
    }

    /** Chooses a menu row with the keys and runs the slide over to its screen. */
    static void open(int row) throws Exception {
        // The cursor wraps, so DOWN reaches any row from 0 to 6 from wherever it starts; a row
        // outside that range would loop forever.
        while (cursor() != row) {
            Phone.press(Canvas.DOWN);
        }
        Phone.press(Canvas.FIRE);
        // Phone.tick stops the canvas's own thread and runs gameTick by hand, so these 60 ticks
        // let the slide finish before the test reads anything.
        Phone.tick(menu, 60);
    }

    static void back() throws Exception {
        // FIRE acts on the selected item, so a caller first moves to a back entry where the screen
        // has one, as the options test does.
        Phone.press(Canvas.FIRE);
        Phone.tick(menu, 60);
        assertEquals(1, screen());
    }

    @Test
    public void menuItemsAndCursorWrap() throws Exception {
        assertEquals(Arrays.asList("START", "HIGHSCORES", "INFORMATION", "G4MESNET", "OPTIONS", "ABOUT", "EXIT"),
                texts().get(0));
        // Expects the cursor on row 0: UP from the first of seven rows wraps to row 6, and DOWN
        // wraps back to 0.
        Phone.press(Canvas.UP);
        assertEquals(6, cursor());
        Phone.press(Canvas.DOWN);
        assertEquals(0, cursor());
    }

    @Test
    public void tapsChooseTheRowsAsDrawn() throws Exception {
        // rows are drawn 18 px apart from y 64: y 100 is the third row, INFORMATION
        menu.pointerPressed(40, 100);
        // 100 = 64 + 2 × 18, the top of the third row, so a press alone moves the cursor to row 2.
        assertEquals(2, cursor());
        // Pixels come row by row at 176 wide, so index 176 * y + x is the point (x, y); here x is
        // 5 and y is 104, inside row 2.
        int[] screen = Phone.paint(menu);
        assertEquals(0xb0d000, screen[176 * 104 + 5] & 0xffffff);
        // the item's glyphs, white, on its row
        // and the seventh row, EXIT, whole below its box's bottom at y 174
        boolean text = false, exit = false;
        // y 180 lies in row 6, since 64 + 6 × 18 = 172.
        for (int x = 0; x < 176; x++) {
            text |= (screen[176 * 100 + x] & 0xffffff) == 0xffffff;
            exit |= (screen[176 * 180 + x] & 0xffffff) == 0xffffff;
        }
        assertTrue(text);
        assertTrue(exit);
        // 139 falls in row 4, which spans 136 to 153, so the drag moves the cursor to OPTIONS.
        menu.pointerDragged(40, 64 + 4 * 18 + 3);
        assertEquals(4, cursor());
        // The tap at y 100 opens row 2, not the row the drag left: state 4 is the one open(2)
        // reaches in the information test.
        Phone.tap(40, 100);
        Phone.tick(menu, 60);
        assertEquals(4, screen());
        back();
    }

    @Test
    public void informationScrollsAndStopsAtTheTop() throws Exception {
        open(2);
        assertEquals(4, screen());
        List<String> body = texts().get(1);
        // Item 1 is the wrapped body text, so it must run past ten lines with each line under 30
        // characters.
        assertTrue(body.size() > 10);
        assertTrue(body.get(0).startsWith("The aim of the game"));
        for (String line : body) {
            assertTrue(line, line.length() < 30);
        }
        TextBox box = (TextBox) Phone.get(menu, "textBox");
        Object item = ((java.util.Vector<?>) Phone.get(box, "items")).get(1);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        // top is the first visible line. Two DOWN presses scroll two lines, and the third UP press
        // stops at 0 instead of going below it.
        assertEquals(2, Phone.get(item, "top"));
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        assertEquals(0, Phone.get(item, "top"));
        back();
    }

    @Test
    public void highScoresShowRankScoreAndLevelBestFirst() throws Exception {
        midlet.highScores.insertScore(300, 4);
        midlet.highScores.insertScore(900, 12);
        midlet.highScores.insertScore(500, 7);
        open(1);
        List<List<String>> texts = texts();
        // Scores inserted out of order come back best first. Items 1 to 3 are the rank, score and
        // level columns, and the two unused rows of the five still read 0.
        assertEquals(Arrays.asList("Pos", "1:", "2:", "3:", "4:", "5:"), texts.get(1));
        assertEquals(Arrays.asList("Score", "900", "500", "300", "0", "0"), texts.get(2));
        assertEquals(Arrays.asList("Level", "12", "7", "4", "0", "0"), texts.get(3));
        back();
    }

    @Test
    public void optionsCycleLanguageMusicAndDetail() throws Exception {
        open(4);
        assertEquals(Arrays.asList("Language: English", "Music: Off", "Detail: High", "Back"), texts().get(0));
        // Each FIRE steps the setting on the current row. The first press on Language sets
        // language 1 and relabels every row.
        Phone.press(Canvas.FIRE);
        assertEquals(1, midlet.language);
        assertEquals(Arrays.asList("Langue: Francais", "Musique: Non", "Details: Eleve", "Retour"), texts().get(0));
        // Four more presses, five in all, bring language back to 0.
        for (int i = 0; i < 4; i++) {
            Phone.press(Canvas.FIRE);
        }
        assertEquals(0, midlet.language);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertTrue(midlet.useSound);
        Phone.press(Canvas.FIRE);
        assertFalse(midlet.useSound);
        Phone.press(Canvas.DOWN);
        // Detail steps 0, 1, 2 and wraps: two presses give 2, shown as Low, and a third gives 0.
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        assertEquals(2, midlet.graphicDetail);
        assertEquals("Detail: Low", texts().get(0).get(2));
        Phone.press(Canvas.FIRE);
        assertEquals(0, midlet.graphicDetail);
        // The fourth row is Back, which back() then fires.
        Phone.press(Canvas.DOWN);
        back();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        open(5);
        assertEquals("Version: 1.0.0", texts().get(1).get(0));
        back();
    }
}
