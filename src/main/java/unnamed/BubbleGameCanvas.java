/*
 * Runs a paddle-and-ball game against a 9x12 grid of bubbles and special cells on a full-screen
 * canvas. startThread starts run, which paces each tick to 50 ms. Each tick calls update (held
 * keys, paddle motion, message timers, then a state machine driven by state and stage) and then
 * repaints. paint draws the play area over a cached background and redraws HUD numbers only when
 * they change. loadLevel fills gridBase, gridState and powerupGrid, resolveCell applies each hit
 * to them, and paint and blurWater read them. BubbleSprite power-ups reach powerUpTimers and
 * hudPowerUps through the static accessors, and positions are 24.8 fixed point, so n << 8 is n
 * pixels.
 */
package unnamed;

import Burst.Burst_Series60.Burst_Midlet;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas: runs the game loop, handles input and draws the board
 */
public final class BubbleGameCanvas extends FullCanvas implements Runnable {

	// Size of one grid cell in pixels
	private static final int GRID_CELL_SIZE = 13;

	// Game states
	private static final byte STATE_INIT = 0;
	private static final byte STATE_READY = 1;
	/**
	 * STATE_READY moves on with state++, so STATE_PLAYING has to stay at STATE_READY + 1.
	 */
	private static final byte STATE_PLAYING = 2;
	private static final byte STATE_BALL_LOST = 3;
	private static final byte STATE_GAME_COMPLETE = 5;
	private static final byte STATE_NEXT_LEVEL = 6;
	private static final byte STATE_GAME_OVER = 7;
	private static final byte STATE_QUIT = 8;
	/**
	 * Entered from STATE_PLAYING only when bounceShots is true; update returns to STATE_PLAYING
	 * once 30 ticks have passed.
	 */
	private static final byte STATE_HIT_PAUSE = 32;

	// Remaining ticks of each active power-up, indexed by power-up type
	private final short[] powerUpTimers = new short[12];
	// Falling power-ups
	private NodeList sprites;
	// Held keys: bit0=left, bit1=right, bit2=fire, bit3='0', bit4='1', bit5='#' (skip level)
	private static byte keyMask = 0;
	// Power-up types shown in the HUD
	private byte[] hudPowerUps = new byte[4];
	/**
	 * When true, paint restores and redraws the 48x12 power-up icon strip and then clears the
	 * flag; it is set by updatePowerUpTimers, resetPowerUps and BubbleSprite through setRedrawHud.
	 */
	private boolean hudPowerUpsDirty = true;
	// Reference to midlet
	private Burst_Midlet midlet;
	// Hits in a row per bubble color
	private byte colorCountPurple = 0;
	/**
	 * resolveCell raises the counter of the color hit and zeroes the other three, so at most one
	 * is above zero; checkComboBonuses fires a combo when one reaches 4 and zeroes it.
	 */
	private byte colorCountRed = 0;
	private byte colorCountOrange = 0;
	private byte colorCountYellow = 0;
	// Cells hit since the ball last touched the paddle
	private byte shotsSinceFall = 0;
	/**
	 * Set to 500 ticks by a combo and counted down in checkComboBonuses; when it runs out the
	 * multiplier drops back to 1. At 50 ms a tick, 500 ticks is about 25 s.
	 */
	private short multiplierTimer = 0;
	/**
	 * Score factor from 1 to 5, capped at the end of checkComboBonuses and applied to the points
	 * in resolveCell, to paddle hits and to the descending combo.
	 */
	private byte multiplier = 1;
	/**
	 * Code of the last combo shown (1 to 4 single color, 5 long rally, 6 descending colors, 7
	 * ascending colors); a combo equal to it cannot fire again until another combo fires or a ball
	 * is lost.
	 */
	private byte lastComboType = 0;
	// Types of the last 4 cells hit
	private byte[] lastShotColors = new byte[4];

	// Threads
	private volatile Thread gameThread = null;
	/**
	 * Written by the key callbacks and by pause and resume, and read by the game thread in run and
	 * update.
	 */
	private volatile boolean paused = false;
	/**
	 * Stays false until the canvas is first shown, so run does not pause a game whose canvas has
	 * simply not appeared yet.
	 */
	private boolean wasShown = false;

	// Game data members
	private byte state = -1;
	/**
	 * Sub-step inside the current state; most states do their one-off work at 0 and leave once the
	 * stage passes 1.
	 */
	private byte stage = 0;
	private byte level = 0;
	/**
	 * Starts at -1 so the first loadLevel lands on 0, the unshifted background; it then cycles
	 * from 0 to 6.
	 */
	private byte imageIndex = -1;
	/**
	 * Ticks since the current state or stage began; update raises it once per unpaused tick before
	 * the state machine runs, so a new state first sees 1.
	 */
	private int stateTimer = 0;
	private byte startLevel = 0;
	private int boardX = 10; // grid x
	private int boardY = 40; // grid y
	private int boardWidth = GRID_CELL_SIZE * 12;
	private int boardHeight = 168;
	/**
	 * boardWidth equals twelve cells, so the centering term is 0 and the grid starts at boardX, 10
	 * px.
	 */
	private int gridX = boardX + (boardWidth - GRID_CELL_SIZE * 12) / 2;
	private int gridY = boardY;
	private int gridWidth = GRID_CELL_SIZE * 12;
	private int remainingBubbles = 0;
	/**
	 * Two ripple height fields indexed [column + 1][row + 1]; the extra outer ring lets blurWater
	 * read x ± 1 and y ± 1 without bounds checks. A hit stores 1 << 30, which paint turns into a
	 * 16 px offset through >> 26.
	 */
	private long[][] waterFieldA = new long[14][11];
	private long[][] waterFieldB = new long[14][11];
	// Index of the water buffer currently holding the newest height field
	private short waterTargetBuffer = 0;
	// Shared 9x12 board tables: cell type, cell hit points, power-up type
	private byte[][] gridBase = new byte[9][12];
	/**
	 * For colored cells the hits left (1 to 4), 100 for special cells at rest, and 101 upward
	 * while a bonus or bomb animation plays; 0 means no cell.
	 */
	private byte[][] gridState = new byte[9][12];
	/**
	 * Hidden power-up kind (1 to 11) per cell, released by resolveCell and then set to 0.
	 */
	private byte[][] powerupGrid = new byte[9][12];

	// Cached resource graphics
	private Image bubbleSpriteSheet = null;
	private Image background = null;
	private Image ballImage = null;
	private Image shadowImage = null;
	private Image paddleImage = null;
	private Image widePaddleImage = null;
	private Image narrowPaddleImage = null;
	private Image iconFour = null;
	private Image iconThree = null;
	private Image iconTen = null;
	private Image iconSix = null;
	private Image iconSeven = null;
	private Image iconEight = null;
	private Image iconEleven = null;
	private Image iconFive = null;
	private Image iconOne = null;
	private Image iconTwo = null;
	private Image iconNine = null;
	private Image powerUpLabelImage = null;
	private Image bonusImage = null;
	private Image blastHaloImage = null;
	private Image comboImage = null;

	// Paddle position, speed and width in 24.8 fixed point
	private int paddleX = getWidth() << 8;
	/**
	 * 51200 is 200 px, the y of the paddle's top edge.
	 */
	private int paddleY = 51200;
	private int paddleSpeed = 0;
	/**
	 * 8192 is 32 px; the wide and narrow variants are 12288 (48 px) and 4096 (16 px), and paint
	 * picks the paddle image by these exact values.
	 */
	private int paddleWidth = 8192;
	// Balls still sit on the paddle; set when a level loads, as no ball exists before that
	private boolean firstShotOfTurn = false;
	/**
	 * Per ball, true while it rides the paddle waiting for fire; update and handleHeldKeys read it
	 * only while firstShotOfTurn is set.
	 */
	private boolean[] ballOnPaddle = new boolean[3];
	// Start position of a new ball
	private int launchX = boardX + boardWidth / 2;
	/**
	 * Paddle top 200 px minus 2 gives 198 px; launchX works out to 10 + 156 / 2 = 88 px.
	 */
	private int launchY = (paddleY >> 8) - 2;
	// Ball speed before entering a portal
	private int savedBallVelX;
	/**
	 * Captured by resolveCell on each hit of a non-portal cell, so the pull toward a portal's
	 * center does not overwrite the velocity restored when the ball leaves the exit portal.
	 */
	private int savedBallVelY;
	// Shots
	private short[] shotX = new short[12];
	/**
	 * Twelve shot slots; shotX == -1 marks a free slot, and velocities are whole pixels per tick.
	 */
	private short[] shotY = new short[12];
	private short[] shotVX = new short[12];
	private short[] shotVY = new short[12];
	/**
	 * fireShot acts only while this is below 0 and then sets it to 2; update counts it down to -1,
	 * so holding fire yields one volley every third tick.
	 */
	private int shotCooldown;
	// Balls
	private BouncingSprite[] balls = new BouncingSprite[3];
	// Portals
	private byte[] portalGridX = new byte[4];
	private byte[] portalGridY = new byte[4];
	/**
	 * Number of portal cells on the board, 0 to 4; resolveCell picks the exit among them.
	 */
	private byte portalCount = 0;
	/**
	 * Set to 15 after a teleport and counted down in STATE_PLAYING; while it is above 0 portals
	 * ignore the ball.
	 */
	private byte portalCooldown = 0;
	// Game info
	private int score = 0;
	/**
	 * Lives, shown beside the LIVES label and lowered in STATE_BALL_LOST; the game ends when it
	 * drops below 0.
	 */
	private int shotsLeft = 5;
	// Particle System
	private ParticleSystem particles = null;
	// Palette colors of the background that keep their hue (1 = unchanged)
	private byte[] hueMask = {
			0, 0, 0, 0, 0, 0, 0, 0, 1, 1,
			0, 0, 1, 1, 0, 1, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
			0, 0, 0, 0
	};

	// Redraw state of the background and HUD values
	private boolean firstPaint = true;
	/**
	 * -1 never equals a real score or life count, so the next paint redraws the number.
	 */
	private int drawnScore = -1;
	private int drawnShotsLeft = -1;

	// Text box
	private TextBox textBox;
	// Glyph widths of the bitmap font
	private byte[] glyphWidths = {4,
			5, 6, 7, 9, 9, 8, 5, 6, 6, 6,
			9, 4, 6, 4, 8, 9, 6, 8, 8, 8,
			8, 8, 7, 9, 8, 5, 5, 6, 8, 5,
			7, 10, 8, 8, 8, 9, 8, 7, 9, 9,
			5, 7, 8, 7, 10, 9, 9, 9, 10, 8,
			8, 7, 8, 8, 11, 8, 8, 8, 6, 6,
			6, 5, 7, 4, 8, 8, 8, 8, 8, 7,
			8, 8, 5, 7, 7, 6, 11, 8, 8, 9,
			8, 7, 8, 6, 8, 8, 10, 8, 8, 8,
			9, 10, 10, 10, 10, 10, 14, 10, 10, 10,
			9, 10, 6, 7, 6, 7, 1, 10, 10, 11,
			11, 11, 10, 1, 11, 10, 10, 10, 10, 1,
			1, 10, 10, 10, 10, 10, 9, 9, 13, 8,
			9, 9, 9, 9, 5, 6, 6, 6, 1, 9,
			9, 8, 9, 9, 9, 8, 9, 9, 8, 9,
			9, 1, 1, 9};
	/**
	 * Read only in STATE_PLAYING; when true a bounce switches to STATE_HIT_PAUSE.
	 */
	private boolean bounceShots = false;
	/**
	 * Ticks left for the current centered message.
	 */
	private short messageTimer = 0;
	/**
	 * Ticks left for the stacked combo messages; each combo adds 20 and paint shows them on even
	 * stateTimer ticks.
	 */
	private short pendingMessageTime = 0;
	// Y location of the next message to be displayed
	private short pendingMessageY = 115;
	/**
	 * Localized texts from the language resource, indexed by the LANG_ constants.
	 */
	private StringBuffer[] strings = null;
	// Width of the message boxes and the redrawn play area
	private int playerXWidth = 0;

