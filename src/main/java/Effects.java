import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * Runs every screen of the game: the boot, the menus and their pages, the dialog, the stage's
 * loading, its HUD, hit feedback and events, and the screens between stages.
 */
public final class Effects {

	// GameCanvas keeps its mode constants private; these are the same numbers.
	private static final byte MAIN_MENU = 2;
	private static final byte LOADING = 3;
	private static final byte LOGO_INIT = 4;
	private static final byte LOGO = 5;
	private static final byte TITLE_INIT = 6;
	private static final byte MAIN_MENU_FADE = 7;
	private static final byte MAIN_MENU_INIT = 8;
	private static final byte SAVEFILE_INIT = 9;
	private static final byte SAVEFILE = 10;
	private static final byte SAVEFILE_FADE = 11;
	private static final byte GAME_INIT = 15;

	private static final int LEVEL_COUNT = 5;

	/**
	 * Main menu rows: Start, Sound, the four text pages, Exit.
	 */
	private static final String[] MENU_ITEMS = { "Start", "Sound", "Story", "Help", "Keys", "About", "Exit" };

	/**
	 * Pause rows; the in-game states they open follow in PAUSE_STATES.
	 */
	private static final String[] PAUSE_ITEMS = { "Continue", "Sound", "Story", "Help", "Keys", "Stage", "Main menu" };
	/**
	 * Index-aligned with PAUSE_ITEMS: row i opens PAUSE_STATES[i], so both lists change together.
	 */
	private static final byte[] PAUSE_STATES = { GameScene.PLAYING, GameScene.MAIN_MENU, GameScene.SCORE_ROLL,
			GameScene.SETTLEMENT, GameScene.SETTLEMENT_DELAY, GameScene.MAP_SELECT, GameScene.IDLE };

	private static final String[] SOUND_ITEMS = { "On", "Off" };
	private static final String[] STAGE_ITEMS = { "Stage 1", "Stage 2", "Stage 3", "Stage 4", "Stage 5" };

	private static final String[] PAGE_TITLES = { "STORY", "HELP", "KEYS", "ABOUT" };
	/**
	 * Index-aligned with PAGE_TITLES. Page p is main menu row p + 2 and pause row p + 2; the pause
	 * list reaches only pages 0 to 2.
	 */
	private static final String[][] PAGES = {
			{ "Monsters have come", "down from the hills.", "", "Walk east through", "five stages, break", "what bars the way,",
					"and beat the master", "of each stage.", "", "When a stage's last", "boss falls, the road",
					"to the next opens.", "", "Clear all five to", "bring peace back." },
			{ "Walk the road in both", "directions and up and", "down its band.", "", "Hit monsters until", "they fall; their spirit",
					"flies to you.", "", "At a wave the view", "holds still until", "every monster of it", "is beaten.", "",
					"Crates break when hit.", "Some blow up: step", "away from them.", "", "Your bar at the top", "left is your HP." },
			{ "Move: arrows or", "2, 4, 6 and 8", "", "Attack: fire or 5", "", "Pause: soft keys", "", "Menus: up and down", "to choose, fire or 5",
					"to take, right soft", "key to go back" },
			{ "A side-scrolling", "action game for", "MIDP 2.0 phones.", "", "Art: placeholders.", "", "Right soft key:", "back to the menu." } };

	private static final String[] ENDING = { "The last master falls.", "", "The hills are quiet", "again, and the road", "is safe.", "",
			"THE END", "", "Thank you for playing" };

	private static Effects instance = null;
	private final MIDlet midlet;

	public static boolean dialogShown = false;
	public static boolean soundOn = true;
	public static int soundCursor = 0;
	public static int tipIndex = 0;
	public String[] menuTips = { "Hit a monster while\nit turns: it reels.", "Every stage ends\nwith its master.",
			"Press fire to leave\na page at once." };
	public String[] stageTips = { "Breakable crates can\nhide a blast.", "A wave holds the view\nuntil it is beaten.",
			"Bosses get back up\nonce: watch out.", "Keep moving up and\ndown to dodge shots." };
	public int pauseCursor = 0;
	public int animTimer = 0;
	public int[] resultValues = new int[2];
	public int resultTimer = 0;
	public int resultStep = 0;
	public int scrollOffset = 0;
	public boolean scrollingUp = false;
	public boolean scrollingDown = false;

