/*
 * Runs the front end of a 176x208 game on a full-screen canvas: the title intro, main menu,
 * options, high scores, info, credits and level select. It ends by handing control to the midlet
 * to start a game or show score upload. A thread started by start() calls gameTick roughly every
 * 50 ms and then repaints; gameTick moves three bouncing sprites and advances whichever screen
 * screenState names. Key and pointer handlers only move cursors or call activateItem, which stores
 * the target in nextScreenState, calls startTransition and sets screenState to SCREEN_SLIDE. The
 * slide pulls two border panels shut and holds them with a brief shake. When resumeAfterSlide is
 * set, it then calls showScreen to rebuild the shared TextBox for the new screen and reverses the
 * panels in SCREEN_SPUN. All visible text comes from the strings array loaded for midlet.language.
 */
package unnamed;

import Burst.Burst_Series60.Burst_Midlet;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the same object is both the view and the body of the tick thread created
 * in start().
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    
    //SCREEN STATES
    private static final byte SCREEN_MENU = 1;
    /**
     * SLIDE and SPUN are the two halves of a transition: SLIDE closes the border panels while
     * heading for nextScreenState, and SPUN opens them again once the new screen has been built.
     */
    private static final byte SCREEN_SLIDE = 2;
    private static final byte SCREEN_GAME = 3;
    private static final byte SCREEN_INFO = 4;
    private static final byte SCREEN_SCORE_UPLOAD = 5;
    private static final byte SCREEN_SPUN = 6;
    private static final byte SCREEN_OPTIONS = 7;
    private static final byte SCREEN_HISCORE = 8;
    private static final byte SCREEN_INTRO = 9;
    private static final byte SCREEN_INTRO2 = 10;
    private static final byte SCREEN_CREDITS = 11;
    private static final byte SCREEN_LEVELSEL = 12;
    
    /**
     * Shared settings are read and written through this reference: firstRun, language, useSound,
     * graphicDetail, restartLevel, highScores and versionTag.
     */
    private Burst_Midlet midlet;
    //GAME TICK DATA
    private volatile Thread gameThread = null;
    private byte maxMenuIndex = 6;
    /**
     * screenState selects both the gameTick branch and what paint draws. nextScreenState is the
     * screen a running transition leads to, and it stays -1 until the first transition sets it.
     */
    private byte screenState, nextScreenState = -1;
    /**
     * updateSlide copies keepSpritesAfterSwitch into drawSprites each time it reports the slide
     * finished, so the flag chosen in activateItem decides whether sprites show on the arriving
     * screen.
     */
    private boolean drawSprites = false, keepSpritesAfterSwitch = false;
    /**
     * Counts ticks since the last reset. startTransition and screen switches reset it, the 5, 20
     * and 50 tick thresholds in gameTick read it, and its parity flips the shake direction in
     * paint.
     */
    private int frameCounter = 0;
    
    /**
     * Id of the scrollable TextBox item on INFO, CREDITS and LEVELSEL. selectedOption is the row
     * highlighted in it, and the key and drag handlers keep that row within 0..maxSelectedOption.
     */
    private byte listItemId;
    private short selectedOption;
    private int maxSelectedOption;
    //used for prompts and menu options
    private byte menuCursor = 0;
       //CHEAT KEY CODES
    private int keyHistory[] = new int[4];
    /**
     * Flipped by the key sequence checked in gameTick and passed to startNewGame.
     */
    private boolean cheatEnabled = false;
    
    //SLIDE SCREEN DATA
    private int scrollOffset, slideCounter, slideTarget, slideStart;
    /**
     * When true, a finished close reverses into SCREEN_SPUN after the next screen is built; when
     * false, the state jumps straight to nextScreenState with the panels left closed.
     */
    private boolean resumeAfterSlide = false;
    /**
     * slideDirection 0 closes the panels and 1 opens them. slideTicks counts updateSlide calls
     * after the slide ends, and its values 1 to 4 drive the shake in paint.
     */
    private byte slideDirection = 0, slideTicks = 0;
    
    //GFX AND SFX
    private Image titleImage, topBorderImage, bottomBorderImage,
                  spriteImage, shadowImage;
    /**
     * Positions, velocities and speeds of these sprites are kept in 8-bit fixed point, so a value
     * of 256 is one pixel.
     */
    private BouncingSprite sprites[] =  new BouncingSprite[3];
    private TextBox textBox;
    /**
     * Per-glyph width table handed to TextBox together with the font data.
     */
    private byte[] glyphWidths = new byte[]{4,5,6,7,9,9,8,5,6,6,6,9,4,6,4,8,9,6,8,8,8,8,8,7,9,8,5,5,6,8,5,7,10,
                                            8,8,8,9,8,7,9,9,5,7,8,7,10,9,9,9,10,8,8,7,8,8,11,8,8,8,6,6,6,5,7,4,8,8,8,8,8,7,8,8,5,7,7,6,11,8,8,9,8,7,8,6,8,8,10,8,8,8,
                                            9,10,10,10,10,10,14,10,10,10,9,10,6,7,6,7,1,10,10,11,11,11,10,1,11,10,10,10,10,1,1,10,10,10,10,10,9,9,13,8,9,9,9,9,5,6,6,6,1,9,9,8,9,9,9,8,
                                            9,9,8,9,9,1,1,9};
    /**
     * Indexed by the LANG_ constants. The whole array is replaced when the language changes, and
     * the menu, options and list text are rebuilt from it.
     */
    private StringBuffer strings[] = null;
    /**
     * Stays null if sound was off when the canvas was built, which is why every use checks both
     * useSound and null.
     */
    private AudioPlayer audioPlayer = null;
    /**
     * offsetX and offsetY centre the fixed 176x208 layout on a larger display; screenWidth and
     * screenHeight hold that layout size.
     */
    private int offsetX = 0, offsetY = 0, screenWidth = 0, screenHeight = 0;
    
    
    //********INITIALIZE VIEW
    public GameCanvas(Burst_Midlet midlet, int startScreen) {
        this.midlet = midlet;
        screenState = (byte)startScreen;
        
        /*************LOAD IMAGES AND SFX ****************************/
        try {
            // The first run shows the title artwork for the intro; later canvases start with the
            // menu artwork, which INTRO2 also swaps in after the intro.
            if(midlet.firstRun)
                titleImage = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_TITLESCREEN,0,-1),0,midlet.GRP_ChunkLength);
            else
                titleImage = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_MENUSCREEN,0,-1),0,midlet.GRP_ChunkLength);
            
            // A single try covers every load here, so an exception skips all loads after the
            // failing one and leaves those fields null; paint checks titleImage and textBox for
            // null before drawing them.
            topBorderImage = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PANEL_UPPER,0,-1),0,midlet.GRP_ChunkLength);
            bottomBorderImage = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_PANEL_LOWER,0,-1),0,midlet.GRP_ChunkLength);
            
            spriteImage = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BALL,0,-1),0,midlet.GRP_ChunkLength);
            shadowImage = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_GAME_BALL_SHADOW,0,-1),0,midlet.GRP_ChunkLength);
             
            textBox = new TextBox(midlet.GRP_LoadResource(Burst_Midlet.RES_FONT_CONVERTED,0,-1),0,midlet.GRP_ChunkLength,glyphWidths,(byte) 18);
            // An index of -1 leaves no line highlighted until select is called.
            textBox.selectedIndex = -1; //unselect all
            
            // The language resources sit in consecutive ids, so language 2 loads RES_LANG_00_00ENG
            // + 2.
            strings = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (Burst_Midlet.RES_LANG_00_00ENG + midlet.language),0,-1));

        } catch (Exception ex) {ex.printStackTrace(); }

        
        
        // Every coordinate used in layout and drawing below assumes this logical size.
        screenWidth = 176;
        screenHeight = 208;
        //centre the 176x208 view on larger screens
        if(this.getWidth() > screenWidth)
            offsetX = (this.getWidth() - screenWidth) / 2;
        if(this.getHeight() > screenHeight)
            offsetY = (this.getHeight() - screenHeight) / 2;
        
        //build the audio player
        if(midlet.useSound) {
            // Slot 0 holds the title music and slot 1 the effect played when a slide closes.
            audioPlayer = new AudioPlayer(2); 
            try {
                InputStream is = getClass().getResourceAsStream("/title.mid");
                // Each load has its own try, so a missing music file still lets the effect load.
                audioPlayer.load(0,(byte) 100, is, "audio/midi",5);
            } catch(Exception e) { e.printStackTrace(); System.out.println("Failed to load midi title track"); }
            
            try {
                InputStream is = getClass().getResourceAsStream("/sfx_1.amr");
                audioPlayer.load(1,(byte) 100, is, "audio/AMR",1);
            } catch(Exception e) { e.printStackTrace(); System.out.println("Failed to load sound fx"); }
            
            // Prepared once after both loads; startTransition prepares again after stopping the
            // music.
            audioPlayer.prepare();
        }
        
        // firstRun is cleared here, so any later canvas opens straight on the menu with sprites
        // showing.
        if(midlet.firstRun) {
            screenState = SCREEN_INTRO;
            midlet.firstRun = false;
        }
        else {
            screenState = SCREEN_MENU;
            // The menu shows sprites at once, while the intro keeps them hidden until a transition
            // copies keepSpritesAfterSwitch into drawSprites.
            drawSprites = true;
        }
        
        // SCREEN_INTRO has no case in showScreen, so the text box stays empty behind the title
        // image.
        showScreen(screenState);
        
        //initialize sprites
        for(int i=0;i<3;i++) {
            sprites[i] = new BouncingSprite(0,0,screenWidth,screenHeight,2);
            // The start is the screen centre in fixed point: (176 / 2) << 8 = 22528, which is
            // pixel 88.
            sprites[i].x = (screenWidth / 2) << 8;
            sprites[i].y = (screenHeight / 2) << 8;
            sprites[i].speed = (MathUtil.randomInt(6) + 2) << 8;
            sprites[i].velX = (MathUtil.randomInt(16) - 8) << 8;
            // A zero component is replaced by 1024, which is 4 pixels per tick, so no sprite
            // starts still along an axis.
            if(sprites[i].velX == 0) sprites[i].velX = 1024;
            sprites[i].velY = (MathUtil.randomInt(16) - 8) << 8;
            if(sprites[i].velY == 0) sprites[i].velY = 1024;
            sprites[i].visible = true;
        }
    }

    /**********STARTS A SLIDING TRANSITION************/
    public final void startTransition(boolean slideInAfterDelay) {
        // The panels begin 128 pixels above their resting place (-32768 >> 8 = -128) and ease to
        // zero over 10 frames.
        resumeAfterSlide = slideInAfterDelay;
        scrollOffset = -32768; //starting offset (fixed point)
        slideCounter = 0;
        slideTarget = 10; //number of frames in the slide
        slideStart = scrollOffset; //we use this and scroll offset to help interpolate the values over time
        slideDirection = 0; //count up
        // Resetting slideTicks and frameCounter lets the shake and the 20-tick hold in gameTick
        // run again for this slide.
        slideTicks = 0;
        frameCounter = 0;
        // The title music stops at the start of every transition; showScreen(SCREEN_MENU) starts
        // it again when the menu is rebuilt.
        if(midlet.useSound && audioPlayer != null) {
            audioPlayer.stop(0);
            audioPlayer.prepare();
        }
    }
    
    /*********UPDATES SLIDE TRANSITION************/
    public final boolean updateSlide() {
        // Counting up, the counter goes 1 to 10 while closing. Counting down, it starts at
        // slideTarget and falls while opening.
        if(slideDirection == 0)
            slideCounter++;
        else //slide in reverse (hide offscreen). 
            slideCounter--;
        // The slide is over once the counter passes 10 or drops to -2. Callers keep calling
        // afterwards, so the counter keeps moving and slideTicks keeps rising, which gives the
        // shake its sequence.
        if(slideCounter > slideTarget || slideCounter < -1) {
            // Only the upward direction ever reaches 11, and only on the first call after frame
            // 10, so the effect plays once per close.
            if(slideCounter == 11 && midlet.useSound && audioPlayer != null)
                audioPlayer.play(1);
            slideTicks++;
            drawSprites = keepSpritesAfterSwitch;
            return false;
        }

        // Forms the ratio slideCounter / slideTarget in the same fixed point, so frame 5 of 10 is
        // one half.
        int fixedX = MathUtil.divFixed(slideCounter << 8, slideTarget << 8);
        //ease the offset quadratically towards zero
        fixedX = slideStart + MathUtil.mulFixed(MathUtil.mulFixed(fixedX,fixedX),-slideStart);
        // paint reads scrollOffset, so the panels move on the next repaint.
        scrollOffset = fixedX;
        return true;
    }

    /******HANDLE SCREEN INVOCATION**********************************/
    public final void showScreen(byte screen) {
        // Only rebuilds the text box and the cursor limits for a screen and never changes
        // screenState. Screens without a case leave the box as it was.
        switch(screen) {
            case SCREEN_MENU:
                textBox.clear();
                // Seven lines whose order matches the menuCursor cases 0 to 6 in activateItem.
                textBox.addText((short)0,(short) 59,(short) screenWidth,
                                (short) 115, new StringBuffer().append(strings[Burst_Midlet.LANG_00_0000_START].toString())
                                                                        .append("\n").append(strings[Burst_Midlet.LANG_00_0001_HIGHSCORES].toString())
                                                                        .append("\n").append(strings[Burst_Midlet.LANG_00_0011_INFORMATIO].toString())
                                                                        .append("\n").append(strings[Burst_Midlet.LANG_00_0009_G4MESNET].toString())
                                                                        .append("\n").append(strings[Burst_Midlet.LANG_00_0010_OPTIONS].toString())
                                                                        .append("\n").append(strings[Burst_Midlet.LANG_00_0003_ABOUT].toString())
                                                                        .append("\n").append(strings[Burst_Midlet.LANG_00_0002_EXIT].toString())
                                                                        .append("\n").toString(),true,(byte) 2);
                textBox.lineHeight = 18;
                // maxMenuIndex 6 allows seven cursor rows, and the cursor returns to the first
                // item.
                maxMenuIndex = 6; menuCursor = 0;
            
                if(midlet.useSound && audioPlayer != null) { //start the title music
                    audioPlayer.play(0);
                }
                break;
            case SCREEN_INFO:
                textBox.clear();
                textBox.lineHeight = 14;
                textBox.addText((short)0,(short) 59,(short) screenWidth,
                                (short) 20, strings[Burst_Midlet.LANG_00_0004_INSTRUCTIO].toString(),true,(byte) 2);
                // The list starts one line height below the heading, at y 73.
                listItemId = textBox.addText((short) 2,(short) (59 + textBox.lineHeight),
                                (short) (screenWidth - 4),(short) 100,strings[Burst_Midlet.LANG_00_0013_THEAIMOFTH].toString(),
                                false,(byte) 0);
                // The option count bounds selectedOption for the key and drag handlers.
                maxSelectedOption = textBox.getOptionCount(listItemId);
                selectedOption = 0;
                break;
            case SCREEN_HISCORE:
                textBox.clear();
                textBox.lineHeight = 14;
                textBox.addText((short)0,(short) 59,(short) screenWidth,
                                (short) 20, strings[Burst_Midlet.LANG_00_0014_HIGHSCORES].toString(),true,(byte) 2);
                // Each column starts with its header line and gains one line per entry, so the
                // three strings stay row-aligned.
                String rankings = new StringBuffer().append(strings[Burst_Midlet.LANG_00_0015_POS].toString()).append("\n").toString();
                String scores = new StringBuffer().append(strings[Burst_Midlet.LANG_00_0016_SCORE].toString()).append("\n").toString();
                String levels = new StringBuffer().append(strings[Burst_Midlet.LANG_00_0017_LEVEL].toString()).append("\n").toString();
                // Null entries add no row, but ranks still use i + 1, so each rank reflects the
                // entry's position in the table.
                for(int i=0;i<midlet.highScores.size;i++) {
                        ScoreTable.HighScoreEntry hiScoreEntry = (ScoreTable.HighScoreEntry)midlet.highScores.entries.elementAt(i);
                        if(hiScoreEntry != null) {
                            rankings = new StringBuffer().append(rankings).append(i + 1).append(":\n").toString(); //rankings
                            scores = new StringBuffer().append(scores).append(hiScoreEntry.score).append("\n").toString(); //scores
                            levels = new StringBuffer().append(levels).append(hiScoreEntry.level).append("\n").toString(); //levels
                        }
                }
                // Three columns (rank, score, level) are placed side by side at x 1, 26 and 135 and
                // share one row height.
                textBox.addText((short)1,(short) 75,(short) 25,(short) 100, rankings,true,(byte) 1);
                textBox.addText((short)26,(short) 75,(short) 95,(short) 100, scores,true,(byte) 1);
                textBox.addText((short)135,(short) 75,(short) 38,(short) 100, levels,true,(byte) 1);
                break;
            case SCREEN_OPTIONS:
                textBox.clear(); 
                // The same text is rebuilt in activateItem after every setting change, so the two
                // calls must stay in step.
                textBox.addText((short)0,(short) 59,(short) screenWidth,(short) 100, buildOptionsText(),
                                true,(byte) 2);
                textBox.lineHeight = 18;
                // Four rows: language, sound, detail and back, matching the cases in activateItem.
                maxMenuIndex = 3; menuCursor = 0;
                break;
            case SCREEN_CREDITS:
                textBox.clear();
                textBox.addText((short)0,(short) 59,(short) screenWidth,
                                (short) 20, strings[Burst_Midlet.LANG_00_0003_ABOUT].toString(),true,(byte) 2);
                textBox.lineHeight = 14;
                listItemId = textBox.addText((short)2,(short) (59 + textBox.lineHeight),
                                             (short) (screenWidth - 4),(short) 100,
                                             new StringBuffer().append(strings[Burst_Midlet.LANG_00_0052_VERSION].toString()).append(": ")
                                                               .append(midlet.versionTag).append("\n\n")
                                                               .append(strings[Burst_Midlet.LANG_00_0093_CODEBY].toString()).append(" Sam\n")
                                                               .append(strings[Burst_Midlet.LANG_00_0094_GRAPHICSBY].toString()).append(" Sam\n")
                                                               .append(strings[Burst_Midlet.LANG_00_0095_SOUNDBY].toString()).append(" Kim\n")
                                                               .append(strings[Burst_Midlet.LANG_00_0051_TRANSLATIO].toString()).append(" ???\n")
                                                               .toString(),false,(byte) 0);
                // Scrolling stops five options short of the item's count, bounded through
                // maxSelectedOption.
                maxSelectedOption = textBox.getOptionCount(listItemId) - 5;
                selectedOption = 0;
                break;
            case SCREEN_LEVELSEL:
                textBox.clear();
                textBox.lineHeight = 14;
                textBox.addText((short)0,(short) 67, (short) screenWidth,
                                (short) 20, strings[Burst_Midlet.LANG_00_0036_SELECTLEVE].toString(),true,(byte) 2);
                textBox.addText((short)2,(short) (67 + textBox.lineHeight),
                                (short) (screenWidth - 4),(short) 100,strings[Burst_Midlet.LANG_00_0019_SELECTTHEL].toString(),
                                false,(byte) 0);
                // For example, restartLevel 12 gives "\n\n1\n5\n10\n\n\n": a padding of blank
                // lines, level 1, every multiple of five below 12, then more blank lines.
                String levelString = "\n\n1\n";
                
                // Only multiples of five below restartLevel are listed, so restartLevel 5 lists
                // level 1 alone.
                for(int i=5;i<midlet.restartLevel;i+=5) {
                    levelString = new StringBuffer().append(levelString).append(i).append("\n").toString();
                }
                levelString = new StringBuffer().append(levelString).append("\n\n").toString();
                listItemId = textBox.addText((short)2,(short) 115,
                                             (short) (screenWidth - 4),(short) 70,levelString,
                                             false,(byte) 2);
                maxSelectedOption = textBox.getOptionCount(listItemId) - 5;
                selectedOption = 0;
                // paint puts the fixed highlight bar at 64 + 5 * 18 - 6 = 148. The keys on this
                // screen move selectedOption and never menuCursor, so the bar stays put.
                menuCursor = 5; //select the first actual playable level
                break;
        }
    }

    /**
     * Builds the four option lines, each label followed by its current value.
     */
    private String buildOptionsText() {
        String messageText = new StringBuffer().append(strings[Burst_Midlet.LANG_00_0020_LANGUAGE].toString()).append(": ").toString();
        // A language value outside 0..4 leaves the value after the label empty.
        switch(midlet.language) { //word for language changes to the selected name (English, French, German, etc)
            case 0:
                messageText = new StringBuffer().append(messageText).append(strings[Burst_Midlet.LANG_00_0021_ENGLISH].toString()).toString();
                break;
            case 1:
                messageText = new StringBuffer().append(messageText).append(strings[Burst_Midlet.LANG_00_0022_FRENCH].toString()).toString();
                break;
            case 2:
                messageText = new StringBuffer().append(messageText).append(strings[Burst_Midlet.LANG_00_0023_GERMAN].toString()).toString();
                break;
            case 3:
                messageText = new StringBuffer().append(messageText).append(strings[Burst_Midlet.LANG_00_0024_SWEDISH].toString()).toString();
                break;
            case 4:
                messageText = new StringBuffer().append(messageText).append(strings[Burst_Midlet.LANG_00_0025_ITALIAN].toString()).toString();
                break;
        }
        // The sound line shows on or off straight from midlet.useSound.
        messageText = new StringBuffer().append(messageText).append("\n").append(strings[Burst_Midlet.LANG_00_0027_SOUND].toString()).append(": ")
                                                    .append((midlet.useSound ? strings[Burst_Midlet.LANG_00_0028_ON].toString() : strings[Burst_Midlet.LANG_00_0029_OFF].toString()))
                                                    .toString();
        // graphicDetail 0 reads high, 1 reads medium, and any other value reads low.
        messageText = new StringBuffer().append(messageText).append("\n").append(strings[Burst_Midlet.LANG_00_0030_DETAIL].toString()).append(": ")
                                                    .append((midlet.graphicDetail == 0 
                                                                            ? strings[Burst_Midlet.LANG_00_0031_HIGH].toString() 
                                                                            : (midlet.graphicDetail == 1 
                                                                                        ? strings[Burst_Midlet.LANG_00_0032_MEDIUM].toString() 
                                                                                        : strings[Burst_Midlet.LANG_00_0033_LOW].toString()))).toString();
        // Back gets a trailing newline like the other menu texts.
        messageText = new StringBuffer().append(messageText).append("\n").append(strings[Burst_Midlet.LANG_00_0034_BACK].toString()).append("\n").toString();
        
        return messageText;
    }

    /**
     * Draws from back to front: background, menu highlight, text, level-list stripes, sprite
     * shadows, sprites, and finally the border panels over everything.
     */
    public final void paint(Graphics g) {
        // The intro shows only the title image, with no text, sprites or panels.
        if(screenState == SCREEN_INTRO) {
            g.drawImage(titleImage,0,0,20);
            return;
        }
        // While slideTicks is 1 to 4, the canvas is offset diagonally, and the sign alternates
        // with frameCounter parity. The size is 3 - slideTicks, so it runs 2, 1, 0, then 1 the
        // other way.
        if(slideTicks > 0 && slideTicks < 5) { //shake back and forth.
                if(frameCounter % 2 == 0) 
                    g.translate(0 - (3 - slideTicks),0 - (3 - slideTicks));
                else
                    g.translate(0 + (3 - slideTicks),0 + (3 - slideTicks));
        }
        // bgScreen chooses only the background; screenState still decides the highlight and the
        // panels below.
        byte bgScreen = screenState;
        // During the spin back toward GAME or SCORE_UPLOAD, their plain background is drawn early so
        // it is already there when the borders open.
        if(screenState == SCREEN_SPUN && (nextScreenState == SCREEN_SCORE_UPLOAD || nextScreenState == SCREEN_GAME)) {
            //as the screen slides back we want to pick the next screen's background color early
            bgScreen = nextScreenState;
        }
        
        // GAME and SCORE_UPLOAD get a flat colour, while every other screen draws the title
        // artwork, or black when that image failed to load.
        switch(bgScreen) {
            case SCREEN_GAME: //draw game start background
                g.setColor(0x545048);
                g.fillRect(0,0,screenWidth,screenHeight);
                break;
            case SCREEN_SCORE_UPLOAD: //draw score upload background
                g.setColor(0x4989ff);
                g.fillRect(0,0,screenWidth,screenHeight);
                break;
            default: //draw main menu background
                if(titleImage != null)
                    g.drawImage(titleImage,0,0,20);
                else {
                    g.setColor(0);
                    g.fillRect(0,0,screenWidth,screenHeight);
                }
                
                switch(screenState) { //highlight selected menu item
                    case SCREEN_MENU: 
                    case SCREEN_OPTIONS: 
                    case SCREEN_LEVELSEL: 
                         g.setColor(0xb0d000);
                         // Rows are 18 pixels apart from y 64, so cursor 2 puts the 8 pixel bar at
                         // y 100, with a bright line on top and a dark line at its bottom edge.
                         int yPos = 64 + (menuCursor * 18);
                         if(screenState == SCREEN_LEVELSEL)  //position the menu cursor a bit higher 
                             yPos -= 6;
                         g.fillRect(0,yPos,screenWidth,8);
                         g.setColor(0xffff00);
                         g.drawLine(0,yPos,screenWidth,yPos);
                         g.setColor(0x505000);
                         g.drawLine(0,yPos + 8,screenWidth,yPos + 8);
                         break;
                }
                break;
        }
        
        if(textBox != null)
            textBox.render(g);
        
        //draw stripes of the title image over the level list for a rolling effect
        if(((screenState == SCREEN_LEVELSEL) ||
           (nextScreenState == SCREEN_GAME && screenState == SCREEN_SLIDE))) {
           // Each setClip limits a full redraw of the title image to one or two rows, at y
           // 120-121, 123, 126, 177, 180 and 183-184, so those rows of the artwork cover the list
           // text.
           if(titleImage != null) {
                // Not read in this method.
                int inc = 0;
                g.setClip(0,120,screenWidth,2); 
                g.drawImage(titleImage,0,0,20);
                g.setClip(0,123,screenWidth,1); 
                g.drawImage(titleImage,0,0,20);
                g.setClip(0,126,screenWidth,1); 
                g.drawImage(titleImage,0,0,20);
                g.setClip(0,177,screenWidth,1); 
                g.drawImage(titleImage,0,0,20);
                g.setClip(0,180,screenWidth,1); 
                g.drawImage(titleImage,0,0,20);
                g.setClip(0,183,screenWidth,2); 
                g.drawImage(titleImage,0,0,20);
           }
        }

        //draw the bouncing sprites
        if(drawSprites) {
            //draw shadows behind the sprites
            g.setClip(0,0,screenWidth,screenHeight);
            for(int i=0;i<3;i++) {
                if(sprites[i].visible) {
                    // Shadows are offset one pixel right and down, and all of them are drawn first
                    // so no shadow lands on top of another sprite.
                    g.drawImage(shadowImage,(sprites[i].x >> 8) + 1,
                                            (sprites[i].y >> 8) + 1,20);
                }
            }
            for(int i=0;i<3;i++) {
                if(sprites[i].visible) {
                    sprites[i].draw(g,spriteImage);
                }
            }
        }
        
        if(screenState == SCREEN_SLIDE || screenState == SCREEN_SPUN || screenState == SCREEN_INTRO2
        || screenState == SCREEN_GAME || screenState == SCREEN_SCORE_UPLOAD) { 
            // Panels appear only on the slide states and on the two screens reached through them.
            g.setClip(0,0,screenWidth,screenHeight); //always draw over it all
            g.drawImage(topBorderImage,0,scrollOffset >> 8,20);
            // The expression reduces to -(scrollOffset >> 8), so the bottom panel moves against
            // the top one. At the start, the top is at y -128 and the bottom at y 128, and both
            // reach y 0 together.
            g.drawImage(bottomBorderImage,0,104 - (104 + (scrollOffset >> 8)),20);
        }
    }

    public final void keyPressed(int keyCode) {
        // Directions and fire come from the game action, while the cheat history below keeps the
        // raw key code.
        int actionCode = getGameAction(keyCode); //used for multiplatform support
        // List screens move selectedOption inside the text box instead of menuCursor.
        if(screenState == SCREEN_INFO || screenState == SCREEN_LEVELSEL) {

            switch(actionCode) {
                case UP:
                        selectedOption--;
                        // On INFO, UP stops at the first row; on LEVELSEL it wraps to
                        // maxSelectedOption.
                        if(selectedOption < 0) {
                            if(screenState == SCREEN_LEVELSEL)
                                selectedOption = (short) maxSelectedOption;
                            else
                                selectedOption++;
                        }
                        // The text box shows the new highlight at once.
                        textBox.select(listItemId,selectedOption); 
                    break;
                case DOWN:
                        selectedOption++;
                        // On INFO, DOWN stops at the last row; on LEVELSEL it wraps to row 0.
                        if(selectedOption > maxSelectedOption) {
                            if(screenState == SCREEN_LEVELSEL)
                                selectedOption = 0;
                            else
                                selectedOption--;
                        }
                        textBox.select(listItemId,selectedOption); 
                    break;
                case FIRE:
                    activateItem();
                    break;
            }
        }
        else {
            //remember the last four keys for the cheat code
            for(int i=1;i<4;i++) keyHistory[i-1] = keyHistory[i];
            // The loop above shifts the array left, so keyHistory holds the last four raw key
            // codes with the oldest first. On list screens no keys are recorded.
            keyHistory[3] = keyCode;
            
            switch(actionCode) {
                // LEFT and RIGHT act like fire here, which on the options screen cycles the
                // selected setting.
                case FIRE:
                case RIGHT:
                case LEFT:
                    activateItem();
                    break;
                case UP:
                    menuCursor--;
                    // Both directions wrap, so UP from row 0 goes to maxMenuIndex and DOWN past it
                    // returns to 0.
                    if(menuCursor < 0) menuCursor = maxMenuIndex;
                    break;
                case DOWN:
                    menuCursor++;
                    if(menuCursor > maxMenuIndex) menuCursor = 0;
                    break;
            }
        }
    }
	/**
	 * Taps only move the cursor on the main menu; selection happens on release.
	 */
	public final void pointerPressed(int pX, int pY) {
        // Maps the tap to the rows paint draws, 18 px apart from y 64, so pY 100 gives index 2.
        if(screenState == SCREEN_MENU && 
           pY >= 64 && pY <= 64 + ((maxMenuIndex + 1) * 18)) 
                menuCursor = (byte)((pY - 64) / 18);
    }
    /**
     * Dragging on the menu tracks the row under the finger. On list screens, each drag event moves
     * the highlight one row.
     */
    public final void pointerDragged(int pX, int pY) {
        //allow for drag selection of menu options
        if(screenState == SCREEN_MENU) {
            if(pY >= 64 && pY <= 64 + ((maxMenuIndex + 1) * 18)) 
                 menuCursor = (byte)((pY - 64) / 18);
        } 
        else if(screenState == SCREEN_INFO || screenState == SCREEN_LEVELSEL) {
            //if they touched above or below the center, move up or down
            if( pY > screenHeight / 2) {
                // A drag in the lower half of the screen steps down and one in the upper half
                // steps up, with the same clamping and wrapping as the keys.
                selectedOption++;
                if(selectedOption > maxSelectedOption) {
                    if(screenState == SCREEN_LEVELSEL)
                        selectedOption = 0;
                    else
                        selectedOption--;
                }
                textBox.select(listItemId,selectedOption); 
            } 
            else {
                selectedOption--;
                if(selectedOption < 0) {
                    if(screenState == SCREEN_LEVELSEL)
                        selectedOption = (short) maxSelectedOption;
                    else
                        selectedOption++;
                }
                textBox.select(listItemId,selectedOption); 
            }
        }
    }
    
    /**
     * Applies on every screen and uses the band of the most recently set maxMenuIndex, so a
     * release inside that band activates whatever item the cursor or list currently points at.
     */
    public final void pointerReleased(int pX, int pY) {
        //if they tapped within the menu height, assume they clicked a menu option
        if(pY >= 64 && pY <= 64 + ((maxMenuIndex + 1) * 18)) 
            activateItem();
    }
    
    /**
     * Either starts a transition by setting nextScreenState, calling startTransition and entering
     * SCREEN_SLIDE, or changes a setting in place.
     */
    private void activateItem() {
        switch(screenState) {
            case SCREEN_MENU: //press fire or tap menu options to start animation sequence
                switch(menuCursor) {
                    case 0: //start new game. If they have no saved level then just jump straight in.
                        // A restartLevel of 0 means there is no saved level, so level select is
                        // skipped and gameTick later passes level 0.
                        if(midlet.restartLevel == 0) nextScreenState = SCREEN_GAME;
                        else                         nextScreenState = SCREEN_LEVELSEL;
                        startTransition(true);
                        screenState = SCREEN_SLIDE;
                        // The destination screen opens without sprites, because updateSlide copies
                        // this flag into drawSprites.
                        keepSpritesAfterSwitch = false;
                        break;
                    case 1: //high-scores
                        nextScreenState = SCREEN_HISCORE;
                        startTransition(true);
                        screenState = SCREEN_SLIDE;
                        keepSpritesAfterSwitch = false;
                        break;
                    case 2: //info text
                        nextScreenState = SCREEN_INFO;
                        startTransition(true);
                        screenState = SCREEN_SLIDE;
                        keepSpritesAfterSwitch = false;
                        break;
                    case 3: //score upload (G4MESNET)
                        nextScreenState = SCREEN_SCORE_UPLOAD;
                        startTransition(true);
                        screenState = SCREEN_SLIDE;
                        keepSpritesAfterSwitch = false;
                        break;
                    case 4: //options.
                        nextScreenState = SCREEN_OPTIONS;
                        startTransition(true);
                        screenState = SCREEN_SLIDE;
                        // The options screen keeps the sprites bouncing behind its text.
                        keepSpritesAfterSwitch = true;
                        break;
                    case 5: //credits
                        nextScreenState = SCREEN_CREDITS;
                        startTransition(true);
                        screenState = SCREEN_SLIDE;
                        keepSpritesAfterSwitch = false;
                        break;
                    case 6:
                        // Exit is left entirely to the midlet.
                        midlet.mainMenuExit();
                        break;
                }
                break;
            case SCREEN_OPTIONS: 
                switch(menuCursor) {
                    case 0: //language
                        // Languages wrap over 0..4. Resource RES_LANG_00_00ENG + language holds the
                        // strings for that language, matching the names in buildOptionsText.
                        midlet.language++;
                        if(midlet.language > 4)
                            midlet.language = 0;
                        try {
                            // Reloaded before buildOptionsText below, so the options redraw in the
                            // newly chosen language.
                            strings = midlet.PrepareLangStrings(midlet.GRP_LoadResource((byte) (Burst_Midlet.RES_LANG_00_00ENG + midlet.language),0,-1));
                        } catch(Exception ex) { System.out.println("Error Loading Language Strings"); ex.printStackTrace(); }
                        break;
                    case 1: //music
                        // Only flips the flag. audioPlayer is created in the constructor only when
                        // useSound was true then.
                        midlet.useSound = !midlet.useSound;
                        break;
                    case 2: //detail
                        midlet.graphicDetail++;
                        // Detail cycles 0, 1, 2 and back to 0, which buildOptionsText shows as
                        // high, medium and low.
                        if(midlet.graphicDetail > 2)
                            midlet.graphicDetail = 0;
                        break;
                    case 3: //back
                        nextScreenState = SCREEN_MENU;
                        startTransition(true);
                        screenState = SCREEN_SLIDE;
                        break;
                } 
                // After a setting changes, the text is rebuilt at once with the new value. Back
                // leaves it for the slide's own showScreen call.
                if(menuCursor != 3 ) {
                    textBox.clear(); 
                    textBox.addText((short)0,(short) 59,(short) screenWidth,(short) 100, buildOptionsText(),
                                    true,(byte) 2);
                }
                break;
            case SCREEN_HISCORE: //back to main menu
            case SCREEN_INFO:
            case SCREEN_CREDITS:
                nextScreenState = SCREEN_MENU;
                startTransition(true);
                screenState = SCREEN_SLIDE;
                // Going back to the menu keeps sprites, matching the menu shown at startup.
                keepSpritesAfterSwitch = true;
                break;
            case SCREEN_LEVELSEL:
                // The highlighted level is read from selectedOption when SCREEN_GAME ticks in
                // gameTick.
                nextScreenState = SCREEN_GAME;
                startTransition(true);
                screenState = SCREEN_SLIDE;
                keepSpritesAfterSwitch = false;
                break;
        }
    }

    /**
     * Empty: only the initial press acts.
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * Empty, so holding a key moves the cursor just one step.
     */
    public final void keyRepeated(int keyCode) {
    }

    /**
     * Called once per loop in run(), before the repaint, so paint always shows the state this tick
     * produced.
     */
    private void gameTick() {

        frameCounter++;
        for(int i=0;i<3;i++) {
            // When bounceOffWalls returns 1, both velocity components get a random nudge, in fixed
            // point under a fifth of a pixel per tick, so the sprites don't settle into fixed
            // paths.
            if(sprites[i].bounceOffWalls(offsetX,screenHeight - 3,screenWidth,4) == 1) {
                //nudge the velocity randomly after the collision
                sprites[i].velX += MathUtil.randomInt(100) - 50;
                sprites[i].velY += MathUtil.randomInt(100) - 50;
            }
            
            // Checks the next y against the real canvas height in fixed point and reverses
            // vertical motion before the sprite would leave the display.
            if(sprites[i].y + sprites[i].velY > getHeight() << 8) //not visible
                sprites[i].velY = -sprites[i].velY; 

            sprites[i].move(0);
        }

        //screen specific logic and transitions
        switch(screenState) {
            case SCREEN_MENU:
                // The cheat is only checked while on the main menu.
                if( keyHistory[0] == KEY_NUM7 &&
                    keyHistory[1] == KEY_NUM3 &&
                    keyHistory[2] == KEY_NUM1 &&
                    keyHistory[3] == KEY_NUM9) {
                        cheatEnabled = !cheatEnabled;
                        // Clearing the history makes the toggle happen once, instead of flipping
                        // again on every tick while the same four codes remain.
                        for(int i=0;i<4;i++) keyHistory[i] = 0;
                }
                break;
            case SCREEN_SLIDE:
                if(updateSlide() == false) {
                    // A finished close is held until tick 21. Counting from the reset in
                    // startTransition, frames 11 to 20 keep the panels shut while the shake plays.
                    if(frameCounter > 20) {
                        if(resumeAfterSlide) {
                            screenState = SCREEN_SPUN;
                            slideDirection = 1; //slide backwards from here
                            // The reverse starts from frame 10, where the panels are fully closed.
                            slideCounter = slideTarget;
                            // showScreen has no case for SCREEN_GAME or SCREEN_SCORE_UPLOAD, so this
                            // message is the only text left on screen while the borders open onto
                            // those screens.
                            if(nextScreenState == SCREEN_GAME || nextScreenState == SCREEN_SCORE_UPLOAD) {
                                textBox.clear();
                                textBox.addText((short)0,(short) 100,(short) screenWidth,
                                                (short) 20,strings[Burst_Midlet.LANG_00_0035_LOADING].toString(),true,(byte) 2);
                            }
                            // The new screen's text is built while the panels still cover it, and
                            // the opening slide then reveals it.
                            showScreen(nextScreenState);  
                        }
                        else //no sliding back, switch straight to the next screen
                            screenState = nextScreenState;
                        // Restarting frameCounter gives the next screen its own tick count.
                        frameCounter = 0;
                    }
                }
                break;
            case SCREEN_SPUN:
                if(updateSlide() == false) {
                    // The reverse slide has finished. frameCounter restarts so the GAME and
                    // SCORE_UPLOAD screens count their own few ticks.
                    screenState = nextScreenState;
                    frameCounter = 0;
                }
                break;
            case SCREEN_SCORE_UPLOAD:
                // Waits a few ticks so the blue background is painted before handing over to the
                // midlet.
                if(frameCounter > 5) {
                    midlet.g4mesSettingsShow();
                }
                break;
            case SCREEN_INTRO:
                // At about 50 ms per tick, 50 ticks keep the intro up for roughly 2.5 seconds.
                if(frameCounter > 50) {
                    nextScreenState = SCREEN_INTRO2;
                    startTransition(false);
                    screenState = SCREEN_SLIDE;
                    // Sprites appear once this intro slide ends, because updateSlide copies this
                    // flag into drawSprites.
                    keepSpritesAfterSwitch = true;
                }
                break;
            case SCREEN_INTRO2:
                // Nulling the old title image first lets it be released before the menu artwork is
                // decoded.
                titleImage = null;
                titleImage = Image.createImage(midlet.GRP_LoadResource(Burst_Midlet.RES_MENUSCREEN,0,-1),0,midlet.GRP_ChunkLength);
                nextScreenState = SCREEN_MENU;
                showScreen(nextScreenState);  
                frameCounter = 0;
                // slideCounter is already past slideTarget here, so the panels stay shut. After
                // another 20 ticks, SCREEN_SLIDE reverses into SCREEN_SPUN like any other
                // transition, and that path calls showScreen(SCREEN_MENU) again.
                screenState = SCREEN_SLIDE; //slide in
                resumeAfterSlide = true;
                break;
            case SCREEN_GAME:
                if(frameCounter > 5) {
                    // The level is computed from the list row: selectedOption 2 gives 2 * 5 - 1 =
                    // 9. Without a saved level, level select was skipped and 0 is passed.
                    if(midlet.restartLevel != 0)
                        midlet.startNewGame((selectedOption * 5) - 1,cheatEnabled); 
                    else
                        midlet.startNewGame(0,cheatEnabled); 
                }
                break;
        }
    }

    //*******MAIN LOOP
    public final void run() {
        // The loop exits as soon as gameThread no longer refers to this thread, whether stop()
        // cleared it or start() replaced it.
        Thread currentThread = Thread.currentThread();
        try {
            while(currentThread == this.gameThread) {
                long startTime = System.currentTimeMillis();
                gameTick();  

                // serviceRepaints blocks until paint has run, so a tick never changes state while
                // a frame of the previous one is still being drawn.
                if(this.isShown()) {	  
                    this.repaint();
                    this.serviceRepaints();
                }
                long elapsed = System.currentTimeMillis() - startTime;
                // The wait only happens when the tick took under 50 ms, so its timeout is always
                // at least 1. wait(0) would wait with no timeout. Slow ticks yield instead of
                // sleeping.
                if (elapsed < 50)
                synchronized(this) { this.wait(50 - elapsed); }
                else Thread.yield();
            }
        }
        catch(InterruptedException e) {}
    }

    //START THE THREAD.
    public final synchronized void start() {
        // A second call replaces gameThread, and the older thread ends at its next loop check.
        gameThread = new Thread(this);
        gameThread.start();
    }

    //KILL THE THREAD.
    public final synchronized void stop() {
        // No notify is sent, so the loop ends after its current wait of up to 50 ms times out.
        gameThread = null;
    }
}
