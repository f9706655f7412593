/*
 * Drives BubbleGameCanvas through the MIDlet as a player would: key and touch events, then
 * update() called once per tick, with private fields read and written by name through Phone. One
 * MIDlet is started for the whole class, and play() starts a fresh game at a level index and ticks
 * it until state 2, with the ball waiting on the bat. The tests cover the level select, launching,
 * bat movement, each cell type, particles, power-ups, level progress, the last level, pause and
 * the game-over menu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import Burst.Burst_Series60.Burst_Midlet;

/** A game as the menu starts it, its loop run tick by tick. */
public class GameTest {

    /**
     * Shared by every test, so a setting changed on it, such as graphicDetail, carries over into
     * the tests that run after.
     */
    static Burst_Midlet midlet;
    BubbleGameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
    }

    /** Starts a game at level index n and runs it until the ball waits on the bat. */
    void play(int n) throws Exception {
        midlet.startNewGame(n, false);
        game = Phone.game();
        // At most 20 ticks to reach state 2; the assert below fails the test if the game never
        // gets there.
        for (int i = 0; i < 20 && state() != 2; i++) {
            game.update();
        }
        assertEquals(2, state());
    }

    int state() throws Exception {
        // The state field is a byte, hence the cast to Byte before it widens to int.
        return (Byte) Phone.get(game, "state");
    }

    int intField(String name) throws Exception {
        // Going through Number lets byte, short and int fields all be read as int.
        return ((Number) Phone.get(game, name)).intValue();
    }

    void update(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.update();
        }
    }

    BouncingSprite ball() throws Exception {
        return ((BouncingSprite[]) Phone.get(game, "balls"))[0];
    }

    byte[][] grid(String name) throws Exception {
        return (byte[][]) Phone.get(game, name);
    }

    @Test
    public void levelSelectStartsTheChosenLevel() throws Exception {
        // A game over with restartLevel 17 brings up the menu, whose level list the asserts below
        // walk through.
        midlet.restartLevel = 17;
        midlet.gameOver(0, 0);
        GameCanvas menu = Phone.menu();
        Phone.press(Canvas.FIRE);
        Phone.tick(menu, 60);
        // The third text item of the menu's TextBox holds the options "1", "5", "10", "15", padded
        // with empty strings on both sides.
        assertEquals(Arrays.asList("", "", "1", "5", "10", "15", "", ""),
                Phone.texts((TextBox) Phone.get(menu, "textBox")).get(2));
        Phone.press(Canvas.UP);
        // UP from the first of the four options wraps to the last, index 3, and DOWN wraps back to
        // 0.
        assertEquals((short) 3, Phone.get(menu, "selectedOption"));
        Phone.press(Canvas.DOWN);
        assertEquals((short) 0, Phone.get(menu, "selectedOption"));
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        // Two DOWN presses from 0 select option 2, labelled "10"; the level field counts from 0,
        // so it reads 9.
        Phone.press(Canvas.FIRE);
        Phone.tick(menu, 60);
        game = Phone.game();
        update(3);
        assertEquals(9, intField("level"));
    }

    @Test
    public void fireLaunchesTheBallWhichBurstsBubblesForScore() throws Exception {
        play(0);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        update(1);
        game.keyReleased(game.getKeyCode(Canvas.FIRE));
        // Screen y grows downward, so a negative velY means the launched ball is moving up.
        assertTrue(ball().velY < 0);
        // Ticks for at most 60 updates until the first burst; that hit scores 2 and sends the ball
        // back down.
        for (int i = 0; i < 60 && intField("score") == 0; i++) {
            game.update();
        }
        assertEquals(2, intField("score"));
        assertTrue(ball().velY > 0);
        // the ball is drawn where it is
        int[] screen = Phone.paint(game);
        // x and y are Q8.8, so >> 8 gives pixels, and on the 176-pixel-wide screen the ball's
        // pixel is at index 176 * y + x.
        assertEquals(0xffffff, screen[176 * (ball().y >> 8) + (ball().x >> 8)] & 0xffffff);
    }

    @Test
    public void fireActsOnlyWhileItIsDown() throws Exception {
        // fire still held when a new game starts: the ball leaves the bat once it is there
        play(0);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        play(0);
        assertFalse((Boolean) Phone.get(game, "firstShotOfTurn"));
        game.keyReleased(game.getKeyCode(Canvas.FIRE));
        // a fire released here that was pressed on the screen before launches nothing
        play(0);
        game.keyReleased(game.getKeyCode(Canvas.FIRE));
        update(1);
        assertTrue((Boolean) Phone.get(game, "firstShotOfTurn"));
        // a touch fires until it is lifted: the next ball waits on the bat
        game.pointerPressed(88, 150);
        update(1);
        game.pointerReleased(88, 150);
        assertFalse((Boolean) Phone.get(game, "firstShotOfTurn"));
        // Forcing state 3 and running two ticks brings the next ball to the bat; firstShotOfTurn
        // is true again because the lifted touch no longer fires.
        Phone.set(game, "state", (byte) 3);
        update(2);
        assertTrue((Boolean) Phone.get(game, "firstShotOfTurn"));
    }

    @Test
    public void aResumeAfterAPauseKeepsTheGameOnScreen() throws Exception {
        play(0);
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        // pauseApp then startApp, as the platform calls them around an interruption; the game
        // canvas must still be the one shown and no menu screen may be built.
        phone.pauseApp();
        phone.startApp();
        assertNull(Phone.get(midlet, "menuScreen"));
        assertSame(game, Phone.current());
    }

    @Test
    public void ballSlowedAtTheTopWallBouncesBackDown() {
        BouncingSprite ball = new BouncingSprite(10, 40, 156, 160, 2);
        ball.x = 80 << 8;
        // The ball starts just below the top wall at y 40 and moves up at 256, one pixel a tick in
        // Q8.8; after four moves and wall checks it must be lower than where it began.
        ball.y = (40 << 8) + ball.diameter - 300;
        ball.velY = -256;
        int y = ball.y;
        for (int i = 0; i < 4; i++) {
            ball.move(-1);
            ball.bounceOffWalls(0, 0, 0, 0);
        }
        assertTrue(ball.y > y);
        // fixed-point products beyond the int range
        assertEquals(1 << 28, MathUtil.mulFixed(1 << 16, 1 << 20));
    }

    @Test
    public void batMovesWithLeftAndRightInsideTheBoard() throws Exception {
        play(0);
        int x = intField("paddleX");
        game.keyPressed(game.getKeyCode(Canvas.LEFT));
        update(3);
        game.keyReleased(game.getKeyCode(Canvas.LEFT));
        assertTrue(intField("paddleX") < x);
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        update(40);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        // + binds tighter than <<, so the expected value is 166 << 8 less 8192, which is 32 pixels
        // in from the board's right edge at x 166.
        assertEquals((10 + 156 << 8) - 8192, intField("paddleX"));
    }

    @Test
    public void cellsActAsTheirTypeSays() throws Exception {
        play(0);
        // gridBase holds each cell's type and gridState its hits left, both indexed [y][x], while
        // resolveCell takes x before y: the portal at base[1][8] is resolved with x 8, y 1.
        byte[][] base = grid("gridBase"), hits = grid("gridState");
        // a 2-hit bubble weakens to a 1-hit one of the next colour, then bursts
        base[1][1] = 2;
        hits[1][1] = 2;
        int score = intField("score"), bubbles = intField("remainingBubbles");
        // true means the ball bounces off the cell; the portal case below returns false because
        // the ball passes through it.
        assertTrue(game.resolveCell(0, 1, 1, false, true));
        assertEquals(1, base[1][1]);
        assertEquals(1, hits[1][1]);
        assertEquals(score + 2, intField("score"));
        game.resolveCell(0, 1, 1, false, true);
        assertEquals(0, base[1][1]);
        assertEquals(bubbles - 1, intField("remainingBubbles"));
        // solid: bounces, stays
        base[2][2] = 5;
        hits[2][2] = 100;
        assertTrue(game.resolveCell(0, 2, 2, false, true));
        assertEquals(5, base[2][2]);
        // bonus: 100 points
        base[2][3] = 6;
        score = intField("score");
        game.resolveCell(0, 3, 2, false, true);
        assertEquals(score + 100, intField("score"));
        // bomb: weakens the bubbles around it, and bursts those on their last hit
        for (int i = 3; i < 7; i++) {
            Arrays.fill(hits[i], 3, 7, (byte) 0);
        }
        base[5][5] = 7;
        base[4][4] = 3;
        hits[4][4] = 3;
        base[4][5] = 1;
        hits[4][5] = 1;
        bubbles = intField("remainingBubbles");
        game.resolveCell(0, 5, 5, false, true);
        // The 3-hit neighbour drops to 2 hits, and the 1-hit neighbour bursts, leaving one bubble
        // fewer.
        assertEquals(2, hits[4][4]);
        assertEquals(0, base[4][5]);
        assertEquals(bubbles - 1, intField("remainingBubbles"));
        // shooter: fires in four directions
        base[3][6] = 9;
        Phone.set(game, "shotCooldown", -1);
        game.resolveCell(-1, 6, 3, false, true);
        int shots = 0;
        // A shotX slot other than -1 is a live shot, and the shooter must fill four of them.
        for (short x : (short[]) Phone.get(game, "shotX")) {
            shots += x != -1 ? 1 : 0;
        }
        assertEquals(4, shots);
        // portal: a ball at its centre comes out of the other portal
        base[1][8] = 8;
        base[7][2] = 8;
        Phone.set(game, "portalGridX", new byte[] {8, 2, 0, 0});
        Phone.set(game, "portalGridY", new byte[] {1, 7, 0, 0});
        Phone.set(game, "portalCount", (byte) 2);
        // Cell centres are 10 + 13 * x + 6 across and 40 + 13 * y + 6 down: portal (8, 1) is at
        // (120, 59), and the ball must come out at portal (2, 7), which is (42, 137).
        ball().x = (10 + 8 * 13 + 6) << 8;
        ball().y = (40 + 1 * 13 + 6) << 8;
        assertFalse(game.resolveCell(0, 8, 1, false, true));
        assertEquals((10 + 2 * 13 + 6) << 8, ball().x);
        assertEquals((40 + 7 * 13 + 6) << 8, ball().y);
    }

    @Test
    public void bubbleHitsReleaseParticlesAtHighDetail() throws Exception {
        // Detail 0 is the setting under which the hit below releases particles; it stays set for
        // the tests that run after this one.
        midlet.graphicDetail = 0;
        play(0);
        ParticleSystem particles = (ParticleSystem) Phone.get(game, "particles");
        grid("gridBase")[1][1] = 1;
        grid("gridState")[1][1] = 1;
        assertTrue(game.resolveCell(0, 1, 1, false, true));
        assertEquals(7, particles.count);
        // All seven particles are gone within 12 ticks.
        update(12);
        assertEquals(0, particles.count);
    }

    @Test
    public void caughtPowerUpsAct() throws Exception {
        play(0);
        NodeList sprites = (NodeList) Phone.get(game, "sprites");
        // Power-ups are placed on the bat in pixels so that each is caught on the next tick.
        int y = intField("paddleY") >> 8, x = intField("paddleX") >> 8;
        sprites.addLast(new BubbleSprite(game, x, y, (short) 3));
        update(1);
        // Kind 3 widens the bat to 12288, which is 48 pixels.
        assertEquals(12288, intField("paddleWidth"));
        int lives = intField("shotsLeft");
        // Kind 5 adds a life.
        sprites.addLast(new BubbleSprite(game, x, y, (short) 5));
        update(1);
        assertEquals(lives + 1, intField("shotsLeft"));
        // multi-ball: two more balls at the bat's pace
        sprites.addLast(new BubbleSprite(game, x, y, (short) 6));
        update(1);
        for (BouncingSprite ball : (BouncingSprite[]) Phone.get(game, "balls")) {
            assertTrue(ball.visible);
            assertTrue(Math.abs(ball.velY) <= ball.speed);
        }
        // Kind 11 skips the level, which puts the game in state 6.
        sprites.addLast(new BubbleSprite(game, x, y, (short) 11));
        update(1);
        assertEquals(6, state());
    }

    @Test
    public void clearedLevelLoadsTheNextWithAnotherHue() throws Exception {
        play(0);
        Image before = (Image) Phone.get(game, "background");
        int[] pixel = new int[2];
        // Reads pixel (100, 100) of the background before and after the level change; a new level
        // must tint it with another hue.
        before.getRGB(pixel, 0, 1, 100, 100, 1, 1);
        // No bubbles left ends the level, and 60 ticks bring level 1 up with the ball waiting on
        // the bat.
        Phone.set(game, "remainingBubbles", 0);
        update(60);
        assertEquals(1, intField("level"));
        assertEquals(2, state());
        ((Image) Phone.get(game, "background")).getRGB(pixel, 1, 1, 100, 100, 1, 1);
        assertTrue(pixel[0] != pixel[1]);
        // '#' skips a level
        game.keyPressed('#');
        update(1);
        game.keyReleased('#');
        update(60);
        assertEquals(2, intField("level"));
    }

    @Test
    public void lastLevelCompletesTheGame() throws Exception {
        // Index 69 is the last of the 70 levels, and clearing it puts the game in state 5.
        play(69);
        Phone.set(game, "remainingBubbles", 0);
        update(50);
        assertEquals(5, state());
    }

    /** Loses the last ball with the given score, and runs on to the game over menu. */
    void loseLastBall(int score) throws Exception {
        // With no lives left, the bat pushed to the left wall at x 10 and the ball at x 120
        // falling 2 pixels a tick just below the bat, two ticks lose the ball and bring state 7.
        Phone.set(game, "shotsLeft", 0);
        Phone.set(game, "score", score);
        Phone.set(game, "firstShotOfTurn", false);
        Phone.set(game, "paddleX", 10 << 8);
        ball().x = 120 << 8;
        ball().y = intField("paddleY") + 2048;
        ball().velY = 512;
        update(2);
        assertEquals(7, state());
        update(50);
    }

    /** Runs the game until it hands back to the menu. */
    void updateUntilMenu() throws Exception {
        // gameScreen is cleared when the game hands back to the menu; the loop stops after 100
        // ticks at most.
        for (int i = 0; i < 100 && Phone.get(midlet, "gameScreen") != null; i++) {
            game.update();
        }
        assertTrue(Phone.shown(GameCanvas.class) instanceof GameCanvas);
    }

    int entries(int score) {
        int n = 0;
        // Each loseLastBall call uses its own score, so this count shows whether that one score
        // was entered once, twice or not at all.
        for (int i = 0; i < midlet.highScores.size; i++) {
            n += ((ScoreTable.HighScoreEntry) midlet.highScores.entries.elementAt(i)).score == score ? 1 : 0;
        }
        return n;
    }

    @Test
    public void gameOverMenuNewGameContinueAndQuitEnterTheScoreOnce() throws Exception {
        play(3);
        loseLastBall(4321);
        assertEquals(1, entries(4321));
        // '0' restarts at the same level 3 with 5 shots, after the score has already been entered
        // once.
        Phone.press('0');
        assertEquals(0, state());
        update(20);
        assertEquals(3, intField("level"));
        assertEquals(5, intField("shotsLeft"));

        // level is a byte field, so it must be set with a byte.
        Phone.set(game, "level", (byte) 5);
        loseLastBall(4322);
        // '1' keeps level 5 but resets the score to 0.
        Phone.press('1');
        update(20);
        assertEquals(5, intField("level"));
        assertEquals(0, intField("score"));

        loseLastBall(4323);
        // '2' returns to the menu, and the score must still appear only once.
        Phone.press('2');
        updateUntilMenu();
        assertEquals(1, entries(4323));
    }

    @Test
    public void pauseResumesWithZeroAndQuitsWithOne() throws Exception {
        play(0);
        // The first '0' pauses: stateTimer stays put over 5 ticks, then a second '0' resumes it
        // and it advances by exactly 5.
        Phone.press('0');
        int timer = intField("stateTimer");
        update(5);
        assertEquals(timer, intField("stateTimer"));
        Phone.press('0');
        update(5);
        assertEquals(timer + 5, intField("stateTimer"));
        Phone.set(game, "score", 777);
        Phone.press('0');
        // '0' pauses again and '1' quits, which must enter the score 777 once.
        Phone.press('1');
        updateUntilMenu();
        assertEquals(1, entries(777));
    }
}
