import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero: the Actor in GameScene.entities[0]. Every other actor reads it through the statics
 * (Actor.targetX/targetY, the box, the attack gate), so the singleton's state is also exposed as
 * static methods. Monster and Boss name many members their own way; each pair is one member
 * here, the second name delegating to the first.
 */
public final class Player extends Actor {

	/** Standing still. */
	public static final byte STAND = 1;
	/** Walking. */
	public static final byte WALK = 2;
	/** Short recoil after a light or medium hit, as Monster's and Boss's state 6. */
	public static final byte RECOIL = 6;
	/** Thrown back by a heavy hit, as the others' state 8. */
	public static final byte KNOCKDOWN = 8;
	/** On the ground after a knockdown. */
	public static final byte LYING = 9;
	/** No HP left: the fall that event 3 waits for, as the others' state 10. */
	public static final byte FALL = 10;
	/** The fall has ended; the hero stays down. */
	public static final byte DOWN = 11;
	/** Getting up after LYING. */
	public static final byte RISE = 12;
	/** The combo attack, the first state Monster and Boss react to. */
	public static final byte ATTACK = 13;
	/** The special attack, the second and stronger one. */
	public static final byte SPECIAL = 14;

	/** Damage of one ATTACK swing; Monster subtracts 10, bosses 30 to 50. */
	public static final int ATTACK_POWER = 1000;
	/**
	 * Damage of SPECIAL. Boss type 5 subtracts 999 from every hit, so ATTACK scarcely hurts it
	 * and this does 4001 a plain hit, 9001 a critical one.
	 */
	public static final int SPECIAL_POWER = 5000;

	/**
	 * Pixels a tick on each axis; three ticks of a held right key take the hero from x 40 to 64.
	 */
	private static final int SPEED_X = 8;
	private static final int SPEED_Y = 4;
	/** How far an attack reaches in front of the foot point, and half its depth. */
	private static final int REACH = 50;
	private static final int REACH_DEPTH = 12;
	/** The hero keeps this far inside the camera window, which is pinned during a wave. */
	private static final int VIEW_MARGIN = 16;

	/**
	 * The hero box around (targetX, targetY): [2] left, [3] right, [4] half depth, which also
	 * serves as the hero's radius. [0] and [1] follow Actor.offsets and are not read.
	 */
	public static int[] extents = { 55, 1, 12, 12, 10, 0, 0, 0 };
	/**
	 * Both names refer to the extents array itself, so a write through any of the three changes
	 * all of them.
	 */
	public static int[] bounds = extents;
	public static int[] hitBox = extents;

	/** Enemy traps deal shares of it (5% to 100%). */
	public static int maxHp = 8000;
	/** Current HP, read by the HUD. */
	public static int hp = maxHp;
	/** Boss kill points; Effects resets it for a new game. */
	public static int score = 0;
	/** What the spirit orbs of dead monsters brought; nothing in the game spends it. */
	public static int spirit = 0;

	public static short[] roleData;
	public static short[][] roleFrames;
	public static short[][] roleMotions;
	public static Image[] roleImages;

	/**
	 * Created on the first getInstance call and kept for the whole run; place resets it for each
	 * map.
	 */
	private static Player instance = null;

	private byte state = STAND;
	private short[] motion;
	private int motionIndex;
	private int frame;
	private boolean motionEnded;
	/** Swing number 0, 1 or 2 of the ATTACK combo; the third swing is the finisher. */
	private int combo;
	/** The next attack pressed during a swing: 0 none, or ATTACK or SPECIAL. */
	private byte queued;
	/** A SPECIAL started out of an ATTACK swing hits critically. */
	private boolean chained;
	/** The attack box is live: enemies test it during the next frame. */
	private boolean live;
	/** A hit landed during this swing, so its window stays shut. */
	private boolean landed;
	/** Hit-stop ticks requested by the targets (holdFor). */
	private int lockTicks;
	/** The mode of the last landed hit: 1 normal, 2 critical (Boss always reports 2). */
	private int hitMode;
	/** Pixels a tick the current reaction pushes the hero; it slows by one each tick. */
	private int pushX;

	public Player() {
		yOffset = 30;
		digitYOffset = 80;
		// Facing 3 is right, so a new hero faces right and is drawn unmirrored.
		setFacing((byte) 3);
	}

