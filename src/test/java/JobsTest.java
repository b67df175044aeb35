/*
 * Each test starts a new MIDlet through Emulator.start and drives it with key presses. It reads or
 * overwrites GameCanvasScreen fields such as state, level, lives, score and levelMap through
 * Emulator's reflection helpers. The game loop runs on its own thread, so checks wait through
 * waitFor or waitForState, and fixed sleeps give dialogs time to fill in before their lines are
 * read. Tests that reach play go through playNewGame or playLevel first. Tests using file records
 * clear them beforehand, so settings from an earlier run cannot decide the result.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// One test a job, each on a new start of the MIDlet in the emulator, played through its keys.
public class JobsTest {
    /**
     * Set by each test, and null if Emulator.start threw before the assignment.
     */
    private Emulator emulator;

    /**
     * Runs after every test, failed ones too, so the loop of one test never keeps changing the
     * game during the next.
     */
    @After
    public void stopGame() throws Exception {
        if (this.emulator != null) {
            this.emulator.stop();
        }
    }

    /**
     * Reads the text for the current language, so the expected value matches what the menu draws.
     */
    private String label(int index) {
        return GameStrings.getString(index);
    }

    @Test
    public void startShowsTheTitleMenu() throws Exception {
        this.emulator = Emulator.start();
        // By the time STATE_TITLE has settled, the MIDlet holds no splash object.
        assertNull(this.emulator.midlet.splash);
        assertEquals(this.label(GameStrings.NEW_GAME), this.emulator.game.titleMenu.getSelected());
    }

    @Test
    public void titleMenuCyclesItsItemsWithoutContinueWhenNothingIsSaved() throws Exception {
        this.emulator = Emulator.start();
        // With nothing saved, seven items cycle and CONTINUE is absent. Eight RIGHT presses over
        // seven items end on SOUND_OFF, and two LEFT presses step back through NEW_GAME to QUIT,
        // so LEFT wraps as well.
        int[] items = { GameStrings.NEW_GAME, GameStrings.SOUND_OFF, GameStrings.ABOUT, GameStrings.HIGH_SCORES,
                GameStrings.HELP, GameStrings.LANGUAGE, GameStrings.QUIT, GameStrings.NEW_GAME };
        for (int i = 0; i < items.length; i++) {
            assertEquals(this.label(items[i]), this.emulator.game.titleMenu.getSelected());
            this.emulator.press(Emulator.RIGHT);
        }
        this.emulator.press(Emulator.LEFT);
        this.emulator.press(Emulator.LEFT);
        assertEquals(this.label(GameStrings.QUIT), this.emulator.game.titleMenu.getSelected());
        // a save record that can't be read is no saved game
        RecordStore store = RecordStore.openRecordStore(GameSaveStore.storeName, false);
        // Opening with createIfNecessary false throws if the store is missing, so the game must
        // already have created it by the title.
        store.deleteRecord(GameSaveStore.saveRecordId);
        store.closeRecordStore();
        assertFalse(this.emulator.game.settings.hasSavedGame());
    }

    @Test
    public void newGameShowsTheStoryAndTheStatsThenPansAndPlays() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.select(GameStrings.NEW_GAME);
        this.emulator.waitForState("STATE_STORY");
        // waitForState returns when the state settles, but the dialog's text is read only after a
        // further pause; item 1 is the first line after the dialog's item 0.
        Thread.sleep(300);
        assertEquals(this.label(GameStrings.EVIL_BOMBLORD), Emulator.firstLine(this.emulator.game.currentDialog, 1));
        // FIRE turns the story to its next page, which is read after the same pause.
        this.emulator.press(Emulator.FIRE);
        Thread.sleep(300);
        assertEquals(this.label(GameStrings.BOMBTEK_CAPTURED), Emulator.firstLine(this.emulator.game.currentDialog, 1));
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_STATS");
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_NEW_LEVEL");
        // Closes any new-tile pop-ups shown during the pan, and returns once play has begun and
        // Bombtek stands still.
        this.emulator.waitForPlay();
        assertEquals(1, this.emulator.intField("level"));
        assertEquals(3, this.emulator.intField("lives"));
    }

    @Test
    public void arrowsWalkACellAndScrollTheBoardAndAHoleCostsALife() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playNewGame();
        // The start position goes into its own Point before walking. The camera point is kept as
        // the live reference, so its posX is read again after the step, while cameraX keeps the
        // old value.
        Point start = new Point();
        start.copyFrom(this.emulator.game.player.position);
        Point camera = ((FieldMap) this.emulator.get("board")).board.cameraPos;
        int cameraX = camera.posX;
        this.emulator.walk(Emulator.RIGHT);
        assertEquals(2, this.emulator.intField("playerX"));
        // One cell is 40 pixels, so the fixed-point change is 40 << 16 = 2621440, with y
        // unchanged.
        assertEquals(Fixed.fromInt(40), this.emulator.game.player.position.posX - start.posX);
        assertEquals(start.posY, this.emulator.game.player.position.posY);
        assertTrue("the board scrolls with him", camera.posX > cameraX);
        // UP from column 2 leads onto a cell that costs a life: the level restarts at its stats
        // screen, and lives drop from 3 to 2.
        this.emulator.press(Emulator.UP);
        this.emulator.waitForState("STATE_STATS");
        assertEquals(2, this.emulator.intField("lives"));
    }

    @Test
    public void fireOnABombLightsTheFuseCountsDownAndBlowsItUp() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playNewGame();
        // Two steps right from column 1 bring Bombtek to column 3 on row 1, the cell (3,1) that
        // the blast later empties.
        this.emulator.walk(Emulator.RIGHT);
        this.emulator.walk(Emulator.RIGHT);
        this.emulator.press(Emulator.FIRE);
        // Checked right after the press, which waits only 50 ms; the countdown starts later, so it
        // is polled for instead.
        assertTrue("the fuse animation", this.emulator.game.player.lightingFuse);
        this.emulator.waitFor("the countdown", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) emulator.get("countdownActive")).booleanValue();
            }
        });
        assertNotNull(this.emulator.game.fuseFlame);
        assertTrue(this.emulator.game.countdown.running);
        // Stepping down leaves the bomb's cell before it blows, which is why lives are still 3 at
        // the end.
        this.emulator.walk(Emulator.DOWN);
        this.emulator.waitFor("the blast to burn out", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return emulator.cell(3, 1) == 0;
            }
        });
        assertTrue(this.emulator.intField("score") >= 20);
        assertEquals(3, this.emulator.intField("lives"));
    }

    @Test
    public void aCrackedTileCollapsesWhenLeft() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playNewGame();
        this.emulator.walk(Emulator.RIGHT);
        // One step right stands him on the cracked tile at (2,1); stepping down leaves it, and it
        // falls to 0, an empty cell.
        assertEquals(GameCanvasScreen.TILE_CRUMBLE, this.emulator.cell(2, 1));
        this.emulator.walk(Emulator.DOWN);
        this.emulator.waitFor("the cracked tile to fall", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return emulator.cell(2, 1) == 0;
            }
        });
        // The cell he stepped onto holds a small bomb.
        assertEquals(GameCanvasScreen.TILE_BOMB_SMALL, this.emulator.cell(2, 2));
    }

    @Test
    public void clearingTheFifthLevelEndsTheZone() throws Exception {
        this.emulator = Emulator.start();
        // Level 5 is loaded from a written save, and clearBombs turns every cell at or above
        // TILE_BOMB_SMALL into floor, which the game takes as the level cleared.
        this.emulator.playLevel(5);
        this.emulator.clearBombs();
        this.emulator.waitForState("STATE_ZONE_DONE");
        // Level 5 is the last of zone 1 here. The next level, 6, is already in memory and in the
        // save record before the zone screen is closed.
        assertEquals(6, this.emulator.intField("level"));
        assertEquals(2, this.emulator.intField("zone"));
        assertTrue("the time bonus", this.emulator.intField("score") > 0);
        assertEquals("6", this.emulator.game.settings.readRecord(GameSaveStore.levelRecordId));
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_STATS");
    }

    @Test
    public void whenTheTimeRunsOutTheBoardBlowsUpAndTheLastLifeEndsTheGame() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playNewGame();
        // With one life left, setting timerElapsed to levelTime makes the time run out on the next
        // update, and losing that life ends the game.
        this.emulator.set("lives", Integer.valueOf(1));
        this.emulator.set("timerElapsed", this.emulator.get("levelTime"));
        this.emulator.waitForState("STATE_TITLE");
        // After the return to the title, every cell of the board reads 0.
        short[][] map = this.emulator.map();
        for (int y = 0; y < map.length; y++) {
            for (int x = 0; x < map[0].length; x++) {
                assertEquals(0, map[y][x]);
            }
        }
    }

    @Test
    public void newTilesPopUpTheFirstTimeAndLevelTwoGivesTheCameraTip() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.select(GameStrings.NEW_GAME);
        this.emulator.waitForState("STATE_STORY");
        // Closes the story pages; the FIRE that follows leaves the stats screen for the level's
        // pan.
        this.emulator.closeDialogs();
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_NEW_LEVEL");
        Thread.sleep(300);
        // The first level lists its new tiles: item 1 is the new-tile heading and item 2 the blank
        // tile.
        assertEquals(this.label(GameStrings.NEW_TILE), Emulator.firstLine(this.emulator.game.currentDialog, 1));
        assertEquals(this.label(GameStrings.BLANK_TILE), Emulator.firstLine(this.emulator.game.currentDialog, 2));
        this.emulator.waitForPlay();
        // Losing a life restarts level 1. Its tiles were already seen in this game, so the pan
        // queues no pop-ups.
        this.emulator.press(Emulator.UP);
        this.emulator.waitForState("STATE_STATS");
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_NEW_LEVEL");
        assertEquals("no pop-up the second time", 0, this.emulator.game.pendingMessages.size());

        // A seen list shorter than the default leaves level 2 with pop-ups to show, here the tip
        // and the camera control.
        this.emulator.loadLevel(2, "0_1_2_3_4_12");
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_NEW_LEVEL");
        Thread.sleep(300);
        assertEquals(this.label(GameStrings.GAME_TIP), Emulator.firstLine(this.emulator.game.currentDialog, 1));
        assertEquals(this.label(GameStrings.CAMERA_CONTROL), Emulator.firstLine(this.emulator.game.currentDialog, 2));
    }

    @Test
    public void keyOneLooksAroundWithTheCameraAndAnyOtherKeyReturns() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playLevel(2);
        // KEY_1 switches to STATE_CAMERA at once, so the state is checked without a wait.
        this.emulator.key(Emulator.KEY_1);
        assertEquals(this.emulator.id("STATE_CAMERA"), this.emulator.state());
        Bouncer camera = this.emulator.game.camera;
        // Holding LEFT for 1.5 s drives the camera to the left edge, where its x is half the play
        // area width; a width of 240 gives Fixed.fromInt(120).
        this.emulator.hold(Emulator.LEFT, 1500);
        int leftEdge = Fixed.fromInt(this.emulator.game.playArea.width / 2);
        assertEquals(leftEdge, camera.position.posX);
        this.emulator.hold(Emulator.RIGHT, 500);
        assertTrue("the camera leaves the edge", camera.position.posX > leftEdge);
        // Any key other than the camera moves returns to play straight away.
        this.emulator.press(Emulator.FIRE);
        assertEquals(this.emulator.id("STATE_PLAY"), this.emulator.state());
    }

    @Test
    public void poundReturnsToTheTitleAndContinueResumesTheSavedGame() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playNewGame();
        // Losing a life first leaves lives at 2, the value that continuing from the save must
        // bring back.
        this.emulator.press(Emulator.UP);
        this.emulator.waitForState("STATE_STATS");
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForPlay();
        this.emulator.key(Emulator.KEY_POUND);
        this.emulator.waitForState("STATE_TITLE");
        // Overwriting lives and level in memory makes the later checks show that continuing loads
        // the save rather than keeping these fields.
        this.emulator.set("lives", Integer.valueOf(3));
        this.emulator.set("level", Integer.valueOf(9));
        // With a save present, the title selects CONTINUE first.
        assertEquals(this.label(GameStrings.CONTINUE), this.emulator.game.titleMenu.getSelected());
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_STATS");
        assertEquals(1, this.emulator.intField("level"));
        assertEquals(2, this.emulator.intField("lives"));
        assertEquals(0, this.emulator.intField("score"));
    }

    @Test
    public void soundOffIsKeptAcrossStarts() throws Exception {
        // Records from an earlier run would otherwise decide the first start's sound setting.
        Emulator.clearFileRecords();
        this.emulator = Emulator.start(true);
        this.emulator.select(GameStrings.SOUND_OFF);
        assertFalse(GameCanvasScreen.soundManager.enabled);
        // Turning sound off relabels the same item SOUND_ON.
        assertEquals(this.label(GameStrings.SOUND_ON), this.emulator.game.titleMenu.getSelected());
        // Each stop and start(true) reloads settings from the file records, so the flag seen after
        // a restart is the one stored.
        this.emulator.stop();
        this.emulator = Emulator.start(true);
        assertFalse(GameCanvasScreen.soundManager.enabled);
        this.emulator.select(GameStrings.SOUND_ON);
        assertTrue(GameCanvasScreen.soundManager.enabled);
        this.emulator.stop();
        this.emulator = Emulator.start(true);
        assertTrue(GameCanvasScreen.soundManager.enabled);
    }

    @Test
    public void aboutShowsItsDialogUntilFire() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.select(GameStrings.ABOUT);
        ListPanel about = this.emulator.game.currentDialog;
        // The dialog shown is the game's own aboutDialog object, and FIRE hides it.
        assertSame(this.emulator.game.aboutDialog, about);
        assertEquals(this.label(GameStrings.ABOUT), Emulator.firstLine(about, 0));
        this.emulator.press(Emulator.FIRE);
        assertFalse(about.visible);
    }

    @Test
    public void highScoresListsTheTable() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.select(GameStrings.HIGH_SCORES);
        ListPanel scores = this.emulator.game.currentDialog;
        assertEquals(this.label(GameStrings.HIGH_SCORES), Emulator.firstLine(scores, 0));
        // A heading plus seven rows; the first row ends with 5000 points and the seventh with
        // 1000.
        assertEquals(8, scores.items.size());
        assertTrue(Emulator.firstLine(scores, 1).startsWith("1. 1AAAA."));
        assertTrue(Emulator.firstLine(scores, 1).endsWith(".5000"));
        assertTrue(Emulator.firstLine(scores, 7).endsWith(".1000"));
    }

    @Test
    public void helpShowsControlsTilesAndBlastDiagrams() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.select(GameStrings.HELP);
        ListPanel help = this.emulator.game.currentDialog;
        assertSame(this.emulator.game.helpDialog, help);
        StringBuffer text = new StringBuffer();
        int diagrams = 0;
        // Blank-space blocks are counted as diagrams, and the first line of each text block is
        // joined with '|' for the searches below.
        for (int i = 0; i < help.items.size(); i++) {
            TextBlock block = (TextBlock) help.items.elementAt(i);
            if (block.type == TextBlock.TYPE_SPACE) {
                diagrams++;
            } else if (block.type == TextBlock.TYPE_TEXT) {
                text.append(block.lines.length > 0 ? block.lines[0] : "").append('|');
            }
        }
        assertTrue(text.toString().indexOf(this.label(GameStrings.CONTROLS_LABEL)) >= 0);
        assertTrue(text.toString().indexOf(this.label(GameStrings.RIVETED_TILE)) >= 0);
        assertTrue(text.toString().indexOf(this.label(GameStrings.LARGE_LINK_BOMB)) >= 0);
        assertEquals("a diagram for each bomb, mine and link bomb", 9, diagrams);
        // the game lets the help's images go when it leaves the help: a block without one has no height
        help.release();
        // After release, a block has zero height exactly when it is an image block.
        for (int i = 0; i < help.items.size(); i++) {
            TextBlock block = (TextBlock) help.items.elementAt(i);
            assertEquals(block.type == TextBlock.TYPE_IMAGE, block.getBlockHeight() == 0);
        }
    }

    @Test
    public void theLanguageChosenIsKeptAcrossStarts() throws Exception {
        Emulator.clearFileRecords();
        this.emulator = Emulator.start(true);
        this.emulator.select(GameStrings.LANGUAGE);
        // LANGUAGE opens a menu state; DOWN moves to the second language and FIRE picks it,
        // returning to the title.
        this.emulator.waitForState("STATE_MENU");
        this.emulator.press(Emulator.DOWN);
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_TITLE");
        assertEquals(GameStrings.LANG_DUTCH, GameStrings.currentLanguage);
        // The title now shows the Dutch label, and after a restart with file records it is still
        // there.
        assertEquals("NIEUW SPEL", this.emulator.game.titleMenu.getSelected());
        this.emulator.stop();
        this.emulator = Emulator.start(true);
        assertEquals(GameStrings.LANG_DUTCH, GameStrings.currentLanguage);
        assertEquals("NIEUW SPEL", this.emulator.game.titleMenu.getSelected());
    }

    @Test
    public void aHighScoreAsksForANameAndTheTableShowsIt() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playNewGame();
        // A score of 6000 beats the top entry of 5000, and with one life left the hole reached by
        // UP ends the game, so it asks for a name.
        this.emulator.set("score", Integer.valueOf(6000));
        this.emulator.set("lives", Integer.valueOf(1));
        this.emulator.press(Emulator.UP);
        this.emulator.waitForState("STATE_NAME_ENTRY");
        this.emulator.waitFor("the name entry", new Emulator.Condition() {
            public boolean holds() {
                return emulator.game.nameEntry != null;
            }
        });
        // UP turns the first letter from A to B, and the five RIGHT presses step on through the
        // name before FIRE confirms it.
        this.emulator.press(Emulator.UP);
        for (int i = 0; i < 5; i++) {
            this.emulator.press(Emulator.RIGHT);
        }
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_TITLE");
        String first = Emulator.firstLine(this.emulator.game.currentDialog, 1);
        assertTrue(first, first.startsWith("1. BAAAA.") && first.endsWith(".6000"));
        // The name is also stored in the record right after the first slot.
        assertEquals("BAAAA", this.emulator.game.settings.readRecord(this.emulator.game.settings.indexAfterSlots(1)));
    }

    @Test
    public void exitFromTheMenuAndTheExitCommandEndTheMidlet() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.select(GameStrings.QUIT);
        // After QUIT the emulator no longer runs this MIDlet.
        assertNotSame(this.emulator.midlet, MIDletBridge.getCurrentMIDlet());
        this.emulator.stop();

        this.emulator = Emulator.start();
        // Reads the private exit command and the canvas's command list by reflection to check that
        // the command is attached to the game screen.
        Field field = Bombtek.class.getDeclaredField("exitCommand");
        field.setAccessible(true);
        Command exit = (Command) field.get(this.emulator.midlet);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        assertTrue(((java.util.Vector) commands.invoke(this.emulator.game)).contains(exit));
        // Delivers the command through the display, as a user choosing it would.
        MIDletBridge.getMIDletAccess(this.emulator.midlet).getDisplayAccess().commandAction(exit, this.emulator.game);
        assertNotSame(this.emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void pauseStopsTheMusicAndTheGameAndResumeStartsBothAgain() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playLevel(1);
        MIDletAccess access = MIDletBridge.getMIDletAccess(this.emulator.midlet);
        assertEquals(Player.STARTED, GameCanvasScreen.soundManager.player.getState());
        // Pausing closes the music player.
        access.pauseApp();
        assertEquals(Player.CLOSED, GameCanvasScreen.soundManager.player.getState());
        // The pause gives the loop time to finish its current frame before the timer is sampled.
        Thread.sleep(200);
        final int elapsed = this.emulator.intField("timerElapsed");
        // long enough for the JIT to compile the paused loop
        Thread.sleep(2000);
        assertEquals("the timer stands still", elapsed, this.emulator.intField("timerElapsed"));
        // Resuming starts the music again, and the timer is polled until it moves past the paused
        // value.
        access.startApp();
        assertEquals(Player.STARTED, GameCanvasScreen.soundManager.player.getState());
        this.emulator.waitFor("the timer to run on", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return emulator.intField("timerElapsed") > elapsed;
            }
        });
    }
}
