import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Runs every screen of the game, the stage's services and its events.
 */
public final class Effects {

	private static Effects instance = null;
	private final MIDlet midlet;

	public static boolean dialogShown = false;
	public static boolean settingEnabled = true;
	public static int settingCursor = 0;
	public static int tipIndex = 0;
	public String[] menuTips = { "" };
	public String[] stageTips = { "" };
	public int pauseCursor = 0;
	public int animTimer = 0;
	public int[] resultValues = new int[2];
	public int resultTimer = 0;
	public int resultStep = 0;
	public int scrollOffset = 0;
	public boolean scrollingUp = false;
	public boolean scrollingDown = false;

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

	public void drawMainMenuLoading(Graphics g) { }
	public void drawMainMenu(Graphics g) { }
	public void updateMainMenu() { }
	public void drawLoading(Graphics g) { }
	public static void updateLoading() { }
	public void drawLogoInit(Graphics g) { }
	public void updateLogoInit() { }
	public void drawLogo(Graphics g) { }
	public void updateLogo() { }
	public void initLogo() { }
	public void drawTitle(Graphics g) { }
	public void updateTitle() { }
	public void drawTips(Graphics g) { }
	public void updateMainMenuFade() { }
	public void drawMainMenuInit(Graphics g) { }
	public void updateMainMenuInit() { }
	public void initMainMenu() { }
	public void drawOptions(Graphics g) { }
	public void updateOptionsScreen() { }
	public void drawMapSelect(Graphics g) { }
	public void updateSavefile() { }
	public void drawScoreRoll(Graphics g) { }
	public void drawSettlement(Graphics g) { }
	public void drawSettlementDelay(Graphics g) { }
	public void updateScrollScreen() { }
	public void drawRetryFade(Graphics g) { }
	public void updateRetryFade() { }

	public void drawMapLoading(Graphics g) { }
	public void updateMapLoading() { }
	public void drawBossDead(Graphics g) { }
	public void updateBossDead() { }
	public void drawPause(Graphics g) { }
	public void updatePause() { }
	public void updateOptions() { }
	public void updateMapSelect() { }
	public void updateSettlement() { }
	public void updateGameOver() { }
	public void updateBossMain() { }
	public void updateBossSub() { }
	public void drawBossEnding(Graphics g) { }
	public void updateBossEnding() { }

	public void drawStageBackground(Graphics g) { }
	public void drawStageItems(Graphics g) { }
	public void drawStageEffects(Graphics g) { }
	public void drawStageFront(Graphics g) { }
	public void drawStageHud(Graphics g) { }
	public void drawStageMessages(Graphics g) { }
	public void onWaveCleared() { }
	public static void updateEffects() { }
	public static void updateItems() { }
	public void updateCamera() { }
	public void updateHud() { }
	public void updateTimers() { }

	public void startEvent(byte type) { }
	public void updateEvent() { }
	public void drawEvent(Graphics g) { }
	public static byte getEventType() { return 0; }

	public void drawDialog(Graphics g) { }
	public void updateDialog() { }

	public static void triggerEffect(byte type) { }
	public static void setAlert(byte type) { }
	public static void flash() { }
	public static void showTip() { }
	public static void resetAttack() { }
	public static void clearEffects() { }
	public static void showHealthChange(int hp, int prevHp, int maxHp, int kind) { }
	public static void updateBar(long timeLeft, long prevTimeLeft, long maxTime, int bossType) { }

	public static boolean isPaused() { return false; }
	public static boolean isLocked() { return false; }
	public static boolean isFrozen() { return false; }
	public static boolean isStopped() { return false; }
	public static boolean isStoppedAlt() { return false; }
	public static boolean isSuspended() { return false; }
	public static boolean isBlocking() { return false; }

	public void play() { }
	public static void play(byte id) { }
	public static void onPause() { }
	public static void onResume() { }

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