	public static Player getInstance() {
		if (instance == null) {
			instance = new Player();
		}
		return instance;
	}

	public static Player current() { return getInstance(); }

	/**
	 * Called after every map load, because TileMap.resetState leaves slot 0 empty. (x, y) is the
	 * world foot point.
	 */
	public void place(int x, int y) {
		// Runs on every map load. loadRoleImages only fills what is still null, so a second
		// placement keeps the loaded set.
		loadRoleImages();
		loadShadingLarge();
		loadEffectData();
		loadNumberImages();
		// HP is refilled to maxHp on every placement.
		hp = maxHp;
		active = true;
		paused = false;
		finished = false;
		posX = x;
		posY = y;
		layer = y;
		setFacing((byte) 3);
		combo = 0;
		queued = 0;
		chained = false;
		live = false;
		landed = false;
		lockTicks = 0;
		pushX = 0;
		setEffectState((byte) 0);
		setHitState((byte) 0);
		setNumberState((byte) 0);
		// Last, so the STAND motion starts after every flag above is cleared.
		setState(STAND);
		// Published at once, so actors that run before the hero's first tick already aim at the
		// new spot.
		targetX = posX;
		targetY = posY;
	}

	/** The same loading and null guards as Boss.loadRoleImages, so either may load first. */
	private static void loadRoleImages() {
		if (roleData == null) {
			roleData = Assets.loadShortData("/role.pkg", "role.pdat");
		}
		if (roleFrames == null) {
			roleFrames = Assets.loadFrameIndex("/role.pkg", "role.fdat");
		}
		if (roleMotions == null) {
			roleMotions = Assets.loadMotionTable("/role.pkg", "role.mdat");
		}
		if (roleImages == null) {
			// One image for every four shorts in roleData. Eight shorts would give f-0.png and
			// f-1.png.
			roleImages = new Image[roleData.length >> 2];
		}
		String[] names = new String[roleData.length >> 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = new StringBuffer().append("f-").append(i).append(".png").toString();
		}
		// Slot 0 still empty means the set was never loaded, and the whole array is replaced by
		// the loaded images.
		if (roleImages[0] == null) {
			roleImages = Assets.loadImages("/role.pkg", names);
		}
	}

	// ---- The attack gate, read by the targets while the hero's attack box may touch them ----

	/** The live attack's damage, or -1: any other value, 0 included, counts as an attack. */
	public static int getAttackDamage() {
		Player p = getInstance();
		if (!p.live) {
			return -1;
		}
		return p.state == SPECIAL ? SPECIAL_POWER : ATTACK_POWER;
	}

	/** Tests the attack box in front of the hero against a target box laid out as extents. */
	public boolean hitTest(int x, int y, int left, int right, int halfDepth) {
		// Kind 2 faces left, so the box starts REACH to the left of the foot point. Facing right,
		// it spans posX to posX+50 across and posY-12 to posY+12 in depth.
		int ax = kind == 2 ? posX - REACH : posX;
		return Assets.hitTest(ax, posY - REACH_DEPTH, REACH, REACH_DEPTH << 1,
				x - left, y - halfDepth, left + right, halfDepth << 1);
	}

	public boolean hitsArea(int x, int y, int left, int right, int halfDepth) {
		return hitTest(x, y, left, right, halfDepth);
	}

	/** The combo finisher and a SPECIAL chained out of a swing hit critically (double damage). */
	public static boolean isCriticalHit() {
		Player p = getInstance();
		// Requires the live window. During ATTACK only the third swing (combo 2) is critical;
		// during SPECIAL only a chained one is.
		return p.live && (p.state == ATTACK ? p.combo == 2 : p.chained);
	}

	/**
	 * A target took the hit: hold the hero for the given ticks. The window stays open for the
	 * rest of this frame, so every target the swing reaches now is hit; the hero, updated last,
	 * shuts it.
	 */
	public static void holdFor(int ticks) { getInstance().lockTicks = ticks; }

	public static void setAttackMode(int mode) { getInstance().hitMode = mode; }

	public static byte getState() { return getInstance().state; }

