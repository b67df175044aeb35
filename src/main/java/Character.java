import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Character extends Cursor {

	private int blinkFrame = 0;
	private int frameWidth;
	private int frameHeight;
	private int attackCellWidth;
	private int attackCellHeight;
	private int actionTimer = 0;
	private int actionInterval = Fixed.fromParts(0, 50);
	private int blinkTimer = 0;
	private int idleFrame = 12;
	private int actionFrameBase = 3;
	private int actionFrameCount = 4;
	private int actionCounter = 0;
	private int actionTail = 20;
	private Point target = new Point();
	public boolean ascending = false;
	public boolean descending = false;
	private int ascendFrameBase = 0;
	public int stateTimer = 0;
	public int stateInterval = Fixed.fromParts(0, 200);
	public int stepIndex = 0;
	public int stepCount = 3;
	public boolean walking = false;
	private int walkTimer = 0;
	private int walkInterval = Fixed.fromParts(0, 200);
	public int walkIndex = 0;
	private int walkFrameBase = 7;
	public int walkSteps = 5;
	public boolean waving = false;
	private int waveTimer = 0;
	private int waveInterval = Fixed.fromParts(0, 200);
	public int waveIndex = 0;
	private int waveFrameBase = 0;
	public int waveFrameCount = 2;
	public int pendingDx = 0;
	public int pendingDy = 0;
	public boolean moveRequested = false;
	public int attackIndex = 0;
	public int moveSpeed = 75;
	private int blinkInterval = Fixed.fromParts(0, 70);
	public boolean attacking = false;
	private int blinkFrameBase = 0;
	public Image attackSheet;
	public int attackSrcY = 0;
	public Image hurtSheet = null;
	public Image idleSheet = null;
	public Image blinkSheet = null;
	public Image waveSheet = null;
	private GameCanvasScreen owner;

	public Character() { }

	public Character(int frameWidth, int frameHeight, GameCanvasScreen owner, int x, int y, int type, Image[] hurtBlinkIdle, Image attackSheet,
			int attackSrcY, int cellWidth, int cellHeight) {

		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.owner = owner;
		this.hurtSheet = hurtBlinkIdle[0];
		this.idleSheet = hurtBlinkIdle[1];
		this.blinkSheet = hurtBlinkIdle[2];
		this.waveSheet = hurtBlinkIdle[3];
		this.attackSheet = attackSheet;
		this.attackSrcY = attackSrcY;
		this.facing = type;
		this.setPosition(x, y);
		this.speed = Fixed.toFixed(this.moveSpeed);
		super.boundsWidth = this.frameWidth;
		super.boundsHeight = this.frameHeight;
		this.attackCellWidth = cellWidth;
		this.attackCellHeight = cellHeight;
	}

	public final void reset() {
		this.descending = true;
		this.ascending = false;
		this.walking = false;
		this.waving = false;
		this.attacking = false;
		this.setFacing(Cursor.DIR_DOWN);
		this.stepIndex = 0;
		this.stateTimer = 0;
	}

	// Moves one cell: 1 up, 2 down, 3 right, 4 left
	public final void moveInDirection(int direction) {
		if (direction == 1) {
			travelRange = this.attackCellHeight;
			this.target.posX = super.position.posX;
			this.target.posY = Fixed.subtract(super.position.posY, Fixed.toFixed(this.attackCellHeight));
		} else if (direction == 2) {
			travelRange = this.attackCellHeight;
			this.target.posX = super.position.posX;
			this.target.posY = Fixed.add(super.position.posY, Fixed.toFixed(this.attackCellHeight));
		} else if (direction == 3) {
			travelRange = this.attackCellWidth;
			this.target.posX = Fixed.add(super.position.posX, Fixed.toFixed(this.attackCellWidth));
			this.target.posY = super.position.posY;
		} else if (direction == 4) {
			travelRange = this.attackCellWidth;
			this.target.posX = Fixed.subtract(super.position.posX, Fixed.toFixed(this.attackCellWidth));
			this.target.posY = super.position.posY;
		}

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

	private void updateAction(int delta) {
		this.actionTimer = Fixed.add(this.actionTimer, delta);

		if (Fixed.hasReached(this.actionTimer, this.actionInterval)) {
			this.actionTimer = 0;
			this.actionCounter++;
		}

		if (this.actionCounter >= this.actionFrameCount + this.actionTail) {
			dying = false;
			this.actionCounter = 0;
			this.actionTimer = 0;
			removed = true;
		}
	}

	private void updateWave(int delta) {
		this.waveTimer = Fixed.add(this.waveTimer, delta);

		if (Fixed.hasReached(this.waveTimer, this.waveInterval)) {
			this.waveTimer = 0;
			if (this.waveIndex < this.waveFrameCount - 1) {
				this.waveIndex++;
			} else {
				this.waveIndex = 0;
			}
		}
	}

	private void updateBlink(int delta) {
		this.blinkTimer = Fixed.add(this.blinkTimer, delta);

		if (Fixed.hasReached(this.blinkTimer, this.blinkInterval)) {
			this.blinkTimer = 0;
			this.blinkFrame++;
		}
	}

	private void updateWalk(int delta) {
		this.walkTimer = Fixed.add(this.walkTimer, delta);

		if (Fixed.hasReached(this.walkTimer, this.walkInterval)) {
			this.walkTimer = 0;
			if (this.walkIndex < this.walkSteps - 1) {
				this.walkIndex++;
			} else {
				this.stopWalk();
				this.owner.igniteBomb();
			}
		}
	}

	private void updateDescend(int delta) {
		this.stateTimer = Fixed.add(this.stateTimer, delta);

		if (Fixed.hasReached(this.stateTimer, this.stateInterval)) {
			this.stateTimer = 0;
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
			if (this.stepIndex < this.stepCount - 1) {
				this.stepIndex++;
			}
		}
	}

	public final void draw(Graphics g, int x, int y) {
		if (this.removed) return;

		this.updateScreenPosition(x, y);
		if (this.moveRequested) {
			super.screenX += this.pendingDx;
			super.screenY += this.pendingDy;
			this.moveRequested = false;
		}

		if (this.blinkFrame >= 4) {
			this.blinkFrame = 0;
		}

		if (dying) {
			if (this.actionCounter < this.actionFrameCount) {
				DrawUtil.drawFrame(this.idleSheet, this.actionFrameBase + this.actionCounter, 8, this.frameWidth, this.frameHeight,
						g, super.screenX, super.screenY);
			}
		} else if (this.ascending) {
			DrawUtil.drawFrame(this.idleSheet, this.ascendFrameBase + this.stepIndex, 8, this.frameWidth, this.frameHeight,
					g, super.screenX, super.screenY);
		} else if (this.descending) {
			DrawUtil.drawFrame(this.idleSheet, this.ascendFrameBase + this.stepIndex, 8, this.frameWidth, this.frameHeight,
					g, super.screenX, super.screenY);
		} else if (this.walking) {
			DrawUtil.drawFrame(this.idleSheet, this.walkFrameBase + this.walkIndex, 8, this.frameWidth, this.frameHeight,
					g, super.screenX, super.screenY);
		} else if (this.waving) {
			DrawUtil.drawFrame(this.waveSheet, this.waveFrameBase + this.waveIndex + this.waveFrameCount * facingIndex, 8,
					this.frameWidth, this.frameHeight, g, super.screenX, super.screenY);
		} else if (this.attacking) {

			int frame = this.getAttackFrame(this.attackIndex);
			int offsetX = this.getAttackOffsetX(frame);
			int offsetY = this.getAttackOffsetY(frame);
			// Facing up, the weapon is drawn behind the body
			if (this.facing == Cursor.DIR_UP) {
				DrawUtil.drawFrame(this.attackSheet, frame, this.attackSrcY, this.attackCellWidth, this.attackCellHeight,
						g, super.screenX + offsetX, super.screenY + offsetY);
				DrawUtil.drawFrame(this.blinkSheet, this.blinkFrameBase + this.blinkFrame + this.framesPerFacing * facingIndex, 8,
						this.frameWidth, this.frameHeight, g, super.screenX, super.screenY);
			} else {
				DrawUtil.drawFrame(this.blinkSheet, this.blinkFrameBase + this.blinkFrame + this.framesPerFacing * facingIndex, 8,
						this.frameWidth, this.frameHeight, g, super.screenX, super.screenY);
				DrawUtil.drawFrame(this.attackSheet, frame, this.attackSrcY, this.attackCellWidth, this.attackCellHeight,
						g, super.screenX + offsetX, super.screenY + offsetY);
			}
		} else if (this.isHurt()) {
			DrawUtil.drawFrame(this.hurtSheet, this.blinkFrame + this.framesPerFacing * facingIndex, 8, this.frameWidth, this.frameHeight, g,
					super.screenX, super.screenY);
		} else {
			DrawUtil.drawFrame(this.idleSheet, this.idleFrame + facingIndex, 8, this.frameWidth, this.frameHeight, g,
					super.screenX, super.screenY);
		}
	}

	public final void beginAction() {
		if (!dying) {
			this.reset();
			dying = true;
			this.actionTimer = 0;
		}
	}

	public final void startAscend() {
		this.ascending = true;
		this.stateTimer = 0;
	}

	public final void startDescend() {
		this.descending = true;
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

	public final void startWalk() {
		this.walking = true;
		this.walkIndex = 0;
		this.walkTimer = 0;
	}

	public final void startAttack(int attackIndex) {
		this.attackIndex = attackIndex;
		this.attacking = true;
	}

	public final void stopWalk() {
		this.walking = false;
		this.walkIndex = 0;
		this.setFacing(Cursor.DIR_DOWN);
		this.walkTimer = 0;
	}

	public final boolean isHurt() {
		return this.hurt;
	}

	public final void update(int delta) {
		if (this.removed) return;
		super.update(delta);

		// Once the step distance is covered, snap to the target cell
		if (!Cursor.isWithin(stepStart, super.position, travelRange)) {
			super.position.copyFrom(target);
			stepStart.copyFrom(super.position);
			if (owner.onStepFinished()) {
				stop();
			}
		}

		if (this.hurt) {
			this.updateBlink(delta);
		}
		if (dying) {
			this.updateAction(delta);
		}
		if (this.ascending) {
			this.updateAscend(delta);
		}
		if (this.walking) {
			this.updateWalk(delta);
		}
		if (this.waving) {
			this.updateWave(delta);
		}
		if (this.descending) {
			this.updateDescend(delta);
		}
	}

	public final int getAttackFrame(int attackIndex) {
		if ((attackIndex - 8) % 3 == 0) {
			return 0;
		} else if ((attackIndex - 9) % 3 == 0) {
			return 1;
		} else {
			return (attackIndex - 10) % 3 == 0 ? 2 : -1;
		}
	}

	public final int getAttackOffsetX(int frame) {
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

	public final int getAttackOffsetY(int frame) {
		if (frame == 0) {
			return 14;
		} else if (frame == 1) {
			return 11;
		} else {
			return frame == 2 ? 6 : 0;
		}
	}
	
}
