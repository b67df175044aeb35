/*
 * A sprite drawn from a two-column sheet that starts at a random spot around a rectangle. Each
 * frame it moves by its `Cursor` velocity. Once it has gone far enough past the left side, it
 * jumps back beyond the right edge of the bounds at a new random height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSprite extends Cursor {
    private Image image;

    public Rect bounds;

    public int frameWidth;
    public int frameHeight;
    public int frameIndex;

    public FrameSprite(){
    this.image = null;
    this.frameWidth = 0;
    this.frameHeight = 0;
    this.frameIndex = 0;
}

    public FrameSprite(Rect bounds, int nX, int nY, int initialVelocity, Image image, int frameIndex, int frameWidth, int frameHeight) {
        this.image = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.frameIndex = 0;
        this.bounds = bounds;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameIndex = frameIndex;
        setPosition(fitX(this.frameWidth, this.bounds.x, this.bounds.width), fitY(this.frameHeight, this.bounds.y, this.bounds.height));
        this.factorX = 1;
        this.factorY = 1;
        this.image = image;
    }

    public final void render(int deltaTime, Graphics graphics2d) {
        // The wrap happens only after the sprite is 25 units further left than its own width, so
        // it is fully off to the left. It then reappears just past the right edge of the bounds.
        if (Fixed.atMost(this.position.posX, Fixed.fromInt(-this.frameWidth - 25))) {
            this.position.posX = Fixed.fromInt(this.bounds.x + this.bounds.width + this.frameWidth);
            this.position.posY = Fixed.fromInt(fitY(this.frameHeight, this.bounds.y, this.bounds.height));
        }
        update(deltaTime);
        DrawUtil.drawFrame(this.image, this.frameIndex, 2, this.frameWidth, this.frameHeight, graphics2d, Fixed.toInt(this.position.posX), Fixed.toInt(this.position.posY));
    }

    /**
     * Keeps the whole frame inside the vertical span of the bounds.
     */
    public final int fitY(int spriteHeight, int yOffset, int availableHeight) {
        return Range.random(yOffset, (yOffset + availableHeight) - spriteHeight);
    }

    /**
     * The start x can lie past the right edge, by up to the sprite width plus 15.
     */
    public final int fitX(int spriteWidth, int xOffset, int availableWidth) {
        return Range.random(xOffset, xOffset + availableWidth + spriteWidth + 15);
    }
}