	/** Under ATTACK, the finisher throws the target far. */
	public static boolean isFinisher() {
		Player p = getInstance();
		return p.state == ATTACK && p.combo == 2;
	}

	/** Under SPECIAL, every hit throws the target far. */
	public static boolean isSpecial() { return getInstance().state == SPECIAL; }

	// ---- Being hit: dir is the attacker's facing (2 left, 3 right, -1 none) ----

	/** The heaviest hit: a finisher, which knocks the hero down. */
	public void hurt(int dir, int damage) { takeHit(dir, damage, 3); }

	public void strike(int dir, int damage) { takeHit(dir, damage, 2); }

	public void knockBack(int dir, int damage) { takeHit(dir, damage, 1); }

	public void hit(int dir, int damage) { takeHit(dir, damage, 1); }

	public void launchArrow(int dir, int damage) { takeHit(dir, damage, 2); }

	public void castBolt(int dir, int damage) { takeHit(dir, damage, 2); }

	/** A trap's blast: HP loss with no direction and no push. */
	public static void applyDamage(int damage) { getInstance().takeHit(-1, damage, 0); }

	/**
	 * One reaction a hit. While the hero reels, lies or is down no damage is taken, because
	 * several attackers report the same hit on consecutive ticks, and Boss type 6 every tick.
	 * Force 0 and 1 recoil in place or with a small push, 2 pushes further, 3 knocks down.
	 */
	private void takeHit(int dir, int damage, int force) {
		if (!isVulnerable()) {
			return;
		}
		hp -= damage;
		if (hp < 0) {
			hp = 0;
		}
		displayValue = damage;
		setNumberState((byte) 2);
		setHitState((byte) 1);
		// Any reaction cancels the combo, any queued press, the open window and the hit-stop.
		combo = 0;
		queued = 0;
		live = false;
		lockTicks = 0;
		// Direction -1 gives sign 0, so traps and undirected hits never push.
		int sign = dir == 2 ? -1 : dir == 3 ? 1 : 0;
		// The push loses one pixel a tick. Force 3 starts at 10 and moves the hero 10+9+…+1 = 55
		// px if the motion lasts that long.
		pushX = sign * (force == 3 ? 10 : force == 2 ? 6 : force == 1 ? 3 : 0);
		// Zero HP always leads to the fall, whatever the force.
		if (hp == 0) {
			fall();
		} else {
			setState(force == 3 ? KNOCKDOWN : RECOIL);
		}
	}

	public boolean isVulnerable() {
		// Only standing, walking and attacking take damage. RECOIL, KNOCKDOWN, LYING, RISE, FALL,
		// DOWN and an inactive hero ignore every hit.
		return active && (state == STAND || state == WALK || state == ATTACK || state == SPECIAL);
	}

	/** Once the fall has started, paused makes GameScene start event 3. */
	private void fall() {
		hp = 0;
		live = false;
		setState(FALL);
		// Set after setState, which leaves paused alone; this flag is what GameScene watches for.
		paused = true;
	}

	/** True once the fall has ended: event 3 can move on to GAME_OVER. */
	public boolean isDown() { return state == DOWN; }

	public void setFacing(byte facing) {
		kind = facing;
		// Only facing 2 mirrors; any other value draws the frame as stored.
		mirrored = facing == 2;
	}

	// ---- Score, spirit and the hero's screen position ----

	public static void addScore(int points) { score += points; }

	/**
	 * Adds what an orb brings. Actor.advanceSpirit may report one orb on several ticks while
	 * Effects is locked, and each report counts: nothing reads the store for more than a sum.
	 */
	public static void addSpirit(int amount) { spirit += amount; }

	/** Screen x of the hero's hit point; Monster compares it with its own, Boss turns by its side. */
	public static int getHitX() { return targetX - TileMap.cameraX; }

	public static int getHitY() { return targetY - TileMap.cameraY; }

	// ---- The tick ----

