import javax.microedition.lcdui.Graphics;

// A way of drawing and measuring text; TextRenderer draws with a Font.
public abstract class TextStyle {
    public static int ALIGN_LEFT = 0;
    public static int ALIGN_CENTER = 1;

    // Text blocks pick the body font for plain text and highlight headings
    public static int STYLE_PLAIN = 0;
    public static int STYLE_HEADING = 1;

    // Draws str at x, y and returns its width
    public abstract int draw(Graphics g, int x, int y, String str);

    public abstract int measureWidth(String str);

    public abstract int getSpaceWidth();

    public abstract int getLineHeight();
}
