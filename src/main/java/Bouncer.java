/**
 * Moves a cursor-like object across an area that is larger than its bounds and tells the owning
 * screen to leave camera mode when it is done. In sweep mode, which is used when `clamped` is
 * false, it travels one leg at a time: it snaps to each leg's end point and then turns toward the
 * next corner. After one full loop it stops. In clamped mode it moves only as steered through
 * `turn` and halts at the edges of the area. If neither axis has room to move, a timer ends it
 * instead.
 */
public final class Bouncer extends Cursor {

    private GameCanvasScreen screen;
    private int areaWidth;
    private int areaHeight;
    private Point offset;
    /**
     * A value of -1 means that no leg has begun. It stays -1 when neither axis has room to sweep.
     */
    private int direction;
    /**
     * These flags are set only when the area is larger than the bounds on that axis. They decide
     * which axes sweep or clamp.
     */
    private boolean limitX;
    private boolean limitY;
    /**
     * This counts completed loops. It goes up only on the leg that returns to the starting
     * direction, so `maxBounces` of 1 means one full circuit.
     */
    private int bounceCount;
    private int maxBounces;
    private boolean finished;

    public int speed;
    public int threshold;
    /**
     * This holds time summed by `accumulate`. It is used only when neither axis can move.
     */
    public int accumulator;
    public Rect bounds;
    public boolean clamped;

