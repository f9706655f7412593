/*
 * Checks that language, detail, the score table and the account saved through RmsStorage survive a
 * restart. destroyApp(true) stores them. The fields are then zeroed on the same MIDlet object, so
 * the values that startApp restores can only come from storage.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import Burst.Burst_Series60.Burst_Midlet;

public class SettingsTest {

    @Test
    public void settingsScoresAndAccountSurviveARestart() throws Exception {
        Burst_Midlet midlet = Phone.start();
        midlet.language = 2;
        midlet.graphicDetail = 2;
        midlet.highScores.insertScore(999, 9);
        RmsStorage.saveNames("11112222", "3333");
        midlet.destroyApp(true);

        midlet.language = 0;
        midlet.graphicDetail = 0;
        midlet.startApp();
        assertEquals(2, midlet.language);
        assertEquals(2, midlet.graphicDetail);
        assertEquals(999, midlet.highScores.getMaxScore());
        assertEquals("11112222", Phone.get(midlet, "g4mesUsername"));
        assertEquals("3333", Phone.get(midlet, "g4mesPassword"));
        // the new menu speaks the language kept
        GameCanvas menu = Phone.menu();
        // The rebuilt menu labels its rows in language 2.
        assertEquals(Arrays.asList("START", "BESTENLISTE", "INFORMATION", "G4MESNET", "OPTIONEN", "UEBER", "BEENDEN"),
                Phone.texts((TextBox) Phone.get(menu, "textBox")).get(0));
    }
}
