/*
 * Starts the MIDlet, sets the graphic detail, then presses UP and FIRE on the menu, and expects
 * the detail to be saved and both the menu screen and its game thread to be gone.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import Burst.Burst_Series60.Burst_Midlet;

public class ExitTest {

    @Test
    public void exitSavesAndEnds() throws Exception {
        Burst_Midlet midlet = Phone.start();
        GameCanvas menu = Phone.menu();
        midlet.graphicDetail = 1;
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        // The setting is read back from RmsStorage, so it must have been written by the exit, not
        // just left on the MIDlet.
        assertEquals(1, RmsStorage.getGraphicDetail());
        assertNull(Phone.get(midlet, "menuScreen"));
        assertNull(Phone.get(menu, "gameThread"));
    }
}
