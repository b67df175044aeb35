/*
 * Lays out a vertical list of text, image and spacer blocks in a panel, with scroll arrow strips
 * above and below it and an optional scrollbar, and draws it each frame. The add methods append
 * TextBlocks and sum their heights into itemHeight, which scrollUp, scrollDown and paint compare
 * with visibleHeight to decide whether there is anything to scroll. scrollPos is the fixed-point
 * screen y of the first block: it starts at panelY and falls as content moves up, so its offset
 * from panelY runs from 0 down to visibleHeight minus itemHeight. paint advances auto-scroll and
 * the arrow animation by the elapsed fixed-point time, so it is meant to be called once per frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel {
    public int totalWidth;
    public int totalHeight;
    public int panelX;
    public int panelY;
    public int panelWidth;
    /**
     * Height of the list area alone, without the two arrow strips.
     */
    public int visibleHeight;
    public Vector items;
    public TextStyle font;
    public TextStyle altFont;
    public int scrollbarWidth;
    public int scrollStep;
    public int scrollPos;
    public boolean visible;
    public static int lineSpacing = 2;
    /**
     * Sum of the heights of the blocks added through the add methods.
     */
    public int itemHeight;
    public int itemSpacing;
    public int backColor;
    public int itemXOffset;
    /**
     * When set, paint moves the content up on its own once holdTimer has run below zero.
     */
    public boolean autoScroll;
    public int scrollInterval;
    public int scrollTime;
    public int arrowWidth;
    public int arrowHeight;
    /**
     * Current arrow frame, bouncing between 0 and arrowAnimLimit - 1; the up arrow uses the same
     * frames shifted by arrowAnimLimit.
     */
    public int arrowAnim;
    public int arrowAnimLimit;
    public Image arrowImg;
    public int holdTime;
    public int holdTimer;
    public int scrollVelocity;
    public boolean arrowDirection;
    public boolean hasOverlay;
    public int overlayX;
    public int overlayY;
    public Image overlayImg;
    public boolean hasBackground;
    public int bgStartX;
    public int bgStartY;
    public int bgOffsetX;
    public int bgOffsetY;
    public int bgWidth;
    public int bgHeight;
    public int bgStyle;
    public boolean scrollEnabled;
    public boolean showBorder;
    public int arrowImgHeight;
    /**
     * atEnd and atStart are set by the scroll methods and paint, and hide the down and up arrows
     * respectively.
     */
    public boolean atEnd;
    public boolean atStart;

    /**
     * Sets only the default tuning values; the item vector, fonts and geometry are set by the full
     * constructor.
     */
    public ListPanel() {
        this.scrollbarWidth = 6;
        this.scrollStep = 0;
        this.scrollPos = 0;
        this.visible = true;
        this.itemHeight = 0;
        this.itemSpacing = 10;
        this.backColor = 0;
        this.itemXOffset = 0;
        this.autoScroll = false;
        this.scrollInterval = Fixed.fromParts(0, 250);
        this.scrollTime = 0;
        this.arrowWidth = 7;
        this.arrowHeight = 7;
        this.arrowAnim = 0;
        this.arrowAnimLimit = 3;
        this.arrowImg = null;
        this.holdTime = Fixed.fromParts(0, 500);
        this.scrollVelocity = Fixed.toFixed(10);
        this.arrowDirection = true;
        this.hasBackground = false;
        this.bgStartX = 0;
        this.bgStartY = 0;
        this.bgOffsetX = 0;
        this.bgOffsetY = 0;
        this.bgWidth = 0;
        this.bgHeight = 0;
        this.bgStyle = 0;
        this.scrollEnabled = false;
        this.showBorder = true;
        this.atEnd = false;
        this.atStart = true;
    }

    /**
     * Centres the panel on both axes, so no position is needed.
     */
    public ListPanel(int screenWidth, int screenHeight, int width, int height, TextStyle font, TextStyle altFont, Image overlay, Image arrows, boolean scrollEnabled, boolean showBorder) {
        this(true, true, 0, 0, screenWidth, screenHeight, width, height, font, altFont, overlay, arrows, scrollEnabled, showBorder);
    }

    public ListPanel(boolean centerX, boolean centerY, int x, int y, int screenWidth, int screenHeight, int width, int height, TextStyle font, TextStyle altFont, Image overlay, Image arrows, boolean scrollEnabled, boolean showBorder) {
        this.scrollbarWidth = 6;
        this.scrollStep = 0;
        this.scrollPos = 0;
        this.visible = true;
        this.itemHeight = 0;
        this.itemSpacing = 10;
        this.backColor = 0;
        this.itemXOffset = 0;
        this.autoScroll = false;
        this.scrollInterval = Fixed.fromParts(0, 250);
        this.scrollTime = 0;
        this.arrowWidth = 7;
        this.arrowHeight = 7;
        this.arrowAnim = 0;
        this.arrowAnimLimit = 3;
        this.arrowImg = null;
        this.holdTime = Fixed.fromParts(0, 500);
        this.scrollVelocity = Fixed.toFixed(10);
        this.arrowDirection = true;
        this.hasBackground = false;
        this.bgStartX = 0;
        this.bgStartY = 0;
        this.bgOffsetX = 0;
        this.bgOffsetY = 0;
        this.bgWidth = 0;
        this.bgHeight = 0;
        this.bgStyle = 0;
        this.scrollEnabled = false;
        this.showBorder = true;
        this.atEnd = false;
        this.atStart = true;
        // The hold timer starts full, so auto-scroll waits holdTime before it moves.
        this.holdTimer = this.holdTime;
        this.totalWidth = screenWidth;
        this.totalHeight = screenHeight;
        this.showBorder = showBorder;
        this.itemXOffset = 0;
        this.arrowImg = arrows;
        this.panelWidth = width;
        this.scrollEnabled = scrollEnabled;
        this.arrowImgHeight = arrows.getHeight();
        // room for the scroll arrows above and below the panel
        this.visibleHeight = height - this.arrowImgHeight * 2;
        // Clamp the panel to the screen before centring so the centring offsets are never
        // negative.
        if (this.panelWidth > this.totalWidth) {
            this.panelWidth = this.totalWidth;
        }

        if (this.visibleHeight > this.totalHeight) {
            this.visibleHeight = this.totalHeight;
        }

        if (centerX) {
            this.panelX = (this.totalWidth - this.panelWidth) / 2;
        } else {
            this.panelX = x;
        }

        // Example: a 176-pixel screen, height 120 and an 8-pixel arrow image give visibleHeight
        // 104 and panelY 36, leaving the arrow strips at 28 and 140. When not centred, y is the
        // top of the upper arrow strip, so the list starts one arrow height lower.
        if (centerY) {
            this.panelY = (this.totalHeight - this.visibleHeight) / 2;
        } else {
            this.panelY = y + this.arrowImgHeight;
        }

        // The scrollbar is carved out of the given width, so text wraps narrower when scrolling is
        // enabled.
        if (this.scrollEnabled) {
            this.panelWidth -= this.scrollbarWidth;
        }

        this.overlayImg = overlay;
        this.altFont = altFont;
        this.font = font;
        this.items = new Vector();
        // Content starts at the panel top, which is a scroll offset of zero.
        this.scrollPos = Fixed.toFixed(this.panelY);
        // Each key press scrolls a quarter of the visible height, for example 26 pixels for 104.
        this.scrollStep = this.visibleHeight / 4;
    }

    /**
     * Switches paint from a plain fill to DrawUtil.fillGradient, to which these values are passed
     * unchanged.
     */
    public final void enableBackground(int offsetX, int offsetY, int width, int startX, int startY, int height, int style) {
        this.hasBackground = true;
        this.bgStyle = style;
        this.bgStartY = startY;
        this.bgStartX = startX;
        this.bgHeight = height;
        this.bgWidth = width;
        this.bgOffsetY = offsetY;
        this.bgOffsetX = offsetX;
    }

    public final boolean isFinished() {
        return false;
    }

    /**
     * Calls clearImage only on image blocks; text and spacer blocks are left as they are.
     */
    public final void release() {
        for (int index = 0; index < this.items.size(); ++index) {
            TextBlock block = (TextBlock) this.items.elementAt(index);
            if (block.type == TextBlock.TYPE_IMAGE) {
                block.clearImage();
            }
        }

    }

    /**
     * The overlay is drawn by paint under a full-screen clip, so it may lie outside the panel.
     */
    public final void setOverlay(Image image, int x, int y) {
        this.hasOverlay = true;
        this.overlayX = x;
        this.overlayY = y;
        this.overlayImg = image;
    }

    /**
     * Adds a block that paint fills with the blast pattern chosen by patternId. Unlike addText and
     * addImage, it sets the indent whether or not scrolling is enabled.
     */
    public final TextBlock addSpacer(int height, int patternId, int align) {
        this.itemHeight += height;
        TextBlock block = new TextBlock(patternId, height, align);
        this.items.addElement(block);
        // While content fits, paint draws no scrollbar and widens the fill by its width, so items
        // shift right by half of it to stay centred.
        if (this.itemHeight <= this.visibleHeight) {
            this.itemXOffset = this.scrollbarWidth / 2;
        } else {
            this.itemXOffset = 0;
        }

        return block;
    }

    /**
     * Text wrapping width: the panel width less an itemSpacing margin on each side.
     */
    public final int getItemWidth() {
        return this.panelWidth - this.itemSpacing * 2;
    }

    /**
     * Style 0 picks font and any other value picks altFont; the block wraps to the item width.
     */
    public final TextBlock addText(String text, int align, int style) {
        TextStyle textStyle = null;
        if (style == 0) {
            textStyle = this.font;
        } else {
            textStyle = this.altFont;
        }

        TextBlock block = new TextBlock(text, textStyle, align, this.panelWidth - this.itemSpacing * 2, this.visibleHeight, style);
        this.items.addElement(block);
        this.itemHeight += block.getBlockHeight();
        // Reset the indent, then recompute it only when a scrollbar column exists.
        this.itemXOffset = 0;
        if (this.scrollEnabled) {
            if (this.itemHeight <= this.visibleHeight) {
                this.itemXOffset = this.scrollbarWidth / 2;
            } else {
                this.itemXOffset = 0;
            }
        }

        return block;
    }

    public final TextBlock addImage(Image image, int align) {
        TextBlock block = new TextBlock(image, align);
        this.items.addElement(block);
        this.itemHeight += block.getBlockHeight();
        if (this.scrollEnabled) {
            if (this.itemHeight <= this.visibleHeight) {
                this.itemXOffset = this.scrollbarWidth / 2;
            } else {
                this.itemXOffset = 0;
            }
        }

        return block;
    }

    /**
     * Moves content up by scrollStep, or by less when less remains, and never past the offset
     * where the last block meets the panel bottom. Example: itemHeight 300 and visibleHeight 104
     * give minOffset -196. At offset -180 the remaining 16 is below a step of 26, so the move is
     * 16; at -196 nothing moves and atEnd is set.
     */
    public final void scrollDown() {
        this.atStart = false;
        this.atEnd = false;
        int minOffset = (this.itemHeight - this.visibleHeight) * -1;
        int offset = Fixed.toInt(this.scrollPos) - this.panelY;
        if (offset > minOffset) {
            int remaining = offset - minOffset;
            if (remaining < this.scrollStep) {
                this.scrollPos = Fixed.sub(this.scrollPos, Fixed.toFixed(remaining));
            } else {
                this.scrollPos = Fixed.sub(this.scrollPos, Fixed.toFixed(this.scrollStep));
            }
        } else {
            this.atEnd = true;
        }

    }

    /**
     * Mirrors scrollDown toward offset 0, and refills the hold timer so auto-scroll pauses again
     * after a manual move up.
     */
    public final void scrollUp() {
        this.atStart = false;
        this.atEnd = false;

        int distance = 0 - (Fixed.toInt(this.scrollPos) - this.panelY);
        if (distance > 0) {
            this.holdTimer = this.holdTime;
            if (distance < this.scrollStep) {
                this.scrollPos = Fixed.add(this.scrollPos, Fixed.toFixed(distance));
            } else {
                this.scrollPos = Fixed.add(this.scrollPos, Fixed.toFixed(this.scrollStep));
            }
        } else {
            this.atStart = true;
        }

    }

    public final void paint(Graphics graphics, int elapsed) {
        // Auto-scroll runs before drawing so this frame already shows the new position.
        if (this.autoScroll) {
            this.atEnd = false;
            int minOffset = (this.itemHeight - this.visibleHeight) * -1;
            int offset = Fixed.toInt(this.scrollPos) - this.panelY;
            // wait for the hold time to run out before scrolling on its own
            if (!Fixed.lessThan(this.holdTimer, 0)) {
                this.holdTimer = Fixed.sub(this.holdTimer, elapsed);
            }

            // After the hold, content moves up by scrollVelocity times elapsed until the offset
            // reaches minOffset.
            if (Fixed.lessThan(this.holdTimer, 0)) {
                if (offset > minOffset) {
                    this.atStart = false;
                    this.scrollPos = Fixed.sub(this.scrollPos, Fixed.multiply(this.scrollVelocity, elapsed));
                } else {
                    this.atEnd = true;
                    this.atStart = false;
                }
            } else if (offset > minOffset) {
                this.atStart = false;
            } else {
                this.atStart = true;
            }
        }

        // itemY is the running top of each block and advances by each block's height.
        int itemY = Fixed.toInt(this.scrollPos);
        boolean overflowing = this.itemHeight > this.visibleHeight;
        // When content fits, the fill and border also cover the scrollbar column, since no bar is
        // drawn there.
        int extraWidth = overflowing ? 0 : (this.scrollEnabled ? this.scrollbarWidth : 0);
        if (this.hasBackground) {
            DrawUtil.fillGradient(graphics, this.bgOffsetX, this.bgOffsetY, this.bgWidth, this.bgStartX, this.bgStartY, this.bgHeight, this.panelX, this.panelY, this.panelWidth + extraWidth - 1, this.visibleHeight - 1, this.bgStyle);
        } else {
            graphics.setColor(this.backColor);
            graphics.fillRect(this.panelX, this.panelY, this.panelWidth + extraWidth, this.visibleHeight);
        }

        if (this.showBorder) {
            graphics.setColor(3158064);
            graphics.drawRect(this.panelX, this.panelY, this.panelWidth + extraWidth - 1, this.visibleHeight - 1);
        }

        // The overlay is drawn before the list clip is set so that it is not cut to the panel.
        graphics.setClip(0, 0, this.totalWidth, this.totalHeight);
        if (this.hasOverlay && this.overlayImg != null) {
            graphics.drawImage(this.overlayImg, this.overlayX, this.overlayY, Graphics.TOP | Graphics.LEFT);
        }

        // Clip inside the one-pixel border so blocks that scroll partly out are cut at the panel
        // edge.
        graphics.setClip(this.panelX + 1, this.panelY + 1, this.panelWidth + this.scrollbarWidth - 2, this.visibleHeight - 2);

        TextBlock block;
        for (int index = 0; index < this.items.size(); ++index) {
            boolean onScreen;
            block = (TextBlock) this.items.elementAt(index);
            if (block.type != TextBlock.TYPE_SPACE) {
                onScreen = true;
                // onScreen only skips the drawing; the value draw returns becomes the next block's
                // y, so later blocks stay in place. The test uses the screen bounds, not the
                // panel's.
                if (itemY > this.totalHeight || itemY + block.getBlockHeight() < 0) {
                    onScreen = false;
                }

                itemY = block.draw(graphics, this.panelX, this.panelWidth, this.itemSpacing, this.itemXOffset, onScreen, itemY);
            } else {
                // Spacer blocks draw their pattern here rather than through draw, then advance by
                // their own height.
                onScreen = true;
                if (itemY > this.totalHeight || itemY + block.getBlockHeight() < 0) {
                    onScreen = false;
                }

                if (onScreen) {
                    this.paintBitmap(graphics, block.patternId, this.panelX, itemY, block.getAlign());
                }

                itemY += block.getBlockHeight();
            }
        }

        // Restore the full-screen clip so the arrow strips outside the panel can be cleared and
        // drawn.
        graphics.setClip(0, 0, this.totalWidth, this.totalHeight);
        graphics.setColor(0);
        graphics.fillRect(this.panelX, this.panelY - this.arrowImgHeight, this.panelWidth, this.arrowImgHeight);
        graphics.fillRect(this.panelX, this.panelY + this.visibleHeight, this.panelWidth, this.arrowImgHeight);
        // With arrowAnimLimit 3, the down arrow shows frames 0 to 2 and the up arrow frames 3 to 5
        // of the six-column arrow strip.
        int upFrame = this.arrowAnim + this.arrowAnimLimit;
        int downFrame = this.arrowAnim;
        int upX = this.panelX + this.panelWidth / 2;
        int upY = this.panelY - this.arrowImgHeight;
        int downX = this.panelX + this.panelWidth / 2;
        int downY = this.panelY + this.visibleHeight;
        // Arrows appear only when content overflows, and each one only while scrolling is still
        // possible in its direction.
        if (overflowing) {
            if (!this.atStart) {
                DrawUtil.drawFrame(this.arrowImg, upFrame, 6, this.arrowWidth, this.arrowHeight, graphics, upX, upY);
            }

            if (!this.atEnd) {
                DrawUtil.drawFrame(this.arrowImg, downFrame, 6, this.arrowWidth, this.arrowHeight, graphics, downX, downY);
            }
        }

        graphics.setClip(this.panelX, this.panelY, this.panelWidth + this.scrollbarWidth, this.visibleHeight);
        this.updateArrowAnim(elapsed);

        // The thumb length is the visible share of the content, and its position is the scroll
        // offset's share of the range times the free track. Example: itemHeight 300 and
        // visibleHeight 104 give a thumb of about 36 and a range of 196; at offset 98 the thumb
        // sits about 34 pixels down. overflowing keeps the range above zero, so the division is
        // defined.
        if (overflowing && this.scrollEnabled) {
            graphics.setColor(this.backColor);
            graphics.fillRect(this.panelX + this.panelWidth - 1, this.panelY, this.scrollbarWidth, this.visibleHeight - 1);
            int totalSize = Fixed.toFixed(this.itemHeight);
            int visibleSize = Fixed.toFixed(this.visibleHeight);
            int range = Fixed.sub(totalSize, visibleSize);
            int ratio = Fixed.divide(visibleSize, totalSize);
            int thumbSize = Fixed.multiply(ratio, visibleSize);
            int track = Fixed.sub(visibleSize, thumbSize);
            // The offset is zero or negative while scrolled, so its magnitude is used.
            int offset = Fixed.toFixed(Math.abs(Fixed.toInt(this.scrollPos) - this.panelY));
            int thumbY = Fixed.toInt(Fixed.multiply(Fixed.divide(offset, range), track));
            int thumbHeight = Fixed.toInt(thumbSize);
            graphics.setColor(3092795);
            graphics.fillRect(this.panelX + this.panelWidth - 1, this.panelY, this.scrollbarWidth, this.visibleHeight - 1);
            graphics.setColor(10263708);
            graphics.fillRect(this.panelX + this.panelWidth, this.panelY + thumbY, this.scrollbarWidth - 1, thumbHeight);
            graphics.setColor(6184542);
            graphics.fillRect(this.panelX + this.panelWidth, this.panelY + thumbY, this.scrollbarWidth - 2, thumbHeight - 1);
            graphics.setColor(5197647);
            graphics.drawRect(this.panelX + this.panelWidth - 1, this.panelY, this.scrollbarWidth, this.visibleHeight - 1);
        }

        graphics.setClip(0, 0, this.totalWidth, this.totalHeight);
    }

    // bounces the arrow animation frame back and forth
    private void updateArrowAnim(int elapsed) {
        // The frame steps once each time the accumulated time exceeds scrollInterval, and leftover
        // time is dropped. With arrowAnimLimit 3 the frames run 0, 1, 2, 1, 0, 1 and so on.
        this.scrollTime = Fixed.add(this.scrollTime, elapsed);
        if (Fixed.isGreater(this.scrollTime, this.scrollInterval)) {
            this.scrollTime = 0;
            if (this.arrowDirection) {
                ++this.arrowAnim;
                if (this.arrowAnim == this.arrowAnimLimit) {
                    this.arrowAnim = this.arrowAnimLimit - 2;
                    this.arrowDirection = false;
                }
            } else {
                --this.arrowAnim;
                if (this.arrowAnim == -1) {
                    this.arrowAnim = 1;
                    this.arrowDirection = true;
                }
            }
        }
    }

    /**
     * Draws a blast pattern as a grid of blastCellSize squares: cells holding 1 or 2 get their own
     * fill colour and an outline, and cells holding 0 stay empty. patternId must be one of the
     * three bomb tile ids, the only ones that set a pattern.
     */
    public final void paintBitmap(Graphics graphics, int patternId, int x, int y, int align) {
        int[][] pattern = null;
        if (patternId == GameCanvasScreen.TILE_BOMB_SMALL) {
            pattern = GameCanvasScreen.pattern3x3;
        }

        if (patternId == GameCanvasScreen.TILE_BOMB_MEDIUM) {
            pattern = GameCanvasScreen.pattern5x5;
        }

        if (patternId == GameCanvasScreen.TILE_BOMB_LARGE) {
            pattern = GameCanvasScreen.pattern7x7;
        }

        int length = pattern.length;
        int size = GameCanvasScreen.blastCellSize * length;
        int left = x;
        // Centre alignment splits the spare width, and left alignment indents by itemSpacing. In
        // both cases a pattern wider than the panel is centred on it and overhangs equally; any
        // other align leaves it at x. Example: a 7x7 pattern of 6-pixel cells is 42 wide, so
        // centring in a 160-wide panel gives x + 59.
        if (align == TextStyle.ALIGN_CENTER) {
            if (size > this.panelWidth) {
                left -= (size - this.panelWidth) / 2;
            } else {
                left += (this.panelWidth - size) / 2;
            }
        } else if (align == TextStyle.ALIGN_LEFT) {
            if (size > this.panelWidth) {
                left -= (size - this.panelWidth) / 2;
            } else {
                left += this.itemSpacing;
            }
        }

        for (int row = 0; row < pattern.length; ++row) {
            for (int col = 0; col < pattern[0].length; ++col) {
                if (pattern[row][col] != 0) {
                    if (pattern[row][col] == 1) {
                        graphics.setColor(16644923);
                    } else if (pattern[row][col] == 2) {
                        graphics.setColor(16711680);
                    }
                }

                if (pattern[row][col] != 0) {
                    graphics.fillRect(left + GameCanvasScreen.blastCellSize * col, y + GameCanvasScreen.blastCellSize * row, GameCanvasScreen.blastCellSize, GameCanvasScreen.blastCellSize);
                    graphics.setColor(8105471);
                    graphics.drawRect(left + GameCanvasScreen.blastCellSize * col, y + GameCanvasScreen.blastCellSize * row, GameCanvasScreen.blastCellSize, GameCanvasScreen.blastCellSize);
                }
            }
        }

    }
}
