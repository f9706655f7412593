// Stand-in for the score service, a game's server that is not rebuilt here: an HTTP server on
// 127.0.0.1 that takes the upload request on any path. It looks among the request's headers for
// the upload code that RmsStorage.buildCode makes, checks its checksum, prints the user id, score
// and level it carries, and answers 1000 when the checksum holds, 1001 when it does not and 1002
// when no header carries a code. Start: java -cp target/classes scoreservice.ScoreService PORT
package scoreservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public final class ScoreService {

    // user id 8, code 4, score 10, level 4 and two fields of 4 digits, then an 8-digit checksum
    private static final int PAYLOAD = 34;
    private static final int CHECKSUM = 8;
    // the game id closes the header part of the code
    private static final int GAME_ID = 2;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String answer = "1002";
            for (List<String> values : exchange.getRequestHeaders().values()) {
                for (String value : values) {
                    String checked = check(value);
                    if (checked != null) {
                        answer = checked;
                    }
                }
            }
            byte[] body = answer.getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Score service stand-in on 127.0.0.1:" + port);
    }

    /**
     * Decodes an upload code: "1000" when its checksum holds, "1001" when it does not, null when
     * the value is no upload code.
     */
    static String check(String value) {
        int length = value.length() / 2;
        int headLength = length - PAYLOAD - CHECKSUM;
        if (value.length() % 2 != 0 || headLength < 2 + GAME_ID + 1 || !value.matches("[0-9a-f]+")) {
            return null;
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        StringBuilder head = new StringBuilder();
        for (int i = 0; i < headLength; i++) {
            head.append((char) (bytes[i] ^ (36 + i)));
        }
        String accountKey = head.substring(2, headLength - GAME_ID);
        if (!head.toString().startsWith("01") || !accountKey.matches("[0-9]+")) {
            return null;
        }
        int key = 127 & Integer.parseInt(accountKey);
        StringBuilder payload = new StringBuilder();
        for (int i = headLength; i < length; i++) {
            payload.append((char) ((bytes[i] ^ (36 + i) ^ key) & 0xff));
        }
        long sum = 0;
        for (int i = 0; i < PAYLOAD; i++) {
            sum += i * (1769 * payload.charAt(i));
        }
        String checksum = "00000000" + sum;
        boolean valid = checksum.substring(checksum.length() - CHECKSUM).equals(payload.substring(PAYLOAD));
        System.out.println("upload: user " + payload.substring(0, 8) + ", score " + payload.substring(12, 22)
                + ", level " + payload.substring(22, 26) + (valid ? ", checksum holds" : ", checksum fails"));
        return valid ? "1000" : "1001";
    }
}