	private int timer = 0;
	private static int loadStep = 0;
	private int menuCursor = 0;
	private int mapCursor = 0;
	private int dialogCursor = 1;
	private int page = 0;
	private int level = 0;
	private int eventTimer = 0;
	private static byte eventType = 0;
	private static boolean effectsPaused = false;
	private static int rimTimer = 0;
	private static int flashTimer = 0;
	private int messageTimer = 0;
	private static int monsterHp;
	private static int monsterShown;
	private static int monsterMax;
	private static int monsterTimer;
	private static long bossHp;
	private static long bossShown;
	private static long bossMax;

	public Effects(MIDlet midlet) {
		this.midlet = midlet;
		instance = this;
	}

	public static Effects getInstance() {
		return instance;
	}

	/**
	 * The MIDlet's first start builds no canvas itself: this brings it up, in its boot mode.
	 */
	public void show() {
		((GameMidlet) midlet).restoreCanvas();
	}

	// ----- keys: digits stand in for the directions and fire, as GameCanvas maps them apart

	private static boolean up() {
		return GameCanvas.pollKey(11) || GameCanvas.pollKey(2);
	}

	private static boolean down() {
		return GameCanvas.pollKey(13) || GameCanvas.pollKey(8);
	}

	private static boolean select() {
		return GameCanvas.pollKey(14) || GameCanvas.pollKey(5) || GameCanvas.pollKey(17);
	}

	private static boolean back() {
		return GameCanvas.pollKey(18) || GameCanvas.pollKey(20);
	}

	private static int moveCursor(int cursor, int count) {
		if (up()) {
			// Adding count keeps the result non-negative: with 7 rows, up from 0 gives (0 + 6) % 7
			// = 6. Up wins when both keys are held.
			return (cursor + count - 1) % count;
		}
		if (down()) {
			return (cursor + 1) % count;
		}
		return cursor;
	}

	// ----- drawing helpers

