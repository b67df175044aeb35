/*
 * A high-score name entry screen. It has five letter slots, each cycling through a fixed alphabet,
 * plus a final "done" slot at index `nameLength`. The owner moves the cursor with `nextSlot` and
 * `prevSlot`, changes letters with `nextChar` and `prevChar`, and calls `markDone`, which sets
 * `done` only when the cursor is on the done slot. It then calls `getName`. `drawScreen` paints
 * the title, the prompt, the letters, and animated arrows above and below the selected letter. It
 * advances the arrow animation using the time passed to each draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameEntryScreen {
    public int frameWidth = 7;
    public int frameHeight = 7;

    public boolean done;
    public int cursor = 0;
    /**
     * Slots 0 to 4 hold letters. Cursor value 5 is the done button.
     */
    public int nameLength = 5;

    public String[] nameChars;

    public int width = 0;
    public int height = 0;

    public int titleY = 30;
    public int charSpacing = 5;
    public int lineSpacing = 5;
    public String sampleChar = "W";

    public String titleLabel = "高分记录!";
    public String promptLabel = "输入你的姓名。";
    public String doneLabel = "完成";

    public int frameGap = 2;

    public int[] letterIndices;
    public String[] alphabet = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", ".", "/", ",", ":", "-", "_", "*", "=", };

    public Font promptFont = null;
    public Font boldFont = null;

    public int scrollThreshold = Fixed.fromParts(0, 250);

    public int scrollAccum = 0;
    /**
     * This is the current arrow animation frame. It ranges from 0 to `frameCount - 1`, and the
     * arrows above the letter use the same offset plus `frameCount`.
     */
    public int frameOffset = 0;
    public int frameCount = 3;
    public boolean scrollingForward = true;
    public int titleColor = 12764156;
    public int normalColor = 0xffffff;
    public int selectedColor = 16644923;
    public int backgroundColor = 0;

    public Image frameImage = null;

    public NameEntryScreen(int width, int height, Font promptFont, Font boldFont, Image frames, int frameCount) {
        this.done = false;

        this.frameCount = 3;

        this.frameImage = frames;
        this.promptFont = promptFont;
        this.boldFont = boldFont;
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;

        // Frame height comes from the sheet, so the sheet is expected to be a single row of 6
        // frames, each 7 pixels wide.
        this.frameHeight = frames.getHeight();

        this.letterIndices = new int[this.nameLength];
        this.nameChars = new String[this.nameLength];

        for (int i = 0; i < this.nameChars.length; i++) {
            this.nameChars[i] = this.alphabet[0];
            this.letterIndices[i] = 0;
        }
    }

    /**
     * Ping-pongs the animation frame at each threshold. With `frameCount` 3 it goes 0, 1, 2, 1, 0,
     * 1, 2. Overshooting to 3 or -1 is turned straight back to 1.
     */
    private void scroll(int delta) {
        this.scrollAccum = Fixed.add(this.scrollAccum, delta);

        if (Fixed.hasReached(this.scrollAccum, this.scrollThreshold)) {
            this.scrollAccum = 0;

            if (this.scrollingForward) {
                this.frameOffset++;
                if (this.frameOffset == this.frameCount) {
                    this.frameOffset = this.frameCount - 2;
                    this.scrollingForward = false;
                }

                return;
            }

            this.frameOffset--;
            if (this.frameOffset == -1) {
                this.frameOffset = 1;
                this.scrollingForward = true;
            }
        }
    }

    public final void nextChar() {
        // The slot after the last letter is the "done" button and has no letter.
        if (this.cursor < this.nameLength) {
            this.letterIndices[this.cursor]++;
            // Wraps around the 34-entry alphabet in both directions.
            if (this.letterIndices[this.cursor] >= this.alphabet.length) {
                this.letterIndices[this.cursor] = 0;
            }

            this.nameChars[this.cursor] = this.alphabet[this.letterIndices[this.cursor]];
        }
    }

    public final void prevChar() {
        // The slot after the last letter is the "done" button and has no letter.
        if (this.cursor < this.nameLength) {
            this.letterIndices[this.cursor]--;

            if (this.letterIndices[this.cursor] < 0) {
                this.letterIndices[this.cursor] = this.alphabet.length - 1;
            }

            this.nameChars[this.cursor] = this.alphabet[this.letterIndices[this.cursor]];
        }
    }

    public final void nextSlot() {
        this.cursor++;

        // The cursor cycles through six positions, 0 to 5, so moving past the done button returns
        // to the first letter.
        if (this.cursor > this.nameLength) {
            this.cursor = 0;
        }
    }

    public final void prevSlot() {
        this.cursor--;

        if (this.cursor < 0) {
            this.cursor = this.nameLength;
        }
    }

    public final void markDone() {
        if (this.cursor == this.nameLength) {
            this.done = true;
        }
    }

    public final String getName() {
        String result = "";

        for (int i = 0; i < this.nameLength; i++) {
            result = new StringBuffer().append(result).append(this.nameChars[i]).toString();
        }

        return result;
    }

    public final void drawScreen(Graphics g, int deltaTime) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.width, this.height);
        g.setFont(this.boldFont);
        g.setColor(this.titleColor);
        scroll(deltaTime);

        int drawY = this.titleY;
        String label = this.titleLabel;

        int labelWidth = g.getFont().stringWidth(label);

        int labelHeight = g.getFont().getHeight();
        int labelX = (this.width - labelWidth) / 2;

        g.drawString(label, labelX, drawY, Graphics.TOP | Graphics.LEFT);

        drawY += labelHeight + this.lineSpacing;

        g.setFont(this.promptFont);

        int promptWidth = g.getFont().stringWidth(this.promptLabel);

        int promptHeight = g.getFont().getHeight();
        int promptX = (this.width - promptWidth) / 2;

        g.drawString(this.promptLabel, promptX, drawY, Graphics.TOP | Graphics.LEFT);

        drawY += promptHeight + this.lineSpacing;

        g.setFont(this.boldFont);

        int sampleWidth = g.getFont().stringWidth(this.sampleChar);

        int sampleHeight = g.getFont().getHeight();
        // Every slot is as wide as "W", so letters of different widths stay on a fixed grid. For
        // example, with a glyph width of 10 and spacing of 5, five slots take 70 pixels, which
        // gives a `startX` of 53 on a 176-pixel screen.
        int totalWidth = (sampleWidth * this.nameLength) + ((this.nameLength - 1) * this.charSpacing);
        int startX = (this.width - totalWidth) / 2;

        int upFrame = this.frameOffset + this.frameCount;
        int downFrame = this.frameOffset;

        // The arrow is centred over the slot. For example, with cursor 2 and the figures above,
        // `frameX` is 53 + 1 + 20 + 10 = 84.
        int frameLeftOffset = (sampleWidth - this.frameWidth) / 2;
        int frameX = startX + frameLeftOffset + (this.cursor * sampleWidth) + (this.cursor * this.charSpacing);
        int frameY = drawY;

        // Arrows are drawn only while a letter slot is selected. On the done slot, the done label
        // takes the selected colour instead.
        if (this.cursor < this.nameLength) {
            DrawUtil.drawFrame(this.frameImage, upFrame, 6, this.frameWidth, this.frameHeight, g, frameX, frameY);
        }

        drawY += this.frameHeight + this.frameGap;

        int i = 0;
        while (i < this.nameLength) {
            if (this.cursor == i) {
                g.setColor(this.selectedColor);
            } else {
                g.setColor(this.normalColor);
            }

            String letter = this.nameChars[i];

            int letterWidth = g.getFont().stringWidth(letter);
            int letterX = startX + (i * sampleWidth) + ((sampleWidth - letterWidth) / 2) + (i * this.charSpacing);

            g.drawString(letter, letterX, drawY, Graphics.TOP | Graphics.LEFT);
            i++;
        }

        drawY += sampleHeight + this.frameGap;

        frameY = drawY;

        if (this.cursor < this.nameLength) {
            DrawUtil.drawFrame(this.frameImage, downFrame, 6, this.frameWidth, this.frameHeight, g, frameX, frameY);
        }

        g.setFont(this.promptFont);

        g.getFont().getHeight();

        if (this.cursor == this.nameLength) {
            g.setColor(this.selectedColor);
        } else {
            g.setColor(this.normalColor);
        }

        String doneLabel = this.doneLabel;
        int doneWidth = g.getFont().stringWidth(doneLabel);

        // The done label sits below the lower arrow row, leaving room for it even when no arrow is
        // drawn.
        int buttonY = drawY + this.frameHeight + this.lineSpacing;
        int buttonX = (this.width - doneWidth) / 2;

        g.drawString(doneLabel, buttonX, buttonY, Graphics.TOP | Graphics.LEFT);
    }
}