	public void updateState() {
		if (lockTicks > 0) {
			// A target took the hit during this frame: the swing is spent, and the hero holds
			// its frame through the hit-stop.
			lockTicks--;
			// Once landed is set it stays set until the next setState. After holdFor(2) the swing
			// therefore resumes after two frozen ticks, with its window shut for good.
			landed = true;
			live = false;
		} else {
			act();
			stepMotion();
			// Open while motionIndex is between len-6 and len-3. For a 10-entry motion that is
			// indices 4 to 7, four ticks at most. It is measured after the step, and the index
			// wraps to 0 at the end, so the last entry never opens it.
			live = (state == ATTACK || state == SPECIAL) && !landed
					&& motionIndex >= motionLength() - 6 && motionIndex <= motionLength() - 3;
		}
		// Effects, hit sparks and numbers keep animating through the hit-stop.
		advanceEffect();
		advanceHit();
		updateNumberAnim();
		// Copied after the move, so every other actor this tick reads where the hero is now.
		layer = posY;
		targetX = posX;
		targetY = posY;
	}

	private void act() {
		switch (state) {
		case STAND:
		case WALK:
			// An attack press wins over movement; the hero does not move on the tick it starts
			// swinging.
			byte attack = readAttack();
			if (attack != 0) {
				combo = 0;
				chained = false;
				setState(attack);
				return;
			}
			// The non-short-circuit | reads both key codes, so a press on the second one is
			// consumed now instead of lingering to a later tick.
			boolean left = GameCanvas.consumeKey(10) | GameCanvas.consumeKey(4);
			boolean right = GameCanvas.consumeKey(12) | GameCanvas.consumeKey(6);
			boolean up = GameCanvas.consumeKey(11) | GameCanvas.consumeKey(2);
			boolean down = GameCanvas.consumeKey(13) | GameCanvas.consumeKey(8);
			// Left and right held together cancel to 0; facing changes only on a horizontal move.
			int dx = (right ? SPEED_X : 0) - (left ? SPEED_X : 0);
			int dy = (down ? SPEED_Y : 0) - (up ? SPEED_Y : 0);
			if (dx < 0) {
				setFacing((byte) 2);
			} else if (dx > 0) {
				setFacing((byte) 3);
			}
			if (dx != 0 || dy != 0) {
				moveBy(dx, dy);
				if (state != WALK) {
					setState(WALK);
				}
			} else if (state != STAND) {
				setState(STAND);
			}
			return;
		case ATTACK:
			attack = readAttack();
			if (attack != 0) {
				// The latest press replaces an earlier one. setState clears queued, so only
				// presses during the current swing count.
				queued = attack;
			}
			if (motionEnded) {
				// Swings 0, 1 and 2 use motions 3, 4 and 5. A further ATTACK after the finisher
				// falls through to STAND.
				if (queued == ATTACK && combo < 2) {
					combo++;
					setState(ATTACK);
				} else if (queued == SPECIAL) {
					// combo is kept into SPECIAL and cleared when the SPECIAL ends.
					chained = true;
					setState(SPECIAL);
				} else {
					combo = 0;
					setState(STAND);
				}
			}
			return;
		case SPECIAL:
			if (motionEnded) {
				combo = 0;
				chained = false;
				setState(STAND);
			}
			return;
		case RECOIL:
		case KNOCKDOWN:
		case FALL:
			if (pushX != 0) {
				moveBy(pushX, 0);
				pushX -= pushX > 0 ? 1 : -1;
			}
			// motionEnded is set by stepMotion after act, so an end is acted on one tick after the
			// motion's last entry.
			if (motionEnded) {
				// RECOIL returns to STAND, KNOCKDOWN goes to LYING, and FALL goes to DOWN, which
				// act never leaves.
				setState(state == RECOIL ? STAND : state == KNOCKDOWN ? LYING : DOWN);
			}
			return;
		case LYING:
			if (motionEnded) {
				setState(RISE);
			}
			return;
		case RISE:
			if (motionEnded) {
				setState(STAND);
			}
			return;
		default:
			return;
		}
	}

	/** FIRE or 5 is the combo attack; 0 or * the special. The soft keys belong to the pause. */
	private static byte readAttack() {
		boolean special = GameCanvas.consumeKey(0) | GameCanvas.consumeKey(15);
		boolean attack = GameCanvas.consumeKey(14) | GameCanvas.consumeKey(5);
		// Both keys are consumed; if both were pressed, the combo attack wins.
		return attack ? ATTACK : special ? SPECIAL : 0;
	}

