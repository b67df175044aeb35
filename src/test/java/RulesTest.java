/*
 * Tests the game's rules through an Emulator harness, in one of two ways. Some tests start the
 * game and drive a level with simulated key presses and waits. The others load a level, stop the
 * loop, rewrite the board array in place, invoke game methods by name through call, and read
 * fields back by string name. The shared emulator field is set by each test and stopped after it.
 * The board helpers work only after loadStopped, because the array they edit belongs to the loaded
 * level.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

// The rules the jobs rest on. Some play a level through keys; others load a level, stop the game loop
// and run the rule on a board the test lays out.
public class RulesTest {
    /**
     * Null until a test starts the game; JUnit makes a fresh instance per test, so it never
     * carries over between tests.
     */
    private Emulator emulator;

    @After
    public void stopGame() throws Exception {
        // A test that fails before starting the emulator leaves this null, and the check keeps
        // teardown from throwing over the real failure.
        if (this.emulator != null) {
            this.emulator.stop();
        }
    }

    /**
     * The loop is stopped after loading, so nothing moves on the board between the test's own
     * edits and the methods it then calls.
     */
    private void loadStopped(int level) throws Exception {
        this.emulator = Emulator.start();
        this.emulator.loadLevel(level);
        this.emulator.stop();
    }

    /**
     * Width is taken from row 0, so every row is assumed to be as long as the first; a map with no
     * rows skips the loop before row 0 is read.
     */
    private void fill(int tile) throws Exception {
        short[][] map = this.emulator.map();
        for (int y = 0; y < map.length; y++) {
            for (int x = 0; x < map[0].length; x++) {
                map[y][x] = (short) tile;
            }
        }
    }

    /**
     * The board is indexed row first, so x picks the column inside row y.
     */
    private void put(int x, int y, int tile) throws Exception {
        this.emulator.map()[y][x] = (short) tile;
    }

    /**
     * Scans the pending flame queue in order and matches coordinates, not object identity; an
     * empty queue gives false.
     */
    private boolean queued(int x, int y) throws Exception {
        Vector queue = (Vector) this.emulator.get("flameQueue");
        for (int i = 0; i < queue.size(); i++) {
            Point2 cell = (Point2) queue.elementAt(i);
            if (cell.x == x && cell.y == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read by Manhattan distance from the bomb, the expectations show a reach per size: small
     * reaches 0 cells inward with its rim at 1, medium reaches 1 with its rim at 2, large reaches
     * 2 with its rim at 3; inner cells take 96, floor on the rim is left as floor, and a bomb on
     * the rim is queued, not changed.
     */
    @Test
    public void blastsDestroyTheirInnerCellsAndSetOffBombsAtTheRim() throws Exception {
        this.loadStopped(40);
        this.fill(GameCanvasScreen.TILE_FLOOR);
        this.put(2, 2, GameCanvasScreen.TILE_BOMB_SMALL);
        this.put(3, 2, GameCanvasScreen.TILE_BOMB_SMALL);
        this.put(8, 2, GameCanvasScreen.TILE_BOMB_MEDIUM);
        this.put(9, 2, GameCanvasScreen.TILE_STEEL);
        this.put(8, 4, GameCanvasScreen.TILE_BOMB_SMALL);
        this.put(5, 7, GameCanvasScreen.TILE_BOMB_LARGE);
        this.put(8, 7, GameCanvasScreen.TILE_BOMB_SMALL);

        // (2,1) and (3,2) are both one step away: the floor stays floor and the bomb stays a bomb
        // but is queued.
        this.emulator.call("explodeAt", 2, 2, GameCanvasScreen.TILE_BOMB_SMALL);
        assertEquals(96, this.emulator.cell(2, 2));
        assertEquals(GameCanvasScreen.TILE_FLOOR, this.emulator.cell(2, 1));
        assertEquals(GameCanvasScreen.TILE_BOMB_SMALL, this.emulator.cell(3, 2));
        assertTrue(this.queued(3, 2));

        // (8,1) is one step away and takes 96, while steel at the same distance survives; (10,2)
        // and (8,4) are two steps away, so the floor is untouched and the bomb is queued.
        this.emulator.call("explodeAt", 8, 2, GameCanvasScreen.TILE_BOMB_MEDIUM);
        assertEquals(96, this.emulator.cell(8, 1));
        assertEquals("riveted", GameCanvasScreen.TILE_STEEL, this.emulator.cell(9, 2));
        assertEquals(GameCanvasScreen.TILE_FLOOR, this.emulator.cell(10, 2));
        assertEquals(GameCanvasScreen.TILE_BOMB_SMALL, this.emulator.cell(8, 4));
        assertTrue(this.queued(8, 4));

        // (5,5) is 0+2 and (6,6) is 1+1 steps away, both 2, so both take 96; (5,4) is 0+3 and
        // (6,5) is 1+2, both 3, so they stay floor, and the bomb at (8,7), also 3 away, is queued.
        this.emulator.call("explodeAt", 5, 7, GameCanvasScreen.TILE_BOMB_LARGE);
        assertEquals(96, this.emulator.cell(5, 5));
        assertEquals(96, this.emulator.cell(6, 6));
        assertEquals(GameCanvasScreen.TILE_FLOOR, this.emulator.cell(5, 4));
        assertEquals(GameCanvasScreen.TILE_FLOOR, this.emulator.cell(6, 5));
        assertTrue(this.queued(8, 7));
        // The total is 140, written as one term per call above, since score accumulates across the
        // three explosions.
        assertEquals(20 + 40 + 80, this.emulator.intField("score"));
    }

    /**
     * The link bombs lie far apart and well outside any blast reach seen above, yet all three take
     * 96, while an ordinary bomb between them keeps its tile.
     */
    @Test
    public void aLinkBombSetsOffEveryLinkBomb() throws Exception {
        this.loadStopped(40);
        this.fill(GameCanvasScreen.TILE_FLOOR);
        this.put(1, 1, GameCanvasScreen.TILE_CHAIN_SMALL);
        this.put(10, 9, GameCanvasScreen.TILE_CHAIN_MEDIUM);
        this.put(10, 1, GameCanvasScreen.TILE_CHAIN_LARGE);
        this.put(6, 5, GameCanvasScreen.TILE_BOMB_SMALL);
        this.emulator.call("explodeAt", 1, 1, GameCanvasScreen.TILE_CHAIN_SMALL);
        assertEquals(96, this.emulator.cell(1, 1));
        assertEquals(96, this.emulator.cell(10, 9));
        assertEquals(96, this.emulator.cell(10, 1));
        assertEquals(GameCanvasScreen.TILE_BOMB_SMALL, this.emulator.cell(6, 5));
    }

    /**
     * The first step down lands on the mine without starting a countdown; only the second step,
     * leaving it, starts one.
     */
    @Test
    public void aMineGoesOffWhenLeftNotWhenEntered() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playLevel(7);
        this.emulator.walk(Emulator.DOWN);
        assertFalse(((Boolean) this.emulator.get("countdownActive")).booleanValue());
        this.emulator.walk(Emulator.DOWN);
        assertTrue(((Boolean) this.emulator.get("countdownActive")).booleanValue());
        assertNull("a mine has no fuse", this.emulator.game.fuseFlame);
        // The countdown records the mine's row, 2, which is the cell the wait below watches.
        assertEquals(2, this.emulator.intField("bombCellY"));
        // The anonymous Condition reads the outer emulator field directly; the wait ends once cell
        // (1,2) reads 0.
        this.emulator.waitFor("the mine to go off", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return emulator.cell(1, 2) == 0;
            }
        });
        // The floor below the mine is unchanged, and lives are still 3 after it goes off.
        assertEquals(GameCanvasScreen.TILE_FLOOR, this.emulator.cell(1, 3));
        assertEquals(3, this.emulator.intField("lives"));
    }

    /**
     * One left step from the level-2 start is expected to end on column 1, row 4.
     */
    @Test
    public void iceSlidesBombtekOnToTheNextTile() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playLevel(2);
        this.emulator.walk(Emulator.LEFT);
        assertEquals(1, this.emulator.intField("playerX"));
        assertEquals(4, this.emulator.intField("playerY"));
    }

    /**
     * Either teleporter may be the destination, so both end cells are accepted.
     */
    @Test
    public void aTeleporterMovesBombtekToAnotherTeleporter() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playLevel(21);
        this.emulator.walk(Emulator.DOWN);
        this.emulator.walk(Emulator.LEFT);
        this.emulator.walk(Emulator.DOWN);
        int x = this.emulator.intField("playerX");
        int y = this.emulator.intField("playerY");
        assertTrue(x + "," + y, x == 1 && y == 1 || x == 6 && y == 4);
        // The grid cell is converted to screen coordinates and compared with the sprite's
        // fixed-point position, so a jump that moved only playerX and playerY without placing the
        // sprite would fail here.
        Point2 drawn = (Point2) this.emulator.call("getDrawPosition", x, y, 31, 51);
        assertEquals("the sprite moves with him", Fixed.fromInt(drawn.x), this.emulator.game.player.position.posX);
        assertEquals(Fixed.fromInt(drawn.y), this.emulator.game.player.position.posY);
    }

    /**
     * First FIRE opens bomb selection and the second picks the bomb up, leaving the base tile on
     * its cell.
     */
    @Test
    public void aGroovedBombIsCarriedAlongTheGrooveOrLit() throws Exception {
        this.emulator = Emulator.start();
        this.emulator.playLevel(11);
        this.emulator.walk(Emulator.LEFT);
        this.emulator.walk(Emulator.LEFT);
        this.emulator.walk(Emulator.LEFT);
        this.emulator.press(Emulator.FIRE);
        assertEquals(this.emulator.id("STATE_BOMB_SELECT"), this.emulator.state());
        this.emulator.press(Emulator.FIRE);
        assertEquals(GameCanvasScreen.TILE_BASE_2, this.emulator.cell(2, 1));
        assertTrue(this.emulator.game.player.carrying);
        // Dropped one cell further left, it becomes a stacked tile on (1,1).
        this.emulator.walk(Emulator.LEFT);
        this.emulator.press(Emulator.FIRE);
        assertEquals("dropped on another groove", GameCanvasScreen.TILE_STACK12_SMALL, this.emulator.cell(1, 1));
        assertFalse(this.emulator.game.player.carrying);

        this.emulator.press(Emulator.FIRE);
        this.emulator.press(Emulator.FIRE);
        // Picked up again and walked right along the groove, then down off it; the bomb ends at
        // (3,1) with nothing carried.
        this.emulator.walk(Emulator.RIGHT);
        this.emulator.walk(Emulator.RIGHT);
        this.emulator.walk(Emulator.DOWN);
        assertEquals("dropped where the groove ends", GameCanvasScreen.TILE_STACK13_SMALL, this.emulator.cell(3, 1));
        assertFalse(((Boolean) this.emulator.get("carryingBlock")).booleanValue());

        // Selecting it from the cell above and choosing right lights the fuse instead of picking
        // it up.
        this.emulator.walk(Emulator.UP);
        this.emulator.press(Emulator.FIRE);
        this.emulator.press(Emulator.RIGHT);
        this.emulator.press(Emulator.FIRE);
        assertTrue("the fuse is lit instead", this.emulator.game.player.lightingFuse);
    }

    /**
     * The second cycling bomb is cleared to 0 to stand as blown up; each update must then leave it
     * at 0 rather than restore it.
     */
    @Test
    public void swellBombsGrowToLargeAndShrinkBack() throws Exception {
        this.loadStopped(25);
        Point2 swell = (Point2) this.emulator.game.cyclingBombs.elementAt(0);
        Point2 gone = (Point2) this.emulator.game.cyclingBombs.elementAt(1);
        this.put(gone.x, gone.y, 0);
        // Tile values rise from 5 to 7, then fall back and rise again, one step per update call
        // with the same elapsed amount.
        int[] sizes = { 5, 6, 7, 6, 5, 6 };
        for (int i = 0; i < sizes.length; i++) {
            this.emulator.call("updateCyclingBombs", Fixed.fromParts(1, 1));
            assertEquals(sizes[i], this.emulator.cell(swell.x, swell.y));
        }
        assertEquals("a blown-up swell bomb stays gone", 0, this.emulator.cell(gone.x, gone.y));
    }

    @Test
    public void levelDataIsParsedIntoTheBoard() throws Exception {
        this.loadStopped(21);
        // Level 21 is 8 by 7 with the start at column 2, row 3, a teleporter at (1,1) and three
        // teleporters in all.
        assertEquals(8, this.emulator.intField("levelCols"));
        assertEquals(7, this.emulator.intField("levelRows"));
        assertEquals(2, this.emulator.intField("playerX"));
        assertEquals(3, this.emulator.intField("playerY"));
        assertEquals(GameCanvasScreen.TILE_PORTAL, this.emulator.cell(1, 1));
        assertEquals(3, this.emulator.game.portals.size());
        // The expected time is Fixed.fromInt(133), written as 8 * 7 * 2 + 21 from the column
        // count, row count and level number.
        assertEquals(Fixed.fromInt(8 * 7 * 2 + 21), this.emulator.intField("levelTime"));

        // loadLevel also returns the parsed grid, which is read directly with row first.
        short[][] swell = (short[][]) this.emulator.call("loadLevel", 25);
        assertEquals(5, this.emulator.game.cyclingBombs.size());
        Point2 first = (Point2) this.emulator.game.cyclingBombs.elementAt(0);
        assertEquals("a swell bomb starts small", GameCanvasScreen.TILE_BOMB_SMALL, swell[first.y][first.x]);

        // Level 51's data is a marker, not a board, and loading it yields an array with no rows.
        assertEquals("ENDGAME", GameSaveStore.getLevelData(51));
        assertEquals(0, ((short[][]) this.emulator.call("loadLevel", 51)).length);

        // a board first drawn with Bombtek by its bottom edge: the view runs past the last row
        this.loadStopped(49);
        FieldMap board = (FieldMap) this.emulator.get("board");
        board.update(0);
        assertTrue(board.board.firstRow + board.board.visibleRows > board.board.rows);
        board.draw(Image.createImage(this.emulator.game.getWidth(), this.emulator.game.getHeight()).getGraphics());
    }

    @Test
    public void theTimerRunsDownOverTheLevelTime() throws Exception {
        this.loadStopped(1);
        int levelTime = this.emulator.intField("levelTime");
        int timerMax = this.emulator.intField("timerMax");
        // Half the level time should bring the timer to half its maximum, within one fixed-point
        // unit of rounding.
        this.emulator.call("updateTimer", levelTime / 2);
        assertEquals(timerMax / 2, this.emulator.intField("timerValue"), Fixed.fromInt(1));
        this.emulator.call("updateTimer", levelTime / 2);
        assertTrue(this.emulator.intField("timerValue") <= Fixed.fromInt(1));
        // Two further full-length updates must leave exactly 0, so the value stops at zero rather
        // than going below it.
        this.emulator.call("updateTimer", levelTime);
        this.emulator.call("updateTimer", levelTime);
        assertEquals(0, this.emulator.intField("timerValue"));
    }

    @Test
    public void aLevelEndLeadsToTheNextLevelAndTheLastToTheWinScreen() throws Exception {
        this.emulator = Emulator.start();
        // Clearing level 4 leads to the stats screen with the level already set to 5, and FIRE
        // starts it; the pound key then returns to the title.
        this.emulator.playLevel(4);
        this.emulator.clearBombs();
        this.emulator.waitForState("STATE_STATS");
        assertEquals(5, this.emulator.intField("level"));
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForPlay();
        this.emulator.key(Emulator.KEY_POUND);
        this.emulator.waitForState("STATE_TITLE");

        // Level 50 is treated as the last, so clearing it goes to the win screen and not to stats.
        this.emulator.playLevel(50);
        this.emulator.clearBombs();
        this.emulator.waitForState("STATE_GAME_WON");
        assertEquals(GameStrings.getString(GameStrings.MSG_WELL_DONE), Emulator.firstLine(this.emulator.game.currentDialog, 0));
        this.emulator.press(Emulator.FIRE);
        this.emulator.waitForState("STATE_TITLE");
        // After a win the save record is reset to the store's empty value, and the title menu
        // selects a new game rather than continue.
        assertEquals("a won game leaves nothing to continue", GameSaveStore.emptyValue,
                this.emulator.game.settings.readRecord(GameSaveStore.saveRecordId));
        assertEquals(GameStrings.getString(GameStrings.NEW_GAME), this.emulator.game.titleMenu.getSelected());
    }

    @Test
    public void continueRestoresTheSavedGameAndKeepsToTheLastLevel() throws Exception {
        this.emulator = Emulator.start();
        // The saved level 60 lies past the last level, and continuing must cap it at 50 in zone
        // 10.
        this.emulator.game.settings.writeRecord(GameSaveStore.levelRecordId, "60");
        this.emulator.game.settings.writeRecord(GameSaveStore.livesRecordId, "2");
        this.emulator.game.settings.writeRecord(GameSaveStore.saveRecordId, "1234");
        // Items are stored as one underscore-separated string; the test expects 17 as the second
        // entry.
        this.emulator.game.settings.writeRecord(GameSaveStore.itemsRecordId, "3_17");
        this.emulator.call("continueGame");
        this.emulator.waitForState("STATE_STATS");
        assertEquals(50, this.emulator.intField("level"));
        assertEquals(10, this.emulator.intField("zone"));
        assertEquals(2, this.emulator.intField("lives"));
        assertEquals(1234, this.emulator.intField("score"));
        assertEquals(Integer.valueOf(17), this.emulator.game.unlockedItems.elementAt(1));
    }

    @Test
    public void aHighScoreTakesItsRankAndPushesTheLastOut() throws Exception {
        this.emulator = Emulator.start();
        // 1000 is below every entry, so it does not qualify.
        assertEquals(Boolean.FALSE, this.emulator.call("isHighScore", 1000));
        assertEquals(Boolean.TRUE, this.emulator.call("insertHighScore", "ABCDE", 2700));
        Vector scores = this.emulator.game.highScoreScores;
        // 2700 lands at index 3, between 3000 and 2500, and the table stays at seven entries with
        // 1500 last.
        assertEquals("[5000, 4000, 3000, 2700, 2500, 2000, 1500]", scores.toString());
        assertEquals("ABCDE", this.emulator.game.highScoreNames.elementAt(3));
        GameSaveStore settings = this.emulator.game.settings;
        // The store is checked with argument 4 for the score and the name, while the same entry
        // sits at vector index 3.
        assertEquals("2700", settings.readRecord(settings.indexAfterNames(4)));
        assertEquals("ABCDE", settings.readRecord(settings.indexAfterSlots(4)));
        assertEquals(Boolean.FALSE, this.emulator.call("insertHighScore", "LOW", 10));
        // With 1500 now last, 10 is refused and 1501 qualifies.
        assertEquals(Boolean.TRUE, this.emulator.call("isHighScore", 1501));
    }

    @Test
    public void stringsSitAtTheIndicesTheirNamesSay() {
        // The language is a static global, so the finally block restores the default for every
        // later test, even when an assertion fails here.
        GameStrings.currentLanguage = GameStrings.LANG_FRENCH;
        try {
            assertEquals("VIBREZ DESSUS", GameStrings.getString(GameStrings.VIBRATE_ON));
            assertEquals("HAUTS POINTS", GameStrings.getString(GameStrings.HIGH_SCORES));
            assertEquals("LANGUE", GameStrings.getString(GameStrings.LANGUAGE));
            assertEquals("STOPPÉ", GameStrings.getString(GameStrings.QUIT));
            assertEquals("Chargement", GameStrings.getString(GameStrings.LOADING));
            assertEquals("PRÊT", GameStrings.getString(GameStrings.READY));
            assertEquals("FINI!", GameStrings.getString(GameStrings.FINISHED));
            assertTrue(GameStrings.getString(GameStrings.WIN_TEXT_1).startsWith("Vous avez guid"));
            assertTrue(GameStrings.getString(GameStrings.WIN_TEXT_2).startsWith("Toutes les bombes"));
            // Every index from 0 through BOMB_TYPES_LABEL must resolve to a non-null string in
            // each of the five languages.
            for (int language = 0; language < 5; language++) {
                GameStrings.currentLanguage = language;
                for (int index = 0; index <= GameStrings.BOMB_TYPES_LABEL; index++) {
                    assertNotNull(language + ":" + index, GameStrings.getString(index));
                }
            }
        } finally {
            GameStrings.currentLanguage = GameStrings.DEFAULT_LANGUAGE;
        }
    }
}
