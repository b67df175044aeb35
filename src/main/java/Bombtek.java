import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Bombtek extends MIDlet implements CommandListener {
    private Game game;
    private Command exitCommand = new Command("Exit", 1, 3);
    public Display display;
    public SplashScreen splash;

    public Bombtek() {
        new Command("Reset", 1, 1);
    }

    public final void showSplash() {
        this.splash = new SplashScreen(this.display);
        this.splash.refresh();
    }

    public void startApp() {
        if (this.game == null) {
            Game.paused = false;
            this.display = Display.getDisplay(this);
            this.showSplash();

            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }

            int height = this.splash.height;
            int width = this.splash.width;
            this.game = new Game(this.display, width, height, this);

            try {
                Thread thread;
                (thread = new Thread(this.game)).start();
                this.splash = null;
                System.gc();
                Thread.yield();
            } catch (Error e) {
                this.destroyApp(false);
                this.notifyDestroyed();
            }
        } else {
            Game.soundManager.unusedAction();
            Game.paused = false;
        }

    }

    public void pauseApp() {
        try {
            Game.soundManager.isBlocked();
            Game.paused = true;
        } catch (Exception e) {
        }

    }

    public final void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);

        try {
            Game.soundManager.isBlocked();
            Game.quit = true;
            System.gc();
        } catch (Exception e) {
        }

    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            System.gc();
            this.notifyDestroyed();
        }

    }
}
