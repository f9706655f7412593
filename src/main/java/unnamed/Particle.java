package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One particle of a ParticleSystem. Position, velocity and acceleration are in Q8.8.
 */
public final class Particle extends ListNode {

	public Particle(ParticleSystem system) {
		owner = system;
	}

	/**
	 * Moves the particle by its velocity, adds its acceleration and counts its life down.
	 */
	public final void step() {
		x += velX;
		y += velY;
		velX += accelX;
		velY += accelY;
		life--;
	}

	/**
	 * Steps the particle and advances its animation frame once every speed ms.
	 */
	public final void step(int speed, boolean animated) {
		step();
		long now = System.currentTimeMillis();
		if (animated && now - frameTime >= speed) {
			frame++;
			frameTime = now;
		}
	}

	/**
	 * Draws the particle in its colour, shrinking with each animation frame.
	 */
	public final void draw(Graphics g) {
		int size = frame < 3 ? 3 - frame : 1;
		g.setColor(color);
		g.fillRect(x >> owner.shift, y >> owner.shift, size, size);
	}

	private final ParticleSystem owner;
	public int x;
	public int y;
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	// RGB colour
	public int color;
	public int life;
	public int state;
	public boolean active;
	private int frame = 0;
	private long frameTime = System.currentTimeMillis();
}
