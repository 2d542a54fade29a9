/**
 * Holds the static spawn and trigger data that GameScene.update reads on each PLAYING frame. Each
 * spawn table is an int array of rows that is walked in order by its index field; an entry spawns
 * once its column 2 falls below the camera's right edge plus two tiles. Each trigger list pairs an
 * x position with a pending flag that is cleared when the trigger fires. When bossSpawnIndex
 * reaches spawnTarget, the end-of-stage check for event 2 begins. No code in this class fills the
 * fields; the private constructor and getInstance allow only one instance.
 */
public final class SpawnTable {

   public static int[][] waveSpawns;
   
   public static int enemySpawnIndex = 0;
   public static boolean[] enemySpawnDone;
   public static int[][] enemySpawns;
   
   public static int waveSpawnIndex = 0;
   public static int spawnTarget = 0;
   public static int bossSpawnIndex = 0;
   public static boolean[] bossSpawnDone;
   public static int[][] bossSpawns;
   
   public static int objectSpawnIndex = 0;
   public static boolean[] objectSpawnDone;
   public static int[][] objectSpawns;
   
   public static boolean[] waveSpawnDone;
   public static boolean[] waveTriggerPending;
   public static int waveTriggerCount = 0;
   public static int waveTriggerIndex = 0;
   public static int[] waveTriggerX;
   
   public static boolean[] eventTriggerPending;
   public static int eventTriggerCount = 0;
   public static int eventTriggerIndex = 0;
   public static int[] eventTriggerX;
   
   public static int sequence = 0;
   public static int[] spawnGroups;
   /**
    * Shifts that TileMap.resetState adds to a marker code to get a kind or type.
    */
   public static byte enemyCodeShift = -10;
   public static byte bossCodeShift = -30;
   public static byte objectCodeShift = -40;
   public static byte waveCodeShift = -70;
   private static SpawnTable instance = null;
   
   public static SpawnTable getInstance() {
      if (instance == null) {
          instance = new SpawnTable();
       }
   
       return instance;
   }


   private SpawnTable() {
   
   }

}
