import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 图片装载类
 */
public final class ImageLoader {

	/**
	 * 根据路径载入图片
	 * 
	 * @param filePath
	 *            String 图片路径
	 * @return Image 图片对象
	 */
	public static Image loadImage(String filePath) {
		// Returns null when the file cannot be read, so callers must check for null.
		Image image = null;
		try {
			image = Image.createImage(filePath);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return image;
	}
}
