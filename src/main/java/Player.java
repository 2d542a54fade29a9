import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero: the Actor in GameScene.entities[0].
 */
public final class Player extends Actor {

	public static int[] extents = new int[8];
	public static int[] bounds = extents;
	public static int[] hitBox = extents;
	public static int maxHp = 1000;
	public static int hp = 0;
	public static int score = 0;

	public static short[] roleData;
	public static short[][] roleFrames;
	public static short[][] roleMotions;
	public static Image[] roleImages;

	private static Player instance = null;

	public static Player getInstance() {
		if (instance == null) {
			instance = new Player();
		}
		return instance;
	}

	public static Player current() {
		return getInstance();
	}

	public static int getTargetIndex() { return -1; }
	public static int getAttackIndex() { return getTargetIndex(); }
	public boolean hitTest(int x, int y, int left, int right, int halfDepth) { return false; }
	public boolean hitsArea(int x, int y, int left, int right, int halfDepth) { return hitTest(x, y, left, right, halfDepth); }
	public static boolean isAttacking() { return false; }
	public static boolean isHeld() { return isAttacking(); }
	public static void setAction(int ticks) { }
	public static void setLockState(int ticks) { setAction(ticks); }
	public static void setAttackMode(int mode) { }
	public static void setSlot(int mode) { setAttackMode(mode); }
	public static byte getState() { return 0; }
	public static byte getStyle() { return getState(); }
	public static boolean isCharging() { return false; }
	public static boolean isBlocking() { return isCharging(); }
	public static boolean isGuarding() { return false; }
	public static boolean isRunning() { return isGuarding(); }
	public void hurt(int dir, int damage) { }
	public void strike(int dir, int damage) { }
	public void knockBack(int dir, int damage) { }
	public void hit(int dir, int damage) { }
	public void launchArrow(int dir, int damage) { }
	public void castBolt(int dir, int damage) { }
	public static void applyDamage(int damage) { }
	public void setFacing(byte facing) { }
	public static void addScore(int points) { }
	public static void consume(int amount) { }
	public static int getHitX() { return 0; }
	public static int getHitY() { return 0; }
	public static int getHalfWidth() { return getHitX(); }

	public void place(int x, int y) { posX = x; posY = y; targetX = x; targetY = y; active = true; paused = false; }
	public void updateState() { }
	public void render(Graphics g) { }
	public void init() { }
}
