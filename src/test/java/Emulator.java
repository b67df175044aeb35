import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the Bombtek MIDlet in MicroEmulator's headless mode, in this JVM, and drives its
// GameCanvasScreen as a player would: keys through keyPressed, the game loop running on its own.
public final class Emulator {
    public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
            FIRE = Canvas.FIRE;
    public static final int KEY_1 = Canvas.KEY_NUM1, KEY_POUND = Canvas.KEY_POUND;

    public Bombtek midlet;
    public GameCanvasScreen game;

    // A new start of the MIDlet, as in a new VM; records kept in files survive to the next start
    public static Emulator start(boolean fileRecords) throws Exception {
        // These statics outlive a MIDlet in this JVM, so each start sets them back first.
        GameCanvasScreen.quit = false;
        GameCanvasScreen.soundManager = new MusicPlayer();
        GameStrings.currentLanguage = 0;
        if (fileRecords) {
            // "--rms file" keeps record stores under .microemulator in the user's home, where
            // clearFileRecords deletes them.
            Headless.main(new String[] { "--rms", "file", "--usesystemclassloader", "Bombtek" });
        } else {
            Headless.main(new String[] { "--usesystemclassloader", "Bombtek" });
        }
        // a second start in this JVM pauses the MIDlet of the first; the new one runs
        GameCanvasScreen.paused = false;
        Emulator emulator = new Emulator();
        // Read only after Headless.main has started the MIDlet.
        emulator.midlet = (Bombtek) MIDletBridge.getCurrentMIDlet();
        emulator.game = (GameCanvasScreen) Display.getDisplay(emulator.midlet).getCurrent();
        emulator.waitForState("STATE_TITLE");
        return emulator;
    }

    public static Emulator start() throws Exception {
        return start(false);
    }

