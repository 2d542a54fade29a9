/*
 * Loads each asset package and all five levels through the game's own loaders, then checks what
 * comes back: the part, frame and motion tables, image sizes, where a frame lands when drawn plain
 * or mirrored, the overlap tests at their edges, and the random ranges. The expected counts are
 * those the packaged files hold. The canvas is booted once, before every test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {

	/**
	 * Each set is expected to hold one part of four shorts, 32 frames and 32 motions.
	 */
	private static final String[] SETS = { "effect", "spirit", "block", "skeleton", "catwomen", "golem", "goblin", "human", "knight", "role" };

	@BeforeClass
	public static void boot() {
		GameHarness.boot(); // TileMap copies the screen size once, so the canvas comes first
	}

	@Test
	public void loadersReturnWhatTheFilesHold() {
		assertArrayEquals(new short[] { 0, 0, 32, 64 }, Assets.loadShorts("/role.pkg", "role.pdat"));
		for (int i = 0; i < SETS.length; i++) {
			String pkg = "/" + SETS[i] + ".pkg";
			short[] parts = Assets.loadShortData(pkg, SETS[i] + ".pdat");
			short[][] frames = Assets.loadFrameIndex(pkg, SETS[i] + ".fdat");
			short[][] motions = Assets.loadMotionGrid(pkg, SETS[i] + ".mdat");
			assertEquals(4, parts.length);
			assertEquals(32, frames.length);
			// Frame 31 places part 0 at (-w/2, -h), centred over the foot point with its bottom on
			// it. For role's 32x64 part that gives {0, -16, -64}.
			assertArrayEquals(new short[] { 0, (short) (-parts[2] / 2), (short) -parts[3] }, frames[31]);
			assertEquals(32, motions.length);
			// Motion 1 has two entries in spirit and ten in every other set.
			assertEquals(SETS[i].equals("spirit") ? 2 : 10, motions[1].length);
			assertEquals(10, motions[31].length);
			assertEquals(31, motions[31][9]);
			// The first image's width matches the part width stored in parts[2].
			assertEquals(parts[2], Assets.loadImage(pkg, "f-0.png").getWidth());
		}
		Image[] digits = Assets.loadImages("/effect.pkg", new String[] { "smallNum.png", "largeCritNum.png", "tipPlace.png" });
		assertEquals(3, digits.length);
		assertEquals(60, digits[0].getWidth());
		assertEquals(12, digits[1].getHeight());
		assertEquals(32, digits[2].getHeight());
		// An empty name list yields an empty array.
		assertEquals(0, Assets.loadImages("/effect.pkg", new String[0]).length);
	}

	@Test
	public void drawFramePlacesThePartAndItsMirror() {
		Image[] images = Assets.loadImages("/spirit.pkg", new String[] { "f-0.png" });
		short[] parts = { 0, 0, 16, 16 };
		// Part 0, drawn 2 pixels right of x and 16 above y.
		short[] frame = { 0, 2, -16 };
		Image plain = Image.createImage(40, 40);
		Image mirror = Image.createImage(40, 40);
		Assets.drawFrame(images, plain.getGraphics(), frame, parts, 20, 30, 0, false);
		// Mirrored, the part ends at x - dx instead of starting at x + dx: 20 - 2 - 16 = 2, so it
		// spans x 2..17.
		Assets.drawSprite(images, mirror.getGraphics(), frame, parts, 20, 30, 0, true);
		int c = pixel(images[0], 0, 0);
		// plain: x 22..37, y 14..29; mirrored: x 2..17 (x - dx - w)
		assertEquals(c, pixel(plain, 22, 14));
		assertEquals(c, pixel(plain, 37, 29));
		// One pixel past each edge must differ from the part's corner colour.
		assertFalse(c == pixel(plain, 21, 14) || c == pixel(plain, 38, 29) || c == pixel(plain, 22, 13) || c == pixel(plain, 37, 30));
		assertEquals(c, pixel(mirror, 2, 14));
		assertEquals(c, pixel(mirror, 17, 29));
		assertFalse(c == pixel(mirror, 1, 14) || c == pixel(mirror, 18, 29));
	}

	private static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB; the alpha byte is masked off before comparing colours.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void overlapTestsAtTheirEdges() {
		// Boxes are x, y, width, height. The box spanning x 0..9 and the one spanning 10..19 only
		// share an edge, which is not a hit.
		assertFalse(Assets.hitTest(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(Assets.intersects(0, 0, 10, 10, 0, -10, 10, 10));
		// A one-pixel overlap at the corner counts.
		assertTrue(Assets.overlaps(0, 0, 10, 10, 9, 9, 10, 10));
		assertTrue(Assets.hitTest(0, 0, 10, 10, -9, -9, 10, 10));
		assertTrue(Assets.overlaps(0, 0, 3, 3, 4, 2)); // centres 5 apart, radii 3 + 2: touching
		// Radii 3 + 1 = 4 fall short of the 5 between centres.
		assertFalse(Assets.overlaps(0, 0, 3, 3, 4, 1));
	}

	@Test
	public void randomRangesReachBothEndsAndNoFurther() {
		// Each row has one slot per value a call may return. Offsets shift negative results to
		// index 0, so randomBetween(-2, 1) fills slots 0..3.
		boolean[][] seen = { new boolean[3], new boolean[4], new boolean[4], new boolean[2] };
		for (int i = 0; i < 2000; i++) { // a value out of range throws here
			seen[0][Assets.randomInt(3)] = true;
			seen[1][Assets.randomUpTo(3)] = true;
			seen[2][Assets.randomBetween(-2, 1) + 2] = true;
			seen[3][Assets.randomRange(-5, -4) + 5] = true;
		}
		for (int i = 0; i < seen.length; i++)
			for (int j = 0; j < seen[i].length; j++)
				assertTrue(i + "," + j, seen[i][j]);
	}

	@Test
	public void everyLevelLoadsWithSpawnsAndLoadableSets() {
		boolean[] kinds = new boolean[12], bosses = new boolean[10], hazards = new boolean[10];
		TileMap map = TileMap.getInstance();
		for (int level = 0; level < 5; level++) {
			map.loadMap(level);
			assertNotNull(map.layers[2].images);
			assertNotNull(map.layers[3].images[1]);
			assertTrue(map.backgroundImage.getWidth() >= 176);
			assertTrue(SpawnTable.enemySpawns.length > 0 && SpawnTable.waveSpawns.length > 0);
			assertTrue(SpawnTable.bossSpawns.length > 0 && SpawnTable.objectSpawns.length > 0);
			assertTrue(SpawnTable.waveTriggerCount > 0 && SpawnTable.eventTriggerCount > 0);
			boolean objects = false;
			// Loading each monster kind a level spawns proves its set loads.
			for (int k = 0; k < 12; k++)
				if (SpawnTable.enemySpawnDone[k]) {
					Monster.setPhase(k);
					kinds[k] = true;
				}
			for (int t = 0; t < 10; t++) {
				if (SpawnTable.bossSpawnDone[t]) {
					Boss.loadByType(t);
					bosses[t] = true;
				}
				objects |= SpawnTable.objectSpawnDone[t];
				hazards[t] |= SpawnTable.objectSpawnDone[t];
			}
			if (objects)
				Enemy.loadResources(0);
		}
		for (int i = 0; i < 12; i++)
			assertTrue("kind " + i, kinds[i]);
		for (int i = 0; i < 10; i++) {
			// Across the five levels, boss types 0 to 5 appear, and no others.
			assertEquals("boss " + i, i <= 5, bosses[i]);
			assertEquals("hazard " + i, i <= 1 || (i >= 5 && i <= 8), hazards[i]);
		}
	}
}
