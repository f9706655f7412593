/*
 * Drives the score-upload screen end to end against the ScoreService HTTP server, with
 * http.proxyHost and http.proxyPort sending the MIDlet's requests to 127.0.0.1. The screen's state
 * field tells the outcomes apart. In this run it is 6 for an upload with no account, 2 for account
 * entry, 0 once the account is confirmed, 5 for an accepted upload and 7 when nothing answers.
 * Changing http.proxyPort between uploads changes which server gets the next request.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import Burst.Burst_Series60.Burst_Midlet;
import scoreservice.ScoreService;

/** The score-upload screen, reached from the menu, against the score-service stand-in. */
public class UploadTest {

    ScoreUploadCanvas screen;

    int state() throws Exception {
        return (Integer) Phone.get(screen, "state");
    }

    /**
     * Moves by menu id, UP while the selected id is greater than the target and DOWN while it is
     * smaller, then fires and returns the new state.
     */
    int select(int id) throws Exception {
        MenuList menu = (MenuList) Phone.get(screen, "menu");
        while (menu.getSelectedId() > id) {
            Phone.press(Canvas.UP);
        }
        while (menu.getSelectedId() < id) {
            Phone.press(Canvas.DOWN);
        }
        Phone.press(Canvas.FIRE);
        return state();
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick an unused port; the socket closes on return and only the
        // number is kept.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void uploadTheBestScoreAndKeepTheAccount() throws Exception {
        Burst_Midlet midlet = Phone.start();
        int port = freePort();
        ScoreService.main(new String[] {String.valueOf(port)});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        midlet.highScores.insertScore(5000, 7);

        GameCanvas menu = Phone.menu();
        // Three DOWN presses from row 0 select G4MESNET, and 80 ticks finish the slide before the
        // test waits for the upload canvas.
        for (int i = 0; i < 3; i++) {
            Phone.press(Canvas.DOWN);
        }
        Phone.press(Canvas.FIRE);
        Phone.tick(menu, 80);
        screen = (ScoreUploadCanvas) Phone.shown(ScoreUploadCanvas.class);

        // no account yet: the error screen, then back on Return
        assertEquals(6, select(3));
        // FIRE leaves the error screen with Return, id 5, selected, and ten updateMenu calls let
        // the highlight bar slide to it.
        Phone.press(Canvas.FIRE);
        assertEquals(5, ((MenuList) Phone.get(screen, "menu")).getSelectedId());
        for (int i = 0; i < 10; i++) {
            screen.updateMenu();
        }
        // the bar has slid to Return, the fifth item
        int[] pixels = Phone.paint(screen);
        // Font 64, 0, 8 is the proportional, plain, small font. Items sit at its height plus 4
        // apart from y 52, so the colour of the fifth item's first line is checked against the
        // fourth's.
        int itemHeight = javax.microedition.lcdui.Font.getFont(64, 0, 8).getHeight() + 4;
        assertEquals(0x69a9ff, pixels[176 * (52 + 4 * itemHeight + 1) + 30] & 0xffffff);
        assertEquals(0x4989ff, pixels[176 * (52 + 3 * itemHeight + 1) + 30] & 0xffffff);

        assertEquals(2, select(2));
        // Characters are 32 or more, so Phone.press sends them as key codes. The first eight
        // digits form the user id and the next four the pin 4321. '#' drops the last digit, '9'
        // makes the pin 4329 and '*' confirms.
        for (char c : "123456784321".toCharArray()) {
            Phone.press(c);
        }
        Phone.press('#');
        Phone.press('9');
        Phone.press('*');
        assertEquals(0, state());
        assertEquals("12345678", screen.userId);
        assertEquals("4329", screen.pinCode);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // ScoreService prints the decoded upload to System.out, so the stream is captured here and
        // restored in finally even when the assert fails.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(5, select(3));
        } finally {
            System.setOut(out);
        }
        // The service pads the score to ten digits and the level to four; toHex writes two
        // lowercase digits per byte, with -1 as ff.
        assertTrue(printed.toString(), printed.toString().contains("upload: user 12345678, score 0000005000, level 0007, checksum holds"));
        assertEquals("00ff10", RmsStorage.toHex(new byte[] {0, -1, 16}));

        // an answer that arrives in two parts is read whole
        HttpServer split = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Sends the 4-byte answer as "10", pauses 300 ms, then sends "00"; state 5 means the
        // client joined both parts into 1000.
        split.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            OutputStream body = exchange.getResponseBody();
            body.write("10".getBytes());
            body.flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            body.write("00".getBytes());
            body.close();
        });
        split.start();
        System.setProperty("http.proxyPort", String.valueOf(split.getAddress().getPort()));
        // FIRE dismisses the success screen before the next upload.
        Phone.press(Canvas.FIRE);
        assertEquals(5, select(3));
        split.stop(0);

        // no connection: the timeout screen
        Phone.press(Canvas.FIRE);
        // Nothing listens on a freshly freed port, so the request fails and the screen shows state
        // 7.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
        assertEquals(7, select(3));
        Phone.press(Canvas.FIRE);

        // Return leaves for the menu canvas, and the account typed earlier is now in storage.
        select(5);
        assertTrue(Phone.shown(GameCanvas.class) instanceof GameCanvas);
        assertEquals("12345678", RmsStorage.getName());
        assertEquals("4329", RmsStorage.getPassword());
    }
}