	/*
	 * Constructor requires a reference to the Midlet so that Canvas can pass messages and graphics buffer
	 */
	public BubbleGameCanvas(Burst_Midlet midlet, boolean useSound, boolean useVibration, byte level, boolean restart) {
		// Reference to midlet
		this.midlet = midlet;
		// Set starting game conditions
		this.startLevel = level;
		if (this.startLevel > 70 || this.startLevel < 0) {
			this.startLevel = 0;
		}
		// 176 px, the width of the message boxes and of the play-area clip in paint.
		playerXWidth = 176;

		// Load graphics files into memory, and create images
		try {
			// An exception anywhere in this block is printed and leaves this image and every later
			// one in the block unset.
			background = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_SCREEN, 0, -1), 0, midlet.GRP_ChunkLength);
			iconFour = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_SMALL_BAT, 0, -1), 0, midlet.GRP_ChunkLength);
			iconThree = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_LARGE_BAT, 0, -1), 0, midlet.GRP_ChunkLength);
			iconTen = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_MAGNET_BAT, 0, -1), 0, midlet.GRP_ChunkLength);
			iconSix = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_MULTI_BALL, 0, -1), 0, midlet.GRP_ChunkLength);
			iconSeven = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_REVERSE, 0, -1), 0, midlet.GRP_ChunkLength);
			iconEight = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_THRU_BALL, 0, -1), 0, midlet.GRP_ChunkLength);
			iconEleven = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_LEVEL_SKIP, 0, -1), 0, midlet.GRP_ChunkLength);
			iconFive = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_EXTRA_LIFE, 0, -1), 0, midlet.GRP_ChunkLength);
			iconOne = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_SPEED_UP, 0, -1), 0, midlet.GRP_ChunkLength);
			iconTwo = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_SLOW_DOWN, 0, -1), 0, midlet.GRP_ChunkLength);
			iconNine = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PUS_LASER, 0, -1), 0, midlet.GRP_ChunkLength);

			// Bitmap font for the text box
			textBox = new TextBox(midlet.GRP_LoadResource(Burst_Midlet.RES_FONT_CONVERTED, 0, -1), 0, midlet.GRP_ChunkLength,
					glyphWidths, (byte) 18);
			textBox.charSpacing = -1;

			// Load language strings
			strings = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (Burst_Midlet.RES_LANG_01_00ENG + midlet.language), 0, -1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Create a particle engine
		if (midlet.graphicDetail == 0) {
			// Particles exist only at graphicDetail 0, and every use checks for null.
			particles = new ParticleSystem(boardX, boardY, boardWidth, boardHeight);
			particles.visible = true;
		}
		// Create power-up list
		sprites = new NodeList();

		// Set state
		state = STATE_INIT;
		// STATE_INIT with stage 0 makes the first update reset score, lives and level.
		stateTimer = 0;
	}

	/**
	 * Load a level into the game
	 */
	public final void loadLevel(byte level) {
		// Used by STATE_INIT, STATE_NEXT_LEVEL and STATE_GAME_COMPLETE; it rebuilds the
		// background, the three grid tables, the balls and shots, and clears combos, power-ups and
		// ripples, while remainingBubbles is recounted from the level data.
		byte[] levelDat = null;
		remainingBubbles = 0;
		// Any level above 70 loads level 0 instead.
		if (level > 70) {
			level = 0;
		}

		try {
			// Pick the next background hue
			imageIndex++;
			if (imageIndex > 6) {imageIndex = 0;}
			// applyHueShift edits these bytes in place before decoding, so each level starts from
			// the bytes GRP_LoadResource returns rather than from an already shifted palette.
			byte[] packedBG = midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_SCREEN, 0, -1);

			if (imageIndex > 0) {
				applyHueShift(packedBG, imageIndex * 60 % 360 << 8, hueMask);
			}
			// Load new background
			background = Image.createImage(packedBG, 0, packedBG.length);
			// Forces a full-screen paint and a redraw of the HUD labels and numbers on the new
			// background.
			firstPaint = true;
			drawnScore = -1;
			drawnShotsLeft = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reset balls
		for (int i = 0; i < 3; i++) {
			// Balls are created once and reused for every later level.
			if (balls[i] == null) {
				balls[i] = new BouncingSprite(boardX, boardY, boardWidth, boardHeight, 2);
			}
			// Init directions and positions
			balls[i].x = launchX << 8;
			balls[i].y = launchY << 8;
			// 1280 is 5 px per tick. handleHeldKeys replaces ball 0's velocity at launch, while
			// balls 1 and 2 keep the random velocity set here until multi-ball shows them.
			balls[i].speed = 1280;
			balls[i].velX = (MathUtil.randomInt(balls[i].speed >> 8) - (balls[i].speed >> 8) / 2) << 8;
			balls[i].velY = -(MathUtil.randomInt(balls[i].speed >> 8) << 8);
			// Disable all balls but 0
			if (i > 0) {
				balls[i].visible = false;
				ballOnPaddle[i] = false;
			} else {
				balls[i].visible = true;
				ballOnPaddle[i] = true;
			}
		}
		// Tells update and handleHeldKeys that balls ride the paddle until fire is pressed.
		firstShotOfTurn = true;

		// Load and parse the level grid, 70 bytes per level
		levelDat = midlet.GRP_LoadResource(Burst_Midlet.RES_BURST_LEVELDATA_REL_01, level * 70, 70);
		int p = 0;
		portalCount = 0;

		// Each level is 70 bytes read row by row into rows 1 to 7 and columns 1 to 10; rows 0 and
		// 8 and columns 0 and 11 are not written here.
		for (int y = 1; y < 8; y++) {
			for (int x = 1; x < 11; x++) {
				gridBase[y][x] = levelDat[p++];
				// Codes 1 to 4 are colored bubbles whose hit count equals the code and which count
				// toward remainingBubbles; 5 to 9 are special cells at state 100 that do not
				// count; anything else is empty.
				switch (gridBase[y][x]) {
					case 1:
						gridState[y][x] = 1;
						remainingBubbles++;
						break;
					case 2:
						gridState[y][x] = 2;
						remainingBubbles++;
						break;
					case 3:
						gridState[y][x] = 3;
						remainingBubbles++;
						break;
					case 4:
						gridState[y][x] = 4;
						remainingBubbles++;
						break;
					case 5:
						gridState[y][x] = 100;
						break;
					case 6:
						gridState[y][x] = 100;
						break;
					case 7:
						gridState[y][x] = 100;
						break;
					case 8:
						// Level data may hold at most 4 portal cells, the size of portalGridX and
						// portalGridY.
						this.portalGridX[this.portalCount] = (byte) x;
						this.portalGridY[this.portalCount] = (byte) y;
						this.portalCount++;
						gridState[y][x] = 100;
						break;
					case 9:
						gridState[y][x] = 100;
						break;
					default:
						gridState[y][x] = 0;
						break;
				}
				// A cell with a code below 5, empty ones included, hides a power-up when
				// randomInt(20) is below 3; kinds 1 to 4 take bands of 100 values of a and kinds 5
				// to 11 bands of 50, out of values below 750.
				if (gridBase[y][x] < 5 && MathUtil.randomInt(20) < 3) {
					// Hide a random power-up in this bubble
					int a = MathUtil.randomInt(750);
					if (a < 100) {
						powerupGrid[y][x] = 1;
					} else if (a < 200) {
						powerupGrid[y][x] = 2;
					} else if (a < 300) {
						powerupGrid[y][x] = 3;
					} else if (a < 400) {
						powerupGrid[y][x] = 4;
					} else if (a < 450) {
						powerupGrid[y][x] = 5;
					} else if (a < 500) {
						powerupGrid[y][x] = 6;
					} else if (a < 550) {
						powerupGrid[y][x] = 7;
					} else if (a < 600) {
						powerupGrid[y][x] = 8;
					} else if (a < 650) {
						powerupGrid[y][x] = 9;
					} else if (a < 700) {
						powerupGrid[y][x] = 10;
					} else if (a < 750) {
						powerupGrid[y][x] = 11;
					}
				} else {
					powerupGrid[y][x] = 0;
				}
			}
		}

		// Clear shots
		for (int i = 0; i < 12; i++) {
			// Frees every shot slot.
			shotX[i] = -1;
			shotY[i] = (short) ((paddleY >> 8) - 2);
		}
		// Reset combo counters
		colorCountPurple = 0;
		colorCountRed = 0;
		colorCountOrange = 0;
		colorCountYellow = 0;
		shotsSinceFall = 0;
		multiplierTimer = 0;
		multiplier = 1;
		// resetPowerUps also restores the default paddle width and empties the HUD icon slots.
		resetPowerUps();
		clearWater();
	}

	/**
	 * Draw the static HUD labels
	 */
	private final void drawHud(Graphics g) {
		// Drawn only on the full-screen paint, since later paints clip to the play area and the
		// number rectangles.
		textBox.drawString(g, strings[Burst_Midlet.LANG_01_0016_SCORE].toString(), (short) 97, (short) -2, (byte) 1);
		textBox.drawString(g, strings[Burst_Midlet.LANG_01_0056_LIVES].toString(), (short) 97, (short) 11, (byte) 1);
	}

	/**
	 * Calls paint on all graphics, and controls all rendering
	 */
	public final void paint(Graphics g) {
		// Clear drawing buffer
		g.setClip(0, 0, getWidth(), getHeight());

		// Fallback when the background could not be loaded: a flat fill and the board outline on
		// every frame.
		if (background == null) {
			g.setColor(0xD0E0D9);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			g.drawRect(boardX, boardY, boardWidth, boardHeight);
		} else if (firstPaint) {
			// The first paint, and the first after each level load, covers the whole screen; later
			// ones clip from boardY - 10 (30 px) down and 176 px across, so the HUD at the top is
			// only touched where its values change.
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
			drawHud(g);
			firstPaint = false;
		} else {
			// Redraw only the play area
			g.setClip(0, boardY - 10, playerXWidth, boardHeight + 10);
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		// Shadows sit 1 px down and right and are drawn before the bubbles and balls so those
		// cover them.
		if (shadowImage != null) {
			// Draw shadows
			for (int i = 0; i < 3; i++) {
				if (balls[i] != null && balls[i].visible) {
					g.drawImage(shadowImage, (balls[i].x >> 8) + 1, (balls[i].y >> 8) + 1,
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		if (bubbleSpriteSheet != null) {
			// Draw bubbles
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 12; x++) {
					// A cell is drawn only when both its code and its state are non-zero.
					if (gridBase[y][x] == 0 || gridState[y][x] == 0) {
						continue;
					}
					// The board clip is set first, then each case narrows it to one 16x18 frame
					// and draws the sheet shifted up so the wanted 18 px row shows: a colored
					// bubble of code c uses row c - 1, code 5 row 4 (72 px), code 8 row 6 (108)
					// and code 9 row 7 (126).
					g.setClip(boardX, boardY, boardWidth, boardHeight);
					switch (gridBase[y][x]) {
						case 5:
							g.setClip(gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE, 16,
									18);
							g.drawImage(bubbleSpriteSheet, gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE
									- 72, Graphics.LEFT | Graphics.TOP);
							break;
						case 6:
							if (bonusImage != null) {
								g.setClip(gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE, 16,
										18);
								g.drawImage(bonusImage, gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE
										- (gridState[y][x] - 100) * 18, Graphics.LEFT | Graphics.TOP);
								// A hit bonus cell plays frames 1 to 4: resolveCell sets 101, each
								// paint shows frame state - 100 and steps on, and past 104 the
								// cell rests at 100 on frame 0. The animation advances per paint,
								// not per update.
								if (gridState[y][x] != 100) {
									gridState[y][x]++;
									if (gridState[y][x] > 104) {
										gridState[y][x] = 100;
									}
								}
							}
							break;
						case 7:
							if (blastHaloImage != null) {
								g.setClip(gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE, 16,
										18);
								g.drawImage(bubbleSpriteSheet, gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE
										- 88, Graphics.LEFT | Graphics.TOP);
								// Bomb halo: resolveCell sets 101, and each paint raises the state
								// first and then draws 43x43 frame state - 101, so frames 1 to 6
								// show before the state returns to 100.
								if (gridState[y][x] != 100) {
									gridState[y][x]++;
									// Explosion frame centered on the cell
									int gridX = this.gridX + x * GRID_CELL_SIZE;
									int gridY = this.gridY + y * GRID_CELL_SIZE;
									gridX -= (43 - GRID_CELL_SIZE) / 2;
									gridY -= (43 - GRID_CELL_SIZE) / 2;
									g.setClip(gridX, gridY, 43, 43);
									g.drawImage(blastHaloImage, gridX,
											gridY - (gridState[y][x] - 101) * 43,
											Graphics.LEFT | Graphics.TOP);
									if (gridState[y][x] > (101 + 5)) {
										gridState[y][x] = 100;
									}
								}
							}
							break;
						case 8:
							g.setClip(gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE, 16,
									18);
							g.drawImage(bubbleSpriteSheet, gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE
									- 108, Graphics.LEFT | Graphics.TOP);
							break;
						case 9:
							g.setClip(gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE, 16,
									18);
							g.drawImage(bubbleSpriteSheet, gridX + x * GRID_CELL_SIZE, gridY + y * GRID_CELL_SIZE
									- 126, Graphics.LEFT | Graphics.TOP);
							break;
						default:
							// Colored bubble, offset by the water ripple
							int bubbleX, bubbleY;
							// Reads the buffer holding the newest heights, A when
							// waterTargetBuffer is 0 and B otherwise. The same height shifts both
							// x and y, so a bubble moves diagonally; a fresh hit of 1 << 30 gives
							// (1 << 30) >> 26 = 16 px.
							if (waterTargetBuffer == 0) {
								bubbleX = gridX + x * GRID_CELL_SIZE + (int) (waterFieldA[x + 1][y
										+ 1] >> 26);
								bubbleY = gridY + y * GRID_CELL_SIZE + (int) (waterFieldA[x + 1][y
										+ 1] >> 26);
							} else {
								bubbleX = gridX + x * GRID_CELL_SIZE + (int) (waterFieldB[x + 1][y
										+ 1] >> 26);
								bubbleY = gridY + y * GRID_CELL_SIZE + (int) (waterFieldB[x + 1][y
										+ 1] >> 26);
							}
							g.setClip(bubbleX, bubbleY, 16, 18);
							// resolveCell lowers the code with each hit, so a damaged bubble
							// switches to the row of the next lower code.
							g.drawImage(bubbleSpriteSheet, bubbleX,
									bubbleY - (gridBase[y][x] - 1) * 18,
									Graphics.LEFT | Graphics.TOP);
							break;
					}
				}
			}
		}

		// Draw balls
		g.setClip(boardX, boardY, boardWidth, boardHeight);
		for (int i = 0; i < 3; i++) {
			if (balls[i] != null && balls[i].visible) {
				balls[i].draw(g, ballImage);
			}
		}
		// Draw paddle
		if (paddleWidth == 8192 + 4096) { // 12288
			// Widths other than 12288 and 4096 fall through to the normal paddle image.
			if (widePaddleImage != null) {
				g.drawImage(widePaddleImage, paddleX >> 8, paddleY >> 8, Graphics.LEFT
						| Graphics.TOP);
			}
		} else if (paddleWidth == 8192 - 4096) { // 4096
			if (narrowPaddleImage != null) {
				g.drawImage(narrowPaddleImage, paddleX >> 8, paddleY >> 8, Graphics.LEFT
						| Graphics.TOP);
			}
		} else {
			if (paddleImage != null) {
				g.drawImage(paddleImage, paddleX >> 8, paddleY >> 8, Graphics.LEFT
						| Graphics.TOP);
			}
		}

		// Draw falling power-ups
		if (sprites != null && !sprites.isEmpty()) {
			try {
				// An exception while walking the list ends sprite drawing for this frame rather
				// than the whole paint.
				BubbleSprite bs = (BubbleSprite) sprites.getFirst();
				for (; bs != null; bs = (BubbleSprite) sprites.getNext(bs)) {
					bs.draw(g);
				}
			} catch (Exception ignored) {
			}
		}

		// Full-screen clip again so particles and shots can reach outside the board.
		g.setClip(0, 0, getWidth(), getHeight());
		// Draw particles
		if (particles != null) {
			particles.render(g);
		}

		// Draw shots
		for (int i = 0; i < 12; i++) {
			if (shotX[i] != -1) {
				g.setColor(0x202020);
				g.drawLine(shotX[i] + 2, shotY[i] + 2,
						shotX[i] + (shotVX[i] == 0 ? 2 : 6),
						shotY[i] + (shotVY[i] == 0 ? 2 : 6));
				g.setColor(0xFFFF00);
				g.drawLine(shotX[i], shotY[i],
						shotX[i] + (shotVX[i] == 0 ? 0 : 4),
						shotY[i] + (shotVY[i] == 0 ? 0 : 4));
			}
		}
		// Score
		if (drawnScore != score && background != null) {
			// Only the 67x10 area behind the score is restored from the background and redrawn,
			// and only when the value changed.
			drawnScore = score;
			g.setClip(107, 2, 67, 10);
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
			textBox.drawString(g, String.valueOf(score), (short) 172, (short) -4, (byte) 1);
		}
		// Shots left
		if (drawnShotsLeft != shotsLeft && background != null && shotsLeft >= 0) {
			// A negative count at game over is not drawn, so the last drawn value stays.
			drawnShotsLeft = shotsLeft;
			g.setClip(107, 16, 67, 10);
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
			textBox.drawString(g, String.valueOf(shotsLeft), (short) 120, (short) 10,
					(byte) 1);
		}
		// Combo multiplier
		if (multiplier > 1 && comboImage != null) {
			// Multiplier m shows at x = 173 - (m - 1) * 16 using 8 px row m - 2 of the indicator
			// image; e.g. m = 3 draws row 1 at x = 141.
			int x = 173 - (multiplier - 1) * 16;
			g.setClip(x, 31, 14, 8);
			g.drawImage(comboImage, x, 31 - (multiplier - 2) * 8,
					Graphics.LEFT | Graphics.TOP);
		}

		// Active power-up icons, blinking when about to expire
		if (hudPowerUpsDirty && background != null) {
			// Four icon slots 10 px apart from x 127 are restored from the background and
			// refilled. Empty slots continue before ox += 10, so the icons present pack from the
			// left.
			int ox = 127;
			g.setClip(127, 14, 48, 12);
			g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
			for (int i = 0; i < 4; i++) {
				if (hudPowerUps[i] <= 0) {continue;}
				// Icons with more than 20 ticks left are always drawn, below that only on even
				// timer values; updatePowerUpTimers marks the strip dirty on each of those ticks,
				// so the icon flashes.
				if (powerUpTimers[hudPowerUps[i]] > 20 || powerUpTimers[hudPowerUps[i]] % 2 == 0) {
					g.setClip(ox + 1, 15, 10, 10);
					// Draw icon
					switch (hudPowerUps[i]) {
						case 1:
							if (iconOne != null) {
								g.drawImage(iconOne, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 2:
							if (iconTwo != null) {
								g.drawImage(iconTwo, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 3:
							if (iconThree != null) {
								g.drawImage(iconThree, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 4:
							if (iconFour != null) {
								g.drawImage(iconFour, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 5:
							if (iconFive != null) {
								g.drawImage(iconFive, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 6:
							if (iconSix != null) {
								g.drawImage(iconSix, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 7:
							if (iconSeven != null) {
								g.drawImage(iconSeven, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 8:
							if (iconEight != null) {
								g.drawImage(iconEight, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 9:
							if (iconNine != null) {
								g.drawImage(iconNine, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 10:
							if (iconTen != null) {
								g.drawImage(iconTen, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
						case 11:
							if (iconEleven != null) {
								g.drawImage(iconEleven, ox, 14,
										Graphics.LEFT | Graphics.TOP);
							}
							break;
					}
				}
				ox += 10;
			}
			hudPowerUpsDirty = false;
		}

		// Draw dialog
		if (textBox != null && (messageTimer > 0 || paused
				|| (pendingMessageTime > 0 && this.stateTimer % 2 == 0))) {
			// Drawn while messageTimer runs, while paused for the pause menu, or on even ticks
			// while combo messages are pending.
			textBox.draw(g);
		}
	}

	//------------------------------------------------------------------------------
	// Input handling from Java ME
	public final void keyPressed(int keyCode) {
		// Game actions and raw key codes are checked separately, so one key can set both a
		// direction or fire bit and a digit bit.
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
			case LEFT:
				keyMask |= 1;
				break;
			case RIGHT:
				keyMask |= 2;
				break;
			case FIRE:
				keyMask |= 4;
				break;
			default:
		}

		// keyCode
		switch (keyCode) {
			case '#':	// Skip level
				keyMask |= 32;
				break;
			case '0':
				keyMask |= 8;
				break;
			case '1':
				keyMask |= 16;
				break;
		}
	}

	public final void keyReleased(int keyCode) {
		// Menu actions run on release, so one press acts once.
		int gameAction = getGameAction(keyCode);
		switch (gameAction) {
			case LEFT:
				keyMask &= ~1;
				break;
			case RIGHT:
				keyMask &= ~2;
				break;
			case FIRE:
				keyMask &= ~4;
				break;
			default:
		}

		// keyCode
		switch (keyCode) {
			case '#':
				keyMask &= ~32;
				break;
			case '0':
				// While playing, '0' toggles pause, and while paused it resumes in any state.
				if (state == STATE_PLAYING || paused) {
					// Toggle pause
					pause();
					return;
				}
				if (state == STATE_GAME_OVER) {
					// New game
					stage = 0;
					// Stage 0 makes STATE_INIT restart at startLevel with score and lives reset.
					state = STATE_INIT;
					return;
				}
				break;
			case '1':
				if (paused) {  // Quit from the pause menu
					paused = false;
					stage = 0;
					stateTimer = 0;
					state = STATE_QUIT;
					return;
				}
				if (state == STATE_GAME_OVER) {
					// Continue at the current level
					score = 0;
					// Stage 1 skips the reset in STATE_INIT, so the current level reloads while
					// score and lives are reset here.
					shotsLeft = 5;
					stage = 1;
					state = STATE_INIT;
					return;
				}
				break;
			case '2':
				if (state == STATE_GAME_OVER) {  // Quit from the game over menu
					paused = false;
					stage = 0;
					stateTimer = 0;
					state = STATE_QUIT;
					return;
				}
				break;
		}
	}

	/**
	 * Held keys are tracked in keyMask from press and release, so repeats need no handling.
	 */
	public final void keyRepeated(int key) {
	}

	private void handleHeldKeys() {
		// Fire
		if ((keyMask & 4) == 4) {
			// Runs at the start of update before the paused check, so held keys change paddleSpeed
			// and the '#' skip even while paused; the paddle itself moves only on unpaused ticks.
			// The first fire press of a turn launches every ball still on the paddle straight up
			// at its speed.
			if (firstShotOfTurn) {
				firstShotOfTurn = false;
				for (int i = 0; i < 3; i++) {
					if (balls[i].visible && ballOnPaddle[i]) {
						// Launch the ball upwards
						balls[i].velY = -balls[i].speed;
						balls[i].velX = 0;
						ballOnPaddle[i] = false;
					}
				}
			}
			// Shooting power-up
			if (powerUpTimers[9] != 0) {
				// With power-up 9 active, fire held tries a shot every tick, and shotCooldown
				// limits it to one every third tick.
				fireShot(true, 0, 0);
			}
		}
		// Left, reversed while power-up 7 is active
		if ((keyMask & 1) == 1) {
			if (powerUpTimers[7] == 0) {
				// Each held tick adds 4 px per tick of speed, and update then clamps and subtracts
				// 768 of friction. Held from rest: 1024 moves 4 px and leaves 256, the next tick
				// 1280 moves 5 px and leaves 512, and so on up to the cap.
				paddleSpeed -= 1024;
			} else {
				paddleSpeed += 1024;
			}
		}
		// Right, reversed while power-up 7 is active
		if ((keyMask & 2) == 2) {
			if (powerUpTimers[7] == 0) {
				paddleSpeed += 1024;
			} else {
				paddleSpeed -= 1024;
			}
		}
		// Skip level
		if ((keyMask & 32) == 32) {
			// Each tick with '#' held restarts STATE_NEXT_LEVEL at stage 0.
			state = STATE_NEXT_LEVEL;
			stage = 0;
			stateTimer = 0;
		}
	}

	public final void pointerPressed(int x, int y) {
		// A touch acts as fire only while playing; pointerReleased clears it in any state.
		if (state == STATE_PLAYING) {
			keyMask |= 4;
		}
	}

	public final void pointerDragged(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
		keyMask &= ~4;
	}

	//------------------------
	// Shooting
	public final void fireShot(boolean fromPaddle, int x, int y) {
		byte shotDir = 0;
		// From the paddle, one shot starts at the paddle's top center going up 5 px per tick; a
		// paddle at 80 px and 32 px wide gives x = 96. Otherwise up to four shots start one cell
		// away from (x, y), taking free slots in up, right, down, left order. The cooldown is set
		// after the scan even when no slot was free.
		if (shotCooldown < 0) {
			for (int i = 0; i < 12; i++) {
				if (shotX[i] == -1) {
					if (fromPaddle) {
						// Spawn from paddle
						shotX[i] = (short) ((paddleX >> 8) + (paddleWidth >> 8) / 2);
						shotY[i] = (short) (paddleY >> 8);
						shotVY[i] = -5;
						shotVX[i] = 0;
						break;
					}

					// Spawn from xy, one shot per direction
					shotX[i] = (short) x;
					shotY[i] = (short) y;
					shotVX[i] = 0;
					shotVY[i] = 0;
					switch (shotDir) {
						case 0:
							shotY[i] -= GRID_CELL_SIZE;
							shotVY[i] = -5;
							break;
						case 1:
							shotX[i] += GRID_CELL_SIZE;
							shotVX[i] = 5;
							break;
						case 2:
							shotY[i] += GRID_CELL_SIZE;
							shotVY[i] = 5;
							break;
						case 3:
							shotX[i] -= GRID_CELL_SIZE;
							shotVX[i] = -5;
							break;
					}
					// shotDir counts the shots placed, and the scan stops after the fourth.
					shotDir++;
					if (shotDir > 3) {
						break;
					}
				}
			}
			shotCooldown = 2;
		}
	}

	/**
	 * Move the shots and let them hit cells
	 */
	public final void updateShots() {
		for (int i = 0; i < 12; i++) {
			if (shotX[i] == -1) {
				continue;
			}
			// The shot moves before the checks; one that left the board is freed, but its
			// coordinates still go through the cell test below.
			shotY[i] += shotVY[i];
			shotX[i] += shotVX[i];
			// Off the board?
			if (shotY[i] < boardY
					|| shotY[i] > boardY + boardHeight
					|| shotX[i] < boardX
					|| shotX[i] > boardX + boardWidth) {
				shotX[i] = -1;
			}
			// Hit a cell?
			int x = (shotX[i] - gridX) / GRID_CELL_SIZE;
			// The cell comes from integer division of the offset from the grid origin: a shot at
			// (60, 70) lies in column (60 - 10) / 13 = 3, row (70 - 40) / 13 = 2.
			int y = (shotY[i] - gridY) / GRID_CELL_SIZE;
			if (x < 0 || x >= 12 || y < 0 || y >= 9 || gridBase[y][x] == 0) {
				continue;
			}
			// Shots hit with ballIndex -1 and score points, and the slot is freed whatever
			// resolveCell returns, so a shot stops at the first non-empty cell, portals included.
			resolveCell(-1, x, y, false, true);
			shotX[i] = -1;
		}
	}

	public final void update() {
		// Order per tick: held keys, pause check, timers, paddle, message timers, particles, then
		// the state machine.
		handleHeldKeys();
		if (paused) {
			return;
		}
		stateTimer++;
		if (shotCooldown >= 0) {
			shotCooldown--;
		}

		// Move paddle
		if (state == STATE_READY
				|| state == STATE_PLAYING
				|| state == STATE_NEXT_LEVEL) {
			// Balls sitting on the paddle follow it
			if (firstShotOfTurn) {
				// Balls riding the paddle sit at its horizontal center, 600 (about 2.3 px) above
				// its top, held with velY 0 until launch.
				for (int i = 0; i < 3; i++) {
					if (ballOnPaddle[i]) {
						balls[i].y = paddleY - 600;
						balls[i].x = paddleX + paddleWidth / 2;
						balls[i].velY = 0;
					}
				}
			}

			// Max speed = 4608
			if (paddleSpeed > 4608) {
				paddleSpeed = 4608;
			} else if (paddleSpeed < -4608) {
				paddleSpeed = -4608;
			}
			// Speed is clamped to ±4608 (18 px per tick) before the move and then loses 768 toward
			// zero, so a paddle held at full speed moves 18 px a tick.
			paddleX += paddleSpeed;
			// Slow down
			if (paddleSpeed > 0) {
				paddleSpeed -= 768;
				if (paddleSpeed < 0) {
					paddleSpeed = 0;
				}
			} else if (paddleSpeed < 0) {
				paddleSpeed += 768;
				if (paddleSpeed > 0) {
					paddleSpeed = 0;
				}
			}
			// Keep inside the board
			if (paddleX >> 8 < boardX) {
				// Reaching either side of the board stops the paddle at that side.
				paddleX = boardX << 8;
				paddleSpeed = 0;
			} else if ((paddleX + paddleWidth) >> 8 > boardX + boardWidth) {
				paddleX = (boardX + boardWidth << 8) - paddleWidth;
				paddleSpeed = 0;
			}
		}

		// Update message textbox
		if (state != STATE_GAME_OVER) {
			// Message timers stop during game over so the game over menu stays; the box is cleared
			// only when both the message and the pending combo time have run out.
			messageTimer--;
			if (messageTimer < 0) {
				messageTimer = 0;
				if (pendingMessageTime <= 0) {
					textBox.clear();
				}
			}
			pendingMessageTime--;
			if (pendingMessageTime < 0) {
				pendingMessageTime = 0;
				// Once the combo stack has expired, new combo messages start at y 115 again.
				pendingMessageY = 115;
				if (messageTimer <= 0) {
					textBox.clear();
				}
			}
		}

		// Update particles
		if (particles != null) {
			particles.update();
		}
		// Main state machine
		switch (state) {
			case STATE_INIT: {
				// Stage 0 shows the initializing text and returns, so it is painted before the
				// image loading of the next tick.
				if (stage == 0) {
					// Reset settings
					this.level = this.startLevel;
					// Score, lives and level reset here only; '1' from the game over menu enters
					// at stage 1 to skip this.
					this.score = 0;
					this.shotsLeft = 5;
					messageTimer = 60;

					textBox.clear();
					textBox.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 130,
							new StringBuffer().append(strings[Burst_Midlet.LANG_01_0079_INITIALISI].toString()).append("\n").toString(), true,
							(byte) 2);
					stage++;
					return;
				}
				// Load gfx resources
				if (ballImage == null) {
					// Each image loads only while still null, so restarts reuse the loaded ones.
					ballImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BALL, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (shadowImage == null) {
					shadowImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BALL_SHADOW, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (paddleImage == null) {
					paddleImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BAT, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (widePaddleImage == null) {
					widePaddleImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BAT_LARGE, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (narrowPaddleImage == null) {
					narrowPaddleImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BAT_SMALL, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (bubbleSpriteSheet == null) {
					bubbleSpriteSheet = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_OBJECTS, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (comboImage == null) {
					comboImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_INDICATORS, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (powerUpLabelImage == null) {
					powerUpLabelImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_POWERUP_MESSAGES, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (bonusImage == null) {
					bonusImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_BRICK_BONUS, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				if (blastHaloImage == null) {
					blastHaloImage = Image.createImage(
							midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BLASTHALO, 0, -1), 0, midlet.GRP_ChunkLength);
				}
				// loadLevel puts ball 0 on the paddle, and STATE_READY then centers the paddle.
				loadLevel(level);
				// Move to next screen
				state = STATE_READY;
				stage = 0;
				stateTimer = 0;
				return;
			}

			case STATE_READY: {
				// The play message is set again on every READY tick, keeping it up for 60 ticks
				// after the last.
				messageTimer = 60;
				textBox.clear();
				textBox.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 130,
						new StringBuffer().append(strings[Burst_Midlet.LANG_01_0085_PLAY].toString()).append("\n").toString(), true,
						(byte) 2);

				// Center the paddle
				if (paddleX < (((boardX + boardWidth / 2) << 8) - paddleWidth)) {
					// Nudges the paddle toward the board center at 88 px: it speeds right while
					// its left edge is more than one paddle width left of 88 and left while the
					// edge is past 88; with a 32 px paddle the resting band is 56 to 88 px.
					paddleSpeed += 1024;
				} else if (paddleX > ((boardX + boardWidth / 2) << 8)) {
					paddleSpeed -= 1024;
				}

				// Start playing
				if (stateTimer > 6) {
					// On the seventh READY tick the state moves to STATE_PLAYING.
					state++;
					return;
				}
				break;
			}

			case STATE_PLAYING: {
				int cellX = 0;
				int cellY = 0;

				try {
					// Each visible ball is probed along its velocity for a cell hit, bounced,
					// speed-limited, moved, checked against the paddle and scored.
					for (int i = 0; i < 3; i++) {
						if (balls[i].visible) {
							// Cell column and row at the leading edge of the ball
							int x;
							// x and y are the column and row of the ball's leading edge, the right
							// or bottom one when moving in the positive direction; they decide
							// which axis a hit flips.
							if (balls[i].velX > 0) {
								x = (((balls[i].x + balls[i].diameter) >> 8) - gridX) / GRID_CELL_SIZE;
							} else {
								x = ((balls[i].x >> 8) - gridX) / GRID_CELL_SIZE;
							}
							int y;
							if (balls[i].velY > 0) {
								y = (((balls[i].y + balls[i].diameter) >> 8) - gridY) / GRID_CELL_SIZE;
							} else {
								y = ((balls[i].y >> 8) - gridY) / GRID_CELL_SIZE;
							}

							// See how many interpolated steps to use
							int speed;
							// The probe count follows the larger velocity component in pixels:
							// steps = (1 + px) / 2, at least 6. At 5 px per tick that is 3, raised
							// to 6; at 18 px it is 9. Each probe advances velocity / steps,
							// starting at offset 0 and running steps + 1 times.
							if (Math.abs(balls[i].velX) > Math.abs(balls[i].velY)) {
								speed = Math.abs(balls[i].velX) >> 8;
							} else {
								speed = Math.abs(balls[i].velY) >> 8;
							}
							int steps = (1 + speed) >> 1;
							if (steps < 6) {
								steps = 6;
							}
							int stepX = balls[i].velX / steps;
							int stepY = balls[i].velY / steps;

							// Step along the path and see if we hit any cell
							int offsetX = 0;
							int offsetY = 0;
							byte flipVelX = 0;
							byte flipVelY = 0;
							boolean hit = false;
							for (int e = 0; e <= steps; e++) {
								cellX = (((balls[i].x + offsetX) >> 8) - gridX) / GRID_CELL_SIZE;
								cellY = (((balls[i].y + offsetY) >> 8) - gridY) / GRID_CELL_SIZE;
								offsetX += stepX;
								offsetY += stepY;
								// Probes outside the 9x12 table throw and are skipped by the empty
								// catch.
								try {
									if (gridBase[cellY][cellX] != 0) {
										hit = true;
										// A blocked cell in the ball's own column at the probed
										// row means a horizontal edge was crossed, so velY flips. A
										// blocked cell in its own row flips velX, and with both set
										// both components flip.
										if (gridBase[cellY][x] != 0) {
											flipVelY = 1;
										}
										if (gridBase[y][cellX] != 0) {
											flipVelX = 1;
										}
									}
								} catch (Exception ignored) {
								}
								// The scan stops at the first probe that sets an axis; a hit that
								// sets neither keeps the loop going, so cellX and cellY end on the
								// last probe.
								if (flipVelX != 0 || flipVelY != 0) {
									break;
								}
							}

							// resolveCell returns false for portals and, with power-up 8, for
							// bubbles and shooter cells, and then the ball keeps its course.
							if (hit && resolveCell(i, cellX, cellY, false, true)) {
								// Check which way to bounce
								if (flipVelY != 0) {
									balls[i].velY = -balls[i].velY;
									// Once more than 5 cells have been hit since the paddle, each
									// bounce also nudges the other component by randomInt(100)
									// units of 1/256 px, its sign taken from the tick parity.
									if (shotsSinceFall > 5) {
										if (stateTimer % 2 == 0) {
											balls[i].velX -= MathUtil.randomInt(100);
										} else {
											balls[i].velX += MathUtil.randomInt(100);
										}
									}
								}

								if (flipVelX != 0) {
									balls[i].velX = -balls[i].velX;
									if (shotsSinceFall > 5) {
										if (stateTimer % 2 == 0) {
											balls[i].velY -= MathUtil.randomInt(100);
										} else {
											balls[i].velY += MathUtil.randomInt(100);
										}
									}
								}
								if (bounceShots) {
									state = STATE_HIT_PAUSE;
									stateTimer = 0;
								}
							}

							// Minimum speed, lower while power-up 2 is active
							if (balls[i].velY != 0) {
								// Non-zero components are raised to at least 512 (2 px per tick),
								// or 255 while power-up 2 is active; a zero component stays zero.
								int j = powerUpTimers[2] > 0 ? 255 : 512;
								if (balls[i].velY > 0 && balls[i].velY < j) {
									balls[i].velY = j;
								} else if (balls[i].velY < 0 && balls[i].velY > -j) {
									balls[i].velY = -j;
								}
							}
							if (balls[i].velX != 0) {
								int j = powerUpTimers[2] > 0 ? 255 : 512;
								if (balls[i].velX > 0 && balls[i].velX < j) {
									balls[i].velX = j;
								} else if (balls[i].velX < 0 && balls[i].velX > -j) {
									balls[i].velX = -j;
								}
							}

							if ((flipVelX != 0 || flipVelY != 0) && bounceShots) {
								state = STATE_HIT_PAUSE;
								stateTimer = 0;
							}

							// Move the ball
							int direction = 0;
							// move gets 1 while power-up 1 runs and -1 while power-up 2 runs; with
							// both, -1 wins.
							if (powerUpTimers[1] > 0) {
								direction = 1;
							}
							if (powerUpTimers[2] > 0) {
								direction = -1;
							}
							balls[i].move(direction);
							// The returned code is read below, where 2 means the ball is lost and
							// 3 a paddle hit; the paddle check can overwrite it.
							int result = balls[i].bounceOffWalls(paddleX, paddleY, this.paddleWidth, 256);

							// Bounce off the paddle
							if (balls[i].velY > 0 && balls[i].y
									+ balls[i].velY >= paddleY - balls[i].diameter && !firstShotOfTurn) {
								// Checked only while moving down with the next step reaching the
								// paddle zone and no ball riding; the step is split into quarters
								// and each is tested against the paddle top.
								int paddleStepX = balls[i].velX / 4;
								int paddleStepY = balls[i].velY / 4;
								int paddleOffsetX = 0;
								int paddleOffsetY = 0;
								for (int e = 0; e < 4; e++) {
									paddleOffsetX += paddleStepX;
									paddleOffsetY += paddleStepY;
									if (balls[i].y + paddleOffsetY + balls[i].radius > paddleY) {
										if (balls[i].x + paddleOffsetX
												+ balls[i].diameter > paddleX
												&& balls[i].x + paddleOffsetX
												< (paddleX + paddleWidth)) {
											// Hit paddle: angle depends on the distance from its middle
											int center = paddleX + MathUtil.divFixed(paddleWidth, 512);
											// The new horizontal speed comes from the ball's
											// distance to the paddle center through divFixed,
											// taken modulo the ball speed, at least 256 (1 px),
											// and pointing away from the center; velY just flips.
											int bounce = MathUtil.divFixed(
													MathUtil.abs(center - balls[i].x),
													1280) % balls[i].speed;
											if (bounce < 256) {
												bounce = 256;
											}
											balls[i].velY = -balls[i].velY;
											if (balls[i].x > center) {
												balls[i].velX = bounce;
											} else {
												balls[i].velX = -bounce;
											}
											result = 3;
											break;
										}
										// A ball more than 4 px (1024) below the paddle top is
										// lost.
										if (balls[i].y + paddleOffsetY > paddleY + 1024) {
											// Below the paddle: ball lost
											result = 2;
											break;
										}
									}
								}
							}

							if (result == 3 && powerUpTimers[10] > 0) {
								// Sticky paddle: ball stays on it
								firstShotOfTurn = true;
								// With power-up 10 a paddle hit catches the ball so it rides the
								// paddle again; since firstShotOfTurn is now set, the hit earns no
								// paddle point below.
								ballOnPaddle[i] = true;
								shotsSinceFall = 0;
							} else if (result == 2) {
								// The ball is hidden, and the state changes only once all three
								// are hidden.
								balls[i].visible = false;
								// Any ball left?
								int visibleCount = 0;
								for (int e = 0; e < 3; e++) {
									if (balls[e].visible) {
										visibleCount++;
									}
								}
								if (visibleCount == 0) {
									state = STATE_BALL_LOST;
								}
							}

							if (result == 3 && !firstShotOfTurn) {
								// A paddle hit earns multiplier points and resets the rally count
								// used by the combos and the bounce nudges.
								score += multiplier;
								shotsSinceFall = 0;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Update water animation
				if (midlet.graphicDetail != 2) {
					// Ripples run at graphicDetail 0 and 1; resolveCell also skips the impulse at
					// 2.
					blurWater();
				}
				updateShots();
				updateSprites();
				updatePowerUpTimers();
				checkComboBonuses();
				// Level cleared?
				if (remainingBubbles == 0) {
					// remainingBubbles counts colored bubbles only, so special cells left on the
					// board do not hold the level open.
					state = STATE_NEXT_LEVEL;
					stage = 0;
					stateTimer = 0;
				}

				// Drop a level skip power-up now and then when the level drags on
				if ((shotsSinceFall > 40 || remainingBubbles < 5) && stateTimer % 300 == 0
						&& stateTimer != 0) {
					// Every 300 ticks (15 s) while the rally passes 40 hits or fewer than 5
					// bubbles remain, a level skip power-up drops from the top center of the grid
					// at x = 88 px.
					BubbleSprite bs = new BubbleSprite(this, gridWidth / 2 + gridX, gridY, (short) 11);
					sprites.addLast(bs);
				}

				// Decrease portal cooldown
				if (portalCooldown > 0) {
					// portalCooldown counts down only in this state.
					portalCooldown--;
					return;
				}
				break;
			}

			case STATE_BALL_LOST: {
				// A single tick: power-ups and combo counters are cleared, ball 0 goes back on the
				// paddle, and a life is taken.
				messageTimer = 20;
				textBox.clear();
				textBox.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 130,
						new StringBuffer().append(strings[Burst_Midlet.LANG_01_0082_LIFELOST].toString()).append("\n").toString(), true,
						(byte) 2);
				// resetPowerUps also restores the default paddle width.
				resetPowerUps();
				updatePowerUpTimers();
				colorCountPurple = 0;
				colorCountRed = 0;
				colorCountOrange = 0;
				colorCountYellow = 0;
				shotsSinceFall = 0;
				lastComboType = 0;

				// Put a new ball on the paddle
				for (int i = 0; i < 3; i++) {
					// Every ball moves to the paddle center at launchY and only ball 0 stays
					// visible on the paddle; its velocity here is replaced at launch.
					balls[i].x = paddleX + paddleWidth / 2;
					balls[i].y = launchY << 8;
					balls[i].velX = (MathUtil.randomInt(10) - 5) << 8;
					balls[i].velY = -(MathUtil.randomInt(balls[i].speed >> 8) << 8);
					if (i > 0) {
						balls[i].visible = false;
						ballOnPaddle[i] = false;
					} else {
						balls[i].visible = true;
						ballOnPaddle[i] = true;
					}
				}

				shotsLeft--;
				// With lives at 0 or more play resumes at once; starting from 5, the sixth lost
				// ball makes it -1 and ends the game.
				if (shotsLeft >= 0) {
					firstShotOfTurn = true;
					state = STATE_PLAYING;
					return;
				}
				state = STATE_GAME_OVER;
				stage = 0;
				stateTimer = 0;
				return;
			}

			case STATE_GAME_COMPLETE: {
				// Stage 0 shows the final message once; stage 1 clears rows and spawns fireworks
				// until stateTimer reaches 160.
				if (stage == 0) {
					messageTimer = 65;
					textBox.clear();
					textBox.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 130,
							new StringBuffer().append(strings[Burst_Midlet.LANG_01_0080_LASTLEVELC].toString()).append("\n").toString(), true,
							(byte) 2);
					stage++;
				}

				// Fireworks
				if (stage == 1 && stateTimer < 160) {
					// Clear the board row by row
					if (stateTimer < gridBase.length) {
						// While stateTimer is below 9, row stateTimer % 9 loses its codes;
						// gridState stays, but paint skips cells whose code is 0.
						for (int i = 0; i < gridBase[0].length; i++) {
							gridBase[stateTimer % gridBase.length][i] = 0;
						}
					}
					// Fireworks run from tick 7 to 139 while fewer than 200 particles exist, and
					// the color cycles with stateTimer % 10.
					if (stateTimer > 6 && stateTimer < 140 && particles != null
							&& particles.count < 200) {
						int color;
						switch (stateTimer % 10) {
							case 0:
								color = 0xFFFF00;
								break;
							case 1:
								color = 0xFF8800;
								break;
							case 2:
								color = 0xFF0000;
								break;
							case 3:
								color = 0x880088;
								break;
							case 4:
								color = 0x0000FF;
								break;
							case 5:
								color = 0x0088FF;
								break;
							case 6:
								color = 0x00FFFF;
								break;
							case 7:
								color = 0x00FF88;
								break;
							case 8:
								color = 0x00FF00;
								break;
							case 9:
								color = 0x88FF00;
								break;
							default:
								color = 0xFFFFFF;
								break;
						}
						// Alternate between the left and the right side of the board
						if (stateTimer % 2 == 0) {
							// Even ticks spawn on the left heading 45 and odd ticks on the right
							// heading 135; tick 8 spawns at x = 10 + 8 * 13 = 114, y = 40 + 8 * 13
							// = 144 px.
							particles.spawn((boardX
									+ (stateTimer % 12) * GRID_CELL_SIZE) << 8, (boardY + (stateTimer
									% 9) * GRID_CELL_SIZE) << 8, 45, 50, color);
						} else {
							particles.spawn((boardX + boardWidth - (stateTimer % 12) * GRID_CELL_SIZE) << 8,
									(boardY + (stateTimer % 9) * GRID_CELL_SIZE) << 8, 135, 50,
									color);
						}
					} else if (particles == null) {
						// Without particles the timer runs twice as fast, so the 160 ticks pass in
						// about 80.
						stateTimer++;
					}
				} else {
					// Start over at the first level
					level = 0;
					// After the show level 0 loads with the score kept, and stage 2 leads to
					// STATE_READY below.
					loadLevel(level);
					stage++;
				}

				if (stage > 1) {
					stateTimer = 0;
					stage = 0;
					state = STATE_READY;
					return;
				}
				break;
			}

			case STATE_NEXT_LEVEL: {
				// Shots and falling power-ups keep moving while the board drops.
				updateShots();
				updateSprites();
				// dropRows clears the board and removes the balls, then moves to stage 1.
				dropRows();

				if (stage == 1 && stateTimer > 30) {
					// 30 ticks into stage 1 the next level loads; levels 0 to 69 exist, so
					// finishing 69 leads to STATE_GAME_COMPLETE.
					level++;
					stateTimer = 0;

					// All levels done
					if (level >= 70) {
						stage = 0;
						state = STATE_GAME_COMPLETE;
						return;
					}
					// loadLevel places a ball on the paddle, and on the next tick stage 2 leads
					// straight to STATE_PLAYING without STATE_READY.
					loadLevel(level);

					messageTimer = 35;
					textBox.clear();
					textBox.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 130,
							new StringBuffer().append(strings[Burst_Midlet.LANG_01_0081_LEVELUP].toString()).append("\n").toString(), true,
							(byte) 2);
					stage++;
				}

				if (stage > 1) {
					stateTimer = 0;
					stage = 0;
					state = STATE_PLAYING;
					return;
				}
				break;
			}

			case STATE_GAME_OVER: {
				// The board drops as for a cleared level; once stage 1 has lasted 30 ticks the
				// high score is sent once and the menu shows, while keyReleased acts on 0, 1 and 2
				// in this state.
				dropRows();

				if (stage == 1 && stateTimer > 30) {
					midlet.updateHighscore(score, level);

					// Show the game over menu
					messageTimer = 20;
					textBox.clear();
					textBox.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 130,
							new StringBuffer().append(strings[Burst_Midlet.LANG_01_0060_GAMEOVER].toString()).append("\n")
									.append("0 = ").append(strings[Burst_Midlet.LANG_01_0096_RESTART].toString()).append("\n")
									.append("1 = ").append(strings[Burst_Midlet.LANG_01_0064_CONTINUE].toString()).append("\n")
									.append("2 = ").append(strings[Burst_Midlet.LANG_01_0097_RETURNTOME].toString()).append("\n").toString(), true, (byte) 2);

					stage++;
					return;
				}
				break;
			}

			case STATE_QUIT: {
				dropRows();
				// Stage 1 follows the drop: the returning message shows and the timer restarts for
				// the 30 tick wait.
				if (stage == 1) {
					messageTimer = 60;
					textBox.clear();
					textBox.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 130,
							new StringBuffer().append(strings[Burst_Midlet.LANG_01_0089_RETURNING].toString()).append("\n").toString(), true,
							(byte) 2);

					stage++;
					stateTimer = 0;
					return;
				}
				if (stage == 2 && stateTimer > 30) {
					// gameOver nulls gameThread, so run leaves its loop after this tick.
					gameOver();
				}
				break;
			}

			case STATE_HIT_PAUSE: {
				// Pause until a certain amount of time has passed
				if (stateTimer > 30) {
					// Play resumes after 30 ticks.
					state = STATE_PLAYING;
					return;
				}
				break;
			}
		}
	}

	private void dropRows() {
		// Center the paddle
		if (paddleX < (((boardX + boardWidth / 2) << 8) - paddleWidth)) {
			// Shared by STATE_NEXT_LEVEL, STATE_GAME_OVER and STATE_QUIT; it steers the paddle
			// toward the center on every call, and in stage 0 clears one column per tick, then
			// removes the balls and moves to stage 1.
			paddleSpeed += 1024;
		} else if (paddleX > ((boardX + boardWidth / 2) << 8)) {
			paddleSpeed -= 1024;
		}

		// Clear the board column by column
		if (stage == 0) {
			// While stateTimer is below 12, column stateTimer goes through resolveCell with
			// dropping set and no points. That empties colored bubbles outright, lets special
			// cells run their own cases, and drops no power-ups, since those need STATE_PLAYING.
			if (stateTimer < 12) {
				for (int i = 0; i < 9; i++) {
					resolveCell(-1, stateTimer, i, true, false);
				}
				return;
			}
			// Then remove the balls
			for (int i = 0; i < 3; i++) {
				// Each visible ball is hidden and, with particles on, bursts into white particles.
				if (balls[i].visible) {
					balls[i].visible = false;
					if (particles != null) {
						particles.spawn(balls[i].x,
								balls[i].y, 90, 15, 0xffffff);
					}
				}
			}
			// Stage 1 with stateTimer 0 starts the caller's 30 tick wait.
			stage++;
			stateTimer = 0;
		}
	}

	/**
	 * Applies one hit to cell (x, y). ballIndex is the ball, or -1 for shots and board
	 * clearing. Returns true when the ball should bounce, and false for out-of-range or empty
	 * cells.
	 */
	public final boolean resolveCell(int ballIndex, int x, int y, boolean dropping,
	                                 boolean countPoints) {
		// Out-of-range or empty cells return false with no effect.
		if (x < 12 && x > -1 && y < 9 && y > -1 && gridBase[y][x] != 0) {
			boolean stopShot = false;
			// Sliding window of the last four cell codes hit, read by checkComboBonuses for the
			// ascending and descending combos.
			lastShotColors[0] = lastShotColors[1];
			lastShotColors[1] = lastShotColors[2];
			lastShotColors[2] = lastShotColors[3];
			lastShotColors[3] = gridBase[y][x];
			// Rally count of cells hit since the paddle was last touched, reset by paddle hits and
			// the rally combo.
			shotsSinceFall++;

			// Remember the ball speed for portals
			if (gridBase[y][x] != 8) {
				// Portals skip this, so the velocity restored at the exit is the one before the
				// pull.
				if (ballIndex != -1) {
					savedBallVelX = balls[ballIndex].velX;
					savedBallVelY = balls[ballIndex].velY;
				}
			}

			switch (gridBase[y][x]) {
				case 1:
				case 2:
				case 3:
				case 4: {
					// Count hits in a row of the same color
					int c = 0xffff00;
					// Each color hit raises its own counter and zeroes the others; c is the
					// particle color, yellow for code 4.
					switch (gridBase[y][x]) {
						case 1:
							c = 0x990099;
							colorCountPurple++;
							colorCountRed = 0;
							colorCountOrange = 0;
							colorCountYellow = 0;
							break;
						case 2:
							c = 0xFF4444;
							colorCountPurple = 0;
							colorCountRed++;
							colorCountOrange = 0;
							colorCountYellow = 0;
							break;
						case 3:
							c = 0xFF8800;
							colorCountPurple = 0;
							colorCountRed = 0;
							colorCountOrange++;
							colorCountYellow = 0;
							break;
						default:
							colorCountPurple = 0;
							colorCountRed = 0;
							colorCountOrange = 0;
							colorCountYellow++;
							break;
					}
					// Reduce bubble strength
					if (dropping) {
						// dropping removes the bubble whatever its hits left.
						gridState[y][x] = 0;
					} else {
						gridState[y][x]--;
					}
					if (countPoints) {
						// Every hit scores 2 × multiplier, whether or not the bubble breaks.
						score += 2 * multiplier;
					}
					// remainingBubbles counts down when a cell reaches 0, here or next to a bomb,
					// and the level ends when it reaches 0.
					if (gridState[y][x] < 1) {
						// At 0 hits the cell empties; otherwise its code drops along with its
						// state so the two stay equal, and a code 3 bubble goes 3, 2, 1, 0 over
						// three hits, changing color each time.
						gridState[y][x] = 0;
						gridBase[y][x] = 0;
						remainingBubbles--;

					} else {
						gridBase[y][x]--;
					}

					// Ripple
					if (midlet.graphicDetail != 2) {
						// Kicks the ripple at this cell in the buffer holding the newest heights.
						if (waterTargetBuffer == 0) {
							waterFieldA[x + 1][y + 1] = 1 << 30;
						} else {
							waterFieldB[x + 1][y + 1] = 1 << 30;
						}
					}
					// Release particles
					if (particles != null) {
						// particles.shift turns the cell's pixel position into the particle
						// system's fixed point.
						particles.spawn((gridX + x * GRID_CELL_SIZE) << particles.shift,
								(gridY + y * GRID_CELL_SIZE) << particles.shift, 90, 15,
								c);
					}
					break;
				}
				case 5:
					// Solid block
					stopShot = true;
					break;
				case 6:
					// Bonus block
					gridState[y][x] = 101;
					// A bonus cell stays on the board, scores 100 × multiplier per hit, and 101
					// starts its animation in paint.
					if (countPoints) {
						score += 100 * multiplier;
					}
					stopShot = true;
					break;
				case 7:
					// Bomb
					gridState[y][x] = 101;
					// A bomb scores 10 × multiplier, and 101 starts its halo in paint.
					if (countPoints) {
						score += 10 * multiplier;
					}
					stopShot = true;

					// Damage the bubbles around it
					for (int i = -2; i < 2; i++) {
						// The loops cover a 4x4 block from two cells up and left to one cell down
						// and right of the bomb. Only cells with state 1 to 4, the colored
						// bubbles, lose one hit and one code step, and those reaching 0 leave
						// remainingBubbles; these give no points, combos or power-ups.
						for (int j = -2; j < 2; j++) {
							int g = x + j;
							int h = y + i;
							if (g >= 0 && g < 12 && h >= 0 && h < 9
									&& gridState[h][g] > 0 && gridState[h][g] < 5) {
								gridState[h][g]--;
								gridBase[h][g]--;
								if (gridState[h][g] == 0) {
									remainingBubbles--;
								}
							}
						}
					}
					break;
				case 8:
					// Portal: pulls the ball in and sends it out of another portal
					if (ballIndex != -1 && portalCooldown < 1) {
						// dx and dy run from the ball's top-left to a point 6 px into the portal
						// cell; the cooldown blocks re-entry right after a teleport.
						int dx = gridX + x * GRID_CELL_SIZE + 6 - (balls[ballIndex].x >> 8);
						int dy = gridY + y * GRID_CELL_SIZE + 6 - (balls[ballIndex].y >> 8);
						// Within speed + 1 px on both axes the ball jumps to the matching point of
						// a randomly chosen other portal with its saved velocity, and the cooldown
						// starts at 15 ticks.
						if (Math.abs(dx) < (balls[ballIndex].speed >> 8) + 1
								&& Math.abs(dy) < (balls[ballIndex].speed >> 8) + 1) {
							// Ball reached the center: pick another portal
							int n = MathUtil.randomInt(portalCount);
							while (portalGridX[n] == x && portalGridY[n] == y) {
								n = MathUtil.randomInt(portalCount);
							}
							balls[ballIndex].x = (gridX + portalGridX[n] * GRID_CELL_SIZE + 6) << 8;
							balls[ballIndex].y = (gridY + portalGridY[n] * GRID_CELL_SIZE + 6) << 8;
							balls[ballIndex].velX = savedBallVelX;
							balls[ballIndex].velY = savedBallVelY;
							portalCooldown = 15;
						} else {
							// Pull the ball towards the center
							balls[ballIndex].velX = (dx / 3) << 8;
							// Otherwise both components pull toward the point at a third of the
							// distance per tick; dx = 12 px gives velX = 4 px.
							balls[ballIndex].velY = (dy / 3) << 8;
						}
					}
					// Portals return false, so the ball is not bounced by them.
					return false;
				case 9:
					// Shoots in all four directions
					fireShot(false, gridX + x * GRID_CELL_SIZE + 6, gridY + y * GRID_CELL_SIZE
							+ 6);
					// A shooter cell sends shots from its center (+6 px) in the four directions,
					// subject to shotCooldown, and stays on the board.
					break;
			}

			// Release the hidden power-up
			if (powerupGrid[y][x] != 0
					&& (state == STATE_PLAYING)) {
				// A hidden power-up drops only during STATE_PLAYING, on the first hit of its cell,
				// and is then cleared.
				BubbleSprite bs = new BubbleSprite(this, x * GRID_CELL_SIZE + gridX, y
						* GRID_CELL_SIZE + gridY, powerupGrid[y][x]);
				sprites.addLast(bs);
				powerupGrid[y][x] = 0;
			}

			// Power-up 8 lets the ball pass through bubbles
			if (powerUpTimers[8] == 0 || stopShot) {
				// true means bounce: for every non-portal cell unless power-up 8 is active, which
				// lets the ball pass through colored and shooter cells while solid, bonus and bomb
				// cells still bounce it.
				return true;
			}
		}
		return false;
	}

	public final void updatePowerUpTimers() {
		// Counts every running timer down once per tick; the 12 entries cover kinds 0 to 11.
		for (int i = 0; i < powerUpTimers.length; i++) {
			if (powerUpTimers[i] > 0) {
				powerUpTimers[i]--;
				if (powerUpTimers[i] == 0) {
					// Remove from the HUD list
					for (int j = 0; j < 4; j++) {
						// An expired kind leaves the HUD list: later slots shift left and slot 3
						// becomes 0, which paint skips.
						if (hudPowerUps[j] == i) {
							hudPowerUpsDirty = true;
							if (j < 3) {
								for (int k = j; k < 3; k++) {
									hudPowerUps[k] = hudPowerUps[k + 1];
								}
							}
							hudPowerUps[3] = 0;
						}
					}
					// Restore the paddle width
					switch (i) {
						// Wide (3) and narrow (4) expire by restoring 32 px and moving the paddle
						// 8 px (2048) to keep its center: right when a wide paddle shrinks, left
						// when a narrow one grows.
						case 3:
						case 4:
							if (this.paddleWidth != 8192) {
								if (i == 3) {
									paddleX += 2048;
								} else {
									paddleX -= 2048;
								}
							}
							paddleWidth = 8192;
							break;
					}
				} else if (powerUpTimers[i] < 20) {
					// Blink the icon
					hudPowerUpsDirty = true;
				}
			}
		}
	}

	/**
	 * Checks the combo conditions and shows their messages.
	 */
	public final void checkComboBonuses() {
		// Update multiplier timer
		if (multiplierTimer > 0) {
			// Called once per STATE_PLAYING tick after that tick's hits.
			multiplierTimer--;
			if (multiplierTimer <= 0) {
				multiplier = 1;
			}
		}
		// 4 or more color 1 bubbles in a row
		if (colorCountPurple >= 4 && lastComboType != 1) {
			// A single-color combo sets the 500 tick window, adds 1 to the multiplier, and extends
			// the message stack by 20 ticks.
			multiplierTimer = 500;
			multiplier++;

			pendingMessageTime += 20;
			textBox.setMessage((short) 0, pendingMessageY, (short) playerXWidth, (short) 100,
					new StringBuffer().append(strings[Burst_Midlet.LANG_01_0086_PURPLECOMB].toString()).append("\n").toString(), true,
					(byte) 2);
			// The next stacked message goes textHeight higher; update resets the position to 115
			// when the stack expires.
			pendingMessageY -= textBox.textHeight;

			colorCountPurple = 0;
			lastComboType = 1;
		}
		// 4 or more color 2 bubbles in a row
		if (colorCountRed >= 4 && lastComboType != 2) {
			multiplierTimer = 500;
			multiplier++;

			pendingMessageTime += 20;
			textBox.setMessage((short) 0, pendingMessageY, (short) playerXWidth, (short) 100,
					new StringBuffer().append(strings[Burst_Midlet.LANG_01_0088_REDCOMBO].toString()).append("\n").toString(), true,
					(byte) 2);
			pendingMessageY -= textBox.textHeight;

			colorCountRed = 0;
			lastComboType = 2;
		}
		// 4 or more color 3 bubbles in a row
		if (colorCountOrange >= 4 && lastComboType != 3) {
			multiplierTimer = 500;
			multiplier++;

			pendingMessageTime += 20;
			textBox.setMessage((short) 0, pendingMessageY, (short) playerXWidth, (short) 100,
					new StringBuffer().append(strings[Burst_Midlet.LANG_01_0083_ORANGECOMB].toString()).append("\n").toString(), true,
					(byte) 2);
			pendingMessageY -= textBox.textHeight;

			colorCountOrange = 0;
			lastComboType = 3;
		}
		// 4 or more color 4 bubbles in a row
		if (colorCountYellow >= 4 && lastComboType != 4) {
			multiplierTimer = 500;
			multiplier++;

			pendingMessageTime += 20;
			textBox.setMessage((short) 0, pendingMessageY, (short) playerXWidth, (short) 100,
					new StringBuffer().append(strings[Burst_Midlet.LANG_01_0091_YELLOWCOMB].toString()).append("\n").toString(), true,
					(byte) 2);
			pendingMessageY -= textBox.textHeight;

			colorCountYellow = 0;
			lastComboType = 4;
		}
		// Hit colors 1, 2, 3, 4 in order: extra ball
		if (lastShotColors[0] == 1 && lastShotColors[1] == 2 && lastShotColors[2] == 3
				&& lastShotColors[3] == 4 && lastComboType != 7) {
			// Codes 1, 2, 3, 4 as the last four hits give an extra life and +1 multiplier without
			// restarting multiplierTimer.
			pendingMessageTime += 20;
			textBox.setMessage((short) 0, pendingMessageY, (short) playerXWidth, (short) 100,
					new StringBuffer().append(strings[Burst_Midlet.LANG_01_0090_REVERSERAI].toString()).append("\n").toString(), true,
					(byte) 2);
			pendingMessageY -= textBox.textHeight;

			multiplier++;
			shotsLeft++;
			// Filling the window with -1 keeps those four hits from matching again.
			lastShotColors[0] = -1;
			lastShotColors[1] = -1;
			lastShotColors[2] = -1;
			lastShotColors[3] = -1;
			lastComboType = 7;
		}
		// Hit colors 4, 3, 2, 1 in order: score bonus
		if (lastShotColors[0] == 4 && lastShotColors[1] == 3 && lastShotColors[2] == 2
				&& lastShotColors[3] == 1 && lastComboType != 6) {
			pendingMessageTime += 20;
			textBox.setMessage((short) 0, pendingMessageY, (short) playerXWidth, (short) 100,
					new StringBuffer().append(strings[Burst_Midlet.LANG_01_0087_RAINBOWCOM].toString()).append("\n").toString(), true,
					(byte) 2);
			pendingMessageY -= textBox.textHeight;
			// The score grows by score × multiplier: 400 points at multiplier 2 become 1200.
			score += score * multiplier;
			lastShotColors[0] = -1;
			lastShotColors[1] = -1;
			lastShotColors[2] = -1;
			lastShotColors[3] = -1;
			lastComboType = 6;
		}
		// 25 hits without touching the paddle
		if (shotsSinceFall >= 25 && lastComboType != 5) {
			// 25 cells hit without touching the paddle.
			multiplierTimer = 500;
			multiplier++;

			pendingMessageTime += 20;
			textBox.setMessage((short) 0, pendingMessageY, (short) playerXWidth, (short) 100,
					new StringBuffer().append(strings[Burst_Midlet.LANG_01_0077_EXTREMEBOU].toString()).append("\n").toString(), true,
					(byte) 2);
			pendingMessageY -= textBox.textHeight;

			shotsSinceFall = 0;
			lastComboType = 5;
		}
		// Check multiplier max
		if (multiplier > 5) {
			// The cap applies after all combos of the tick, so scoring uses a multiplier of at
			// most 5.
			multiplier = 5;
		}
	}

	/**
	 * Reset all the power-up timers
	 */
	public final void resetPowerUps() {
		// Called by loadLevel and STATE_BALL_LOST; it restores the width but leaves paddleX as it
		// is.
		for (int i = 0; i < powerUpTimers.length; i++) {
			powerUpTimers[i] = 0;
		}
		// Paddle width
		paddleWidth = 8192;
		for (int i = 0; i < 4; i++) {
			hudPowerUps[i] = 0;
		}
		hudPowerUpsDirty = true;
	}

	/**
	 * Move the falling power-ups and apply the collected ones
	 */
	public final void updateSprites() {
		if (sprites == null || sprites.isEmpty()) {
			return;
		}
		try {
			BubbleSprite bs = (BubbleSprite) sprites.getFirst();
			while (bs != null) {
				// update returns the kind on the tick the paddle catches it, else -1. Only kinds
				// 3, 4, 5, 6 and 11 act here; the rest work through powerUpTimers.
				short a = bs.update(paddleX, paddleY, paddleWidth);
				// Each sprite is advanced once per call, and the kind it returns on the catch tick
				// picks an effect below.
				switch (a) {
					case 3:
						// Wide paddle
						if (paddleWidth != 12288) {
							// Growing from 32 to 48 px moves the left edge 8 px (2048) left so the
							// center stays put; narrowing below does the reverse.
							paddleX -= 2048;
						}
						paddleWidth = 12288;
						break;
					case 4:
						// Narrow paddle
						if (paddleWidth != 4096) {
							paddleX += 2048;
						}
						paddleWidth = 4096;
						break;
					case 5:
						shotsLeft++;
						break;
					case 6:
						// Multi-ball
						if (!balls[1].visible) {
							// Multi-ball shows balls 1 and 2 at ball 0's position with the
							// velocity each already had; a ball already in play is left alone.
							balls[1].x = balls[0].x;
							balls[1].y = balls[0].y;
							balls[1].visible = true;
						}

						if (!balls[2].visible) {
							balls[2].x = balls[0].x;
							balls[2].y = balls[0].y;
							balls[2].visible = true;
						}
						break;
					case 11:
						// Skip level
						state = STATE_NEXT_LEVEL;
						// The skip takes effect in the next tick's state machine; the other
						// sprites of this pass still update.
						stateTimer = 0;
						stage = 0;
						break;
				}

				// Finished sprites are removed from the list during the pass.
				if (!bs.active) {
					bs.remove();
				}
				bs = (BubbleSprite) sprites.getNext(bs);
			}
		} catch (Exception ignored) {
		}
	}

	//------------------------------------------------------------------------------
	// Threading
	public final void run() {
		// The loop continues only while gameThread refers to this thread, so startThread, stopGame
		// and gameOver end it by replacing or nulling that field.
		Thread thisThread = Thread.currentThread();
		try {
			while (thisThread == gameThread) {
				long a = System.currentTimeMillis();

				// Nothing updates while paused; a hidden canvas pauses the game once it has been
				// shown at least once.
				if (!paused) {
					if (!this.isShown()) {
						// Pause when the canvas gets hidden
						if (wasShown) {
							pause();
						}
					} else {
						if (!wasShown) {
							wasShown = true;
						}
						update();
					}
				}

				// Painting runs even while paused so the pause menu stays on screen;
				// serviceRepaints finishes the paint before the time is measured.
				if (this.isShown()) {
					repaint();
					serviceRepaints();
				}
				// Sleep until 50 ms have passed
				a = System.currentTimeMillis() - a;
				// Ticks aim at 50 ms: 30 ms of work waits 20 ms, and a tick over 50 ms only
				// yields.
				if (a < 50) {
					synchronized (this) {
						// wait needs the monitor of this, hence the synchronized block.
						wait(50 - a);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {

		}
	}

	public final synchronized void startThread() {
		// A previous loop ends at its next check, since gameThread now names the new thread.
		gameThread = new Thread(this);
		gameThread.start();
		System.currentTimeMillis();
	}

	/**
	 * Stops the game thread and returns to the midlet
	 */
	public final synchronized void gameOver() {
		// Nulling gameThread ends run's loop after the current tick.
		gameThread = null;
		// A game that ran out of lives entered its score in the table when the game over menu
		// showed, so quitting from that menu does not enter it again.
		midlet.gameOver(shotsLeft < 0 ? 0 : score, level, false);
	}

	/**
	 * Stops the game thread without returning to the menu
	 */
	public final synchronized void stopGame() {
		gameThread = null;
	}

	/**
	 * Toggles pause and shows the pause menu
	 */
	public final void pause() {
		// If it is already paused, resume it
		if (paused) {
			// A second call resumes and clears the box; while paused, keyReleased maps '0' to this
			// and '1' to quitting.
			resume();
			textBox.clear();
			return;
		}

		// paint draws the box while paused; the level shows as level + 1 since levels count from
		// 0.
		paused = true;
		textBox.clear();
		textBox
				.setMessage((short) 0, (short) 75, (short) playerXWidth, (short) 100,
						new StringBuffer().append(strings[Burst_Midlet.LANG_01_0098_PAUSED].toString())
								.append("\n")
								.append("0 = ").append(strings[Burst_Midlet.LANG_01_0064_CONTINUE].toString()).append(
										"\n")
								.append("1 = ").append(strings[Burst_Midlet.LANG_01_0065_QUIT].toString()).append(
										"\n\n\n")
								.append(strings[Burst_Midlet.LANG_01_0017_LEVEL].toString()).append(" ").append(
										level + 1).append("\n")
								.toString(), true, (byte) 2);

	}

	/**
	 * Resume the game
	 */
	public final void resume() {
		synchronized (this) {
			paused = false;
		}
	}

	/**
	 * Advances the water ripple simulation by one step
	 */
	private void blurWater() {
		// One step of a two-buffer wave: each cell's new height is half the sum of its four
		// neighbours in the newest buffer minus its own older height, quartered by >> 2 and
		// written to the other buffer. A fresh 1 << 30 impulse gives each neighbour (1 << 30) / 2
		// >> 2 = 1 << 27, a 2 px shift in paint.
		int a = 0;
		for (byte y = 1; y <= 8; y++) {
			for (byte x = 1; x <= 11; x++) {
				// Empty and solid cells do not ripple
				a = 1;
				// Water cell [x][y] maps to grid cell [y - 1][x - 1]; empty and solid cells are
				// held at 0 so waves stop there.
				if (x < 12 && y < 9 && (gridBase[y - 1][x - 1] == 0
						|| gridBase[y - 1][x - 1] == 5)) {
					a = 0;
				}
				if (waterTargetBuffer == 0) {
					if (a != 0) {
						waterFieldB[x][y] = (waterFieldA[x - 1][y] + waterFieldA[x + 1][y] + waterFieldA[x][y + 1]
								+ waterFieldA[x][y - 1]) / 2 - waterFieldB[x][y];
						// Damping
						waterFieldB[x][y] = waterFieldB[x][y] >> 2;
					} else {
						waterFieldB[x][y] = 0;
					}
				} else {
					if (a != 0) {
						waterFieldA[x][y] = (waterFieldB[x - 1][y] + waterFieldB[x + 1][y] + waterFieldB[x][y + 1]
								+ waterFieldB[x][y - 1]) / 2 - waterFieldA[x][y];
						// Damping
						waterFieldA[x][y] = waterFieldA[x][y] >> 2;
					} else {
						waterFieldA[x][y] = 0;
					}
				}
			}
		}
		// Switch buffers
		waterTargetBuffer++;
		// The target buffer now holds the newest heights for paint and resolveCell.
		if (waterTargetBuffer > 1) {
			waterTargetBuffer = 0;
		}
	}

	/**
	 * Resets the water buffers
	 */
	private void clearWater() {
		// Zeroes the heights blurWater updates and makes A the newest buffer.
		byte x, y;
		for (y = 1; y <= 8; y++) {
			for (x = 1; x <= 11; x++) {
				waterFieldB[x][y] = 0;
				waterFieldA[x][y] = 0;
			}
		}
		waterTargetBuffer = 0;
	}

	/**
	 * Finds the start index of chunk in data
	 */
	private int indexOfChunk(byte[] data, byte[] chunk, int offset) {
		// Returns the first index at or after offset where the first four bytes of chunk appear,
		// or -1; the scan stops four bytes before the end of data.
		int a = (data.length - 4);
		for (int i = offset; i < a; i++) {
			if (data[i] == chunk[0] && data[i + 1] == chunk[1] && data[i + 2] == chunk[2]
					&& data[i + 3] == chunk[3]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Applies hue shifting to the palette of a PNG
	 *
	 * mask - one entry per palette color, 1 = keep the color unchanged
	 */
	private void applyHueShift(byte[] data, int newHue, byte[] mask) {
		// This rewrites the PLTE color bytes in place before Image.createImage decodes them, and
		// sets the chunk's CRC to match.
		// Without a PLTE chunk index is -1, the length read throws, and the catch in loadLevel
		// keeps the previous background.
		int index = indexOfChunk(data, new byte[]{80, 76, 84, 69}, 0); // PLTE chunk

		// Chunk length: 4 byte big-endian int before the chunk type
		int chunkLen = data[index - 1];
		// The four bytes before the type are the big-endian length, here the palette size in bytes
		// at three per color.
		chunkLen += ((data[index - 2]) & 0xFF) << 8;
		chunkLen += ((data[index - 3]) & 0xFF) << 16;
		chunkLen += ((data[index - 4]) & 0xFF) << 24;
		int colorCount = chunkLen;

		// Color data
		int r = 0;
		int g = 0;
		int b = 0;
		// Palette bytes start right after the 4-byte type.
		int colorIndex = index + 4;
		int step = 3;
		// i steps one RGB triple at a time and mask[i / 3] picks that color's flag: bytes 24 to 26
		// are color 8.
		for (int i = 0; i < colorCount; i += step) {
			if (mask[i / step] != 1) {
				// Channels go to 24.8 so rgbToHsv and hsvToRgb share one fixed point: 255 becomes
				// 65280.
				r = (data[colorIndex + i] & 0xFF) << 8; // Red
				g = (data[colorIndex + i + 1] & 0xFF) << 8; // Green
				b = (data[colorIndex + i + 2] & 0xFF) << 8; // Blue
				int[] a = rgbToHsv(r, g, b);
				// Set new hue
				if (newHue != -1) {
					// newHue -1 keeps each color's hue and only round-trips it; loadLevel passes
					// degrees << 8.
					a = hsvToRgb(newHue, a[1], a[2]);
				} else {
					a = hsvToRgb(a[0], a[1], a[2]);
				}
				// Write back to the palette
				data[colorIndex + i] = (byte) ((a[0] >> 8) & 0xFF);
				data[colorIndex + i + 1] = (byte) ((a[1] >> 8) & 0xFF);
				data[colorIndex + i + 2] = (byte) ((a[2] >> 8) & 0xFF);
			}
		}
		// CRC-32 of the chunk type and data, stored after the data
		int crc = 0xFFFFFFFF;
		// PNG CRC-32 with the reflected polynomial 0xEDB88320 over the type and data bytes; -(crc
		// & 1) is all ones when the low bit is set, which selects the polynomial without a branch.
		for (int i = index; i < colorIndex + chunkLen; i++) {
			crc ^= data[i] & 0xFF;
			for (int k = 0; k < 8; k++) {
				crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
			}
		}
		crc = ~crc;
		for (int i = 0; i < 4; i++) {
			// Stored big-endian right after the data: i = 0 writes crc >>> 24.
			data[colorIndex + chunkLen + i] = (byte) (crc >>> (24 - 8 * i));
		}
	}

	// RGB to HSV conversion in 8-bit fixed point
	public final int[] rgbToHsv(int r, int g, int b) {
		// Channels are 0 to 65280 in 24.8; the result holds hue in degrees << 8 or -1, saturation
		// where 256 is 1.0, and value, the largest channel.
		int[] a = new int[3];
		int i = Math.min(r, Math.min(g, b));
		int j = Math.max(r, Math.max(g, b));
		// Value
		a[2] = j;
		int change = j - i;
		// A value of 0 is black, with no hue.
		if (j != 0) {
			// Saturation
			a[1] = MathUtil.divFixed(change, j);
			// Hue sector
			if (r == j) {
				// Colors led by red take a sector near 0, green ones start at 2 << 8 and blue ones
				// at 4 << 8; the sector is then scaled by 60 << 8 and wrapped into 0 to 360
				// degrees.
				a[0] = MathUtil.divFixed(g - b, change);
			} else if (g == j) {
				a[0] = (2 << 8) + MathUtil.divFixed(b - r, change); // 512
			} else {
				a[0] = (4 << 8) + MathUtil.divFixed(r - g, change); // 1024
			}
			// Hue in degrees
			a[0] = MathUtil.mulFixed(a[0], (60 << 8));
			// Negative hues, from red led colors with more blue than green, wrap by adding 360 <<
			// 8.
			if (a[0] < 0) {
				a[0] += (360 << 8);
			}
		} else {
			// Black: no saturation, undefined hue
			a[1] = 0;
			a[0] = -1;
		}
		return a;
	}

	// HSV to RGB conversion in 8-bit fixed point
	public final int[] hsvToRgb(int h, int s, int v) {
		int[] a = new int[3];
		// Zero saturation returns gray at value v, so the -1 hue of black is not used.
		if (s == 0) {
			// Gray
			a[0] = v;
			a[1] = v;
			a[2] = v;
			return a;
		}

		// j is the 60 degree sector, 0 to 5 for hues below 360 << 8, and k is the low 8 bits of h.
		int j = (h >> 8) / 60;
		int k = (h & 0xFF);
		// l, m and n are v(1 - s), v(1 - s·k) and v(1 - s(1 - k)) in 24.8, and each sector picks
		// which channel gets v, l, m or n; 120 << 8 gives j = 2 and k = 0, so n = l and the color
		// is (l, v, l).
		int l = MathUtil.mulFixed(v, (1 << 8) - s);
		int m = MathUtil.mulFixed(v, (1 << 8) - MathUtil.mulFixed(s, k));
		int n = MathUtil.mulFixed(v, (1 << 8) - MathUtil.mulFixed(s, (1 << 8) - k));
		switch (j) {
			case 0:
				a[0] = v;
				a[1] = n;
				a[2] = l;
				break;
			case 1:
				a[0] = m;
				a[1] = v;
				a[2] = l;
				break;
			case 2:
				a[0] = l;
				a[1] = v;
				a[2] = n;
				break;
			case 3:
				a[0] = l;
				a[1] = m;
				a[2] = v;
				break;
			case 4:
				a[0] = n;
				a[1] = l;
				a[2] = v;
				break;
			case 5:
				a[0] = v;
				a[1] = l;
				a[2] = m;
				break;
			// A sector outside 0 to 5 leaves all three channels 0.
			default:
				break;
		}
		return a;
	}

	/**
	 * Accessor methods
	 */
	public static final int getBoardY(BubbleGameCanvas c) {
		// Static accessors give BubbleSprite the board bounds, paddle width, timers, HUD slots and
		// images.
		return c.boardY;
	}

	public static final int getBoardHeight(BubbleGameCanvas c) {
		return c.boardHeight;
	}

	public static final int getPaddleWidth(BubbleGameCanvas c) {
		return c.paddleWidth;
	}

	public static final short[] getPowerUpTimers(BubbleGameCanvas c) {
		// Returns the live array, so BubbleSprite writes straight into the canvas timers;
		// getHudPowerUps below does the same for the HUD slots.
		return c.powerUpTimers;
	}

	public static final byte[] getHudPowerUps(BubbleGameCanvas c) {
		return c.hudPowerUps;
	}

	public static final boolean setRedrawHud(BubbleGameCanvas c, boolean redrawHud) {
		// The flag is returned unchanged.
		c.hudPowerUpsDirty = redrawHud;
		return redrawHud;
	}

	public static final Image getIconOne(BubbleGameCanvas c) {
		return c.iconOne;
	}

	public static final Image getIconTwo(BubbleGameCanvas c) {
		return c.iconTwo;
	}

	public static final Image getIconThree(BubbleGameCanvas c) {
		return c.iconThree;
	}

	public static final Image getIconFour(BubbleGameCanvas c) {
		return c.iconFour;
	}

	public static final Image getIconFive(BubbleGameCanvas c) {
		return c.iconFive;
	}

	public static final Image getIconSix(BubbleGameCanvas c) {
		return c.iconSix;
	}

	public static final Image getIconSeven(BubbleGameCanvas c) {
		return c.iconSeven;
	}

	public static final Image getIconEight(BubbleGameCanvas c) {
		return c.iconEight;
	}

	public static final Image getIconNine(BubbleGameCanvas c) {
		return c.iconNine;
	}

	public static final Image getIconTen(BubbleGameCanvas c) {
		return c.iconTen;
	}

	public static final Image getIconEleven(BubbleGameCanvas c) {
		return c.iconEleven;
	}

	public static final Image getPowerUpLabelImage(BubbleGameCanvas c) {
		return c.powerUpLabelImage;
	}
}
