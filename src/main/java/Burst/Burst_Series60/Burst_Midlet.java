/*
 * Runs the Burst game as a MIDlet and switches the display between a menu canvas, a game canvas
 * and a score-upload settings canvas, keeping at most one of the menu and game screens referenced
 * after each switch. On start it reads saved settings and account details from RmsStorage and
 * loads a five-entry high score table. The canvases call back into startNewGame, gameOver,
 * g4mesSettingsShow, g4mesSettingsClose and mainMenuExit to move between screens. GRP_LoadResource
 * pulls one chunk out of a packed resource file, and PrepareLangStrings splits a loaded text chunk
 * into one string per line. destroyApp writes scores and settings back to storage before the
 * screens are stopped.
 */
package Burst.Burst_Series60;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.RmsStorage;
import unnamed.ScoreUploadCanvas;
import unnamed.BubbleGameCanvas;
import unnamed.NumberPadder;
import unnamed.ScoreTable;
import unnamed.GameCanvas;

public class Burst_Midlet extends MIDlet {

	// grp details
	public String GRP_ResourceFile = "/data-large.grp";
	/**
	 * Chunk type ids: GRP_LoadResource compares each chunk header's type byte with one of these,
	 * so each value must equal the type byte stored in the packed file.
	 */
	public static final byte RES_BRICK_BONUS = 0x00;
	public static final byte RES_BURST_LEVELDATA_REL_01 = 0x01;
	public static final byte RES_GAME_BALL = 0x02;
	public static final byte RES_GAME_BALL_SHADOW = 0x03;
	public static final byte RES_GAME_BAT = 0x04;
	public static final byte RES_GAME_BAT_LARGE = 0x05;
	public static final byte RES_GAME_BAT_SMALL = 0x06;
	public static final byte RES_GAME_BLASTHALO = 0x07;
	public static final byte RES_GAME_SCREEN = 0x08;
	public static final byte RES_PANEL_LOWER = 0x09;
	public static final byte RES_PANEL_UPPER = 0x0a;
	public static final byte RES_PUS_EXTRA_LIFE = 0x0b;
	public static final byte RES_PUS_LARGE_BAT = 0x0c;
	public static final byte RES_PUS_LASER = 0x0d;
	public static final byte RES_PUS_LEVEL_SKIP = 0x0e;
	public static final byte RES_PUS_MAGNET_BAT = 0x0f;
	public static final byte RES_PUS_MULTI_BALL = 0x10;
	public static final byte RES_PUS_REVERSE = 0x11;
	public static final byte RES_PUS_SLOW_DOWN = 0x12;
	public static final byte RES_PUS_SMALL_BAT = 0x13;
	public static final byte RES_PUS_SPEED_UP = 0x14;
	public static final byte RES_PUS_THRU_BALL = 0x15;
	public static final byte RES_TITLESCREEN = 0x16;
	public static final byte RES_MENUSCREEN = 0x17;
	public static final byte RES_FONT_CONVERTED = 0x18;
	public static final byte RES_GAME_OBJECTS = 0x19;
	public static final byte RES_GAME_INDICATORS = 0x1a;
	public static final byte RES_POWERUP_MESSAGES = 0x1b;
	public static final byte RES_LANG_00_00ENG = 0x1c;
	public static final byte RES_LANG_00_01FRE = 0x1d;
	public static final byte RES_LANG_00_02GER = 0x1e;
	public static final byte RES_LANG_00_03SWE = 0x1f;
	public static final byte RES_LANG_00_04ITA = 0x20;
	public static final byte RES_LANG_01_00ENG = 0x21;
	public static final byte RES_LANG_01_01FRE = 0x22;
	public static final byte RES_LANG_01_02GER = 0x23;
	public static final byte RES_LANG_01_03SWE = 0x24;
	public static final byte RES_LANG_01_04ITA = 0x25;
	// translation details : common menu strings
	public static final int LANG_00_0003_ABOUT = 0;
	/**
	 * Consecutive indexes 0 to 36 into a string list, the kind PrepareLangStrings returns with one
	 * entry per line of a language chunk.
	 */
	public static final int LANG_00_0034_BACK = 1;
	public static final int LANG_00_0093_CODEBY = 2;
	public static final int LANG_00_0030_DETAIL = 3;
	public static final int LANG_00_0021_ENGLISH = 4;
	public static final int LANG_00_0002_EXIT = 5;
	public static final int LANG_00_0022_FRENCH = 6;
	public static final int LANG_00_0009_G4MESNET = 7;
	public static final int LANG_00_0023_GERMAN = 8;
	public static final int LANG_00_0094_GRAPHICSBY = 9;
	public static final int LANG_00_0014_HIGHSCORES = 10;
	public static final int LANG_00_0031_HIGH = 11;
	public static final int LANG_00_0001_HIGHSCORES = 12;
	public static final int LANG_00_0011_INFORMATIO = 13;
	public static final int LANG_00_0004_INSTRUCTIO = 14;
	public static final int LANG_00_0025_ITALIAN = 15;
	public static final int LANG_00_0035_LOADING = 16;
	public static final int LANG_00_0020_LANGUAGE = 17;
	public static final int LANG_00_0017_LEVEL = 18;
	public static final int LANG_00_0033_LOW = 19;
	public static final int LANG_00_0032_MEDIUM = 20;
	public static final int LANG_00_0029_OFF = 21;
	public static final int LANG_00_0028_ON = 22;
	public static final int LANG_00_0010_OPTIONS = 23;
	public static final int LANG_00_0015_POS = 24;
	public static final int LANG_00_0092_PUBLISHERS = 25;
	public static final int LANG_00_0016_SCORE = 26;
	public static final int LANG_00_0036_SELECTLEVE = 27;
	public static final int LANG_00_0019_SELECTTHEL = 28;
	public static final int LANG_00_0027_SOUND = 29;
	public static final int LANG_00_0095_SOUNDBY = 30;
	public static final int LANG_00_0026_SPANISH = 31;
	public static final int LANG_00_0000_START = 32;
	public static final int LANG_00_0024_SWEDISH = 33;
	public static final int LANG_00_0013_THEAIMOFTH = 34;
	public static final int LANG_00_0051_TRANSLATIO = 35;
	public static final int LANG_00_0052_VERSION = 36;
	// translation details : ingame strings;
	public static final int  LANG_01_0017_LEVEL = 0;
	/**
	 * Indexes 0 to 21 into the in-game string list, numbered separately from the menu strings
	 * above.
	 */
	public static final int  LANG_01_0016_SCORE = 1;
	public static final int  LANG_01_0064_CONTINUE = 2;
	public static final int  LANG_01_0077_EXTREMEBOU = 3;
	public static final int  LANG_01_0060_GAMEOVER = 4;
	public static final int  LANG_01_0079_INITIALISI = 5;
	public static final int  LANG_01_0080_LASTLEVELC = 6;
	public static final int  LANG_01_0081_LEVELUP = 7;
	public static final int  LANG_01_0082_LIFELOST = 8;
	public static final int  LANG_01_0056_LIVES = 9;
	public static final int  LANG_01_0083_ORANGECOMB = 10;
	public static final int  LANG_01_0098_PAUSED = 11;
	public static final int  LANG_01_0085_PLAY = 12;
	public static final int  LANG_01_0086_PURPLECOMB = 13;
	public static final int  LANG_01_0065_QUIT = 14;
	public static final int  LANG_01_0087_RAINBOWCOM = 15;
	public static final int  LANG_01_0088_REDCOMBO = 16;
	public static final int  LANG_01_0096_RESTART = 17;
	public static final int  LANG_01_0097_RETURNTOME = 18;
	public static final int  LANG_01_0089_RETURNING = 19;
	public static final int  LANG_01_0090_REVERSERAI = 20;
	public static final int  LANG_01_0091_YELLOWCOMB = 21;


