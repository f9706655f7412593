package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Burst.Burst_Series60.Burst_Midlet;

public class StartTest {

    @Test
    public void introSlidesOverToTheMenu() throws Exception {
        Burst_Midlet midlet = Phone.start();
        GameCanvas menu = (GameCanvas) Phone.current();
        assertEquals(176, menu.getWidth());
        assertEquals(220, menu.getHeight());
        assertEquals((byte) 9, Phone.get(menu, "screenState"));
        Phone.tick(menu, 200);
        assertEquals((byte) 1, Phone.get(menu, "screenState"));
        Phone.press(javax.microedition.lcdui.Canvas.DOWN);
        assertEquals((byte) 1, Phone.get(menu, "menuCursor"));
    }
}
