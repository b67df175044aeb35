/*
 * Keeps a list of menu items and the index of the one shown. next and previous wrap that index
 * around the list, while select and replaceItem find items by label. draw centres the chosen label
 * in a band at the bottom of the screen, with an arrow at each side. Items must be added before
 * next, previous, getSelected or draw run, because those index into the list or divide by its
 * size.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The title menu: one item shown at a time at the foot of the screen, between a left and a right
// arrow (the two frames of /menuarrows.png); next and previous cycle through the items.
public final class MainMenu {
    public int menuHeight;
    private int width;
    private int height;
    private int margin = 4;
    private TextRenderer renderer;
    private Image arrows;
    private Vector items = new Vector();
    private int selected = 0;

    public MainMenu(int width, int height, TextRenderer renderer, Image arrows) {
        this.width = width;
        this.height = height;
        this.renderer = renderer;
        this.arrows = arrows;
        // The band fits the taller of a text line and the arrow image, plus a margin above and
        // below: a line of 12 and arrows of 10 give 12 + 8 = 20.
        this.menuHeight = Math.max(renderer.getLineHeight(), arrows.getHeight()) + this.margin * 2;
    }

    public final void addItem(MenuItem item) {
        this.items.addElement(item);
    }

    // Shows the item with this label, if there is one
    public final void select(String label) {
        // When several items share the label, the last one wins; when none match, the selection
        // stays as it was.
        for (int i = 0; i < this.items.size(); i++) {
            if (((MenuItem) this.items.elementAt(i)).label.equals(label)) {
                this.selected = i;
            }
        }
    }

    public final void next() {
        this.selected = (this.selected + 1) % this.items.size();
    }

    public final void previous() {
        // Adding the size first keeps the sum non-negative, so with 3 items, 0 goes to (0 + 3 - 1)
        // % 3 = 2 rather than -1.
        this.selected = (this.selected + this.items.size() - 1) % this.items.size();
    }

    public final String getSelected() {
        return ((MenuItem) this.items.elementAt(this.selected)).label;
    }

    public final void replaceItem(String oldLabel, String newLabel) {
        for (int i = 0; i < this.items.size(); i++) {
            MenuItem item = (MenuItem) this.items.elementAt(i);
            if (item.label.equals(oldLabel)) {
                item.label = newLabel;
            }
        }
    }

    public final void draw(Graphics g, int delta) {
        int top = this.height - this.menuHeight;
        String label = this.getSelected();
        int labelX = (this.width - this.renderer.measureWidth(label)) / 2;
        this.renderer.drawHighlighted(g, labelX, top + (this.menuHeight - this.renderer.getLineHeight()) / 2, label);

        // The two frames sit side by side, so each is half the image width.
        int arrowWidth = this.arrows.getWidth() / 2;
        int arrowHeight = this.arrows.getHeight();
        int arrowY = top + (this.menuHeight - arrowHeight) / 2;
        DrawUtil.drawFrame(this.arrows, 0, 2, arrowWidth, arrowHeight, g, this.margin, arrowY);
        DrawUtil.drawFrame(this.arrows, 1, 2, arrowWidth, arrowHeight, g, this.width - this.margin - arrowWidth, arrowY);
    }
}
