/*
 * Loops through sprite-sheet frames: update adds each delta to frameTimer and moves to the next
 * frame once frameInterval is reached, and draw places the current frame at the screen position
 * worked out from the given coordinates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends Cursor {

	public int frameInterval;
	public int frameTimer;
	public int frameIndex;
	public int frameCount;
	public Image sheet;
	public int frameWidth;
	public int frameHeight;

	public FrameAnimation() {
		this.frameInterval = Fixed.fromParts(0, 110);
		this.frameTimer = 0;
		this.frameIndex = 0;
	}

	public FrameAnimation(int x, int y, Image sheet, int frameWidth, int frameHeight, int frameCount) {
		
		this.frameInterval = Fixed.fromParts(0, 110);
		this.frameTimer = 0;
		this.frameIndex = 0;
		this.sheet = sheet;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameCount = frameCount;
		super.position = new Point(x, y);
		this.boundsWidth = this.frameWidth;
		this.boundsHeight = this.frameHeight;
	}

	public final void draw(Graphics g, int x, int y) {
		this.updateScreenPosition(x, y);
		DrawUtil.drawFrame(this.sheet, this.frameIndex, 2, this.frameWidth, this.frameHeight, g, this.screenX,
				this.screenY);
	}

	public final void update(int delta) {
		this.advanceFrame(delta);
	}

	/**
	 * frameIndex wraps to 0 in the same call that it reaches frameCount, so frameCount 3 gives 0,
	 * 1, 2, 0. Time past the interval is dropped because the timer resets to 0.
	 */
	private void advanceFrame(int delta) {
		this.frameTimer = Fixed.add(this.frameTimer, delta);
		if (Fixed.hasReached(this.frameTimer, this.frameInterval)) {
			this.frameTimer = 0;
			this.frameIndex++;
		}

		if (this.frameIndex == this.frameCount) {
			this.frameIndex = 0;
		}
	}
}
