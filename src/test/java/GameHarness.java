import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless device, in this class
 * loader, so tests see the game's statics and can press keys on the canvas.
 */
public final class GameHarness {

	/**
	 * Guarded by the synchronized boot, so one emulator starts per JVM and later calls only wait
	 * for the canvas.
	 */
	private static boolean started = false;

	public static synchronized void boot() {
		if (!started) {
			started = true;
			Thread t = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--usesystemclassloader", "GameMidlet" });
				}
			});
			// A daemon thread, so the emulator does not keep the test JVM alive after the tests
			// end.
			t.setDaemon(true);
			t.start();
		}
		waitFor(new Condition() {
			public boolean holds() {
				return GameCanvas.instance != null && GameCanvas.instance.isShown();
			}
		}, 20000);
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition c, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		// Polls every 20 ms and fails the test with an AssertionError once the timeout has passed.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
		}
	}

	/**
	 * Presses and releases a key; the press stays latched until a frame reads it, so this waits
	 * for that (at most two seconds: a stopped loop reads nothing) and one frame more.
	 */
	public static void press(int keyCode) {
		GameCanvas.instance.keyPressed(keyCode);
		GameCanvas.instance.keyReleased(keyCode);
		// 100 polls of 20 ms make the two seconds; keysPrev returns to 0 once a frame has read the
		// latch.
		for (int i = 0; i < 100 && canvasField("keysPrev") != 0; i++) {
			sleep(20);
		}
		frames(1);
	}

	/** Reads one of the canvas's private statics (its mode, its latched keys) for the checks. */
	private static int canvasField(String name) {
		try {
			java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			// Goes through Number, so byte, short and int fields all read the same way.
			return ((Number) f.get(null)).intValue();
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	public static int mode() {
		return canvasField("mode");
	}

	public static void waitForMode(final int mode) {
		waitFor(new Condition() {
			public boolean holds() {
				return mode() == mode;
			}
		}, 10000);
	}

	public static void waitForState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return mode() == 15 && GameScene.getState() == state;
			}
		}, 10000);
	}

	/** Waits for about n frames of the 90 ms loop. */
	public static void frames(int n) {
		// 100 ms a frame covers one 90 ms tick with some margin.
		sleep(n * 100L);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}
}
