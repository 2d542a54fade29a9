import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Resource loading, frame drawing, overlap tests and random numbers. A ".pkg" path names a folder
 * of resources, so entry "x.png" of "/effect.pkg" is the resource "/effect.pkg/x.png".
 */
public final class Assets {

	private static final Random random = new Random();

	/**
	 * Returns null when the entry cannot be read; the caller's first draw then fails.
	 */
	public static Image loadImage(String pkg, String entry) {
		try {
			return Image.createImage(pkg + "/" + entry);
		} catch (IOException ex) {
			logError("loadImage " + pkg + "/" + entry + ": " + ex);
			return null;
		}
	}

	/**
	 * Always returns an array as long as the name list, so an empty list gives an empty array.
	 */
	public static Image[] loadImages(String pkg, String[] entries) {
		Image[] images = new Image[entries.length];
		for (int i = 0; i < entries.length; i++) {
			images[i] = loadImage(pkg, entries[i]);
		}
		return images;
	}

	/**
	 * Reads a ".pdat" part table: a count, then that many shorts, four to an image.
	 */
	public static short[] loadShortArray(String pkg, String entry) {
		DataInputStream in = open(pkg, entry);
		if (in == null) {
			return null;
		}
		try {
			// The count is a signed short, so a table holds at most 32767 shorts. A negative count
			// throws NegativeArraySizeException, which this catch does not take.
			short[] data = new short[in.readShort()];
			for (int i = 0; i < data.length; i++) {
				data[i] = in.readShort();
			}
			return data;
		} catch (IOException ex) {
			logError("loadShortArray " + pkg + "/" + entry + ": " + ex);
			return null;
		} finally {
			// in is never null here, and it is closed on the success path and the failure path
			// alike.
			close(in);
		}
	}

	public static short[] loadShortData(String pkg, String entry) {
		return loadShortArray(pkg, entry);
	}

	public static short[] loadShorts(String pkg, String entry) {
		return loadShortArray(pkg, entry);
	}

	/**
	 * Reads a ".fdat" or ".mdat" table: a count of rows, each a length and that many shorts.
	 */
	public static short[][] loadShortGrid(String pkg, String entry) {
		DataInputStream in = open(pkg, entry);
		if (in == null) {
			return null;
		}
		try {
			short[][] rows = new short[in.readShort()][];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new short[in.readShort()];
				for (int j = 0; j < rows[i].length; j++) {
					rows[i][j] = in.readShort();
				}
			}
			return rows;
		} catch (IOException ex) {
			logError("loadShortGrid " + pkg + "/" + entry + ": " + ex);
			return null;
		} finally {
			close(in);
		}
	}

	public static short[][] loadFrameIndex(String pkg, String entry) {
		return loadShortGrid(pkg, entry);
	}

	public static short[][] loadFrameTable(String pkg, String entry) {
		return loadShortGrid(pkg, entry);
	}

	public static short[][] loadMotionGrid(String pkg, String entry) {
		return loadShortGrid(pkg, entry);
	}

	public static short[][] loadMotionTable(String pkg, String entry) {
		return loadShortGrid(pkg, entry);
	}

	private static DataInputStream open(String pkg, String entry) {
		InputStream in = Assets.class.getResourceAsStream(pkg + "/" + entry);
		if (in == null) {
			logError("missing resource " + pkg + "/" + entry);
			return null;
		}
		return new DataInputStream(in);
	}

	private static void close(DataInputStream in) {
		try {
			// A failed close after the data is read is ignored, so the table is still returned.
			in.close();
		} catch (IOException ex) {
		}
	}

	/**
	 * A frame is triples {image, dx, dy}: the image's part region goes with its top-left corner at
	 * (x + dx, y + dy) from the foot point. Mirrored, the region is flipped and placed at
	 * (x - dx - w, y + dy). The int argument is 0 at every caller and is not used.
	 */
	public static void drawFrame(Image[] images, Graphics g, short[] frame, short[] parts, int x, int y, int extra, boolean mirrored) {
		// A trailing triple cut short is skipped, and an empty frame draws nothing.
		for (int i = 0; i + 2 < frame.length; i += 3) {
			int p = frame[i];
			// Part p takes its four shorts {x, y, w, h} from parts[4p], so p = 3 reads parts[12]
			// to parts[15].
			int w = parts[(p << 2) + 2];
			int h = parts[(p << 2) + 3];
			if (mirrored) {
				// With x = 100, dx = 5 and w = 20, the plain copy spans 105 to 125 and the
				// mirrored one spans 75 to 95, each the other's reflection about x.
				g.drawRegion(images[p], parts[p << 2], parts[(p << 2) + 1], w, h, Sprite.TRANS_MIRROR, x - frame[i + 1] - w, y + frame[i + 2], Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(images[p], parts[p << 2], parts[(p << 2) + 1], w, h, Sprite.TRANS_NONE, x + frame[i + 1], y + frame[i + 2], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static void drawSprite(Image[] images, Graphics g, short[] frame, short[] parts, int x, int y, int extra, boolean mirrored) {
		drawFrame(images, g, frame, parts, x, y, extra, mirrored);
	}

	public static void drawImageMode(Graphics g, Image img, int x, int y, int anchor, int transform) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Rectangles as corner plus size; touching edges do not overlap.
	 */
	public static boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Corner (0, 0) size 10 against corner (10, 0): the test 10 < 10 fails, so sharing an edge
		// is no hit.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return hitTest(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return hitTest(x1, y1, w1, h1, x2, y2, w2, h2);
	}

	/**
	 * Circles as centre plus radius; touching circles overlap.
	 */
	public static boolean overlaps(int x1, int y1, int r1, int x2, int y2, int r2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// Squares are compared, so no root is needed. Differences above 46340 overflow the int.
		return dx * dx + dy * dy <= (r1 + r2) * (r1 + r2);
	}

	/**
	 * 0 to n - 1.
	 */
	public static int randomInt(int n) {
		// n must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(n);
	}

	/**
	 * 0 to max, both included.
	 */
	public static int randomUpTo(int max) {
		return randomInt(max + 1);
	}

	/**
	 * min to max, both included.
	 */
	public static int randomBetween(int min, int max) {
		// randomBetween(3, 5) is 3 + nextInt(3), so 3, 4 or 5. A max below min throws.
		return min + randomInt(max - min + 1);
	}

	public static int randomRange(int min, int max) {
		return randomBetween(min, max);
	}

	public static void log(String msg) {
		System.out.println(msg);
	}

	public static void logError(String msg) {
		log(msg);
	}
}