    // Directions: 1 = up, 2 = down, 3 = right, 4 = left
    public final void setDirection(int dir) {
        // Stores the leg so that `moveBounce` can choose the next one. `travelRange` is how far
        // the bounds can slide inside the area, and `offset` is the leg's end point. For example,
        // with `areaHeight` 320 and `bounds.height` 208 the range is 112, so an upward leg ends
        // 112 units above the current position.
        this.direction = dir;

        if (dir == Cursor.DIR_UP) {
            this.travelRange = this.areaHeight - this.bounds.height;
            this.offset.posX = this.position.posX;
            this.offset.posY = Fixed.subtract(this.position.posY, Fixed.fromInt(this.travelRange));
        } else if (dir == Cursor.DIR_DOWN) {
            this.travelRange = this.areaHeight - this.bounds.height;
            this.offset.posX = this.position.posX;
            this.offset.posY = Fixed.add(this.position.posY, Fixed.fromInt(this.travelRange));
        } else if (dir == Cursor.DIR_RIGHT) {
            this.travelRange = this.areaWidth - this.bounds.width;
            this.offset.posX = Fixed.add(this.position.posX, Fixed.fromInt(this.travelRange));
            this.offset.posY = this.position.posY;
        } else if (dir == Cursor.DIR_LEFT) {
            this.travelRange = this.areaWidth - this.bounds.width;
            this.offset.posX = Fixed.subtract(this.position.posX, Fixed.fromInt(this.travelRange));
            this.offset.posY = this.position.posY;
        }

        setFacing(dir);
        // The leg's end point must already be in `offset` at this point, because `moveBounce`
        // copies it into `position` when the leg runs past its range.
        setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[dir]), this.speed);
    }

    public Bouncer() {
        this.offset = new Point();
        this.direction = -1;
        this.limitX = false;
        this.limitY = false;
        this.bounceCount = 0;
        this.maxBounces = 1;
        this.finished = false;
        this.threshold = Fixed.fromInt(3);
        this.accumulator = 0;
        this.clamped = false;
    }

    public Bouncer(GameCanvasScreen owner, Rect bounds, int areaWidth, int areaHeight, int moveSpeed) {
        // By default the object starts at the centre of the bounds, in sweep mode.
        this(owner, bounds, areaWidth, areaHeight, moveSpeed, bounds.width / 2, bounds.height / 2, false);
    }

    public Bouncer(GameCanvasScreen owner, Rect bounds, int areaWidth, int areaHeight, int moveSpeed, int startX, int startY, boolean clamp) {
        this.offset = new Point();
        this.direction = -1;
        this.limitX = false;
        this.limitY = false;
        this.bounceCount = 0;
        this.maxBounces = 1;
        this.finished = false;
        this.threshold = Fixed.fromInt(3);
        this.accumulator = 0;
        this.clamped = false;

        this.clamped = clamp;
        this.bounds = bounds;
        this.speed = moveSpeed;
        this.screen = owner;
        setPosition(startX, startY);
        this.factorX = 1;
        this.factorY = 1;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;

        if (areaWidth > bounds.width) {
            limitX = true;
        }
        if (areaHeight > bounds.height) {
            limitY = true;
        }
        // Sweeping starts to the right when there is horizontal room, otherwise downward. If there
        // is no room on either axis, `direction` stays -1.
        if (!clamped) {
            if (limitX) {
                setDirection(Cursor.DIR_RIGHT);
            } else if (limitY) {
                setDirection(Cursor.DIR_DOWN);
            }
        }
    }

    /**
     * Adds elapsed time. Once the total reaches `threshold` (three whole units), it resets the
     * total and calls `finish`.
     */
    public final void accumulate(int deltaTime) {
        this.accumulator = Fixed.add(this.accumulator, deltaTime);
        if (Fixed.hasReached(this.accumulator, this.threshold)) {
            this.accumulator = 0;
            finish();
        }
    }

    /**
     * A direction of 0 stops the object. Any other value changes only the velocity, leaving
     * `direction`, `offset` and the facing unchanged.
     */
    public final void turn(int dir) {
        if (dir == 0) {
            stop();
            return;
        }
        setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[dir]), speed);
    }

    public final void update(int deltaTime) {

        if (!clamped) {
            moveBounce(deltaTime);
            return;
        }
        // Clamped mode does no timing, so it ends only when the owner stops calling or `finish` is
        // called.
        moveClamped(deltaTime);
    }

    public final void moveClamped(int deltaTime) {

        if (stopped) {
            return; }

        // `position` is treated as the centre of the bounds, so the limits below are half a bound
        // in from each edge. For example, with `areaWidth` 240 and `bounds.width` 176, x stays
        // between 88 and 152.
        super.update(deltaTime);

        // Only axes with spare room are clamped. Reaching either limit snaps the position onto it
        // and stops all motion.
        if (limitX) {
            if (Fixed.hasReached(this.position.posX, Fixed.fromInt(this.areaWidth - (this.bounds.width / 2)))) {
                this.position.posX = Fixed.fromInt(this.areaWidth - (this.bounds.width / 2));

                stop();
            }

            if (Fixed.atMost(this.position.posX, Fixed.fromInt(this.bounds.width / 2))) {
                this.position.posX = Fixed.fromInt(this.bounds.width / 2);

                stop();
            }
        }

        if (limitY) {
            if (Fixed.hasReached(this.position.posY, Fixed.fromInt(this.areaHeight - (this.bounds.height / 2)))) {
                this.position.posY = Fixed.fromInt(this.areaHeight - (this.bounds.height / 2));
                stop();

            }

            if (Fixed.atMost(this.position.posY, Fixed.fromInt(this.bounds.height / 2))) {
                this.position.posY = Fixed.fromInt(this.bounds.height / 2);

                stop();
            }
        }

    }

    /**
     * Order of legs with both axes free: right, down, left, up, then right again with the count
     * raised. With one axis free it goes back and forth, counting on each return to the starting
     * direction.
     */
    public final void moveBounce(int deltaTime) {
        // Early exit if Bouncer has been stopped.
        if (stopped) {
            return;
        }

        // Bouncing needs an area larger than the bounds on at least one axis.
        if (!limitX && !limitY) {
            // Nothing to bounce across; finish once the threshold has passed.
            accumulate(deltaTime);
        } else {

            // Update position via base class method.
            super.update(deltaTime);

            // Check if current position is within movement range.
            if (!isWithin(this.stepStart, this.position, travelRange)) {
                // Snapping to the exact end point and restarting the step there keeps overshoot
                // from one frame from building up into drift over later legs.
                this.position.copyFrom(this.offset);
                this.stepStart.copyFrom(this.position);

                if (finished) {
                    finish();
                    return;
                }

                // Adjust movement direction depending on axis and allowed directions.
                if (this.direction == Cursor.DIR_DOWN) {
                    if (limitX) {
                        setDirection(Cursor.DIR_LEFT);
                    } else {
                        setDirection(Cursor.DIR_UP);
                    }
                } else if (this.direction == Cursor.DIR_RIGHT) {
                    if (limitY) {
                        setDirection(Cursor.DIR_DOWN);
                    } else {
                        setDirection(Cursor.DIR_LEFT);
                    }
                } else if (this.direction == Cursor.DIR_LEFT) {
                    if (limitY) {
                        setDirection(Cursor.DIR_UP);
                    } else {
                        this.bounceCount++;
                        setDirection(Cursor.DIR_RIGHT);
                    }
                } else if (this.direction == Cursor.DIR_UP) {
                    if (limitX) {
                        this.bounceCount++;
                        setDirection(Cursor.DIR_RIGHT);
                    } else {
                        this.bounceCount++;
                        setDirection(Cursor.DIR_DOWN);
                    }
                }
            }

            // This is checked after every movement frame, so the object stops as soon as the loop
            // that raised the count is done.
            if (this.bounceCount >= this.maxBounces) {
                finish();
                return;
            }
        }
    }

    /**
     * Setting `stopped` makes later calls to `moveBounce` and `moveClamped` return at once.
     */
    public final void finish() {
        screen.exitCameraMode();
        stopped = true;
    }
}
