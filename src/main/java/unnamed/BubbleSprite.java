/*
 * Models one power-up that drops from a hit bubble and, once the paddle catches it, turns into a
 * label rising from the catch point. BubbleGameCanvas creates it, calls update on each tick of
 * play and of the level drop, and calls draw from paint. update writes the canvas's powerUpTimers
 * and hudPowerUps through its static accessors and returns the caught kind so the canvas can apply
 * instant effects. Position and speed are 24.8 fixed point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Falling power-up sprite.
 */
public final class BubbleSprite extends Sprite {

	public int x = 0;
	public int y = 0;
	/**
	 * Vertical speed, positive downward.
	 */
	public int vy = 0;
	/**
	 * 32 is 1/8 px per tick, added on each active tick.
	 */
	public int gravity = 32;
	/**
	 * 3584 caps the fall at 14 px per tick; a catch lowers the cap to 5 px.
	 */
	public int maxVy = 7 * 512;
	/**
	 * Kind 1 to 11; it indexes powerUpTimers and picks the icon and the label row.
	 */
	public short kind = 0;
	/**
	 * Once false, the canvas removes the sprite from its list.
	 */
	public boolean active = true;

	/**
	 * Icon animation frame 0 to 8, one 18 px row each.
	 */
	public short frame = 0;
	/**
	 * True while dropping, false once caught and shown as a label.
	 */
	public boolean falling = true;

	private final BubbleGameCanvas owner;

	//------------------------------------------------------------------------------
	// Constructor
	public BubbleSprite(BubbleGameCanvas canvas, int x, int y, short kind) {
		owner = canvas;
		// Pixels come in and are stored as 24.8.
		this.x = x << 8;
		this.y = y << 8;
		vy = 0;
		this.kind = kind;
		active = true;
		falling = true;
	}

	//------------------------------------------------------------------------------
	// Game methods
	/**
	 * Update sprite method. Returns the power-up type if the paddle caught it, else -1
	 */
	public final short update(int paddleX, int paddleY, int paddleWidth) {
		// paddleX and paddleY are 24.8 as well, so the catch margins of 5 and 10 below are
		// fractions of a pixel.
		if (active && falling) {
			// Fell out of the board
			if ((y >> 8) >= BubbleGameCanvas.getBoardY(owner) + BubbleGameCanvas.getBoardHeight(owner)) {
				active = false;
			}
			// Caught by the paddle?
			if (y > paddleY - 5
					&& this.x > paddleX - 10 && this.x < paddleX
							+ BubbleGameCanvas.getPaddleWidth(owner) + 10) {
				// Add a HUD icon for timed power-ups that are not yet active
				if (BubbleGameCanvas.getPowerUpTimers(owner)[kind] == 0 && kind != 5
						&& kind != 11 && kind != 6) {
					// A kind not yet running, other than the instant kinds 5, 6 and 11, joins the
					// HUD: the slots shift left, dropping slot 0, and it takes slot 3.
					for (int j = 0; j < 3; j++) {
						BubbleGameCanvas.getHudPowerUps(owner)[j] = BubbleGameCanvas.getHudPowerUps(owner)[j + 1];
					}
					BubbleGameCanvas.getHudPowerUps(owner)[3] = (byte) kind;
					BubbleGameCanvas.setRedrawHud(owner, true);
				}
				// Every catch, instant kinds included, sets the timer to 200 ticks (10 s at 50
				// ms); catching a kind already running only restarts it.
				BubbleGameCanvas.getPowerUpTimers(owner)[kind] = 200;
				// Show the label rising from the paddle
				falling = false;
				// The label starts upward at 5 px per tick and gravity slows it.
				maxVy = 5 * 256;
				vy = -maxVy;
				return kind;
			}
			// Update frame
			frame++;
			// The frame advances only while falling and not caught.
			if (frame > 8) {
				frame = 0;
			}
		} else if (active && !falling) {
			// Label rose high enough
			if ((y >> 8) < BubbleGameCanvas.getBoardY(owner) + BubbleGameCanvas.getBoardHeight(owner) - 60) {
				// The label ends once it rises above 60 px over the board bottom; with the canvas
				// values that is above y = 208 - 60 = 148 px.
				active = false;
			}
		}
		if (active) {
			// Apply gravity
			y += vy;
			// Position moves first and gravity is added after, within ±maxVy; a fall from rest
			// goes 0, 1/8, 2/8 px per tick and so on up to 14.
			vy += gravity;
			if (vy > maxVy) {
				vy = maxVy;
			}
			if (vy < -maxVy) {
				vy = -maxVy;
			}
		}
		return -1;
	}

	/**
	 * Draws the falling icon or the rising label
	 */
	public final void draw(Graphics g) {
		if (active && falling) {
			// Icon frames are 16x18 in a vertical strip selected by frame.
			g.setClip(x >> 8, y >> 8, 16, 18);
			switch (kind) {
				case 1:
					g.drawImage(BubbleGameCanvas.getIconOne(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 2:
					g.drawImage(BubbleGameCanvas.getIconTwo(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 3:
					g.drawImage(BubbleGameCanvas.getIconThree(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 4:
					g.drawImage(BubbleGameCanvas.getIconFour(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 5:
					g.drawImage(BubbleGameCanvas.getIconFive(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 6:
					g.drawImage(BubbleGameCanvas.getIconSix(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 7:
					g.drawImage(BubbleGameCanvas.getIconSeven(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 8:
					g.drawImage(BubbleGameCanvas.getIconEight(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 9:
					g.drawImage(BubbleGameCanvas.getIconNine(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 10:
					g.drawImage(BubbleGameCanvas.getIconTen(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
				case 11:
					g.drawImage(BubbleGameCanvas.getIconEleven(owner), x >> 8,
							(y >> 8) - frame * 18, Graphics.LEFT | Graphics.TOP);
					break;
			}
			return;
		}
		if (active && !falling) {
			// The label is centered on the sprite's x within an 80x20 clip and uses row kind - 1
			// of a strip with 20 px rows.
			g.setClip((x >> 8) - 40, y >> 8, 80, 20);
			g.drawImage(BubbleGameCanvas.getPowerUpLabelImage(owner), x >> 8, (y >> 8)
					- (kind - 1) * 20, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
