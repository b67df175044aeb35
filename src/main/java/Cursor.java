// Something that moves on the board or the screen: Bombtek, the camera, clouds, the fuse and the countdown.
// Positions and speeds are fixed-point (see Fixed); speeds are pixels a second.
public class Cursor {
    // Directions: 1 up, 2 down, 3 right, 4 left, 0 none
    public static int DIR_NONE = 0;
    public static int DIR_UP = 1;
    public static int DIR_DOWN = 2;
    public static int DIR_RIGHT = 3;
    public static int DIR_LEFT = 4;

    // The angle in degrees of each direction, screen y growing downwards
    public static int[] DIRECTION_ANGLES = { 0, 90, 270, 0, 180 };

    // The row of a sprite sheet for each direction: down first, as Bombtek starts facing down
    private static int[] FACING_INDICES = { 0, 1, 0, 2, 3 };

    public Point position = new Point();
    public Point stepStart = new Point();
    public int travelRange = 0;
    public int speed = 0;
    private int velocityX = 0;
    private int velocityY = 0;
    public int factorX = 1;
    public int factorY = 1;
    public int facing = DIR_NONE;
    public int facingIndex = 0;
    public int framesPerFacing = 4;
    public boolean moving = false;
    public boolean stopped = false;
    public boolean dying = false;
    public boolean removed = false;
    public int screenX = 0;
    public int screenY = 0;
    public int boundsWidth = 0;
    public int boundsHeight = 0;

    // True while pos is no further than pixels from start
    public static final boolean isWithin(Point start, Point pos, int pixels) {
        long dx = pos.posX - start.posX;
        long dy = pos.posY - start.posY;
        long range = Fixed.fromInt(pixels);
        // Squared distances avoid a square root; long keeps the squares of fixed-point values from
        // overflowing int.
        return dx * dx + dy * dy <= range * range;
    }

    /**
     * Sets both coordinates in whole pixels and restarts stepStart here, so isWithin then measures
     * from the new place rather than the old one.
     */
    public final void setPosition(int x, int y) {
        this.position.posX = Fixed.fromInt(x);
        this.position.posY = Fixed.fromInt(y);
        this.stepStart.copyFrom(this.position);
    }

    public final void setFacing(int direction) {
        this.facing = direction;
        // direction must be 0 to 4; any other value throws before facing is read, as the index
        // lookup fails.
        this.facingIndex = FACING_INDICES[direction];
    }

    // Starts moving at a fixed-point angle in degrees and speed
    public final void setVelocity(int angle, int speed) {
        // The fixed-point angle is cut to whole degrees first.
        double radians = Math.toRadians(Fixed.toInt(angle));
        this.velocityX = (int) (speed * Math.cos(radians));
        // Negated because screen y grows downwards. At 90 degrees and speed S this gives velocityX
        // near 0 and velocityY of -S, which is up.
        this.velocityY = (int) (-speed * Math.sin(radians));
        this.stopped = false;
        this.moving = true;
    }

    public final void stop() {
        this.velocityX = 0;
        this.velocityY = 0;
        this.stopped = true;
        this.moving = false;
    }

    // Moves by the velocity over delta, a fixed-point number of seconds
    public void update(int delta) {
        // The factors scale each axis of the step; at 1 the move is velocity times delta.
        this.position.posX += this.factorX * Fixed.multiply(this.velocityX, delta);
        this.position.posY += this.factorY * Fixed.multiply(this.velocityY, delta);
    }

    // The place on the screen for a view whose corner is at the fixed-point x, y
    public final void updateScreenPosition(int x, int y) {
        this.screenX = Fixed.toInt(Fixed.subtract(this.position.posX, x));
        this.screenY = Fixed.toInt(Fixed.subtract(this.position.posY, y));
    }
}
