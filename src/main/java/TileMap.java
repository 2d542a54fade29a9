/*
 * Loads a multi-layer tile map for a numbered level from a binary resource. The main tile layer is
 * kept in an off-screen ring buffer one tile wider than the screen, and is drawn with three
 * frame-based layers and a parallax background. loadMap parses the layers, sizes the buffer from
 * layers 0 and 2, and loads the level's images. It then calls resetState, which rebuilds the
 * entity array and the SpawnTable arrays from marker codes in layer 5. Each frame, setCamera
 * clamps the camera and derives the slower scroll offsets, and refresh paints only the tile
 * columns or rows newly exposed before copying the buffer to the screen in four pieces.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One instance, reached through getInstance, owns the layers and images, while sizes, camera and
 * scroll positions live in static fields that other classes read and write.
 */
public final class TileMap
{
  /**
   * Number of layers read from the map; loadMap, resetState and the drawing code index layers 0
   * through 5, so a map file needs at least six.
   */
  private byte layerCount      = 0;
  /**
   * Layer roles as used here: 0 gives tile size and map extent, 2 is the buffered tile layer, 1, 3
   * and 4 are drawn each frame from frame images, and 5 holds the spawn and passability marker
   * codes.
   */
  public TileLayer[] layers    = null;
  private static TileMap instance = null;
  /**
   * Tile size taken from layer 0 in loadMap; a zero value would make the divisions in refresh,
   * setCamera and isPassableAt throw.
   */
  public static int tileWidth = 0;
  public static int tileHeight = 0;
  /**
   * Size of the off-screen buffer: one tile wider than the screen and as tall as layer 2.
   */
  private static int mapPixelWidth  = 0;
  private static int mapPixelHeight = 0;
  /**
   * Buffer size in tiles; map columns and rows go to buffer slots modulo these values, e.g. with
   * 16 slots column 21 lands in slot 5.
   */
  private static int viewTilesX = 0;
  private static int viewTilesY = 0;
  /**
   * Buffer slot of the cell drawTiles is currently painting.
   */
  private int offsetCol = 0;
  private int offsetRow = 0;
  /**
   * Buffer slot, in tiles, holding the leftmost and topmost visible tile; refresh splits the
   * buffer at this point when copying it out.
   */
  private int tileShiftX = 0;
  private int tileShiftY = 0;
  /**
   * Map size in tiles from layer 0; drawTiles clamps its ranges to these, and setCamera uses
   * mapCols for the right scroll limit.
   */
  private static int mapRows      = 0;
  public static int mapCols     = 0;
  /**
   * Largest value of cameraX minus half the screen width seen by setCamera; it only grows until
   * resetState zeroes it.
   */
  public static int cameraBias  = 0;
  public static int cameraX = 0;
  public static int cameraY = 0;
  /**
   * Pixel position of the top-left buffered tile, a whole multiple of the tile size; its
   * difference from the camera gives the sub-tile shift used when the buffer is drawn.
   */
  private static int viewOriginX = 0;
  private static int viewOriginY = 0;
  /**
   * Copied from GameCanvas at construction; setCamera's limits use this copy, while its cameraBias
   * test reads GameCanvas directly.
   */
  public static int screenWidth     = 0;
  private static int screenHeight    = 0;
  /**
   * Camera position in tiles, recomputed at the start of refresh and also used by drawLayer to
   * pick columns.
   */
  private static int cameraTileX = 0;
  private static int cameraTileY = 0;
  /**
   * -1 means nothing has been buffered yet, which makes the next refresh paint the whole view
   * instead of only the new edge.
   */
  private static int lastTileX   = -1;
  private static int lastTileY   = -1;
  /**
   * Camera limits in pixels that setCamera applies while GameScene.waveActive is set.
   */
  public static int cameraMinX = 0;
  public static int cameraMaxX = 0;
  /**
   * Background layer and parallax offsets, which setCamera keeps at a half and a third of cameraX.
   */
  public static int bgScrollX = 0;
  public static int auxScrollY = 0;
  public static int fgScrollX = 0;
  public static int auxScrollX = 0;
  /**
   * Vertical screen offset of layer 2, added to every copy of the buffer.
   */
  public static int layerOffsetY = 0;
  public static int cachedMapHeight = 0;
  /**
   * Ring buffer for layer 2, painted through bufferGraphics and copied out by refresh.
   */
  public Image bufferImage        = null;
  private Graphics bufferGraphics = null;
  public Image backgroundImage = null;
  /**
   * Per-frame split of the buffer computed in refresh: the pixel shifts, the sizes of the parts
   * right of and below them, and the sub-tile offset of the view.
   */
  private int pixelShiftX = 0;
  private int rightWidth = 0;
  private int pixelShiftY = 0;
  private int bottomHeight = 0;
  private int clipOffsetX = 0;
  private int clipOffsetY = 0;

  /**
   * Copies the screen size from GameCanvas, so that size must be set before the first getInstance
   * call.
   */
  public TileMap()
  {
    TileMap.screenWidth = GameCanvas.screenWidth;
    TileMap.screenHeight = GameCanvas.screenHeight;
    TileMap.cameraX = 0;
    TileMap.cameraY = 0;
  }

  /**
   * Creates the shared instance on first use and returns the same one afterwards.
   */
  public static TileMap getInstance()
  {
    if (instance == null)
    {
      instance = new TileMap();
    }
    return instance;
  }

