/*
 * Runs the whole game on one full-screen canvas. The loop in run repaints continually, and
 * paintFrame both draws and advances whichever screen the int field state names, while keyPressed
 * turns keys into moves, menu choices and state changes. setState switches screens: it frees the
 * old screen's images and objects through loadStateResources and releaseScreens, rebuilds them in
 * buildScreen, and shows a progress bar meanwhile. During play levelMap holds a tile id for each
 * cell and is mirrored into board through setCell. Bombs explode after a countdown, queue nearby
 * bombs in flameQueue, and turn cells into burning tiles 96 to 99, which updateFlames then clears.
 * Score, lives, level, unlocked tile messages, sound, language and a high-score table persist
 * through settings.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so that run can be handed to a thread as the frame loop. keyPressed and
 * keyReleased arrive through the platform's key handling, while paintFrame advances the game, so
 * both paths change the same fields.
 */
public final class GameCanvasScreen extends GameCanvas implements Runnable {
	/**
	 * Shared static music player. Its enabled flag decides which sound label buildScreen puts in
	 * the title menu, and the constructor sets that flag from the stored sound record.
	 */
	public static MusicPlayer soundManager = new MusicPlayer();
	/**
	 * Current level, counted from 1. zone, theme, the data loadLevel reads and the hint check all
	 * derive from it. resetProgress and loadSaveState overwrite this starting value before a game
	 * starts from the title menu.
	 */
	private int level = 2;

	/**
	 * Screen ids held in state and previousState. Only equality is ever tested, so the values just
	 * need to be distinct. STATE_GAME_WON reuses the STATE_ZONE_DONE image set in setState.
	 */
	private int STATE_TITLE = 3;
	private int STATE_STATS = 4;
	private int STATE_PLAY = 5;
	private int STATE_NEW_LEVEL = 6;
	private int STATE_CAMERA = 7;
	private int STATE_ABOUT = 8;
	private int STATE_SCORES = 10;
	private int STATE_BOMB_SELECT = 11;
	private int STATE_HELP = 13;
	private int STATE_NAME_ENTRY = 14;
	private int STATE_STORY = 15;
	private int STATE_ZONE_DONE = 16;
	private int STATE_GAME_WON = 17;
	private int STATE_MENU = 18;

	/**
	 * theme picks day or night artwork. updateZone flips it per zone and resets loadedState so the
	 * matching tile and cloud images are reloaded.
	 */
	private int THEME_NIGHT = 0;
	private int THEME_DAY = 1;
	private int theme = THEME_NIGHT;

	/**
	 * previousState is read in two places. setState skips rebuilding the level when going to stats
	 * straight from STATE_PLAY, and name entry clears the saved score when it came from
	 * STATE_GAME_WON.
	 */
	private int previousState = -1;
	private int state = -1;

	/**
	 * Lives left. resetGame and resetProgress refill it to MAX_LIVES, and loseLife ends the game
	 * when it reaches 0 or below.
	 */
	private int lives = 0;
	private int MAX_LIVES = 3;

	private int score = 0;
	/**
	 * Once set it stays true until buildScreen starts the next level, so every later
	 * checkCellEvents call repeats beginFall.
	 */
	private boolean playerFalling = false;
	/**
	 * True while the player holds a bomb lifted off a stacked tile. carriedTile keeps that bomb's
	 * stacked tile id so that combineTile can restore its size when it is dropped.
	 */
	private boolean carryingBlock = false;
	private int carriedTile = 0;

	private int boardMaxX = 55, boardMaxY = 50;

	// cells whose bombs go off on the next spread tick
	private Vector flameQueue;

	/**
	 * Cell and tile of the bomb whose countdown is running, captured when it is lit or triggered.
	 * countdownFinished explodes this stored tile even if the cell has changed since.
	 */
	private int bombCellX = 0, bombCellY = 0, bombTile = 0;

	/**
	 * timeUpBlast marks the board-wide blast from explodeAll. When those flames reach their last
	 * frame, updateFlames swaps it for timeUpFallPending, which paintFrame turns into the player's
	 * fall on the next frame.
	 */
	private boolean timeUpBlast = false;
	private boolean timeUpFallPending = false;
	/**
	 * True from startCountdown until countdownFinished. While it is set no other fuse can be lit,
	 * cycling bombs stop changing size, and play input is refused unless canMoveDuringCountdown is
	 * set.
	 */
	private boolean countdownActive = false;
	/**
	 * timerStopped freezes updateTimer once the goal is reached. levelCompleting makes keyPressed
	 * ignore play input until nextLevel clears it.
	 */
	private boolean timerStopped = false;
	private boolean levelCompleting = false;
	/**
	 * Static and volatile because the loop in run reads it and it is public, so it can be written
	 * from outside this class. While it is true, run spins without painting.
	 */
	public static volatile boolean paused = false;
	/**
	 * Lets the player step away from a bomb whose fuse they lit. triggerBombAt clears it, and
	 * onStepFinished clears it after every step, so only one step is allowed.
	 */
	private boolean canMoveDuringCountdown = false;
	/**
	 * Guards triggerChain so that one chain blast sets off the other chain bombs only once per
	 * explosion. It is cleared together with exploding when the blast dies out.
	 */
	private boolean chainReactionStarted = false;
	/**
	 * True from countdownFinished until updateExplosions finds no queued bombs and no burning
	 * cells. Meanwhile it blocks input and the goal check.
	 */
	private boolean exploding = false;
	private boolean showFps = false;
	private boolean dialogJustShown = false;

	private int blastDelay = 6;
	private int playerX = 0, playerY = 0;
	private int blastWait = 20;
	/**
	 * True while the player keeps gliding over ice. onStepFinished sets it and re-issues lastMove,
	 * and a key press in play clears it.
	 */
	private boolean sliding = false;

	/**
	 * Tile ids stored in levelMap. Stacked bombs 8 to 52 come in runs of three sizes per stack
	 * number n, so STACKn of size s is 8 + 3(n - 1) + s, where s is 0 for small, 1 for medium and
	 * 2 for large. Base tile n is 55 + n, the tile left when that stack's bomb is lifted. Example:
	 * STACK4_MEDIUM is 8 + 9 + 1 = 18, and BASE_4 is 59.
	 */
	public static int TILE_EMPTY = 0;
	public static int TILE_FLOOR = 1;
	public static int TILE_CRUMBLE = 2;
	public static int TILE_STEEL = 3;
	public static int TILE_ICE = 4;
	public static int TILE_BOMB_SMALL = 5;
	public static int TILE_BOMB_MEDIUM = 6;
	public static int TILE_BOMB_LARGE = 7;
	public static int TILE_STACK1_SMALL = 8;
	public static int TILE_STACK1_MEDIUM = 9;
	public static int TILE_STACK1_LARGE = 10;
	public static int TILE_STACK2_SMALL = 11;
	public static int TILE_STACK2_MEDIUM = 12;
	public static int TILE_STACK2_LARGE = 13;
	public static int TILE_STACK3_SMALL = 14;
	public static int TILE_STACK3_MEDIUM = 15;
	public static int TILE_STACK3_LARGE = 16;
	public static int TILE_STACK4_SMALL = 17;
	public static int TILE_STACK4_MEDIUM = 18;
	public static int TILE_STACK4_LARGE = 19;
	public static int TILE_STACK5_SMALL = 20;
	public static int TILE_STACK5_MEDIUM = 21;
	public static int TILE_STACK5_LARGE = 22;
	public static int TILE_STACK6_SMALL = 23;
	public static int TILE_STACK6_MEDIUM = 24;
	public static int TILE_STACK6_LARGE = 25;
	public static int TILE_STACK7_SMALL = 26;
	public static int TILE_STACK7_MEDIUM = 27;
	public static int TILE_STACK7_LARGE = 28;
	public static int TILE_STACK8_SMALL = 29;
	public static int TILE_STACK8_MEDIUM = 30;
	public static int TILE_STACK8_LARGE = 31;
	public static int TILE_STACK9_SMALL = 32;
	public static int TILE_STACK9_MEDIUM = 33;
	public static int TILE_STACK9_LARGE = 34;
	public static int TILE_STACK10_SMALL = 35;
	public static int TILE_STACK10_MEDIUM = 36;
	public static int TILE_STACK10_LARGE = 37;
	public static int TILE_STACK11_SMALL = 38;
	public static int TILE_STACK11_MEDIUM = 39;
	public static int TILE_STACK11_LARGE = 40;
	public static int TILE_STACK12_SMALL = 41;
	public static int TILE_STACK12_MEDIUM = 42;
	public static int TILE_STACK12_LARGE = 43;
	public static int TILE_STACK13_SMALL = 44;
	public static int TILE_STACK13_MEDIUM = 45;
	public static int TILE_STACK13_LARGE = 46;
	public static int TILE_STACK14_SMALL = 47;
	public static int TILE_STACK14_MEDIUM = 48;
	public static int TILE_STACK14_LARGE = 49;
	public static int TILE_STACK15_SMALL = 50;
	public static int TILE_STACK15_MEDIUM = 51;
	public static int TILE_STACK15_LARGE = 52;
	/**
	 * Trigger bombs go off when the player steps off them. isBomb counts them but isDetonatable
	 * does not, so Fire cannot light them.
	 */
	public static int TILE_TRIGGER_SMALL = 53;
	public static int TILE_TRIGGER_MEDIUM = 54;
	public static int TILE_TRIGGER_LARGE = 55;
	public static int TILE_BASE_1 = 56;
	public static int TILE_BASE_2 = 57;
	public static int TILE_BASE_3 = 58;
	public static int TILE_BASE_4 = 59;
	public static int TILE_BASE_5 = 60;
	public static int TILE_BASE_6 = 61;
	public static int TILE_BASE_7 = 62;
	public static int TILE_BASE_8 = 63;
	public static int TILE_BASE_9 = 64;
	public static int TILE_BASE_10 = 65;
	public static int TILE_BASE_11 = 66;
	public static int TILE_BASE_12 = 67;
	public static int TILE_BASE_13 = 68;
	public static int TILE_BASE_14 = 69;
	public static int TILE_BASE_15 = 70;
	/**
	 * Chain bombs: when one explodes, triggerChain sets off every chain bomb on the board.
	 */
	public static int TILE_CHAIN_SMALL = 71;
	public static int TILE_CHAIN_MEDIUM = 72;
	public static int TILE_CHAIN_LARGE = 73;
	/**
	 * Appears only in level data. loadLevel records each such cell in cyclingBombs and stores a
	 * plain small bomb there instead, which updateCyclingBombs then resizes.
	 */
	public static int TILE_CYCLING_BOMB = 74;
	/**
	 * Portal cells. loadLevel lists them in portals, and stepping onto one moves the player to
	 * another listed portal.
	 */
	public static int TILE_PORTAL = 75;

	private int variations = 1;
	private boolean inputLocked = false;
	private int overlayTop = 4;
	private int prevCellX = 0, prevCellY = 0;
	private boolean moveLocked = false;
	private int levelCols, levelRows;
	private boolean firstFrame = true;
	private boolean firstFrameTiming = true;
	/**
	 * Five levels a zone and fifty levels in all, so the last zone is 10. Passing maxLevel wins
	 * the game.
	 */
	private int levelsPerZone = 5;
	private int maxLevel = 50;
	/**
	 * Tile ids of the current level, indexed [row][col], that is [y][x]. After loading, every
	 * change goes through setCell so that board shows the same tiles.
	 */
	private short[][] levelMap;
	/**
	 * Level on which loadLevel unlocks the -101 hint, which queues the camera-mode tip.
	 */
	private int hintLevel = 2;

	private Image tilesImage, bombsImage;
	private Image titleImage = null;
	private Image man1Image, man2Image, man3Image, man4Image;
	private Image towerImage = null;
	private Image cornersImage = null;
	private Image flameImage = null;
	private Image camCornersImage = null;
	private Image upDownImage = null;

	/**
	 * Loading bar position. startProgress sets the number of steps, and advanceProgress counts
	 * them while the screen repaints.
	 */
	private int progressCur, progressMax;

	/**
	 * tileW and tileH are the on-screen cell size used for all map-to-pixel math here.
	 * tileWidthSrc and tileHeightSrc are only handed to FieldMap.
	 */
	private int tileW = 40, tileH = 30;
	private int tileMarginX = 20, tileMarginY = 15;
	private int tileWidthSrc = 40, tileHeightSrc = 40;
	private int spriteW = 31, spriteH = 51;
	private int flameW = 12, flameH = 18;
	/**
	 * Fuse-flame offsets from a bomb cell's top-left corner, one pair per bomb size, added in
	 * igniteBomb.
	 */
	private int smallFuseX = 5, smallFuseY = -9, mediumFuseX = 2, mediumFuseY = -12,
			largeFuseX = -1, largeFuseY = -17;

	private int barHeight = 8;
	private int borderInset = 7;
	private int statusBarH = 11;
	private int iconW = 30, iconH = 53;

	/**
	 * Pixels per pattern cell in blastStrength, which sizes the blast-radius spacer in help
	 * panels.
	 */
	public static int blastCellSize = 15;
	public int bombIconWidth = 46, bombIconHeight = 54;
	private int shakeX = 4, shakeY = 4;

	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	private int screenW, screenH;
	private int shadowGap = 6;
	private int startCellX = 0, startCellY = 0;

	private FieldMap board;
	private boolean goalReached = false;

	public int fpsBase = 35;
	/**
	 * Despite the name, this holds avgFrameMs / 1000 as a Fixed value, the length of one frame in
	 * seconds, and it is the delta passed to every update. The constructor seeds it from fpsBase,
	 * 35 ms, until frames are measured.
	 */
	public int fps = 0;
	public long frameDelta = 0L, lastFrameTime = 0L;
	public Character player;
	public int fpsDisplay = 0;
	/**
	 * Fixed 1, divided by the frame time in updateFpsDisplay to give frames per second.
	 */
	public int fpsScale = Fixed.fromInt(1);
	public LanguageMenu menuScreen = null;
	/**
	 * cyclingBombTile is the size every cycling bomb shows right now. cycleGrowing gives the
	 * direction of the next change, cycleTimer and cycleInterval pace it, and cyclingBombs lists
	 * their cells.
	 */
	public int cyclingBombTile = TILE_BOMB_SMALL;
	public boolean cycleGrowing = true;
	public Vector cyclingBombs = new Vector();
	public int cycleTimer = 0;
	public int cycleInterval = Fixed.fromInt(1);
	/**
	 * True while a crumbled floor cell burns. updateFlames skips the screen shake then, and clears
	 * this flag when a cell reaches its last flame frame.
	 */
	public boolean crumbling = false;
	public ListPanel aboutDialog, helpDialog;
	/**
	 * Time between spread ticks in updateExplosions. Each tick explodes the bombs queued by the
	 * tick before.
	 */
	public int spreadInterval = Fixed.fromParts(0, 500);
	/**
	 * Time between flame frames in updateFlames.
	 */
	public int flameFrameInterval = Fixed.fromParts(0, 70);
	public int spreadTimer = 0;
	public int flameTimer = 0;
	/**
	 * Direction of the last move, reused to keep sliding on ice.
	 */
	public int lastMove;
	public Image countdownImage;
	/**
	 * countdown is the three-step countdown drawn by updateCountdown. fuseFlame is the flame drawn
	 * on a fuse the player lit, and it stays null for triggered bombs.
	 */
	public FlashEffect countdown;
	public int countdownX = 20, countdownY = 20;
	public FrameAnimation fuseFlame;
	/**
	 * The view the board follows in STATE_NEW_LEVEL and STATE_CAMERA. board.focus is switched
	 * between it and player.
	 */
	public Bouncer camera;
	public Image timerBarImage;
	public int bottomBarH = 15;
	public int topBarH = 0;
	public int bottomBarY = 0;
	public int margin = 0;
	public int playAreaPad = 0;
	public int timerBarX = 0;
	/**
	 * Board viewport between the timer bar at the top and the score row at the bottom, set up in
	 * buildScreen.
	 */
	public Rect playArea;
	/**
	 * zone is (level - 1) / levelsPerZone + 1, so with 5 levels per zone, levels 1 to 5 are zone 1
	 * and level 6 starts zone 2.
	 */
	public int zone = 1;
	public int blinkTimer;
	public int blinkInterval = Fixed.fromParts(0, 500);
	public int goalTimer;
	public int goalDelay = Fixed.fromParts(0, 2000);
	/**
	 * timerValue falls from timerMax to 0 as timerElapsed grows. timerScale, which is levelTime /
	 * timerMax, converts elapsed time to timer units, and secondsLeft is the matching time left.
	 * The value left when a level is completed is added to the score.
	 */
	public int timerElapsed;
	public int timerValue = 0;
	public int timerMax = Fixed.fromInt(500);
	public int levelTime = Fixed.fromInt(10);
	public int secondsLeft;
	public int timerScale;
	public int timerBarWidth = 0;
	public TextRenderer headingText, bodyText;
	public Image menuLabelImage, scoreImage, zoneImage, menuArrows, chooseImage;
	public int defaultFrameMs = 12;
	/**
	 * The last ten frame durations in ms. recordFrameTime keeps avgFrameMs as their mean.
	 */
	public long[] frameTimes = new long[10];
	public int avgFrameMs = 0;
	public int frameCount = 0;
	public MainMenu titleMenu;
	public static boolean quit = false;

	/**
	 * Message ids for first-time tile explanations and story screens. unlockedItems records which
	 * were shown and is saved; pendingMessages queues the ones to show next.
	 */
	public static int MSG_BOMB_SMALL = 0;
	public static int MSG_BOMB_MEDIUM = 1;
	public static int MSG_BOMB_LARGE = 2;
	public static int MSG_ICE = 3;
	public static int MSG_CRUMBLE = 4;
	public static int MSG_STEEL = 5;
	public static int MSG_CHAIN_SMALL = 6;
	public static int MSG_CHAIN_MEDIUM = 7;
	public static int MSG_CHAIN_LARGE = 8;
	public static int MSG_TRIGGER_SMALL = 9;
	public static int MSG_TRIGGER_MEDIUM = 10;
	public static int MSG_TRIGGER_LARGE = 11;
	public static int MSG_FLOOR = 12;
	public static int MSG_STORY_1 = 13;
	public static int MSG_STORY_2 = 14;
	public static int MSG_CYCLING = 15;
	public static int MSG_PORTAL = 16;
	public static int MSG_STACKED = 17;
	public static int MSG_HINT = 18;

