import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {

	/**
	 * The boot mode (1) is left only by its own draw, so reaching the loader proves the canvas
	 * paints.
	 */
	@Test
	public void firstStartBuildsTheCanvasShowsItAndPaintsIt() {
		GameHarness.boot();
		assertNotNull(Effects.getInstance());
		assertTrue(GameCanvas.instance.isShown());
		// Mode above 1 means the boot screen drew and handed over; this waits up to ten seconds.
		GameHarness.waitFor(new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.mode() > 1;
			}
		}, 10000);
	}
}
