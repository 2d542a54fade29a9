/*
 * Runs one boss enemy of seven numbered types (0 to 6) as a tick-driven state machine over shared
 * sprite tables. loadByType fills the static image, frame and motion arrays for a type before
 * spawnBoss sets the boss's stats, facing and first state; after that each updateState call
 * advances it by one tick and render draws it. updateState runs the logic for the current type and
 * state, then steps the current motion by one frame; setState is the single writer of state,
 * choosing the motion and resetting the step tables that the state reads. A player hit found by
 * checkPlayerHit or checkPlayerHitAlt flows through attackNear or attackFar into takeDamage and
 * then chooseBehavior or chooseBehaviorAlt, which may start a push-back, slide or defeat. The
 * attack cooldowns, the knight tables and the drop-attack speeds are static and so shared by every
 * Boss, and types 2 and 3 turn into types 6 and 4 after a refill state instead of leaving play.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State numbers as the code uses them: 0 neither acts nor draws its body, 1 decides, 2 walks, 3 to
 * 5 are the three melee attacks, 6 is a short push-back, 7 a dodge, 8 a longer push-back that ends
 * lying in 9, 10 and 11 are the defeat motions, 12 rises, 13 waits for the player to come near, 15
 * is a fast move, 16 the drop or lunge attack, 17 the multi-swing combo and 18 the health refill.
 * Not every type handles every state; a state with no case for the type runs no logic, but its
 * motion still plays.
 */
public final class Boss extends Actor {
   /**
    * Only setState writes this field. When several setState calls happen in one tick the last one
    * wins, and the code that follows in updateState reads whichever state is current at that
    * point.
    */
   private byte state;
   /**
    * motionFrames3 holds the frame ids of the motion now playing, and frameIndex3 holds the index
    * about to be shown. updateState copies motionFrames3[frameIndex3] into frameId before
    * stepping, and render draws frameId. When the index runs past the end it wraps to 0 and
    * motionEnded turns true.
    */
   private short[] motionFrames3;
   private short frameIndex3;
   private short frameId;
   /**
    * Each successful setMotion resets this to 0, and updateState raises it once per tick, wrapping
    * back to 0 past 2147483637 so the int stays positive.
    */
   private int frameCount;
   /**
    * Cleared by each successful setMotion and set the first time the motion wraps. It then stays
    * true while the motion keeps looping, so a state that waits on it leaves at the first wrap, or
    * on any later tick whose other conditions hold.
    */
   private boolean motionEnded = false;
   /**
    * Selects the asset set and the branch of every type switch in this class. After spawnBoss it
    * changes only in updateState's state 18, from 2 to 6 and from 3 to 4.
    */
   private int bossType;
   /**
    * Health values are long. spawnBoss sets health and maxHealth equal; prevHealth is the value
    * from before the latest hit, and all three are passed to Effects.updateBar.
    */
   private long maxHealth = 0L;
   private long health = 0L;
   private long prevHealth = 0L;
   /**
    * Slot numbers into the inherited extras array, which spawnBoss fills per type. Slot IDX_HP
    * receives the spawn direction, and IDX_DAMAGE is the amount handed to the Player hit calls.
    */
   private static byte IDX_HP = 0;
   private static byte IDX_DAMAGE = 1;
   private static byte IDX_KIND = 5;
   private static byte IDX_HEIGHT = 6;
   private static byte IDX_BODY_WIDTH = 7;
   private static byte IDX_ATTACK_WIDTH = 8;
   private static byte IDX_RADIUS = 9;
   private static byte IDX_SPEED = 10;
   private static byte IDX_SCORE = 11;
   private static int idleCount = 0;
   /**
    * These cooldowns are static, so all Boss instances share them. Each spawnBoss and each revival in
    * setState overwrites them for every boss.
    */
   private static int attackCooldownA = 0;
   private static int attackCooldownB = 0;
   private static int attackCooldownC = 0;
   /**
    * 0 picks a walk, 1 holds still until the motion ends, and 2 starts the first melee at once.
    * chooseAttackMode redraws it on every sixth state-1 tick, and mode 2 sets it back to 1 as it
    * attacks.
    */
   private byte attackMode = 0;
   private byte pendingState = 0;
   /**
    * Per-tick steps for moveInDirection mode 1 and for the type 1 drop attack while it tracks the
    * player. spawnBoss sets them per type, and the revival in setState state 18 raises them to 15
    * and 8.
    */
   private byte walkSpeedX = 6;
   private byte walkSpeedY = 3;
   /**
    * Per-tick steps for moveInDirection mode 2, which only type 1 state 15 uses.
    */
   private byte dodgeSpeedX = 10;
   private byte dodgeSpeedY = 6;
   /**
    * Number of ticks a walk moves before countDown first reports false; pickWaitLimit sets it to
    * 6, 8 or 12.
    */
   private byte waitLimit;
   /**
    * Eight-way direction codes read by moveInDirection: 0 up, 1 down, 2 left, 3 right, 4 up-left,
    * 5 up-right, 6 down-left and 7 down-right, where up means smaller y. chooseDirection derives
    * nextDirection from faceDirection, and the deciding code then copies it back.
    */
   private byte faceDirection = 0;
   private byte nextDirection = 0;
   private int damageScale;
   /**
    * Knight sprite tables shared by types 3 and 4. loadKnightImages fills them once, and
    * releaseImages sets them back to null so that the next load reads them again.
    */
   private static Image[] knightImages;
   private static short[][] knightMotionTable;
   private static short[][] knightFrameTable;
   private static short[] knightData;
   /**
    * attackPhase steps type 1's drop attack through 0 rise, 1 track, 2 fall, 3 landed on the
    * player and 4 landed elsewhere. specialPhase counts the swings of a state 17 combo. Each is
    * written only through setAttackPhase or setSpecialPhase, which also load the motion.
    */
   private byte attackPhase = 0;
   private byte specialPhase = 0;
   /**
    * Static rise and fall speeds for the drop attack. setAttackPhase resets them to 60 and 1 at
    * phases 0 and 2. During the fall sweepScale doubles each tick, so the per-tick drop runs 61,
    * 62, 64, 68, 76 and so on.
    */
   private static int sweepDistance;
   private static int sweepScale = 1;
   /**
    * While flipping is true, the frame index is held and both hit checks ignore the player.
    * requestFlip starts it with flipDelay 2, counted down after the hit check, so the index holds
    * on the tick of the hit. On the next tick the index moves again and the flag clears, but that
    * tick's hit check is still skipped.
    */
   private int flipDelay = 0;
   private boolean flipping = false;
   /**
    * Per-tick x steps for the first melee of type 5 (role tables) and type 6 (skeleton tables),
    * read by advanceFirstMelee. The index is reset in setState for those two types only, and a
    * positive step moves toward the facing side.
    */
   private int[] roleFirstMeleeSteps = new int[]{0, 0, 3, 3, 3, 0, 0, 0};
   private int[] skeletonFirstMeleeSteps = new int[]{0, 0, 0, 3, 3, 0, 0, 0};
   private int firstMeleeStepIndex;
   /**
    * Second-melee steps for types 5 and 6. The role table moves 9 px over its first five ticks and
    * the skeleton table 26 px.
    */
   private int[] roleSecondMeleeSteps = new int[]{0, 0, 3, 3, 3, 0, 0, 0, 0, 0, 0};
   private int[] skeletonSecondMeleeSteps = new int[]{0, 0, 0, 6, 10, 10, 0, 0};
   private int secondMeleeStepIndex;
   /**
    * Third-melee steps. The skeleton table first steps 45 px backward and then 60 px forward, a
    * net 15 px toward the facing side, while the role table moves 9 px late in the motion.
    */
   private int[] roleThirdMeleeSteps = new int[]{0, 0, 0, 0, 0, 0, 3, 3, 3, 0, 0};
   private int[] skeletonThirdMeleeSteps = new int[]{-25, -20, 10, 35, 10, 5, 0, 0};
   private int thirdMeleeStepIndex;
   /**
    * Forward steps of type 5's lunge: 52 px over the first three ticks, then none.
    */
   private int[] lungeSteps = new int[]{12, 24, 16, 0, 0, 0, 0, 0};
   private int lungeStepIndex;
   /**
    * Owned by countDown and not reset on state entry, so a walk that was cut short leaves a
    * partial count for the next walk.
    */
   private int waitTicks = 0;
   /**
    * Push-back steps for state 6: 4 px over three ticks.
    */
   private int[] recoilSteps = new int[]{2, 1, 1};
   private int recoilStepIndex;
   /**
    * Dodge steps for state 7: 23 px over three ticks, away from the facing side.
    */
   private int[] dodgeSteps = new int[]{10, 8, 5};
   private int dodgeStepIndex;
   /**
    * Defeat steps that advanceDefeat reads for types 1 to 4 only. The skeleton table totals 59 px,
    * and the catwoman and knight tables 90 px each.
    */
   private int[] skeletonDefeatSteps = new int[]{27, 15, 13, 2, 2};
   private int[] catwomanDefeatSteps = new int[]{10, 30, 32, 10, 6, 2};
   private int[] knightDefeatSteps = new int[]{10, 30, 32, 10, 6, 2};
   private int defeatStepIndex;
   /**
    * Slide steps that advanceSlide reads for types 1 to 4: 59 px for the skeleton table, 90 px for
    * the catwoman table and 64 px for the knight table. The other types slide in place.
    */
   private int[] skeletonSlideSteps = new int[]{27, 15, 13, 2, 2};
   private int[] catwomanSlideSteps = new int[]{10, 30, 32, 10, 6, 2};
   private int[] knightSlideSteps = new int[]{16, 16, 16, 16};
   private int slideStepIndex;
   /**
    * Timer for the lying state 9: tickAttackTimer draws tickLimit from 0 to 9 and counts tickCount
    * past it.
    */
   private int tickCount = 0;
   private int tickLimit = 0;
   /**
    * Combo steps read by advanceCombo and restarted for every swing: 70 px for type 1, 126 px for
    * types 3 and 4, and 40 px for type 6.
    */
   private int[] catwomanComboSteps = new int[]{0, 0, 0, 25, 45, 0};
   private int[] knightComboSteps = new int[]{0, 0, 0, 0, 15, 35, 25, 23, 28};
   private int[] skeletonComboSteps = new int[]{5, 5, 5, 5, 5, 5, 5, 5};
   private int comboStepIndex = 0;
   /**
    * Cached random choices. randomCase keeps caseRoll for six calls, pickWaitLimit keeps waitRoll
    * for six calls, and delayTimer paces tickDelay the same way. All three timers start at 0, so
    * each one draws or fires on its first call.
    */
   private int caseRollTimer = 0;
   private int caseRoll = 0;
   private int waitRollTimer = 0;
   private int waitRoll = 0;
   private int delayTimer = 0;
   /**
    * Counters start at 0, so the first decrement makes them -1 and the matching attack can fire on
    * the very first tick. meleeCounters holds the three melee cooldowns, and counters holds the extra
    * attacks. Type 0 and type 2 in state 1 also draw cooldowns B and C from counters slots 1 and
    * 2.
    */
   private int[] counters = new int[10];
   private int[] meleeCounters = new int[10];

   /**
    * Loads the sprites a boss type needs, plus the common effect, spirit and digit images, into
    * static arrays held by Actor, Monster, Player or this class. Each array loads only while it is
    * still null, so calling this again for a loaded type reads nothing new. Types 3 and 4 share
    * the knight data. Type 6 has no case of its own; it is drawn from the skeleton arrays that
    * case 2 loads.
    */
   public static void loadByType(int type) {
      Actor.loadEffectData();
      Actor.loadSpiritData();
      Actor.loadNumberImages();
      switch (type) {
         case 0:
            Actor.loadShadingLarge();
            if (Monster.golemData == null) {
               Monster.golemData = Assets.loadShortData("/golem.pkg", "golem.pdat");
            }

            if (Monster.golemFrames == null) {
               Monster.golemFrames = Assets.loadFrameIndex("/golem.pkg", "golem.fdat");
            }

            if (Monster.golemMotions == null) {
               Monster.golemMotions = Assets.loadMotionTable("/golem.pkg", "golem.mdat");
            }

            if (Monster.golemImages == null) {
               // One image slot per four shorts of golemData, the same count the file names below
               // use.
               Monster.golemImages = new Image[Monster.golemData.length >> 2];
            }

            // The names run f-0.png, f-1.png and so on, one per image slot. They are built on
            // every call but used only when the first image is still missing.
            String[] golemNames = new String[Monster.golemData.length >> 2];

            for (int i = 0; i < Monster.golemData.length >> 2; i++) {
               golemNames[i] = new StringBuffer().append("f-").append(i).append(".png").toString();
            }

            // A missing first image is taken to mean the set is not loaded, and the whole array is
            // replaced by the loaded one.
            if (Monster.golemImages[0] == null) {
               Monster.golemImages = Assets.loadImages("/golem.pkg", golemNames);
            }
            break;
         case 1:
            Actor.loadShadingLarge();
            loadCatwomanImages();
            break;
         case 2:
            Actor.loadShadingMedium();
            Actor.loadShadingSmall();
            loadSkeletonImages();
            break;
         case 3:
            Actor.loadShadingLarge();
            loadKnightImages();
            break;
         case 4:
            Actor.loadShadingLarge();
            loadKnightImages();
            break;
         case 5:
            Actor.loadShadingLarge();
            loadRoleImages();
            break;
         default:
            break;
      }
   }

