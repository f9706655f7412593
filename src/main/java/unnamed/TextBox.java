package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn in a bitmap font: one row of glyphs, glyph i for character ' ' + i. Holds text
 * items, each drawn in its own box.
 */
public final class TextBox {

	private static final class Item {
		int x, y, w, h, align, top;
		Vector lines;
	}

	public TextBox(byte[] fontPng, int offset, int length, byte[] glyphWidths, byte glyphHeight) {
		font = Image.createImage(fontPng, offset, length);
		widths = glyphWidths;
		height = glyphHeight;
		glyphX = new int[glyphWidths.length];
		for (int i = 1; i < glyphWidths.length; i++)
			glyphX[i] = glyphX[i - 1] + glyphWidths[i - 1];
	}

	/**
	 * Adds text in the box (x, y, w, h) and returns its id. Lines break at '\n', and a text that
	 * ends in '\n' has no empty line after it. Unless singleLines is set, a line wider than the
	 * box also wraps at its spaces. align: 0 left, 1 right, 2 centre.
	 */
	public final byte addText(short x, short y, short w, short h, String text, boolean singleLines, byte align) {
		Item item = new Item();
		item.x = x;
		item.y = y;
		item.w = w;
		item.h = h;
		item.align = align;
		item.lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end);
			while (!singleLines && stringWidth(line) > w) {
				int cut = line.lastIndexOf(' ');
				while (cut > 0 && stringWidth(line.substring(0, cut)) > w)
					cut = line.lastIndexOf(' ', cut - 1);
				// a single word wider than the box stays whole
				if (cut <= 0)
					break;
				item.lines.addElement(line.substring(0, cut));
				line = line.substring(cut + 1);
			}
			item.lines.addElement(line);
			start = end + 1;
		}
		textHeight = item.lines.size() * lineHeight;
		items.addElement(item);
		return (byte) (items.size() - 1);
	}

	public final byte setMessage(short x, short y, short w, short h, String text, boolean singleLines, byte align) {
		return addText(x, y, w, h, text, singleLines, align);
	}

	public final int getOptionCount(byte id) {
		return ((Item) items.elementAt(id)).lines.size();
	}

	/**
	 * Scrolls item id so that its line n is at the top of its box.
	 */
	public final void select(byte id, int n) {
		((Item) items.elementAt(id)).top = n;
	}

	public final void clear() {
		items.removeAllElements();
	}

	public final void draw(Graphics g) {
		render(g);
	}

	/**
	 * Draws every item, each clipped to its box's width; a line whose top lies inside the box is
	 * drawn whole.
	 */
	public final void render(Graphics g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			for (int n = item.top; n < item.lines.size(); n++) {
				int y = item.y + (n - item.top) * lineHeight;
				if (y >= item.y + item.h)
					break;
				String line = (String) item.lines.elementAt(n);
				int x = item.x;
				if (item.align == 1)
					x += item.w - stringWidth(line);
				else if (item.align == 2)
					x += (item.w - stringWidth(line)) / 2;
				drawLine(g, line, x, y, item.x, y, item.w, height);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws one line at once inside the current clip. align: 0 starts it at x, 1 ends it at x, 2
	 * centres it on x.
	 */
	public final void drawString(Graphics g, String text, short x, short y, byte align) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		int left = x;
		if (align == 1)
			left -= stringWidth(text);
		else if (align == 2)
			left -= stringWidth(text) / 2;
		drawLine(g, text, left, y, cx, cy, cw, ch);
		g.setClip(cx, cy, cw, ch);
	}

	private int stringWidth(String text) {
		int w = 0;
		for (int i = 0; i < text.length(); i++)
			w += widths[glyph(text.charAt(i))] + charSpacing;
		return w;
	}

	private int glyph(char c) {
		int i = c - ' ';
		return i < 0 || i >= widths.length ? 0 : i;
	}

	// draws each glyph clipped to its cell and to the rectangle given
	private void drawLine(Graphics g, String text, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		for (int i = 0; i < text.length(); i++) {
			int c = glyph(text.charAt(i));
			int left = Math.max(x, clipX), top = Math.max(y, clipY);
			int right = Math.min(x + widths[c], clipX + clipW), bottom = Math.min(y + height, clipY + clipH);
			if (right > left && bottom > top) {
				g.setClip(left, top, right - left, bottom - top);
				g.drawImage(font, x - glyphX[c], y, Graphics.LEFT | Graphics.TOP);
			}
			x += widths[c] + charSpacing;
		}
	}

	private final Image font;
	private final byte[] widths;
	private final int[] glyphX;
	private final int height;
	private final Vector items = new Vector();
	public int selectedIndex = -1;
	public int lineHeight = 14;
	public int textHeight = 0;
	public int charSpacing = 0;
}