	public Vector pendingMessages = new Vector();
	public Vector unlockedItems = new Vector();
	public int idleTimer = 0;
	/**
	 * How long the stats screen waits before it starts the level on its own.
	 */
	public int idleLimit = Fixed.fromParts(6, 500);
	public int frameCounter = 0;
	/**
	 * State whose images are currently loaded. loadStateResources skips reloading when it matches,
	 * and -1 forces a reload.
	 */
	public int loadedState = -1;
	/**
	 * Label of the selected title-menu entry, kept so that buildScreen can reselect it when the
	 * menu is rebuilt. When it equals the New Game text and a saved game exists, buildScreen
	 * switches it to Continue.
	 */
	public String continueLabel = "\u65b0 \u6e38 \u620f";
	public boolean showingProgress = false;
	public boolean showMemory = false;
	/**
	 * False while setState is switching screens. The stats screen only counts idle time while it
	 * is true.
	 */
	public boolean stateReady = true;
	/**
	 * Which of the two bomb-select choices is highlighted: true means pick the bomb up, false
	 * means light it.
	 */
	public boolean pickFirstOption = true;
	public Display display;
	public String debugText = "";
	public boolean showDebugText = false;
	public int camCornerW = 15, camCornerH = 15, camCornerMargin = 5;
	public Image cloudImage, moonImage;
	public Vector clouds = new Vector();
	public boolean blinkOn = true;
	public ListPanel currentDialog;
	public int pendingDialogState = -1;
	public MIDlet midlet;
	public GameSaveStore settings;

	// blast shapes: 1 only sets off bombs, 2 also destroys the cell
	public static int[][] pattern3x3 = { { 0, 1, 0 }, { 1, 2, 1 },
			{ 0, 1, 0 } };
	/**
	 * Cells marked 2 lie within Manhattan distance 0, 1 or 2 of the centre for the three sizes,
	 * and cells marked 1 form the ring one step further out. So the 3x3 destroys only the centre
	 * and sets off its four neighbours, while the 7x7 destroys out to distance 2 and ignites at
	 * distance 3.
	 */
	public static int[][] pattern5x5 = { { 0, 0, 1, 0, 0 }, { 0, 1, 2, 1, 0 },
			{ 1, 2, 2, 2, 1 }, { 0, 1, 2, 1, 0 }, { 0, 0, 1, 0, 0 } };
	public static int[][] pattern7x7 = {
			{ 0, 0, 0, 1, 0, 0, 0 }, { 0, 0, 1, 2, 1, 0, 0 },
			{ 0, 1, 2, 2, 2, 1, 0 }, { 1, 2, 2, 2, 2, 2, 1 },
			{ 0, 1, 2, 2, 2, 1, 0 }, { 0, 0, 1, 2, 1, 0, 0 },
			{ 0, 0, 0, 1, 0, 0, 0 } };

	public String saveName = "";
	public NameEntryScreen nameEntry;
	/**
	 * Sizes passed to message dialogs. The constructor trims dialogInset off each screen dimension
	 * when the result stays above 128.
	 */
	public int dialogOriginX = 0;
	public int dialogOriginY = 0;
	public int dialogInset = 22;
	public Image story1Image = null;
	public Image story2Image = null;
	public Vector highScoreNames = new Vector();
	public Vector highScoreScores = new Vector();
	/**
	 * Cells of portals still on the board. destroyCell drops a portal from this list when it is
	 * blown up.
	 */
	public Vector portals = new Vector();

	/**
	 * Sets up timing, persistent settings, high scores and language before anything is drawn. It
	 * then makes this canvas current and enters the title screen, which loads its own images.
	 */
	public GameCanvasScreen(Display display, int screenW, int screenH, MIDlet midlet) {
		super(false);
		// Seeds the per-frame time step from fpsBase until measured frames replace it.
		this.fps = Fixed.divide(Fixed.fromInt(fpsBase), Fixed.fromInt(1000));
		this.midlet = midlet;
		this.screenW = screenW;
		this.screenH = screenH;
		this.dialogOriginX = this.screenW;
		this.dialogOriginY = this.screenH;
		// Example: a 176-pixel-wide screen gives 176 - 22 = 154, which is above 128, so dialogs
		// use 154; a 128-pixel screen keeps 128.
		if ((this.dialogOriginX - dialogInset) > 128) {
			this.dialogOriginX = this.screenW - dialogInset;
		}
		if ((this.dialogOriginY - dialogInset) > 128) {
			this.dialogOriginY = this.screenH - dialogInset;
		}

		// settings must exist before the next two calls, which read the high scores and the
		// language record from it.
		settings = new GameSaveStore();
		loadHighScores();
		loadLanguage();

		this.display = display;
		this.setFullScreenMode(true);
		try {
			// These images serve the loading screen and the scrolling panels, and
			// loadStateResources never clears them. Load failures are ignored and leave the fields
			// null.
			upDownImage = Image.createImage("/updown.png");
			towerImage = Image.createImage("/tower.png");
			cornersImage = Image.createImage("/corners.png");
		} catch (Exception e) {
		}

		// Only a stored "0" turns sound off; any other value read here leaves it on.
		if (settings.readRecord(GameSaveStore.soundRecordId).equals("0")) {
			soundManager.setEnabled(false);
		} else {
			soundManager.setEnabled(true);
		}

		this.resetTiming();
		this.headingText = new TextRenderer(largeFont, 0xC2C3FC);

		// Paints the loading frame once before the title resources load. Errors during this first
		// paint are ignored.
		try {
			redrawScreen();
		} catch (Exception e) {
		}
		display.setCurrent(this);
		// state starts at -1, so this is a real change, and it loads the title images and menu.
		this.changeState(STATE_TITLE);
	}

	/**
	 * Writes every high-score slot back to settings, each score and name to its own record index
	 * for that slot. Slots are numbered from 1 in the store but from 0 in the vectors.
	 */
	private void saveHighScores() {
		String score;
		String name;
		int scoreIndex;
		int nameIndex;

		for (int w = 0; w < settings.slotCount; w++) {
			score = "" + this.highScoreScores.elementAt(w);
			name = "" + this.highScoreNames.elementAt(w);

			scoreIndex = settings.indexAfterNames(w + 1);
			nameIndex = settings.indexAfterSlots(w + 1);
			settings.writeRecord(scoreIndex, score);
			settings.writeRecord(nameIndex, name);
		}
	}

	/**
	 * Rebuilds both vectors from settings so that index j - 1 holds slot j. Each entry stays a
	 * String, and callers parse scores when comparing.
	 */
	private void loadHighScores() {
		this.highScoreScores = new Vector();
		this.highScoreNames = new Vector();
		int scoreIndex;
		int nameIndex;
		String s, o;
		for (int j = 1; j <= settings.slotCount; j++) {

			scoreIndex = settings.indexAfterNames(j);
			nameIndex = settings.indexAfterSlots(j);

			s = settings.readRecord(scoreIndex);
			o = settings.readRecord(nameIndex);
			highScoreNames.addElement(o);
			highScoreScores.addElement(s);
		}
	}

