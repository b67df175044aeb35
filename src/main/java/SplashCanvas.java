/*
 * A full-screen canvas that makes itself the current display as soon as it is built. On each paint
 * it fills the clip area with black and centres a logo loaded from the resources. If the image
 * cannot be loaded, only the black fill appears.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    public int width;
    public int height;
    private Display display;

    public SplashCanvas(Display display) {
        this.width = -1;
        this.height = -1;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.display = display;
        super.setFullScreenMode(true);
        display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        Image image = null;

        try {
            // The logo is reloaded on every paint, not kept between paints.
            image = Image.createImage("/tglogo.png");
        } catch (Exception e) {
            new StringBuffer().append("").append(e).toString();
        }

        int x = g.getClipX();
        int y = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The canvas size is taken from the clip of each paint, so it stays -1 until the first
        // paint has run.
        this.width = clipW;
        this.height = clipH;
        g.setColor(0, 0, 0);
        g.fillRect(x, y, clipW, clipH);
        g.setColor(0xffffff);

        if (image != null) {
            int xpos = (clipW - image.getWidth()) / 2;
            int ypos = (clipH - image.getHeight()) / 2;
            g.drawImage(image, xpos, ypos, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void refresh() {
        // Making the canvas current again before repainting brings it back if another screen has
        // been shown in the meantime.
        this.display.setCurrent(this);
        super.repaint();
    }
}
