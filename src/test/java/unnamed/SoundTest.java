/*
 * Checks that a menu built with music on loads its sounds and still slides to another screen.
 * Starting a game and ending it at once with gameOver gives a new menu. Phone.game stops the game
 * thread first.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import Burst.Burst_Series60.Burst_Midlet;

public class SoundTest {

    @Test
    public void withMusicOnTheNextMenuLoadsItsSoundsAndSlides() throws Exception {
        Burst_Midlet midlet = Phone.start();
        midlet.useSound = true;
        // after a game the menu is built anew, with music on
        midlet.startNewGame(0, false);
        Phone.game();
        midlet.gameOver(0, 0);
        GameCanvas menu = Phone.menu();
        AudioPlayer audio = (AudioPlayer) Phone.get(menu, "audioPlayer");
        assertNotNull(audio);
        assertEquals(2, ((Object[]) Phone.get(audio, "players")).length);
        // From row 0, four DOWN presses reach row 4, OPTIONS.
        for (int i = 0; i < 4; i++) {
            Phone.press(Canvas.DOWN);
        }
        Phone.press(Canvas.FIRE);
        Phone.tick(menu, 60);
        assertEquals((byte) 7, Phone.get(menu, "screenState"));
    }
}