  /**
   * Reads the map, derives sizes, builds the buffer and loads images for levels 0 to 4. Any other
   * level number reads the map and sets sizes, but loads no images and leaves entities and spawn
   * data as they were.
   */
  public final void loadMap(int level)
  {
    // The resource name is the level number followed by _0.map, e.g. level 2 opens /2_0.map.
    InputStream is = Effects.openResource(new Object().getClass(), "/" + String.valueOf(level) + "_0.map");
    DataInputStream dis = new DataInputStream(is);
    try
    {
      String header;
      // A file whose first string is not this format tag makes the method return at once, leaving
      // the previous layers and sizes in place.
      if (!(header = dis.readUTF()).equals("MAP2DV1.0.0"))
        return;
      // The second string is read only to move past it.
      dis.readUTF();
      this.layerCount = dis.readByte();
      this.layers = new TileLayer[this.layerCount];
      for (int i = 0; i < this.layerCount; i++)
      {
        this.layers[i] = new TileLayer();
        // The high four bits select the sheet type and the low four bits the cell encoding used
        // below.
        byte packed = dis.readByte();
        this.layers[i].sheetType = (byte)(packed >>> 4);
        this.layers[i].layout = (byte)(packed & 15);
        // Frame id table: drawLayer searches it to turn a cell value into an image index.
        this.layers[i].frameCount = dis.readShort();
        this.layers[i].cellCounts = new short[this.layers[i].frameCount];
        for (int j = 0; j < this.layers[i].frameCount; j++)
          this.layers[i].cellCounts[j] = dis.readShort();
        this.layers[i].rowOffset = dis.readShort();
        this.layers[i].colOffset = dis.readShort();
        this.layers[i].rowCount = dis.readShort();
        this.layers[i].colCount = dis.readShort();
        this.layers[i].cellWidth = dis.readShort();
        this.layers[i].cellHeight = dis.readShort();
        // Sheet type 3 stores one signed byte per cell and no transform flags.
        if (this.layers[i].sheetType == 3)
        {
          this.layers[i].colorData = new int[this.layers[i].rowCount][this.layers[i].colCount];
          // Cells are stored from the last row and last column backwards, so the loops count down.
          for (int j = this.layers[i].rowCount - 1; j >= 0; j--)
            for (int k = this.layers[i].colCount - 1; k >= 0; k--)
            {
              int cell = dis.readByte();
              this.layers[i].colorData[j][k] = cell;
            }
        }
        else
        {
          this.layers[i].pixelData = new byte[this.layers[i].rowCount][this.layers[i].colCount];
          this.layers[i].colorData = new int[this.layers[i].rowCount][this.layers[i].colCount];
          // Each encoding packs a 2-bit transform flag in the top bits and the cell value below
          // it, using one, two or four bytes per cell.
          switch (this.layers[i].layout)
          {
          case 0:
            for (int j = this.layers[i].rowCount - 1; j >= 0; j--)
              for (int k = this.layers[i].colCount - 1; k >= 0; k--)
              {
                int cell = dis.readByte();
                // Example: byte 10000101 gives flag 2 from bits 6-7 and value 5 from the low six
                // bits; masking after the shift gives the same bits for negative bytes.
                this.layers[i].pixelData[j][k] = (byte)(cell >>> 6 & 3);
                this.layers[i].colorData[j][k] = cell & 63;
              }
            break;
          case 1:
            for (int j = this.layers[i].rowCount - 1; j >= 0; j--)
              for (int k = this.layers[i].colCount - 1; k >= 0; k--)
              {
                int cell = dis.readShort();
                // Bits 14-15 hold the flag and the low 14 bits the value.
                this.layers[i].pixelData[j][k] = (byte)(cell >>> 14 & 3);
                this.layers[i].colorData[j][k] = cell & 16383;
              }
            break;
          case 2:
            for (int j = this.layers[i].rowCount - 1; j >= 0; j--)
              for (int k = this.layers[i].colCount - 1; k >= 0; k--)
              {
                int cell = dis.readInt();
                // Bits 30-31 hold the flag and the low 30 bits the value.
                this.layers[i].pixelData[j][k] = (byte)(cell >>> 30 & 3);
                this.layers[i].colorData[j][k] = cell & 1073741823;
              }
          }
        }
      }
      dis.close();
      System.gc();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("error");
    }
    // drawTiles indexes layer 2 with layer 0's row and column counts, so layer 2 needs at least
    // that many cells.
    TileMap.tileWidth = this.layers[0].cellWidth;
    TileMap.tileHeight = this.layers[0].cellHeight;
    TileMap.mapRows = this.layers[0].rowCount;
    TileMap.mapCols = this.layers[0].colCount;
    TileMap map = this;
    // Example: a 240-pixel screen with 16-pixel tiles gives a 256-pixel buffer and 16 column
    // slots, one more than the screen shows, so a partly scrolled tile still has room.
    TileMap.mapPixelWidth  = TileMap.screenWidth + TileMap.tileWidth;
    TileMap.mapPixelHeight = map.layers[2].rowCount * TileMap.tileHeight;
    TileMap.viewTilesX    = TileMap.mapPixelWidth / TileMap.tileWidth;
    // Because mapPixelHeight is layer 2's full height, viewTilesY equals its row count and the
    // buffer holds every row.
    TileMap.viewTilesY    = TileMap.mapPixelHeight / TileMap.tileHeight;
    TileMap.layerOffsetY = map.layers[2].rowOffset * TileMap.tileHeight;
    TileMap.cachedMapHeight = map.layers[2].rowCount * TileMap.tileHeight;
    switch (level)
    {
    case 0:
      // drawClippedTile and drawBorderStrip reset their clips to this buffer size.
      map.bufferImage = Image.createImage(TileMap.mapPixelWidth, TileMap.mapPixelHeight);
      map.bufferGraphics = map.bufferImage.getGraphics();
      // Blank image with the height left below the buffer; it stays in use only if the image below
      // fails to load, and creating it requires the screen to be taller than mapPixelHeight.
      map.backgroundImage = Image.createImage(TileMap.mapPixelWidth, TileMap.screenHeight - TileMap.mapPixelHeight);
      try
      {
        map.backgroundImage = Image.createImage("/b1.io");
      } catch (IOException ex) {
      }
      // Layer 2 images come from one sheet split into tiles, while layers 1, 3 and 4 share one
      // frame set per level.
      map.layers[2].splitSheet(Assets.loadImage("/0_2.pkg", "0_2.png"));
      map.layers[1].loadFrames("/0_3.pkg");
      map.layers[3].loadFrames("/0_3.pkg");
      map.layers[4].loadFrames("/0_3.pkg");
      // Runs after the images are loaded; it clears camera state and rebuilds spawns from layer 5.
      map.resetState();
      break;
    case 1:
      map.bufferImage = Image.createImage(TileMap.mapPixelWidth, TileMap.mapPixelHeight);
      map.bufferGraphics = map.bufferImage.getGraphics();
      map.backgroundImage = Image.createImage(TileMap.mapPixelWidth, TileMap.screenHeight - TileMap.mapPixelHeight);
      try
      {
        map.backgroundImage = Image.createImage("/b2.io");
      } catch (IOException ex) {
      }
      map.layers[2].splitSheet(Assets.loadImage("/1_2.pkg", "1_2.png"));
      map.layers[1].loadFrames("/1_3.pkg");
      map.layers[3].loadFrames("/1_3.pkg");
      map.layers[4].loadFrames("/1_3.pkg");
      map.resetState();
      break;
    case 2:
      map.bufferImage = Image.createImage(TileMap.mapPixelWidth, TileMap.mapPixelHeight);
      map.bufferGraphics = map.bufferImage.getGraphics();
      // Unlike levels 0 and 1, no blank image is made first, so a failed load keeps the previous
      // backgroundImage.
      try
      {
        map.backgroundImage = Image.createImage("/b3.io");
      } catch (IOException ex) {
      }
      map.layers[2].splitSheet(Assets.loadImage("/2_2.pkg", "2_2.png"));
      map.layers[1].loadFrames("/2_3.pkg");
      map.layers[3].loadFrames("/2_3.pkg");
      map.layers[4].loadFrames("/2_3.pkg");
      map.resetState();
      break;
    case 3:
      map.bufferImage = Image.createImage(TileMap.mapPixelWidth, TileMap.mapPixelHeight);
      map.bufferGraphics = map.bufferImage.getGraphics();
      try {
        map.backgroundImage = Image.createImage("/b4.io");
      } catch (IOException ex) {
      }
      map.layers[2].splitSheet(Assets.loadImage("/3_2.pkg", "3_2.png"));
      map.layers[1].loadFrames("/3_3.pkg");
      map.layers[3].loadFrames("/3_3.pkg");
      map.layers[4].loadFrames("/3_3.pkg");
      map.resetState();
      break;
    case 4:
      map.bufferImage = Image.createImage(TileMap.mapPixelWidth, TileMap.mapPixelHeight);
      map.bufferGraphics = map.bufferImage.getGraphics();
      try
      {
        map.backgroundImage = Image.createImage("/b5.io");
      } catch (IOException ex) {
      }
      map.layers[2].splitSheet(Assets.loadImage("/4_2.pkg", "4_2.png"));
      map.layers[1].loadFrames("/4_3.pkg");
      map.layers[3].loadFrames("/4_3.pkg");
      map.layers[4].loadFrames("/4_3.pkg");
      map.resetState();
      break;
    default:
    }
  }