	/**
	 * True when s beats at least one stored score. Entries that don't parse as integers are
	 * skipped, so a slot without a number never counts.
	 */
	private boolean isHighScore(int s) {
		String scoreStr;
		for (int j = 0; j < settings.slotCount; j++) {
			scoreStr = "" + highScoreScores.elementAt(j);

			try {
				if (s > Integer.parseInt(scoreStr)) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Inserts at the first slot whose score s exceeds, then drops the last entry so the table
	 * keeps its size, and saves. Example: scores 900, 500 and 200 with s = 600 become 900, 600 and
	 * 500. A tie does not count as higher. Unlike isHighScore, a stored score that doesn't parse
	 * makes parseInt throw here.
	 */
	private boolean insertHighScore(String player, int s) {
		String scoreStr;
		for (int j = 0; j < settings.slotCount; j++) {
			scoreStr = "" + highScoreScores.elementAt(j);
			if (s > Integer.parseInt(scoreStr)) {

				highScoreNames.insertElementAt(player, j);
				highScoreScores.insertElementAt((s + ""), j);

				highScoreNames.removeElementAt(highScoreNames.size() - 1);
				highScoreScores.removeElementAt(highScoreScores.size() - 1);

				saveHighScores();

				return true;
			}
		}
		return false;
	}

	/**
	 * Counts one loading step and repaints at once so the bar moves during long loads. After the
	 * last step progressMax drops to 0.
	 */
	private void advanceProgress() {
		progressCur++;

		redrawScreen();
		if (progressCur >= progressMax) {
			progressMax = 0;
		}
	}

	private void startProgress(int max) {
		this.progressCur = 0;
		this.progressMax = max;
	}

	/**
	 * Frees every screen object, recomputes zone and theme, then replaces the image set only when
	 * stateId differs from the one loaded. Every image field is cleared and garbage collected
	 * first, so only one set is held at a time. A failing load skips the rest of that set and
	 * leaves those fields null.
	 */
	private void loadStateResources(int stateId) {
		// Runs even when the images are kept, so buildScreen has to follow every call to recreate
		// the board and menus.
		releaseScreens();
		// Must come before the comparison: a theme change resets loadedState to -1 and forces the
		// play images to reload.
		updateZone();
		if (loadedState == stateId)
			return;

		this.loadedState = stateId;

		menuArrows = null;
		this.titleImage = null;
		this.tilesImage = null;
		this.story1Image = null;
		this.story2Image = null;
		this.bombsImage = null;
		this.flameImage = null;

		this.man1Image = null;
		this.man2Image = null;
		this.man3Image = null;
		this.man4Image = null;
		this.countdownImage = null;
		this.timerBarImage = null;
		this.menuLabelImage = null;
		this.scoreImage = null;
		this.chooseImage = null;
		this.zoneImage = null;
		this.cloudImage = null;
		moonImage = null;
		camCornersImage = null;

		collectGarbage();
		if (stateId == STATE_TITLE) {
			try {
				this.startProgress(5);
				this.advanceProgress();

				menuArrows = Image.createImage("/menuarrows.png");

				this.advanceProgress();

				titleImage = Image.createImage("/title.png");

				this.advanceProgress();

				tilesImage = Image.createImage("/tiles.png");

				this.advanceProgress();

				bombsImage = Image.createImage("/bombs.png");

				this.advanceProgress();

			} catch (Exception e) {
			}
		} else if (stateId == STATE_STORY) {
			try {
				this.startProgress(2);
				story1Image = Image.createImage("/story1.png");
				this.advanceProgress();
				story2Image = Image.createImage("/story2.png");
				this.advanceProgress();
			} catch (Exception e) {
			}

		} else if (stateId == STATE_ZONE_DONE) {
			try {
				this.startProgress(1);
				zoneImage = Image.createImage("/zone_complete.png");
				this.advanceProgress();
			} catch (Exception e) {
			}

		} else if (stateId == STATE_PLAY || stateId == STATE_CAMERA
				|| stateId == STATE_BOMB_SELECT || stateId == STATE_NEW_LEVEL) {
			// The play-related states share one image set, so moving between them reuses it. The
			// seven progress steps match the seven advanceProgress calls below.
			try {
				this.startProgress(7);

				clearClouds();
				this.advanceProgress();

				// Day levels use tiles.png and night levels use tiles2.png; only night loads the
				// moon.
				if (theme == THEME_DAY) {
					tilesImage = Image.createImage("/tiles.png");
				} else if (theme == THEME_NIGHT) {
					tilesImage = Image.createImage("/tiles2.png");
				}
				this.advanceProgress();
				if (theme == THEME_DAY) {
					cloudImage = Image.createImage("/daycloud.png");
				} else if (theme == THEME_NIGHT) {
					cloudImage = Image.createImage("/nightcloud.png");

					moonImage = Image.createImage("/moon.png");
				}
				this.advanceProgress();
				camCornersImage = Image.createImage("/camcorners.png");
				// The timer bar is drawn in code to the screen width. timerBarWidth keeps its
				// inner width, two pixels less for the border, as a Fixed value.
				timerBarImage = DrawUtil.createButtonImage(screenW, this.statusBarH);

				timerBarWidth = Fixed.fromInt(timerBarImage.getWidth() - 2);
				this.chooseImage = Image.createImage("/choose.png");
				bombsImage = Image.createImage("/bombs.png");
				this.advanceProgress();
				flameImage = Image.createImage("/flame.png");
				man1Image = Image.createImage("/man1.png");
				man2Image = Image.createImage("/man2.png");
				this.advanceProgress();
				man3Image = Image.createImage("/man3.png");
				man4Image = Image.createImage("/man4.png");
				countdownImage = Image.createImage("/321.png");
				this.advanceProgress();

				menuLabelImage = createMenuLabelImage();
				this.scoreImage = createScoreImage();
				this.advanceProgress();

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks for a collection and yields so that the collector gets a chance to run before the next
	 * large allocation.
	 */
	private void collectGarbage() {
		System.gc();
		Thread.yield();
	}

	/**
	 * Refills the frame history with defaultFrameMs and sets frameCount to one below capacity, so
	 * the next recordFrameTime fills the last slot and averages all ten. Resetting lastFrameTime
	 * keeps the time spent switching screens out of the next delta.
	 */
	private void resetTiming() {
		this.frameCount = (this.frameTimes.length - 1);
		this.avgFrameMs = defaultFrameMs;
		for (int i = 0; i < this.frameTimes.length; i++) {
			this.frameTimes[i] = defaultFrameMs;
		}
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * Keeps avgFrameMs as the mean of the recorded frame times. While the history isn't full, the
	 * new time goes into the next slot. Once it is full, every entry shifts left one place and the
	 * new time takes the last slot. Example: ten entries of 12 ms and a new 42 ms frame give (9 *
	 * 12 + 42) / 10 = 15.
	 */
	private void recordFrameTime(long frameDel) {
		int total = 0;
		if (this.frameCount < this.frameTimes.length) {
			this.frameCount += 1;
			this.frameTimes[(this.frameCount - 1)] = frameDel;
			for (int i = 0; i < this.frameCount; i++) {
				total = (int) (total + this.frameTimes[i]);
			}
			this.avgFrameMs = (total / this.frameCount);
		} else {
			for (int i = 0; i < this.frameTimes.length - 1; i++) {
				this.frameTimes[i] = this.frameTimes[(i + 1)];
				total = (int) (total + this.frameTimes[i]);
			}
			this.frameTimes[(this.frameTimes.length - 1)] = frameDel;
			this.avgFrameMs = (int) (total + frameDel) / this.frameCount;
		}
	}

	/**
	 * Frame loop. It measures the time since the previous frame, folds it into the average, turns
	 * that into the fps step and repaints synchronously, so all game updates happen inside
	 * paintFrame at this loop's pace. It ends only when quit is set.
	 */
	public final void run() {

		display.setCurrent(this);

		while (!quit) {
			if (!paused) {
				try {
					frameCounter++;
					// Requests a collection every 200 frames.
					if (frameCounter == 200) {
						System.gc();
						frameCounter = 0;
					}
					long currentTime = System.currentTimeMillis();
					frameDelta = currentTime - lastFrameTime;
					lastFrameTime = currentTime;
					// A gap over a second, such as after a slow load, is recorded as 50 ms so that
					// one stall doesn't make the next updates jump far ahead.
					if (frameDelta > 1000L) {
						recordFrameTime(50L);
					} else {
						recordFrameTime(frameDelta);
					}
					// Example: an avgFrameMs of 20 gives 20 / 1000, so each update advances timers
					// by 0.02 seconds.
					this.fps = Fixed.divide(Fixed.fromInt(avgFrameMs), Fixed.fromInt(1000));
					this.repaint();
					// serviceRepaints waits until the pending paint has run, so one pass of the
					// loop is one drawn and updated frame.
					this.serviceRepaints();
					try {
						// A short wait on this object's monitor gives other threads, including key
						// handling, a chance to run.
						synchronized (this) {
							this.wait(1L);
						}
					} catch (Exception e) {
					}

				} catch (Exception e) {
				}
			}
		}
	}

	private void drawFps(Graphics g) {
		String s = "FPS: " + fpsDisplay;
		g.setColor(255, 0, 0);
		g.drawString(s, 2, 12, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Turns the frame time x back into frames per second for display; x = 0.05 gives 1 / 0.05 =
	 * 20. A non-positive x shows 0 instead of being divided by.
	 */
	private void updateFpsDisplay(int x) {
		if (Fixed.isGreater(x, 0)) {
			this.fpsDisplay = Fixed.divide(this.fpsScale, x);
			this.fpsDisplay = Fixed.toInt(this.fpsDisplay);
		} else {
			this.fpsDisplay = 0;
		}
	}

	/**
	 * Resets score, lives and the level-completion flags but keeps the level number, then saves.
	 */
	private void resetGame() {
		score = 0;
		goalReached = false;
		timerStopped = false;
		levelCompleting = false;
		lives = MAX_LIVES;
		saveState();
	}

	/**
	 * Null-checked because releaseScreens sets clouds to null.
	 */
	private void clearClouds() {
		if (clouds != null) {
			clouds.removeAllElements();
			collectGarbage();
		}
	}

	/**
	 * Starts a fresh run from level 1 and zone 1 with full lives, and resets the stored settings.
	 */
	private void resetProgress() {
		score = 0;
		level = 1;
		zone = 1;
		lives = MAX_LIVES;
		settings.reset();
	}

	/**
	 * Drops every screen-specific object so the next screen starts with fresh text renderers.
	 * Dialogs release their own resources before they are dropped, and a second collection runs
	 * after the references are cleared so their memory can be reclaimed.
	 */
	private void releaseScreens() {
		headingText = new TextRenderer(largeFont, 0xC2C3FC);
		bodyText = new TextRenderer(smallFont, 0xFFFFFF);

		titleMenu = null;
		board = null;
		clouds = null;
		menuScreen = null;

		if (aboutDialog != null) {
			aboutDialog.release();
		}
		if (helpDialog != null) {
			helpDialog.release();
		}
		if (currentDialog != null) {
			currentDialog.release();
		}

		collectGarbage();

		aboutDialog = null;
		helpDialog = null;
		currentDialog = null;
		camera = null;
		flameQueue = null;
		collectGarbage();
	}

	/**
	 * Creates the objects for a screen after its images are loaded. Only the title and new-level
	 * screens build anything; the other screens use what already exists.
	 */
	private void buildScreen(int type) {
		if (type == STATE_TITLE) {
			titleMenu = new MainMenu(screenW, screenH, headingText, menuArrows);

			// Continue appears only when a saved game exists, and it is added before New Game so
			// it comes first.
			if (settings.hasSavedGame()) {
				titleMenu.addItem(new MenuItem(GameStrings
						.getString(GameStrings.CONTINUE)));
				if (continueLabel.equals(GameStrings
						.getString(GameStrings.NEW_GAME))) {
					continueLabel = GameStrings
							.getString(GameStrings.CONTINUE);
				}
			}

			titleMenu.addItem(new MenuItem(GameStrings
					.getString(GameStrings.NEW_GAME)));
			if (soundManager.enabled) {
				titleMenu.addItem(new MenuItem(GameStrings
						.getString(GameStrings.SOUND_OFF)));
			} else {
				titleMenu.addItem(new MenuItem(GameStrings
						.getString(GameStrings.SOUND_ON)));
			}
			titleMenu.addItem(new MenuItem(GameStrings.getString(GameStrings.ABOUT)));
			titleMenu.addItem(new MenuItem(GameStrings
					.getString(GameStrings.HIGH_SCORES)));
			titleMenu.addItem(new MenuItem(GameStrings.getString(GameStrings.HELP)));
			titleMenu.addItem(new MenuItem(GameStrings
					.getString(GameStrings.LANGUAGE)));
			titleMenu.addItem(new MenuItem(GameStrings
					.getString(GameStrings.QUIT)));

			// Reselects the entry that was highlighted before the menu was rebuilt.
			titleMenu.select(this.continueLabel);
			// The About and Help panels are built here along with the title menu; showAbout and
			// showHelp only make them visible.
			this.aboutDialog = new ListPanel(screenW, screenH, screenW, screenH,
					this.bodyText, this.headingText, null, this.upDownImage,
					false, false);
			this.aboutDialog.enableBackground(59, 9, 10, 128, 91, 12, DrawUtil.VERTICAL);
			this.aboutDialog.autoScroll = true;
			this.aboutDialog.addText(
					GameStrings.getString(GameStrings.ABOUT),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			this.aboutDialog.addText(
					GameStrings.getString(GameStrings.COPYRIGHT),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			this.aboutDialog
					.addText(GameStrings.getString(GameStrings.MORE_GAMES),
							TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);

			this.helpDialog = new ListPanel(screenW, screenH, screenW, screenH,
					this.bodyText, this.headingText, null, this.upDownImage,
					false, false);
			this.helpDialog.autoScroll = true;
			this.helpDialog.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_HEADING);

			this.helpDialog.addText(GameStrings.getString(GameStrings.HELP),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);

			this.helpDialog.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_HEADING);

			this.helpDialog.addText(GameStrings.getString(GameStrings.GOAL_TEXT),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);

			this.helpDialog.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_HEADING);
			this.helpDialog.addText(
					GameStrings.getString(GameStrings.CONTROLS_LABEL),
					TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);

			this.helpDialog.addText(GameStrings.getString(GameStrings.CAMERA_MODE_CONTROL),
					TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);

			this.helpDialog.addText(
					GameStrings.getString(GameStrings.UP_CONTROL),
					TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			this.helpDialog.addText(
					GameStrings.getString(GameStrings.DOWN_CONTROL),
					TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			this.helpDialog.addText(
					GameStrings.getString(GameStrings.LEFT_CONTROL),
					TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			this.helpDialog
					.addText(GameStrings.getString(GameStrings.RIGHT_CONTROL),
							TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			this.helpDialog.addText(
					GameStrings.getString(GameStrings.CENTER_CONTROL),
					TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);

			this.helpDialog.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_HEADING);

			this.helpDialog.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_HEADING);

			this.helpDialog.addText(
					GameStrings.getString(GameStrings.TILE_TYPES_LABEL),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			this.helpDialog.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_HEADING);

			// Each showItemInfo call appends a heading, a drawn sample tile and a description, so
			// tilesImage and bombsImage must already be loaded, as they are for the title state.
			showItemInfo(this.helpDialog, TILE_FLOOR);
			showItemInfo(this.helpDialog, TILE_STEEL);
			showItemInfo(this.helpDialog, TILE_ICE);
			showItemInfo(this.helpDialog, TILE_CRUMBLE);

			this.helpDialog.addText(
					GameStrings.getString(GameStrings.BOMB_TYPES_LABEL),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);

			showItemInfo(this.helpDialog, TILE_BOMB_SMALL);
			showItemInfo(this.helpDialog, TILE_BOMB_MEDIUM);
			showItemInfo(this.helpDialog, TILE_BOMB_LARGE);
			showItemInfo(this.helpDialog, TILE_TRIGGER_SMALL);
			showItemInfo(this.helpDialog, TILE_TRIGGER_MEDIUM);
			showItemInfo(this.helpDialog, TILE_TRIGGER_LARGE);
			showItemInfo(this.helpDialog, TILE_CHAIN_SMALL);
			showItemInfo(this.helpDialog, TILE_CHAIN_MEDIUM);
			showItemInfo(this.helpDialog, TILE_CHAIN_LARGE);
			showItemInfo(this.helpDialog, TILE_CYCLING_BOMB);
			showItemInfo(this.helpDialog, TILE_PORTAL);

			menuScreen = new LanguageMenu(this.bodyText, this.screenW,
					this.screenH);

			return;
		} else if (type == STATE_STATS) {
			return;
		} else if (type == STATE_NEW_LEVEL) {
			this.timerBarX = 0;

			countdownX = (screenW - iconW) / 2;
			countdownY = (screenH - iconH) / 2;
			pickFirstOption = true;
			camera = new Bouncer();

			// The play area sits between the timer bar and a bottom row one text line plus 3
			// pixels tall. Example: a 208-pixel screen with an 11-pixel bar and a 15-pixel row
			// gives a play area 182 pixels tall starting at y = 11.
			topBarH = timerBarImage.getHeight();
			bottomBarH = bodyText.getLineHeight();
			bottomBarH += 3;

			playArea = new Rect();
			playArea.x = margin;
			playArea.width = (screenW - (margin * 2));

			playArea.y = topBarH + playAreaPad;
			playArea.height = (screenH - bottomBarH - topBarH - (playAreaPad * 2));

			bottomBarY = (screenH - bottomBarH);

			this.prevCellX = 0;
			this.prevCellY = 0;
			startCellX = 0;
			startCellY = 0;

			playerX = 0;
			playerY = 0;

			this.timeUpBlast = false;
			this.timeUpFallPending = false;

			cyclingBombTile = TILE_BOMB_SMALL;
			cycleGrowing = true;

			this.playerFalling = false;

			// timerElapsed restarts at 0 so the bar starts full.
			this.timerElapsed = 0;

			flameQueue = new Vector();

			this.exploding = false;
			this.countdownActive = false;

			flameQueue = new Vector();

			// loadLevel sets levelCols, levelRows, the start cell and levelTime as side effects,
			// and the lines below depend on them.
			levelMap = loadLevel(level);

			// Example: a levelTime of 108 and a timerMax of 500 give a scale of 0.216, so 54
			// seconds elapsed map to 250 timer units, half the bar.
			timerScale = Fixed.divide(levelTime, timerMax);

			timerValue = timerMax;
			secondsLeft = levelTime;

			board = new FieldMap(tilesImage, bombsImage, tileWidthSrc,
					tileHeightSrc, tileW, tileH, screenW, screenH, playArea);

			board.loadTiles(levelMap, levelCols, levelRows);

			// The sprite is placed at the start cell using the board's offsets, so board has to be
			// built first.
			Point2 pos = this.getDrawPosition(startCellX, startCellY, spriteW, spriteH);

			{
				Image[] frames = new Image[4];

				frames[0] = man1Image;
				frames[1] = man2Image;
				frames[2] = man3Image;
				frames[3] = man4Image;
				player = new Character(spriteW, spriteH, this, pos.x, pos.y, Cursor.DIR_DOWN,
						frames, bombsImage, TileMap.frameCount, tileW, tileH);

				// setState moves the focus to an intro camera right after this, and a key press
				// hands it back to the player.
				board.focus = player;

			}

			// No countdown is running at the start of a level.
			countdown = null;

			{

				// Eight clouds drift left at different speeds across the play area, using the day
				// or night cloud image loaded for the theme.
				clouds = new Vector();

				FrameSprite cloud1 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 40), this.cloudImage, 0, 35, 22);
				cloud1.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(10));

				FrameSprite cloud2 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 80), this.cloudImage, 0, 35, 22);
				cloud2.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(14));

				FrameSprite cloud3 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 140), this.cloudImage, 0, 35, 22);
				cloud3.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(18));

				FrameSprite cloud4 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 120), this.cloudImage, 1, 35, 22);
				cloud4.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(22));

				FrameSprite cloud5 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 100), this.cloudImage, 1, 35, 22);
				cloud5.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(26));

				FrameSprite cloud6 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 80), this.cloudImage, 1, 35, 22);
				cloud6.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(15));

				FrameSprite cloud7 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 100), this.cloudImage, 0, 35, 22);
				cloud7.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(18));

				FrameSprite cloud8 = new FrameSprite(playArea, board.pixelWidth,
						board.pixelHeight,
						Fixed.fromParts(0, 120), this.cloudImage, 1, 35, 22);
				cloud8.setVelocity(Fixed.fromInt(Cursor.DIRECTION_ANGLES[Cursor.DIR_LEFT]),
								Fixed.fromInt(20));
				clouds.addElement(cloud1);
				clouds.addElement(cloud2);
				clouds.addElement(cloud3);
				clouds.addElement(cloud4);
				clouds.addElement(cloud5);
				clouds.addElement(cloud6);
				clouds.addElement(cloud7);
				clouds.addElement(cloud8);
				collectGarbage();
			}

		}
	}

	private int centerX(int width) {
		return (screenW - width) / 2;
	}

	public final void paint(Graphics g) {
		paintFrame(g);
	}

	/**
	 * Draws one tile into a new tileW by tileH image for help and message panels.
	 */
	private Image createCellImage(int cellType) {
		Image cellImage = Image.createImage(tileW, tileH);
		Graphics canvas = cellImage.getGraphics();
		TileMap.paintTile(tilesImage, bombsImage, tileH, tileW, tileH,
				TileMap.frameCount, TileMap.tileVariants, cellType,
				0, 0, canvas, false);

		return cellImage;
	}

	/**
	 * Draws the current screen and also runs its per-frame logic, because run drives everything
	 * through repaint. The checks come in a fixed order: loading bar, name entry, any visible
	 * dialog, the game-won hand-off, and then the screen for state, with each earlier one
	 * returning before the rest. Play logic such as timers, explosions, goal checks and falling
	 * only advances while no dialog is visible.
	 */
	private void paintFrame(Graphics g) {

		if (g == null) {
			return;
		}

		// Loading screen: a framed panel with the tower image and a bar showing progressCur out of
		// progressMax.
		if (showingProgress) {
			g.setColor(0);
			g.fillRect(0, 0, screenW, screenH);

			String loadStr = GameStrings.getString(GameStrings.LOADING);

			g.setColor(0x45180D);
			g.fillRect(0, 0, screenW, screenH);

			g.setColor(0xBB2603);
			g.drawRect(borderInset, borderInset, screenW - (borderInset * 2)
					- 1, screenH - (borderInset * 2) - 1);

			g.setColor(0x7B2409);
			g.drawRect(borderInset + 1, borderInset + 1, screenW
					- (borderInset * 2) - 3, screenH - (borderInset * 2) - 3);

			g.setColor(0);
			g.fillRect(borderInset + 2, borderInset + 2, screenW
					- (borderInset * 2) - 4, screenH - (borderInset * 2) - 4);

			DrawUtil.drawFrame(cornersImage, 0, 4, 7, 7, g, borderInset,
					borderInset);
			DrawUtil.drawFrame(cornersImage, 1, 4, 7, 7, g, screenW
					- borderInset - 7, borderInset);
			DrawUtil.drawFrame(cornersImage, 2, 4, 7, 7, g, screenW
					- borderInset - 7, screenH - borderInset - 7);
			DrawUtil.drawFrame(cornersImage, 3, 4, 7, 7, g, borderInset,
					screenH - borderInset - 7);

			g.drawImage(towerImage, 0, screenH - towerImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);

			int loadW = headingText.measureWidth(loadStr);
			int loadH = headingText.getLineHeight();

			int sY = (screenH - loadH - barHeight - 5) / 2;
			int startX = centerX(loadW);

			int barWidth = screenW / 2;
			int bX = (screenW - barWidth) / 2;
			int bY = sY + loadH + 5;
			int innerWidth = 3;

			// Integer steps, so the bar grows by barWidth / progressMax pixels per step, and the
			// last step fills the full width. Example: a barWidth of 88 and progressMax of 7 give
			// 12 pixels per step, 36 after three steps. Without a step count the bar is 3 pixels
			// wide.
			if (progressMax > 0) {
				if (progressMax > progressCur) {
					innerWidth = (barWidth / progressMax) * progressCur;
				} else {
					innerWidth = barWidth;
				}
			}

			g.setColor(0x8A7BA3);

			g.fillRect(bX, bY, innerWidth, barHeight - 1);

			g.setColor(0x6D627D);
			g.fillRect(bX, bY + (barHeight / 2), innerWidth,
					(barHeight / 2) - 1);

			g.setColor(0x676767);
			g.drawRect(bX, bY, barWidth, barHeight - 1);

			String progressText = new StringBuffer().append("").append(progressCur).append(
					" / ").append(progressMax).toString();
			headingText.measureWidth(progressText);
			headingText.drawHighlighted(g, startX, sY, loadStr);
			return;
		}
		// While a name is being entered only that screen is drawn. Once entry is done nothing is
		// drawn until keyPressed leaves the state.
		if (nameEntry != null) {
			if (!nameEntry.done) {
				nameEntry.drawScreen(g, fps);
			}
			return;
		}
		// A visible dialog covers everything and pauses the game underneath. dialogJustShown lets
		// the next normal frame reset the timers so that time spent reading doesn't count.
		if (currentDialog != null && currentDialog.visible) {
			g.setColor(0);
			g.fillRect(0, 0, screenW, screenH);
			currentDialog.paint(g, fps);
			dialogJustShown = true;
			return;
		}
		// Reached once no dialog is visible, so the win dialog is shown before the game ends.
		if (state == STATE_GAME_WON) {
			endWonGame();
			return;
		}
		if (pendingDialogState > -1) {
			pendingDialogState = -1;
		}

		// The first frame after a dialog closes only resets counters and draws nothing else.
		if (this.dialogJustShown) {
			this.dialogJustShown = false;
			resetCounters();
		} else if (state == STATE_TITLE) {

			// Calibrates defaultFrameMs from the delta of the second title frame: half of that
			// delta, but a result over 25 becomes 15. Example: 40 ms gives 20, while 60 ms gives
			// 30 and so 15. This happens once per run.
			if (!firstFrame) {
				if (firstFrameTiming) {
					this.defaultFrameMs = (int) frameDelta;

					defaultFrameMs /= 2;

					if (defaultFrameMs > 25) {
						defaultFrameMs = 15;
					}

					this.firstFrameTiming = false;
				}

			} else {
				this.firstFrame = false;
			}

			g.setColor(0);
			g.fillRect(0, 0, screenW, screenH);

			int imageW = titleImage.getWidth();
			int imageH = titleImage.getHeight() + titleMenu.menuHeight;

			int titleX = (screenW - imageW) / 2;
			int titleY = (screenH - imageH) / 2;

			// The menu height is counted in so that the title and menu centre together, and tall
			// content is pinned to the top instead of going off-screen.
			if (titleY < 0) {
				titleY = 0;
			}
			g.drawImage(titleImage, titleX, titleY, Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, screenW, screenH);
			titleMenu.draw(g, fps);

		} else if (state == STATE_MENU) {
			g.setColor(0);
			g.fillRect(0, 0, screenW, screenH);
			this.menuScreen.drawMenu(g, fps);

		} else if (state == STATE_STATS) {
			g.setColor(0);
			g.fillRect(0, 0, screenW, screenH);

			// Stats panel: four centred lines for zone, level, score and lives.
			int lineHeight = headingText.getLineHeight();
			int h = lineHeight * 4 + 6;
			int zoneWidth, levelWidth, scoreWidth, livesWidth;

			zoneWidth = headingText.measureWidth(
					new StringBuffer().append(GameStrings.getString(
							GameStrings.ZONE_LABEL)).append(": ")
							.append(zone).toString());

			levelWidth = headingText.measureWidth(
					new StringBuffer().append(GameStrings.getString(
							GameStrings.LEVEL_LABEL)).append(": ").append(level)
									.toString());

			scoreWidth = headingText.measureWidth(
					new StringBuffer().append(GameStrings.getString(
							GameStrings.SCORE_LABEL)).append(": ").append(score)
									.toString());
			livesWidth = headingText.measureWidth(
					new StringBuffer().append(GameStrings
							.getString(GameStrings.LIVES_LABEL)).append(": ")
							.append(lives).toString());

			g.setColor(0x45180D);
			g.fillRect(0, 0, screenW, screenH);

			g.setColor(0xBB2603);
			g.drawRect(borderInset, borderInset, screenW - (borderInset * 2)
					- 1, screenH - (borderInset * 2) - 1);

			g.setColor(0x7B2409);
			g.drawRect(borderInset + 1, borderInset + 1, screenW
					- (borderInset * 2) - 3, screenH - (borderInset * 2) - 3);

			g.setColor(0);

			g.fillRect(borderInset + 2, borderInset + 2, screenW
					- (borderInset * 2) - 4, screenH - (borderInset * 2) - 4);

			DrawUtil.drawFrame(cornersImage, 0, 4, 7, 7, g, borderInset,
					borderInset);

			DrawUtil.drawFrame(cornersImage, 1, 4, 7, 7, g, screenW
					- borderInset - 7, borderInset);

			DrawUtil.drawFrame(cornersImage, 2, 4, 7, 7, g, screenW
					- borderInset - 7, screenH - borderInset - 7);

			DrawUtil.drawFrame(cornersImage, 3, 4, 7, 7, g, borderInset,
					screenH - borderInset - 7);

			g.drawImage(towerImage, 0, screenH - towerImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);

			int startY = (screenH - h) / 2;

			headingText.drawStyled(g, centerX(zoneWidth), startY, new StringBuffer().append(
					GameStrings.getString(GameStrings.ZONE_LABEL))
							.append(": ").append(zone).toString(),
					TextRenderer.STYLE_ERROR);

			headingText.drawStyled(g, centerX(levelWidth), startY + lineHeight + 2, new StringBuffer().append(
					GameStrings.getString(GameStrings.LEVEL_LABEL))
							.append(": ").append(level).toString(),
					TextRenderer.STYLE_ERROR);

			headingText.drawStyled(g, centerX(scoreWidth), startY + (lineHeight * 2) + 4, new StringBuffer().append(
					GameStrings.getString(GameStrings.SCORE_LABEL))
							.append(": ").append(score).toString(),
					TextRenderer.STYLE_ERROR);

			headingText.drawStyled(g, centerX(livesWidth), startY + (lineHeight * 3) + 6, new StringBuffer().append(
					GameStrings.getString(GameStrings.LIVES_LABEL))
							.append(": ").append(lives).toString(),
					TextRenderer.STYLE_ERROR);

			// Draws just the label part again in the same spot in the selected style, so each
			// label and its value show in different styles.
			headingText.drawStyled(g, centerX(zoneWidth), startY, new StringBuffer().append(
					GameStrings.getString(GameStrings.ZONE_LABEL))
							.append(": ").toString(), TextRenderer.STYLE_SELECTED);

			headingText.drawStyled(g, centerX(levelWidth), startY + lineHeight + 2, new StringBuffer().append(
					GameStrings.getString(GameStrings.LEVEL_LABEL))
							.append(": ").toString(), TextRenderer.STYLE_SELECTED);

			headingText.drawStyled(g, centerX(scoreWidth), startY + (lineHeight * 2) + 4, new StringBuffer().append(
					GameStrings.getString(GameStrings.SCORE_LABEL))
							.append(": ").toString(), TextRenderer.STYLE_SELECTED);

			headingText.drawStyled(g, centerX(livesWidth), startY + (lineHeight * 3) + 6, new StringBuffer().append(
					GameStrings.getString(GameStrings.LIVES_LABEL))
							.append(": ").toString(), TextRenderer.STYLE_SELECTED);

			// Once setState has finished, idle time is counted here, and the level starts by
			// itself after idleLimit.
			if (this.stateReady) {
				accumulateIdle(fps);
			}

		} else if (state == STATE_ZONE_DONE) {
			// Reached once no dialog is visible, so the zone-complete dialog is shown first and
			// the next painted frame moves on to stats.
			changeState(STATE_STATS);
		} else {
			if (state == STATE_STORY) {
				g.setColor(0);
				g.fillRect(0, 0, screenW, screenH);
				// Story pages are shown one queued message at a time; with none left, the game
				// moves on to stats.
				if (pendingMessages.size() > 0) {
					Integer v = (Integer) pendingMessages.elementAt(0);
					pendingMessages.removeElementAt(0);
					showStoryScreen(v.intValue());
					return;
				}
				changeState(STATE_STATS);
				return;
			}

			if (state == STATE_ABOUT) {
				g.setColor(0);
				g.fillRect(0, 0, screenW, screenH);
				aboutDialog.paint(g, fps);
				if (showFps) {
					updateFpsDisplay(fps);
					drawFps(g);
				}

			} else if (state == STATE_HELP) {
				g.setColor(0);
				g.fillRect(0, 0, screenW, screenH);
				helpDialog.paint(g, fps);
				updateFpsDisplay(fps);
				if (showFps) {
					drawFps(g);
				}
			} else {
				// The play, camera, bomb-select and new-level screens share this path.
				g.setColor(0);
				g.fillRect(0, 0, screenW, screenH);

				if (this.theme == THEME_NIGHT) {
					g.setColor(0);
					g.fillRect(playArea.x, playArea.y, playArea.width,
							playArea.height);
					g
							.drawImage(
									moonImage,
									playArea.x + playArea.width
											- moonImage.getWidth() - 15,
									playArea.y + 10,
									Graphics.TOP | Graphics.LEFT);
				} else if (this.theme == THEME_DAY) {
					g.setColor(0x7BADFF);
					g.fillRect(playArea.x, playArea.y, playArea.width,
							playArea.height);
				}

				// Clouds are drawn before the board so that the board covers them.
				for (int x = 0; x < clouds.size(); x++) {
					FrameSprite cloud = (FrameSprite) clouds.elementAt(x);
					cloud.render(fps, g);
				}

				// A newly unlocked tile message takes over this frame: its dialog is drawn at once
				// and the rest of the frame's updates are skipped.
				if (pendingMessages.size() > 0) {
					Integer v = (Integer) pendingMessages.elementAt(0);
					pendingMessages.removeElementAt(0);
					showMessage(v.intValue());
					if (currentDialog != null && currentDialog.visible) {
						g.setColor(0);
						g.fillRect(0, 0, screenW, screenH);
						currentDialog.paint(g, fps);
						dialogJustShown = true;
					}

					return;

				}
				// In the intro and in camera mode the camera is advanced here.
				if (state == STATE_NEW_LEVEL || state == STATE_CAMERA) {
					camera.update(fps);
				}

				g.drawImage(scoreImage, 4, bottomBarY,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(menuLabelImage, screenW - menuLabelImage.getWidth() - 2,
						bottomBarY, Graphics.TOP | Graphics.LEFT);

				g.drawImage(timerBarImage, timerBarX, 0, Graphics.TOP
						| Graphics.LEFT);

				// The timer doesn't run on the Ready screen. The unfilled right part of the bar is
				// painted black, so the bar shrinks from the right as time passes. Example: a
				// timerValue of 250 out of 500 with a 174-pixel inner width fills 87 pixels.
				if (state != STATE_NEW_LEVEL) {
					if (!timerStopped) {
						updateTimer(fps);
					}

					int fraction = Fixed.divide(timerValue, timerMax);
					int filled = Fixed.multiply(fraction, timerBarWidth);
					int filledW = Fixed.toInt(filled);
					int emptyX = 1 + filledW;
					int barW = Fixed.toInt(timerBarWidth);
					int emptyW = barW - filledW;

					// time ran out: every cell on the board blows up
					if (filledW <= 1 && !timeUpBlast && !timeUpFallPending) {
						explodeAll();
					}

					g.setColor(0);
					g.fillRect(emptyX, 1, emptyW, this.statusBarH - 2);
				}

				// Board and sprites are clipped to the play area so they don't draw over the bars.
				g
						.setClip(playArea.x, playArea.y,
								playArea.width, playArea.height);

				// Player and board advance before drawing. The fuse flame and the player are drawn
				// after the board, offset by its screen position.
				player.update(fps);

				board.update(fps);

				board.draw(g);

				if (countdownActive && fuseFlame != null) {
					fuseFlame.update(fps);
					fuseFlame.draw(g, board.getScreenX(), board
							.getScreenY());
				}

				player.draw(g, board.getScreenX(), board
						.getScreenY());

				g.setClip(0, 0, screenW, screenH);

				if (showFps) {
					updateFpsDisplay(fps);
					drawFps(g);
				}

				// Cycling bombs keep changing size only while no fuse is lit or burning, so a lit
				// cycling bomb keeps the size it had when it was lit.
				if (!countdownActive && !exploding && !player.lightingFuse) {
					updateCyclingBombs(fps);
				}

				// Flames and the spread of a blast advance while a bomb blast, a crumbling cell or
				// the time-up blast is under way.
				if (exploding || crumbling || timeUpBlast) {
					updateFlames(fps);
					updateExplosions(fps);
				}

				// Set by updateFlames when the time-up blast ends; the player falls now that the
				// board is empty.
				if (timeUpFallPending) {
					playerFalling = true;
					player.beginFall();
					timeUpFallPending = false;
				}

				// A removed player sprite costs a life.
				if (player.removed) {
					loseLife();
				}

				// standing on solid ground with no bombs left completes the level
				if (!isIce(playerX, playerY) && !player.removed
						&& levelMap[playerY][playerX] != TILE_EMPTY && !exploding
						&& !hasBombsLeft() && !player.isMoving() && !timeUpBlast) {

					// First qualifying frame: stop the player and the timer and start counting
					// toward goalDelay.
					if (!goalReached) {
						goalReached = true;
						player.reset();
						goalTimer = 0;

						timerStopped = true;
						levelCompleting = true;

					} else {

						// Later frames show the completion text; after goalDelay, nextLevel adds
						// the time left to the score and moves on.
						levelCompleting = true;

						goalTimer = Fixed.add(goalTimer, fps);

						int textW = headingText.measureWidth(GameStrings
								.getString(GameStrings.ZONE_DONE));
						int textH = headingText.getLineHeight();

						boolean small = false;
						// Falls back to the smaller font when the text in the heading font is
						// wider than the screen.
						if (textW > this.screenW) {
							textW = bodyText.measureWidth(GameStrings
									.getString(GameStrings.ZONE_DONE));
							textH = bodyText.getLineHeight();
							small = true;
						}

						int textX = (screenW - textW) / 2;
						int textY = (screenH - textH) / 2;

						g.setColor(0xFFFFFF);
						if (small) {
							bodyText.drawOutlined(g, textX, textY,
									GameStrings
											.getString(GameStrings.ZONE_DONE),
									false);
						} else {
							headingText
									.drawOutlined(
											g,
											textX,
											textY,
											GameStrings
													.getString(GameStrings.ZONE_DONE),
											false);
						}

						if (Fixed.isGreater(goalTimer, goalDelay)) {
							goalTimer = 0;
							timerStopped = false;
							nextLevel();
						}

					}
				}

				// After the blast ends the player stops waving and the fuse is cleared; on ice,
				// the interrupted slide resumes in lastMove.
				if (player.waving && !exploding && !countdownActive) {
					player.stopWave();
					player.stopFuse();

					if (isIce(playerX, playerY)) {
						movePlayer(lastMove, true);
					}
				}

				// Counts down, and on the last step countdownFinished sets off the stored bomb.
				if (countdownActive) {
					updateCountdown(fps, g);
				}

				if (state == STATE_NEW_LEVEL) {
					int textW = headingText.measureWidth(GameStrings.getString(GameStrings.READY));
					int textH = headingText.getLineHeight();

					int textX = (screenW - textW) / 2;
					int textY = (screenH - textH) / 2;

					g.setColor(0xFFFFFF);
					headingText.drawOutlined(g, textX, textY, GameStrings.getString(GameStrings.READY), false);
				}

				// Camera mode blinks corner markers in the play area every blinkInterval.
				if (state == STATE_CAMERA) {
					updateBlink(fps);

					if (blinkOn) {
						DrawUtil.drawFrame(camCornersImage, 0, 4, camCornerW, camCornerH, g,
								playArea.x + camCornerMargin, playArea.y + camCornerMargin);
						DrawUtil.drawFrame(camCornersImage, 1, 4, camCornerW, camCornerH,
								g, playArea.x + playArea.width - camCornerW
										- camCornerMargin, playArea.y + camCornerMargin);
						DrawUtil.drawFrame(camCornersImage, 2, 4, camCornerW, camCornerH,
								g, playArea.x + camCornerMargin, playArea.y
										+ playArea.height - camCornerH - camCornerMargin);
						DrawUtil.drawFrame(camCornersImage, 3, 4, camCornerW,
								camCornerH, g, playArea.x + playArea.width - camCornerW
										- camCornerMargin, playArea.y
										+ playArea.height - camCornerH - camCornerMargin);
					}

				}

				// Bomb select shows two icons side by side, and the pair of chooseImage frames
				// changes with the highlighted choice.
				if (state == STATE_BOMB_SELECT) {
					int w = bombIconWidth * 2 + 5;
					int startX = (screenW - w) / 2;
					int startX2 = startX + bombIconWidth + 5;
					int y = (screenH - bombIconHeight) / 2;

					if (pickFirstOption) {
						DrawUtil.drawFrame(chooseImage, 0, 4, bombIconWidth,
								bombIconHeight, g, startX, y);
						DrawUtil.drawFrame(chooseImage, 3, 4, bombIconWidth,
								bombIconHeight, g, startX2, y);

					} else {

						DrawUtil.drawFrame(chooseImage, 1, 4, bombIconWidth,
								bombIconHeight, g, startX, y);
						DrawUtil.drawFrame(chooseImage, 2, 4, bombIconWidth,
								bombIconHeight, g, startX2, y);
					}
				}
			}
		}

		// Debug overlays drawn on top of any screen.
		if (showMemory) {
			g.setClip(0, 0, screenW, screenH);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 100, 15);
			g.setColor(0xFF0000);
			g.drawString(new StringBuffer().append(" Freemem:").append(
					Runtime.getRuntime().freeMemory()).toString(), 0, 0,
					Graphics.TOP | Graphics.LEFT);
		}

		if (showDebugText) {
			g.setClip(0, 0, screenW, screenH);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 200, 15);
			g.setColor(0xFF0000);
			g.drawString(debugText, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Builds the zone-complete dialog below the zone image: a heading, the prepare text and the
	 * new zone number, which nextLevel has already raised.
	 */
	private void showZoneComplete() {
		int zH = zoneImage.getHeight();
		int zW = zoneImage.getWidth();

		ListPanel p2 = new ListPanel(false, false, 0, zH + this.overlayTop, screenW,
				screenH, screenW, screenH - zH - this.overlayTop,
				this.bodyText, this.headingText, null, upDownImage, false, false);
		p2.addText(GameStrings.getString(GameStrings.ZONE_COMPLETE),
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
		p2.addText(GameStrings.getString(GameStrings.ZONE_PREPARE), TextStyle.ALIGN_CENTER,
			TextStyle.STYLE_PLAIN);
		p2.addText(
				new StringBuffer().append(
						GameStrings.getString(GameStrings.ZONE_LABEL)).append(" ")
						.append(zone).toString(),
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		p2.setOverlay(zoneImage, (screenW - zW) / 2, this.overlayTop);
		p2.backColor = 0;
		p2.autoScroll = true;
		this.currentDialog = p2;
	}

	/**
	 * Builds the final win dialog with the same layout; once it is dismissed, paintFrame calls
	 * endWonGame.
	 */
	private void showGameWonDialog() {
		int zH = zoneImage.getHeight();
		int zW = zoneImage.getWidth();

		ListPanel p2 = new ListPanel(false, false, 0, zH + this.overlayTop, screenW,
				screenH, screenW, screenH - zH - this.overlayTop,
				this.bodyText, this.headingText, null, upDownImage, false, false);
		p2.addText(GameStrings.getString(GameStrings.MSG_WELL_DONE),
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
		p2.addText(GameStrings.getString(GameStrings.WIN_TEXT_1),
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		p2.addText(" ",
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		p2.addText(GameStrings.getString(GameStrings.WIN_TEXT_2),
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		p2.addText(" ",
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		p2.addText(GameStrings.getString(GameStrings.VISIT_SITE),
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		p2.setOverlay(zoneImage, (screenW - zW) / 2, this.overlayTop);
		p2.backColor = 0;
		p2.autoScroll = true;

		this.currentDialog = p2;
	}

	/**
	 * Replaces the current dialog with one of the two story pages, each with its text below its
	 * picture. Other ids only release the old dialog.
	 */
	private void showStoryScreen(int storyId) {

		if (currentDialog != null) {
			currentDialog.release();
		}
		collectGarbage();

		if (storyId == MSG_STORY_1) {
			int zH = story1Image.getHeight();
			int zW = story1Image.getWidth();
			ListPanel p2 = new ListPanel(false, false, 0, zH + this.overlayTop, screenW,
					screenH, screenW, screenH - zH - this.overlayTop,
					this.bodyText, this.headingText, null,
					upDownImage, false, false);
			p2.addText(" ",
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			p2.addText(GameStrings.getString(GameStrings.EVIL_BOMBLORD),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			p2.addText(GameStrings.getString(GameStrings.STORY_INTRO),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			p2.setOverlay(this.story1Image, (this.screenW - zW) / 2,
					this.overlayTop);
			p2.autoScroll = true;
			this.currentDialog = p2;
			return;
		}
		if (storyId == MSG_STORY_2) {
			int zH = story2Image.getHeight();
			int zW = story2Image.getWidth();
			ListPanel p2 = new ListPanel(false, false, 0, zH + this.overlayTop, screenW,
					screenH, screenW, screenH - zH - this.overlayTop,
					this.bodyText, this.headingText, null,
					upDownImage, false, false);
			p2.setOverlay(story2Image, (this.screenW - zW) / 2,
					this.overlayTop);
			p2.autoScroll = true;
			this.currentDialog = p2;

			p2.addText(" ",
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			p2.addText(GameStrings.getString(GameStrings.BOMBTEK_CAPTURED),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			p2.addText(GameStrings.getString(GameStrings.STORY_CAPTURED),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			p2.addText(GameStrings.getString(GameStrings.STORY_RESCUE),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			p2.addText(GameStrings.getString(GameStrings.GOOD_LUCK),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			p2.addText(" ",
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		}

	}

	/**
	 * Builds the dialog that announces a tile met for the first time, or the game tip for
	 * MSG_HINT, and makes it the current dialog. The bomb ids and the other ids sit in two
	 * separate if chains, but each id matches at most one branch.
	 */
	private void showMessage(int messageId) {
		if (currentDialog != null) {
			currentDialog.release();
		}
		collectGarbage();

		ListPanel panel = new ListPanel(screenW, screenH, dialogOriginX,
				dialogOriginY, this.bodyText, this.headingText, null,
				this.upDownImage, false, true);
		panel.enableBackground(59, 9, 10, 128, 91, 12, DrawUtil.VERTICAL);
		panel.autoScroll = true;
		if (messageId != MSG_HINT) {
			panel.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.NEW_TILE),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		} else {
			panel.addText(" ", TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.GAME_TIP),
					TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
		}

		if (messageId == MSG_BOMB_SMALL) {
			showItemInfo(panel, TILE_BOMB_SMALL);
		} else if (messageId == MSG_BOMB_MEDIUM) {
			showItemInfo(panel, TILE_BOMB_MEDIUM);
		} else if (messageId == MSG_BOMB_LARGE) {
			showItemInfo(panel, TILE_BOMB_LARGE);
		}
		if (messageId == MSG_CHAIN_SMALL) {
			showItemInfo(panel, TILE_CHAIN_SMALL);
		} else if (messageId == MSG_CHAIN_MEDIUM) {
			showItemInfo(panel, TILE_CHAIN_MEDIUM);
		} else if (messageId == MSG_CHAIN_LARGE) {
			showItemInfo(panel, TILE_CHAIN_LARGE);
		} else if (messageId == MSG_ICE) {
			showItemInfo(panel, TILE_ICE);
		} else if (messageId == MSG_CRUMBLE) {
			showItemInfo(panel, TILE_CRUMBLE);
		} else if (messageId == MSG_FLOOR) {
			showItemInfo(panel, TILE_FLOOR);
		} else if (messageId == MSG_STEEL) {
			showItemInfo(panel, TILE_STEEL);
		} else if (messageId == MSG_TRIGGER_SMALL) {
			showItemInfo(panel, TILE_TRIGGER_SMALL);
		} else if (messageId == MSG_TRIGGER_MEDIUM) {
			showItemInfo(panel, TILE_TRIGGER_MEDIUM);
		} else if (messageId == MSG_TRIGGER_LARGE) {
			showItemInfo(panel, TILE_TRIGGER_LARGE);
		} else if (messageId == MSG_CYCLING) {
			showItemInfo(panel, TILE_CYCLING_BOMB);
		} else if (messageId == MSG_PORTAL) {
			showItemInfo(panel, TILE_PORTAL);
		} else if (messageId == MSG_STACKED) {
			showItemInfo(panel, TILE_STACK1_SMALL);
		} else if (messageId == MSG_HINT) {
			addHintInfo(panel);
		}
		this.currentDialog = panel;
	}

	/**
	 * Reads the stored language number into GameStrings.currentLanguage. A blank or non-numeric
	 * record is replaced by DEFAULT_LANGUAGE, and the current language is left as it is.
	 */
	private void loadLanguage() {
		String languageStr;
		languageStr = new StringBuffer().append("").append(
				settings.readRecord(GameSaveStore.languageRecordId)).toString();

		if (languageStr.trim().equals("")) {
			settings.writeRecord(GameSaveStore.languageRecordId, new StringBuffer().append("")
					.append(GameStrings.DEFAULT_LANGUAGE).toString());
			return;
		}
		try {
			GameStrings.currentLanguage = Integer.parseInt(languageStr);
		} catch (Exception e) {
			settings.writeRecord(GameSaveStore.languageRecordId, new StringBuffer().append("")
					.append(GameStrings.DEFAULT_LANGUAGE).toString());
		}
	}

	/**
	 * Ends a completed game. With a qualifying score the player enters a name first; otherwise the
	 * run is reset, the saved score record is cleared and the title returns.
	 */
	private void endWonGame() {
		lives = 0;
		redrawScreen();
		saveState();
		if (isHighScore(score)) {
			changeState(STATE_NAME_ENTRY);
			nameEntry = new NameEntryScreen(screenW, screenH, smallFont, largeFont, upDownImage, 3);
			return;
		}
		resetGame();
		this.settings
				.writeRecord(GameSaveStore.saveRecordId, GameSaveStore.emptyValue);
		changeState(STATE_TITLE);
	}

	/**
	 * Takes one life and saves. With none left the game ends through name entry or goes straight
	 * to the title. Otherwise the stats screen follows without the loading bar and, when
	 * previousState is STATE_PLAY, without rebuilding the level until a key starts it.
	 */
	private void loseLife() {
		this.lives--;
		redrawScreen();
		saveState();
		if (this.lives <= 0) {

			if (isHighScore(score)) {

				changeState(STATE_NAME_ENTRY);

				nameEntry = new NameEntryScreen(screenW, screenH, smallFont, largeFont, upDownImage, 3);
				return;
			}
			changeState(STATE_TITLE);
			resetGame();
			return;
		}
		this.endRedraw();
		this.setState(this.STATE_STATS, false);
	}

	/**
	 * Zeroes all effect timers so that the next update starts a fresh interval.
	 */
	private void resetCounters() {
		blinkTimer = 0;
		idleTimer = 0;
		flameTimer = 0;
		spreadTimer = 0;
		cycleTimer = 0;
	}

	private void changeState(final int s) {
		setState(s, true);
	}

	/**
	 * Switches screens: it can show the loading bar, loads resources and builds objects for the
	 * new state, starts its music, then hides the bar. Timers and frame history are reset on both
	 * sides of this work so that the loading time doesn't count as one long frame.
	 */
	private void setState(final int s, boolean doAnimation) {
		stateReady = false;
		this.showingProgress = doAnimation;

		if (this.showingProgress) {
			redrawScreen();
		}
		System.gc();
		Thread.yield();
		// Switching to the state already shown stops here.
		if (this.state == s) {
			return;
		}

		resetCounters();
		resetTiming();
		previousState = this.state;
		this.state = s;

		if (this.state == STATE_TITLE) {
			loadStateResources(this.state);
			this.buildScreen(this.state);

			soundManager.play(MusicPlayer.INTRO_MUSIC, true);

		} else if (this.state == STATE_STATS) {
			// Stats reached from STATE_PLAY keeps the current objects. From anywhere else, such as
			// Continue or the next level, the level's resources are loaded and built now.
			if (previousState != STATE_PLAY) {
				loadStateResources(STATE_NEW_LEVEL);
				this.buildScreen(STATE_NEW_LEVEL);
			}
			soundManager.play(MusicPlayer.GAME_INTRO_MUSIC, true);
		} else if (this.state == STATE_ZONE_DONE) {
			loadStateResources(STATE_ZONE_DONE);
			this.buildScreen(STATE_ZONE_DONE);
			soundManager.play(MusicPlayer.GAME_INTRO_MUSIC, true);
			showZoneComplete();
		} else if (this.state == STATE_NEW_LEVEL) {

			soundManager.stop();

			clearClouds();
			loadStateResources(this.state);
			this.buildScreen(this.state);

			soundManager.play(MusicPlayer.GAME_MUSIC, true);

			// A new level opens with a slow camera pan, and a key press hands the focus to the
			// player.
			createCamera(true);
		} else if (this.state != STATE_PLAY && this.state != STATE_BOMB_SELECT
				&& this.state != STATE_NAME_ENTRY && this.state != STATE_SCORES
				&& this.state != STATE_MENU) {
			// Story, camera and game-won need setup here; name entry, scores, menu, play and bomb
			// select need none.
			if (this.state == STATE_STORY) {
				loadStateResources(STATE_STORY);
				this.buildScreen(STATE_STORY);
			} else if (this.state == STATE_CAMERA) {
				startCameraMode();
			} else if (this.state == STATE_GAME_WON) {
				loadStateResources(STATE_ZONE_DONE);
				this.buildScreen(STATE_ZONE_DONE);
				this.state = STATE_GAME_WON;

				soundManager.play(MusicPlayer.INTRO_MUSIC, true);

				showGameWonDialog();
			}
		}

		// stateReady lets the stats screen count idle time again.
		this.stateReady = true;
		endRedraw();
		resetCounters();
		resetTiming();
	}

	private short getCell(final int x1, final int y1) {
		return levelMap[y1][x1];
	}

	private void tryMove(int move) {
		movePlayer(move, false);
	}

	/**
	 * Moves the player one cell unless the map edge blocks it. The edge is the only block, so
	 * walking onto an empty cell is allowed and leads to a fall. Without force, a move is refused
	 * while the sprite is still moving or stands on ice; force continues a slide. The condition
	 * reads as (not moving and not on ice) or force.
	 */
	private void movePlayer(int move, boolean force) {
		if (!player.isMoving() && getCell(playerX, playerY) != TILE_ICE || force) {
			this.lastMove = move;
			boolean valid = true;
			int x1 = this.playerX, y1 = this.playerY;

			if (move == Cursor.DIR_UP) {
				if (this.playerY == 0) {
					valid = false;
				} else {
					this.playerY--;
				}
			} else if (move == Cursor.DIR_DOWN) {
				if (this.playerY == (this.levelRows - 1)) {
					valid = false;
				} else {
					this.playerY++;
				}
			} else if (move == Cursor.DIR_RIGHT) {
				if (this.playerX == (this.levelCols - 1)) {
					valid = false;
				} else {
					this.playerX++;
				}
			} else if (move == Cursor.DIR_LEFT) {
				if (this.playerX == 0) {
					valid = false;
				} else {
					this.playerX--;
				}
			}
			if (valid) {

				// A carried bomb goes back down on the cell just left unless the new cell is a
				// base tile; on a base, the player keeps carrying it.
				if (carryingBlock) {
					if (!isBaseTile(playerX, playerY)) {
						dropBomb(x1, y1);
					}
				}

				// Entering ice starts the descend animation, and onStepFinished then keeps the
				// player sliding.
				if (isIce(this.playerX, this.playerY)) {
					player.startDescend();
				}

				player.moveInDirection(move);

			}

		}
	}

	/**
	 * Picks a random portal other than the one at (xPos, yPos), redrawing until the coordinates
	 * differ. With only one portal the player stays put.
	 */
	private Point2 pickPortal(final int xPos, final int yPos) {
		if (portals.size() == 1) {
			return new Point2(xPos, yPos);
		}

		Point2 temp = new Point2(xPos, yPos);
		while (temp.x == xPos && temp.y == yPos) {
			temp = (Point2) portals.elementAt(Range.random(0, portals.size()));
		}
		return temp;
	}

	/**
	 * Runs the effects of a finished step in order: falling, a portal jump, a trigger bomb or
	 * crumbling floor on the cell just left, and ice sliding. Returns false when the slide goes on
	 * and true otherwise.
	 */
	public final boolean onStepFinished() {

		sliding = false;
		canMoveDuringCountdown = false;
		checkCellEvents();

		// Portal: the position jumps to another portal, and the sprite is placed there directly.
		if (levelMap[playerY][playerX] == TILE_PORTAL) {

			Point2 position = pickPortal(playerX, playerY);

			playerX = position.x;
			playerY = position.y;

			Point2 posit = getDrawPosition(position.x,
					position.y, spriteW, spriteH);
			player.setPosition(posit.x, posit.y);

			board.focus = player;

		}

		// prevCell still holds the cell just left at this point, so a trigger bomb there starts
		// its countdown.
		if ((levelMap[prevCellY][prevCellX] == TILE_TRIGGER_SMALL)
				|| (levelMap[prevCellY][prevCellX] == TILE_TRIGGER_MEDIUM)
				|| (levelMap[prevCellY][prevCellX] == TILE_TRIGGER_LARGE)) {
			this.triggerBombAt(prevCellX, prevCellY);
		}

		if (levelMap[playerY][playerX] == TILE_ICE && !countdownActive) {
			sliding = true;
		}

		// Crumbling floor left behind bursts into flame, which clears it. The previous cell is
		// updated just below either way.
		if (levelMap[prevCellY][prevCellX] == TILE_CRUMBLE) {
			crumbling = true;
			destroyCell(prevCellX, prevCellY);
			prevCellY = playerY;
			prevCellX = playerX;
		}

		prevCellY = playerY;
		prevCellX = playerX;
		if (player.waving) {
			player.stopWave();
		}

		if (sliding) {
			movePlayer(lastMove, true);
		}

		// During a countdown the player waves while standing still.
		if (countdownActive && !player.waving && !playerFalling && !player.removed) {
			player.startWave();
		}
		if (!sliding) {
			return true;
		}
		return false;
	}

	/**
	 * Play changes cells only through this method, so levelMap and board show the same tiles.
	 */
	private void setCell(final int x, final int y, final int tileIndex) {
		levelMap[y][x] = (short) tileIndex;
		board.setTile(x, y, tileIndex);
	}

	/**
	 * Bombs the player can light with Fire: plain, stacked, chain and cycling. Trigger bombs are
	 * left out, and so are base tiles once their bomb has been lifted.
	 */
	private boolean isDetonatable(int s) {
		if (s >= TILE_BOMB_SMALL && s <= TILE_STACK15_LARGE) {
			return true;
		} else if (s == TILE_CHAIN_SMALL || s == TILE_CHAIN_MEDIUM || s == TILE_CHAIN_LARGE) {
			return true;
		} else if (s == TILE_CYCLING_BOMB) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Everything that still counts as a bomb for finishing a level and for blast spreading,
	 * trigger bombs included: ids 5 to 55 plus chain and cycling bombs.
	 */
	private boolean isBomb(final int t) {
		if (t >= TILE_BOMB_SMALL && t <= TILE_TRIGGER_LARGE) {
			return true;
		} else if (t == TILE_CHAIN_SMALL || t == TILE_CHAIN_MEDIUM || t == TILE_CHAIN_LARGE) {
			return true;
		} else if (t == TILE_CYCLING_BOMB) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isIce(int x1r, int y1r) {
		if (levelMap[y1r][x1r] == TILE_ICE) {
			return true;
		}
		return false;
	}

	/**
	 * A level is finished only when no bomb is left on the board or in the player's hands.
	 */
	private boolean hasBombsLeft() {
		if (carryingBlock) {
			return true;
		}

		for (int y1 = 0; y1 < this.levelRows; y1++) {
			for (int x1 = 0; x1 < this.levelCols; x1++) {
				if (isBomb(levelMap[y1][x1])) {
					return true;
				}
			}
		}
		return false;
	}

	// tiles 96 to 99 are the frames of a burning cell
	private boolean hasFlames() {

		for (int y1 = 0; y1 < this.levelRows; y1++) {
			for (int x1 = 0; x1 < this.levelCols; x1++) {
				// Any id of 96 or above is a burning cell.
				if (levelMap[y1][x1] >= 96) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sets playerFalling when the current cell is empty or at its last flame frame, 99, and then
	 * starts the fall. A cell at frames 96 to 98 doesn't drop the player yet.
	 */
	private void checkCellEvents() {
		if (levelMap[playerY][playerX] > 0) {
			if (levelMap[playerY][playerX] > 95) {
				if (levelMap[playerY][playerX] == 99) {
					playerFalling = true;
				}
			}
		} else {
			playerFalling = true;
		}

		if (playerFalling) {
			player.beginFall();
		}

	}

	/**
	 * Spreads a blast one step per spreadInterval. Each tick copies the queued bombs, clears the
	 * queue and explodes them, and their blasts queue the next bombs. The blast ends once nothing
	 * is queued and no cell burns; the player's cell is then checked again, since it may have been
	 * blown away.
	 */
	private void updateExplosions(int delta) {
		if (flameQueue.size() > 0) {
			spreadTimer = Fixed.add(spreadTimer, delta);

			if (Fixed.isGreater(spreadTimer, spreadInterval)) {
				spreadTimer = 0;

				Point2[] temp = new Point2[flameQueue.size()];
				int slot = 0;
				for (Enumeration e = flameQueue.elements(); e.hasMoreElements();) {
					temp[slot] = (Point2) e.nextElement();
					slot++;
				}

				// Cleared before exploding so that bombs queued by this tick wait for the next
				// one.
				flameQueue.removeAllElements();
				for (int i = 0; i < slot; i++) {
					explodeAt(temp[i].x, temp[i].y, temp[i].tile);
				}

				if (flameQueue.size() == 0 && !hasFlames()) {
					exploding = false;
					chainReactionStarted = false;

					checkCellEvents();
				}
			}
		} else if (!hasFlames()) {
			exploding = false;
			chainReactionStarted = false;
			checkCellEvents();
		}
	}

	/**
	 * Restores level, lives, score and unlocked messages from settings. The level is capped at
	 * maxLevel and the zone recomputed. The items record is an underscore-joined list, and a blank
	 * one leaves the list empty.
	 */
	private void loadSaveState() {
		if (this.settings.hasSavedGame()) {
			String levelLoadStr = this.settings.readRecord(GameSaveStore.levelRecordId);
			String livesLoadStr = this.settings.readRecord(GameSaveStore.livesRecordId);
			String scoreStr = this.settings.readRecord(GameSaveStore.saveRecordId);
			String tileTypes = this.settings.readRecord(GameSaveStore.itemsRecordId);

			level = Integer.parseInt(levelLoadStr);

			if (level > this.maxLevel) {
				level = this.maxLevel;
			}

			this.zone = (((this.level - 1) / levelsPerZone) + 1);
			lives = Integer.parseInt(livesLoadStr);
			score = Integer.parseInt(scoreStr);
			String ts[] = TextBlock.split(tileTypes, "_");
			unlockedItems = new Vector();

			if (!tileTypes.trim().equals("")) {
				for (int z = 0; z < ts.length; z++) {
					int value = Integer.parseInt(ts[z]);

					unlockedItems.addElement(new Integer(value));
				}
			}

			collectGarbage();
		}
	}

	/**
	 * Saves progress. Unlocked message ids are joined with underscores, so 0, 3 and 13 become
	 * "0_3_13".
	 */
	private void saveState() {
		settings.writeRecord(GameSaveStore.levelRecordId, "" + level);
		settings.writeRecord(GameSaveStore.livesRecordId, "" + lives);
		settings.writeRecord(GameSaveStore.saveRecordId, "" + score);
		String items = "";
		for (int i = 0; i < unlockedItems.size(); i++) {
			items = items + unlockedItems.elementAt(i);
			if (i < unlockedItems.size() - 1) {
				items = items + "_";
			}
		}
		settings.writeRecord(GameSaveStore.itemsRecordId, "" + items);
	}

	/**
	 * Recomputes zone and theme. Level 1 is day; after that, even zones are night and odd zones
	 * are day. A theme change sets loadedState to -1 so the next load swaps the images even for
	 * the same state.
	 */
	private void updateZone() {
		this.zone = (((this.level - 1) / levelsPerZone) + 1);

		if (this.level == 1) {
			this.theme = THEME_DAY;
			return;
		}
		if ((this.zone % 2) == 0) {
			if (this.theme != THEME_NIGHT) {
				this.theme = THEME_NIGHT;
				loadedState = -1;
			}
		} else {
			if (this.theme != THEME_DAY) {
				this.theme = THEME_DAY;
				loadedState = -1;
			}
		}
	}

	/**
	 * Scores the remaining timer units and advances the level. It goes to the win screen after
	 * maxLevel, to the zone-complete screen when the new level opens a zone, and to stats
	 * otherwise. Example: level 5 becomes 6, and 6 % 5 == 1, so zone 2 starts.
	 */
	private void nextLevel() {

		redrawScreen();

		goalReached = false;

		// Up to timerMax, 500 points, for a level finished with a full timer.
		addScore(Fixed.toInt(timerValue));

		boolean newZone = false;
		this.level++;

		if (this.level > maxLevel) {
			changeState(STATE_GAME_WON);
			return;
		}
		this.zone = (((this.level - 1) / levelsPerZone) + 1);

		if (this.level % levelsPerZone == 1) {
			newZone = true;
		}

		// Stored before the state change, so the saved level is the one about to be played.
		saveState();

		if (newZone) {
			changeState(STATE_ZONE_DONE);
		} else {
			changeState(STATE_STATS);
		}

		levelCompleting = false;

		repaint();
		serviceRepaints();

	}

	/**
	 * The score image is cached, so it is rebuilt on every change.
	 */
	private void addScore(int points) {
		this.score += points;
		this.scoreImage = createScoreImage();
	}

	/**
	 * Camera mode starts centred on the player's sprite and takes the board focus; exitCameraMode
	 * gives it back.
	 */
	private void startCameraMode() {

		int playerX1 = Fixed.toInt(player.position.posX), playerY1 = Fixed.toInt(player.position.posY);

		int centerX = playerX1 + player.boundsWidth / 2;
		int centerY = playerY1 + player.boundsHeight / 2;

		camera = new Bouncer(this, playArea,
				board.pixelWidth, board.pixelHeight, Fixed.fromInt(70),
				centerX, centerY, true);

		board.focus = camera;
	}

	/**
	 * Camera for the level intro; slow passes 30 to Bouncer instead of 70.
	 */
	private void createCamera(boolean slow) {
		if (slow) {
			camera = new Bouncer(this, playArea, board.pixelWidth, board.pixelHeight, Fixed.fromInt(30));
		} else {
			camera = new Bouncer(this, playArea, board.pixelWidth, board.pixelHeight, Fixed.fromInt(70));
		}
		board.focus = camera;
	}

	/**
	 * Releasing any key in camera mode stops the camera.
	 */
	public final void keyReleased(int keyCode) {
		if (showingProgress) {
			return;
		}
		if (state == STATE_CAMERA) {
			try {
				camera.turn(Cursor.DIR_NONE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adds delta and, once past idleLimit, starts the level as if a key had been pressed on the
	 * stats screen.
	 */
	private void accumulateIdle(int delta) {
		idleTimer = Fixed.add(idleTimer, delta);
		if (Fixed.isGreater(idleTimer, idleLimit)) {
			setState(STATE_NEW_LEVEL, true);
		}
	}

	/**
	 * getGameAction can reject a key code with an exception. -999 matches none of the game
	 * actions, so such keys are ignored.
	 */
	private int gameAction(int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (Exception e) {
			return -999;
		}
	}

	private boolean isRight(int keyCode) {
		return gameAction(keyCode) == RIGHT;
	}

	private boolean isLeft(int keyCode) {
		return gameAction(keyCode) == LEFT;
	}

	private boolean isUp(int keyCode) {
		return gameAction(keyCode) == UP;
	}

	private boolean isDown(int keyCode) {
		return gameAction(keyCode) == DOWN;
	}

	private boolean isFire(int keyCode) {
		return gameAction(keyCode) == FIRE;
	}

	/**
	 * Number and symbol keys are compared by key code rather than mapped through game actions.
	 */
	private boolean isKey1(int keyCode) {
		return keyCode == KEY_NUM1;
	}

	private boolean isPound(int keyCode) {
		return keyCode == KEY_POUND;
	}

	private boolean isStar(int keyCode) {
		return keyCode == KEY_STAR;
	}

	/**
	 * Routes a key press. A visible, unfinished dialog gets up, down and Fire first, and other
	 * keys fall through to the handler for state. In play, input is refused while the level is
	 * completing, while a blast or fuse is active, and during a countdown unless the player lit
	 * the fuse.
	 */
	public final void keyPressed(int keyCode) {
		if (showingProgress) {
			return;
		}
		if (currentDialog != null && currentDialog.visible && !currentDialog.isFinished()) {
			if (isUp(keyCode)) {
				currentDialog.scrollUp();
				return;
			}
			if (isDown(keyCode)) {
				currentDialog.scrollDown();
				return;
			}
			// Fire closes the dialog, and timing resets so the time it was open doesn't count as
			// one long frame.
			if (isFire(keyCode)) {
				currentDialog.visible = false;
				resetTiming();
				return;
			}
		}
		if (state == STATE_TITLE) {
			// Title menu: left and right move the selection and remember its label, and Fire runs
			// the selected entry.
			if (isRight(keyCode)) {
				titleMenu.next();
				continueLabel = titleMenu.getSelected();
				return;
			}
			if (isLeft(keyCode)) {
				titleMenu.previous();
				continueLabel = titleMenu.getSelected();
				return;
			}
			if (isFire(keyCode)) {
				selectMenuItem();
				return;
			}
		} else if (state == STATE_MENU) {
			if (isRight(keyCode)) {
				menuScreen.selectNext();
				return;
			}
			if (isLeft(keyCode)) {
				menuScreen.selectPrevious();
				return;
			}
			if (isUp(keyCode)) {
				menuScreen.selectPrevious();
				return;
			}
			if (isDown(keyCode)) {
				menuScreen.selectNext();
				return;
			}
			if (isFire(keyCode)) {
				// Fire stores the chosen language and returns to the title, whose menu is rebuilt
				// in that language.
				try {
					settings.writeRecord(GameSaveStore.languageRecordId, "" + GameStrings.currentLanguage);
				} catch (Exception e) {
					settings.writeRecord(GameSaveStore.languageRecordId, "" + GameStrings.DEFAULT_LANGUAGE);
				}
				changeState(STATE_TITLE);
				return;
			}
		} else if (state == STATE_NAME_ENTRY) {
			if (isRight(keyCode)) {
				nameEntry.nextSlot();
				return;
			}
			if (isLeft(keyCode)) {
				nameEntry.prevSlot();
				return;
			}
			if (isUp(keyCode)) {
				nameEntry.nextChar();
				return;
			}
			if (isDown(keyCode)) {
				nameEntry.prevChar();
				return;
			}
			// Fire confirms. Once entry is done, the score is inserted, the run reset and the
			// title shown with the high-score dialog on top.
			if (isFire(keyCode)) {
				nameEntry.markDone();
				if (nameEntry.done) {
					redrawScreen();
					saveName = nameEntry.getName();
					insertHighScore(saveName, score);
					nameEntry = null;
					resetGame();
					if (previousState == STATE_GAME_WON) {
						settings.writeRecord(GameSaveStore.saveRecordId, GameSaveStore.emptyValue);
					}
					collectGarbage();
					changeState(STATE_TITLE);
					showHighScores();
					return;
				}
			}
		} else if (state == STATE_ABOUT) {
			if (isUp(keyCode)) {
				aboutDialog.scrollUp();
				return;
			}
			if (isDown(keyCode)) {
				aboutDialog.scrollDown();
				return;
			}
			if (isFire(keyCode)) {
				changeState(STATE_TITLE);
				return;
			}
		} else if (state == STATE_HELP) {
			if (isUp(keyCode)) {
				helpDialog.scrollUp();
				return;
			}
			if (isDown(keyCode)) {
				helpDialog.scrollDown();
				return;
			}
			if (isFire(keyCode)) {
				changeState(STATE_TITLE);
				return;
			}
		} else if (state == STATE_CAMERA) {
			if (isRight(keyCode)) {
				camera.turn(Cursor.DIR_RIGHT);
				return;
			}
			if (isLeft(keyCode)) {
				camera.turn(Cursor.DIR_LEFT);
				return;
			}
			if (isUp(keyCode)) {
				camera.turn(Cursor.DIR_UP);
				return;
			}
			if (isDown(keyCode)) {
				camera.turn(Cursor.DIR_DOWN);
				return;
			}
			// Any other key leaves camera mode.
			exitCameraMode();
			return;
		} else if (state == STATE_BOMB_SELECT) {
			if (isRight(keyCode)) {
				pickFirstOption = !pickFirstOption;
				return;
			}
			if (isLeft(keyCode)) {
				pickFirstOption = !pickFirstOption;
				return;
			}
			// Fire leaves bomb select for play, then either lifts the bomb or lights it where it
			// stands.
			if (isFire(keyCode)) {
				setState(STATE_PLAY, false);
				if (pickFirstOption) {
					pickUpBomb(playerX, playerY);
				} else if (!countdownActive) {
					player.lightFuse();
				}
				pickFirstOption = true;
				return;
			}
		} else {
			// Any key on the stats screen starts the level with the loading bar.
			if (state == STATE_STATS) {
				setState(STATE_NEW_LEVEL, true);
				return;
			}
			if (state == STATE_ABOUT) {
				changeState(STATE_TITLE);
				return;
			}
			// Any key ends the intro pan and hands the focus to the player.
			if (state == STATE_NEW_LEVEL) {
				setState(STATE_PLAY, false);
				board.focus = player;
				return;
			}
			if (state == STATE_PLAY) {
				if (levelCompleting) {
					return;
				}
				// A key pressed during a slide ends the slide; the other locks apply only when not
				// sliding.
				if (!sliding) {
					if (exploding) {
						return;
					}
					if (inputLocked) {
						return;
					}
					if (moveLocked) {
						return;
					}
					if (countdownActive && !canMoveDuringCountdown) {
						return;
					}
					if (player.lightingFuse) {
						return;
					}
				} else {
					sliding = false;
				}
				if (isFire(keyCode)) {
					// Fire acts only on a tile above plain floor: it drops a carried bomb, offers
					// the choice on a stacked bomb, or lights a bomb that can be lit.
					if (levelMap[playerY][playerX] > TILE_FLOOR) {
						if (carryingBlock) {
							dropBomb(playerX, playerY);
							return;
						}
						if (isStacked(levelMap[playerY][playerX])) {
							setState(STATE_BOMB_SELECT, false);
							return;
						}
						if (isDetonatable(levelMap[playerY][playerX]) && !countdownActive) {
							player.lightFuse();
							return;
						}
					}
				} else {
					if (isKey1(keyCode)) {
						setState(STATE_CAMERA, false);
						return;
					}
					if (isUp(keyCode)) {
						tryMove(Cursor.DIR_UP);
						return;
					}
					if (isDown(keyCode)) {
						tryMove(Cursor.DIR_DOWN);
						return;
					}
					if (isRight(keyCode)) {
						tryMove(Cursor.DIR_RIGHT);
						return;
					}
					if (isLeft(keyCode)) {
						tryMove(Cursor.DIR_LEFT);
						return;
					}
					// Star is ignored, and pound returns to the title.
					if (isStar(keyCode)) {
						return;
					}
					if (isPound(keyCode)) {
						changeState(STATE_TITLE);
					}
				}
			}
		}
	}

	/**
	 * Starts the three-step countdown at the centred icon position. The player may move away until
	 * the next step finishes.
	 */
	private void startCountdown() {
		countdown = new FlashEffect(countdownX, countdownY, countdownImage, iconW, iconH, 3);
		canMoveDuringCountdown = true;
		countdownActive = true;
	}

	/**
	 * Shows the high-score table as a dialog, one line per slot, with a dot leader between name
	 * and score.
	 */
	private void showHighScores() {

		this.currentDialog = new ListPanel(screenW, screenH, screenW,
				screenH, this.bodyText, this.headingText, null, this.upDownImage,
				false, true);
		this.currentDialog.enableBackground(59, 9, 10, 128, 91, 12,
				DrawUtil.VERTICAL);
		this.currentDialog.autoScroll = true;

		this.currentDialog.addText(GameStrings.getString(GameStrings.HIGH_SCORES),
				TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);

		String scoreText, name;
		for (int w = 0; w < settings.slotCount; w++) {
			scoreText = "" + this.highScoreScores.elementAt(w);
			name = "" + this.highScoreNames.elementAt(w);
			String leftSide, rightSide, dot;
			leftSide = new StringBuffer().append("").append(
					w + 1).append(". ").append(
					name).toString();
			rightSide = new StringBuffer().append("").append(
					scoreText).toString();
			dot = ".";

			int leftWidth = currentDialog.font.measureWidth(leftSide);

			int rightWidth = currentDialog.font.measureWidth(rightSide);
			int dotWidth = currentDialog.font.measureWidth(dot);

			int spaceW = currentDialog.font.getSpaceWidth();

			// Dots fill the width left after the name, the score and one space. Example: an item
			// width of 200, name part 60, score 30, space 4 and dot 3 give (200 - 60 - 30 - 4) / 3
			// = 35 dots. A negative width gives none.
			int dotsWidth = (this.currentDialog.getItemWidth() - leftWidth - rightWidth - spaceW);
			int dotCount = dotsWidth / dotWidth;

			String dots = "";

			for (int e = 0; e < dotCount; e++) {
				dots = new StringBuffer().append(dots).append(".").toString();
			}

			this.currentDialog.addText(new StringBuffer().append(leftSide).append(
					dots).append(
					rightSide).toString(), TextStyle.ALIGN_LEFT,
					TextStyle.STYLE_PLAIN);

		}
	}

	/**
	 * Time-up: cancels any countdown, drops the player and sets every non-empty cell, steel
	 * included, burning. state is assigned directly, so no screen switch runs.
	 */
	private void explodeAll() {
		timeUpBlast = true;
		countdownActive = false;
		player.reset();
		player.beginFall();
		state = STATE_PLAY;
		for (int y1 = 0; y1 < levelRows; y1++) {
			for (int x1 = 0; x1 < levelCols; x1++) {
				destroyCell(x1, y1, true);
			}
		}
	}

	/**
	 * A trigger bomb gets a countdown with no fuse flame, and the player may not walk away.
	 */
	private void triggerBombAt(int x, int y) {
		startCountdown();
		canMoveDuringCountdown = false;
		fuseFlame = null;
		this.bombCellX = x;
		this.bombCellY = y;
		bombTile = levelMap[y][x];
	}

	/**
	 * Starts the countdown for the bomb under the player and places the fuse flame at the cell's
	 * top-left in board pixels, plus the offset for the bomb's size. Example: a small bomb at
	 * column 2, row 1 with no board offset puts the flame at (85, 21).
	 */
	public final void igniteBomb() {
		startCountdown();
		int flameX = playerX * tileW + board.getOffsetX();
		int flameY = playerY * tileH + board.getOffsetY();
		bombCellX = playerX;
		bombCellY = playerY;
		bombTile = levelMap[playerY][playerX];
		if (isSmallBomb(bombTile) || bombTile == TILE_CHAIN_SMALL) {
			flameX += smallFuseX;
			flameY += smallFuseY;
		} else if (isMediumBomb(bombTile) || bombTile == TILE_CHAIN_MEDIUM) {
			flameX += mediumFuseX;
			flameY += mediumFuseY;
		} else if (isLargeBomb(bombTile) || bombTile == TILE_CHAIN_LARGE) {
			flameX += largeFuseX;
			flameY += largeFuseY;
		}
		fuseFlame = new FrameAnimation(flameX, flameY, flameImage, flameW, flameH, 2);
	}

	/**
	 * Lifts the bomb off a stacked tile, leaves the matching base tile, and hands the bomb's tile
	 * id to the player.
	 */
	private void pickUpBomb(int x, int y) {
		carriedTile = levelMap[y][x];
		setCell(x, y, baseTileFor(carriedTile));
		carryingBlock = true;
		player.pickUp(carriedTile);
	}

	/**
	 * Puts the carried bomb back on the base at (x, y), rebuilding the stacked tile from that base
	 * and the carried size.
	 */
	private void dropBomb(int x, int y) {
		setCell(x, y, combineTile(levelMap[y][x], carriedTile));
		carryingBlock = false;
		player.carrying = false;
	}

	private boolean isBaseTile(int x, int y) {
		if (isBase(levelMap[y][x])) {
			return true;
		}
		return false;
	}

	// puts a carried bomb of the given size back onto an empty base tile
	private int combineTile(int base, int carried) {
		// Returns 0, TILE_EMPTY, when carried is not a stacked bomb or base is not a base tile.
		// The stack number comes from base and only the size from carried, so BASE_4 with
		// STACK9_MEDIUM gives STACK4_MEDIUM.
		int result = 0;
		if (carried == TILE_STACK1_SMALL || carried == TILE_STACK2_SMALL || carried == TILE_STACK3_SMALL
				|| carried == TILE_STACK4_SMALL || carried == TILE_STACK5_SMALL || carried == TILE_STACK6_SMALL
				|| carried == TILE_STACK7_SMALL || carried == TILE_STACK8_SMALL || carried == TILE_STACK9_SMALL
				|| carried == TILE_STACK10_SMALL || carried == TILE_STACK11_SMALL || carried == TILE_STACK12_SMALL
				|| carried == TILE_STACK13_SMALL || carried == TILE_STACK14_SMALL || carried == TILE_STACK15_SMALL) {
			if (base == TILE_BASE_1) {
				result = TILE_STACK1_SMALL;
			} else if (base == TILE_BASE_2) {
				result = TILE_STACK2_SMALL;
			} else if (base == TILE_BASE_3) {
				result = TILE_STACK3_SMALL;
			} else if (base == TILE_BASE_10) {
				result = TILE_STACK10_SMALL;
			} else if (base == TILE_BASE_11) {
				result = TILE_STACK11_SMALL;
			} else if (base == TILE_BASE_8) {
				result = TILE_STACK8_SMALL;
			} else if (base == TILE_BASE_9) {
				result = TILE_STACK9_SMALL;
			} else if (base == TILE_BASE_4) {
				result = TILE_STACK4_SMALL;
			} else if (base == TILE_BASE_5) {
				result = TILE_STACK5_SMALL;
			} else if (base == TILE_BASE_6) {
				result = TILE_STACK6_SMALL;
			} else if (base == TILE_BASE_7) {
				result = TILE_STACK7_SMALL;
			} else if (base == TILE_BASE_12) {
				result = TILE_STACK12_SMALL;
			} else if (base == TILE_BASE_13) {
				result = TILE_STACK13_SMALL;
			} else if (base == TILE_BASE_14) {
				result = TILE_STACK14_SMALL;
			} else if (base == TILE_BASE_15) {
				result = TILE_STACK15_SMALL;
			}
		} else if (carried == TILE_STACK1_MEDIUM || carried == TILE_STACK2_MEDIUM || carried == TILE_STACK3_MEDIUM
				|| carried == TILE_STACK4_MEDIUM || carried == TILE_STACK5_MEDIUM || carried == TILE_STACK6_MEDIUM
				|| carried == TILE_STACK7_MEDIUM || carried == TILE_STACK8_MEDIUM || carried == TILE_STACK9_MEDIUM
				|| carried == TILE_STACK10_MEDIUM || carried == TILE_STACK11_MEDIUM || carried == TILE_STACK12_MEDIUM
				|| carried == TILE_STACK13_MEDIUM || carried == TILE_STACK14_MEDIUM || carried == TILE_STACK15_MEDIUM) {
			if (base == TILE_BASE_1) {
				result = TILE_STACK1_MEDIUM;
			} else if (base == TILE_BASE_2) {
				result = TILE_STACK2_MEDIUM;
			} else if (base == TILE_BASE_3) {
				result = TILE_STACK3_MEDIUM;
			} else if (base == TILE_BASE_10) {
				result = TILE_STACK10_MEDIUM;
			} else if (base == TILE_BASE_11) {
				result = TILE_STACK11_MEDIUM;
			} else if (base == TILE_BASE_8) {
				result = TILE_STACK8_MEDIUM;
			} else if (base == TILE_BASE_9) {
				result = TILE_STACK9_MEDIUM;
			} else if (base == TILE_BASE_4) {
				result = TILE_STACK4_MEDIUM;
			} else if (base == TILE_BASE_5) {
				result = TILE_STACK5_MEDIUM;
			} else if (base == TILE_BASE_6) {
				result = TILE_STACK6_MEDIUM;
			} else if (base == TILE_BASE_7) {
				result = TILE_STACK7_MEDIUM;
			} else if (base == TILE_BASE_12) {
				result = TILE_STACK12_MEDIUM;
			} else if (base == TILE_BASE_13) {
				result = TILE_STACK13_MEDIUM;
			} else if (base == TILE_BASE_14) {
				result = TILE_STACK14_MEDIUM;
			} else if (base == TILE_BASE_15) {
				result = TILE_STACK15_MEDIUM;
			}
		} else if (carried == TILE_STACK1_LARGE || carried == TILE_STACK2_LARGE || carried == TILE_STACK3_LARGE
				|| carried == TILE_STACK4_LARGE || carried == TILE_STACK5_LARGE || carried == TILE_STACK6_LARGE
				|| carried == TILE_STACK7_LARGE || carried == TILE_STACK8_LARGE || carried == TILE_STACK9_LARGE
				|| carried == TILE_STACK10_LARGE || carried == TILE_STACK11_LARGE || carried == TILE_STACK12_LARGE
				|| carried == TILE_STACK13_LARGE || carried == TILE_STACK14_LARGE || carried == TILE_STACK15_LARGE) {
			if (base == TILE_BASE_1) {
				result = TILE_STACK1_LARGE;
			} else if (base == TILE_BASE_2) {
				result = TILE_STACK2_LARGE;
			} else if (base == TILE_BASE_3) {
				result = TILE_STACK3_LARGE;
			} else if (base == TILE_BASE_10) {
				result = TILE_STACK10_LARGE;
			} else if (base == TILE_BASE_11) {
				result = TILE_STACK11_LARGE;
			} else if (base == TILE_BASE_8) {
				result = TILE_STACK8_LARGE;
			} else if (base == TILE_BASE_9) {
				result = TILE_STACK9_LARGE;
			} else if (base == TILE_BASE_4) {
				result = TILE_STACK4_LARGE;
			} else if (base == TILE_BASE_5) {
				result = TILE_STACK5_LARGE;
			} else if (base == TILE_BASE_6) {
				result = TILE_STACK6_LARGE;
			} else if (base == TILE_BASE_7) {
				result = TILE_STACK7_LARGE;
			} else if (base == TILE_BASE_12) {
				result = TILE_STACK12_LARGE;
			} else if (base == TILE_BASE_13) {
				result = TILE_STACK13_LARGE;
			} else if (base == TILE_BASE_14) {
				result = TILE_STACK14_LARGE;
			} else if (base == TILE_BASE_15) {
				result = TILE_STACK15_LARGE;
			}
		}
		return result;
	}

	// the tile left behind when the bomb is lifted off a stacked tile
	private int baseTileFor(int tile) {
		int base;
		if (tile == TILE_STACK1_SMALL || tile == TILE_STACK1_MEDIUM || tile == TILE_STACK1_LARGE) {
			base = TILE_BASE_1;
		} else if (tile == TILE_STACK2_SMALL || tile == TILE_STACK2_MEDIUM || tile == TILE_STACK2_LARGE) {
			base = TILE_BASE_2;
		} else if (tile == TILE_STACK3_SMALL || tile == TILE_STACK3_MEDIUM || tile == TILE_STACK3_LARGE) {
			base = TILE_BASE_3;
		} else if (tile == TILE_STACK4_SMALL || tile == TILE_STACK4_MEDIUM || tile == TILE_STACK4_LARGE) {
			base = TILE_BASE_4;
		} else if (tile == TILE_STACK5_SMALL || tile == TILE_STACK5_MEDIUM || tile == TILE_STACK5_LARGE) {
			base = TILE_BASE_5;
		} else if (tile == TILE_STACK6_SMALL || tile == TILE_STACK6_MEDIUM || tile == TILE_STACK6_LARGE) {
			base = TILE_BASE_6;
		} else if (tile == TILE_STACK7_SMALL || tile == TILE_STACK7_MEDIUM || tile == TILE_STACK7_LARGE) {
			base = TILE_BASE_7;
		} else if (tile == TILE_STACK8_SMALL || tile == TILE_STACK8_MEDIUM || tile == TILE_STACK8_LARGE) {
			base = TILE_BASE_8;
		} else if (tile == TILE_STACK9_SMALL || tile == TILE_STACK9_MEDIUM || tile == TILE_STACK9_LARGE) {
			base = TILE_BASE_9;
		} else if (tile == TILE_STACK10_SMALL || tile == TILE_STACK10_MEDIUM || tile == TILE_STACK10_LARGE) {
			base = TILE_BASE_10;
		} else if (tile == TILE_STACK11_SMALL || tile == TILE_STACK11_MEDIUM || tile == TILE_STACK11_LARGE) {
			base = TILE_BASE_11;
		} else if (tile == TILE_STACK12_SMALL || tile == TILE_STACK12_MEDIUM || tile == TILE_STACK12_LARGE) {
			base = TILE_BASE_12;
		} else if (tile == TILE_STACK13_SMALL || tile == TILE_STACK13_MEDIUM || tile == TILE_STACK13_LARGE) {
			base = TILE_BASE_13;
		} else if (tile == TILE_STACK14_SMALL || tile == TILE_STACK14_MEDIUM || tile == TILE_STACK14_LARGE) {
			base = TILE_BASE_14;
		} else if (tile == TILE_STACK15_SMALL || tile == TILE_STACK15_MEDIUM || tile == TILE_STACK15_LARGE) {
			base = TILE_BASE_15;
		} else {
			// -1 marks a tile that isn't a stacked bomb.
			base = -1;
		}
		return base;
	}

	private boolean isStacked(int tile) {
		if (tile >= TILE_STACK1_SMALL && tile <= TILE_STACK15_LARGE) {
			return true;
		}
		return false;
	}

	private boolean isBase(int tile) {
		if (tile >= TILE_BASE_1 && tile <= TILE_BASE_15) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the first entry at (x, y), if there is one.
	 */
	private void removeCyclingBomb(int x, int y) {
		for (int i = 0; i < cyclingBombs.size(); i++) {
			Point2 p = (Point2) cyclingBombs.elementAt(i);
			if (p.x == x && p.y == y) {
				cyclingBombs.removeElementAt(i);
				return;
			}
		}
	}

	private void removePortal(int x, int y) {
		for (int i = 0; i < portals.size(); i++) {
			Point2 p = (Point2) portals.elementAt(i);
			if (p.x == x && p.y == y) {
				portals.removeElementAt(i);
				return;
			}
		}
	}

	private void destroyCell(int x, int y) {
		destroyCell(x, y, false);
	}

	/**
	 * Starts a cell burning by setting it to frame 96, and ignores off-map cells. Without force,
	 * steel and empty cells survive, and a destroyed portal or cycling bomb is dropped from its
	 * list. With force, every non-empty cell burns and the lists are left as they are.
	 */
	private void destroyCell(int x, int y, boolean force) {
		if (x >= 0 && x < levelCols && y >= 0 && y < levelRows) {
			if (force) {
				if (levelMap[y][x] != TILE_EMPTY) {
					setCell(x, y, 96);
				}
			} else if (levelMap[y][x] != TILE_STEEL && levelMap[y][x] != TILE_EMPTY) {
				if (levelMap[y][x] == TILE_PORTAL) {
					removePortal(x, y);
				} else {
					removeCyclingBomb(x, y);
				}
				setCell(x, y, 96);
			}
		}
	}

	private boolean inBounds(int x, int y) {
		if (x >= 0 && x < levelCols && y >= 0 && y < levelRows) {
			return true;
		}
		return false;
	}

	/**
	 * A small bomb in any form: plain, any stack, or trigger.
	 */
	private boolean isSmallBomb(int t) {
		if (t != TILE_BOMB_SMALL && t != TILE_STACK1_SMALL && t != TILE_STACK2_SMALL
				&& t != TILE_STACK3_SMALL && t != TILE_STACK4_SMALL && t != TILE_STACK5_SMALL
				&& t != TILE_STACK6_SMALL && t != TILE_STACK7_SMALL && t != TILE_STACK8_SMALL
				&& t != TILE_STACK9_SMALL && t != TILE_STACK10_SMALL && t != TILE_STACK11_SMALL
				&& t != TILE_STACK12_SMALL && t != TILE_STACK13_SMALL && t != TILE_STACK14_SMALL
				&& t != TILE_STACK15_SMALL && t != TILE_TRIGGER_SMALL) {
			return false;
		}
		return true;
	}

	private boolean isMediumBomb(int t) {
		if (t != TILE_BOMB_MEDIUM && t != TILE_STACK1_MEDIUM && t != TILE_STACK2_MEDIUM
				&& t != TILE_STACK3_MEDIUM && t != TILE_STACK4_MEDIUM && t != TILE_STACK5_MEDIUM
				&& t != TILE_STACK6_MEDIUM && t != TILE_STACK7_MEDIUM && t != TILE_STACK8_MEDIUM
				&& t != TILE_STACK9_MEDIUM && t != TILE_STACK10_MEDIUM && t != TILE_STACK11_MEDIUM
				&& t != TILE_STACK12_MEDIUM && t != TILE_STACK13_MEDIUM && t != TILE_STACK14_MEDIUM
				&& t != TILE_STACK15_MEDIUM && t != TILE_TRIGGER_MEDIUM) {
			return false;
		}
		return true;
	}

	private boolean isLargeBomb(int t) {
		if (t != TILE_BOMB_LARGE && t != TILE_STACK1_LARGE && t != TILE_STACK2_LARGE
				&& t != TILE_STACK3_LARGE && t != TILE_STACK4_LARGE && t != TILE_STACK5_LARGE
				&& t != TILE_STACK6_LARGE && t != TILE_STACK7_LARGE && t != TILE_STACK8_LARGE
				&& t != TILE_STACK9_LARGE && t != TILE_STACK10_LARGE && t != TILE_STACK11_LARGE
				&& t != TILE_STACK12_LARGE && t != TILE_STACK13_LARGE && t != TILE_STACK14_LARGE
				&& t != TILE_STACK15_LARGE && t != TILE_TRIGGER_LARGE) {
			return false;
		}
		return true;
	}

	/**
	 * Scores and blasts one bomb by size: small gives 20 points and the 3x3 pattern, medium 40 and
	 * 5x5, large 80 and 7x7. Chain bombs score the same per size and start triggerChain once per
	 * explosion. tile is the id stored when the bomb was queued, and only ids 1 to 95 are handled.
	 */
	private void explodeAt(int x, int y, int tile) {
		if (inBounds(x, y) && tile > 0 && tile < 96) {
			// Small bombs don't return here, but no small id is also a chain id, so the chain
			// branches below don't match them.
			if (isSmallBomb(tile)) {
				addScore(20);
				blastPattern(0, x, y);
			}
			if (isMediumBomb(tile)) {
				addScore(40);
				blastPattern(1, x, y);
				return;
			}
			if (isLargeBomb(tile)) {
				addScore(80);
				blastPattern(2, x, y);
				return;
			}
			if (tile == TILE_CHAIN_SMALL) {
				addScore(20);
				blastPattern(0, x, y);
				if (!chainReactionStarted) {
					triggerChain();
				}
			} else if (tile == TILE_CHAIN_MEDIUM) {
				addScore(40);
				blastPattern(1, x, y);
				if (!chainReactionStarted) {
					triggerChain();
				}
			} else if (tile == TILE_CHAIN_LARGE) {
				addScore(80);
				blastPattern(2, x, y);
				if (!chainReactionStarted) {
					triggerChain();
				}
			}
		}
	}

	// one chain bomb going off sets off every chain bomb on the board
	private void triggerChain() {
		chainReactionStarted = true;
		for (int y1 = 0; y1 < levelRows; y1++) {
			for (int x1 = 0; x1 < levelCols; x1++) {
				if (levelMap[y1][x1] == TILE_CHAIN_SMALL || levelMap[y1][x1] == TILE_CHAIN_MEDIUM
						|| levelMap[y1][x1] == TILE_CHAIN_LARGE) {
					// Each chain bomb explodes at once and is also queued, so its cell is handled
					// again on the next spread tick.
					explodeAt(x1, y1, levelMap[y1][x1]);
					flameQueue.addElement(new Point2(x1, y1, levelMap[y1][x1]));
				}
			}
		}
	}

	/**
	 * Off-map reads throw and are caught, returning 0, so blast patterns near the edge treat cells
	 * outside the map as empty.
	 */
	private int cellAt(int x, int y) {
		try {
			return levelMap[y][x];
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Pixel position that stands a sprite on a cell: its bottom edge sits on the cell's bottom
	 * raised by shadowGap, and it is centred across the cell. Example: column 2, row 3 with 40 by
	 * 30 cells and a 31 by 51 sprite gives y = 120 - 51 - 6 = 63 and x = 80 + 4 = 84, plus the
	 * board offset.
	 */
	private Point2 getDrawPosition(int col, int row, int width, int height) {
		int boardX = board.getOffsetX();
		int boardY = board.getOffsetY();
		int cellTop = row * tileH;
		int cellBottom = cellTop + tileH;
		int spriteTop = cellBottom - height;
		int drawY = spriteTop - shadowGap;
		int shift = 0;
		if (width > tileW) {
			shift = 0 - (width - tileW) / 2;
		} else if (width < tileW) {
			shift = 0 + (tileW - width) / 2;
		}
		int cellLeft = col * tileW;
		int drawX = cellLeft + shift;
		return new Point2(drawX + boardX, drawY + boardY);
	}

	/**
	 * Parses level data as space-separated numbers. parts[1] to parts[4] are columns, rows, start
	 * column and start row, and cells follow row by row from parts[5]. Cell (row r, column c) is
	 * parts[r * cols + c + 5], so with 3 columns, cell (1, 2) is parts[10]. It also sets the
	 * level's time, resets cycling bombs and portals, and unlocks first-time messages. Any parse
	 * error yields a 0 by 0 map.
	 */
	private short[][] loadLevel(int levelNumber) {
		try {
			String[] parts = TextBlock.split(GameSaveStore.getLevelData(levelNumber), " ");
			short cols = Short.parseShort(parts[1]);
			short rows = Short.parseShort(parts[2]);
			short startX = Short.parseShort(parts[3]);
			short startY = Short.parseShort(parts[4]);
			levelCols = cols;
			levelRows = rows;
			playerX = startX;
			playerY = startY;
			startCellX = startX;
			startCellY = startY;
			// Level time grows with board area plus the level number, capped at 120: an 8 by 6
			// board on level 12 gets 96 + 12 = 108.
			levelTime = Fixed.fromInt(levelCols * levelRows * 2 + Math.min(levelNumber, 120));
			short[][] map = new short[rows][cols];
			cyclingBombs = new Vector();
			cyclingBombTile = TILE_BOMB_SMALL;
			cycleGrowing = true;
			portals = new Vector();
			if (level == hintLevel) {
				unlockItem(-101);
			}
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					String cell = parts[r * cols + c + 5];
					map[r][c] = Short.parseShort(cell);
					// Each tile's first appearance queues its explanation before the cycling id is
					// replaced below.
					unlockItem(map[r][c]);
					if (map[r][c] == TILE_CYCLING_BOMB) {
						cyclingBombs.addElement(new Point2(c, r));
						map[r][c] = (short) TILE_BOMB_SMALL;
					}
					if (map[r][c] == TILE_PORTAL) {
						portals.addElement(new Point2(c, r));
					}
				}
			}
			System.gc();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return new short[0][0];
		}
	}

	/**
	 * Records the message for tile the first time it is met and queues it for display. Returns
	 * false for a repeat or for a tile without a message.
	 */
	private boolean unlockItem(int tile) {
		int message = messageFor(tile);
		for (int i = 0; i < unlockedItems.size(); i++) {
			if (((Integer) unlockedItems.elementAt(i)).intValue() == message) {
				return false;
			}
		}
		if (message == -1) {
			return false;
		}
		unlockedItems.addElement(new Integer(message));
		pendingMessages.addElement(new Integer(message));
		return true;
	}

	// cycling bombs grow small -> medium -> large and shrink back
	private void updateCyclingBombs(int delta) {
		// Every frame, each recorded cell that still holds a plain bomb is set to the current
		// size; a cell that has become something else is left alone.
		for (int i = 0; i < cyclingBombs.size(); i++) {
			Point2 p = (Point2) cyclingBombs.elementAt(i);
			if (cellAt(p.x, p.y) == TILE_BOMB_SMALL || cellAt(p.x, p.y) == TILE_BOMB_MEDIUM
					|| cellAt(p.x, p.y) == TILE_BOMB_LARGE) {
				setCell(p.x, p.y, cyclingBombTile);
			}
		}
		// The size changes once per interval in the sequence small, medium, large, medium, small,
		// medium, and so on.
		cycleTimer = Fixed.add(cycleTimer, delta);
		if (Fixed.isGreater(cycleTimer, cycleInterval)) {
			cycleTimer = 0;
			if (cycleGrowing) {
				if (cyclingBombTile == TILE_BOMB_SMALL) {
					cyclingBombTile = TILE_BOMB_MEDIUM;
					return;
				}
				if (cyclingBombTile == TILE_BOMB_MEDIUM) {
					cyclingBombTile = TILE_BOMB_LARGE;
					return;
				}
				if (cyclingBombTile == TILE_BOMB_LARGE) {
					cyclingBombTile = TILE_BOMB_MEDIUM;
					cycleGrowing = false;
					return;
				}
			} else {
				if (cyclingBombTile == TILE_BOMB_SMALL) {
					cyclingBombTile = TILE_BOMB_MEDIUM;
					cycleGrowing = true;
					return;
				}
				if (cyclingBombTile == TILE_BOMB_MEDIUM) {
					cyclingBombTile = TILE_BOMB_SMALL;
					return;
				}
				if (cyclingBombTile == TILE_BOMB_LARGE) {
					cyclingBombTile = TILE_BOMB_MEDIUM;
				}
			}
		}
	}

	/**
	 * Message id for a tile, where -101 stands for the hint, and -1 for tiles without a message,
	 * such as empty and base tiles.
	 */
	private int messageFor(int tile) {
		if (tile == TILE_BOMB_SMALL) {
			return MSG_BOMB_SMALL;
		}
		if (tile == TILE_BOMB_MEDIUM) {
			return MSG_BOMB_MEDIUM;
		}
		if (tile == TILE_BOMB_LARGE) {
			return MSG_BOMB_LARGE;
		}
		if (tile == TILE_CRUMBLE) {
			return MSG_CRUMBLE;
		}
		if (tile == TILE_ICE) {
			return MSG_ICE;
		}
		if (tile == TILE_FLOOR) {
			return MSG_FLOOR;
		}
		if (tile == TILE_STEEL) {
			return MSG_STEEL;
		}
		if (tile == TILE_CHAIN_SMALL) {
			return MSG_CHAIN_SMALL;
		}
		if (tile == TILE_CHAIN_MEDIUM) {
			return MSG_CHAIN_MEDIUM;
		}
		if (tile == TILE_CHAIN_LARGE) {
			return MSG_CHAIN_LARGE;
		}
		if (tile == TILE_TRIGGER_SMALL) {
			return MSG_TRIGGER_SMALL;
		}
		if (tile == TILE_TRIGGER_MEDIUM) {
			return MSG_TRIGGER_MEDIUM;
		}
		if (tile == TILE_TRIGGER_LARGE) {
			return MSG_TRIGGER_LARGE;
		}
		if (tile == TILE_CYCLING_BOMB) {
			return MSG_CYCLING;
		}
		if (tile == TILE_PORTAL) {
			return MSG_PORTAL;
		}
		if (isStacked(tile)) {
			return MSG_STACKED;
		}
		if (tile == -101) {
			return MSG_HINT;
		}
		return -1;
	}

	/**
	 * Pixel size passed to the blast-radius spacer: pattern width times blastCellSize, plus 1.
	 * That gives 46, 76 and 106 for the three sizes.
	 */
	private int blastStrength(int tile) {
		int strength = 0;
		if (tile == TILE_BOMB_SMALL) {
			strength = blastCellSize * pattern3x3.length;
		}
		if (tile == TILE_BOMB_MEDIUM) {
			strength = blastCellSize * pattern5x5.length;
		}
		if (tile == TILE_BOMB_LARGE) {
			strength = blastCellSize * pattern7x7.length;
		}
		return strength + 1;
	}

	/**
	 * Renders the fixed menu label once into an image for the bottom row.
	 */
	private Image createMenuLabelImage() {
		String label = "\u83dc\u5355 #";
		int w = bodyText.measureWidth(label);
		int h = bodyText.getLineHeight();
		Image image = Image.createImage(w, h);
		Graphics graphics = image.getGraphics();
		graphics.setColor(0);
		graphics.fillRect(0, 0, w, h);
		bodyText.drawHighlighted(graphics, 0, 0, label);
		return image;
	}

	/**
	 * Renders the current score into an image sized to its text.
	 */
	private Image createScoreImage() {
		int w = bodyText.measureWidth("" + score);
		int h = bodyText.getLineHeight();
		Image image = Image.createImage(w, h);
		Graphics graphics = image.getGraphics();
		graphics.setColor(0);
		graphics.fillRect(0, 0, w, h);
		bodyText.drawStyled(graphics, 0, 0, "" + score, TextRenderer.STYLE_ERROR);
		return image;
	}

	/**
	 * Returns to play and hands the board focus back to the player.
	 */
	public final void exitCameraMode() {
		setState(STATE_PLAY, false);
		board.focus = player;
	}

	/**
	 * Moves the board and the player by the same random offset, up to shakeX and shakeY pixels
	 * each way.
	 */
	public final void shakeScreen() {
		int dx = Range.random(-shakeX, shakeX);
		int dy = Range.random(-shakeY, shakeY);
		board.shift(dx, dy);
		player.setPendingMove(dx, dy);
		player.requestMove();
		board.refresh();
	}

	// advances burning cells through their frames 96..99, then clears them
	private void updateFlames(int delta) {
		flameTimer = Fixed.add(flameTimer, delta);
		if (Fixed.isGreater(flameTimer, flameFrameInterval)) {
			flameTimer = 0;
			for (int y1 = 0; y1 < levelRows; y1++) {
				for (int x1 = 0; x1 < levelCols; x1++) {
					if (levelMap[y1][x1] != TILE_EMPTY) {
						int tile = levelMap[y1][x1];
						// Each burning cell triggers a screen shake on every flame step unless the
						// fire comes from crumbling.
						if ((tile == 96 || tile == 97 || tile == 98 || tile == 99) && !crumbling) {
							shakeScreen();
						}
						if (tile == 96) {
							tile++;
							setCell(x1, y1, tile);
						} else if (tile == 97) {
							tile++;
							setCell(x1, y1, tile);
						} else if (tile == 98) {
							tile++;
							setCell(x1, y1, tile);
						} else if (tile == 99) {
							// The first cell to reach frame 99 clears crumbling and turns a
							// time-up blast into a pending fall.
							if (crumbling) {
								crumbling = false;
							}
							if (timeUpBlast) {
								timeUpBlast = false;
								timeUpFallPending = true;
							}
							setCell(x1, y1, TILE_EMPTY);
						}
					}
				}
			}
		}
	}

	/**
	 * Counts timerValue down in Fixed units and clamps it at 0. secondsLeft is timerValue /
	 * timerMax * levelTime, so half the bar left on a 108-second level gives 54.
	 */
	private void updateTimer(int delta) {
		if (Fixed.isGreater(timerValue, 0)) {
			timerElapsed = Fixed.add(timerElapsed, delta);
			timerValue = Fixed.subtract(timerMax, Fixed.divide(timerElapsed, timerScale));
			secondsLeft = Fixed.divide(timerValue, timerMax);
			secondsLeft = Fixed.multiply(secondsLeft, levelTime);
			return;
		}
		timerValue = 0;
	}

	/**
	 * When the countdown finishes, the bomb goes off and the countdown is dropped.
	 */
	private void updateCountdown(int delta, Graphics g) {
		countdown.update(delta);
		countdown.draw(g);
		if (!countdown.running) {
			countdownFinished();
			countdown = null;
		}
	}

	/**
	 * Toggles blinkOn every blinkInterval.
	 */
	private void updateBlink(int delta) {
		blinkTimer = Fixed.add(blinkTimer, delta);
		if (Fixed.isGreater(blinkTimer, blinkInterval)) {
			blinkTimer = 0;
			blinkOn = !blinkOn;
		}
	}

	/**
	 * New run: resets progress and the store, saves, then queues both story pages and marks them
	 * unlocked so they aren't queued again.
	 */
	private void startNewGame() {
		redrawScreen();
		resetProgress();
		loadedState = -1;
		unlockedItems = new Vector();
		new GameSaveStore();
		saveState();
		unlockedItems.addElement(new Integer(MSG_STORY_1));
		pendingMessages.addElement(new Integer(MSG_STORY_1));
		unlockedItems.addElement(new Integer(MSG_STORY_2));
		pendingMessages.addElement(new Integer(MSG_STORY_2));
		System.gc();
		changeState(STATE_STORY);
	}

	/**
	 * Turns on the loading screen and paints it right away, before the slow work that follows.
	 */
	private void redrawScreen() {
		showingProgress = true;
		repaint();
		serviceRepaints();
	}

	/**
	 * Shows the bar full for one frame, then clears the loading screen and its counters.
	 */
	private void endRedraw() {
		if (showingProgress) {
			progressMax = 1;
			progressCur = 1;
			repaint();
			serviceRepaints();
			showingProgress = false;
			progressMax = 0;
			progressCur = 0;
		}
	}

	/**
	 * Stops the music, ends the frame loop through quit, and tells the platform the MIDlet is
	 * done.
	 */
	private void exitGame() {
		soundManager.stop();
		quit = true;
		midlet.notifyDestroyed();
	}

	/**
	 * Saves the choice and swaps the menu label to the opposite action.
	 */
	private void soundOn() {
		soundManager.setEnabled(true);
		settings.writeRecord(GameSaveStore.soundRecordId, "1");
		titleMenu.replaceItem(GameStrings.getString(GameStrings.SOUND_ON),
				GameStrings.getString(GameStrings.SOUND_OFF));
	}

	private void soundOff() {
		soundManager.setEnabled(false);
		settings.writeRecord(GameSaveStore.soundRecordId, "0");
		titleMenu.replaceItem(GameStrings.getString(GameStrings.SOUND_OFF),
				GameStrings.getString(GameStrings.SOUND_ON));
		soundManager.stop();
	}

	/**
	 * Loads the saved run and goes to stats; without a saved game, the state stays as it is.
	 */
	private void continueGame() {
		redrawScreen();
		if (settings.hasSavedGame()) {
			loadSaveState();
			changeState(STATE_STATS);
		}
	}

	/**
	 * About and Help reuse the panels built with the title menu. Making them the current dialog
	 * lets keyPressed scroll and close them.
	 */
	private void showAbout() {
		aboutDialog.visible = true;
		currentDialog = aboutDialog;
	}

	private void showLanguageMenu() {
		changeState(STATE_MENU);
	}

	private void showHelp() {
		helpDialog.visible = true;
		currentDialog = helpDialog;
	}

	private void openHighScores() {
		showHighScores();
	}

	/**
	 * Runs the action whose localised label is selected. Labels are compared as text, so each menu
	 * string has to be unique.
	 */
	private void selectMenuItem() {
		String selected = titleMenu.getSelected();
		if (selected.equals(GameStrings.getString(GameStrings.NEW_GAME))) {
			startNewGame();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.CONTINUE))) {
			continueGame();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.HELP))) {
			showHelp();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.ABOUT))) {
			showAbout();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.LANGUAGE))) {
			showLanguageMenu();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.QUIT))) {
			exitGame();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.SOUND_ON))) {
			soundOn();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.SOUND_OFF))) {
			soundOff();
			return;
		}
		if (selected.equals(GameStrings.getString(GameStrings.HIGH_SCORES))) {
			openHighScores();
		}
	}

	/**
	 * Hint page that explains camera mode.
	 */
	private void addHintInfo(ListPanel panel) {
		panel.addText(GameStrings.getString(GameStrings.CAMERA_CONTROL), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
		panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
		panel.addText(GameStrings.getString(GameStrings.CAMERA_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
	}

	/**
	 * Appends the help block for one tile type. Stacked ids share one entry that draws the given
	 * tile, and triggers and chains show the radius of the plain bomb of their size.
	 */
	private void showItemInfo(ListPanel panel, int tile) {
		if (tile == TILE_FLOOR) {
			panel.addText(GameStrings.getString(GameStrings.BLANK_TILE), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_FLOOR), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.BLANK_TILE_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_STEEL) {
			panel.addText(GameStrings.getString(GameStrings.RIVETED_TILE), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_STEEL), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.RIVETED_TILE_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_ICE) {
			panel.addText(GameStrings.getString(GameStrings.ICE_TILE), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_ICE), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.ICE_TILE_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_CRUMBLE) {
			panel.addText(GameStrings.getString(GameStrings.CRACKED_TILE), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_CRUMBLE), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.CRACKED_TILE_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			return;
		}
		if (tile == TILE_BOMB_SMALL) {
			panel.addText(GameStrings.getString(GameStrings.SMALL_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_BOMB_SMALL), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_SMALL), TILE_BOMB_SMALL, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.SMALL_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_BOMB_MEDIUM) {
			panel.addText(GameStrings.getString(GameStrings.MEDIUM_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_BOMB_MEDIUM), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_MEDIUM), TILE_BOMB_MEDIUM, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.MEDIUM_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_BOMB_LARGE) {
			panel.addText(GameStrings.getString(GameStrings.LARGE_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_BOMB_LARGE), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_LARGE), TILE_BOMB_LARGE, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.LARGE_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_TRIGGER_SMALL) {
			panel.addText(GameStrings.getString(GameStrings.SMALL_MINE), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_TRIGGER_SMALL), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_SMALL), TILE_BOMB_SMALL, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.SMALL_MINE_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_TRIGGER_MEDIUM) {
			panel.addText(GameStrings.getString(GameStrings.MEDIUM_MINE), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_TRIGGER_MEDIUM), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_MEDIUM), TILE_BOMB_MEDIUM, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.MEDIUM_MINE_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_TRIGGER_LARGE) {
			panel.addText(GameStrings.getString(GameStrings.LARGE_MINE), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_TRIGGER_LARGE), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_LARGE), TILE_BOMB_LARGE, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.LARGE_MINE_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_CHAIN_SMALL) {
			panel.addText(GameStrings.getString(GameStrings.SMALL_LINK_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_CHAIN_SMALL), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_SMALL), TILE_BOMB_SMALL, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.SMALL_LINK_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_CHAIN_MEDIUM) {
			panel.addText(GameStrings.getString(GameStrings.MEDIUM_LINK_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_CHAIN_MEDIUM), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_MEDIUM), TILE_BOMB_MEDIUM, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.MEDIUM_LINK_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_CHAIN_LARGE) {
			panel.addText(GameStrings.getString(GameStrings.LARGE_LINK_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_CHAIN_LARGE), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addSpacer(blastStrength(TILE_BOMB_LARGE), TILE_BOMB_LARGE, TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.LARGE_LINK_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_CYCLING_BOMB) {
			panel.addText(GameStrings.getString(GameStrings.SWELL_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.SWELL_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (tile == TILE_PORTAL) {
			panel.addText(GameStrings.getString(GameStrings.TELEPORTER), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(TILE_PORTAL), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.TELEPORTER_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			return;
		}
		if (isStacked(tile)) {
			panel.addText(GameStrings.getString(GameStrings.GROOVED_BOMB), TextStyle.ALIGN_CENTER, TextStyle.STYLE_HEADING);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addImage(createCellImage(tile), TextStyle.ALIGN_CENTER);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_HEADING);
			panel.addText(GameStrings.getString(GameStrings.BLAST_RADIUS), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText("[same as normal bombs] ", TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
			panel.addText(GameStrings.getString(GameStrings.GROOVED_BOMB_DESC), TextStyle.ALIGN_CENTER, TextStyle.STYLE_PLAIN);
			panel.addText(" ", TextStyle.ALIGN_LEFT, TextStyle.STYLE_PLAIN);
		}
	}

	/**
	 * Applies a blast pattern centred on (x, y): cells marked 1 only queue the bombs on them, and
	 * cells marked 2 also burn. Example: a small bomb at (4, 3) burns (4, 3) and queues bombs at
	 * (4, 2), (3, 3), (5, 3) and (4, 4). Burning and empty cells are skipped.
	 */
	private void blastPattern(int size, int x, int y) {
		int[][] pattern = null;
		if (size == 0) {
			pattern = pattern3x3;
		}
		if (size == 1) {
			pattern = pattern5x5;
		}
		if (size == 2) {
			pattern = pattern7x7;
		}
		int left = x - pattern[0].length / 2;
		int top = y - pattern.length / 2;
		for (int row = 0; row < pattern.length; row++) {
			for (int col = 0; col < pattern[0].length; col++) {
				int cellX = left + col;
				int cellY = top + row;
				if (pattern[row][col] != 0) {
					if (pattern[row][col] == 1) {
						if (cellAt(cellX, cellY) > 0 && cellAt(cellX, cellY) < 96 && isBomb(cellAt(cellX, cellY))) {
							flameQueue.addElement(new Point2(cellX, cellY, cellAt(cellX, cellY)));
						}
					} else if (pattern[row][col] == 2 && cellAt(cellX, cellY) > 0 && cellAt(cellX, cellY) < 96) {
						if (isBomb(cellAt(cellX, cellY))) {
							flameQueue.addElement(new Point2(cellX, cellY, cellAt(cellX, cellY)));
						}
						destroyCell(cellX, cellY);
					}
				}
			}
		}
	}

	/**
	 * Ends the countdown and sets off the stored bomb, starting the spread with fresh timers.
	 */
	private void countdownFinished() {
		countdownActive = false;
		exploding = true;
		if (!player.waving) {
			player.startWave();
		}
		spreadTimer = 0;
		flameTimer = 0;
		explodeAt(bombCellX, bombCellY, bombTile);
	}
}