	private static void clear(Graphics g, int color) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setFont(GameCanvas.font);
	}

	/**
	 * Draws text centred on the screen from y, one line for each '\n'.
	 */
	private static void text(Graphics g, String s, int y, int color) {
		g.setColor(color);
		int start = 0;
		int end;
		// Each '\n' starts a new line one font height lower. A string without one draws as a
		// single line.
		while ((end = s.indexOf('\n', start)) >= 0) {
			g.drawString(s.substring(start, end), GameCanvas.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
			y += GameCanvas.fontHeight;
			start = end + 1;
		}
		g.drawString(s.substring(start), GameCanvas.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
	}

	private static void drawList(Graphics g, String title, String[] items, int cursor, int dx) {
		clear(g, 0x102040);
		text(g, title, 16, 0xffffff);
		int y = 24 + (GameCanvas.fontHeight << 1);
		for (int i = 0; i < items.length; i++) {
			int x = (GameCanvas.screenWidth >> 1) + dx;
			if (i == cursor) {
				g.setColor(0xc08020);
				g.fillRect(x - 50, y - 1, 100, GameCanvas.fontHeight + 2);
			}
			g.setColor(i == cursor ? 0xffffff : 0xa0b0d0);
			g.drawString(items[i], x, y, Graphics.TOP | Graphics.HCENTER);
			y += GameCanvas.fontHeight + 4;
		}
	}

	private static void drawBar(Graphics g, int x, int y, int w, long value, long shown, long max, int color) {
		// No max means no bar, which also keeps the divisions below off zero.
		if (max <= 0) {
			return;
		}
		g.setColor(0x000000);
		g.fillRect(x - 1, y - 1, w + 2, 6);
		g.setColor(0xffffff);
		// The shown value is drawn white under the current one, so the part just lost shows as a
		// white tail. The product is a long: w = 60, value = 30, max = 120 gives 15 px.
		g.fillRect(x, y, (int) (w * Math.max(0, shown) / max), 4);
		g.setColor(color);
		g.fillRect(x, y, (int) (w * Math.max(0, value) / max), 4);
	}

	private int visibleLines() {
		// This is the room below the title and above the arrow. A 208 px screen with a 16 px font
		// gives (208 - 40 - 16) / 16 = 9 lines.
		return (GameCanvas.screenHeight - 40 - GameCanvas.fontHeight) / GameCanvas.fontHeight;
	}

	private void drawPage(Graphics g, int p) {
		clear(g, 0x101820);
		text(g, PAGE_TITLES[p], 6, 0xffe080);
		int top = 14 + GameCanvas.fontHeight;
		// Once scrolled, fewer lines may remain than fit, and the min keeps the index inside the
		// page.
		int lines = Math.min(PAGES[p].length - scrollOffset, visibleLines());
		for (int i = 0; i < lines; i++) {
			text(g, PAGES[p][scrollOffset + i], top + i * GameCanvas.fontHeight, 0xe0e0e0);
		}
		if (scrollingUp) {
			text(g, "^", top - GameCanvas.fontHeight + 4, 0xffe080);
		}
		if (scrollingDown) {
			text(g, "v", GameCanvas.screenHeight - GameCanvas.fontHeight - 2, 0xffe080);
		}
	}

	/**
	 * Scrolls the open page; true once a key leaves it.
	 */
	private boolean scroll() {
		// A page that fits gives max 0, so neither arrow shows and the keys scroll nothing.
		int max = Math.max(0, PAGES[page].length - visibleLines());
		if (up() && scrollOffset > 0) {
			scrollOffset--;
		} else if (down() && scrollOffset < max) {
			scrollOffset++;
		}
		scrollingUp = scrollOffset > 0;
		scrollingDown = scrollOffset < max;
		return back() || select();
	}

	// ----- boot, logo and title

	/**
	 * The boot mode has no update, so its first painted frame hands over to the loader.
	 */
	public void drawMainMenuLoading(Graphics g) {
		clear(g, 0x000000);
		text(g, "Loading", GameCanvas.screenHeight >> 1, 0xffffff);
		loadStep = 0;
		GameCanvas.setMode(LOADING);
	}

	public void drawLoading(Graphics g) {
		clear(g, 0x000000);
		text(g, "Loading", GameCanvas.screenHeight >> 1, 0xffffff);
		drawBar(g, 38, (GameCanvas.screenHeight >> 1) + 20, 100, loadStep, loadStep, 3, 0x40c040);
	}

	/**
	 * Loads the effect, spirit and digit sets that every stage shares, one a frame; nothing
	 * releases them.
	 */
	public static void updateLoading() {
		// The post-increment makes the default run once, on the fourth frame, by which time the
		// bar's max of 3 is full.
		switch (loadStep++) {
		case 0:
			Actor.loadEffectData();
			break;
		case 1:
			Actor.loadSpiritData();
			break;
		case 2:
			Actor.loadNumberImages();
			break;
		default:
			getInstance().timer = 0;
			GameCanvas.setMode(LOGO_INIT);
		}
	}

	public void drawLogoInit(Graphics g) {
		clear(g, 0xffffff);
		text(g, "MIDP 2.0", (GameCanvas.screenHeight >> 1) - GameCanvas.fontHeight, 0x000000);
	}

	public void updateLogoInit() {
		// The pre-increment leaves after 13 frames unless fire cuts it short; the second logo
		// screen counts the same way.
		if (++timer > 12 || select()) {
			GameCanvas.setMode(LOGO);
		}
	}

	public void initLogo() {
		timer = 0;
	}

	public void drawLogo(Graphics g) {
		clear(g, 0x000000);
		text(g, "presents", (GameCanvas.screenHeight >> 1) - GameCanvas.fontHeight, 0xc0c0c0);
	}

	public void updateLogo() {
		if (++timer > 12 || select()) {
			GameCanvas.setMode(TITLE_INIT);
		}
	}

	public void drawTitle(Graphics g) {
		clear(g, 0x301010);
		text(g, "ROAD OF\nFIVE MASTERS", GameCanvas.screenHeight / 3, 0xffe080);
		// Blinks: four frames shown, four hidden.
		if ((animTimer >> 2) % 2 == 0) {
			text(g, "Press 5", GameCanvas.screenHeight * 2 / 3, 0xffffff);
		}
	}

	public void updateTitle() {
		animTimer++;
		if (select()) {
			GameCanvas.setMode(MAIN_MENU_INIT);
		}
	}

	// ----- main menu and its screens

	public void initMainMenu() {
		menuCursor = 0;
		timer = 0;
	}

	/**
	 * The fresh menu slides in from the left.
	 */
	public void drawMainMenuInit(Graphics g) {
		// (timer - 4) * 40 is -160 at timer 0 and -40 at 3, and the list reaches 0 in MAIN_MENU.
		drawList(g, "MAIN MENU", MENU_ITEMS, menuCursor, (timer - 4) * 40);
	}

	public void updateMainMenuInit() {
		if (++timer >= 4) {
			GameCanvas.setMode(MAIN_MENU);
		}
	}

	public void drawMainMenu(Graphics g) {
		drawList(g, "MAIN MENU", MENU_ITEMS, menuCursor, 0);
	}

	public void updateMainMenu() {
		menuCursor = moveCursor(menuCursor, MENU_ITEMS.length);
		if (back()) {
			openDialog();
		} else if (select()) {
			switch (menuCursor) {
			case 0:
				GameCanvas.setMode(SAVEFILE);
				break;
			case 1:
				GameCanvas.setMode(SAVEFILE_INIT);
				break;
			case 6:
				openDialog();
				break;
			default:
				// Rows 2 to 5 become pages 0 to 3 and open modes 11 to 14, one mode per page.
				page = menuCursor - 2;
				GameCanvas.setMode((byte) (SAVEFILE_FADE + page));
			}
		}
	}

	public void drawOptions(Graphics g) {
		drawList(g, "SOUND", SOUND_ITEMS, soundCursor, 0);
	}

	/**
	 * True once the options screen is left; a confirm applies the cursor's row.
	 */
	private boolean updateSetting() {
		soundCursor = moveCursor(soundCursor, SOUND_ITEMS.length);
		if (select()) {
			// soundOn is set before the tone, so choosing On is heard and choosing Off plays
			// nothing.
			soundOn = soundCursor == 0;
			play((byte) 0);
			return true;
		}
		return back();
	}

	public void updateOptionsScreen() {
		if (updateSetting()) {
			GameCanvas.setMode(MAIN_MENU);
		}
	}

	public void drawMapSelect(Graphics g) {
		drawList(g, "SELECT STAGE", STAGE_ITEMS, mapCursor, 0);
	}

	/**
	 * -1 while choosing, 0 to go back, 1 once a stage is chosen (and the score starts over).
	 */
	private int chooseStage() {
		// The cursor wraps over LEVEL_COUNT, so STAGE_ITEMS must hold that many rows.
		mapCursor = moveCursor(mapCursor, LEVEL_COUNT);
		if (select()) {
			level = mapCursor;
			Player.score = 0;
			return 1;
		}
		return back() ? 0 : -1;
	}

	public void updateSavefile() {
		switch (chooseStage()) {
		case 0:
			GameCanvas.setMode(MAIN_MENU);
			break;
		case 1:
			// updateMainMenuFade counts this timer, so the tip screen holds for 31 frames.
			timer = 0;
			GameCanvas.setMode(MAIN_MENU_FADE);
		}
	}

	public void drawScoreRoll(Graphics g) {
		drawPage(g, 0);
	}

	public void drawSettlement(Graphics g) {
		drawPage(g, 1);
	}

	public void drawSettlementDelay(Graphics g) {
		drawPage(g, 2);
	}

	public void drawRetryFade(Graphics g) {
		drawPage(g, 3);
	}

	public void updateScrollScreen() {
		if (scroll()) {
			GameCanvas.setMode(MAIN_MENU);
		}
	}

	public void updateRetryFade() {
		updateScrollScreen();
	}

	/**
	 * The tip screen of the menu (before a game) and of the stage's states 10 to 12.
	 */
	public void drawTips(Graphics g) {
		clear(g, 0x102010);
		String[] tips = stageTips;
		String title;
		switch (GameScene.getState()) {
		case GameScene.GAME_OVER:
			title = "GAME OVER\n\n5: retry\nright soft key: quit";
			break;
		case GameScene.BOSS_MAIN:
			// level is raised only when this screen is left, so the next stage reads as level + 2
			// here.
			title = "NEXT: STAGE " + (level + 2);
			break;
		case GameScene.BOSS_SUB:
			title = "RETRY: STAGE " + (level + 1);
			break;
		default:
			tips = menuTips;
			title = "STAGE " + (level + 1);
		}
		text(g, title, 20, 0xffe080);
		text(g, "TIP", GameCanvas.screenHeight >> 1, 0x80c080);
		// One index serves tip lists of different lengths, and the modulus keeps it in range for
		// each.
		text(g, tips[tipIndex % tips.length], (GameCanvas.screenHeight >> 1) + GameCanvas.fontHeight + 4, 0xffffff);
	}

	public void updateMainMenuFade() {
		if (++timer > 30 || select()) {
			startLevel();
		}
	}

	// ----- dialog

	private void openDialog() {
		// Opens on No, so a stray confirm keeps the game running.
		dialogCursor = 1;
		dialogShown = true;
	}

	public void drawDialog(Graphics g) {
		int w = 140;
		int h = GameCanvas.fontHeight * 3 + 16;
		int x = (GameCanvas.screenWidth - w) >> 1;
		int y = (GameCanvas.screenHeight - h) >> 1;
		// The dialog draws over whatever screen is below, so it sets its own clip and font.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setFont(GameCanvas.font);
		g.setColor(0x000000);
		g.fillRect(x, y, w, h);
		g.setColor(0xffffff);
		g.drawRect(x, y, w - 1, h - 1);
		text(g, "Exit the game?", y + 6, 0xffffff);
		int rowY = y + 10 + (GameCanvas.fontHeight << 1);
		g.setColor(dialogCursor == 0 ? 0xffe080 : 0x808080);
		g.drawString("Yes", x + w / 4, rowY, Graphics.TOP | Graphics.HCENTER);
		g.setColor(dialogCursor == 1 ? 0xffe080 : 0x808080);
		g.drawString("No", x + w * 3 / 4, rowY, Graphics.TOP | Graphics.HCENTER);
	}

	public void updateDialog() {
		// Left and right swap Yes and No; up and down move the same two-entry cursor.
		if (GameCanvas.pollKey(10) || GameCanvas.pollKey(4) || GameCanvas.pollKey(12) || GameCanvas.pollKey(6)) {
			dialogCursor ^= 1;
		}
		dialogCursor = moveCursor(dialogCursor, 2);
		if (back()) {
			dialogShown = false;
		} else if (select()) {
			dialogShown = false;
			if (dialogCursor == 0) {
				GameCanvas.instance.quit();
			}
		}
	}

	// ----- the stage: loading

	/**
	 * MAP_LOADING has no entry action, so the step counter is reset here.
	 */
	private void startLevel() {
		loadStep = 0;
		GameScene.setState(GameScene.MAP_LOADING);
		GameCanvas.setMode(GAME_INIT);
	}

	private void toMainMenu() {
		GameScene.reset();
		GameScene.setState(GameScene.IDLE);
		GameCanvas.setMode(MAIN_MENU_INIT);
	}

	public void drawMapLoading(Graphics g) {
		clear(g, 0x000000);
		text(g, "STAGE " + (level + 1), (GameCanvas.screenHeight >> 1) - 20, 0xffe080);
		// Steps 0 to 4 fill the bar of 5, and the last step starts play instead.
		drawBar(g, 38, (GameCanvas.screenHeight >> 1) + 10, 100, loadStep, loadStep, 5, 0x40c040);
	}

	/**
	 * One step a frame: release the last level, read the map, load the sets its spawn flags call
	 * for (every set before any spawn, since a spawn picks its motions at once), then place the
	 * hero and start play.
	 */
	public void updateMapLoading() {
		switch (loadStep) {
		case 0:
			GameScene.reset();
			break;
		case 1:
			TileMap.getInstance().loadMap(level);
			break;
		case 2:
			Monster.setPhase(-1);
			for (int kind = 0; kind < SpawnTable.enemySpawnDone.length; kind++) {
				if (SpawnTable.enemySpawnDone[kind]) {
					Monster.setPhase(kind);
				}
			}
			break;
		case 3:
			// Type 2 loads the skeleton set that it uses again once revived as type 6.
			for (int type = 0; type < SpawnTable.bossSpawnDone.length; type++) {
				if (SpawnTable.bossSpawnDone[type]) {
					Boss.loadByType(type);
				}
			}
			break;
		case 4:
			// Loading with 0 also brings the small shading that a catwoman boss draws.
			boolean objects = SpawnTable.bossSpawnDone[1];
			for (int type = 0; type < SpawnTable.objectSpawnDone.length; type++) {
				objects |= SpawnTable.objectSpawnDone[type];
			}
			if (objects) {
				Enemy.loadResources(0);
			}
			break;
		default:
			Player hero = Player.getInstance();
			// The hero starts 40 px in, halfway down the map's band.
			hero.place(40, TileMap.layerOffsetY + (TileMap.cachedMapHeight >> 1));
			GameScene.entities[0] = hero;
			GameScene.hero = hero;
			GameScene.waveActive = false;
			GameScene.eventActive = false;
			eventType = 0;
			rimTimer = flashTimer = messageTimer = monsterTimer = 0;
			// A zero max hides the boss bar until updateBar reports a boss.
			bossMax = 0;
			// The camera is set before the first PLAYING frame.
			updateCamera();
			GameScene.setState(GameScene.PLAYING);
			// Returning skips the increment; the state change ends these steps.
			return;
		}
		loadStep++;
	}

	// ----- the stage: frame hooks

	public void drawStageBackground(Graphics g) {
		clear(g, 0x405878);
	}

	/**
	 * Nothing in the game makes items, so there are none to draw.
	 */
	public void drawStageItems(Graphics g) {
	}

	/**
	 * An impact rims the screen in red for its few frames.
	 */
	public void drawStageEffects(Graphics g) {
		if (rimTimer > 0) {
			g.setColor(0xff2020);
			g.drawRect(0, 0, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1);
			g.drawRect(1, 1, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3);
		}
	}

	/**
	 * A heavy hit whites out one frame.
	 */
	public void drawStageFront(Graphics g) {
		if (flashTimer > 0) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	/**
	 * The hero's HP and score at the top, the last monster hit below them, a boss along the
	 * bottom.
	 */
	public void drawStageHud(Graphics g) {
		g.setFont(GameCanvas.font);
		drawBar(g, 4, 4, 60, Player.hp, Player.hp, Player.maxHp, 0x40e040);
		g.setColor(0xffffff);
		g.drawString(String.valueOf(Player.score), GameCanvas.screenWidth - 4, 1, Graphics.TOP | Graphics.RIGHT);
		if (monsterTimer > 0) {
			drawBar(g, 4, 12, 40, monsterHp, monsterShown, monsterMax, 0xe0a020);
		}
		// The boss bar hides once its drained value reaches zero.
		if (bossMax > 0 && bossShown > 0) {
			drawBar(g, 8, GameCanvas.screenHeight - 8, GameCanvas.screenWidth - 16, bossHp, bossShown, bossMax, 0xe02020);
		}
	}

	public void drawStageMessages(Graphics g) {
		if (messageTimer > 0) {
			text(g, "WAVE CLEAR!", GameCanvas.screenHeight / 3, 0xffe080);
		}
	}

	public void onWaveCleared() {
		messageTimer = 15;
	}

	public static void updateEffects() {
		if (rimTimer > 0) {
			rimTimer--;
		}
		if (flashTimer > 0) {
			flashTimer--;
		}
	}

	/**
	 * Nothing in the game makes items, so there are none to update.
	 */
	public static void updateItems() {
	}

	public void updateCamera() {
		TileMap.setCamera(Actor.targetX - (GameCanvas.screenWidth >> 1), 0);
	}

	/**
	 * The bars drain from the value before a hit to the value after it.
	 */
	public void updateHud() {
		if (monsterTimer > 0) {
			monsterTimer--;
		}
		if (monsterShown > monsterHp) {
			// Drains 1/20 of max a frame, at least 1, never below hp: max 100 drops 5 a frame.
			monsterShown = Math.max(monsterHp, monsterShown - Math.max(1, monsterMax / 20));
		}
		if (bossShown > bossHp) {
			// A boss drains at 1/40 of its max, half the monster rate.
			bossShown = Math.max(bossHp, bossShown - Math.max(1, bossMax / 40));
		}
	}

	/**
	 * Counts down the wave message, and reads the soft keys that pause play.
	 */
	public void updateTimers() {
		if (messageTimer > 0) {
			messageTimer--;
		}
		if (GameCanvas.pollKey(17) || GameCanvas.pollKey(18)) {
			// Pause always opens on Continue.
			pauseCursor = 0;
			GameScene.setState(GameScene.PAUSE_INGAME);
		}
	}

	// ----- events

	/**
	 * A later call in the same frame wins; repeating the running type keeps its timer.
	 */
	public void startEvent(byte type) {
		if (type != eventType) {
			eventType = type;
			eventTimer = 0;
		}
	}

	public static byte getEventType() {
		return eventType;
	}

	/**
	 * 1 shows its interlude, then play goes on. 2 and 3 keep the actors running, so dying bosses
	 * finish (and award their score) and the hero's fall plays out, then leave for the results or
	 * GAME_OVER.
	 */
	public void updateEvent() {
		eventTimer++;
		switch (eventType) {
		case 1:
			// Fire counts only after the third frame; without it the interlude closes after 25
			// frames.
			if (eventTimer > 25 || (eventTimer > 3 && select())) {
				eventType = 0;
				GameScene.eventActive = false;
			}
			return;
		case 2:
			stepActors();
			// Slots 1 and 2 must be filled, as their active flags are read unguarded.
			if (eventTimer > 15 && !GameScene.entities[1].active && !GameScene.entities[2].active) {
				GameScene.setState(GameScene.BOSS_DEAD);
			}
			return;
		case 3:
			stepActors();
			if (eventTimer > 20 && Player.getInstance().isDown()) {
				GameScene.setState(GameScene.GAME_OVER);
			}
		}
	}

	private static void stepActors() {
		// Runs from the last slot down, so the hero in slot 0 moves last. Empty and inactive slots
		// are skipped.
		for (int i = GameScene.entities.length - 1; i >= 0; i--) {
			if (GameScene.entities[i] != null && GameScene.entities[i].active) {
				GameScene.entities[i].updateState();
			}
		}
	}

	public void drawEvent(Graphics g) {
		String message;
		switch (eventType) {
		case 1:
			message = "A master is near!";
			break;
		case 2:
			message = "STAGE CLEAR";
			break;
		// Type 3 and any other type show the fall.
		default:
			message = "YOU FELL";
		}
		int h = GameCanvas.fontHeight + 12;
		int y = (GameCanvas.screenHeight - h) >> 1;
		g.setColor(0x000000);
		g.fillRect(0, y, GameCanvas.screenWidth, h);
		text(g, message, y + 6, 0xffe080);
	}

	// ----- the stage: in-game screens

	public void drawPause(Graphics g) {
		drawList(g, "PAUSED", PAUSE_ITEMS, pauseCursor, 0);
	}

	public void updatePause() {
		pauseCursor = moveCursor(pauseCursor, PAUSE_ITEMS.length);
		if (back()) {
			GameScene.setState(GameScene.PLAYING);
		} else if (select()) {
			switch (PAUSE_STATES[pauseCursor]) {
			case GameScene.IDLE:
				toMainMenu();
				return;
			case GameScene.MAP_SELECT:
				// Stage select opens on the stage being played.
				mapCursor = level;
				break;
			default:
				// Only the page rows 2 to 4 use this, as pages 0 to 2.
				page = pauseCursor - 2;
			}
			GameScene.setState(PAUSE_STATES[pauseCursor]);
		}
	}

	public void updateOptions() {
		if (updateSetting()) {
			GameScene.setState(GameScene.PAUSE_INGAME);
		}
	}

	public void updateMapSelect() {
		switch (chooseStage()) {
		case 0:
			GameScene.setState(GameScene.PAUSE_INGAME);
			break;
		case 1:
			startLevel();
		}
	}

	public void updateSettlement() {
		if (scroll()) {
			GameScene.setState(GameScene.PAUSE_INGAME);
		}
	}

	/**
	 * The results count up the score, then the HP left as a bonus that joins the score.
	 */
	public void drawBossDead(Graphics g) {
		clear(g, 0x101830);
		text(g, "STAGE " + (level + 1) + " CLEAR", 20, 0xffe080);
		text(g, "Score", 60, 0xa0b0d0);
		text(g, String.valueOf(resultValues[0]), 60 + GameCanvas.fontHeight, 0xffffff);
		if (resultStep > 0) {
			text(g, "HP bonus", 100, 0xa0b0d0);
			text(g, String.valueOf(resultValues[1]), 100 + GameCanvas.fontHeight, 0xffffff);
		}
		if (resultStep > 1) {
			text(g, "Press 5", GameCanvas.screenHeight - 30, 0xffffff);
		}
	}

	public void updateBossDead() {
		resultTimer++;
		boolean skip = select();
		switch (resultStep) {
		case 0:
			// Counts up 1/15 of the score a frame, at least 1: 300 climbs 20 a frame over 15
			// frames. A zero score matches at once, and fire jumps to the end.
			resultValues[0] = skip ? Player.score : Math.min(Player.score, resultValues[0] + Math.max(1, Player.score / 15));
			if (resultValues[0] == Player.score) {
				resultStep++;
				resultTimer = 0;
			}
			break;
		case 1:
			resultValues[1] = skip ? Player.hp : Math.min(Player.hp, resultValues[1] + Math.max(1, Player.hp / 15));
			if (resultValues[1] == Player.hp) {
				resultStep++;
				resultTimer = 0;
			}
			break;
		default:
			// resultTimer restarts at each step, so the press that ends the HP count cannot also
			// leave; at least three frames pass first.
			if (skip && resultTimer > 2) {
				// Only the HP bonus is added, as the counted score is the score already.
				Player.addScore(resultValues[1]);
				timer = 0;
				// Stages 0 to 3 lead on, and clearing the fifth goes to the ending.
				GameScene.setState(level < LEVEL_COUNT - 1 ? GameScene.BOSS_MAIN : GameScene.BOSS_ENDING);
			}
		}
	}

	public void updateGameOver() {
		if (select()) {
			timer = 0;
			// Retry replays the same level, while BOSS_MAIN raises it first.
			GameScene.setState(GameScene.BOSS_SUB);
		} else if (back()) {
			toMainMenu();
		}
	}

	public void updateBossMain() {
		if (++timer > 30 || select()) {
			level++;
			startLevel();
		}
	}

	public void updateBossSub() {
		if (++timer > 30 || select()) {
			startLevel();
		}
	}

	public void drawBossEnding(Graphics g) {
		clear(g, 0x000000);
		int y = GameCanvas.screenHeight - animTimer * 3;
		for (int i = 0; i < ENDING.length; i++) {
			// Lines rise 3 px a frame and each stops at 20 plus i font heights, so the text
			// settles into rows.
			text(g, ENDING[i], Math.max(20 + i * GameCanvas.fontHeight, y + i * GameCanvas.fontHeight), 0xffe080);
		}
		if (animTimer > 40) {
			text(g, "Score " + Player.score, GameCanvas.screenHeight - 20, 0xffffff);
		}
	}

	public void updateBossEnding() {
		// The score line and leaving both wait until animTimer passes 40.
		if (++animTimer > 40 && select()) {
			toMainMenu();
		}
	}

	// ----- feedback from the actors

	/**
	 * An impact: a few frames of red rim.
	 */
	public static void triggerEffect(byte type) {
		// type is not read, so every impact gives the same rim.
		rimTimer = 3;
	}

	/**
	 * A heavy hit: one white frame.
	 */
	public static void flash() {
		flashTimer = 1;
	}

	/**
	 * Every hit clears the last hit's feedback, so a critical hit's starts afresh.
	 */
	public static void clearEffects() {
		rimTimer = 0;
		flashTimer = 0;
	}

	/**
	 * A new monster's bar starts from its value before the hit; the same monster's keeps draining.
	 */
	public static void showHealthChange(int hp, int prevHp, int maxHp, int kind) {
		// A bar that has hidden, or a different max, counts as a new monster. kind is not read.
		if (monsterTimer == 0 || maxHp != monsterMax) {
			monsterShown = prevHp;
		}
		monsterHp = hp;
		monsterMax = maxHp;
		monsterTimer = 30;
	}

	public static void updateBar(long hp, long prevHp, long maxHp, int bossType) {
		// A bar showing less than the value before the hit restarts from that value, as does a
		// change of max.
		if (bossShown < prevHp || maxHp != bossMax) {
			bossShown = prevHp;
		}
		bossHp = hp;
		bossMax = maxHp;
	}

	// ----- gates the actors read

	/**
	 * True when onPause came after the last onResume: spirits hold still while the game is
	 * paused or hidden.
	 */
	public static boolean isPaused() {
		return effectsPaused;
	}

	/**
	 * While the hero is down (event 3) spirits, monster runs and sight scans hold, monsters stop
	 * turning toward him, bosses stand still and no hazard drops in, so nothing more reaches him.
	 */
	public static boolean isHeroDown() {
		return eventType == 3;
	}

	/**
	 * Once the bosses are down (event 2) no boss counters, takes a hit or wakes while the
	 * defeat plays out.
	 */
	public static boolean isStageCleared() {
		return eventType == 2;
	}

	/**
	 * The foreground layer steps aside while a heavy hit flashes, so the hit is seen.
	 */
	public static boolean isFlashing() {
		return flashTimer > 0;
	}

	// ----- sound

	public void play() {
		play((byte) 0);
	}

	/**
	 * A short tone while sound is on and the effects aren't paused; a phone without audio plays
	 * nothing.
	 */
	public static void play(byte id) {
		if (soundOn && !effectsPaused) {
			try {
				// Notes 72 + 7 × id stay within 127 only for ids 0 to 7. The tone lasts 60 ms at
				// volume 60.
				Manager.playTone(72 + id * 7, 60, 60);
			} catch (MediaException ex) {
			}
		}
	}

	public static void onPause() {
		effectsPaused = true;
	}

	public static void onResume() {
		effectsPaused = false;
	}

	// ----- utilities

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy) {
		g.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * TileMap passes Object's class, which finds no game resource on a Java SE 9+ host (its module
	 * sees only its own), so the game's own class is asked when that one finds nothing.
	 */
	public static InputStream openResource(Class c, String name) {
		InputStream in = c.getResourceAsStream(name);
		return in != null ? in : Effects.class.getResourceAsStream(name);
	}
}
