// Builds the game's resource files from src/main/data: /data-large.grp with the images, the
// levels and the strings, and the sounds /title.mid and /sfx_1.amr. Art and sounds do not exist:
// the images are plain placeholders of the sizes the game draws, the sounds are silent.
// Run by the Maven build: java GrpBuilder.java <data folder> <output folder>

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class GrpBuilder {

    // glyph widths of the bitmap font, as in GameCanvas and BubbleGameCanvas
    static final int[] GLYPH_WIDTHS = {4,5,6,7,9,9,8,5,6,6,6,9,4,6,4,8,9,6,8,8,8,8,8,7,9,8,5,5,6,8,5,7,10,
        8,8,8,9,8,7,9,9,5,7,8,7,10,9,9,9,10,8,8,7,8,8,11,8,8,8,6,6,6,5,7,4,8,8,8,8,8,7,8,8,5,7,7,6,11,8,8,9,8,7,8,6,8,8,10,8,8,8,
        9,10,10,10,10,10,14,10,10,10,9,10,6,7,6,7,1,10,10,11,11,11,10,1,11,10,10,10,10,1,1,10,10,10,10,10,9,9,13,8,9,9,9,9,5,6,6,6,1,9,9,8,9,9,9,8,
        9,9,8,9,9,1,1,9};
    // power-up colours by kind 1..11: speed up, slow down, wide, narrow, extra life, multi-ball,
    // reverse, through-ball, laser, sticky, level skip
    static final int[] POWERUP_COLOURS = {0xff3030, 0x3060ff, 0x30c030, 0xc0c030, 0xff60c0, 0x30c0c0,
        0xa040ff, 0xffffff, 0xff8000, 0x806040, 0x000000};
    // chunk types of the power-up icons 0x0b..0x15, by kind 1..11
    static final int[] POWERUP_CHUNKS = {0x14, 0x12, 0x0c, 0x13, 0x0b, 0x10, 0x11, 0x15, 0x0d, 0x0f, 0x0e};
    static final String[] LANGUAGES = {"eng", "fre", "ger", "swe", "ita"};

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);

        byte[][] chunks = new byte[0x26][];
        chunks[0x00] = png(frames(16, 18, 5, 0xffd700, 0, 0, 12, 12));
        chunks[0x01] = levels(data.resolve("levels.txt"));
        chunks[0x02] = png(flat(5, 5, 0xffffffff));
        chunks[0x03] = png(flat(5, 5, 0x80000000));
        chunks[0x04] = png(flat(32, 6, 0xffe0e0e0));
        chunks[0x05] = png(flat(48, 6, 0xffe0e0e0));
        chunks[0x06] = png(flat(16, 6, 0xffe0e0e0));
        chunks[0x07] = png(frames(43, 43, 6, 0x80ff8000, 0, 0, 43, 43));
        chunks[0x08] = png(gameScreen());
        chunks[0x09] = png(half(false));
        chunks[0x0a] = png(half(true));
        for (int kind = 1; kind <= 11; kind++) {
            chunks[POWERUP_CHUNKS[kind - 1]] = png(frames(16, 18, 9, 0xff000000 | POWERUP_COLOURS[kind - 1], 1, 1, 14, 16));
        }
        chunks[0x16] = png(flat(176, 208, 0xff102040));
        chunks[0x17] = png(flat(176, 208, 0xff203060));
        chunks[0x18] = png(font());
        chunks[0x19] = png(gameObjects());
        chunks[0x1a] = png(frames(14, 8, 4, 0xffffd000, 0, 0, 14, 7));
        BufferedImage messages = new BufferedImage(80, 220, BufferedImage.TYPE_INT_ARGB);
        for (int kind = 1; kind <= 11; kind++) {
            fill(messages, 0, (kind - 1) * 20 + 1, 80, 18, 0xff000000 | POWERUP_COLOURS[kind - 1]);
        }
        chunks[0x1b] = png(messages);
        for (int i = 0; i < LANGUAGES.length; i++) {
            chunks[0x1c + i] = strings(data.resolve("menu_" + LANGUAGES[i] + ".txt"), 37);
            chunks[0x21 + i] = strings(data.resolve("game_" + LANGUAGES[i] + ".txt"), 22);
        }

        // 'G','R','P',1, then each chunk: 3-byte big-endian length, 1-byte type, its bytes
        ByteArrayOutputStream grp = new ByteArrayOutputStream();
        grp.write(new byte[] {'G', 'R', 'P', 1});
        for (int type = 0; type < chunks.length; type++) {
            int length = chunks[type].length;
            grp.write(new byte[] {(byte) (length >> 16), (byte) (length >> 8), (byte) length, (byte) type});
            grp.write(chunks[type]);
        }
        Files.write(out.resolve("data-large.grp"), grp.toByteArray());
        Files.write(out.resolve("title.mid"), silentMidi());
        Files.write(out.resolve("sfx_1.amr"), silentAmr());
    }

    // 70 levels of 7 rows of 10 cells: digits 0-9, '.' for 0; lines starting with ';' and blank
    // lines are left out
    static byte[] levels(Path file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String line : Files.readAllLines(file, StandardCharsets.US_ASCII)) {
            if (line.isEmpty() || line.startsWith(";")) {
                continue;
            }
            if (line.length() != 10 || !line.matches("[0-9.]+")) {
                throw new IOException("levels: bad row '" + line + "'");
            }
            for (char c : line.toCharArray()) {
                bytes.write(c == '.' ? 0 : c - '0');
            }
        }
        if (bytes.size() != 70 * 70) {
            throw new IOException("levels: " + bytes.size() + " cells, not 70 levels of 70");
        }
        return bytes.toByteArray();
    }

    // one string a line, '\n' between them and none after the last
    static byte[] strings(Path file, int count) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII);
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.indexOf('\r') >= 0 || text.split("\n", -1).length != count) {
            throw new IOException(file + ": want " + count + " lines and no '\\r'");
        }
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static BufferedImage flat(int w, int h, int argb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        fill(image, 0, 0, w, h, argb);
        return image;
    }

    // n frames of frameHeight stacked, each with the rectangle (x, y, w, h) filled
    static BufferedImage frames(int width, int frameHeight, int n, int argb, int x, int y, int w, int h) {
        BufferedImage image = new BufferedImage(width, frameHeight * n, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < n; i++) {
            fill(image, x, i * frameHeight + y, w, h, argb);
        }
        return image;
    }

    static void fill(BufferedImage image, int x, int y, int w, int h, int argb) {
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(x, y, w, h);
        g.dispose();
    }

    // cell frames: colours 1-4 at y 0, 18, 36, 54, solid at 72, bomb at 88, portal at 108,
    // shooter at 126
    static BufferedImage gameObjects() {
        BufferedImage image = new BufferedImage(16, 144, BufferedImage.TYPE_INT_ARGB);
        int[] tops = {0, 18, 36, 54, 72, 88, 108, 126};
        int[] colours = {0xff990099, 0xffff4444, 0xffff8800, 0xffffff00, 0xff808080, 0xff303030, 0xff00c0c0, 0xff00a000};
        for (int i = 0; i < tops.length; i++) {
            fill(image, 0, tops[i], 12, 12, colours[i]);
        }
        return image;
    }

    // the game background: a paletted image of two colours, the board darker than the HUD
    static BufferedImage gameScreen() {
        byte[] r = {(byte) 0x20, (byte) 0x10};
        byte[] g = {(byte) 0x60, (byte) 0x30};
        byte[] b = {(byte) 0xa0, (byte) 0x50};
        BufferedImage image = new BufferedImage(176, 208, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
        for (int y = 40; y < 208; y++) {
            for (int x = 10; x < 166; x++) {
                image.setRGB(x, y, 0xff103050);
            }
        }
        return image;
    }

    // a slide panel: one half opaque, the other transparent
    static BufferedImage half(boolean upper) {
        BufferedImage image = new BufferedImage(176, 208, BufferedImage.TYPE_INT_ARGB);
        fill(image, 0, upper ? 0 : 104, 176, 104, 0xff404850);
        return image;
    }

    // one row of glyphs, each an outlined box in its cell; ' ' stays blank
    static BufferedImage font() {
        int width = 0;
        for (int w : GLYPH_WIDTHS) {
            width += w;
        }
        BufferedImage image = new BufferedImage(width, 18, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        int x = 0;
        for (int i = 0; i < GLYPH_WIDTHS.length; i++) {
            if (i > 0 && GLYPH_WIDTHS[i] > 3) {
                g.drawRect(x + 1, 4, GLYPH_WIDTHS[i] - 3, 9);
            }
            x += GLYPH_WIDTHS[i];
        }
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // a type 0 MIDI file whose one track holds only its tempo and its end, one second in
    static byte[] silentMidi() {
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20,
            (byte) 0x81, 0x40, (byte) 0xff, 0x2f, 0};
    }

    // an AMR file of 50 frames (one second) with no speech data
    static byte[] silentAmr() {
        byte[] amr = new byte[6 + 50];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i++) {
            amr[i] = 0x7c;
        }
        return amr;
    }
}
