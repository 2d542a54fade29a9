/*
 * Drives the application lifecycle. The first start shows an Effects screen instead of the game,
 * later starts create or reuse a GameCanvas, start its loop and make it current, and pausing stops
 * that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

	/**
	 * 游戏画布声明
	 */
	private GameCanvas canvas;

	/**
	 * 启动次数
	 */
	public static int launchCount = 0;

	public GameMidlet() {
	}

	/**
	 * 程序进入点
	 */
	public void startApp() throws MIDletStateChangeException {
		// launchCount is static, so only the first start in this VM skips the canvas.
		if (launchCount == 0) {
			// 首次启动
			new Effects(this).show();
			launchCount++;
			return;
		}

		// 非首次启动
		showCanvas();
	}

	public void pauseApp() {
		// 画布尚未创建或已释放时无需处理
		if (canvas != null) {
			canvas.stopLoop();
		}
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	public void clearCanvas() {
		canvas = null;
	}

	public void showCanvas() throws MIDletStateChangeException {
		// 获取显示对象
		Display display = Display.getDisplay(this);

		if (this.canvas == null) {
			this.canvas = new GameCanvas(this);
		}

		canvas.startLoop();

		// 由系统把画布显示到屏幕上
		display.setCurrent(canvas);
	}

	/**
	 * 释放画布
	 */
	public void releaseCanvas() {
		// The next showCanvas then builds a fresh GameCanvas.
		clearCanvas();
	}

	/**
	 * 重开画布
	 */
	public void restoreCanvas() {
		try {
			showCanvas();
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
		}
	}
}
