/*
 * Runs the game as a MIDlet. The first startApp shows a splash screen for about a second, builds
 * the game canvas at the splash's width and height, attaches an Exit command and starts the canvas
 * on its own thread. Later startApp calls only restart sound and clear the shared static paused
 * flag, which pauseApp sets. Exit goes through destroyApp, which stops sound and sets
 * GameCanvasScreen's static quit flag.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Bombtek extends MIDlet implements CommandListener {
    private GameCanvasScreen game;
    private Command exitCommand = new Command("Exit", Command.SCREEN, 3);
    public Display display;
    public SplashCanvas splash;

    public Bombtek() {
        new Command("Reset", Command.SCREEN, 1);
    }

    public final void showSplash() {
        this.splash = new SplashCanvas(this.display);
        this.splash.refresh();
    }

    public void startApp() {
        // A null game marks the first launch; any later call is a resume after pauseApp.
        if (this.game == null) {
            GameCanvasScreen.paused = false;
            this.display = Display.getDisplay(this);
            this.showSplash();

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            // The screen size is read from the splash, so showSplash must run before the game is
            // built.
            int height = this.splash.height;
            int width = this.splash.width;
            this.game = new GameCanvasScreen(this.display, width, height, this);
            this.game.addCommand(this.exitCommand);
            this.game.setCommandListener(this);

            try {
                new Thread(this.game).start();
                // Dropping the splash reference before the collector runs lets its memory be
                // reclaimed.
                this.splash = null;
                System.gc();
                Thread.yield();
            } catch (Error e) {
                // An Error while starting the game thread, such as running out of memory, shuts
                // the MIDlet down.
                this.destroyApp(false);
                this.notifyDestroyed();
            }
        } else {
            GameCanvasScreen.soundManager.replay();
            GameCanvasScreen.paused = false;
        }

    }

    public void pauseApp() {
        try {
            GameCanvasScreen.soundManager.stop();
            GameCanvasScreen.paused = true;
        } catch (Exception e) {
        }

    }

    public final void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);

        try {
            GameCanvasScreen.soundManager.stop();
            GameCanvasScreen.quit = true;
            System.gc();
        } catch (Exception e) {
        }

    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            this.destroyApp(true);
            System.gc();
            this.notifyDestroyed();
        }

    }
}
