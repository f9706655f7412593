/*
 * Moves a square sprite inside a rectangular arena in 8.8 fixed point and draws it either as an
 * image or as a red square. Callers can set the public velocity and speed fields. move clamps the
 * velocity and applies it. bounceOffWalls flips the sign of one axis at the top, right or left
 * edge. draw renders the sprite at its whole-pixel position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BouncingSprite {
    
    // positions and velocities are fixed point with 8 fractional bits
    public BouncingSprite(int left, int top, int right, int down, int radiusPixels) {
        // The sprite starts moving up and left at one pixel per step, with a speed cap of one
        // pixel. Start position traced for radiusPixels 4: radius is 1024 and (1024 << 8) / 512 is
        // 512, so x lands at arena_left + arena_right - 512, half a pixel short of that sum.
        velX = -256;
        velY = -256;
        speed = 256;
        visible = true;
        arena_left = left << 8;
        arena_top = top << 8;
        arena_right = right << 8;
        arena_down = down << 8;
        radius = radiusPixels << 8;
        diameter = radiusPixels << 1 << 8;
        x = arena_left + (arena_right - (radius << 8) / 512);
        y = arena_top + (arena_down - (radius << 8) / 512);
    }

    public final void draw(Graphics graphics, Image image) {
        if (visible) {
            if (image == null) {
                graphics.setColor(0xff0000);
                // Without an image a red square is filled. Each value is shifted to pixels before
                // the subtraction, so the corner can differ by one pixel from the image path,
                // which subtracts first.
                graphics.fillRect((x >> 8) - (radius >> 8), (y >> 8) - (radius >> 8), diameter >> 8, diameter >> 8);
            } else {
                // Anchor 20 is TOP | LEFT, so the image's top-left corner sits one radius up and
                // left of the centre.
                graphics.drawImage(image, x - radius >> 8, y - radius >> 8, 20);
            }
        }
    }

    public final void move(int dir) {
        if (visible) {
            // The velocity is clamped to plus or minus speed before use, so a caller may set it
            // higher and it is cut back here.
            if (velX > speed) {
                velX = speed;
            } else if (velX < -speed) {
                velX = -speed;
            }
            if (velY > speed) {
                velY = speed;
            } else if (velY < -speed) {
                velY = -speed;
            }
            if (dir == 0) {
                x += velX;
                y += velY;
            } else if (dir == -1) {
                // Mode -1 moves half a step. The arithmetic shift rounds toward minus infinity, so
                // -1 >> 1 stays -1 while 1 >> 1 becomes 0.
                x += velX >> 1;
                y += velY >> 1;
            } else {
                // Any other mode doubles the step and caps it at 1792, which is seven pixels: a
                // speed of 1000 doubles to 2000 and is cut to 1792. The doubling is local, and
                // velX itself keeps its value.
                int tmpVelX = velX << 1;
                int tmpVelY = velY << 1;
                short maxSpeed = 1792;
                if (tmpVelX > maxSpeed) {
                    tmpVelX = maxSpeed;
                } else if (tmpVelX < -maxSpeed) {
                    tmpVelX = -maxSpeed;
                }
                if (tmpVelY > maxSpeed) {
                    tmpVelY = maxSpeed;
                } else if (tmpVelY < -maxSpeed) {
                    tmpVelY = -maxSpeed;
                }
                x += tmpVelX;
                y += tmpVelY;
            }
            // a stalled axis gets a random direction of -1, 0 or 1
            if (velX == 0) {
                // The reroll happens after the position has moved, so it only affects the next
                // call, and it can roll 0 again.
                velX = (MathUtil.randomInt(3) - 1) << 8;
            }
            if (velY == 0) {
                velY = (MathUtil.randomInt(3) - 1) << 8;
            }
        }
    }

    /**
     * Checks the top, then the right, then the left edge, and stops at the first hit. It returns 1
     * after reflecting that axis, or 0 if no edge was touched. The side tests include the next
     * velX step, but the top test uses only the current y. Setting the sign with abs keeps the
     * direction pointing inward even if the method is called twice.
     */
    public final int bounceOffWalls(int px, int py, int width, int height) {
        if (y <= arena_top + diameter) {
            velY = MathUtil.abs(velY);
            return 1;
        }
        if (x + diameter + velX >= arena_left + arena_right) {
            velX = -MathUtil.abs(velX);
            return 1;
        }
        if (x + velX <= arena_left + diameter) {
            velX = MathUtil.abs(velX);
            return 1;
        }
        return 0;
    }

    public int x;
    public int y;
    public int radius;
    public int diameter;
    public int velX;
    public int velY;
    public int speed;
    public boolean visible;
    private int arena_left;
    private int arena_top;
    private int arena_right;
    private int arena_down;
}