   /**
    * Places the boss at (x, y) and sets its facing from direction through setMirror. It then sets
    * health, speeds, the shared cooldowns, the extras slots and the hit-box offsets for the type.
    * Counters, step indices, attackMode and the random timers are not cleared, so a reused
    * instance carries them into the new fight. An unknown type keeps whatever stats the instance
    * had but still enters initialState.
    */
   public final void spawnBoss(int id, int type, int x, int y, int direction, int initialState) {
      this.bossType = type;
      paused = false;
      active = true;
      posX = x;
      posY = y;
      // kind now holds direction; the movement and hit-box code only distinguish 2 from any other
      // value.
      setMirror((byte)direction);
      switch (type) {
         case 0:
            walkSpeedX = 8;
            walkSpeedY = 5;
            attackCooldownA = 20;
            attackCooldownB = 30;
            attackCooldownC = 50;
            health = 30000L;
            maxHealth = 30000L;
            extras[IDX_HP] = direction;
            extras[IDX_DAMAGE] = 100;
            extras[IDX_KIND] = 2;
            extras[IDX_HEIGHT] = 30;
            extras[IDX_BODY_WIDTH] = 50;
            extras[IDX_ATTACK_WIDTH] = 50;
            extras[IDX_RADIUS] = 84;
            extras[IDX_SPEED] = 8;
            extras[IDX_SCORE] = 3000;
            // damageScale is subtracted from every incoming hit in takeDamage. Type 5's 999
            // cancels any hit whose target index is below 1000.
            damageScale = 50;
            // offsets[2] and offsets[3] are the left and right reach, and offsets[4] is the
            // half-height of the box passed to Player hitTest and used by the drop attack. That
            // makes a box 12 + 12 = 24 px wide and 6 px tall, and moveClamped uses three times
            // offsets[4], 9 px, as its edge margin.
            offsets[0] = 55;
            offsets[1] = 1;
            offsets[2] = 12;
            offsets[3] = 12;
            offsets[4] = 3;
            yOffset = 30;
            digitYOffset = 100;
            break;
         case 1:
            walkSpeedX = 10;
            walkSpeedY = 6;
            health = 25000L;
            maxHealth = 25000L;
            attackCooldownA = 25;
            attackCooldownB = 35;
            attackCooldownC = 50;
            extras[IDX_HP] = direction;
            extras[IDX_DAMAGE] = 80;
            extras[IDX_KIND] = 2;
            extras[IDX_HEIGHT] = 30;
            extras[IDX_BODY_WIDTH] = 55;
            extras[IDX_ATTACK_WIDTH] = 55;
            extras[IDX_RADIUS] = 84;
            extras[IDX_SPEED] = 6;
            extras[IDX_SCORE] = 2000;
            damageScale = 30;
            offsets[0] = 55;
            offsets[1] = 1;
            offsets[2] = 12;
            offsets[3] = 12;
            offsets[4] = 3;
            yOffset = 30;
            digitYOffset = 80;
            break;
         case 2:
            walkSpeedX = 9;
            walkSpeedY = 5;
            health = 50000L;
            maxHealth = 50000L;
            attackCooldownA = 20;
            attackCooldownB = 40;
            attackCooldownC = 60;
            extras[IDX_HP] = direction;
            extras[IDX_DAMAGE] = 100;
            extras[IDX_KIND] = 2;
            extras[IDX_HEIGHT] = 30;
            extras[IDX_BODY_WIDTH] = 60;
            extras[IDX_ATTACK_WIDTH] = 60;
            extras[IDX_RADIUS] = 84;
            extras[IDX_SPEED] = 6;
            extras[IDX_SCORE] = 2500;
            damageScale = 40;
            offsets[0] = 55;
            offsets[1] = 1;
            offsets[2] = 12;
            offsets[3] = 12;
            offsets[4] = 3;
            yOffset = 30;
            digitYOffset = 80;
            break;
         case 3:
            walkSpeedX = 8;
            walkSpeedY = 5;
            health = 40000L;
            maxHealth = 40000L;
            attackCooldownA = 45;
            attackCooldownB = 50;
            attackCooldownC = 55;
            extras[IDX_HP] = direction;
            extras[IDX_DAMAGE] = 150;
            extras[IDX_KIND] = 2;
            extras[IDX_HEIGHT] = 30;
            extras[IDX_BODY_WIDTH] = 50;
            extras[IDX_ATTACK_WIDTH] = 60;
            extras[IDX_RADIUS] = 84;
            extras[IDX_SPEED] = 6;
            extras[IDX_SCORE] = 6000;
            damageScale = 30;
            offsets[0] = 55;
            offsets[1] = 1;
            offsets[2] = 12;
            offsets[3] = 12;
            offsets[4] = 3;
            yOffset = 30;
            digitYOffset = 100;
            break;
         case 4:
            walkSpeedX = 15;
            walkSpeedY = 8;
            health = 30000L;
            maxHealth = 30000L;
            attackCooldownA = 45;
            attackCooldownB = 45;
            attackCooldownC = 45;
            extras[IDX_HP] = direction;
            extras[IDX_DAMAGE] = 150;
            extras[IDX_KIND] = 2;
            extras[IDX_HEIGHT] = 30;
            extras[IDX_BODY_WIDTH] = 60;
            extras[IDX_ATTACK_WIDTH] = 60;
            extras[IDX_RADIUS] = 84;
            extras[IDX_SPEED] = 6;
            extras[IDX_SCORE] = 6000;
            damageScale = 30;
            offsets[0] = 55;
            offsets[1] = 1;
            offsets[2] = 12;
            offsets[3] = 12;
            offsets[4] = 3;
            yOffset = 30;
            digitYOffset = 100;
            break;
         case 5:
            walkSpeedX = 12;
            walkSpeedY = 8;
            health = 99999L;
            maxHealth = 99999L;
            attackCooldownA = 20;
            attackCooldownB = 45;
            attackCooldownC = 30;
            extras[IDX_HP] = direction;
            extras[IDX_DAMAGE] = 400;
            extras[IDX_KIND] = 2;
            extras[IDX_HEIGHT] = 30;
            extras[IDX_BODY_WIDTH] = 60;
            extras[IDX_ATTACK_WIDTH] = 60;
            extras[IDX_RADIUS] = 84;
            extras[IDX_SPEED] = 6;
            extras[IDX_SCORE] = 8000;
            damageScale = 999;
            offsets[0] = 55;
            offsets[1] = 1;
            offsets[2] = 12;
            offsets[3] = 12;
            offsets[4] = 3;
            yOffset = 30;
            digitYOffset = 100;
            break;
         case 6:
            walkSpeedX = 8;
            walkSpeedY = 6;
            health = 40000L;
            maxHealth = 40000L;
            attackCooldownA = 45;
            attackCooldownB = 45;
            attackCooldownC = 45;
            extras[IDX_HP] = direction;
            extras[IDX_DAMAGE] = 100;
            extras[IDX_KIND] = 2;
            extras[IDX_HEIGHT] = 30;
            extras[IDX_BODY_WIDTH] = 60;
            extras[IDX_ATTACK_WIDTH] = 60;
            extras[IDX_RADIUS] = 84;
            extras[IDX_SPEED] = 6;
            extras[IDX_SCORE] = 10000;
            damageScale = 30;
            offsets[0] = 55;
            offsets[1] = 1;
            offsets[2] = 12;
            offsets[3] = 12;
            offsets[4] = 3;
            yOffset = 30;
            digitYOffset = 100;
            break;
         default:
            break;
      }

      // setState needs loadByType for this type to have run, because setMotion indexes the static
      // motion tables. It comes after the stats so that a state whose setState case rewrites
      // stats, such as 18, overrides the type defaults.
      this.setState((byte)initialState);
      this.setEffectState((byte)0);
      this.setHitState((byte)0);
   }

   /**
    * Same lazy pattern as the golem case in loadByType, applied to this class's own knight tables.
    */
   private static void loadKnightImages() {
      if (knightData == null) {
         knightData = Assets.loadShortData("/knight.pkg", "knight.pdat");
      }

      if (knightFrameTable == null) {
         knightFrameTable = Assets.loadFrameIndex("/knight.pkg", "knight.fdat");
      }

      if (knightMotionTable == null) {
         knightMotionTable = Assets.loadMotionTable("/knight.pkg", "knight.mdat");
      }

      if (knightImages == null) {
         knightImages = new Image[knightData.length >> 2];
      }

      String[] knightNames = new String[knightData.length >> 2];

      for (int i = 0; i < knightData.length >> 2; i++) {
         knightNames[i] = new StringBuffer().append("f-").append(i).append(".png").toString();
      }

      if (knightImages[0] == null) {
         knightImages = Assets.loadImages("/knight.pkg", knightNames);
      }
   }

   /**
    * Loads into Player's static role arrays, which render draws type 5 from, using the same lazy
    * pattern.
    */
   private static void loadRoleImages() {
      if (Player.roleData == null) {
         Player.roleData = Assets.loadShortData("/role.pkg", "role.pdat");
      }

      if (Player.roleFrames == null) {
         Player.roleFrames = Assets.loadFrameIndex("/role.pkg", "role.fdat");
      }

      if (Player.roleMotions == null) {
         Player.roleMotions = Assets.loadMotionTable("/role.pkg", "role.mdat");
      }

      if (Player.roleImages == null) {
         Player.roleImages = new Image[Player.roleData.length >> 2];
      }

      String[] roleNames = new String[Player.roleData.length >> 2];

      for (int i = 0; i < Player.roleData.length >> 2; i++) {
         roleNames[i] = new StringBuffer().append("f-").append(i).append(".png").toString();
      }

      if (Player.roleImages[0] == null) {
         Player.roleImages = Assets.loadImages("/role.pkg", roleNames);
      }
   }

   /**
    * Skeleton tables, shared by types 2 and 6 in setMotion and render.
    */
   private static void loadSkeletonImages() {
      if (Monster.skeletonData == null) {
         Monster.skeletonData = Assets.loadShortData("/skeleton.pkg", "skeleton.pdat");
      }

      if (Monster.skeletonFrames == null) {
         Monster.skeletonFrames = Assets.loadFrameIndex("/skeleton.pkg", "skeleton.fdat");
      }

      if (Monster.skeletonMotions == null) {
         Monster.skeletonMotions = Assets.loadMotionTable("/skeleton.pkg", "skeleton.mdat");
      }

      if (Monster.skeletonImages == null) {
         Monster.skeletonImages = new Image[Monster.skeletonData.length >> 2];
      }

      String[] skeletonNames = new String[Monster.skeletonData.length >> 2];

      for (int i = 0; i < Monster.skeletonData.length >> 2; i++) {
         skeletonNames[i] = new StringBuffer().append("f-").append(i).append(".png").toString();
      }

      if (Monster.skeletonImages[0] == null) {
         Monster.skeletonImages = Assets.loadImages("/skeleton.pkg", skeletonNames);
      }
   }

   /**
    * Catwoman tables for type 1, loaded with the same lazy pattern.
    */
   private static void loadCatwomanImages() {
      if (Monster.catwomenData == null) {
         Monster.catwomenData = Assets.loadShortData("/catwomen.pkg", "catwomen.pdat");
      }

      if (Monster.catwomenFrames == null) {
         Monster.catwomenFrames = Assets.loadFrameIndex("/catwomen.pkg", "catwomen.fdat");
      }

      if (Monster.catwomenMotions == null) {
         Monster.catwomenMotions = Assets.loadMotionTable("/catwomen.pkg", "catwomen.mdat");
      }

      if (Monster.catwomenImages == null) {
         Monster.catwomenImages = new Image[Monster.catwomenData.length >> 2];
      }

      String[] catNames = new String[Monster.catwomenData.length >> 2];

      for (int i = 0; i < Monster.catwomenData.length >> 2; i++) {
         catNames[i] = new StringBuffer().append("f-").append(i).append(".png").toString();
      }

      if (Monster.catwomenImages[0] == null) {
         Monster.catwomenImages = Assets.loadImages("/catwomen.pkg", catNames);
      }
   }

   /**
    * Starts the short hold described at flipping. A call made while already flipping does not
    * extend it.
    */
   private void requestFlip(int reason) {
      if (!this.flipping) {
         this.flipping = true;
         this.flipDelay = 2;
      }
   }

