/*
 * Drives the stage side of the game frame by frame: with the canvas loop stopped, each
 * GameScene.update call is one frame the test controls. Levels are reached through the pause menu
 * and map select, then tests place the hero, end actors with forceEnd and press keys to walk
 * through waves, events, boss defeat, the ending, game over and pause. The game boots once for the
 * class, so game state and the tracked map-select row carry over from test to test.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stage half of Effects, ticked by the test through GameScene.update with the canvas loop
 * stopped: loading, the events' ends and the pause path.
 */
public class StageTest {

	/**
	 * 53 and 56 are the MIDP codes for the 5 and 8 keys: 5 confirms and 8 steps the map-select
	 * cursor down one row.
	 */
	private static final int KEY_5 = 53, KEY_8 = 56, SOFT_LEFT = -6;
	/**
	 * The map-select row the test believes is highlighted, kept across tests so load can count
	 * forward from where the last one stopped.
	 */
	private static int level = 0;

	@BeforeClass
	public static void boot() {
		GameHarness.boot();
		// Stopping the loop leaves tick as the only thing that advances frames.
		GameCanvas.instance.stopLoop();
		GameHarness.frames(2);
	}

	private static void tick(int n) {
		for (int i = 0; i < n; i++) {
			GameScene.update();
		}
	}

	/**
	 * Press and release both land before the frame, so that one update sees the key.
	 */
	private static void press(int keyCode) {
		GameCanvas.instance.keyPressed(keyCode);
		GameCanvas.instance.keyReleased(keyCode);
		tick(1);
	}

	private static void tickUntil(int state) {
		// The 300-frame cap turns a state that never arrives into a failed assertion instead of a
		// hang.
		for (int i = 0; i < 300 && GameScene.getState() != state; i++) {
			tick(1);
		}
		assertEquals(state, GameScene.getState());
	}

	/** Pause, Stage, the wanted row, confirm: the in-game way to a level. */
	private static void load(int wanted) {
		GameScene.setState(GameScene.PAUSE_INGAME);
		// Row 5 of the pause menu is the Stage entry, which opens map select.
		Effects.getInstance().pauseCursor = 5;
		press(KEY_5);
		assertEquals(GameScene.MAP_SELECT, GameScene.getState());
		// Rows wrap modulo 5; from row 3 to row 1, three presses step 3→4→0→1.
		for (; level != wanted; level = (level + 1) % 5) {
			press(KEY_8);
		}
		press(KEY_5);
		tickUntil(GameScene.PLAYING);
	}

	private static Actor spawnBosses(int x) {
		Player.getInstance().place(x, 150);
		tick(2); // the camera follows at the end of a frame, and the rows spawn on the next
		// The boss may occupy either slot 1 or slot 2.
		Actor boss = GameScene.entities[1].active ? GameScene.entities[1] : GameScene.entities[2];
		assertTrue(boss.active);
		return boss;
	}

	@Test
	public void loadingReleasesTheLastLevelThenLoadsTheSetsItsMarkersCallForAndPlacesTheHero() {
		load(0);
		assertNotNull(Monster.skeletonData);
		load(1);
		assertNull(Monster.skeletonData);
		assertNotNull(Monster.catwomenData);
		assertSame(Player.getInstance(), GameScene.entities[0]);
		assertEquals(Player.maxHp, Player.hp);
		assertFalse(GameScene.waveActive || GameScene.eventActive);
		assertEquals(0, TileMap.cameraX);
	}

	@Test
	public void aWaveLocksTheCameraUntilItsMonstersAreBeaten() {
		load(0);
		Player.getInstance().place(SpawnTable.waveTriggerX[0] + 100, 150);
		tick(2);
		assertTrue(GameScene.waveActive);
		// Each frame ends every live, unpaused monster in slots 14 to 27 and holds the hero past
		// the trigger; while the wave runs, the camera must stay at or left of cameraMaxX −
		// screenWidth.
		for (int i = 0; i < 200 && GameScene.waveActive; i++) {
			for (int slot = 14; slot < 28; slot++) {
				if (GameScene.entities[slot].active && !GameScene.entities[slot].paused) {
					GameScene.entities[slot].forceEnd();
				}
			}
			Player.getInstance().place(SpawnTable.waveTriggerX[0] + 100, 150);
			tick(1);
			assertTrue(TileMap.cameraX <= TileMap.cameraMaxX - TileMap.screenWidth || !GameScene.waveActive);
		}
		assertFalse(GameScene.waveActive);
		assertTrue(Player.spirit > 0);
	}

	@Test
	public void theEventMarkersInterludeEndsAndPlayGoesOn() {
		load(0);
		Player.getInstance().place(SpawnTable.eventTriggerX[0] + 8, 150);
		tick(1);
		assertTrue(GameScene.eventActive);
		assertEquals(1, Effects.getEventType());
		tick(4);
		press(KEY_5);
		assertFalse(GameScene.eventActive);
		assertEquals(GameScene.PLAYING, GameScene.getState());
	}

