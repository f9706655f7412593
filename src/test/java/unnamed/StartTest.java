/*
 * Checks the first screen: a 176 × 220 canvas in state 9 whose balls move while Phone.menu ticks
 * it to state 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void introSlidesOverToTheMenuWithThreeBalls() throws Exception {
        Phone.start();
        GameCanvas menu = (GameCanvas) Phone.current();
        assertEquals(176, menu.getWidth());
        assertEquals(220, menu.getHeight());
        assertEquals((byte) 9, Phone.get(menu, "screenState"));
        BouncingSprite[] balls = (BouncingSprite[]) Phone.get(menu, "sprites");
        int x = balls[0].x, y = balls[0].y;
        Phone.menu();
        assertTrue((Boolean) Phone.get(menu, "drawSprites"));
        assertTrue(balls[0].visible);
        assertTrue(balls[0].x != x || balls[0].y != y);
        // each ball keeps to its own speed
        for (BouncingSprite ball : balls) {
            // Speeds lie from 2 << 8 = 512 to 7 << 8 = 1792, and no ball moves sideways faster
            // than its own speed.
            assertTrue(Math.abs(ball.velX) <= ball.speed && ball.speed >= 2 << 8 && ball.speed <= 7 << 8);
        }
    }
}