  /**
   * Resets camera and scroll state, recreates the entity array and fills the SpawnTable arrays
   * from layer 5 markers in two passes: one counts each kind, the other fills arrays sized from
   * those counts.
   */
  private void resetState()
  {
    TileMap map = this;
    map.offsetCol = 0;
    map.offsetRow = 0;
    map.tileShiftX = 0;
    map.tileShiftY = 0;
    TileMap.cameraX = 0;
    TileMap.cameraY = 0;
    TileMap.viewOriginX = 0;
    TileMap.viewOriginY = 0;
    TileMap.cameraTileX = 0;
    TileMap.cameraTileY = 0;
    // The -1 values make refresh paint the whole buffer on the next frame.
    TileMap.lastTileX   = -1;
    TileMap.lastTileY   = -1;
    TileMap.cameraMinX = 0;
    TileMap.cameraMaxX = 0;
    TileMap.bgScrollX = 0;
    TileMap.auxScrollY = 0;
    TileMap.fgScrollX = 0;
    TileMap.auxScrollX = 0;
    TileMap.cameraBias = 0;
    GameScene.entities = null;
    SpawnTable.enemySpawnIndex = 0;
    SpawnTable.waveSpawnIndex = 0;
    SpawnTable.spawnTarget = 0;
    SpawnTable.bossSpawnIndex = 0;
    SpawnTable.objectSpawnIndex = 0;
    SpawnTable.waveTriggerCount = 0;
    SpawnTable.waveTriggerIndex = 0;
    SpawnTable.eventTriggerCount = 0;
    SpawnTable.eventTriggerIndex = 0;
    SpawnTable.sequence = 0;
    SpawnTable.getInstance();
    SpawnTable.bossSpawnDone = null;
    SpawnTable.getInstance();
    SpawnTable.objectSpawnDone = null;
    SpawnTable.getInstance();
    SpawnTable.enemySpawnDone = null;
    SpawnTable.waveTriggerX = null;
    SpawnTable.waveTriggerPending = null;
    SpawnTable.eventTriggerX = null;
    SpawnTable.eventTriggerPending = null;
    SpawnTable.waveSpawns = null;
    SpawnTable.enemySpawns = null;
    SpawnTable.bossSpawns = null;
    SpawnTable.objectSpawns = null;
    // Slot 0 stays null; slots 1-2 hold Boss, 3-13 Enemy and 14-27 Monster objects, all created
    // inactive and paused.
    GameScene.entities = new Actor[28];
    for (int i = 0; i < GameScene.entities.length; i++)
      switch (i)
      {
      case 0:
        break;
      case 1:
      case 2:
        GameScene.entities[i] = new Boss();
        GameScene.entities[i].active = false;
        GameScene.entities[i].paused = true;
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        GameScene.entities[i] = new Enemy();
        GameScene.entities[i].active = false;
        GameScene.entities[i].paused = true;
        break;
      default:
        GameScene.entities[i] = new Monster();
        GameScene.entities[i].active = false;
        GameScene.entities[i].paused = true;
      }
    int enemyTotal = 0;
    int waveTotal = 0;
    int bossTotal = 0;
    int objectTotal = 0;
    int waveTriggerTotal = 0;
    int eventTriggerTotal = 0;
    int kGroups = 0;
    // Columns are scanned in the outer loop, so spawn entries end up ordered by x and then by y.
    for (int col = 0; col < this.layers[5].colCount; col++)
      for (int row = 0; row < this.layers[5].rowCount; row++)
        if (this.layers[5].colorData[row][col] != 0)
          switch (this.layers[5].colorData[row][col] - 1)
          {
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 18:
          case 19:
          case 20:
          case 21:
          case 22:
          case 23:
          case 24:
          case 25:
          case 26:
          case 27:
          case 28:
          case 29:
            enemyTotal++;
            break;
          case 30:
          case 31:
          case 32:
          case 33:
          case 34:
          case 35:
          case 36:
          case 37:
          case 38:
          case 39:
            bossTotal++;
            break;
          case 40:
          case 41:
          case 42:
          case 43:
          case 44:
          case 45:
          case 46:
          case 47:
          case 48:
          case 49:
            objectTotal++;
            break;
          case 50:
            waveTriggerTotal++;
            break;
          case 70:
          case 71:
          case 72:
          case 73:
          case 74:
          case 75:
          case 76:
          case 77:
          case 78:
          case 79:
          case 80:
          case 81:
          case 82:
          case 83:
          case 84:
          case 85:
          case 86:
          case 87:
          case 88:
          case 89:
            waveTotal++;
            break;
          case 55:
            eventTriggerTotal++;
            break;
          case 99:
            kGroups++;
            break;
          default:
          }
    // Object rows have five columns, the others six.
    SpawnTable.enemySpawns = new int[enemyTotal][6];
    SpawnTable.waveSpawns = new int[waveTotal][6];
    SpawnTable.bossSpawns = new int[bossTotal][6];
    SpawnTable.objectSpawns = new int[objectTotal][5];
    SpawnTable.waveTriggerX = new int[waveTriggerTotal];
    SpawnTable.eventTriggerX = new int[eventTriggerTotal];
    SpawnTable.spawnGroups = new int[kGroups];
    // These arrays exist only for non-zero counts; the fill pass writes them only for markers
    // counted here, so it never meets a null array.
    if (waveTriggerTotal != 0)
      SpawnTable.waveTriggerPending = new boolean[waveTriggerTotal];
    if (eventTriggerTotal != 0)
      SpawnTable.eventTriggerPending = new boolean[eventTriggerTotal];
    if (kGroups != 0)
      SpawnTable.waveSpawnDone = new boolean[kGroups];
    // Done flags are indexed by shifted code rather than by slot, so their sizes are fixed.
    SpawnTable.enemySpawnDone = new boolean[12];
    SpawnTable.bossSpawnDone = new boolean[10];
    SpawnTable.objectSpawnDone = new boolean[10];
    // spawnTarget is set to the number of boss markers.
    SpawnTable.spawnTarget = bossTotal;
    SpawnTable.waveTriggerCount = waveTriggerTotal;
    SpawnTable.eventTriggerCount = eventTriggerTotal;
    int enemySlot = 0;
    int bossSlot = 0;
    int hSlot = 0;
    int waveTriggerSlot = 0;
    int kSlot = 0;
    int eventTriggerSlot = 0;
    int k2Slot = 0;
    // The second pass repeats the same scan order, so each slot counter ends at the total counted
    // above.
    for (int col = 0; col < this.layers[5].colCount; col++)
      for (int row = 0; row < this.layers[5].rowCount; row++)
        if (this.layers[5].colorData[row][col] != 0)
          switch (this.layers[5].colorData[row][col] - 1)
          {
          case 10:
          case 11:
          case 12:
          case 13:
          case 14:
          case 15:
          case 16:
          case 17:
          case 18:
          case 19:
          case 20:
          case 21:
          case 22:
          case 23:
          case 24:
          case 25:
          case 26:
          case 27:
          case 28:
          case 29:
            // Row layout: slot index, code shifted by enemyCodeShift, x and y in pixels, then two fixed
            // values.
            SpawnTable.enemySpawns[enemySlot][0] = enemySlot;
            SpawnTable.enemySpawns[enemySlot][1] = this.layers[5].colorData[row][col] - 1 + SpawnTable.enemyCodeShift;
            // Example: a marker in column 12, row 3 with 16-pixel tiles spawns at x 192, y 48.
            SpawnTable.enemySpawns[enemySlot][2] = col * TileMap.tileWidth;
            SpawnTable.enemySpawns[enemySlot][3] = row * TileMap.tileHeight;
            SpawnTable.enemySpawns[enemySlot][4] = 2;
            SpawnTable.enemySpawns[enemySlot][5] = 12;
            enemySlot++;
            // The shifted code must fall inside enemySpawnDone's 12 entries.
            SpawnTable.enemySpawnDone[(this.layers[5].colorData[row][col] - 1 + SpawnTable.enemyCodeShift)] = true;
            break;
          case 30:
          case 31:
          case 32:
          case 33:
          case 34:
          case 35:
          case 36:
          case 37:
          case 38:
          case 39:
            SpawnTable.bossSpawns[bossSlot][0] = bossSlot;
            SpawnTable.bossSpawns[bossSlot][1] = this.layers[5].colorData[row][col] - 1 + SpawnTable.bossCodeShift;
            SpawnTable.bossSpawns[bossSlot][2] = col * TileMap.tileWidth;
            SpawnTable.bossSpawns[bossSlot][3] = row * TileMap.tileHeight;
            SpawnTable.bossSpawns[bossSlot][4] = 2;
            SpawnTable.bossSpawns[bossSlot][5] = 13;
            bossSlot++;
            // bossSpawnDone has 10 entries, matching the 10 codes 30-39 once shifted by bossCodeShift.
            SpawnTable.bossSpawnDone[(this.layers[5].colorData[row][col] - 1 + SpawnTable.bossCodeShift)] = true;
            break;
          case 40:
          case 41:
          case 42:
          case 43:
          case 44:
          case 45:
          case 46:
          case 47:
          case 48:
          case 49:
            // Same layout as the enemy rows, minus the last column.
            SpawnTable.objectSpawns[hSlot][0] = hSlot;
            SpawnTable.objectSpawns[hSlot][1] = this.layers[5].colorData[row][col] - 1 + SpawnTable.objectCodeShift;
            SpawnTable.objectSpawns[hSlot][2] = col * TileMap.tileWidth;
            SpawnTable.objectSpawns[hSlot][3] = row * TileMap.tileHeight;
            SpawnTable.objectSpawns[hSlot][4] = 2;
            hSlot++;
            // The shifted code must stay below 10 to fit objectSpawnDone.
            SpawnTable.objectSpawnDone[(this.layers[5].colorData[row][col] - 1 + SpawnTable.objectCodeShift)] = true;
            break;
          case 50:
            // Triggers keep only their x position; the marker's row is not stored.
            SpawnTable.waveTriggerX[waveTriggerSlot] = col * TileMap.tileWidth;
            SpawnTable.waveTriggerPending[waveTriggerSlot] = true;
            waveTriggerSlot++;
            break;
          case 70:
          case 71:
          case 72:
          case 73:
          case 74:
          case 75:
          case 76:
          case 77:
          case 78:
          case 79:
          case 80:
          case 81:
          case 82:
          case 83:
          case 84:
          case 85:
          case 86:
          case 87:
          case 88:
          case 89:
            // Column 4 of a wave row is not written and keeps its zero.
            SpawnTable.waveSpawns[kSlot][0] = kSlot;
            SpawnTable.waveSpawns[kSlot][1] = this.layers[5].colorData[row][col] - 1 + SpawnTable.waveCodeShift;
            SpawnTable.waveSpawns[kSlot][2] = col * TileMap.tileWidth;
            SpawnTable.waveSpawns[kSlot][3] = row * TileMap.tileHeight;
            SpawnTable.waveSpawns[kSlot][5] = 14;
            // These markers also set flags in enemySpawnDone, shifted by waveCodeShift.
            SpawnTable.enemySpawnDone[(this.layers[5].colorData[row][col] - 1 + SpawnTable.waveCodeShift)] = true;
            kSlot++;
            break;
          case 55:
            SpawnTable.eventTriggerX[eventTriggerSlot] = col * TileMap.tileWidth;
            SpawnTable.eventTriggerPending[eventTriggerSlot] = true;
            eventTriggerSlot++;
            break;
          case 99:
            // Group markers store their x position and set the matching waveSpawnDone flag.
            SpawnTable.spawnGroups[k2Slot] = col * TileMap.tileWidth;
            SpawnTable.waveSpawnDone[k2Slot] = true;
            k2Slot++;
            break;
          default:
          }
  }

