/*
 * Plays a set number of flashes from a sprite sheet: update advances two timers by the caller's
 * delta, and draw shows frame flashCount only while visible is set. Each flash interval raises
 * flashCount and shows the image again, and it hides once visibleDuration passes, so it blinks.
 * Callers poll running, which clears when flashCount reaches flashTotal.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlashEffect extends Cursor {

	public int flashInterval = Fixed.toFixed(1);
	public int flashTimer = 0;
	public int startX = 0;
	public int startY = 0;
	public int flashCount = 0;
	public int flashTotal;
	public Image sheet;
	public int width;
	public int height;
	public boolean running = false;
	public int visibleDuration = Fixed.fromParts(0, 250);
	public int visibleTimer = 0;
	public boolean visible = true;

	/**
	 * Leaves running false and sheet null, so only the other constructor starts an effect.
	 */
	public FlashEffect() {
		
	}

	public FlashEffect(int startX, int startY, Image sheet, int width, int height, int flashTotal) {
		this.sheet = sheet;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		this.flashTotal = flashTotal;
		this.screenX = this.startX;
		this.screenY = this.startY;
		super.boundsWidth = this.width;
		super.boundsHeight = this.height;
		this.running = true;
	}

	public final void draw(Graphics g) {
		if (this.visible) {
			DrawUtil.drawFrame(this.sheet, this.flashCount, this.flashTotal, this.width, this.height, g, this.screenX,
					this.screenY);
		}
	}

	/**
	 * Visibility runs first, so a tick that ends a flash interval shows the image again even if
	 * the same tick hid it.
	 */
	public final void update(int delta) {
		this.updateVisibility(delta);
		this.updateFlash(delta);
	}

	private void updateVisibility(int delta) {
		this.visibleTimer = Fixed.add(this.visibleTimer, delta);
		if (Fixed.hasReached(this.visibleTimer, this.visibleDuration)) {
			this.visible = false;
		}
	}

	private void updateFlash(int delta) {
		this.flashTimer = Fixed.add(this.flashTimer, delta);
		if (Fixed.hasReached(this.flashTimer, this.flashInterval)) {
			this.flashTimer = 0;
			this.flashCount++;
			this.visible = true;
			this.visibleTimer = 0;
		}

		if (this.flashCount == this.flashTotal) {
			this.running = false;
		}
	}
	
}
