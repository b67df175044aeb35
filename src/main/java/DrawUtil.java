/*
 * Drawing helpers for a phone canvas. `drawFrame` draws one cell of a sprite sheet. It narrows the
 * clip to that cell within the current clip, offsets the whole sheet so the cell lands at the
 * target point, and then restores the caller's clip. `fillGradient` paints a stepped colour ramp
 * in blocks, using fixed-point colour channels. `createButtonImage` builds a button bitmap from
 * that gradient and plain fills.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;

    public static final void drawFrame(Image sheet, int frame, int sheetColumns, int frameWidth, int frameHeight, Graphics g, int drawX, int drawY) {
        int srcColumn;
        int cut;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int dstX = drawX;
        int dstY = drawY;
        int srcRow = 0;
        // Frames are numbered row by row. For example, frame 7 on a 3-column sheet is row 2,
        // column 1, with its source at (1·frameWidth, 2·frameHeight).
        if (frame > sheetColumns - 1) {
            srcRow = frame / sheetColumns;
            srcColumn = frame % sheetColumns;
        } else {
            srcColumn = frame;
        }
        int srcX = srcColumn * frameWidth;
        int srcY = srcRow * frameHeight;

        // The cell is cut back to fit inside the existing clip. Each cut is floored at zero, so a
        // cell that is fully outside gets an empty clip and draws nothing.
        if (dstY + frameHeight > clipY + clipH) {
            int delta = (dstY + frameHeight) - (clipY + clipH);
            frameHeight -= delta;
            if (frameHeight < 0) {
                frameHeight = 0;
            }
        }

        if (dstX + frameWidth > clipX + clipW) { //RIGHT SIDE CLIPPED
            int delta = (dstX + frameWidth) - (clipX + clipW);
            frameWidth -= delta;

            if (frameWidth < 0)
            {
                frameWidth = 0;
            }
        }

        // Trimming the left side also moves the source start. For example, with the clip starting
        // at 0, `drawX` -5 and width 16, the cut is 5, the width becomes 11, `srcX` grows by 5 and
        // `dstX` becomes 0.
        if (dstX < clipX) { // LEFT SIDE CLIPPED
            cut = clipX - dstX;
            frameWidth -= cut;
            srcX += cut;
            dstX = clipX;

            if (frameWidth < 0) {
                frameWidth = 0;
            }
        }

        if (dstY < clipY) { // TOP SIDE CLIPPED
            cut = clipY - dstY;
            frameHeight -= cut;
            srcY += cut;
            dstY = clipY;

            if (frameHeight < 0) {
                frameHeight = 0;
            }
        }

        // The sheet is drawn at `dstX - srcX`, so only the chosen cell shows through the narrowed
        // clip. The caller's clip is then put back for later drawing.
        g.setClip(dstX, dstY, frameWidth, frameHeight);
        g.drawImage(sheet, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static final void fillGradient(Graphics g, int iStartRed, int iStartGreen, int iStartBlue, int iEndRed, int iEndGreen, int iEndBlue, int x, int y, int iWidth, int iHeight, int iDirection) {
        fillGradient(g, iStartRed, iStartGreen, iStartBlue, iEndRed, iEndGreen, iEndBlue, x, y, iWidth, iHeight, iDirection, 6);
    }

    /**
     * Interpolates from the start colour to the end colour over (length / blockSize) steps. For
     * example, a width of 60 with blocks of 6 gives 10 steps, so red going from 0 to 200 rises by
     * 20 per block.
     */
    public static final void fillGradient(Graphics g, int iStartRed, int iStartGreen, int iStartBlue, int iEndRed, int iEndGreen, int iEndBlue, int x, int y, int iWidth, int iHeight, int iDirection, int iBlockSize) {
        int fP8DiffRed = Fixed.fromInt(iEndRed - iStartRed);
        int fP8DiffGreen = Fixed.fromInt(iEndGreen - iStartGreen);
        int fP8DiffBlue = Fixed.fromInt(iEndBlue - iStartBlue);
        int i = 0;
        int fP8ColorParts = iDirection == HORIZONTAL ? Fixed.fromInt(iWidth / iBlockSize) : Fixed.fromInt(iHeight / iBlockSize);
        int fP8GradientRed = Fixed.divide(fP8DiffRed, fP8ColorParts);
        int fP8GradientGreen = Fixed.divide(fP8DiffGreen, fP8ColorParts);
        int fP8GradientBlue = Fixed.divide(fP8DiffBlue, fP8ColorParts);
        int iRed = Fixed.fromInt(iStartRed);
        int iGreen = Fixed.fromInt(iStartGreen);
        int iBlue = Fixed.fromInt(iStartBlue);
        if (iDirection == HORIZONTAL) {
            int iX = 0;
            while (iX < iWidth) {
                g.setColor(Fixed.toInt(iRed), Fixed.toInt(iGreen), Fixed.toInt(iBlue));
                int i2 = iBlockSize;
                // The last block is trimmed so that the fill never goes past the given width or
                // height.
                if (iX + i2 > iWidth) {
                    i2 = iWidth - iX;
                }
                g.fillRect(x + iX, y, i2, iHeight);
                iRed = Fixed.add(iRed, fP8GradientRed);
                iGreen = Fixed.add(iGreen, fP8GradientGreen);
                iBlue = Fixed.add(iBlue, fP8GradientBlue);
                iX += iBlockSize;
            }
            return;
        }
        while (i < iHeight) {
            g.setColor(Fixed.toInt(iRed), Fixed.toInt(iGreen), Fixed.toInt(iBlue));
            int i3 = iBlockSize;
            if (i + i3 > iHeight) {
                i3 = iHeight - i;
            }
            g.fillRect(x, y + i, iWidth, i3);
            iRed = Fixed.add(iRed, fP8GradientRed);
            iGreen = Fixed.add(iGreen, fP8GradientGreen);
            iBlue = Fixed.add(iBlue, fP8GradientBlue);
            i += iBlockSize;
        }
    }

    /**
     * The left half gets gradients: a full-height one and an inner one 3 pixels in from the top
     * and bottom. The right half repeats the end colours as flat fills. Two outline rectangles
     * finish it.
     */
    public static final Image createButtonImage(int width, int height) {
        Image buttonImage = Image.createImage(width, height);
        Graphics g = buttonImage.getGraphics();
        // The right part takes `width - halfWidth`, so an odd pixel goes there. For example, a
        // width of 101 splits into 50 and 51.
        int halfWidth = width / 2;
        int iLeftWidth = width - halfWidth;
        fillGradient(g, 213, 0, 0, 213, 152, 0, 0, 0, halfWidth, height, HORIZONTAL);
        fillGradient(g, 247, 3, 28, 255, 208, 43, 0, 3, halfWidth, height - 6, HORIZONTAL);
        g.setColor(213, 152, 0);
        g.fillRect(halfWidth, 0, iLeftWidth, height);
        g.setColor(255, 208, 43);
        g.fillRect(halfWidth, 3, iLeftWidth, height - 6);
        g.setColor(179, 32, 32);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(0);
        g.drawRect(1, 1, width - 3, height - 3);
        return buttonImage;
    }
}
