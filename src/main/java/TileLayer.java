/*
 * Holds one map layer's cell layout and turns source images into cell images. splitSheet cuts a
 * single sheet. loadFrames names one sheet per frame from cellCounts, loads them from mapFile and
 * passes them to assembleFrames, which cuts every sheet into one row-major array. With sheetType 2
 * the sources are kept whole.
 */
import javax.microedition.lcdui.Image;

public final class TileLayer
{
    /**
	 * 大图类型说明, 包含的图块不一定规则
	 */
	public byte sheetType;

	/**
	 * 各个小图的布局关系
	 */
	public byte layout;

	/**
	 * 包含的帧数
	 */
	public short frameCount;

	/**
	 * 该层各帧包含的小图数量
	 */
	public short cellCounts[];

	public short colOffset;

	public short rowOffset;

	public short colCount;

	public short rowCount;

	/**
	 * 切割的图块宽
	 */
	public short cellWidth;

	/**
	 * 切割的图块高
	 */
	public short cellHeight;

	/**
	 * 图块的图像数组
	 */
	public Image[] images;

	public byte[][] pixelData;

	public int[][] colorData;

	public TileLayer()
	{
		sheetType = 0;
		layout = 0;
		frameCount = 0;
		cellCounts = null;
		colOffset = 0;
		rowOffset = 0;
		colCount = 0;
		rowCount = 0;
		cellWidth = 0;
		cellHeight = 0;
		images = null;
		pixelData = null;
		colorData = null;
	}

	/**
	 * 根据内部的SheetType参数, 分割大图
	 * 
	 * @param rawImage
	 *            分割使用的原材料大图; 当SheetType参数为2时直接作为整图使用
	 */
	public final void splitSheet(final Image rawImage)
	{
		if (sheetType == 2)
		{ // 该图为完整的大图
            images = new Image[1];
			images[0] = rawImage;
			return;
		}

		// Only whole cells count; e.g. a 64×32 sheet with 16×16 cells gives 2 rows × 4 columns = 8
		// cells, stored at y × cols + x. A count other than cellCounts[0] leaves images unchanged.
		int _rows = rawImage.getHeight() / cellHeight;
		int _cols = rawImage.getWidth() / cellWidth;

		if (_rows * _cols != cellCounts[0])
		{
			// 大图切割失败, 切出的小图数与记录不符
			return;
		}

		images = new Image[cellCounts[0]];

		int _x, _y;
		for (_y = 0; _y < _rows; _y++)
		{
			for (_x = 0; _x < _cols; _x++)
			{
				images[_y * _cols + _x] = Image.createImage(rawImage, _x
						* cellWidth, _y * cellHeight, cellWidth, cellHeight,
						0);
			}
		}

		return;
	}

	private void assembleFrames(final Image[] sheets)
	{
		if (sheetType == 2)
		{ // 该图为完整的大图
            images = new Image[sheets.length];
			for (int f = 0; f < images.length; f++)
			{
				images[f] = sheets[f];
			}
			return;
		}

		if (sheets.length != frameCount)
		{
			// 大图素材数量不对
			return;
		}

		// Cells of frame f follow all cells of earlier frames, so the array size is the sum of
		// cellCounts. A mismatch on some sheet stops early, leaving the later slots null.
		int index = 0;
		int totalCell = 0;
		for (int x = 0; x < frameCount; x++)
		{
			totalCell += cellCounts[x];
		}

		images = new Image[totalCell];

		for (int f = 0; f < frameCount; f++)
		{
			int _rows = sheets[f].getHeight() / cellHeight;
			int _cols = sheets[f].getWidth() / cellWidth;

			if (_rows * _cols != cellCounts[f])
			{
				// 大图切割失败, 切出的小图数与记录不符
				return;
			}

			int _x, _y;
			for (_y = 0; _y < _rows; _y++)
			{
				for (_x = 0; _x < _cols; _x++)
				{
					images[index++] = Image.createImage(sheets[f], _x * cellWidth,
							_y * cellHeight, cellWidth, cellHeight, 0);
				}
			}
		}

		return;
	}

	public final void loadFrames(final String mapFile)
	{
		Image[] sheets;

		// 先读取对应文件名
		String sheetNames[] = new String[frameCount];
		for (int ss = 0; ss < sheetNames.length; ss++)
		{
			// Sheet names come from the cell counts, e.g. cellCounts {8, 12} gives 8.png and
			// 12.png.
			sheetNames[ss] = cellCounts[ss] + ".png";
		}

		// 读取大图
		if ((sheets = Assets.loadImages(mapFile, sheetNames)) == null)
		{
			// 大图素材为空时后续会引发空指针异常
			System.out.println("\u5927\u56fe\u7d20\u5143\u7d20\u4e3a\u7a7a");
		}

		assembleFrames(sheets);
	}
}