   /**
    * Nothing advances, not even the animation, while Effects.isHeroDown is set.
    */
   public final void updateState() {
      if (Effects.isHeroDown()) {
         return;
      }

      // break update leaves only this type switch. In state 0 the motion still advances and the
      // effect, hit and number animations still tick; only the behaviour and the hit check are
      // skipped.
      update:
      switch (this.bossType) {
         case 0:
            switch (this.state) {
               case 0:
                  break update;
               // Deciding state. Every sixth tick a new attackMode is drawn. If the player touches
               // the body box, the idle motion restarts each time it ends; otherwise the mode
               // picks a walk, a hold or an instant first melee.
               case 1:
                  this.updateFacing();
                  if (this.tickDelay(5)) {
                     this.chooseAttackMode();
                     Assets.randomInt(10);
                  }

                  if (this.touchesPlayer()) {
                     if (this.motionEnded) {
                        this.setState((byte)1);
                     }
                  } else {
                     switch (this.attackMode) {
                        // Direction and walk length are recomputed every tick, but the walk (state
                        // 2) starts only when the idle motion ends, using the values from that
                        // tick.
                        case 0:
                           this.faceTowardPlayer();
                           this.chooseDirection();
                           this.pickWaitLimit();
                           this.faceDirection = this.nextDirection;
                           if (this.motionEnded) {
                              this.setState((byte)2);
                           }
                           break;
                        case 1:
                           if (this.motionEnded) {
                              this.setState((byte)1);
                           }
                           break;
                        // Mode 2 attacks without waiting for a cooldown and drops back to mode 1,
                        // so after the attack the boss holds until the next redraw.
                        case 2:
                           this.attackMode = 1;
                           this.setState((byte)3);
                           break;
                        default:
                           break;
                     }
                  }

                  // An expired counter is reset to its cooldown whether or not the player is in
                  // reach, so a miss still costs a full cooldown. The else-if chain lets only one
                  // counter fire per tick. With all three starting at 0, the first tick resets
                  // slot 0 to attackCooldownA (20 for type 0) while the others sit at -1; the next
                  // tick takes slot 1 to -2 and resets it to 30.
                  this.decMeleeCounter(0);
                  this.decCounter(1);
                  this.decCounter(2);
                  if (this.resetMeleeCounterIfExpired(0, attackCooldownA)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)3);
                     }
                  } else if (this.resetCounterIfExpired(1, attackCooldownB)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)4);
                     }
                  } else if (this.resetCounterIfExpired(2, attackCooldownC) && this.touchesPlayer()) {
                     this.setState((byte)5);
                  }
                  break;
               // Walking state. countDown returns true for waitLimit ticks, each moving one step,
               // and false on the next tick. The walk ends on a false tick once the motion has
               // ended; otherwise a new count begins. With waitLimit 6 the boss moves 6 ticks,
               // pauses 1 and repeats until the motion has looped. The counters are decremented
               // but not tested here, so a cooldown that expires during a walk fires on the next
               // state 1 tick.
               case 2:
                  this.updateFacing();
                  if (this.touchesPlayer()) {
                     this.setState((byte)1);
                  }

                  this.decMeleeCounter(0);
                  this.decCounter(1);
                  this.decCounter(2);
                  if (this.countDown(this.waitLimit)) {
                     this.moveInDirection(this.faceDirection, 1);
                  } else if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 3:
                  this.firstMelee();
                  break;
               case 4:
                  this.secondMelee();
                  break;
               case 5:
                  this.thirdMelee();
                  break;
               case 6:
                  this.advanceRecoil();
                  break;
               case 8:
                  this.advanceSlide();
                  break;
               case 9:
                  this.tickAttackTimer();
                  break;
               // Type 0 leaves play straight from its defeat motion: state 0 stops its logic and
               // drawing, Player.addScore receives the score slot, and active false makes render
               // return at once.
               case 10:
                  this.advanceDefeat();
                  if (this.motionEnded) {
                     this.setState((byte)0);
                     Player.addScore(this.extras[IDX_SCORE]);
                     this.active = false;
                  }
                  break;
               case 12:
                  this.idleEnd();
                  break;
               case 13:
                  this.checkNearPlayer();
                  break;
               default:
                  break;
            }

            // The hit check runs after the state logic, so it sees any state entered this tick;
            // outside states 1 to 6 the boss cannot be hit.
            this.checkPlayerHit();
            break;
         case 1:
            switch (this.state) {
               case 0:
                  break update;
               // Same decision logic as type 0, but the three melees use meleeCounters slots 0 to
               // 2, while counters slots 0 and 1 time the combo (17) and the drop attack (16).
               case 1:
                  this.updateFacing();
                  if (this.tickDelay(5)) {
                     this.chooseAttackMode();
                     Assets.randomInt(10);
                  }

                  if (this.touchesPlayer()) {
                     if (this.motionEnded) {
                        this.setState((byte)1);
                     }
                  } else {
                     switch (this.attackMode) {
                        case 0:
                           this.faceTowardPlayer();
                           this.chooseDirection();
                           this.pickWaitLimit();
                           this.faceDirection = this.nextDirection;
                           if (this.motionEnded) {
                              this.setState((byte)2);
                           }
                           break;
                        case 1:
                           if (this.motionEnded) {
                              this.setState((byte)1);
                           }
                           break;
                        case 2:
                           this.attackMode = 1;
                           this.setState((byte)3);
                           break;
                        default:
                           break;
                     }
                  }

                  this.decMeleeCounter(0);
                  this.decMeleeCounter(1);
                  this.decMeleeCounter(2);
                  if (this.resetMeleeCounterIfExpired(0, attackCooldownA)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)3);
                     }
                  } else if (this.resetMeleeCounterIfExpired(1, attackCooldownB)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)4);
                     }
                  } else if (this.resetMeleeCounterIfExpired(2, attackCooldownC) && this.touchesPlayer()) {
                     this.setState((byte)5);
                  }

                  // at a third of its health or less the drop attack (state 16) joins in
                  if (this.health <= this.maxHealth / 3L) {
                     this.decCounter(0);
                     this.decCounter(1);
                     // The combo counter resets at most once every 31 ticks, even when the player
                     // is out of vertical range. The drop counter is checked only on ticks when
                     // the combo counter did not fire. These setState calls come after the melee
                     // choice above, so they replace a melee chosen in the same tick.
                     if (this.resetCounterIfExpired(0, 30)) {
                        if (this.catwomanInVerticalRange()) {
                           this.setState((byte)17);
                        }
                     } else if (this.resetCounterIfExpired(1, 20)) {
                        this.setState((byte)16);
                     }
                  } else {
                     this.decCounter(0);
                     if (this.resetCounterIfExpired(0, 30) && this.catwomanInVerticalRange()) {
                        this.setState((byte)17);
                     }
                  }
                  break;
               case 2:
                  // Walking for type 1 also keeps the combo and drop timers running and may leave
                  // the walk for either attack.
                  this.updateFacing();
                  if (this.touchesPlayer()) {
                     this.setState((byte)1);
                  }

                  this.decMeleeCounter(0);
                  this.decMeleeCounter(1);
                  this.decMeleeCounter(2);
                  if (this.health <= this.maxHealth / 3L) {
                     this.decCounter(0);
                     this.decCounter(1);
                     if (this.resetCounterIfExpired(0, 30)) {
                        if (this.catwomanInVerticalRange()) {
                           this.setState((byte)17);
                        }
                     } else if (this.resetCounterIfExpired(1, 20)) {
                        this.setState((byte)16);
                     }
                  } else {
                     this.decCounter(0);
                     if (this.resetCounterIfExpired(0, 30) && this.catwomanInVerticalRange()) {
                        this.setState((byte)17);
                     }
                  }

                  if (this.countDown(this.waitLimit)) {
                     this.moveInDirection(this.faceDirection, 1);
                  } else if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 3:
                  this.firstMelee();
                  break;
               case 4:
                  this.secondMelee();
                  break;
               case 5:
                  // Type 1's third melee plays without step movement. In the last-frames window it
                  // turns the player with setFacing and calls hurt, passing facing 3 when kind is
                  // 2 and 2 otherwise.
                  if (this.inLastFrames() && this.touchesPlayer()) {
                     if (this.kind == 2) {
                        Player.current().setFacing((byte)3);
                     } else {
                        Player.current().setFacing((byte)2);
                     }

                     Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                  }

                  if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 6:
                  this.advanceRecoil();
                  break;
               case 8:
                  this.advanceSlide();
                  break;
               case 9:
                  this.tickAttackTimer();
                  break;
               case 10:
                  this.advanceDefeat();
                  if (this.motionEnded) {
                     this.setState((byte)0);
                     Player.addScore(this.extras[IDX_SCORE]);
                     this.active = false;
                  }
                  break;
               case 12:
                  this.idleEnd();
                  break;
               case 13:
                  this.checkNearPlayer();
                  break;
               case 15:
                  // Moves each tick in faceDirection at the faster mode 2 speeds until the motion
                  // ends.
                  this.moveInDirection(this.faceDirection, 2);
                  if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 16:
                  // Drop attack. Phase 0 lifts posY by 60 per tick while layer stays at the ground
                  // line, reaching layer - 300 after 5 ticks. Phase 1 tracks the player at that
                  // height, phase 2 falls, and phases 3 and 4 wait for the landing motion before
                  // starting a state 17 combo.
                  switch (this.attackPhase) {
                     case 0:
                        this.posY -= sweepDistance;
                        if (this.layer - 300 >= this.posY) {
                           this.setAttackPhase((byte)1);
                        }
                        break;
                     case 1:
                        // airborne: the shadow follows the player until they overlap
                        this.updateFacing();
                        if (Assets.intersects(this.posX - this.offsets[2], this.layer - this.offsets[4], this.offsets[2] + this.offsets[3], this.offsets[4] << 1, targetX - Player.bounds[2], targetY - Player.bounds[4], Player.bounds[2] + Player.bounds[3], Player.bounds[4] << 1)) {
                           this.setAttackPhase((byte)2);
                           break;
                        }

                        // The boss steps by walkSpeedX only while the player's box lies wholly to
                        // one side, so it stops once the two overlap horizontally. A vertical step
                        // moves layer and keeps posY 300 above it.
                        if (this.posX + this.offsets[3] <= targetX - Player.bounds[2]) {
                           this.posX += this.walkSpeedX;
                        } else if (this.posX - this.offsets[2] >= targetX + Player.bounds[3]) {
                           this.posX -= this.walkSpeedX;
                        }

                        if (this.layer + this.offsets[4] <= targetY - Player.bounds[4]) {
                           this.layer += this.walkSpeedY;
                           this.posY = this.layer - 300;
                        } else if (this.layer - this.offsets[4] >= targetY + Player.bounds[4]) {
                           this.layer -= this.walkSpeedY;
                           this.posY = this.layer - 300;
                        }
                        break;
                     case 2:
                        // The fall speeds up as sweepScale doubles. From 300 above the ground,
                        // drops of 61, 62, 64 and 68 leave the boss 45 px up after four ticks; the
                        // fifth drop, 76, overshoots and is clamped to layer.
                        this.posY = this.posY + (sweepDistance + sweepScale);
                        sweepScale += sweepScale;
                        if (this.posY >= this.layer) {
                           this.posY = this.layer;
                        }

                        // With offsets[4] at 3, the landing test passes once posY is within 6 px
                        // of layer. The player box is then tested against the boss box at its new
                        // height, and the same effect fires on a hit or a miss.
                        if (this.posY + this.offsets[4] >= this.layer - this.offsets[4]) {
                           if (Assets.intersects(this.posX - this.offsets[2], this.posY - this.offsets[4], this.offsets[2] + this.offsets[3], this.offsets[4] << 1, targetX - Player.bounds[2], targetY - Player.bounds[4], Player.bounds[2] + Player.bounds[3], Player.bounds[4] << 1)) {
                              Player.current().strike(this.kind, this.extras[IDX_DAMAGE]);
                              this.setAttackPhase((byte)3);
                              Effects.triggerEffect((byte)1);
                           } else {
                              this.setAttackPhase((byte)4);
                              Effects.triggerEffect((byte)1);
                           }
                        }
                        break;
                     case 3:
                        this.endSweep();
                        break;
                     case 4:
                        this.endSweep();
                        break;
                     default:
                        break;
                  }
                  break;
               case 17:
                  // Three swings, each replaying the combo steps. The last-frames window covers
                  // two frame indices, so a swing can call hurt on two ticks; the third swing
                  // returns to state 1.
                  this.advanceCombo();
                  switch (this.specialPhase) {
                     case 0:
                        if (this.inLastFrames() && this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setSpecialPhase((byte)1);
                        }
                        break;
                     case 1:
                        if (this.inLastFrames() && this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setSpecialPhase((byte)2);
                        }
                        break;
                     case 2:
                        if (this.inLastFrames() && this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setState((byte)1);
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }

            switch (this.state) {
               case 1:
               case 2:
               case 3:
               case 6:
                  // This mirrors checkPlayerHit but runs even while Effects.isStageCleared is set.
                  if (!this.flipping && Player.getAttackDamage() != -1 && Player.current().hitTest(this.posX, this.posY, this.offsets[2], this.offsets[3], this.offsets[4])) {
                     if (Player.isCriticalHit()) {
                        this.attackFar();
                     } else {
                        this.attackNear();
                     }

                     this.requestFlip(2);
                     Player.holdFor(2);
                  }
                  break;
               default:
                  break;
            }
            break;
         case 2:
            switch (this.state) {
               case 0:
                  break update;
               case 1:
                  this.updateFacing();
                  if (this.tickDelay(5)) {
                     this.chooseAttackMode();
                     Assets.randomInt(10);
                  }

                  // Unlike type 0, a touching player does not restart the idle motion here; the
                  // melee cooldowns below can still start an attack.
                  if (!this.touchesPlayer()) {
                     switch (this.attackMode) {
                        case 0:
                           this.faceTowardPlayer();
                           this.chooseDirection();
                           this.pickWaitLimit();
                           this.faceDirection = this.nextDirection;
                           if (this.motionEnded) {
                              this.setState((byte)2);
                           }
                           break;
                        case 1:
                           if (this.motionEnded) {
                              this.setState((byte)1);
                           }
                           break;
                        case 2:
                           this.attackMode = 1;
                           this.setState((byte)3);
                           break;
                        default:
                           break;
                     }
                  }

                  this.decMeleeCounter(0);
                  this.decCounter(1);
                  this.decCounter(2);
                  if (this.resetMeleeCounterIfExpired(0, attackCooldownA)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)3);
                     }
                  } else if (this.resetCounterIfExpired(1, attackCooldownB)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)4);
                     }
                  } else if (this.resetCounterIfExpired(2, attackCooldownC) && this.touchesPlayer()) {
                     this.setState((byte)5);
                  }
                  break;
               case 2:
                  this.updateFacing();
                  if (this.touchesPlayer()) {
                     this.setState((byte)1);
                  }

                  this.decMeleeCounter(0);
                  this.decMeleeCounter(1);
                  this.decMeleeCounter(2);
                  if (this.countDown(this.waitLimit)) {
                     this.moveInDirection(this.faceDirection, 1);
                  } else if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 3:
                  this.firstMelee();
                  break;
               case 4:
                  this.secondMelee();
                  break;
               case 5:
                  this.thirdMelee();
                  break;
               case 6:
                  this.advanceRecoil();
                  break;
               case 8:
                  this.advanceSlide();
                  break;
               case 9:
                  this.tickAttackTimer();
                  break;
               case 10:
                  // Type 2 does not leave play when defeated. After motions 10 and 11 it enters
                  // 18, whose setState case sets health to 10 and maxHealth to 30000 and writes
                  // new shared cooldowns.
                  this.advanceDefeat();
                  if (this.motionEnded) {
                     this.setState((byte)11);
                  }
                  break;
               case 11:
                  if (this.motionEnded) {
                     this.setState((byte)18);
                  }
                  break;
               case 12:
                  this.idleEnd();
                  break;
               case 13:
                  this.checkNearPlayer();
                  break;
               case 18:
                  // refills its health, then carries on as the next form
                  this.health = this.health + this.maxHealth / 30L;
                  if (this.health > this.maxHealth) {
                     this.health = this.maxHealth;
                  }

                  Effects.updateBar(this.health, this.prevHealth, this.maxHealth, this.bossType);
                  // bossType changes before setState(12) so that the rise motion is looked up for
                  // type 6; setMotion serves types 2 and 6 from the same skeleton tables.
                  if (this.health >= this.maxHealth) {
                     this.bossType = 6;
                     this.setState((byte)12);
                  }
                  break;
               default:
                  break;
            }

            this.checkPlayerHit();
            break;
         case 3:
            // Type 3 runs its deciding and walking through walkAndAttack and walkWait, and uses
            // checkPlayerHitAlt, which can send it into the state 7 dodge.
            switch (this.state) {
               case 0:
                  break update;
               case 1:
                  this.walkAndAttack();
                  break;
               case 2:
                  this.walkWait();
                  break;
               case 3:
                  this.firstMelee();
                  break;
               case 4:
                  this.secondMelee();
                  break;
               case 5:
                  this.thirdMelee();
                  break;
               case 6:
                  this.advanceRecoil();
                  break;
               case 7:
                  // The dodge ends in a first melee (state 3) through advanceDodge.
                  this.advanceDodge();
                  break;
               case 8:
                  this.advanceSlide();
                  break;
               case 9:
                  this.tickAttackTimer();
                  break;
               case 10:
                  // Like type 2, type 3 revives through 11 and 18 without adding score; the score
                  // comes only from the type 4 it becomes.
                  this.advanceDefeat();
                  if (this.motionEnded) {
                     this.setState((byte)11);
                  }
                  break;
               case 11:
                  if (this.motionEnded) {
                     this.setState((byte)18);
                  }
                  break;
               case 12:
                  this.idleEnd();
                  break;
               case 13:
                  this.checkNearPlayer();
                  break;
               case 17:
                  // Two swings. The first uses strike and turns to face the player before the
                  // second, which uses hurt. inMidFrames spans five indices, so each swing can hit
                  // on up to five ticks.
                  this.advanceCombo();
                  switch (this.specialPhase) {
                     case 0:
                        if (this.inMidFrames() && this.hitsPlayer()) {
                           Player.current().strike(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.updateFacing();
                           this.setSpecialPhase((byte)1);
                        }
                        break;
                     case 1:
                        if (this.inMidFrames() && this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setState((byte)1);
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               case 18:
                  // refills its health, then carries on as the next form
                  this.health = this.health + this.maxHealth / 30L;
                  if (this.health > this.maxHealth) {
                     this.health = this.maxHealth;
                  }

                  Effects.updateBar(this.health, this.prevHealth, this.maxHealth, this.bossType);
                  if (this.health >= this.maxHealth) {
                     this.bossType = 4;
                     this.setState((byte)12);
                  }
                  break;
               default:
                  break;
            }

            this.checkPlayerHitAlt();
            break;
         case 4:
            // Type 4 shares type 3's state logic, except that defeat leads through 11 to removal
            // and its combo has four swings: three with strike and a last one with hurt.
            switch (this.state) {
               case 0:
                  break update;
               case 1:
                  this.walkAndAttack();
                  break;
               case 2:
                  this.walkWait();
                  break;
               case 3:
                  this.firstMelee();
                  break;
               case 4:
                  this.secondMelee();
                  break;
               case 5:
                  this.thirdMelee();
                  break;
               case 6:
                  this.advanceRecoil();
                  break;
               case 7:
                  this.advanceDodge();
                  break;
               case 8:
                  this.advanceSlide();
                  break;
               case 9:
                  this.tickAttackTimer();
                  break;
               case 10:
                  // The score is added when the defeat motion ends; the boss then waits for motion
                  // 11 to end before it stops drawing and is deactivated.
                  this.advanceDefeat();
                  if (this.motionEnded) {
                     this.setState((byte)11);
                     Player.addScore(this.extras[IDX_SCORE]);
                  }
                  break;
               case 11:
                  if (this.motionEnded) {
                     this.setState((byte)0);
                     this.active = false;
                  }
                  break;
               case 12:
                  this.idleEnd();
                  break;
               case 13:
                  this.checkNearPlayer();
                  break;
               case 17:
                  this.advanceCombo();
                  switch (this.specialPhase) {
                     case 0:
                        if (this.inMidFrames() && this.hitsPlayer()) {
                           Player.current().strike(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.updateFacing();
                           this.setSpecialPhase((byte)1);
                        }
                        break;
                     case 1:
                        if (this.inMidFrames() && this.hitsPlayer()) {
                           Player.current().strike(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.updateFacing();
                           this.setSpecialPhase((byte)2);
                        }
                        break;
                     case 2:
                        if (this.inMidFrames() && this.hitsPlayer()) {
                           Player.current().strike(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.updateFacing();
                           this.setSpecialPhase((byte)3);
                        }
                        break;
                     case 3:
                        if (this.inMidFrames() && this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setState((byte)1);
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }

            this.checkPlayerHitAlt();
            break;
         case 5:
            // Type 5 uses its own melee hit windows instead of firstMelee, secondMelee and
            // thirdMelee: 5 indices for the first, 8 for the second and 3 for the third, each
            // ending one index before the last frame.
            switch (this.state) {
               case 0:
                  break update;
               case 1:
                  this.updateFacing();
                  if (this.tickDelay(5)) {
                     this.chooseAttackMode();
                     Assets.randomInt(10);
                  }

                  if (!this.touchesPlayer()) {
                     switch (this.attackMode) {
                        case 0:
                           this.faceTowardPlayer();
                           this.chooseDirection();
                           this.pickWaitLimit();
                           this.faceDirection = this.nextDirection;
                           if (this.motionEnded) {
                              this.setState((byte)2);
                           }
                           break;
                        case 1:
                           if (this.motionEnded) {
                              this.setState((byte)1);
                           }
                           break;
                        case 2:
                           this.attackMode = 1;
                           this.setState((byte)3);
                           break;
                        default:
                           break;
                     }
                  }

                  this.decMeleeCounter(0);
                  this.decMeleeCounter(1);
                  this.decMeleeCounter(2);
                  if (this.resetMeleeCounterIfExpired(0, attackCooldownA)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)3);
                     }
                  } else if (this.resetMeleeCounterIfExpired(1, attackCooldownB)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)4);
                     }
                  } else if (this.resetMeleeCounterIfExpired(2, attackCooldownC) && this.touchesPlayer()) {
                     this.setState((byte)5);
                  }

                  // counters slot 0 times the lunge. It resets at most once every 21 ticks spent
                  // in states 1 and 2 and, if the player touches the body box, starts state 16
                  // over any melee chosen above.
                  this.decCounter(0);
                  if (this.resetCounterIfExpired(0, 20) && this.touchesPlayer()) {
                     this.setState((byte)16);
                  }
                  break;
               case 2:
                  this.updateFacing();
                  if (this.touchesPlayer()) {
                     this.setState((byte)1);
                  }

                  this.decMeleeCounter(0);
                  this.decMeleeCounter(1);
                  this.decMeleeCounter(2);
                  this.decCounter(0);
                  if (this.resetCounterIfExpired(0, 20) && this.touchesPlayer()) {
                     this.setState((byte)16);
                  }

                  if (this.countDown(this.waitLimit)) {
                     this.moveInDirection(this.faceDirection, 1);
                  } else if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 3:
                  this.advanceFirstMelee();
                  if (this.frameIndex3 >= this.motionFrames3.length - 6 && this.frameIndex3 <= this.motionFrames3.length - 2 && this.touchesPlayer()) {
                     Player.current().knockBack(this.kind, this.extras[IDX_DAMAGE]);
                  }

                  if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 4:
                  this.advanceSecondMelee();
                  if (this.frameIndex3 >= this.motionFrames3.length - 9 && this.frameIndex3 <= this.motionFrames3.length - 2 && this.touchesPlayer()) {
                     Player.current().strike(this.kind, this.extras[IDX_DAMAGE]);
                  }

                  if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 5:
                  this.advanceThirdMelee();
                  if (this.frameIndex3 >= this.motionFrames3.length - 4 && this.frameIndex3 <= this.motionFrames3.length - 2 && this.touchesPlayer()) {
                     if (this.kind == 2) {
                        Player.current().setFacing((byte)3);
                     } else {
                        Player.current().setFacing((byte)2);
                     }

                     Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                  }

                  if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 6:
                  this.advanceRecoil();
                  break;
               case 7:
                  this.advanceDodge();
                  break;
               case 8:
                  this.advanceSlide();
                  break;
               case 9:
                  this.tickAttackTimer();
                  break;
               case 10:
                  this.advanceDefeat();
                  if (this.motionEnded) {
                     this.setState((byte)11);
                     Player.addScore(this.extras[IDX_SCORE]);
                  }
                  break;
               case 11:
                  if (this.motionEnded) {
                     this.setState((byte)0);
                     this.active = false;
                  }
                  break;
               case 12:
                  this.idleEnd();
                  break;
               case 13:
                  this.checkNearPlayer();
                  break;
               case 16:
                  // lungeSteps give a forward lunge during type 5's state 16. The index is reset on
                  // entry by setState.
                  int cursor = this.lungeStepIndex < this.lungeSteps.length ? this.lungeSteps[this.lungeStepIndex++] : 0;
                  if (this.kind == 2) {
                     this.moveBy(-cursor, 0);
                  } else {
                     this.moveClamped(cursor, 0);
                  }

                  if (this.frameIndex3 >= this.motionFrames3.length - 4 && this.frameIndex3 <= this.motionFrames3.length - 2 && this.touchesPlayer()) {
                     Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                  }

                  if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               default:
                  break;
            }

            this.checkPlayerHit();
            break;
         case 6:
            // Type 6 is reached from type 2's revival. It decides like type 5, but its extra timer
            // is the combo: counters slot 0 resets every 41 ticks in states 1 and 2 and starts
            // state 17 when the player is in vertical range.
            switch (this.state) {
               case 0:
                  break update;
               case 1:
                  this.updateFacing();
                  if (this.tickDelay(5)) {
                     this.chooseAttackMode();
                     Assets.randomInt(10);
                  }

                  if (!this.touchesPlayer()) {
                     switch (this.attackMode) {
                        case 0:
                           this.faceTowardPlayer();
                           this.chooseDirection();
                           this.pickWaitLimit();
                           this.faceDirection = this.nextDirection;
                           if (this.motionEnded) {
                              this.setState((byte)2);
                           }
                           break;
                        case 1:
                           if (this.motionEnded) {
                              this.setState((byte)1);
                           }
                           break;
                        case 2:
                           this.attackMode = 1;
                           this.setState((byte)3);
                           break;
                        default:
                           break;
                     }
                  }

                  this.decMeleeCounter(0);
                  this.decMeleeCounter(1);
                  this.decMeleeCounter(2);
                  if (this.resetMeleeCounterIfExpired(0, attackCooldownA)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)3);
                     }
                  } else if (this.resetMeleeCounterIfExpired(1, attackCooldownB)) {
                     if (this.touchesPlayer()) {
                        this.setState((byte)4);
                     }
                  } else if (this.resetMeleeCounterIfExpired(2, attackCooldownC) && this.touchesPlayer()) {
                     this.setState((byte)5);
                  }

                  this.decCounter(0);
                  if (this.resetCounterIfExpired(0, 40) && this.skeletonInVerticalRange()) {
                     this.setState((byte)17);
                  }
                  break;
               case 2:
                  this.updateFacing();
                  if (this.touchesPlayer()) {
                     this.setState((byte)1);
                  }

                  this.decMeleeCounter(0);
                  this.decMeleeCounter(1);
                  this.decMeleeCounter(2);
                  this.decCounter(0);
                  if (this.resetCounterIfExpired(0, 40) && this.skeletonInVerticalRange()) {
                     this.setState((byte)17);
                  }

                  if (this.countDown(this.waitLimit)) {
                     this.moveInDirection(this.faceDirection, 1);
                  } else if (this.motionEnded) {
                     this.setState((byte)1);
                  }
                  break;
               case 3:
                  this.firstMelee();
                  break;
               case 4:
                  this.secondMelee();
                  break;
               case 5:
                  this.thirdMelee();
                  break;
               case 6:
                  this.advanceRecoil();
                  break;
               case 7:
                  this.advanceDodge();
                  break;
               case 8:
                  this.advanceSlide();
                  break;
               case 9:
                  this.tickAttackTimer();
                  break;
               case 10:
                  this.advanceDefeat();
                  if (this.motionEnded) {
                     this.setState((byte)11);
                     Player.addScore(this.extras[IDX_SCORE]);
                  }
                  break;
               case 11:
                  if (this.motionEnded) {
                     this.setState((byte)0);
                     this.active = false;
                  }
                  break;
               case 12:
                  this.idleEnd();
                  break;
               case 13:
                  this.checkNearPlayer();
                  break;
               case 17:
                  // Type 6's three swings have no frame window, so every tick of a swing on which
                  // hitsPlayer reports true calls hurt.
                  this.advanceCombo();
                  switch (this.specialPhase) {
                     case 0:
                        if (this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setSpecialPhase((byte)1);
                        }
                        break;
                     case 1:
                        if (this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setSpecialPhase((byte)2);
                        }
                        break;
                     case 2:
                        if (this.hitsPlayer()) {
                           Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
                        }

                        if (this.motionEnded) {
                           this.setState((byte)1);
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }

            this.checkPlayerHit();
            break;
         default:
            break;
      }

      // Frame advance shared by all types. frameId takes the index from before the step, so the
      // state logic above and render both see the frame that was current when this tick began.
      if (this.motionFrames3 == null) {
         Assets.logError("boss.nextFrame() error: m_motion[] is null!");
      } else {
         this.frameId = this.motionFrames3[this.frameIndex3];
         if (this.flipping) {
            this.flipDelay--;
            if (this.flipDelay == 0) {
               this.flipping = false;
               this.frameIndex3++;
            }
         } else {
            this.frameIndex3++;
         }

         // After the wrap, motionEnded stays set until the next setMotion, and the motion loops
         // again from 0.
         if (this.frameIndex3 >= this.motionFrames3.length) {
            this.frameIndex3 = 0;
            this.motionEnded = true;
         }

         if (this.frameIndex3 < 0) {
            this.frameIndex3 = 0;
         }

         this.frameCount++;
         if (this.frameCount > 2147483637) {
            this.frameCount = 0;
         }
      }

      // These run in every state, including 0, after the frame has moved.
      this.advanceEffect();
      this.advanceHit();
      this.updateNumberAnim();
   }

   /**
    * Draws nothing when the boss is inactive or posX is out of view. In most states layer is first
    * set to posY, so the shadow sits under the body. States that leave layer alone keep the shadow
    * at the last grounded y, which lets type 1's drop attack keep its shadow on the ground while
    * posY rises.
    */
   public final void render(Graphics g) {
      if (!this.active) {
         return;
      }

      if (TileMap.isXInView(this.posX)) {
         // break draw skips the body and shadow in state 0, but the effect, hit and number drawing
         // after the switch still runs.
         draw:
         switch (this.bossType) {
            case 0:
               switch (this.state) {
                  case 0:
                     break draw;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                  case 11:
                  case 12:
                  case 13:
                  case 17:
                     this.layer = this.posY;
                     break;
                  default:
                     break;
               }

               Actor.drawShadingLarge(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
               Assets.drawFrame(Monster.golemImages, g, Monster.golemFrames[this.frameId], Monster.golemData, this.posX - TileMap.cameraX, this.posY - TileMap.cameraY, 0, this.mirrored);
               break;
            case 1:
               switch (this.state) {
                  case 0:
                     break draw;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                  case 12:
                  case 13:
                  case 15:
                     this.layer = this.posY;
                     Actor.drawShadingLarge(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
                     break;
                  case 8:
                  case 10:
                     Actor.drawShadingLarge(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
                     break;
                  case 11:
                     this.layer = this.posY;
                     break;
                  case 16:
                     // During the drop attack the small shadow shows while rising and falling, the
                     // large one after landing, and none while tracking.
                     switch (this.attackPhase) {
                        case 0:
                           Actor.drawShadingSmall(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
                           break;
                        case 2:
                           Actor.drawShadingSmall(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
                           break;
                        case 3:
                        case 4:
                           Actor.drawShadingLarge(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
                           break;
                        default:
                           break;
                     }
                     break;
                  case 17:
                     this.layer = this.posY;
                     Actor.drawShadingSmall(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
                     break;
                  default:
                     break;
               }

               Assets.drawFrame(Monster.catwomenImages, g, Monster.catwomenFrames[this.frameId], Monster.catwomenData, this.posX - TileMap.cameraX, this.posY - TileMap.cameraY, 0, this.mirrored);
               break;
            case 2:
               switch (this.state) {
                  case 0:
                     break draw;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                  case 12:
                  case 13:
                  case 17:
                     this.layer = this.posY;
                     break;
                  default:
                     break;
               }

               Actor.drawShadingMedium(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
               // getScreenX and getScreenY give the same camera-relative position that the other
               // types compute inline.
               Assets.drawFrame(Monster.skeletonImages, g, Monster.skeletonFrames[this.frameId], Monster.skeletonData, this.getScreenX(), this.getScreenY(), 0, this.mirrored);
               break;
            case 3:
            case 4:
               switch (this.state) {
                  case 0:
                     break draw;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                  case 11:
                  case 12:
                  case 13:
                  case 17:
                  case 18:
                     this.layer = this.posY;
                     break;
                  default:
                     break;
               }

               Actor.drawShadingLarge(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
               Assets.drawFrame(knightImages, g, knightFrameTable[this.frameId], knightData, this.posX - TileMap.cameraX, this.posY - TileMap.cameraY, 0, this.mirrored);
               break;
            case 5:
               switch (this.state) {
                  case 0:
                     break draw;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                  case 11:
                  case 12:
                  case 13:
                  case 17:
                  case 18:
                     this.layer = this.posY;
                     break;
                  default:
                     break;
               }

               Actor.drawShadingLarge(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
               Assets.drawFrame(Player.roleImages, g, Player.roleFrames[this.frameId], Player.roleData, this.posX - TileMap.cameraX, this.posY - TileMap.cameraY, 0, this.mirrored);
               break;
            case 6:
               switch (this.state) {
                  case 0:
                     break draw;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 9:
                  case 11:
                  case 12:
                  case 13:
                  case 17:
                  case 18:
                     this.layer = this.posY;
                     break;
                  default:
                     break;
               }

               Actor.drawShadingSmall(g, this.posX - TileMap.cameraX, this.layer - TileMap.cameraY);
               Assets.drawFrame(Monster.skeletonImages, g, Monster.skeletonFrames[this.frameId], Monster.skeletonData, this.getScreenX(), this.getScreenY(), 0, this.mirrored);
               break;
            default:
               break;
         }

         // Drawn after the body so they overlay it.
         this.drawEffect(g);
         this.drawHit(g);
         this.drawNumber(g);
      }
   }

   /**
    * Stores the new state and, for the current type, loads its motion and zeroes the step index
    * the state reads. A state with no case for the type keeps the motion already playing. Types 1,
    * 3, 4 and 6 enter state 17 through setSpecialPhase, and type 1 enters state 16 through
    * setAttackPhase; those methods pick the motion.
    */
   private void setState(byte state) {
      this.state = state;

      switch (this.bossType) {
         case 0:
            switch (this.state) {
               case 0:
                  this.setMotion((byte)8);
                  break;
               case 1:
                  this.setMotion((byte)8);
                  break;
               case 2:
                  this.setMotion((byte)9);
                  break;
               case 3:
                  this.setMotion((byte)16);
                  break;
               case 4:
                  this.setMotion((byte)16);
                  break;
               case 5:
                  this.setMotion((byte)10);
                  break;
               case 6:
                  this.recoilStepIndex = 0;
                  this.setMotion((byte)11);
                  break;
               case 8:
                  this.slideStepIndex = 0;
                  this.setMotion((byte)12);
                  break;
               case 9:
                  this.setMotion((byte)14);
                  break;
               case 10:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)13);
                  break;
               case 12:
                  this.setMotion((byte)15);
                  break;
               case 13:
                  this.setMotion((byte)8);
                  break;
               default:
                  break;
            }
            break;
         case 1:
            switch (this.state) {
               case 0:
                  this.setMotion((byte)8);
                  break;
               case 1:
                  this.setMotion((byte)8);
                  break;
               case 2:
                  this.setMotion((byte)9);
                  break;
               case 3:
                  this.setMotion((byte)10);
                  break;
               case 4:
                  this.setMotion((byte)10);
                  break;
               case 5:
                  this.setMotion((byte)10);
                  break;
               case 6:
                  this.recoilStepIndex = 0;
                  this.setMotion((byte)11);
                  break;
               case 8:
                  this.slideStepIndex = 0;
                  this.setMotion((byte)12);
                  break;
               case 9:
                  this.setMotion((byte)14);
                  break;
               case 10:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)13);
                  break;
               case 12:
                  this.setMotion((byte)15);
                  break;
               case 13:
                  this.setMotion((byte)8);
                  break;
               case 15:
                  this.setMotion((byte)9);
                  break;
               case 16:
                  this.setAttackPhase((byte)0);
                  break;
               case 17:
                  this.setSpecialPhase((byte)0);
                  break;
               default:
                  break;
            }
            break;
         case 2:
            switch (this.state) {
               case 0:
                  this.setMotion((byte)8);
                  break;
               case 1:
                  this.setMotion((byte)8);
                  break;
               case 2:
                  this.setMotion((byte)9);
                  break;
               case 3:
                  this.setMotion((byte)10);
                  break;
               case 4:
                  this.setMotion((byte)10);
                  break;
               case 5:
                  this.setMotion((byte)10);
                  break;
               case 6:
                  this.recoilStepIndex = 0;
                  this.setMotion((byte)11);
                  break;
               case 8:
                  this.slideStepIndex = 0;
                  this.setMotion((byte)12);
                  break;
               case 9:
                  this.setMotion((byte)14);
                  break;
               case 10:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)12);
                  break;
               case 11:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)14);
                  break;
               case 12:
                  this.setMotion((byte)15);
                  break;
               case 13:
                  this.setMotion((byte)8);
                  break;
               // Type 2 revives here instead of dying. Its health restarts at 10, maxHealth and the
               // shared cooldowns are replaced, and the refill in updateState state 18 raises
               // health back to maxHealth.
               case 18:
                  this.walkSpeedX = 15;
                  this.walkSpeedY = 8;
                  this.health = 10L;
                  this.maxHealth = 30000L;
                  attackCooldownA = 100;
                  attackCooldownB = 30;
                  attackCooldownC = 25;
                  this.extras[IDX_DAMAGE] = 120;
                  this.setMotion((byte)14);
                  break;
               default:
                  break;
            }
            break;
         case 3:
            switch (this.state) {
               case 0:
                  this.setMotion((byte)0);
                  break;
               case 1:
                  this.setMotion((byte)0);
                  break;
               case 2:
                  this.setMotion((byte)1);
                  break;
               // All three knight melees play one motion; only the Player calls in firstMelee,
               // secondMelee and thirdMelee differ, and the knight types get step 0 from the melee
               // step tables.
               case 3:
               case 4:
               case 5:
                  this.setMotion((byte)2);
                  break;
               case 6:
                  this.recoilStepIndex = 0;
                  this.setMotion((byte)3);
                  break;
               case 7:
                  this.dodgeStepIndex = 0;
                  this.setMotion((byte)8);
                  break;
               case 8:
                  this.slideStepIndex = 0;
                  this.setMotion((byte)4);
                  break;
               case 9:
               case 11:
                  this.setMotion((byte)5);
                  break;
               case 10:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)4);
                  break;
               case 12:
                  this.setMotion((byte)6);
                  break;
               case 13:
                  this.setMotion((byte)0);
                  break;
               case 17:
                  this.setSpecialPhase((byte)0);
                  break;
               case 18:
                  // Type 3's revival sets the stats of its type 4 form: health 10 refilling to
                  // 20000, damage 200, and cooldowns 45, 30 and 20 written to the shared statics.
                  this.walkSpeedX = 15;
                  this.walkSpeedY = 8;
                  this.health = 10L;
                  this.maxHealth = 20000L;
                  attackCooldownA = 45;
                  attackCooldownB = 30;
                  attackCooldownC = 20;
                  this.extras[IDX_DAMAGE] = 200;
                  this.setMotion((byte)5);
                  break;
               default:
                  break;
            }
            break;
         case 4:
            switch (this.state) {
               case 0:
                  this.setMotion((byte)8);
                  break;
               case 1:
                  this.setMotion((byte)9);
                  break;
               case 2:
                  this.setMotion((byte)10);
                  break;
               case 3:
               case 4:
               case 5:
                  this.setMotion((byte)11);
                  break;
               case 6:
                  this.recoilStepIndex = 0;
                  this.setMotion((byte)12);
                  break;
               case 7:
                  this.dodgeStepIndex = 0;
                  this.setMotion((byte)17);
                  break;
               case 8:
                  this.slideStepIndex = 0;
                  this.setMotion((byte)13);
                  break;
               case 9:
                  this.setMotion((byte)14);
                  break;
               case 10:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)4);
                  break;
               case 11:
                  this.setMotion((byte)14);
                  break;
               case 12:
                  this.setMotion((byte)15);
                  break;
               case 13:
                  this.setMotion((byte)9);
                  break;
               case 17:
                  this.setSpecialPhase((byte)0);
                  break;
               default:
                  break;
            }
            break;
         case 5:
            switch (this.state) {
               case 0:
                  this.setMotion((byte)0);
                  break;
               case 1:
                  this.setMotion((byte)1);
                  break;
               case 2:
                  this.setMotion((byte)2);
                  break;
               case 3:
                  // Types 5 and 6 reset the melee step indices on entry because their advance
                  // methods read those tables.
                  this.firstMeleeStepIndex = 0;
                  this.setMotion((byte)7);
                  break;
               case 4:
                  this.secondMeleeStepIndex = 0;
                  this.setMotion((byte)10);
                  break;
               case 5:
                  this.thirdMeleeStepIndex = 0;
                  this.setMotion((byte)15);
                  break;
               case 6:
                  this.recoilStepIndex = 0;
                  this.setMotion((byte)17);
                  break;
               case 8:
                  this.slideStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               case 9:
               case 11:
                  this.setMotion((byte)19);
                  break;
               case 10:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               case 12:
                  this.setMotion((byte)20);
                  break;
               case 13:
                  this.setMotion((byte)1);
                  break;
               case 16:
                  this.lungeStepIndex = 0;
                  this.setMotion((byte)14);
                  break;
               default:
                  break;
            }
            break;
         case 6:
            switch (this.state) {
               case 0:
                  this.setMotion((byte)16);
                  break;
               case 1:
                  this.setMotion((byte)16);
                  break;
               case 2:
                  this.setMotion((byte)17);
                  break;
               case 3:
                  this.firstMeleeStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               case 4:
                  this.secondMeleeStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               case 5:
                  this.thirdMeleeStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               case 6:
                  this.recoilStepIndex = 0;
                  this.setMotion((byte)19);
                  break;
               case 8:
                  this.slideStepIndex = 0;
                  this.setMotion((byte)20);
                  break;
               case 9:
               case 11:
                  this.setMotion((byte)21);
                  break;
               case 10:
                  this.defeatStepIndex = 0;
                  this.setMotion((byte)20);
                  break;
               case 12:
                  this.setMotion((byte)22);
                  break;
               case 13:
                  this.setMotion((byte)16);
                  break;
               case 17:
                  this.setSpecialPhase((byte)0);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Only type 1 has phases. Phases 0 and 2 reset the speeds to 60 and 1 before the rise and the
    * fall; phases 3 and 4 pick the landing motion after a hit or a miss.
    */
   private final void setAttackPhase(byte phase) {
      this.attackPhase = phase;

      switch (this.bossType) {
         case 1:
            switch (this.attackPhase) {
               case 0:
                  sweepDistance = 60;
                  sweepScale = 1;
                  this.setMotion((byte)18);
                  break;
               case 1:
                  this.setMotion((byte)15);
                  break;
               case 2:
                  sweepDistance = 60;
                  sweepScale = 1;
                  this.setMotion((byte)18);
                  break;
               case 3:
                  this.setMotion((byte)19);
                  break;
               case 4:
                  this.setMotion((byte)14);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Each phase restarts comboStepIndex, so every swing of the combo replays the
    * same forward motion.
    */
   private final void setSpecialPhase(byte phase) {
      this.specialPhase = phase;

      switch (this.bossType) {
         case 1:
            switch (this.specialPhase) {
               case 0:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)10);
                  break;
               case 1:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)10);
                  break;
               case 2:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)10);
                  break;
               default:
                  break;
            }
            break;
         case 3:
            switch (this.specialPhase) {
               case 0:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)7);
                  break;
               case 1:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)7);
                  break;
               default:
                  break;
            }
            break;
         case 4:
            switch (this.specialPhase) {
               case 0:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)16);
                  break;
               case 1:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)16);
                  break;
               case 2:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)16);
                  break;
               case 3:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)16);
                  break;
               default:
                  break;
            }
            break;
         case 6:
            switch (this.specialPhase) {
               case 0:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               case 1:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               case 2:
                  this.comboStepIndex = 0;
                  this.setMotion((byte)18);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Switches to a motion from the current type's table, starting at frame 0 with motionEnded
    * cleared. The index is checked against the length of the type's frame table before the motion
    * table is read. When the check fails, the error is logged and the current motion, index and
    * motionEnded stay as they were. Types 2 and 6 share the skeleton tables, and types 3 and 4 the
    * knight tables.
    */
   private final void setMotion(byte index) {
      switch (this.bossType) {
         case 0:
            if (index < 0 || index > Monster.golemFrames.length - 1) {
               Assets.logError(new StringBuffer().append("石头人   motionIndex==").append(index).toString());
               return;
            }

            this.motionEnded = false;
            this.motionFrames3 = Monster.golemMotions[index];
            this.frameIndex3 = 0;
            this.frameId = this.motionFrames3[this.frameIndex3];
            this.frameCount = 0;
            break;
         case 1:
            if (index < 0 || index > Monster.catwomenFrames.length - 1) {
               Assets.logError(new StringBuffer().append("猫女   motionIndex==").append(index).toString());
               return;
            }

            this.motionEnded = false;
            this.motionFrames3 = Monster.catwomenMotions[index];
            this.frameIndex3 = 0;
            this.frameId = this.motionFrames3[this.frameIndex3];
            this.frameCount = 0;
            break;
         case 2:
         case 6:
            if (index < 0 || index > Monster.skeletonFrames.length - 1) {
               Assets.logError(new StringBuffer().append("骷髅兵   motionIndex==").append(index).toString());
               return;
            }

            this.motionEnded = false;
            this.motionFrames3 = Monster.skeletonMotions[index];
            this.frameIndex3 = 0;
            this.frameId = this.motionFrames3[this.frameIndex3];
            this.frameCount = 0;
            break;
         case 3:
         case 4:
            if (index < 0 || index > knightFrameTable.length - 1) {
               Assets.logError(new StringBuffer().append("武士   motionIndex==").append(index).toString());
               return;
            }

            this.motionEnded = false;
            this.motionFrames3 = knightMotionTable[index];
            this.frameIndex3 = 0;
            this.frameId = this.motionFrames3[this.frameIndex3];
            this.frameCount = 0;
            break;
         case 5:
            if (index < 0 || index > Player.roleFrames.length - 1) {
               Assets.logError(new StringBuffer().append("镜像   motionIndex==").append(index).toString());
               return;
            }

            this.motionEnded = false;
            this.motionFrames3 = Player.roleMotions[index];
            this.frameIndex3 = 0;
            this.frameId = this.motionFrames3[this.frameIndex3];
            this.frameCount = 0;
            break;
         default:
            break;
      }
   }

   /**
    * Deciding state for types 3 and 4. It uses the same decision and melee cooldowns as the other
    * types' state 1, plus counters slot 0, which resets every 31 ticks spent in states 1 and 2 and
    * starts the state 17 combo when knightInVerticalRange holds.
    */
   private final void walkAndAttack() {
      this.updateFacing();
      if (this.tickDelay(5)) {
         this.chooseAttackMode();
         Assets.randomInt(10);
      }

      if (this.touchesPlayer()) {
         if (this.motionEnded) {
            this.setState((byte)1);
         }
      } else {
         switch (this.attackMode) {
            case 0:
               this.faceTowardPlayer();
               this.chooseDirection();
               this.pickWaitLimit();
               this.faceDirection = this.nextDirection;
               if (this.motionEnded) {
                  this.setState((byte)2);
               }
               break;
            case 1:
               if (this.motionEnded) {
                  this.setState((byte)1);
               }
               break;
            case 2:
               this.attackMode = 1;
               this.setState((byte)3);
               break;
            default:
               break;
         }
      }

      this.decMeleeCounter(0);
      this.decMeleeCounter(1);
      this.decMeleeCounter(2);
      if (this.resetMeleeCounterIfExpired(0, attackCooldownA)) {
         if (this.touchesPlayer()) {
            this.setState((byte)3);
         }
      } else if (this.resetMeleeCounterIfExpired(1, attackCooldownB)) {
         if (this.touchesPlayer()) {
            this.setState((byte)4);
         }
      } else if (this.resetMeleeCounterIfExpired(2, attackCooldownC)) {
         if (this.touchesPlayer()) {
            this.setState((byte)5);
         }
      }

      this.decCounter(0);
      if (this.resetCounterIfExpired(0, 30)) {
         if (this.knightInVerticalRange()) {
            this.setState((byte)17);
         }
      }
   }

   /**
    * Shared first melee: it advances the step table, calls knockBack in the last-frames window
    * while the body box touches the player, and returns to state 1 when the motion ends. The
    * window covers two indices, so the call can land on two ticks.
    */
   private final void firstMelee() {
      this.advanceFirstMelee();
      if (this.inLastFrames()) {
         if (this.touchesPlayer()) {
            Player.current().knockBack(this.kind, this.extras[IDX_DAMAGE]);
         }
      }

      if (this.motionEnded) {
         this.setState((byte)1);
      }
   }

   /**
    * Same shape as firstMelee, with strike in place of knockBack.
    */
   private final void secondMelee() {
      this.advanceSecondMelee();
      if (this.inLastFrames()) {
         if (this.touchesPlayer()) {
            Player.current().strike(this.kind, this.extras[IDX_DAMAGE]);
         }
      }

      if (this.motionEnded) {
         this.setState((byte)1);
      }
   }

   /**
    * Same shape again; before calling hurt it turns the player with setFacing, passing 3 when kind
    * is 2 and 2 otherwise.
    */
   private final void thirdMelee() {
      this.advanceThirdMelee();
      if (this.inLastFrames()) {
         if (this.touchesPlayer()) {
            if (this.kind == 2) {
               Player.current().setFacing((byte)3);
            } else {
               Player.current().setFacing((byte)2);
            }

            Player.current().hurt(this.kind, this.extras[IDX_DAMAGE]);
         }
      }

      if (this.motionEnded) {
         this.setState((byte)1);
      }
   }

   /**
    * The step tables give a per-frame x step. Once the index passes the table end, the step is 0.
    * Here a positive step moves toward the facing side, and moveClamped may redirect faceDirection
    * near an edge.
    */
   private final void advanceFirstMelee() {
      // Types other than 5 and 6 get step 0 but still go through moveClamped when kind is not 2,
      // so the edge check can still turn faceDirection.
      int cursor = 0;

      switch (this.bossType) {
         case 5:
            cursor = this.firstMeleeStepIndex < this.roleFirstMeleeSteps.length ? this.roleFirstMeleeSteps[this.firstMeleeStepIndex++] : 0;
            break;
         case 6:
            cursor = this.firstMeleeStepIndex < this.skeletonFirstMeleeSteps.length ? this.skeletonFirstMeleeSteps[this.firstMeleeStepIndex++] : 0;
            break;
         default:
            break;
      }

      if (this.kind == 2) {
         this.moveBy(-cursor, 0);
      } else {
         this.moveClamped(cursor, 0);
      }
   }

   private final void advanceSecondMelee() {
      int cursor = 0;

      switch (this.bossType) {
         case 5:
            cursor = this.secondMeleeStepIndex < this.roleSecondMeleeSteps.length ? this.roleSecondMeleeSteps[this.secondMeleeStepIndex++] : 0;
            break;
         case 6:
            cursor = this.secondMeleeStepIndex < this.skeletonSecondMeleeSteps.length ? this.skeletonSecondMeleeSteps[this.secondMeleeStepIndex++] : 0;
            break;
         default:
            break;
      }

      if (this.kind == 2) {
         this.moveBy(-cursor, 0);
      } else {
         this.moveClamped(cursor, 0);
      }
   }

   private final void advanceThirdMelee() {
      int cursor = 0;

      switch (this.bossType) {
         case 5:
            cursor = this.thirdMeleeStepIndex < this.roleThirdMeleeSteps.length ? this.roleThirdMeleeSteps[this.thirdMeleeStepIndex++] : 0;
            break;
         case 6:
            cursor = this.thirdMeleeStepIndex < this.skeletonThirdMeleeSteps.length ? this.skeletonThirdMeleeSteps[this.thirdMeleeStepIndex++] : 0;
            break;
         default:
            break;
      }

      if (this.kind == 2) {
         this.moveBy(-cursor, 0);
      } else {
         this.moveClamped(cursor, 0);
      }
   }

   /**
    * Walking state for types 3 and 4. It matches the other types' state 2, plus the combo timer
    * shared with walkAndAttack.
    */
   private final void walkWait() {
      this.updateFacing();
      if (this.touchesPlayer()) {
         this.setState((byte)1);
      }

      this.decMeleeCounter(0);
      this.decMeleeCounter(1);
      this.decMeleeCounter(2);
      this.decCounter(0);
      if (this.resetCounterIfExpired(0, 30)) {
         if (this.knightInVerticalRange()) {
            this.setState((byte)17);
         }
      }

      if (this.countDown(this.waitLimit)) {
         this.moveInDirection(this.faceDirection, 1);
      } else if (this.motionEnded) {
         this.setState((byte)1);
      }
   }

   /**
    * Counts calls in waitTicks. It returns true for the first limit calls after a reset and false
    * on the next call, which also restarts the count. For limit 8, calls 1 to 8 return true and
    * call 9 returns false.
    */
   private final boolean countDown(int limit) {
      this.waitTicks++;
      if (this.waitTicks > limit) {
         this.waitTicks = 0;
         return false;
      }
      return true;
   }

   /**
    * recoilSteps move away from the facing side (a recoil), using moveBy, so no edge redirection
    * applies.
    */
   private final void advanceRecoil() {
      int cursor = this.recoilStepIndex < this.recoilSteps.length ? this.recoilSteps[this.recoilStepIndex++] : 0;
      if (this.kind == 2) {
         this.moveBy(cursor, 0);
      } else {
         this.moveBy(-cursor, 0);
      }

      if (this.motionEnded) {
         this.setState((byte)1);
      }
   }

   /**
    * Dodge step for types that reach state 7. While Effects.isStageCleared is set, the whole step,
    * including the exit test, is skipped, so the dodge holds. When the motion ends the boss
    * counters with a first melee (state 3).
    */
   private void advanceDodge() {
      if (Effects.isStageCleared()) {
         return;
      }

      int cursor = 0;
      cursor += this.dodgeStepIndex < this.dodgeSteps.length ? this.dodgeSteps[this.dodgeStepIndex++] : 0;
      if (this.kind == 2) {
         this.moveBy(cursor, 0);
      } else {
         this.moveBy(-cursor, 0);
      }

      if (this.motionEnded) {
         this.setState((byte)3);
      }
   }

   /**
    * Looks for a landed player attack in states 1 to 6 only, so a boss that is dodging, sliding,
    * lying, rising, defeated or mid-combo cannot be hit here. A hit needs Player.getAttackDamage()
    * other than -1 and a Player hitTest pass on the box from offsets. A critical hit goes to
    * attackFar, and the flip hold and Player.holdFor(2) follow either way.
    */
   private void checkPlayerHit() {
      if (Effects.isStageCleared()) {
         return;
      }

      switch (this.state) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            if (this.flipping) {
               return;
            }

            if (Player.getAttackDamage() != -1) {
               if (Player.current().hitTest(this.posX, this.posY, this.offsets[2], this.offsets[3], this.offsets[4])) {
                  if (Player.isCriticalHit()) {
                     this.attackFar();
                  } else {
                     this.attackNear();
                  }

                  this.requestFlip(2);
                  Player.holdFor(2);
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Unlike checkPlayerHit, this runs while Effects.isStageCleared is set. A dodge (state 7) takes
    * no damage, but it still locks the player and starts a flip.
    */
   private void checkPlayerHitAlt() {
      switch (this.state) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            if (this.flipping) {
               return;
            }

            if (Player.getAttackDamage() != -1) {
               if (Player.current().hitTest(this.posX, this.posY, this.offsets[2], this.offsets[3], this.offsets[4])) {
                  // one time in five the hit is dodged
                  if (Assets.randomInt(10) < 2) {
                     this.setHitState((byte)3);
                     this.setState((byte)7);
                  } else {
                     this.setHitState((byte)1);
                     if (Player.isCriticalHit()) {
                        this.attackFar();
                     } else {
                        this.attackNear();
                     }
                  }

                  // Both outcomes hold the player and start the flip, so the next tick's check is
                  // skipped whether the hit was dodged or taken.
                  Player.holdFor(2);
                  this.requestFlip(2);
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Applies the player's attack damage as it is and shows the number with state 2. Only player
    * states 13 and 14 lead on to a reaction, through chooseBehavior or chooseBehaviorAlt; in any
    * other player state, the damage and the number are all that happen.
    */
   private final void attackNear() {
      Player.setAttackMode(2);
      this.takeDamage(Player.getAttackDamage());
      this.setNumberState((byte)2);
      Effects.clearEffects();
      switch (Player.getState()) {
         case 13:
            this.setHitState((byte)1);
            this.chooseBehavior();
            break;
         case 14:
            this.setHitState((byte)2);
            this.chooseBehaviorAlt();
            break;
         default:
            break;
      }
   }

   /**
    * Critical version of attackNear. The damage is doubled by the shift before damageScale is
    * taken off, so a 120 attack against type 0 costs 240 - 50 = 190 health. It also triggers the
    * screen effect and, for player state 14, a flash.
    */
   private final void attackFar() {
      Player.setAttackMode(2);
      this.takeDamage(Player.getAttackDamage() << 1);
      this.setNumberState((byte)4);
      Effects.clearEffects();
      switch (Player.getState()) {
         case 13:
            this.setHitState((byte)1);
            Effects.triggerEffect((byte)1);
            this.chooseBehavior();
            break;
         case 14:
            this.setHitState((byte)2);
            Effects.triggerEffect((byte)1);
            Effects.flash();
            this.chooseBehaviorAlt();
            break;
         default:
            break;
      }
   }

   /**
    * Each branch first checks for death, moving to state 10 (paused for most types). Otherwise it
    * may start a recoil state, and when getEffectState returns 0 it picks a hit effect.
    */
   private final void chooseBehavior() {
      switch (this.bossType) {
         case 0:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isFinisher()) {
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)3);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)3);
               return;
            }
            break;
         case 1:
            // Type 1 always reacts: a finisher starts the slide (8), and any other hit the
            // push-back (6).
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isFinisher()) {
               this.setState((byte)8);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)2);
                  return;
               }
            } else {
               this.setState((byte)6);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
                  return;
               }
            }
            break;
         case 2:
            // Type 2 is not paused at 0 health because its defeat leads into the revival.
            if (this.health <= 0L) {
               this.setState((byte)10);
               return;
            }

            if (Player.isFinisher()) {
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)3);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)3);
               return;
            }
            break;
         case 3:
            // Type 3 counts as defeated here at 100 health or less, while chooseBehaviorAlt uses
            // 0.
            if (this.health <= 100L) {
               this.setState((byte)10);
               return;
            }

            if (Player.isFinisher()) {
               this.setState((byte)6);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)1);
               return;
            }
            break;
         case 4:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isFinisher()) {
               this.setState((byte)6);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)1);
               return;
            }
            break;
         case 5:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isFinisher()) {
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)1);
               return;
            }
            break;
         case 6:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
            } else {
               if (Player.isFinisher()) {
                  if (this.getEffectState() == 0) {
                     this.setEffectState((byte)3);
                     return;
                  }
               } else if (this.getEffectState() == 0) {
                  this.setEffectState((byte)3);
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Reaction to player state 14. The same death test comes first. Player.isSpecial() then starts
    * a slide for types 0, 1, 2, 5 and 6 and a push-back for types 3 and 4, while type 1 also
    * pushes back on ordinary hits.
    */
   private final void chooseBehaviorAlt() {
      switch (this.bossType) {
         case 0:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isSpecial()) {
               this.setState((byte)8);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)4);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)3);
               return;
            }
            break;
         case 1:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isSpecial()) {
               this.setState((byte)8);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)2);
                  return;
               }
            } else {
               this.setState((byte)6);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
                  return;
               }
            }
            break;
         case 2:
            if (this.health <= 0L) {
               this.setState((byte)10);
               return;
            }

            if (Player.isSpecial()) {
               this.setState((byte)8);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)4);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)3);
               return;
            }
            break;
         case 3:
            if (this.health <= 0L) {
               this.setState((byte)10);
               return;
            }

            if (Player.isSpecial()) {
               this.setState((byte)6);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)1);
               return;
            }
            break;
         case 4:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isSpecial()) {
               this.setState((byte)6);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
                  return;
               }
            } else if (this.getEffectState() == 0) {
               this.setEffectState((byte)1);
               return;
            }
            break;
         case 5:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
               return;
            }

            if (Player.isSpecial()) {
               this.setState((byte)8);
               if (this.getEffectState() == 0) {
                  this.setEffectState((byte)1);
               }

               this.setState((byte)8);
               return;
            }

            if (this.getEffectState() == 0) {
               this.setEffectState((byte)1);
               return;
            }
            break;
         case 6:
            if (this.health <= 0L) {
               this.paused = true;
               this.setState((byte)10);
            } else {
               if (Player.isSpecial()) {
                  this.setState((byte)8);
                  if (this.getEffectState() == 0) {
                     this.setEffectState((byte)4);
                     return;
                  }
               } else if (this.getEffectState() == 0) {
                  this.setEffectState((byte)3);
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Subtracts amount less damageScale, never less than 0, and keeps that value in displayValue
    * for the number display. For example, 120 against type 1 (damageScale 30) shows and removes
    * 90, while 20 against type 0 shows 0 and leaves health unchanged.
    */
   private final void takeDamage(int amount) {
      this.displayValue = amount - this.damageScale;
      if (this.displayValue < 0) {
         this.displayValue = 0;
      }

      // prevHealth keeps the value from before the hit so the health bar can show the drop. Both
      // values go to 0 together once health runs out.
      this.prevHealth = this.health;
      this.health -= (long)this.displayValue;
      if (this.health <= 0L) {
         this.prevHealth = 0L;
         this.health = 0L;
      }

      Effects.updateBar(this.health, this.prevHealth, this.maxHealth, this.bossType);
   }

   /**
    * Timer for the lying state. A limit of 0 to 9 is drawn when none is set, and the state waits
    * until tickCount passes it; a drawn 0 expires on the same call. The rise (state 12) starts
    * only when an expiry meets an ended motion; otherwise a new limit is drawn on the next call,
    * so the boss lies for at least one full motion.
    */
   private final void tickAttackTimer() {
      int roll = Assets.randomInt(10);
      if (this.tickLimit == 0) {
         this.tickLimit = roll;
      }

      this.tickCount++;
      boolean expired;
      if (this.tickCount > this.tickLimit) {
         this.tickCount = 0;
         this.tickLimit = 0;
         expired = true;
      } else {
         expired = false;
      }

      if (expired) {
         if (this.motionEnded) {
            this.setState((byte)12);
         }
      }
   }

   /**
    * Moves the boss away from the facing side during the defeat motion, using the type's step
    * table; kind 2 moves right and any other kind left. Types 0, 5 and 6 get step 0 and stay put.
    */
   private final void advanceDefeat() {
      int step = 0;

      switch (this.bossType) {
         case 1:
            step = this.defeatStepIndex < this.catwomanDefeatSteps.length ? this.catwomanDefeatSteps[this.defeatStepIndex++] : 0;
            break;
         case 2:
            step = this.defeatStepIndex < this.skeletonDefeatSteps.length ? this.skeletonDefeatSteps[this.defeatStepIndex++] : 0;
            break;
         case 3:
         case 4:
            step = this.defeatStepIndex < this.knightDefeatSteps.length ? this.knightDefeatSteps[this.defeatStepIndex++] : 0;
            break;
         default:
            break;
      }

      if (this.kind == 2) {
         this.moveBy(step, 0);
      } else {
         this.moveBy(-step, 0);
      }
   }

   /**
    * Moves like advanceDefeat but with the slide tables, then lies down (state 9) when the slide
    * motion ends.
    */
   private final void advanceSlide() {
      int step = 0;

      switch (this.bossType) {
         case 1:
            step = this.slideStepIndex < this.catwomanSlideSteps.length ? this.catwomanSlideSteps[this.slideStepIndex++] : 0;
            break;
         case 2:
            step = this.slideStepIndex < this.skeletonSlideSteps.length ? this.skeletonSlideSteps[this.slideStepIndex++] : 0;
            break;
         case 3:
         case 4:
            step = this.slideStepIndex < this.knightSlideSteps.length ? this.knightSlideSteps[this.slideStepIndex++] : 0;
            break;
         default:
            break;
      }

      if (this.kind == 2) {
         this.moveBy(step, 0);
      } else {
         this.moveBy(-step, 0);
      }

      if (this.motionEnded) {
         this.setState((byte)9);
      }
   }

   /**
    * Used by the rising state 12: the boss returns to deciding (state 1) once the motion ends.
    */
   private final void idleEnd() {
      if (this.motionEnded) {
         this.setState((byte)1);
      }
   }

   /**
    * Stays put until the player comes within IDX_RADIUS of the boss centre, then starts fighting.
    * The test is skipped while Effects.isStageCleared is set.
    */
   private final void checkNearPlayer() {
      if (Effects.isStageCleared()) {
         return;
      }

      // With radius 84, the test square is 168 px on a side, centred on posX and posY.
      if (Assets.intersects(this.posX - this.extras[IDX_RADIUS], this.posY - this.extras[IDX_RADIUS], this.extras[IDX_RADIUS] << 1, this.extras[IDX_RADIUS] << 1, targetX - Player.bounds[2], targetY - Player.bounds[4], Player.bounds[2] + Player.bounds[3], Player.bounds[4] << 1)) {
         this.setState((byte)1);
      }
   }

   /**
    * Moves toward the facing side by the current swing's step, the opposite direction to
    * advanceDefeat; kind 2 moves left. Types 0, 2 and 5 have no table and do not move here.
    */
   private final void advanceCombo() {
      int step = 0;

      switch (this.bossType) {
         case 1:
            step = this.comboStepIndex < this.catwomanComboSteps.length ? this.catwomanComboSteps[this.comboStepIndex++] : 0;
            break;
         case 3:
         case 4:
            step = this.comboStepIndex < this.knightComboSteps.length ? this.knightComboSteps[this.comboStepIndex++] : 0;
            break;
         case 6:
            step = this.comboStepIndex < this.skeletonComboSteps.length ? this.skeletonComboSteps[this.comboStepIndex++] : 0;
            break;
         default:
            break;
      }

      if (this.kind == 2) {
         this.moveBy(-step, 0);
      } else {
         this.moveBy(step, 0);
      }
   }

   /**
    * Ends the drop attack once the landing motion ends, by turning toward the player and chaining
    * straight into the state 17 combo.
    */
   private void endSweep() {
      if (this.motionEnded) {
         this.updateFacing();
         this.setState((byte)17);
      }
   }

   /**
    * Faces whichever way the player is, judged by which side of Player.getHitX the boss's
    * screen x lies on.
    */
   private void updateFacing() {
      if (this.getScreenX() < Player.getHitX()) {
         this.setMirror((byte)3);
      } else {
         this.setMirror((byte)2);
      }
   }

   /**
    * Tests the player's box (bounds[2] to the left and bounds[3] to the right of targetX, twice
    * bounds[4] tall around targetY) against a body box IDX_BODY_WIDTH wide on the facing side and
    * IDX_HEIGHT tall, centred on posY. For type 0 at posX 200, posY 150 with kind 2, the body box
    * spans x 150 to 200 and y 135 to 165. With another kind it spans x 200 to 250, and the player
    * box is moved 1 px left.
    */
   private final boolean touchesPlayer() {
      if (this.kind == 2) {
         if (Assets.intersects(targetX - Player.bounds[2], targetY - Player.bounds[4], Player.bounds[3] + Player.bounds[2], Player.bounds[4] << 1, this.posX - this.extras[IDX_BODY_WIDTH], this.posY - (this.extras[IDX_HEIGHT] >> 1), this.extras[IDX_BODY_WIDTH], this.extras[IDX_HEIGHT])) {
            return true;
         }
      } else {
         if (Assets.intersects(targetX - Player.bounds[2] - 1, targetY - Player.bounds[4], Player.bounds[3] + Player.bounds[2], Player.bounds[4] << 1, this.posX, this.posY - (this.extras[IDX_HEIGHT] >> 1), this.extras[IDX_BODY_WIDTH], this.extras[IDX_HEIGHT])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Like touchesPlayer, but with IDX_ATTACK_WIDTH and only the half of the player nearer the
    * boss: the right half (bounds[3] from targetX) when kind is 2, the left half otherwise.
    */
   private final boolean hitsPlayer() {
      if (this.kind == 2) {
         if (Assets.intersects(targetX, targetY - Player.bounds[4], Player.bounds[3], Player.bounds[4] << 1, this.posX - this.extras[IDX_ATTACK_WIDTH], this.posY - (this.extras[IDX_HEIGHT] >> 1), this.extras[IDX_ATTACK_WIDTH], this.extras[IDX_HEIGHT])) {
            return true;
         }
      } else {
         if (Assets.intersects(targetX - Player.bounds[2], targetY - Player.bounds[4], Player.bounds[2], Player.bounds[4] << 1, this.posX, this.posY - (this.extras[IDX_HEIGHT] >> 1), this.extras[IDX_ATTACK_WIDTH], this.extras[IDX_HEIGHT])) {
            return true;
         }
      }

      return false;
   }

   /**
    * True when the boss's vertical span, posY plus or minus IDX_HEIGHT / 2, overlaps the player's
    * targetY plus or minus bounds[4]. With height 30, posY 150 and bounds[4] at 10, any targetY
    * from 125 to 175 passes.
    */
   private final boolean catwomanInVerticalRange() {
      if (this.posY - (this.extras[IDX_HEIGHT] >> 1) <= targetY + Player.bounds[4] && this.posY + (this.extras[IDX_HEIGHT] >> 1) >= targetY - Player.bounds[4]) {
         return true;
      }
      return false;
   }

   /**
    * Same test as catwomanInVerticalRange, used by types 3 and 4 for their combo.
    */
   private final boolean knightInVerticalRange() {
      if (this.posY - (this.extras[IDX_HEIGHT] >> 1) <= targetY + Player.bounds[4] && this.posY + (this.extras[IDX_HEIGHT] >> 1) >= targetY - Player.bounds[4]) {
         return true;
      }
      return false;
   }

   /**
    * Same test again, used by type 6 for its combo.
    */
   private final boolean skeletonInVerticalRange() {
      if (this.posY - (this.extras[IDX_HEIGHT] >> 1) <= targetY + Player.bounds[4] && this.posY + (this.extras[IDX_HEIGHT] >> 1) >= targetY - Player.bounds[4]) {
         return true;
      }
      return false;
   }

   /**
    * Moves without the edge check that moveClamped adds.
    */
   private final void moveBy(int dx, int dy) {
      this.posX += dx;
      this.posY += dy;
   }

   /**
    * Moves one step in one of the eight faceDirection codes, at walk speeds for mode 1 or dodge
    * speeds for mode 2, through moveClamped. Mode 0, any other mode value, or an unknown direction
    * moves nothing.
    */
   private final void moveInDirection(byte direction, int speedMode) {
      switch (speedMode) {
         case 0:
         default:
            break;
         case 1:
            switch (direction) {
               case 0:
                  this.moveClamped(0, -this.walkSpeedY);
                  break;
               case 1:
                  this.moveClamped(0, this.walkSpeedY);
                  break;
               case 2:
                  this.moveClamped(-this.walkSpeedX, 0);
                  break;
               case 3:
                  this.moveClamped(this.walkSpeedX, 0);
                  break;
               case 4:
                  this.moveClamped(-this.walkSpeedX, -this.walkSpeedY);
                  break;
               case 5:
                  this.moveClamped(this.walkSpeedX, -this.walkSpeedY);
                  break;
               case 6:
                  this.moveClamped(-this.walkSpeedX, this.walkSpeedY);
                  break;
               case 7:
                  this.moveClamped(this.walkSpeedX, this.walkSpeedY);
            }
            break;
         case 2:
            switch (direction) {
               case 0:
                  this.moveClamped(0, -this.dodgeSpeedY);
                  break;
               case 1:
                  this.moveClamped(0, this.dodgeSpeedY);
                  break;
               case 2:
                  this.moveClamped(-this.dodgeSpeedX, 0);
                  break;
               case 3:
                  this.moveClamped(this.dodgeSpeedX, 0);
                  break;
               case 4:
                  this.moveClamped(-this.dodgeSpeedX, -this.dodgeSpeedY);
                  break;
               case 5:
                  this.moveClamped(this.dodgeSpeedX, -this.dodgeSpeedY);
                  break;
               case 6:
                  this.moveClamped(-this.dodgeSpeedX, this.dodgeSpeedY);
                  break;
               case 7:
                  this.moveClamped(this.dodgeSpeedX, this.dodgeSpeedY);
            }
      }
   }

   /**
    * Moves by dx and dy without limiting the position. When the new posY comes within 3 *
    * offsets[4] (9 px with the spawn offsets) of the band's top or bottom, only faceDirection
    * turns, to a diagonal back into the band on the horizontal side given by kind. The turn takes
    * effect on the next move in faceDirection.
    */
   private final void moveClamped(int dx, int dy) {
      this.posX += dx;
      this.posY += dy;
      // near the top or bottom edge of the walkable band, turn back diagonally
      if (this.posY <= TileMap.layerOffsetY + (this.offsets[4] << 1) + this.offsets[4]) {
         if (this.kind == 2) {
            this.faceDirection = (byte)6;
         } else {
            this.faceDirection = (byte)7;
         }
      } else if (this.posY >= TileMap.layerOffsetY + TileMap.cachedMapHeight - (this.offsets[4] << 1) - this.offsets[4]) {
         if (this.kind == 2) {
            this.faceDirection = (byte)4;
         } else {
            this.faceDirection = (byte)5;
         }
      }
   }

   /**
    * Picks nextDirection from faceDirection using randomCase's roll of 0 to 4: rolls 2 to 4 keep
    * the direction, and 0 and 1 turn to one of two neighbours. For example, facing left (2) gives
    * 6 on roll 0 and 4 on roll 1. Calls within one six-call window of randomCase make the same
    * choice for the same faceDirection.
    */
   private final void chooseDirection() {
      if (Effects.isHeroDown()) {
         return;
      }

      switch (this.faceDirection) {
         case 0:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 4;
                  break;
               case 1:
                  this.nextDirection = 5;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 0;
                  break;
               default:
                  break;
            }
            break;
         case 1:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 7;
                  break;
               case 1:
                  this.nextDirection = 6;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 1;
                  break;
               default:
                  break;
            }
            break;
         case 2:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 6;
                  break;
               case 1:
                  this.nextDirection = 4;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 2;
                  break;
               default:
                  break;
            }
            break;
         case 3:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 7;
                  break;
               case 1:
                  this.nextDirection = 5;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 3;
                  break;
               default:
                  break;
            }
            break;
         case 4:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 0;
                  break;
               case 1:
                  this.nextDirection = 2;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 4;
                  break;
               default:
                  break;
            }
            break;
         case 5:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 0;
                  break;
               case 1:
                  this.nextDirection = 3;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 5;
                  break;
               default:
                  break;
            }
            break;
         case 6:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 1;
                  break;
               case 1:
                  this.nextDirection = 2;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 6;
                  break;
               default:
                  break;
            }
            break;
         case 7:
            switch (this.randomCase(5, 5)) {
               case 0:
                  this.nextDirection = 1;
                  break;
               case 1:
                  this.nextDirection = 3;
                  break;
               case 2:
               case 3:
               case 4:
                  this.nextDirection = 7;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Re-rolls the choice only every sixth call and otherwise repeats the last one. waitRoll starts
    * at 0, so the first limits are 6 until the first roll.
    */
   private void pickWaitLimit() {
      this.waitRollTimer--;
      if (this.waitRollTimer < 0) {
         this.waitRollTimer = 5;
         this.waitRoll = Assets.randomInt(3);
      }

      switch (this.waitRoll) {
         case 0:
            this.waitLimit = 6;
            break;
         case 1:
            this.waitLimit = 8;
            break;
         case 2:
            this.waitLimit = 12;
            break;
         default:
            break;
      }
   }

   /**
    * Returns a roll from 0 to 4 that is redrawn only on every sixth call.
    */
   private final int randomCase(int min, int max) {
      this.caseRollTimer--;
      if (this.caseRollTimer < 0) {
         this.caseRollTimer = 5;
         this.caseRoll = Assets.randomInt(5);
      }

      return this.caseRoll;
   }

   /**
    * Sets faceDirection to the horizontal side given by kind, left for 2 and right otherwise,
    * turned diagonal when the player's targetY is more than IDX_HEIGHT away. With posY 150 and
    * height 30, a targetY of 110 gives up-left or up-right, and 185 gives down-left or down-right.
    */
   private final void faceTowardPlayer() {
      if (this.kind == 2) {
         this.faceDirection = 2;
         if (targetY < this.posY - this.extras[IDX_HEIGHT]) {
            this.faceDirection = 4;
         } else if (targetY > this.posY + this.extras[IDX_HEIGHT]) {
            this.faceDirection = 6;
         }
      } else {
         this.faceDirection = 3;
         if (targetY < this.posY - this.extras[IDX_HEIGHT]) {
            this.faceDirection = 5;
         } else if (targetY > this.posY + this.extras[IDX_HEIGHT]) {
            this.faceDirection = 7;
         }
      }
   }

   /**
    * Rolls 0..9. For kind 2, which every boss type sets in spawnBoss, that gives 80% wander (mode 0),
    * 10% hold (mode 1) and 10% immediate strike (mode 2).
    */
   private final void chooseAttackMode() {
      int roll = Assets.randomInt(10);
      switch (this.extras[IDX_KIND]) {
         // Kind 0 splits the roll 60/20/20 and kind 1 70/10/20 over wander, hold and strike.
         case 0:
            if (roll >= 0 && roll <= 5) {
               this.attackMode = 0;
            } else if (roll >= 6 && roll <= 7) {
               this.attackMode = 1;
            } else if (roll >= 8 && roll <= 9) {
               this.attackMode = 2;
            }
            break;
         case 1:
            if (roll >= 0 && roll <= 6) {
               this.attackMode = 0;
            } else if (roll >= 7 && roll <= 7) {
               this.attackMode = 1;
            } else if (roll >= 8 && roll <= 9) {
               this.attackMode = 2;
            }
            break;
         case 2:
            if (roll >= 0 && roll <= 7) {
               this.attackMode = 0;
            } else if (roll >= 8 && roll <= 8) {
               this.attackMode = 1;
            } else if (roll >= 9 && roll <= 9) {
               this.attackMode = 2;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Returns true on the first call and then once every six calls, as delayTimer runs from 5 down
    * past 0.
    */
   private final boolean tickDelay(int interval) {
      this.delayTimer--;
      if (this.delayTimer < 0) {
         this.delayTimer = 5;
         return true;
      }
      return false;
   }

   private final void decCounter(int index) {
      this.counters[index]--;
   }

   /**
    * Fires once the slot has dropped below 0 and reloads it with val, so a cooldown of val gives
    * val + 1 decrements between firings.
    */
   private final boolean resetCounterIfExpired(int index, int val) {
      if (this.counters[index] < 0) {
         this.counters[index] = val;
         return true;
      }
      return false;
   }

   /**
    * kind keeps the full direction code; mirrored is true only for 2, the value updateFacing uses
    * when the player is not to the right.
    */
   private void setMirror(byte mirror) {
      this.kind = mirror;
      if (mirror == 2) {
         this.mirrored = true;
      } else {
         this.mirrored = false;
      }
   }

   private final void decMeleeCounter(int index) {
      this.meleeCounters[index]--;
   }

   /**
    * Same rule as resetCounterIfExpired, applied to the melee slots.
    */
   private final boolean resetMeleeCounterIfExpired(int index, int val) {
      if (this.meleeCounters[index] < 0) {
         this.meleeCounters[index] = val;
         return true;
      }
      return false;
   }

   /**
    * Camera-relative position, also used by updateFacing to compare with Player.getHitX.
    */
   private int getScreenX() {
      return this.posX - TileMap.cameraX;
   }

   private int getScreenY() {
      return this.posY - TileMap.cameraY;
   }

   /**
    * True for the fourth- and third-from-last indices of the motion, checked before this tick's
    * advance; for a 12-frame motion, indices 8 and 9.
    */
   private final boolean inLastFrames() {
      if (this.frameIndex3 >= this.motionFrames3.length - 4 && this.frameIndex3 <= this.motionFrames3.length - 3) {
         return true;
      }
      return false;
   }

   /**
    * True for indices length - 8 to length - 4, five in all: 4 to 8 for a 12-frame motion. For a
    * 6-frame motion the window is indices 0 to 2.
    */
   private final boolean inMidFrames() {
      if (this.frameIndex3 >= this.motionFrames3.length - 8 && this.frameIndex3 <= this.motionFrames3.length - 4) {
         return true;
      }
      return false;
   }

   /**
    * This drains health by its own value less damageScale, so the boss is not always left at 0.
    * For example, 30000 with damageScale 50 leaves 50. It then enters the defeat state 10 while
    * paused.
    */
   public final void forceEnd() {
      this.paused = true;
      this.takeDamage((int)this.health);
      this.setState((byte)10);
   }

   /**
    * Drops only this class's knight tables; the arrays held in Monster and Player stay loaded.
    */
   public static void releaseImages() {
      knightImages = null;
      knightMotionTable = null;
      knightFrameTable = null;
      knightData = null;
   }

}
