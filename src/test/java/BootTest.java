import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class BootTest {

	@Test
	public void firstStartBuildsTheCanvasAndPaintsIt() {
		GameHarness.boot();
		assertNotNull(Effects.getInstance());
		assertTrue(GameCanvas.instance.isShown());
		assertEquals(176, GameCanvas.screenWidth);
	}
}
