/*
 * Animates and draws one player figure on a grid. It moves one cell at a time, carries a bomb
 * tile, lights a fuse, waves, plays a three-step ascend or descend sequence, and falls away. The
 * owning screen calls update each tick with an elapsed-time delta and draw each frame. update
 * advances the inherited movement, snaps to the target cell and runs one timer per active
 * animation. draw shows a single sprite by priority: falling, ascending, descending, fuse, waving,
 * carrying, moving, idle. The owner is told when a step ends and when the fuse burns out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Character extends Cursor {

	private int strideFrame = 0;
	private int frameWidth;
	private int frameHeight;
	private int cellWidth;
	private int cellHeight;
	private int fallTimer = 0;
	/**
	 * Fixed-point time each fall count lasts; fallCounter goes up once per interval.
	 */
	private int fallInterval = Fixed.fromParts(0, 50);
	private int strideTimer = 0;
	private int idleFrame = 12;
	private int fallFrameBase = 3;
	private int fallFrameCount = 4;
	private int fallCounter = 0;
	/**
	 * Counts after the fallFrameCount visible fall frames before removal: with 4 and 20 the figure
	 * is drawn for the first 4 counts and removed on the 24th.
	 */
	private int fallTail = 20;
	/**
	 * Cell the current step ends on, in the same fixed-point units as position; update snaps to
	 * it.
	 */
	private Point target = new Point();
	public boolean ascending = false;
	public boolean descending = false;
	private int ascendFrameBase = 0;
	public int stateTimer = 0;
	/**
	 * Shared by ascend and descend: stepIndex changes once per stateInterval across stepCount
	 * frames.
	 */
	public int stateInterval = Fixed.fromParts(0, 200);
	public int stepIndex = 0;
	public int stepCount = 3;
	public boolean lightingFuse = false;
	private int fuseTimer = 0;
	private int fuseInterval = Fixed.fromParts(0, 200);
	public int fuseIndex = 0;
	/**
	 * fuseSteps idle-sheet frames starting here play in turn, 7 to 11 with the defaults.
	 */
	private int fuseFrameBase = 7;
	public int fuseSteps = 5;
	public boolean waving = false;
	private int waveTimer = 0;
	private int waveInterval = Fixed.fromParts(0, 200);
	public int waveIndex = 0;
	private int waveFrameBase = 0;
	public int waveFrameCount = 2;
	/**
	 * Screen-space offset added in the next draw after requestMove.
	 */
	public int pendingDx = 0;
	public int pendingDy = 0;
	public boolean moveRequested = false;
	/**
	 * Tile id of the carried bomb; getCarriedFrame maps it to a bombSheet column.
	 */
	public int carriedTile = 0;
	public int moveSpeed = 75;
	private int strideInterval = Fixed.fromParts(0, 70);
	public boolean carrying = false;
	private int strideFrameBase = 0;
	public Image bombSheet;
	public int bombColumns = 0;
	public Image movingSheet = null;
	public Image idleSheet = null;
	public Image carryingSheet = null;
	public Image waveSheet = null;
	private GameCanvasScreen owner;

	public Character() { }

	/**
	 * sheets must hold at least four images in the order moving, idle, carrying, wave. Speed comes
	 * from moveSpeed and the bounds from the frame size.
	 */
	public Character(int frameWidth, int frameHeight, GameCanvasScreen owner, int x, int y, int type, Image[] sheets, Image bombSheet,
			int bombColumns, int cellWidth, int cellHeight) {

		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.owner = owner;
		this.movingSheet = sheets[0];
		this.idleSheet = sheets[1];
		this.carryingSheet = sheets[2];
		this.waveSheet = sheets[3];
		this.bombSheet = bombSheet;
		this.bombColumns = bombColumns;
		this.facing = type;
		this.setPosition(x, y);
		this.speed = Fixed.toFixed(this.moveSpeed);
		super.boundsWidth = this.frameWidth;
		super.boundsHeight = this.frameHeight;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	/**
	 * Clears every action flag except dying and sets descending with stepIndex already 0. The
	 * first update that reaches stateInterval therefore ends the descent, instead of playing all
	 * steps as startDescend does.
	 */
	public final void reset() {
		this.descending = true;
		this.ascending = false;
		this.lightingFuse = false;
		this.waving = false;
		this.carrying = false;
		this.setFacing(Cursor.DIR_DOWN);
		this.stepIndex = 0;
		this.stateTimer = 0;
	}

	// Moves one cell: 1 up, 2 down, 3 right, 4 left
	public final void moveInDirection(int direction) {
		// The target is one cell from the current position, and travelRange is the cell size on
		// that axis so update can tell when it is passed. For example, at y 32 with 16-pixel
		// cells, up aims at y 16 in fixed point.
		if (direction == Cursor.DIR_UP) {
			travelRange = this.cellHeight;
			this.target.posX = super.position.posX;
			this.target.posY = Fixed.subtract(super.position.posY, Fixed.toFixed(this.cellHeight));
		} else if (direction == Cursor.DIR_DOWN) {
			travelRange = this.cellHeight;
			this.target.posX = super.position.posX;
			this.target.posY = Fixed.add(super.position.posY, Fixed.toFixed(this.cellHeight));
		} else if (direction == Cursor.DIR_RIGHT) {
			travelRange = this.cellWidth;
			this.target.posX = Fixed.add(super.position.posX, Fixed.toFixed(this.cellWidth));
			this.target.posY = super.position.posY;
		} else if (direction == Cursor.DIR_LEFT) {
			travelRange = this.cellWidth;
			this.target.posX = Fixed.subtract(super.position.posX, Fixed.toFixed(this.cellWidth));
			this.target.posY = super.position.posY;
		}

		// The velocity angle comes from Cursor.DIRECTION_ANGLES at the same direction code, with
		// moveSpeed as magnitude.
		this.setFacing(direction);
		this.setVelocity(Fixed.toFixed(Cursor.DIRECTION_ANGLES[direction]),
				Fixed.toFixed(this.moveSpeed));
	}

	// Remember Movement
	public final void setPendingMove(int dx, int dy) {
		this.pendingDx = dx;
		this.pendingDy = dy;
	}

	// Commit Pending Move
	public final void requestMove() {
		this.moveRequested = true;
	}

	/**
	 * Counts whole intervals; time past an interval is dropped because the timer resets to 0. At
	 * fallFrameCount + fallTail counts it clears dying and sets removed, after which update and
	 * draw return at once.
	 */
	private void updateFall(int delta) {
		this.fallTimer = Fixed.add(this.fallTimer, delta);

		if (Fixed.hasReached(this.fallTimer, this.fallInterval)) {
			this.fallTimer = 0;
			this.fallCounter++;
		}

		if (this.fallCounter >= this.fallFrameCount + this.fallTail) {
			dying = false;
			this.fallCounter = 0;
			this.fallTimer = 0;
			removed = true;
		}
	}

	private void updateWave(int delta) {
		this.waveTimer = Fixed.add(this.waveTimer, delta);

		// With waveFrameCount 2 the index runs 0, 1, 0, 1, changing once per interval.
		if (Fixed.hasReached(this.waveTimer, this.waveInterval)) {
			this.waveTimer = 0;
			if (this.waveIndex < this.waveFrameCount - 1) {
				this.waveIndex++;
			} else {
				this.waveIndex = 0;
			}
		}
	}

	private void updateStride(int delta) {
		this.strideTimer = Fixed.add(this.strideTimer, delta);

		// strideFrame only grows here; draw wraps it back to 0 once it reaches 4.
		if (Fixed.hasReached(this.strideTimer, this.strideInterval)) {
			this.strideTimer = 0;
			this.strideFrame++;
		}
	}

	private void updateFuse(int delta) {
		this.fuseTimer = Fixed.add(this.fuseTimer, delta);

		if (Fixed.hasReached(this.fuseTimer, this.fuseInterval)) {
			this.fuseTimer = 0;
			// Each fuse frame is held for one interval. The interval after the last one stops the
			// fuse, which also turns the figure to face down, and then tells the owner to ignite.
			if (this.fuseIndex < this.fuseSteps - 1) {
				this.fuseIndex++;
			} else {
				this.stopFuse();
				this.owner.igniteBomb();
			}
		}
	}

	private void updateDescend(int delta) {
		this.stateTimer = Fixed.add(this.stateTimer, delta);

		if (Fixed.hasReached(this.stateTimer, this.stateInterval)) {
			this.stateTimer = 0;
			// Counts stepIndex down, for example 2, 1, 0 after startDescend, and ends the descent
			// one interval after reaching 0.
			if (this.stepIndex > 0) {
				this.stepIndex--;
			} else {
				this.stopDescend();
			}
		}
	}

	private void updateAscend(int delta) {
		this.stateTimer = Fixed.add(this.stateTimer, delta);

		if (Fixed.hasReached(this.stateTimer, this.stateInterval)) {
			this.stateTimer = 0;
			// Counts up to stepCount - 1 and holds there; nothing here clears ascending, so
			// stopAscend has to be called.
			if (this.stepIndex < this.stepCount - 1) {
				this.stepIndex++;
			}
		}
	}

	public final void draw(Graphics g, int x, int y) {
		if (this.removed) return;

		this.updateScreenPosition(x, y);
		// The pending offset goes on top of the position from updateScreenPosition. Clearing the
		// request makes it apply to this one draw.
		if (this.moveRequested) {
			super.screenX += this.pendingDx;
			super.screenY += this.pendingDy;
			this.moveRequested = false;
		}

		// Keeps strideFrame in 0..3, the four stride frames per facing.
		if (this.strideFrame >= 4) {
			this.strideFrame = 0;
		}

		if (dying) {
			// Only the first fallFrameCount counts draw anything, idle-sheet frames 3 to 6; during
			// the tail nothing is drawn.
			if (this.fallCounter < this.fallFrameCount) {
				DrawUtil.drawFrame(this.idleSheet, this.fallFrameBase + this.fallCounter, 8, this.frameWidth, this.frameHeight,
						g, super.screenX, super.screenY);
			}
		} else if (this.ascending) {
			// Ascend and descend show the same frames, ascendFrameBase plus stepIndex.
			DrawUtil.drawFrame(this.idleSheet, this.ascendFrameBase + this.stepIndex, 8, this.frameWidth, this.frameHeight,
					g, super.screenX, super.screenY);
		} else if (this.descending) {
			DrawUtil.drawFrame(this.idleSheet, this.ascendFrameBase + this.stepIndex, 8, this.frameWidth, this.frameHeight,
					g, super.screenX, super.screenY);
		} else if (this.lightingFuse) {
			DrawUtil.drawFrame(this.idleSheet, this.fuseFrameBase + this.fuseIndex, 8, this.frameWidth, this.frameHeight,
					g, super.screenX, super.screenY);
		} else if (this.waving) {
			// Each facing owns waveFrameCount consecutive frames, so facingIndex 1 waves with
			// frames 2 and 3.
			DrawUtil.drawFrame(this.waveSheet, this.waveFrameBase + this.waveIndex + this.waveFrameCount * facingIndex, 8,
					this.frameWidth, this.frameHeight, g, super.screenX, super.screenY);
		} else if (this.carrying) {

			// frame is both the bombSheet column and the key for the offsets. For example, tile 9
			// facing right gives frame 1, drawn 5 right and 11 down of the body.
			int frame = this.getCarriedFrame(this.carriedTile);
			int offsetX = this.getCarriedOffsetX(frame);
			int offsetY = this.getCarriedOffsetY(frame);
			// Facing up, the carried bomb is drawn behind the body
			if (this.facing == Cursor.DIR_UP) {
				DrawUtil.drawFrame(this.bombSheet, frame, this.bombColumns, this.cellWidth, this.cellHeight,
						g, super.screenX + offsetX, super.screenY + offsetY);
				DrawUtil.drawFrame(this.carryingSheet, this.strideFrameBase + this.strideFrame + this.framesPerFacing * facingIndex, 8,
						this.frameWidth, this.frameHeight, g, super.screenX, super.screenY);
			} else {
				DrawUtil.drawFrame(this.carryingSheet, this.strideFrameBase + this.strideFrame + this.framesPerFacing * facingIndex, 8,
						this.frameWidth, this.frameHeight, g, super.screenX, super.screenY);
				DrawUtil.drawFrame(this.bombSheet, frame, this.bombColumns, this.cellWidth, this.cellHeight,
						g, super.screenX + offsetX, super.screenY + offsetY);
			}
		} else if (this.isMoving()) {
			DrawUtil.drawFrame(this.movingSheet, this.strideFrame + this.framesPerFacing * facingIndex, 8, this.frameWidth, this.frameHeight, g,
					super.screenX, super.screenY);
		} else {
			// One idle frame per facing, idleFrame plus facingIndex, so 12 to 15 for facing
			// indexes 0 to 3.
			DrawUtil.drawFrame(this.idleSheet, this.idleFrame + facingIndex, 8, this.frameWidth, this.frameHeight, g,
					super.screenX, super.screenY);
		}
	}

	public final void beginFall() {
		// Ignored while already falling; reset clears the other actions before dying is set and
		// the fall timer restarts.
		if (!dying) {
			this.reset();
			dying = true;
			this.fallTimer = 0;
		}
	}

	public final void startAscend() {
		this.ascending = true;
		this.stateTimer = 0;
	}

	public final void startDescend() {
		this.descending = true;
		// Starts from the last step so the frames play backwards down to 0.
		this.stepIndex = this.stepCount - 1;
		this.setFacing(Cursor.DIR_DOWN);
		this.stateTimer = 0;
	}

	public final void stopDescend() {
		this.descending = false;
		this.stepIndex = 0;
		this.stateTimer = 0;
	}

	public final void stopAscend() {
		this.ascending = false;
		this.stepIndex = 0;
		this.stateTimer = 0;
	}

	public final void startWave() {
		this.waving = true;
		this.waveIndex = 0;
		this.waveTimer = 0;
	}

	public final void stopWave() {
		this.waving = false;
		this.waveIndex = 0;
		this.waveTimer = 0;
	}

	public final void lightFuse() {
		this.lightingFuse = true;
		this.fuseIndex = 0;
		this.fuseTimer = 0;
	}

	/**
	 * Sets only the tile and the flag; in this class carrying is cleared only by reset.
	 */
	public final void pickUp(int carriedTile) {
		this.carriedTile = carriedTile;
		this.carrying = true;
	}

	public final void stopFuse() {
		this.lightingFuse = false;
		this.fuseIndex = 0;
		this.setFacing(Cursor.DIR_DOWN);
		this.fuseTimer = 0;
	}

	public final boolean isMoving() {
		return this.moving;
	}

	public final void update(int delta) {
		// Returns early once removed, so a finished fall freezes every timer.
		if (this.removed) return;
		super.update(delta);

		// Once the step distance is covered, snap to the target cell
		if (!Cursor.isWithin(stepStart, super.position, travelRange)) {
			// Copying target and then stepStart makes the next step measure from the exact cell.
			// If onStepFinished returns true, the inherited stop ends the movement.
			super.position.copyFrom(target);
			stepStart.copyFrom(super.position);
			if (owner.onStepFinished()) {
				stop();
			}
		}

		// Each active timer advances on its own, even for a state that draw hides behind a
		// higher-priority one.
		if (this.moving) {
			this.updateStride(delta);
		}
		if (dying) {
			this.updateFall(delta);
		}
		if (this.ascending) {
			this.updateAscend(delta);
		}
		if (this.lightingFuse) {
			this.updateFuse(delta);
		}
		if (this.waving) {
			this.updateWave(delta);
		}
		if (this.descending) {
			this.updateDescend(delta);
		}
	}

	public final int getCarriedFrame(int carriedTile) {
		// Tiles 8, 9 and 10 give columns 0, 1 and 2, and the pattern repeats every three ids, so
		// 11 gives 0 again.
		if ((carriedTile - 8) % 3 == 0) {
			return 0;
		} else if ((carriedTile - 9) % 3 == 0) {
			return 1;
		} else {
			return (carriedTile - 10) % 3 == 0 ? 2 : -1;
		}
	}

	public final int getCarriedOffsetX(int frame) {
		// Up and down always use -4. Right and left use a per-frame offset, and any other facing
		// or frame gives 0.
		if (facing == Cursor.DIR_DOWN || facing == Cursor.DIR_UP) {
			return -4;
		} else if (this.facing == Cursor.DIR_RIGHT) {
			if (frame == 0) {
				return 3;
			} else if (frame == 1) {
				return 5;
			} else if (frame == 2) {
				return 6;
			}
		} else if (facing == Cursor.DIR_LEFT) {
			if (frame == 0) {
				return -12;
			} else if (frame == 1) {
				return -11;
			} else if (frame == 2) {
				return -14;
			}
		}

		return 0;
	}

	public final int getCarriedOffsetY(int frame) {
		// The vertical offset depends only on the frame: 14, 11 or 6, and 0 for any other value.
		if (frame == 0) {
			return 14;
		} else if (frame == 1) {
			return 11;
		} else {
			return frame == 2 ? 6 : 0;
		}
	}
	
}
