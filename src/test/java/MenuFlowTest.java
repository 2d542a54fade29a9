import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Walks the menus through the real canvas with key presses.
 */
public class MenuFlowTest {

	/**
	 * Digit keys report their character codes ('5' is 53, '8' 56, '2' 50); the soft keys report
	 * negative codes.
	 */
	private static final int KEY_5 = 53, KEY_8 = 56, KEY_2 = 50, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Assumes the menu cursor is on row 0. It goes down row times, confirms, then waits for the
	 * screen's mode.
	 */
	private static void open(int row, int mode) {
		for (int i = 0; i < row; i++) {
			GameHarness.press(KEY_8);
		}
		GameHarness.press(KEY_5);
		GameHarness.waitForMode(mode);
	}

	/**
	 * On return the cursor is still on row, so pressing up row times puts it back on row 0 for the
	 * next open.
	 */
	private static void backToMenu(int row) {
		GameHarness.press(SOFT_RIGHT);
		GameHarness.waitForMode(2);
		for (int i = 0; i < row; i++) {
			GameHarness.press(KEY_2);
		}
	}

	@Test
	public void bootLeadsToTheMenuWhoseItemsOpenTheirScreensAndComeBack() {
		GameHarness.boot();
		GameHarness.waitForMode(6);
		GameHarness.press(KEY_5);
		GameHarness.waitForMode(2);

		// Each page opens at its top and scrolls down, then back up.
		for (int row = 2; row <= 5; row++) {
			// Rows 2 to 5 open modes 11 to 14.
			open(row, 9 + row);
			assertEquals(0, Effects.getInstance().scrollOffset);
			GameHarness.press(KEY_8);
			if (row == 2) {
				assertEquals(1, Effects.getInstance().scrollOffset);
				assertTrue(Effects.getInstance().scrollingUp);
				GameHarness.press(KEY_2);
				assertEquals(0, Effects.getInstance().scrollOffset);
				assertFalse(Effects.getInstance().scrollingUp);
			}
			backToMenu(row);
		}

		// Sound: the cursor follows the setting, and a confirm toggles it.
		assertTrue(Effects.soundOn);
		open(1, 9);
		assertEquals(0, Effects.soundCursor);
		// Sound starts on with the cursor on row 0. Down and confirm turn it off and go back to
		// the menu, and reopening shows the cursor on row 1.
		GameHarness.press(KEY_8);
		GameHarness.press(KEY_5);
		GameHarness.waitForMode(2);
		assertFalse(Effects.soundOn);
		GameHarness.press(KEY_5);
		GameHarness.waitForMode(9);
		assertEquals(1, Effects.soundCursor);
		backToMenu(1);

		// Exit asks; no closes the dialog over the menu.
		GameHarness.press(SOFT_RIGHT);
		assertTrue(Effects.dialogShown);
		GameHarness.press(KEY_5);
		assertFalse(Effects.dialogShown);
		assertEquals(2, GameHarness.mode());

		// Start: stage select, the tip, then the first level's loading.
		open(0, 10);
		GameHarness.press(SOFT_RIGHT);
		GameHarness.waitForMode(2);
		open(0, 10);
		GameHarness.press(KEY_5);
		// Mode 7 is the tip, and the left soft key leaves it for the level.
		GameHarness.waitForMode(7);
		GameHarness.press(SOFT_LEFT);
		GameHarness.waitForState(GameScene.PLAYING);
		assertSame(Player.getInstance(), GameScene.entities[0]);

		// The pause's last row leads back to the menu, whose Exit asks; yes quits, so the loop no
		// longer answers a key that would open the dialog again.
		GameHarness.press(SOFT_RIGHT);
		// Set directly instead of pressing down six times.
		Effects.getInstance().pauseCursor = 6;
		GameHarness.press(KEY_5);
		GameHarness.waitForMode(2);
		GameHarness.press(SOFT_RIGHT);
		GameHarness.press(52); // 4: over to yes
		GameHarness.press(KEY_5);
		GameHarness.press(SOFT_RIGHT);
		assertFalse(Effects.dialogShown);
	}
}