    // Clears the record stores that start(true) keeps in files
    public static void clearFileRecords() {
        File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
        // listFiles gives null when the folder is missing or not a folder, so both loops check for
        // it.
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] stores = suites[i].listFiles();
            for (int j = 0; stores != null && j < stores.length; j++) {
                stores[j].delete();
            }
        }
    }

    // Ends the game loop, so that a test alone changes the game
    public void stop() throws Exception {
        GameCanvasScreen.quit = true;
        // Gives the loop time to see quit before the MIDlet is ended.
        Thread.sleep(100);
        // done with this MIDlet: the next start does not destroy it again
        if (MIDletBridge.getCurrentMIDlet() == this.midlet) {
            this.midlet.notifyDestroyed();
        }
    }

    // A press and release of a game action (UP, FIRE ...) once the game takes keys
    public void press(int action) throws Exception {
        this.key(this.game.getKeyCode(action));
    }

    public void key(int keyCode) throws Exception {
        // Keys sent while the loading screen shows would be lost.
        this.waitFor("the loading screen to end", new Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) get("showingProgress")).booleanValue();
            }
        });
        this.game.keyPressed(keyCode);
        this.game.keyReleased(keyCode);
        // Lets the game handle the key before the next one.
        Thread.sleep(50);
    }

    // Holds a key down for a while, as a player moving the camera does
    public void hold(int action, long millis) throws Exception {
        // Unlike key, this does not wait for the loading screen.
        int keyCode = this.game.getKeyCode(action);
        this.game.keyPressed(keyCode);
        Thread.sleep(millis);
        this.game.keyReleased(keyCode);
        Thread.sleep(50);
    }

    public void select(int label) throws Exception {
        String wanted = GameStrings.getString(label);
        // At most 10 RIGHT presses. The menu wraps round, so any of its items is met well within
        // that, and a missing one ends in the AssertionError.
        for (int i = 0; i < 10 && !this.game.titleMenu.getSelected().equals(wanted); i++) {
            this.press(RIGHT);
        }
        if (!this.game.titleMenu.getSelected().equals(wanted)) {
            throw new AssertionError("no title menu item " + wanted);
        }
        this.press(FIRE);
    }

    // From the title: a new game up to play on level 1, closing the story and the new-tile pop-ups
    public void playNewGame() throws Exception {
        this.select(GameStrings.NEW_GAME);
        this.waitForState("STATE_STORY");
        this.closeDialogs();
        this.waitForState("STATE_STATS");
        this.press(FIRE);
        this.waitForPlay();
    }

    // A saved game on this level, with every tile seen before, continued up to its stats screen
    public void loadLevel(int level) throws Exception {
        // Pop-up ids 0 to 18, joined by underscores.
        this.loadLevel(level, "0_1_2_3_4_5_6_7_8_9_10_11_12_13_14_15_16_17_18");
    }

    // seen: the pop-ups shown before, as the save keeps them
    public void loadLevel(int level, String seen) throws Exception {
        // Every record is written as a string.
        this.game.settings.writeRecord(GameSaveStore.levelRecordId, "" + level);
        this.game.settings.writeRecord(GameSaveStore.livesRecordId, "3");
        this.game.settings.writeRecord(GameSaveStore.saveRecordId, "0");
        this.game.settings.writeRecord(GameSaveStore.itemsRecordId, seen);
        this.call("continueGame");
        this.waitForState("STATE_STATS");
    }

    // Up to play on a saved level, skipping its pan with a key as a player may
    public void playLevel(int level) throws Exception {
        this.loadLevel(level);
        this.press(FIRE);
        this.waitForState("STATE_NEW_LEVEL");
        this.press(FIRE);
        this.waitForPlay();
    }

    // Lays floor where the level has bombs, as if Bombtek had set them all off
    public void clearBombs() throws Exception {
        short[][] map = this.map();
        for (int y = 0; y < map.length; y++) {
            for (int x = 0; x < map[0].length; x++) {
                // Every tile id from TILE_BOMB_SMALL upwards counts as a bomb here.
                if (map[y][x] >= GameCanvasScreen.TILE_BOMB_SMALL) {
                    this.call("setCell", x, y, GameCanvasScreen.TILE_FLOOR);
                }
            }
        }
    }

    // From the stats screen or the level's pan: closes the pop-ups and waits for the pan to hand over
    public void waitForPlay() throws Exception {
        this.waitFor("play", new Condition() {
            public boolean holds() throws Exception {
                if (game.currentDialog != null && game.currentDialog.visible) {
                    // Each poll closes a visible pop-up, so the wait also gets through them.
                    press(FIRE);
                }
                // The play state alone is not enough; Bombtek must also stand still.
                return state() == id("STATE_PLAY") && !game.player.isMoving();
            }
        });
    }

    public void closeDialogs() throws Exception {
        // Up to 20 rounds of 300 ms, about 6 seconds. It returns only from the fourth round on, so
        // a dialog that shows up late is still closed. With dialogs still coming after 20 rounds
        // it ends without an error.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(300);
            if (this.game.currentDialog == null || !this.game.currentDialog.visible) {
                if (i > 2) {
                    return;
                }
            } else {
                this.press(FIRE);
            }
        }
    }

    // Walks one cell and waits until Bombtek stands still
    public void walk(int action) throws Exception {
        this.press(action);
        this.waitFor("the step to end", new Condition() {
            public boolean holds() {
                return !game.player.isMoving();
            }
        });
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitFor(String what, Condition condition) throws Exception {
        // A 30-second deadline, polled every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " in state " + this.state());
            }
            Thread.sleep(20);
        }
    }

    // Waits until the game has settled in a state: a key pressed while it still enters it races the painting thread
    public void waitForState(final String name) throws Exception {
        this.waitFor(name, new Condition() {
            public boolean holds() throws Exception {
                return state() == id(name) && !((Boolean) get("showingProgress")).booleanValue()
                        && ((Boolean) get("stateReady")).booleanValue();
            }
        });
        // A further 150 ms after the state has settled.
        Thread.sleep(150);
    }

    public int state() throws Exception {
        return this.intField("state");
    }

    // The value of a private STATE_ constant
    public int id(String name) throws Exception {
        return this.intField(name);
    }

    public int intField(String name) throws Exception {
        return ((Integer) this.get(name)).intValue();
    }

    public short[][] map() throws Exception {
        return (short[][]) this.get("levelMap");
    }

    public int cell(int x, int y) throws Exception {
        return this.map()[y][x];
    }

    public Object get(String name) throws Exception {
        // getDeclaredField sees only fields declared in GameCanvasScreen itself, not inherited
        // ones.
        Field field = GameCanvasScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(this.game);
    }

    public void set(String name, Object value) throws Exception {
        Field field = GameCanvasScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(this.game, value);
    }

    // Calls a private method of the game; ints are passed as int
    public Object call(String name, Object... args) throws Exception {
        Method[] methods = GameCanvasScreen.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // The first method with this name and number of parameters wins. getDeclaredMethods
            // has no fixed order, so overloads with the same count are ambiguous. Integer
            // arguments unbox to int parameters.
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(this.game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    // The first line of a dialog's item, as the screen shows it
    public static String firstLine(ListPanel panel, int item) {
        // The item must be a TextBlock, or the cast throws.
        return ((TextBlock) panel.items.elementAt(item)).lines[0];
    }
}