	// main menu canvas
	private GameCanvas menuScreen;
	// main game canvas
	private BubbleGameCanvas gameScreen = null;
	// score upload / account settings screen
	private ScoreUploadCanvas g4mesSettingsScreen = null;
	// local high score table
	public ScoreTable highScores = null;
	// stored account credentials
	private String g4mesUsername = "";
	/**
	 * Persisted only in g4mesSettingsClose through RmsStorage.saveNames, not in destroyApp.
	 */
	private String g4mesPassword = "";

	// saved settings
	public boolean useVibration = false;
	public boolean useSound = false;
	public byte language = 0;
	public byte graphicDetail = 0;

	// image handed to the settings screen
	private Image settingsImage = null;
	public String versionTag = "";

	/**
	 * Only ever raised, never lowered: updateHighscore and gameOver lift it to any reported level
	 * above it.
	 */
	public int restartLevel = 40;

	public boolean firstRun = true;

	/**
	 * Set to the number of bytes the latest successful GRP_LoadResource call allocated; a failed
	 * load leaves the previous value.
	 */
	public  int GRP_ChunkLength = 0;

	//--------------------------------------------------------------------------
	public Burst_Midlet() {
		Display.getDisplay(this);
	}

	// MIDlet app call back methods.
	//--------------------------------------------------------------------------
	public void startApp() {
		// startApp runs again when the MIDlet resumes after a pause: the screen shown then stays.
		if (menuScreen != null || gameScreen != null || g4mesSettingsScreen != null) return;

		// The settings are read in order inside one try, so a failure part way leaves that field
		// and every later one at its default value.
		try { // load in the user settings from the main menu
		  g4mesUsername = RmsStorage.getName();
		  g4mesPassword = RmsStorage.getPassword();

		  useVibration = RmsStorage.getVibration();
		  useSound = RmsStorage.getSound();

		  language = RmsStorage.getLanguage();
		  graphicDetail = RmsStorage.getGraphicDetail();
		}
		catch (Exception e) { }

		// sound is always disabled, whatever was stored
		useSound = false;

		//
		highScores = new ScoreTable(5);

		// load in the highscore for the main game class if any exists
		highScores.loadFromStore();

		// Appends to whatever versionTag already holds rather than replacing it.
		versionTag = versionTag + getAppProperty("MIDlet-Version");

		// show the main menu
		if (menuScreen == null) menuScreen = new GameCanvas(this, 0);
		// A resume returned above; after destroyApp the menu is built anew.
		menuScreen.start();
		Display.getDisplay(this).setCurrent(menuScreen);
	}