	/**
	 * Each axis moves unless it would leave the depth band or the camera window (which setCamera
	 * keeps inside the map), or run into a cell TileMap.isPassableAt reports (true there marks
	 * walls and unbroken blocks, which clearTile empties). A hero already outside a limit may
	 * still move back in.
	 */
	private void moveBy(int dx, int dy) {
		int nx = posX + dx;
		int minX = TileMap.cameraX + VIEW_MARGIN;
		int maxX = TileMap.cameraX + TileMap.screenWidth - VIEW_MARGIN;
		// Crossing a limit stops the move at the limit. A hero already beyond it stays put rather
		// than being pulled in: with cameraX 0, x 20 moving -8 ends at 16.
		if (dx < 0 && nx < minX) {
			nx = Math.min(posX, minX);
		} else if (dx > 0 && nx > maxX) {
			nx = Math.max(posX, maxX);
		}
		// Only the leading edge is tested: posX+12 moving right, posX-12 moving left.
		if (dx != 0 && TileMap.getInstance().isPassableAt(nx + (dx > 0 ? extents[3] : -extents[2]), posY)) {
			nx = posX;
		}
		int ny = posY + dy;
		// The band runs from layerOffsetY+10 to layerOffsetY+cachedMapHeight-10, extents[4] being
		// 10.
		int minY = TileMap.layerOffsetY + extents[4];
		int maxY = TileMap.layerOffsetY + TileMap.cachedMapHeight - extents[4];
		if (dy < 0 && ny < minY) {
			ny = Math.min(posY, minY);
		} else if (dy > 0 && ny > maxY) {
			ny = Math.max(posY, maxY);
		}
		// The vertical test uses the x already resolved above, at the foot point rather than an
		// edge.
		if (dy != 0 && TileMap.getInstance().isPassableAt(nx, ny)) {
			ny = posY;
		}
		posX = nx;
		posY = ny;
	}

	// ---- Motions: the role set's motion m shows frame m; these are the hero's ----

	private void setState(byte s) {
		state = s;
		// Every state change clears landed and queued, so each swing gets its own window and its
		// own buffered press.
		landed = false;
		queued = 0;
		switch (s) {
		case STAND:
			setMotion(1);
			break;
		case WALK:
			setMotion(2);
			break;
		case ATTACK:
			// combo must already hold the swing number when this runs.
			setMotion(3 + combo);
			break;
		case SPECIAL:
			setMotion(6);
			break;
		case RECOIL:
			setMotion(17);
			break;
		case KNOCKDOWN:
		case FALL:
			setMotion(18);
			break;
		case LYING:
		case DOWN:
			setMotion(19);
			break;
		case RISE:
			setMotion(20);
			break;
		}
	}

	/**
	 * As the other actors: out of range is logged and the old motion kept.
	 */
	private void setMotion(int m) {
		// On a rejected m the state has changed but the old motion, index and motionEnded carry
		// on.
		if (m < 0 || m > roleFrames.length - 1) {
			Assets.logError("role   motionIndex==" + m);
			return;
		}
		motionEnded = false;
		motionIndex = 0;
		motion = roleMotions[m];
		frame = motion[0];
	}

	private int motionLength() {
		return motion.length;
	}

	private void stepMotion() {
		// Shows the current entry, then advances. A motion left running, as in STAND, WALK or
		// DOWN, loops from entry 0.
		frame = motion[motionIndex];
		motionIndex++;
		if (motionIndex >= motionLength()) {
			motionIndex = 0;
			motionEnded = true;
		}
	}

	public void render(Graphics g) {
		if (!active) {
			return;
		}
		int x = posX - TileMap.cameraX;
		// The shadow is drawn first so the body covers it.
		drawShadingLarge(g, x, layer - TileMap.cameraY);
		Assets.drawFrame(roleImages, g, roleFrames[frame], roleData, x,
				posY - TileMap.cameraY, 0, mirrored);
		drawEffect(g);
		drawHit(g);
		drawNumber(g);
	}

	/** As the other actors' forceEnd forces their end state, the hero's forces the fall. */
	public void forceEnd() {
		hp = 0;
		// Cleared so the fall plays in place and is not frozen by a pending hit-stop.
		pushX = 0;
		lockTicks = 0;
		fall();
	}
}
