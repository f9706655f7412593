package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implementation of particle engine.
 * <p>
 * This class is intended to manage and update particles that are spawned within the game. This engine has three steps.
 * First the {@code spawn(int, int, int, int, int)} method must be invoked, which will append particles to the particle list.
 * Secondly, the {@code update()} must be invoked, which will update the state, velocity, and position of all particles,
 * and finally the {@code render(Graphics)} method must be invoked, which will draw the particles
 * that lie within the bounds of this system.
 * </p>
 */
public final class ParticleSystem {

    /**
     * Shift amount to convert decimal to fixed point.
     */
    public final int shift = 8;
    /**
     * True if this particle system should be animated, otherwise false.
     * When set to true, the particle will have animated frames. This property is initialized to true.
     */
    public boolean animated = true;
    /**
     * The speed of a particles animated frames, represented in the value specifed.
     * This property controls the delta time between each consecutive sprite frame.
     */
    public int speed = 50;
    public boolean visible = false;
    public boolean looping = false;
    public int spawnRate = 10;
    public int maxParticles = 10;
    /**
     * The pool list used for iterating through all related particles.
     */
    private NodeList pool = new NodeList();
    /**
     * The horizontal starting position of this particle system, represented in Q8.8.
     */
    private int originX = 0;
    /**
     * The vertical starting position of this particle system, represented in Q8.8.
     */
    private int originY = 0;
    /**
     * The width boundary of the particles which restricts the particles from exceeding a certain boundary, represented in Q8.8.
     */
    private int width = 0;
    /**
     * The height boundary of the particles which restricts the particles from exceeding a certain boundary, represented in Q8.8.
     */
    private int height = 0;
    /**
     * The number of particles currently in this system.
     */
    public int count = 0;

    /**
     * Convenience constructor which provides initialization for all fields contained within this type.
     * Note: All arguments would be converted to Q8.8.
     *
     * @param x The initial horizontal position.
     * @param y The initial vertical position.
     * @param width The width boundary of these particles.
     * @param height The height boundary of these particles.
     */
    public ParticleSystem(int x, int y, int width, int height) {
        this.originX = x << shift;
        this.originY = y << shift;
        this.width = width << shift;
        this.height = height << shift;
    }

    /**
     * Generates particles at the given position.
     * The velocity of each particle is randomly assigned for a small arc from the given vector.
     * The acceleration is randomly assigned as either 0 or 1, in Q8.8.
     *
     * @param x The starting horizontal position.
     * @param y The starting vertical position.
     * @param baseVectorAngle The base angle to use for randomizing the velocity.
     * @param particleCount Twice the number of particles to spawn.
     * @param color The colour of the particles, 0xRRGGBB.
     */
    public final void spawn(int x, int y, int baseVectorAngle, int particleCount, int color) {
        Particle p;

        // spawn the specified number of particles
        for(int i = 0; i < particleCount / 2; i++) {
            p = new Particle(this);
            p.x = x;
            p.y = y;

            // randomize vector for another 12 degree arc left or right
            int angle = baseVectorAngle + (MathUtil.randomInt(25) - 12);

            // make a vector
            p.velX = MathUtil.mulFixed(750, MathUtil.cos(angle));
            p.velY = MathUtil.mulFixed(750, MathUtil.sin(angle));

            // these are constant
            p.accelX = (MathUtil.randomInt(2)) << shift;
            p.accelY = (MathUtil.randomInt(2)) << shift;

            p.color = color;
            p.life = 5 + MathUtil.randomInt(5);
            p.state = 2;
            p.active = true;

            // append to list
            try {
                pool.addLast(p);
                count++;
            }
            catch(Exception e) {}
        }
    }

    /**
     * Updates all the particles contained within this system. If any of the particles
     * exceed the limited boundary then the particle will be destroyed (removed from this system).
     */
    public final void update(){
        Particle p = null;

        if(!pool.isEmpty()) {
            try {
                p = (Particle)pool.getFirst();
                Particle t = null;
                while(p != null) {
                    if(animated) {
                        p.step(speed, animated);
                    }
                    else {
                        p.step();
                    }

                    switch(p.state){
                        case 3:
                        case 4:
                            // straight out until particle exceeds area
                            if(p.life < 0) {
                                if((p.x > originX + width) || (p.y > originY + height)) {
                                    p.life = 0;
                                }
                            }
                            break;
                        case 6:
                            // disappears as soon as it leaves the area
                            if((p.x > originX + width) || (p.y > originY + height) || (p.x < originX) || (p.y < originY)) {
                                p.life = 0;
                            }
                            break;
                        default:
                            // otherwise, follow strict data area
                            if(p.life < 0) {
                                if((p.x > originX + width) || (p.x < originX) || (p.y > originY + height) || (p.y < originY)) {
                                    p.life = 0;
                                }
                            }
                            break;
                    }

                    // remember previous reference
                    t = p;
                    // advance to next
                    p = (Particle)pool.getNext(p);
                    // if previous was dead...
                    if(t.life == 0) {
                        // remove it
                        pool.unlink(t);
                        // count one less node to process
                        count--;
                    }
                }
            }
            catch(Exception e) {}
        }
    }

    /**
     * Renders the particles to the back buffer graphics with a render boundary.
     * Any particles that exceed the width area will not be drawn.
     *
     * @param g The graphics to render the backbuffer to.
     */
    public final void render(Graphics g){
        Particle p = null;
        int xmax = originX + width;
        int ymax = originY + height;

        if(!pool.isEmpty()) {
            try {
                for(p = (Particle)pool.getFirst(); p != null; p = (Particle)pool.getNext(p)) {
                    // selective sort: if not visible, nevermind it
                    if((p.x < xmax) && (p.x > originX) && (p.y < ymax) && (p.y > originY)) {
                        p.draw(g);
                    }
                }
            }
            catch(Exception e) {}
        }
    }
}