	// new game
	public void startNewGame(int level, boolean restart){

		// The menu is stopped and dropped before the game canvas is built, so its memory can be
		// reclaimed by the gc call first.
		if (menuScreen!=null) menuScreen.stop();
		// just in case these haven't been set to null
		menuScreen = null;
		System.gc();

		// The level is narrowed to a byte here, so values above 127 wrap to negative.
		gameScreen = new BubbleGameCanvas(this, useSound, useVibration, (byte) level, restart);
		gameScreen.startThread();
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	// user quit
	public void mainMenuExit() {
		// notifyDestroyed does not make the platform call destroyApp, so it is called by hand
		// first to save scores and settings.
		destroyApp(false);
		notifyDestroyed();
	}

	// show the score upload / settings screen
	public final void g4mesSettingsShow(){

		// The menu is stopped here but only dropped after the settings screen is shown.
		if (menuScreen!=null) menuScreen.stop();

		// The settings screen is kept between calls until g4mesSettingsClose clears it.
		if (g4mesSettingsScreen == null) {
			g4mesSettingsScreen = new ScoreUploadCanvas(this, g4mesUsername, g4mesPassword,
			                "0", "01", settingsImage, 2);
		}

		// Best score is padded to 10 digits; level, offset and capacity are padded to 4 digits
		// each.
		g4mesSettingsScreen.beginUpload(
			NumberPadder.padNumber(highScores.getMaxScore(), 10),
		    NumberPadder.padNumber(highScores.getMaxLevel(), 4),
			NumberPadder.padNumber(highScores.getOffset(), 4),
			NumberPadder.padNumber(highScores.getCapacity(), 4));

		Display.getDisplay(this).setCurrent(g4mesSettingsScreen);
		menuScreen = null;
	}

	// close the settings screen and return to the main menu
	public void g4mesSettingsClose(){

		if (g4mesSettingsScreen != null)  g4mesSettingsScreen.stopUpload();

		settingsImage = null;

		// Whatever the settings screen holds in userId and pinCode replaces the stored
		// credentials, even if the save below fails.
		g4mesUsername = g4mesSettingsScreen.userId;
		g4mesPassword = g4mesSettingsScreen.pinCode;
		// store the settings
		try {RmsStorage.saveNames(g4mesUsername, g4mesPassword);}
		catch(Exception e){}
		g4mesSettingsScreen = null;
		System.gc();
		// The menu is built anew unless one still exists, then shown before it is started.
		if (menuScreen==null) menuScreen = new GameCanvas(this, 0);
		Display.getDisplay(this).setCurrent(menuScreen);
		menuScreen.start();
	}


	// = = = = = = = = = = = = = = =  RESOURCE HANDLER  = = = = = = = = = = = = =
	//
	//--------------------------------------------------------------------------
	public byte[] GRP_LoadResource(byte resourceID, int start, int size0) {

		// Stays null, and is returned as null, when the file is missing, the magic does not match,
		// the chunk is absent or an exception occurs.
		byte[] sourceData = null;

		byte[] temp = new byte[8];
		int bytesRead = 0, totalBytesRead = 0;
		// Only the first header carries the 4-byte magic; later chunk headers are the 4 bytes
		// after it.
		int  size = 8; // header: "GRP" + version byte, 24-bit chunk length, chunk id
		InputStream f = null;
		try {
			if((f = getClass().getResourceAsStream(GRP_ResourceFile)) == null) System.out.println("GRP - Doh! Can't find resource file");

			// read may return fewer bytes than asked, so it loops until the 8-byte header is full
			// or the stream ends.
			while (bytesRead != -1 && totalBytesRead < size) {
				bytesRead = f.read(temp, totalBytesRead, size - totalBytesRead);
				totalBytesRead = totalBytesRead + bytesRead;
			}

			// Find the correct resource
			if ((temp[0] == 'G') && (temp[1] == 'R') && (temp[2] == 'P') && (temp[3] == 1)) {

				// Grab the size
				int resourceSize = ((temp[4] & 0xFF) << 16) + ((temp[5] & 0xFF) << 8) +  (temp[6] & 0xFF);
				// Grab the type
				int resourceType = temp[7] & 0xFF;

				// Walks chunk by chunk: skip the current body, then read the next 4-byte header.
				// Masked types lie in 0 to 255, so -1 can only mean the stream ended.
				while ((resourceType != resourceID) && (resourceType != -1)) {
					GRP_Skip(f, resourceSize);
					size = 4;
					bytesRead = 0;
					totalBytesRead = 0;
					while (bytesRead != -1 && totalBytesRead < size) {
						bytesRead = f.read(temp, totalBytesRead, size - totalBytesRead);
						totalBytesRead = totalBytesRead + bytesRead;
					}
					if (bytesRead != -1) {
						resourceSize = ((temp[0] & 0xFF) << 16) + ((temp[1] & 0xFF) << 8) + (temp[2] & 0xFF);
						resourceType = temp[3] & 0xFF;
					}
					else resourceType = -1;
				}
				// size0 of -1 means read the chunk's own length. Otherwise exactly size0 bytes are
				// read after skipping start bytes. For example, start 100 with size0 50 returns
				// chunk bytes 100 to 149.
				if (resourceType != -1) {
					// an explicit size overrides the chunk length
					if (size0 != -1) resourceSize = size0;
					// Skip to the requested offset inside the chunk
					GRP_Skip(f, start);
					// Load the data
					bytesRead = 0;
					totalBytesRead = 0;
					sourceData = new byte[resourceSize];
					while (bytesRead != -1 && totalBytesRead < resourceSize) {
						bytesRead = f.read(sourceData, totalBytesRead, resourceSize - totalBytesRead);
						totalBytesRead = totalBytesRead + bytesRead;
					}
					GRP_ChunkLength = resourceSize;
				} else System.out.println("GRP - Failed to find chunk");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The stream is closed on every path; a failure while closing is ignored.
			try { if (f != null) f.close(); } catch (IOException e) { }
		}
		return sourceData;
	}

	// skip may pass over fewer bytes than asked (a buffered stream stops at the end of its
	// buffer), so this keeps skipping until n bytes are passed or the stream ends.
	private static void GRP_Skip(InputStream f, long n) throws IOException {
		while (n > 0) {
			long skipped = f.skip(n);
			if (skipped <= 0) {
				// When skip passes nothing, a single read tells a stall from end of stream; at end
				// the method returns with fewer bytes passed than asked.
				if (f.read() == -1) return;
				skipped = 1;
			}
			n -= skipped;
		}
	}

//--------------------------------------------------------------------------
	public StringBuffer[] PrepareLangStrings(byte[] list) {

		StringBuffer[] resList;
		// Starts at 1 because n newlines split the data into n+1 strings, so a trailing newline
		// yields an empty last entry.
		int strCount = 1;
		StringBuffer element = new StringBuffer();
		int index = 0;
		// Count the number of new lines in the supplied data to get the
		// number of strings we have
		for (int i = 0; i < list.length; i++) {
			if (list[i] == '\n') strCount++;
		}
		resList = new StringBuffer[strCount];
		// Split the string up into the string list; '#' marks a line break
		for (int i = 0; i < list.length; i++) {
			if (list[i] == '\n') {
				resList[index] = new StringBuffer(element.toString());
				index++;
				element.setLength(0);
			} else {
				// Each byte is cast straight to a char, so only single-byte text maps correctly.
				// Example: "Start\nHigh#Scores" gives "Start" and "High\nScores".
				if (((char)list[i]) == '#') element.append('\n');
				else element.append((char)list[i]);
			}
		}
		// And loads the last one too..
		resList[index] = new StringBuffer(element.toString());
		return resList;
	}

	//--------------------------------------------------------------------------
	public  void updateHighscore(int score, int level) {
		// Scores of zero or below are not stored, but the level still updates restartLevel.
		if (score>0){
			highScores.insertScore(score, level);
			highScores.saveToStore();
		}
		if (level>restartLevel) restartLevel = level;
	}

	//--------------------------------------------------------------------------
	public  void highScoreScreenCloseDown(int exitType) {

	}


    /**
     * Same as the three-argument form with reload false.
     */
    public void gameOver(int score, int level) {
    	gameOver(score, level, false);
    }

	//--------------------------------------------------------------------------
	public  void gameOver(int score, int level, boolean reload) {


		updateHighscore(score, level);
		if (level>restartLevel) restartLevel = level;

		// Return to menu screen
		gameScreen = null;
		System.gc();
		// startNewGame always drops the menu, so after a game a new menu canvas is normally built
		// here.
		if (menuScreen==null) menuScreen = new GameCanvas(this, 0);
		menuScreen.start();
		Display.getDisplay(this).setCurrent(menuScreen);
	}

	//--------------------------------------------------------------------------
	public  void textScreenCloseDown(int type) {

	}

	// MIDlet app call back methods.
	//--------------------------------------------------------------------------
	public void destroyApp(boolean unconditional) {
		// Runs both from mainMenuExit and from the platform; the credentials are not written here.
		highScores.saveToStore();
		// save the user settings
		RmsStorage.setSound(useSound);
		RmsStorage.setVibration(useVibration);
		RmsStorage.setLanguage(language);
		RmsStorage.setGraphicDetail(graphicDetail);
		// main menu
		if (menuScreen != null) menuScreen.stop(); menuScreen = null;
		// main game
		if (gameScreen != null) gameScreen.stopGame(); gameScreen = null;
	}

    /**
     * Nothing is released on pause, so on resume the guard in startApp finds a screen still set
     * and leaves it showing.
     */
    public void pauseApp() {
	}


}
