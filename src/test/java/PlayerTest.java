import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hero on level 0, driven tick by tick from the test: the attack gate the targets read, one
 * reaction a hit, and the fall that GameScene turns into event 3.
 */
public class PlayerTest {

	private Player p;

	@BeforeClass
	public static void level() {
		GameHarness.boot();
		GameCanvas.instance.stopLoop(); // the test drives the ticks itself
		TileMap.getInstance().loadMap(0);
		Enemy.loadResources(0); // the level's first block spawns on the first PLAYING frame
	}

	@Before
	public void place() {
		// Clears presses and events left by an earlier test; slot 0 is refilled because a map load
		// empties it.
		GameCanvas.clearKeys();
		GameScene.eventActive = false;
		p = Player.getInstance();
		GameScene.entities[0] = p;
		p.place(40, 144);
	}

	private void tick(int n) {
		for (int i = 0; i < n; i++) {
			p.updateState();
		}
	}

	/** Presses and releases at once; the latched press is read on the next tick. */
	private void press(int keyCode) {
		GameCanvas.instance.keyPressed(keyCode);
		GameCanvas.instance.keyReleased(keyCode);
	}

	@Test
	public void walksWithTheDigitsAndStaysInTheBand() {
		GameCanvas.instance.keyPressed(54); // 6: right
		// The key stays held, so each of the three ticks moves 8 px: 40 + 24 = 64.
		tick(3);
		GameCanvas.instance.keyReleased(54);
		assertEquals(64, Actor.targetX);
		assertEquals(Player.WALK, Player.getState());
		GameCanvas.instance.keyPressed(52); // 4: left turns the hero
		tick(1);
		GameCanvas.instance.keyReleased(52);
		assertTrue(p.mirrored);
		GameCanvas.instance.keyPressed(50); // 2: up, into the top of the band
		// 40 ticks of 4 px is 160 px, more than the 144 px start, so the hero must reach the top
		// of the band.
		tick(40);
		GameCanvas.instance.keyReleased(50);
		assertEquals(TileMap.layerOffsetY + Player.extents[4], p.posY);
		assertEquals(p.posY, Actor.targetY);
	}

	@Test
	public void theAttackGateIsLiveForAFewTicksOnly() {
		assertEquals(-1, Player.getAttackDamage());
		press(53); // 5: the combo attack
		tick(1);
		assertEquals(13, Player.getState());
		int live = 0;
		// At most 12 ticks, so a swing that never ends fails the test instead of hanging it.
		for (int i = 0; i < 12 && Player.getState() == 13; i++) {
			if (Player.getAttackDamage() != -1) {
				live++;
				assertEquals(Player.ATTACK_POWER, Player.getAttackDamage());
				assertFalse(Player.isCriticalHit()); // only the third swing is critical
				assertFalse(Player.isFinisher());
				// Facing right, the box is x+0..+50 and y±12. A target at +30 spans +18..+42 and
				// overlaps; at -30, at +100 (88..112) or 40 deeper it does not.
				assertTrue(p.hitTest(p.posX + 30, p.posY, 12, 12, 2)); // in front, in reach
				assertFalse(p.hitTest(p.posX - 30, p.posY, 12, 12, 2)); // behind
				assertFalse(p.hitTest(p.posX + 100, p.posY, 12, 12, 2)); // out of reach
				assertFalse(p.hitTest(p.posX + 30, p.posY + 40, 12, 12, 2)); // other depth
			}
			tick(1);
		}
		// At most four: the window covers indices len-6 to len-3.
		assertTrue(live > 0 && live <= 4);
		assertEquals(Player.STAND, Player.getState());
		assertEquals(-1, Player.getAttackDamage());
	}

	@Test
	public void aLandedHitKeepsTheFrameOpenThenShutsTheSwing() {
		press(53);
		while (Player.getAttackDamage() == -1) {
			tick(1);
		}
		Player.holdFor(2); // a first target took the hit
		// holdFor only counts down on the next tick, so the gate stays open for the rest of this
		// frame.
		assertEquals(Player.ATTACK_POWER, Player.getAttackDamage()); // later targets still may
		tick(1);
		assertEquals(-1, Player.getAttackDamage());
		// After the hit-stop the swing resumes with its window shut.
		for (int i = 0; i < 8 && Player.getState() == 13; i++) {
			tick(1);
			assertEquals(-1, Player.getAttackDamage());
		}
	}

	@Test
	public void theSpecialAttackIsStrongAndThrowsFar() {
		press(48); // 0: the special attack
		tick(1);
		assertEquals(14, Player.getState());
		while (Player.getAttackDamage() == -1) {
			tick(1);
		}
		assertEquals(Player.SPECIAL_POWER, Player.getAttackDamage());
		assertTrue(Player.isSpecial());
		// Not chained out of a swing, so it is not critical.
		assertFalse(Player.isCriticalHit());
	}

	@Test
	public void oneReactionAHit() {
		p.strike(2, 200);
		assertEquals(Player.maxHp - 200, Player.hp);
		assertEquals(Player.RECOIL, Player.getState());
		// Both are ignored while RECOIL plays.
		p.hurt(2, 300); // still reeling: no damage
		Player.applyDamage(300);
		assertEquals(Player.maxHp - 200, Player.hp);
		assertEquals(-1, Player.getAttackDamage());
		tick(12);
		assertEquals(Player.STAND, Player.getState());
		p.hurt(3, 300); // the heaviest call knocks down
		assertEquals(Player.maxHp - 500, Player.hp);
		assertEquals(Player.KNOCKDOWN, Player.getState());
		p.knockBack(3, 100);
		p.launchArrow(3, 100);
		assertEquals(Player.maxHp - 500, Player.hp);
		tick(11); // a motion's end is acted on the tick after its last frame
		assertEquals(Player.LYING, Player.getState());
		// LYING then RISE, each acted on the tick after its last entry.
		tick(22);
		assertEquals(Player.STAND, Player.getState());
		// Direction -1 takes damage without any push.
		p.hit(-1, 50);
		assertEquals(Player.maxHp - 550, Player.hp);
	}

	@Test
	public void atNoHpTheHeroFallsAndGameSceneStartsEvent3() {
		Player.applyDamage(Player.maxHp); // a mode-5 trap
		assertEquals(0, Player.hp);
		assertEquals(Player.FALL, Player.getState());
		assertTrue(p.paused);
		p.hurt(2, 100);
		assertEquals(Player.FALL, Player.getState());
		tick(11);
		assertTrue(p.isDown());
		assertTrue(p.paused);
		byte was = GameScene.getState();
		// The scene's state and eventActive are restored in finally so later tests start from the
		// same scene.
		GameScene.setState(GameScene.PLAYING);
		try {
			GameScene.update();
			assertTrue(GameScene.eventActive);
		} finally {
			GameScene.setState(was);
			GameScene.eventActive = false;
		}
	}

	@Test
	public void forceEndMakesTheHeroFall() {
		p.forceEnd();
		assertEquals(0, Player.hp);
		assertEquals(Player.FALL, Player.getState());
		assertTrue(p.paused);
	}
}