  /**
   * Brings the ring buffer up to date with the camera and draws it to g. When the camera tile
   * changes, only the newly exposed strip is painted: moving right from tile 5 to 6 with 16 slots
   * paints column 21 into slot 5, replacing column 5, which just left view. Moving left paints
   * from the new tile up to the old one. The buffer is then copied in four pieces around the shift
   * point, so the slots appear in map order.
   */
  public final void refresh(Graphics g)
  {
    TileMap.cameraTileX = TileMap.cameraX / TileMap.tileWidth;
    TileMap.cameraTileY = TileMap.cameraY / TileMap.tileHeight;
    if ((TileMap.cameraTileX != TileMap.lastTileX) || (TileMap.cameraTileY != TileMap.lastTileY))
    {
      // First frame after resetState with the camera at or before the origin: paint the whole
      // view.
      if ((TileMap.cameraTileX <= 0) && (TileMap.cameraTileY <= 0) && (TileMap.lastTileX == -1) && (TileMap.lastTileY == -1))
      {
        drawTiles(TileMap.cameraTileX, TileMap.cameraTileY, TileMap.cameraTileX + TileMap.viewTilesX, TileMap.cameraTileY + TileMap.viewTilesY);
      }
      else
      {
        if (TileMap.cameraTileX > TileMap.lastTileX)
          drawTiles(TileMap.lastTileX + TileMap.viewTilesX, TileMap.cameraTileY, TileMap.cameraTileX + TileMap.viewTilesX, TileMap.cameraTileY + TileMap.viewTilesY);
        else if (TileMap.cameraTileX < TileMap.lastTileX)
          drawTiles(TileMap.cameraTileX, TileMap.cameraTileY, TileMap.lastTileX, TileMap.cameraTileY + TileMap.viewTilesY);
        if (TileMap.lastTileY < TileMap.cameraTileY)
          drawTiles(TileMap.cameraTileX, TileMap.lastTileY + TileMap.viewTilesY, TileMap.cameraTileX + TileMap.viewTilesX, TileMap.cameraTileY + TileMap.viewTilesY);
        else if (TileMap.lastTileY > TileMap.cameraTileY)
          drawTiles(TileMap.cameraTileX, TileMap.cameraTileY, TileMap.cameraTileX + TileMap.viewTilesX, TileMap.lastTileY);
        // Slot of the leftmost visible column; the first-frame branch does not set it and relies
        // on resetState having zeroed it.
        this.tileShiftX = (TileMap.cameraTileX % TileMap.viewTilesX);
        this.tileShiftY = (TileMap.cameraTileY % TileMap.viewTilesY);
      }
      TileMap.lastTileX = TileMap.cameraTileX;
      TileMap.lastTileY = TileMap.cameraTileY;
      // Buffer origin in map pixels, a multiple of the tile size.
      TileMap.viewOriginX = TileMap.lastTileX * TileMap.tileWidth;
      TileMap.viewOriginY = TileMap.lastTileY * TileMap.tileHeight;
    }
    Graphics graphics = g;
    TileMap map = this;
    this.pixelShiftX = (map.tileShiftX * TileMap.tileWidth);
    map.rightWidth = (TileMap.mapPixelWidth - map.pixelShiftX);
    map.pixelShiftY = (map.tileShiftY * TileMap.tileHeight);
    map.bottomHeight = (TileMap.mapPixelHeight - map.pixelShiftY);
    // Zero or negative sub-tile offset; e.g. cameraX 100 with 16-pixel tiles gives tile 6, origin
    // 96 and offset -4.
    map.clipOffsetX = (TileMap.viewOriginX - TileMap.cameraX);
    map.clipOffsetY = (TileMap.viewOriginY - TileMap.cameraY);
    // The part left of the shift holds the rightmost visible columns, so it is placed after the
    // rightWidth part, and likewise vertically; the four calls copy the buffer's top-left,
    // top-right, bottom-left and bottom-right parts.
    TileMap.drawBorderStrip(graphics, map.bufferImage, 0, 0, map.pixelShiftX, map.pixelShiftY, map.clipOffsetX + map.rightWidth, map.clipOffsetY + map.bottomHeight);
    TileMap.drawBorderStrip(graphics, map.bufferImage, map.pixelShiftX, 0, map.rightWidth, map.pixelShiftY, map.clipOffsetX, map.clipOffsetY + map.bottomHeight);
    TileMap.drawBorderStrip(graphics, map.bufferImage, 0, map.pixelShiftY, map.pixelShiftX, map.bottomHeight, map.clipOffsetX + map.rightWidth, map.clipOffsetY);
    TileMap.drawBorderStrip(graphics, map.bufferImage, map.pixelShiftX, map.pixelShiftY, map.rightWidth, map.bottomHeight, map.clipOffsetX, map.clipOffsetY);
    // Restores a full-screen clip, since drawBorderStrip leaves it set to the buffer area.
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  public final void drawBackgroundLayer(Graphics g)
  {
    // Layer 1 is shifted left by bgScrollX, which setCamera keeps at half the camera speed.
    drawLayer(g, 1, 0 - TileMap.bgScrollX, TileMap.cameraY);
  }

  public final void drawForegroundLayer(Graphics g)
  {
    // Layer 3 is skipped entirely while Effects reports a flash.
    if (Effects.isFlashing()) {
      return;
    }
    drawLayer(g, 3, 0 - TileMap.cameraX, TileMap.cameraY);
  }

  public final void drawOverlayLayer(Graphics g)
  {
    // Layer 4 moves with the camera and is drawn even during a flash.
    drawLayer(g, 4, -TileMap.cameraX, TileMap.cameraY);
  }

  public final void drawParallax(Graphics g)
  {
    // Draws the background twice side by side, wrapped by fgScrollX; e.g. a 240-pixel image with
    // fgScrollX 300 gives offset 60 and copies at -60 and 180, anchored top-left.
    int offset = TileMap.fgScrollX % this.backgroundImage.getWidth();
    g.drawImage(this.backgroundImage, -offset + this.backgroundImage.getWidth(), 0, 20);
    g.drawImage(this.backgroundImage, -offset, 0, 20);
  }

  /**
   * Draws the visible columns of one frame-based layer: each non-zero cell becomes an image picked
   * through the frame id table. It is drawn with its bottom-left corner at the bottom of its cell,
   * so taller images extend upward.
   */
  private final void drawLayer(Graphics g, int layerIdx, int scrollX, int scrollY)
  {
    int startCol = 0;
    int endCol = 0;
    switch (layerIdx)
    {
    case 1:
      // Layer 1 scrolls by bgScrollX, so its window comes from that value divided by 16 rather
      // than the camera tile; every window starts two columns early and ends one past the view
      // width, clamped to the layer.
      startCol = TileMap.bgScrollX / 16 - 2;
      endCol = TileMap.bgScrollX / 16 + TileMap.viewTilesX + 1;
      if (startCol <= 0)
        startCol = 0;
      if (endCol >= this.layers[layerIdx].colCount)
        endCol = this.layers[layerIdx].colCount;
      break;
    case 3:
      startCol = TileMap.cameraTileX - 2;
      endCol = TileMap.cameraTileX + TileMap.viewTilesX + 1;
      if (startCol <= 0)
        startCol = 0;
      if (endCol >= this.layers[layerIdx].colCount)
        endCol = this.layers[layerIdx].colCount;
      break;
    case 4:
      startCol = TileMap.cameraTileX - 2;
      endCol = TileMap.cameraTileX + TileMap.viewTilesX + 1;
      if (startCol <= 0)
        startCol = 0;
      if (endCol >= this.layers[layerIdx].colCount)
        endCol = this.layers[layerIdx].colCount;
      break;
    default:
    }
    for (int row = 0; row < this.layers[layerIdx].rowCount; row++)
      for (int col = startCol; col < endCol; col++)
      {
        // A layer without a frame table draws nothing.
        if (this.layers[layerIdx].cellCounts == null)
          return;
        if (this.layers[layerIdx].colorData[row][col] == 0)
          continue;
        TileLayer tl = this.layers[layerIdx];
        int cellValue = this.layers[layerIdx].colorData[row][col] - 1;
        TileLayer layer = tl;
        // index of the frame whose id matches the cell, 0 if none does
        int imgIdx = 0;
        // Searching from the end and stopping at the first match picks the highest matching index.
        for (int k = layer.cellCounts.length - 1; k >= 0; k--)
          if (cellValue == layer.cellCounts[k])
          {
            imgIdx = k;
            break;
          }
        // The 2-bit flag read at load time selects plain drawing or one of the three Sprite transforms.
        switch (this.layers[layerIdx].pixelData[row][col])
        {
        case 0:
          // Anchor 36 is bottom-left; e.g. on layer 3 with cameraX 100, 16-pixel cells and
          // colOffset 0, column 7 lands at x 12.
          g.drawImage(this.layers[layerIdx].images[imgIdx], scrollX + (col + this.layers[layerIdx].colOffset) * this.layers[layerIdx].cellWidth, scrollY + (row + this.layers[layerIdx].rowOffset + 1) * this.layers[layerIdx].cellHeight, 36);
          break;
        case 1:
          Assets.drawImageMode(g, this.layers[layerIdx].images[imgIdx], scrollX + (col + this.layers[layerIdx].colOffset) * this.layers[layerIdx].cellWidth, scrollY + (row + this.layers[layerIdx].rowOffset + 1) * this.layers[layerIdx].cellHeight, 36, Sprite.TRANS_MIRROR);
          break;
        case 2:
          Assets.drawImageMode(g, this.layers[layerIdx].images[imgIdx], scrollX + (col + this.layers[layerIdx].colOffset) * this.layers[layerIdx].cellWidth, scrollY + (row + this.layers[layerIdx].rowOffset + 1) * this.layers[layerIdx].cellHeight, 36, Sprite.TRANS_MIRROR_ROT180);
          break;
        case 3:
          Assets.drawImageMode(g, this.layers[layerIdx].images[imgIdx], scrollX + (col + this.layers[layerIdx].colOffset) * this.layers[layerIdx].cellWidth, scrollY + (row + this.layers[layerIdx].rowOffset + 1) * this.layers[layerIdx].cellHeight, 36, Sprite.TRANS_ROT180);
        }
      }
  }

  /**
   * Paints layer 2 cells in columns left up to right and rows top up to bottom, both exclusive at
   * the end, into their buffer slots; the upper bounds are clamped to the map size, while the
   * lower bounds must already be non-negative.
   */
  private final void drawTiles(int left, int top, int right, int bottom)
  {
    int endCol = right > TileMap.mapCols ? TileMap.mapCols : right;
    int endRow = bottom > TileMap.mapRows ? TileMap.mapRows : bottom;
    for (int row = top; row < endRow; row++)
    {
      this.offsetRow = (row % TileMap.viewTilesY);
      for (int col = left; col < endCol; col++)
      {
        this.offsetCol = (col % TileMap.viewTilesX);
        // Layer 2 values are 1-based indexes into the split tile images; zero means no tile.
        if (this.layers[2].colorData[row][col] == 0)
          continue;
        // The flag picks no transform, mirror, mirror with 180-degree rotation, or 180-degree
        // rotation.
        switch (this.layers[2].pixelData[row][col])
        {
        case 0:
          drawClippedTile(this.bufferGraphics, this.layers[2].images[this.layers[2].colorData[row][col] - 1], 0, 0, TileMap.tileWidth, TileMap.tileHeight, this.offsetCol * TileMap.tileWidth, this.offsetRow * TileMap.tileHeight, 0);
          break;
        case 1:
          drawClippedTile(this.bufferGraphics, this.layers[2].images[this.layers[2].colorData[row][col] - 1], 0, 0, TileMap.tileWidth, TileMap.tileHeight, this.offsetCol * TileMap.tileWidth, this.offsetRow * TileMap.tileHeight, Sprite.TRANS_MIRROR);
          break;
        case 2:
          drawClippedTile(this.bufferGraphics, this.layers[2].images[this.layers[2].colorData[row][col] - 1], 0, 0, TileMap.tileWidth, TileMap.tileHeight, this.offsetCol * TileMap.tileWidth, this.offsetRow * TileMap.tileHeight, Sprite.TRANS_MIRROR_ROT180);
          break;
        case 3:
          drawClippedTile(this.bufferGraphics, this.layers[2].images[this.layers[2].colorData[row][col] - 1], 0, 0, TileMap.tileWidth, TileMap.tileHeight, this.offsetCol * TileMap.tileWidth, this.offsetRow * TileMap.tileHeight, Sprite.TRANS_ROT180);
        }
      }
    }
  }

  /**
   * Clips to one tile cell so a transformed image stays inside its slot, draws it top-left
   * anchored, then restores a clip covering the whole buffer.
   */
  private static void drawClippedTile(Graphics g, Image img, int srcX, int srcY, int w, int h, int destX, int destY, int transform)
  {
    Graphics graphics = g;
    g.setClip(destX, destY, w, h);
    Assets.drawImageMode(graphics, img, destX, destY, 20, transform);
    graphics.setClip(0, 0, TileMap.mapPixelWidth, TileMap.mapPixelHeight);
  }

  /**
   * Copies one rectangle of the buffer to the screen by clipping to the destination and drawing
   * the whole image offset so the source corner lands there, all moved down by layerOffsetY.
   */
  private static void drawBorderStrip(Graphics g, Image img, int srcX, int srcY, int w, int h, int destX, int destY)
  {
    Graphics graphics = g;
    g.setClip(destX, destY + TileMap.layerOffsetY, w, h);
    graphics.drawImage(img, destX - srcX, destY - srcY + TileMap.layerOffsetY, 20);
    graphics.setClip(0, TileMap.layerOffsetY, TileMap.mapPixelWidth, TileMap.mapPixelHeight);
  }

  /**
   * Sets the camera and derives the parallax offsets. It then clamps the camera to the wave limits
   * while a wave is active, or to the map width otherwise, pinning the offsets to the matching
   * edge values.
   */
  public static final void setCamera(int newX, int newY)
  {
    TileMap.cameraX = newX;
    TileMap.cameraY = newY;
    TileMap.bgScrollX = (newX / 2);
    TileMap.fgScrollX = (newX / 3);
    // Uses the unclamped position; e.g. with a 240-pixel screen, bias 0 and newX 150, 0 + 120 <
    // 150, so the bias becomes 30.
    if (TileMap.cameraBias + (GameCanvas.screenWidth >> 1) < TileMap.cameraX)
      TileMap.cameraBias = (TileMap.cameraX - (GameCanvas.screenWidth >> 1));
    if (GameScene.waveActive)
    {
      TileMap.cameraX = (TileMap.cameraX <= TileMap.cameraMinX ? TileMap.cameraMinX : TileMap.cameraX);
      // The lower limit is applied first, so if the range is narrower than the screen, the upper
      // limit wins.
      TileMap.cameraX = (TileMap.cameraX >= TileMap.cameraMaxX - TileMap.screenWidth ? TileMap.cameraMaxX - TileMap.screenWidth : TileMap.cameraX);
      TileMap.bgScrollX = (TileMap.cameraX <= TileMap.cameraMinX ? TileMap.cameraMinX / 2 : TileMap.bgScrollX);
      TileMap.bgScrollX = (TileMap.cameraX >= TileMap.cameraMaxX - TileMap.screenWidth ? TileMap.cameraMaxX / 2 - TileMap.screenWidth / 2 : TileMap.bgScrollX);
      TileMap.fgScrollX = (TileMap.cameraX <= TileMap.cameraMinX ? TileMap.cameraMinX / 3 : TileMap.fgScrollX);
      TileMap.fgScrollX = (TileMap.cameraX >= TileMap.cameraMaxX - TileMap.screenWidth ? TileMap.cameraMaxX / 3 - TileMap.screenWidth / 3 : TileMap.fgScrollX);
    }
    else
    {
      TileMap.cameraX = (TileMap.cameraX <= 0 ? 0 : TileMap.cameraX);
      // Example: 100 columns of 16 pixels and a 240-pixel screen cap cameraX at 1360; newX 1500
      // gives cameraX 1360, bgScrollX 680 and fgScrollX 453.
      TileMap.cameraX = (TileMap.cameraX >= TileMap.mapCols * TileMap.tileWidth - TileMap.screenWidth ? TileMap.mapCols * TileMap.tileWidth - TileMap.screenWidth : TileMap.cameraX);
      TileMap.bgScrollX = (TileMap.cameraX <= 0 ? 0 : TileMap.bgScrollX);
      TileMap.bgScrollX = (TileMap.cameraX >= TileMap.mapCols * TileMap.tileWidth - TileMap.screenWidth ? TileMap.mapCols * TileMap.tileWidth / 2 - TileMap.screenWidth / 2 : TileMap.bgScrollX);
      TileMap.fgScrollX = (TileMap.cameraX <= 0 ? 0 : TileMap.fgScrollX);
      TileMap.fgScrollX = (TileMap.cameraX >= TileMap.mapCols * TileMap.tileWidth - TileMap.screenWidth ? TileMap.mapCols * TileMap.tileWidth / 3 - TileMap.screenWidth / 3 : TileMap.fgScrollX);
    }
    // The requested y is discarded, so this method never moves the camera vertically.
    TileMap.cameraY = 0;
  }

  /**
   * Takes a pixel x. It allows one tile of margin on the left and a buffer's
   * width to the right.
   */
  public static final boolean isXInView(int x)
  {
    // Example: cameraX 100, 16-pixel tiles and a 256-pixel buffer accept x from 84 to 356
    // inclusive.
    if ((x >= TileMap.cameraX - 1 * TileMap.tileWidth) && (x <= TileMap.cameraX + TileMap.mapPixelWidth))
      return true;
    return false;
  }

  /**
   * True when the layer 5 marker under the pixel has code 0, 45, 46, 47 or 48, the last four also
   * lying in the object range resetState spawns from. An empty cell gives -1 and counts as
   * blocked, and the pixel must lie inside the grid or the array access throws.
   */
  public final boolean isPassableAt(int px, int py)
  {
    if ((this.layers[5].colorData[(py / TileMap.tileHeight)][(px / TileMap.tileWidth)] - 1 == 45) || (this.layers[5].colorData[(py / TileMap.tileHeight)][(px / TileMap.tileWidth)] - 1 == 47) || (this.layers[5].colorData[(py / TileMap.tileHeight)][(px / TileMap.tileWidth)] - 1 == 48) || (this.layers[5].colorData[(py / TileMap.tileHeight)][(px / TileMap.tileWidth)] - 1 == 46) || (this.layers[5].colorData[(py / TileMap.tileHeight)][(px / TileMap.tileWidth)] - 1 == 0))
      return true;
    return false;
  }

  /**
   * Zeroes the marker under the pixel and the one to its right, so isPassableAt reports both as
   * blocked afterwards; the column must leave room for its right neighbour.
   */
  public final void clearTile(int px, int py)
  {
    this.layers[5].colorData[(py / TileMap.tileHeight)][(px / TileMap.tileWidth)] = 0;
    this.layers[5].colorData[(py / TileMap.tileHeight)][(px / TileMap.tileWidth + 1)] = 0;
  }
}