	@Test
	public void bossesDownFinishTheirDefeatThenTheResultsLeadToTheNextLevel() {
		load(0);
		int score = Player.score;
		spawnBosses(1380).forceEnd();
		tick(1);
		assertEquals(2, Effects.getEventType());
		// Unlike during play, hiding here leaves the state at PLAYING.
		GameCanvas.instance.hideNotify(); // events 2 and 3 run on while hidden
		assertEquals(GameScene.PLAYING, GameScene.getState());
		tickUntil(GameScene.BOSS_DEAD);
		assertEquals(score + 3000, Player.score);
		for (int i = 0; i < 40 && GameScene.getState() == GameScene.BOSS_DEAD; i++) {
			press(KEY_5);
		}
		assertEquals(GameScene.BOSS_MAIN, GameScene.getState());
		// The results add Player.maxHp on top of the 3000 defeat bonus.
		assertEquals(score + 3000 + Player.maxHp, Player.score);
		press(KEY_5);
		// The game advanced to the next level on its own, so the tracked row is set to match.
		level = 1;
		tickUntil(GameScene.PLAYING);
		assertNotNull(Monster.catwomenData);
	}

	@Test
	public void theLastLevelsBossesLeadToTheEndingAndBackToTheMenu() {
		load(4);
		spawnBosses(1420);
		for (int slot = 1; slot < 3; slot++) {
			assertTrue(GameScene.entities[slot].active);
			GameScene.entities[slot].forceEnd();
		}
		tickUntil(GameScene.BOSS_DEAD);
		for (int i = 0; i < 40 && GameScene.getState() == GameScene.BOSS_DEAD; i++) {
			press(KEY_5);
		}
		assertEquals(GameScene.BOSS_ENDING, GameScene.getState());
		tick(41);
		press(KEY_5);
		assertEquals(GameScene.IDLE, GameScene.getState());
		assertEquals(8, GameHarness.mode());
	}

	@Test
	public void aBossFacingLeftWalksUpToTheHeroBeforeItsHitsLand() {
		load(0);
		Actor boss = spawnBosses(1380);
		int x = boss.posX;
		assertEquals(2, boss.kind);
		// The golem's body runs 50 px left of it, so the hero's box stands 18 px clear of it.
		Player.getInstance().place(x - 80, boss.posY);
		for (int i = 0; i < 200 && Player.hp == Player.maxHp; i++) {
			tick(1);
		}
		assertTrue(Player.hp < Player.maxHp);
		// The boss moved left toward the hero before landing its hit.
		assertTrue(boss.posX < x);
	}

	@Test
	public void catWomenOfKind3CastAndStrikeWhereThoseOfKind2DoNot() throws Exception {
		load(1);
		// The private state byte is read by reflection; the values 4 and 5 count as casting.
		Field state = Monster.class.getDeclaredField("state");
		state.setAccessible(true);
		Monster caster = (Monster) GameScene.entities[27], archer = (Monster) GameScene.entities[26];
		// Both monsters get the same spawn arguments except kind, 3 versus 2, and the hero is held
		// 40 px to their left each frame.
		caster.spawnMonster(0, 3, 240, 150, 2, 1);
		archer.spawnMonster(0, 2, 240, 150, 2, 1);
		boolean casterCast = false, archerCast = false;
		for (int i = 0; i < 60; i++) {
			Player.getInstance().place(200, 150);
			tick(1);
			casterCast |= state.getByte(caster) == 4 || state.getByte(caster) == 5;
			archerCast |= state.getByte(archer) == 4 || state.getByte(archer) == 5;
		}
		assertTrue(casterCast);
		assertFalse(archerCast);
	}

	@Test
	public void theHerosFallLeadsToGameOverAndARetry() {
		load(2);
		// Damage equal to maxHp downs the hero, which starts event 3.
		Player.applyDamage(Player.maxHp);
		tick(1);
		assertEquals(3, Effects.getEventType());
		tickUntil(GameScene.GAME_OVER);
		assertTrue(Player.getInstance().isDown());
		press(KEY_5);
		assertEquals(GameScene.BOSS_SUB, GameScene.getState());
		press(KEY_5);
		tickUntil(GameScene.PLAYING);
		assertEquals(Player.maxHp, Player.hp);
		assertNotNull(Monster.golemData);
	}

	@Test
	public void pauseFromTheKeyAndFromHidingThenBackToPlayAndToTheMenu() {
		load(3);
		press(SOFT_LEFT);
		assertEquals(GameScene.PAUSE_INGAME, GameScene.getState());
		assertTrue(Effects.isPaused());
		press(KEY_5);
		assertEquals(GameScene.PLAYING, GameScene.getState());
		assertFalse(Effects.isPaused());
		// Hiding the canvas during play pauses it, just as the soft key did.
		GameCanvas.instance.hideNotify();
		assertEquals(GameScene.PAUSE_INGAME, GameScene.getState());
		// Row 6 of the pause menu leads back to the menu, leaving the scene IDLE.
		Effects.getInstance().pauseCursor = 6;
		press(KEY_5);
		assertEquals(GameScene.IDLE, GameScene.getState());
		assertEquals(8, GameHarness.mode());
	}
}
