/*
 * Runs one map hazard per instance, and spawnBlock chooses the kind by mode. Mode 0 is a block
 * that drops from 500 px above a spot near the player. Mode 1 slides in diagonally to a point past
 * its spawn. Mode 6 is a tile that breaks when struck. Modes 5, 7 and 8 are tiles that, once
 * struck, play a motion and then hurt the player on touch. Each tick updateState advances the
 * per-mode state machine, ends hazards that scroll left of the camera bias, and steps the current
 * motion; render then draws from the same state. setState is the only writer of state and picks
 * the motion that updateState steps through, so loadResources must fill the shared static tables
 * before any instance is spawned or drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Actor {
	/**
	 * Current step of the per-mode state machine. Each handled spawn type starts in 1, and 4 and 5
	 * are the ending states.
	 */
	private byte state;
	/**
	 * Hazard type set by spawnBlock; only 0, 1 and 5 to 8 have behaviour, and any other value
	 * draws nothing.
	 */
	private int mode;
	/**
	 * 运动帧数组
	 */
	private short motion[];

	/**
	 * 运动帧数组索引值
	 */
	private short motionPos;

	/**
	 * 帧索引值，用于获取帧，由motion[motionPos]决定
	 */
	private short frame;

	/**
	 * Ticks since the last setMotion; it wraps to 0 before it can overflow.
	 */
	private int frameCounter;
	
	/**
	 * Latches true when the current motion wraps past its last frame; the ending states wait on it
	 * before deactivating.
	 */
	private boolean motionDone = false;

	/**
	 * Shared by all instances and filled by loadResources; blockData's length divided by four
	 * gives the image count.
	 */
	private static Image[] images;
	private static short motions[][];
	private static short frames[][];
	private static short blockData[];
	/**
	 * Half-size of the square around the player in which a mode 0 block picks its landing point.
	 */
	private static int hitRange = 35;

	/**
	 * Each table is read from /block.pkg only while it is null, so repeated calls reuse what is
	 * already loaded. Images are named f-0.png upward, one per four blockData entries, so 40
	 * entries give f-0 to f-9. imageSet 0 loads all three shadow sizes plus the tip image, 1 loads
	 * only the small shadow and the tip, and other values load none of them.
	 */
	public static void loadResources(int imageSet) {
		if (blockData == null)
			blockData = Assets.loadShortArray("/block.pkg", "block.pdat");

		if (frames == null)
			frames = Assets.loadFrameTable("/block.pkg", "block.fdat");

		if (motions == null)
			motions = Assets.loadMotionTable("/block.pkg", "block.mdat");

		if (images == null)
			images = new Image[blockData.length >> 2];

		String files[] = new String[blockData.length >> 2];
		for (int idx = 0; idx < blockData.length >> 2; idx++) {
			files[idx] = (new StringBuffer()).append("f-").append(idx).append(
					".png").toString();
		}

		// A freshly allocated array has an empty first slot, so the images load once and later
		// calls skip them.
		if (images[0] == null) {
			images = Assets.loadImages("/block.pkg", files);
		}

		switch (imageSet) {
		case 1: // '\001'
			loadShadingSmall();
			loadTipImage();
			break;

		case 0: // '\0'
			loadShadingLarge();
			loadShadingSmall();
			loadShadingMedium();
			loadTipImage();
			break;
		}
	}

	public Enemy() {
		landingX = 0;
		landingY = 0;
		triggerX = 0;
		waitTimer = 0;
		stepCount = 0;
	}

	/**
	 * Arms the instance at (x, y) unless the hero is down. As the hit tests use them, offsets[2]
	 * and offsets[3] are the left and right reach from posX and offsets[4] is the vertical
	 * half-height. Types 5 to 8 are centred in the tile whose top-left is (x, y). A type not
	 * listed only sets mode and the flags and leaves state unchanged.
	 */
	public final void spawnBlock(int type, int x, int y) {
		if (Effects.isHeroDown())
			return;
		mode = type;
		paused = false;
		active = true;
		switch (type) {
		case 0: // '\0'
			waitTimer = Assets.randomInt(100);
			posX = x;
			// Temporary start 500 px above the spawn row; the real start is chosen again when the
			// drop triggers.
			posY = y - 500;
			// For type 0, triggerX holds the spawn x and is compared against the player's x
			// later.
			triggerX = x;
			offsets[0] = 55;
			offsets[1] = 1;
			offsets[2] = 26;
			offsets[3] = 26;
			offsets[4] = 8;
			setState((byte) 1);
			break;

		case 1: // '\001'
			posX = x;
			posY = y;
			offsets[0] = 55;
			offsets[1] = 1;
			offsets[2] = 25;
			offsets[3] = 25;
			offsets[4] = 10;
			setState((byte) 1);
			break;

		case 5: // '\005'
			posX = x + TileMap.tileWidth / 2;
			posY = y + TileMap.tileHeight / 2;
			offsets[0] = 55;
			offsets[1] = 1;
			offsets[2] = 20;
			offsets[3] = 20;
			offsets[4] = 15;
			setState((byte) 1);
			break;

		case 6: // '\006'
			posX = x + TileMap.tileWidth / 2;
			posY = y + TileMap.tileHeight / 2;
			offsets[0] = 55;
			offsets[1] = 1;
			offsets[2] = 20;
			offsets[3] = 20;
			offsets[4] = 15;
			setState((byte) 1);
			break;

		case 7: // '\007'
			posX = x + TileMap.tileWidth / 2;
			posY = y + TileMap.tileHeight / 2;
			offsets[0] = 55;
			offsets[1] = 1;
			offsets[2] = 20;
			offsets[3] = 20;
			offsets[4] = 15;
			setState((byte) 1);
			break;

		case 8: // '\b'
			posX = x + TileMap.tileWidth / 2;
			posY = y + TileMap.tileHeight / 2;
			offsets[0] = 55;
			offsets[1] = 1;
			offsets[2] = 20;
			offsets[3] = 20;
			offsets[4] = 15;
			setState((byte) 1);
			break;
		}
	}

	/**
	 * The mode's state machine runs first, then the off-screen check, then frame stepping. So a
	 * state change made here gets its new motion's first frame stepped in the same tick.
	 */
	public final void updateState() {
		switch (mode) {
		case 6: // '\006'
			switch (this.state) {
			case 1: // '\001'
				// Only an attacking player (attack damage other than -1) whose hit area overlaps
				// this tile breaks it. The tile is cleared from the map at once and the instance
				// waits out motion 5.
				if (Player.getAttackDamage() != -1
						&& Player.getInstance().hitsArea(posX, posY,
								offsets[2], offsets[3],
								offsets[4])) {
					setState((byte) 4);
					paused = true;
					TileMap.getInstance().clearTile(posX, posY);
				}
				break;
			case 0: // '\0'
			default:
				break;
			case 4: // '\004'
				if (motionDone)
					active = false;
				break;
			}
			break;

		case 0: // '\0'
			switch (this.state) {
			case 1: // '\001'
				// Once the player passes triggerX, waitTimer counts down from its random start; the
				// drop begins when it goes below zero.
				if (Actor.targetX >= triggerX) {
					// Worked case: with the player at (200, 300) the landing point lies roughly
					// within 165..235 by 265..335. Then y is clamped so the block's half-height
					// stays inside the map layer, and the block restarts 500 px above that point.
					if (waitTimer < 0) {
						int y = Assets.randomRange(Actor.targetY - hitRange,
								Actor.targetY + hitRange);
						int x = Assets.randomRange(Actor.targetX - hitRange,
								Actor.targetX + hitRange);
						if (y <= TileMap.layerOffsetY + offsets[4])
							y = TileMap.layerOffsetY + offsets[4];
						if (y >= TileMap.layerOffsetY + TileMap.cachedMapHeight
								- offsets[4])
							y = (TileMap.layerOffsetY + TileMap.cachedMapHeight)
									- offsets[4];
						landingX = x;
						landingY = y;
						posX = x;
						posY = y - 500;
						setState((byte) 2);
					}
					waitTimer--;
				}
				break;

			case 2: // '\002'
				// setState(2) zeroed stepCount, so on the first tick this reaches 1 and moves to
				// state 3, which zeroes it again.
				stepCount++;
				if (5 > stepCount)
					setState((byte) 3);
				break;

			case 3: // '\003'
				// Falls 30 px per tick, so the 500 px drop takes 17 ticks (16 × 30 = 480, 17 × 30
				// = 510) before clamping to landingY.
				posY += 30;
				if (posY >= landingY) {
					posY = landingY;
					paused = true;
					setState((byte) 5);
					Effects.play((byte) 1);
				}
				// Hits only when the player's vertical extent overlaps the landing band and the
				// two boxes intersect; hitBox[2], [3] and [4] serve as the player's left, right
				// and vertical half extents. Because this runs after the landing step, a hit on
				// the landing tick turns state 5 into 4. Damage is a quarter of maxHp, e.g. 50 of
				// 200.
				if (Actor.targetY + Player.hitBox[4] >= landingY - offsets[4]
						&& Actor.targetY - Player.hitBox[4] <= landingY
								+ offsets[4]
						&& Assets.intersects(posX - offsets[2], posY - offsets[4],
								offsets[2] + offsets[3], offsets[4] << 1,
								Actor.targetX - Player.hitBox[2], Actor.targetY
										- Player.hitBox[4], Player.hitBox[2]
										+ Player.hitBox[3], Player.hitBox[4] << 1)) {
					paused = true;
					setState((byte) 4);
					Player.getInstance().hurt(
							-1,
							(Player.maxHp * 25) / 100);

					Effects.play((byte) 1);
				}
				break;

			case 0: // '\0'
			default:
				break;
			case 4: // '\004'
				if (motionDone)
					active = false;
				break;
			case 5: // '\005'
				if (motionDone)
					active = false;
				break;
			}
			break;

		case 1: // '\001'
			switch (this.state) {
			case 1: // '\001'
				// Triggers once the player reaches posX. The landing point goes 53 px right of the
				// spawn, and the block restarts 200 px right of and above it, entering state 3
				// directly.
				if (Actor.targetX >= posX) {
					landingX = posX + 53;
					landingY = posY;
					posX = landingX + 200;
					posY = landingY - 200;
					setState((byte) 3);
				}
				break;

			case 2: // '\002'
				stepCount++;
				tickTip();
				// Calls tickTip for more than five ticks before sliding; entering state 3 zeroes
				// the count again.
				if (5 < stepCount)
					setState((byte) 3);
				break;

			case 3: // '\003'
				// stepCount caps at 5, where render stops drawing the tip.
				if (stepCount < 5) {
					stepCount++;
					tickTip();
				}
				// Moves 30 px left and down per tick. Both axes start 200 px off, so they reach
				// the landing point together after 7 ticks (6 × 30 = 180, 7 × 30 = 210) and are
				// clamped.
				posX -= 30;
				posY += 30;
				if (posX <= landingX && posY >= landingY) {
					posX = landingX;
					posY = landingY;
					paused = true;
					setState((byte) 5);
				}
				// The test box starts at posX and spans four half-heights to the right, checked
				// against a square of side 2 × hitBox[4] around the player. A hit costs 5% of
				// maxHp (10 of 200) and ends in state 4, which render draws at the player.
				if (landingX + offsets[4] >= Actor.targetX - Player.hitBox[4]
						&& landingX - offsets[4] <= Actor.targetX
								+ Player.hitBox[4]
						&& Assets.intersects(posX, posY - offsets[4], offsets[4] << 2,
								offsets[4] << 1, Actor.targetX
										- Player.hitBox[4], Actor.targetY
										- Player.hitBox[4], Player.hitBox[4] << 1,
								Player.hitBox[4] << 1)) {
					Player.getInstance().hit(-1,
							(Player.maxHp * 5) / 100);
					paused = true;
					setState((byte) 4);
				}
				break;

			case 4: // '\004'
				if (motionDone)
					active = false;
				break;

			case 0: // '\0'
			default:
				break;

			case 5: // '\005'
				if (motionDone)
					active = false;
				break;
			}
			break;

		// Modes 8, 5 and 7 share one path: they are struck in state 1, play the state 2 motion,
		// then in state 3 hurt the player on contact and vanish through state 4.
		case 8: // '\b'
			switch (this.state) {
			case 1: // '\001'
				checkCollision();
				break;

			case 0: // '\0'
			default:
				break;

			case 3: // '\003'
				// The tile box is 2 × offsets[2] by 2 × offsets[4] around its centre, which is 40
				// by 30 for these types; this mode deals half of maxHp.
				if (Assets.intersects(posX - offsets[2], posY
						- offsets[4], offsets[2] + offsets[2],
						offsets[4] << 1, Actor.targetX
								- Player.hitBox[2], Actor.targetY
								- Player.hitBox[4], Player.hitBox[2]
								+ Player.hitBox[2], Player.hitBox[4] << 1)) {
					paused = true;
					setState((byte) 4);
					Player.applyDamage(
							(50 * Player.maxHp) / 100);
				}
				break;

			case 4: // '\004'
				// dropOut clears the tile and deactivates at once, without waiting for the state 4
				// motion.
				dropOut();
				break;

			case 2: // '\002'
				onMotionEnd();
				break;
			}
			break;

		case 5: // '\005'
			switch (this.state) {
			case 1: // '\001'
				checkCollision();
				break;

			case 4: // '\004'
				dropOut();
				break;

			case 2: // '\002'
				onMotionEnd();
				break;

			case 3: // '\003'
				// Same test as mode 8, but contact costs the player's full maxHp.
				if (Assets.intersects(posX - offsets[2], posY
						- offsets[4], offsets[2] + offsets[2],
						offsets[4] << 1, Actor.targetX
								- Player.hitBox[2], Actor.targetY
								- Player.hitBox[4], Player.hitBox[2]
								+ Player.hitBox[2], Player.hitBox[4] << 1)) {
					paused = true;
					setState((byte) 4);
					Player.applyDamage(Player.maxHp);
				}
				break;

			case 0: // '\0'
			default:
				break;
			}
			break;

		default:
			break;

		case 7: // '\007'
			switch (state) {
			case 1: // '\001'
				checkCollision();
				break;

			case 4: // '\004'
				dropOut();
				break;

			case 2: // '\002'
				onMotionEnd();
				break;

			case 3: // '\003'
				// Same test as mode 8; contact costs 30% of maxHp.
				if (Assets.intersects(posX - offsets[2], posY
						- offsets[4], offsets[2] + offsets[2],
						offsets[4] << 1, Actor.targetX
								- Player.hitBox[2], Actor.targetY
								- Player.hitBox[4], Player.hitBox[2]
								+ Player.hitBox[2], Player.hitBox[4] << 1)) {
					paused = true;
					setState((byte) 4);
					Player.applyDamage(
							(30 * Player.maxHp) / 100);
				}
				break;
			}
			break;
		}

		// Unpaused hazards that fall left of cameraBias are ended through forceEnd; paused ones
		// are already in an ending state.
		if (posX < TileMap.cameraBias && !paused)
			forceEnd();
		if (motion == null) {
			Assets.log(
					"Block.nextFrame() error: m_motion[] is null!");
			return;
		}
		// Steps the frame; motionDone latches true when the motion wraps and is only cleared by
		// setMotion.
		frame = motion[motionPos];
		motionPos++;
		if (motionPos >= motion.length) {
			motionPos = 0;
			motionDone = true;
		}
		if (motionPos < 0)
			motionPos = 0;
		frameCounter++;
		// Wraps shortly before Integer.MAX_VALUE so the counter never turns negative.
		if (frameCounter > 0x7ffffff5)
			frameCounter = 0;
	}

	/**
	 * Draws nothing once inactive. Positions become screen coordinates by subtracting the camera
	 * offsets, and each drawn mode also writes layer.
	 */
	public final void render(Graphics g) {
		if (!active) {
			return;
		}
		switch (mode) {

			case 1 :
				// Layer follows the landing row rather than the moving block.
				layer = landingY;
				switch (state) {

					case 0 :
					case 1 :
					case 2 :
					default :
						break;

					case 3 :
					case 5 :
						// The tip shows at the landing point until stepCount reaches 5, while the
						// small shadow stays on the landing row under the moving block.
						if (stepCount < 5) {
							drawTip(
								g,
								landingX - TileMap.cameraX,
								landingY - TileMap.cameraY);
						}
						drawShadingSmall(
							g,
							posX - TileMap.cameraX,
							layer - TileMap.cameraY);
						Assets.drawFrame(
							images,
							g,
							frames[frame],
							blockData,
							posX - TileMap.cameraX,
							posY - TileMap.cameraY,
							0,
							mirrored);
						break;

					case 4 :
						// After a hit, the frame is drawn 20 px above the player instead of at
						// posX, posY.
						Assets.drawFrame(
							images,
							g,
							frames[frame],
							blockData,
							Actor.targetX - TileMap.cameraX,
							Actor.targetY - 20 - TileMap.cameraY,
							0,
							mirrored);
						break;
				}
				break;

			case 0 :
				layer = landingY;
				switch (state) {

					case 0 :
					case 1 :
						break;

					case 2 :
					case 3 :
					case 5 :
						// The shadow grows as the block falls; for landingY=300 it is small up to
						// y=100, medium up to 150 and large up to 300.
						if (posY <= landingY / 3) {
							drawShadingSmall(
								g,
								posX - TileMap.cameraX,
								layer - TileMap.cameraY);
						}
						else
							if (posY <= landingY / 2) {
								drawShadingMedium(
									g,
									posX - TileMap.cameraX,
									layer - TileMap.cameraY);
							}
							else
								if (posY <= landingY) {
									drawShadingLarge(
										g,
										posX - TileMap.cameraX,
										layer - TileMap.cameraY);
								}
						Assets.drawFrame(
							images,
							g,
							frames[frame],
							blockData,
							posX - TileMap.cameraX,
							posY - TileMap.cameraY,
							0,
							mirrored);
						break;

					case 4 :
						Assets.drawFrame(
							images,
							g,
							frames[frame],
							blockData,
							posX - TileMap.cameraX,
							posY - TileMap.cameraY,
							0,
							mirrored);
						break;
				}
				break;

			case 5 :
			case 6 :
			case 7 :
			case 8 :
				// Modes 5 to 8 draw the same way, with layer taken from posY.
				paintState(g);
				break;

			default :
				break;
		}
	}

	private void paintState(Graphics g) {
		layer = posY;
		switch (state) {
			case 0 :
				break;

			case 1 :
			case 2 :
			case 3 :
			case 4 :
				Assets.drawFrame(
					images,
					g,
					frames[frame],
					blockData,
					posX - TileMap.cameraX,
					posY - TileMap.cameraY,
					0,
					mirrored);
				break;
		}
	}

	/**
	 * Stores the state and, for modes 0, 1, 5, 6, 7 and 8, switches to the motion that state uses.
	 * Entering state 2 or 3 in modes 0 and 1 also zeroes stepCount. Mode 6 changes motion only for
	 * states 0, 1 and 4, and other modes just record the state.
	 */
	private void setState(byte newState) {
		state = newState;
		switch (mode) {
			case 5 :
				switch (state) {
					case 0 :
						setMotion((byte) 4);
						break;

					case 1 :
						setMotion((byte) 4);
						break;

					case 2 :
						setMotion((byte) 6);
						break;

					case 3 :
						setMotion((byte) 7);
						break;

					case 4 :
						setMotion((byte) 7);
						break;
				}
				break;

			case 7 :
				switch (state) {
					case 0 :
						setMotion((byte) 4);
						break;

					case 1 :
						setMotion((byte) 4);
						break;

					case 2 :
						setMotion((byte) 8);
						break;

					case 3 :
						setMotion((byte) 9);
						break;

					case 4 :
						setMotion((byte) 9);
						break;
				}
				break;

			case 8 :
				switch (state) {
					case 0 :
						setMotion((byte) 4);
						break;

					case 1 :
						setMotion((byte) 4);
						break;

					case 2 :
						setMotion((byte) 10);
						break;

					case 3 :
						setMotion((byte) 11);
						break;

					case 4 :
						setMotion((byte) 11);
						break;
				}
				break;

			case 6 :
				switch (state) {
					case 0 :
						setMotion((byte) 4);
						break;

					case 1 :
						setMotion((byte) 4);
						break;

					case 4 :
						setMotion((byte) 5);
						break;
				}
				break;

			case 0 :
				switch (state) {
					case 0 :
						setMotion((byte) 2);
						break;

					case 1 :
						setMotion((byte) 2);
						break;

					case 2 :
						stepCount = 0;
						setMotion((byte) 2);
						break;

					case 3 :
						stepCount = 0;
						setMotion((byte) 2);
						break;

					case 4 :
						setMotion((byte) 3);
						break;

					case 5 :
						setMotion((byte) 3);
						break;
				}
				break;

			case 1 :
				switch (state) {
					case 0 :
						setMotion((byte) 0);
						break;

					case 1 :
						setMotion((byte) 0);
						break;

					case 2 :
						stepCount = 0;
						setMotion((byte) 0);
						break;

					case 3 :
						stepCount = 0;
						setMotion((byte) 0);
						break;

					case 4 :
						setMotion((byte) 1);
						break;

					case 5 :
						setMotion((byte) 1);
						break;
				}
				break;
		}
	}

	/**
	 * 设置运动帧数组动作元素索引值
	 * 
	 * @param motionIndex
	 */
	private final void setMotion(byte motionIndex) {
		// Indices outside 0..frames.length-1 are logged and the current motion is kept.
		if (motionIndex < 0 || motionIndex > frames.length - 1) {
			Assets.log(
					(new StringBuffer()).append("机关   motionIndex==")
							.append(motionIndex).toString());
			return;
		}

		// Clearing motionDone restarts the wait that the ending states rely on.
		motionDone = false;

		// 获得实际帧索引, 即motion[]
		motion = motions[motionIndex];
		motionPos = 0;
		frame = motion[motionPos];
		frameCounter = 0;
	}

	/**
	 * Shared strike test for modes 5, 7 and 8: an attacking player overlapping the tile moves it
	 * to state 2 and removes the tile from the map.
	 */
	private final void checkCollision() {
		if (Player.getAttackDamage() != -1 && Player.getInstance().hitsArea(posX, posY,
						offsets[2], offsets[3],
						offsets[4])) {
			setState((byte) 2);
			TileMap.getInstance().clearTile(posX, posY);
		}
	}

	/**
	 * Moves to state 3 once the state 2 motion has played through.
	 */
	private final void onMotionEnd() {
		if (motionDone)
			setState((byte) 3);
	}

	private final void dropOut() {
		TileMap.getInstance().clearTile(posX, posY);
		active = false;
	}

	/**
	 * Ends a hazard early. Modes 5 to 8 enter state 4: tiles 5, 7 and 8 drop out next tick, and
	 * mode 6 waits for its motion. Modes 0 and 1 enter state 5, which waits for its motion.
	 * Setting paused keeps the off-screen check from repeating this.
	 */
	public final void forceEnd() {
		switch (mode) {
		case 5: // '\005'
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
			paused = true;
			setState((byte) 4);
			break;

		case 0: // '\0'
		case 1: // '\001'
			paused = true;
			setState((byte) 5);
			break;
		}
	}

	/**
	 * setMotion and render read these tables, so loadResources must run again before another spawn
	 * or draw.
	 */
	public static void unloadResources() {
		images = null;
		motions = null;
		frames = null;
		blockData = null;
	}

	/**
	 * Point a mode 0 or 1 block travels to; its shadow is drawn on this row.
	 */
	private int landingX;

	private int landingY;

	/**
	 * Player x that arms a mode 0 drop.
	 */
	private int triggerX;

	/**
	 * Random countdown for mode 0 once triggerX is reached.
	 */
	private int waitTimer;

	/**
	 * Ticks counted in states 2 and 3 of modes 0 and 1; zeroed when those states are entered.
	 */
	private int stepCount;
}
