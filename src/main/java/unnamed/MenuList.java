package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of labelled items in the box (x, y, width, height), drawn in the Graphics'
 * current font. The bar of highlightColor slides to the selected item as update() is called.
 */
public final class MenuList {

	public MenuList(int x, int y, int width, int height, int capacity, boolean wrap) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.wrap = wrap;
		labels = new String[capacity];
		ids = new int[capacity];
	}

	public final void addItem(String label, int id) {
		labels[count] = label;
		ids[count] = id;
		count++;
	}

	/**
	 * Selects item n, or the nearest item when n is out of range.
	 */
	public final void select(int n) {
		selected = Math.max(0, Math.min(n, count - 1));
	}

	public final void moveUp() {
		if (selected > 0)
			selected--;
		else if (wrap)
			selected = count - 1;
	}

	public final void moveDown() {
		if (selected < count - 1)
			selected++;
		else if (wrap)
			selected = 0;
	}

	public final int getSelectedId() {
		return ids[selected];
	}

	/**
	 * Moves the bar half of the way to the selected item; called every 100 ms.
	 */
	public final void update() {
		int target = selected << 8;
		barPos += (target - barPos) / 2;
		if (Math.abs(target - barPos) < 16)
			barPos = target;
	}

	public final void paint(Graphics g) {
		Font font = g.getFont();
		int itemHeight = font.getHeight() + 4;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(x, y, width, height);
		if (drawFrame) {
			g.setColor(0xffffff);
			g.drawRect(x, y, width - 1, Math.min(height, count * itemHeight + 4) - 1);
		}
		g.setColor(highlightColor);
		g.fillRect(x + 2, y + 2 + (barPos * itemHeight >> 8), width - 4, itemHeight);
		g.setColor(0xffffff);
		for (int i = 0; i < count; i++) {
			int top = y + 2 + i * itemHeight;
			g.setClip(x + leftMargin, top, Math.min(textWidth, width - leftMargin), itemHeight);
			g.drawString(labels[i], x + leftMargin, top + 2, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(cx, cy, cw, ch);
	}

	public boolean drawFrame = false;
	public int highlightColor = 0xffffff;
	// label position from the list's left edge, and the width labels are clipped to
	public int leftMargin = 4;
	public int textWidth = 0;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final boolean wrap;
	private final String[] labels;
	private final int[] ids;
	private int count = 0;
	private int selected = 0;
	// bar position in items, 8 fractional bits
	private int barPos = 0;
}
