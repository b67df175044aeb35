/*
 * Draws strings in one MIDP font and colour, plain, with an eight-way dark outline, or with a
 * vertical colour gradient, and measures them for layout. Every draw method leaves the Graphics
 * colour as it found it, and drawGradient also restores the clip. When uppercase is set, the
 * drawing methods and measureWidth convert the string first.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer extends TextStyle {

    public Font font;
    public int color = 12764156;
    public boolean uppercase = false;
    /**
     * Selectors for drawStyled; any other value falls through to the green-to-grey gradient.
     */
    public static int STYLE_ERROR = 0;
    public static int STYLE_SELECTED = 1;


    public TextRenderer(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public final int getLineHeight() {
        return this.font.getHeight();
    }
	
	public final int getSpaceWidth() {
		return this.font.stringWidth(" ");
	}

    public final int draw(Graphics g, int x, int y, String str) {
        return this.drawPlain(g, x, y, str, true);
    }

    /**
     * Returns the pixel width of the string as drawn, after any uppercase conversion.
     */
    public final int drawPlain(Graphics g, int x, int y, String str, boolean uppercase) {
        int oldColor = g.getColor();
        
        if (this.uppercase) {
            str = str.toUpperCase();
        }
        
        g.setFont(this.font);
        g.setColor(this.color);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
        int width = this.font.stringWidth(str);
        g.setColor(oldColor);
        return width;
    }

	public final int drawHighlighted(Graphics g, int x, int y, String str) {
		return this.drawStyled(g, x, y, str, STYLE_SELECTED);
	}

    public final int drawOutlined(Graphics g, int x, int y, String str, boolean selected) {
        
        if (this.uppercase) {
            str = str.toUpperCase();
        }
        
        int oldColor = g.getColor();
        g.setFont(this.font);
        // The string is stamped in near-black at the eight one-pixel neighbours to form an
        // outline, then the face goes on top. The returned width adds 2 for the outline.
        g.setColor(12, 12, 12);
        g.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(oldColor);
        
        if (selected) {
            this.drawStyled(g, x, y, str, STYLE_SELECTED);
        } else {
            // Unselected text is drawn in the colour that was current on entry.
            g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
        }
        
        return this.font.stringWidth(str) + 2;
    }

    public final int drawStyled(Graphics g, int x, int y, String str, int type) {
        if (type == STYLE_SELECTED) {
            // Each style fades top to bottom from the first RGB triple to the second; selected
            // runs from 117,131,181 to white.
            return this.drawGradient(g, x, y, str, 117, 131, 181, 255, 255, 255);
        } else {
            return type == STYLE_ERROR ? 
                this.drawGradient(g, x, y, str, 217, 90, 87, 255, 255, 255) :
                this.drawGradient(g, x, y, str, 112, 217, 87, 204, 204, 204);
        }
    }

    // Draws the string one pixel row at a time, fading from the first colour to the second
    public final int drawGradient(Graphics g, int x, int y, String str, int r1, int g1, int b1, int r2, int g2, int b2) {
        int oldColor = g.getColor();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (this.uppercase) {
            str = str.toUpperCase();
        }
        
        int deltaRed = Fixed.toFixed(r2 - r1);
        int deltaGreen = Fixed.toFixed(g2 - g1);
        int deltaBlue = Fixed.toFixed(b2 - b1);
        g.setFont(this.font);
        
        int step = 1;
        int height = this.font.getHeight();
        int fixedHeight = Fixed.toFixed(height);
        // The per-row change is each channel's difference divided by the font height in fixed
        // point. For example, red from 117 to 255 over a 10-pixel font rises 13.8 per row, so the
        // last row is about 241.
        int stepRed = Fixed.divide(deltaRed, fixedHeight);
        int stepGreen = Fixed.divide(deltaGreen, fixedHeight);
        int stepBlue = Fixed.divide(deltaBlue, fixedHeight);
        int red = Fixed.toFixed(r1);
        int green = Fixed.toFixed(g1);
        int blue = Fixed.toFixed(b1);
        int width = this.font.stringWidth(str);
        
        for (int row = 0; row < height; row += step) {
            g.setColor(Fixed.toInt(red), Fixed.toInt(green), Fixed.toInt(blue));
            if (row + step > height) {
                step = height - row;
            }
            
            int rowY = y + row;
            // Rows outside the clip on entry are skipped. Each visible row clips to a one-pixel
            // band and redraws the whole string at y, so only that row's pixels take the current
            // colour.
            if (rowY >= clipY && rowY < clipY + clipHeight) {
                g.setClip(x, y + row, width, step);
                g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
            }
            
            red = Fixed.add(red, stepRed);
            green = Fixed.add(green, stepGreen);
            blue = Fixed.add(blue, stepBlue);
        }
        
        g.setColor(oldColor);
        // Restores the caller's clip, which the per-row setClip calls replaced.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return width;
    }

    /**
     * Trims before measuring, so leading or trailing spaces add no width; TextBlock measures each
     * word and centred line with it.
     */
    public final int measureWidth(String str) {
        if (this.uppercase) {
            str = str.toUpperCase();
        }
        return this.font.stringWidth(str.trim());
    }
}
