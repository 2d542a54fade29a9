/*
 * Runs one enemy of twelve kinds, grouped into five sprite packages. setPhase loads a package's
 * static tables, and spawnMonster sets a kind's stats and start state. Each tick, updateState runs
 * the behaviour for the current state, tests the player's attack, then steps the animation that
 * render draws. Behaviour is a byte state machine (0 to 14) entered only through setState, which
 * also picks the motion via setMotion. Most states wait on motionEnded, set when a motion wraps,
 * before moving on. Hits go through attackMelee or attackCharge into applyDamage and chooseAction,
 * which choose recoil, knockback or the death slide.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields used here but not declared here come from Actor: posX, posY, kind (the facing), params,
 * offsets, layer, mirrored, paused, active and finished.
 */
public final class Monster extends Actor {
    /**
     * Cleared when the death slide ends, so render stops drawing the sprite while the spirit goes
     * on.
     */
    private boolean spriteVisible = false;
    /**
     * Current behaviour state. Only setState writes it, so the motion and the state stay in step.
     */
    private byte state;
    /**
     * Frame ids of the current motion, set by setMotion. spriteMotionIndex is the read position
     * and spriteFrame is the frame render draws.
     */
    private short[] spriteMotion;
    private short spriteMotionIndex;
    private short spriteFrame;
    /**
     * Set when spriteMotionIndex wraps past the end of the motion and cleared only by setMotion.
     * Once set, it stays true while the motion keeps looping.
     */
    private boolean motionEnded = false;
    /**
     * Stays -1 until spawnMonster. While it is -1, setMotion does nothing. It selects the stats,
     * the behaviour group, the motion block and the sprite package.
     */
    private int monsterKind;
    /**
     * hp and prevHp are passed with maxHp to Effects.showHealthChange after every hit.
     */
    private int maxHp = 0;
    private int hp = 0;
    private int prevHp = 0;
    /**
     * Indices into the inherited params array that spawnMonster fills per kind.
     */
    private static byte IDX_ORIGIN = 0;
    private static byte IDX_RANGE = 1;
    private static byte IDX_DAMAGE = 2;
    private static byte IDX_HALF_H = 3;
    private static byte IDX_HALF_W = 4;
    private static byte IDX_SIGHT = 5;
    private static byte IDX_COOLDOWN = 6;
    public static byte IDX_SPEED = 7;
    /**
     * Subtracted from every hit before it reaches hp; every kind sets it to 10.
     */
    private int damageOffset;
    /**
     * Static, so it is shared by every Monster: the most recent spawnMonster call sets the
     * cooldown used by all of them.
     */
    private static byte cooldownMax = 0;
    /**
     * Reload values for counterArray slots 0 and 1. They are static, and kinds that do not assign
     * them keep the values from an earlier spawn.
     */
    private static byte sightFrames = 0;
    private static byte attackFrames = 0;
    /**
     * Used in state 1 when the player is within reach. 0 waits for the motion to end, and 1
     * attacks each time tickCooldown fires.
     */
    private byte behaviorMode = 0;
    /**
     * Used in state 1 when the player is out of reach. 0 starts a walk, 1 idles until the motion
     * ends, and 2 fires once the cooldown elapses.
     */
    private byte behavior = 0;
    private byte fallbackFlag = 0;
    /**
     * Per-tick distances used by walk and patrol. spawnMonster overwrites them per kind.
     */
    private byte speedX = 3;
    private byte speedY = 2;
    /**
     * The three walk lengths rollTurnDelay chooses between. A walk lasts turnDelay + 1 steps.
     */
    private byte turnDelayShort = 6;
    private byte turnDelayMedium = 8;
    private byte turnDelayLong = 10;
    private byte turnDelay;
    /**
     * Eight-way code read by walk: 0 is -y, 1 is +y, 2 is -x, 3 is +x, 4 is -x-y, 5 is +x-y, 6 is
     * -x+y, 7 is +x+y.
     */
    private byte direction = 0;
    private byte nextDirection = 0;
    /**
     * Per package: Data holds four shorts per image, Frames is the frame table indexed by
     * spriteFrame, Motions lists frame ids per motion index, and Images holds f-N.png for each
     * image.
     */
    public static Image[] skeletonImages;
    public static short[][] skeletonMotions;
    public static short[][] skeletonFrames;
    public static short[] skeletonData;
    public static Image[] catwomenImages;
    public static short[][] catwomenMotions;
    public static short[][] catwomenFrames;
    public static short[] catwomenData;
    private static Image[] goblinImages;
    private static short[][] goblinMotions;
    private static short[][] goblinFrames;
    private static short[] goblinData;
    private static Image[] humanImages;
    private static short[][] humanMotions;
    private static short[][] humanFrames;
    private static short[] humanData;
    public static Image[] golemImages;
    public static short[][] golemMotions;
    public static short[][] golemFrames;
    public static short[] golemData;
    /**
     * Counts walk steps. It is not reset when a walk starts, only when a walk ends.
     */
    private int turnCount = 0;
    /**
     * randomCounter starts at 10, so rollDirection first re-rolls on its eleventh call.
     * rollCounter starts at 0, so rollTurnDelay rolls on its first call.
     */
    private int randomCounter = 10;
    private int randomValue = 0;
    private int rollCounter = 0;
    private int rollValue = 0;
    /**
     * X distances per tick for the recoil in state 6, reset through dashIndex by setState. After
     * the table runs out, the step is 0.
     */
    private int[] dashSteps = {2, 1, 1};
    private int dashIndex;
    /**
     * X distances per tick for the evasive run in state 7, adding up to 23.
     */
    private int[] runSteps = {10, 8, 5};
    private int runIndex;
    /**
     * Per-tick slide distances for the death slide (state 10), indexed by stepIndex.
     */
    private int[] skeletonDefeatSteps = {27, 15, 13, 2, 2};
    private int[] catwomenDefeatSteps = {14, 18, 18, 11};
    private int[] goblinDefeatSteps = {16, 19, 14, 9, 9, 9, 9};
    private int[] humanDefeatSteps = {7, 6, 5, 4};
    private int stepIndex;
    /**
     * Per-tick distances for the knockback (state 8), indexed by patternIndex.
     */
    private int[] skeletonKnockbackSteps = {27, 15, 13, 2, 2};
    private int[] catwomenCasterKnockbackSteps = {10, 30, 32, 10, 6, 2};
    private int[] catwomenKnockbackSteps = {10, 30, 32, 10, 6, 2};
    private int[] goblinKnockbackSteps = {16, 19, 14, 9, 9, 9, 9};
    private int[] humanKnockbackSteps = {13, 14, 9, 4};
    private int patternIndex;
    /**
     * idleWait counts ticks in idleCounter up to a random idleLimit. A limit of 0 means one has
     * not been drawn yet.
     */
    private int idleCounter = 0;
    private int idleLimit = 0;
    /**
     * Starts at 0, so the first tickCooldown call returns true at once.
     */
    private int cooldownCounter = 0;
    /**
     * Drives tickCounter. Starting at 0, the first state-1 tick makes a decision at once.
     */
    private int decideCounter = 0;
    private int turnCounter = 0;
    /**
     * Only slots 0 (bolt timer) and 1 (strike timer) are used, both by tickCounterArray.
     */
    private int[] counterArray = new int[10];
    /**
     * Ticks left in the hit pause. While hitPaused is set, the frame is held and further hits are
     * ignored.
     */
    private int pauseFrames = 0;
    private boolean hitPaused = false;

    public Monster() {
        // -1 keeps setMotion from touching the sprite tables before spawnMonster picks a kind.
        monsterKind = -1;
    }

    /**
     * The phase number uses the same grouping as monsterKind: 0–1 skeleton, 2–3 catwomen, 4–5
     * golem, 6–8 goblin, 9–11 human. Each call loads only that package. Packages loaded by earlier
     * calls stay in memory until releaseAssets.
     */
    public static void setPhase(int phase) {
        // These shared Actor assets are requested for every phase, including -1.
        Actor.loadNumberImages();
        Actor.loadSpiritData();
        Actor.loadEffectData();
        switch (phase) {
            case -1:
                return;
            case 0:
            case 1:
                Actor.loadShadingMedium();
                // The same lazy pattern as loadCatwomen and the other loaders, written inline.
                // Each table is read only while its field is null.
                if (skeletonData == null) {
                    skeletonData = Assets.loadShorts("/skeleton.pkg", "skeleton.pdat");
                }
                if (skeletonFrames == null) {
                    skeletonFrames = Assets.loadFrameTable("/skeleton.pkg", "skeleton.fdat");
                }
                if (skeletonMotions == null) {
                    skeletonMotions = Assets.loadMotionTable("/skeleton.pkg", "skeleton.mdat");
                }
                if (skeletonImages == null) {
                    // One image slot per four shorts of data. For example, 48 shorts give 12 slots
                    // and the names f-0.png through f-11.png.
                    skeletonImages = new Image[skeletonData.length >> 2];
                }
                String[] names = new String[skeletonData.length >> 2];
                for (int index = 0; index < skeletonData.length >> 2; index++) {
                    names[index] = new StringBuffer().append("f-").append(index).append(".png").toString();
                }
                // An empty slot 0 means the images were never loaded. Once loaded, the array is
                // kept and this read is skipped on later calls.
                if (skeletonImages[0] == null) {
                    skeletonImages = Assets.loadImages("/skeleton.pkg", names);
                }
                return;
            case 2:
            case 3:
                Actor.loadShadingLarge();
                loadCatwomen();
                return;
            case 4:
            case 5:
                Actor.loadShadingLarge();
                loadGolem();
                break;
            case 6:
            case 7:
            case 8:
                Actor.loadShadingMedium();
                loadGoblin();
                return;
            case 9:
            case 10:
            case 11:
                Actor.loadShadingMedium();
                loadHuman();
                return;
        }
    }

    /**
     * Resets the flags, places the monster, applies the kind's stats and enters the requested
     * start state. State 12 makes the monster wait until the player comes into sight, and state 14
     * starts a short patrol. A kind outside 0 to 11 matches no case, and the stats from before
     * stay.
     */
    public final void spawnMonster(int unused, int kind, int x, int y, int facing, int state) {
        this.monsterKind = kind;
        paused = false;
        active = true;
        spriteVisible = true;
        finished = false;
        this.posX = x;
        this.posY = y;
        // Vertical offset the inherited spirit drawing uses once the monster is defeated.
        spiritYOffset = 40;
        // Facing is set before the switch so that params[0] in each case holds the same value as
        // kind.
        setFacing((byte) facing);
        switch (monsterKind) {
            // Every case has the same layout. offsets[2] and offsets[3] (12) are the left and
            // right extents given to hitTest and inRange. offsets[4] (2) goes to hitTest and also
            // sets the edge margin in moveAndClamp. params[IDX_HALF_H] and params[IDX_HALF_W] size
            // the reach box in inRange.
            case 0:
                cooldownMax = 15;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 6000;
                hp = 6000;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 100;
                params[IDX_DAMAGE] = 2;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_SPEED] = 70;
                speedX = 6;
                speedY = 4;
                break;
            case 1:
                cooldownMax = 15;
                // Kinds 1, 3, 5, 7 and 10 fire a bolt and a strike on these timers, checked once
                // per tick in state 1.
                sightFrames = 30;
                attackFrames = 50;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 12000;
                hp = 12000;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 200;
                params[IDX_DAMAGE] = 2;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_COOLDOWN] = 16;
                params[IDX_SPEED] = 100;
                speedX = 6;
                speedY = 4;
                break;
            case 2:
                cooldownMax = 8;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                digitYOffset = 80;
                yOffset = 30;
                maxHp = 8000;
                hp = 8000;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 300;
                params[IDX_DAMAGE] = 2;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_COOLDOWN] = 6;
                params[IDX_SPEED] = 120;
                speedX = 10;
                speedY = 6;
                break;
            case 3:
                cooldownMax = 8;
                sightFrames = 25;
                attackFrames = 40;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 8000;
                hp = 8000;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 300;
                params[IDX_DAMAGE] = 2;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_COOLDOWN] = 6;
                params[IDX_SPEED] = 120;
                speedX = 10;
                speedY = 6;
                break;
            case 4:
                cooldownMax = 20;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 10000;
                hp = 10000;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 200;
                params[IDX_DAMAGE] = 1;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_COOLDOWN] = 6;
                params[IDX_SPEED] = 100;
                speedX = 7;
                speedY = 4;
                break;
            case 5:
                cooldownMax = 20;
                sightFrames = 25;
                attackFrames = 30;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 15000;
                hp = 15000;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 400;
                params[IDX_DAMAGE] = 2;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_COOLDOWN] = 6;
                params[IDX_SPEED] = 120;
                speedX = 7;
                speedY = 4;
                break;
            case 6:
                cooldownMax = 20;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 1200;
                hp = 1200;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 30;
                params[IDX_DAMAGE] = 1;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_COOLDOWN] = 6;
                params[IDX_SPEED] = 60;
                speedX = 9;
                speedY = 6;
                break;
            case 7:
                cooldownMax = 20;
                sightFrames = 40;
                attackFrames = 60;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 2000;
                hp = 2000;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 60;
                params[IDX_DAMAGE] = 1;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_SPEED] = 80;
                speedX = 9;
                speedY = 6;
                break;
            case 8:
                cooldownMax = 20;
                // Kinds 8 and 11 use only the bolt timer, so they set no attackFrames.
                sightFrames = 40;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 1500;
                hp = 1500;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 30;
                params[IDX_DAMAGE] = 1;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_SPEED] = 60;
                speedX = 9;
                speedY = 6;
                break;
            case 9:
                cooldownMax = 20;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 500;
                hp = 500;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 20;
                params[IDX_DAMAGE] = 1;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_SPEED] = 60;
                speedX = 6;
                speedY = 4;
                break;
            case 10:
                cooldownMax = 20;
                sightFrames = 40;
                attackFrames = 60;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                maxHp = 700;
                hp = 700;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 50;
                params[IDX_DAMAGE] = 1;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_SPEED] = 60;
                speedX = 6;
                speedY = 4;
                break;
            case 11:
                cooldownMax = 20;
                sightFrames = 40;
                offsets[0] = 55;
                offsets[1] = 1;
                offsets[2] = 12;
                offsets[3] = 12;
                offsets[4] = 2;
                yOffset = 30;
                digitYOffset = 80;
                hp = 450;
                maxHp = 850;
                damageOffset = 10;
                params[0] = facing;
                params[IDX_RANGE] = 30;
                // A damage tier of 0 selects the most passive weighting in decideBehavior and
                // decideBehaviorMode.
                params[IDX_DAMAGE] = 0;
                params[IDX_HALF_H] = 30;
                params[IDX_HALF_W] = 30;
                params[IDX_SIGHT] = 120;
                params[IDX_SPEED] = 60;
                speedX = 6;
                speedY = 4;
                break;
        }
        // The state is applied after monsterKind is set, because setState and setMotion choose motions
        // by monsterKind.
        setState((byte) state);
        // Effect and hit overlays start idle, so the effect checks in chooseAction see 0 on the
        // first hit.
        setEffectState((byte) 0);
        setHitState((byte) 0);
    }

    /**
     * Loads the catwomen package lazily, table by table. Only tables whose fields are null are
     * read, and the images are loaded only if slot 0 is empty.
     */
    private static void loadCatwomen() {
        if (catwomenData == null) {
            catwomenData = Assets.loadShorts("/catwomen.pkg", "catwomen.pdat");
        }
        if (catwomenFrames == null) {
            catwomenFrames = Assets.loadFrameTable("/catwomen.pkg", "catwomen.fdat");
        }
        if (catwomenMotions == null) {
            catwomenMotions = Assets.loadMotionTable("/catwomen.pkg", "catwomen.mdat");
        }
        if (catwomenImages == null) {
            catwomenImages = new Image[catwomenData.length >> 2];
        }
        String[] names = new String[catwomenData.length >> 2];
        for (int index = 0; index < catwomenData.length >> 2; index++) {
            names[index] = new StringBuffer().append("f-").append(index).append(".png").toString();
        }
        if (catwomenImages[0] == null) {
            catwomenImages = Assets.loadImages("/catwomen.pkg", names);
        }
    }

    /**
     * Goblin package loader. It works the same way as loadCatwomen.
     */
    private static void loadGoblin() {
        if (goblinData == null) {
            goblinData = Assets.loadShorts("/goblin.pkg", "goblin.pdat");
        }
        if (goblinFrames == null) {
            goblinFrames = Assets.loadFrameTable("/goblin.pkg", "goblin.fdat");
        }
        if (goblinMotions == null) {
            goblinMotions = Assets.loadMotionTable("/goblin.pkg", "goblin.mdat");
        }
        if (goblinImages == null) {
            goblinImages = new Image[goblinData.length >> 2];
        }
        String[] names = new String[goblinData.length >> 2];
        for (int index = 0; index < goblinData.length >> 2; index++) {
            names[index] = new StringBuffer().append("f-").append(index).append(".png").toString();
        }
        if (goblinImages[0] == null) {
            goblinImages = Assets.loadImages("/goblin.pkg", names);
        }
    }

    /**
     * Human package loader. It works the same way as loadCatwomen.
     */
    private static void loadHuman() {
        if (humanData == null) {
            humanData = Assets.loadShorts("/human.pkg", "human.pdat");
        }
        if (humanFrames == null) {
            humanFrames = Assets.loadFrameTable("/human.pkg", "human.fdat");
        }
        if (humanMotions == null) {
            humanMotions = Assets.loadMotionTable("/human.pkg", "human.mdat");
        }
        if (humanImages == null) {
            humanImages = new Image[humanData.length >> 2];
        }
        String[] names = new String[humanData.length >> 2];
        for (int index = 0; index < humanData.length >> 2; index++) {
            names[index] = new StringBuffer().append("f-").append(index).append(".png").toString();
        }
        if (humanImages[0] == null) {
            humanImages = Assets.loadImages("/human.pkg", names);
        }
    }

    /**
     * Golem package loader. It works the same way as loadCatwomen.
     */
    private static void loadGolem() {
        if (golemData == null) {
            golemData = Assets.loadShorts("/golem.pkg", "golem.pdat");
        }
        if (golemFrames == null) {
            golemFrames = Assets.loadFrameTable("/golem.pkg", "golem.fdat");
        }
        if (golemMotions == null) {
            golemMotions = Assets.loadMotionTable("/golem.pkg", "golem.mdat");
        }
        if (golemImages == null) {
            golemImages = new Image[golemData.length >> 2];
        }
        String[] names = new String[golemData.length >> 2];
        for (int index = 0; index < golemData.length >> 2; index++) {
            names[index] = new StringBuffer().append("f-").append(index).append(".png").toString();
        }
        if (golemImages[0] == null) {
            golemImages = Assets.loadImages("/golem.pkg", names);
        }
    }

    /**
     * One game tick: the behaviour for the current state, then the player-hit test in states 1 to
     * 6, then the animation step, then the overlays. Within each branch, kinds are grouped by
     * behaviour. Kinds 0, 2, 4, 6 and 9 have no bolt or strike, kinds 1, 3, 5, 7 and 10 add both,
     * and kinds 8 and 11 add the bolt and a chance to evade.
     */
    public final void updateState() {
        Monster self = this;
        // State 0 skips the behaviour but still advances the animation below
        kindSwitch:
        switch (monsterKind) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 9:
                // States 4, 5 and 7 have no case here, so monsters of this group do nothing in
                // them except animate.
                switch (self.state) {
                    case 0:
                        break kindSwitch;
                    case 1:
                        // State 1 is the deciding state. The monster turns toward the target each
                        // tick and re-rolls behavior and behaviorMode when tickCounter fires, once
                        // every 11 ticks.
                        self.faceTarget();
                        if (self.tickCounter(10)) {
                            self.decideBehavior();
                            self.decideBehaviorMode();
                        }
                        // Which choice applies depends on whether the player overlaps the reach
                        // box this tick.
                        if (self.inRange()) {
                            switch (self.behaviorMode) {
                                case 0:
                                    // Calling setState(1) again restarts the idle motion, which
                                    // clears motionEnded.
                                    if (self.motionEnded) {
                                        self.setState((byte) 1);
                                    }
                                    break;
                                case 1:
                                    // With cooldownMax 15, tickCooldown returns true on the first
                                    // call and then every 16th call, so an in-reach monster
                                    // attacks about every 16 ticks.
                                    if (self.tickCooldown(cooldownMax)) {
                                        self.setState((byte) 3);
                                    }
                                    break;
                            }
                        } else {
                            switch (self.behavior) {
                                case 0:
                                    // faceLeftRight points direction at the target, and
                                    // pickNextDirection may bend it by one step. rollTurnDelay
                                    // picks how long the walk lasts, and the bent direction then
                                    // replaces the aimed one.
                                    self.faceLeftRight();
                                    self.pickNextDirection();
                                    self.rollTurnDelay();
                                    self.direction = self.nextDirection;
                                    // The walk starts only when the current motion has finished,
                                    // so the idle animation is never cut short.
                                    if (self.motionEnded) {
                                        self.setState((byte) 2);
                                    }
                                    break;
                                case 1:
                                    if (self.motionEnded) {
                                        self.setState((byte) 1);
                                    }
                                    break;
                                case 2:
                                    if (self.tickCooldown(cooldownMax)) {
                                        // Switching to 1 makes the monster idle after firing until
                                        // the next decision tick, instead of firing again when the
                                        // cooldown next fires.
                                        self.behavior = 1;
                                        self.setState((byte) 3);
                                    }
                                    break;
                            }
                        }
                        break;
                    case 2:
                        self.walk();
                        break;
                    case 3:
                        self.fireArrow();
                        break;
                    case 6:
                        self.moveDash();
                        break;
                    case 7:
                        self.moveRun();
                        break;
                    case 8:
                        self.stepPattern();
                        break;
                    case 9:
                        self.idleWait();
                        break;
                    case 10:
                        self.stepSequence();
                        break;
                    case 11:
                        self.idleTurn();
                        break;
                    case 12:
                        self.scanTarget();
                        break;
                    case 13:
                        self.idleStop();
                        break;
                    case 14:
                        self.patrol();
                        break;
                }
                switch (self.state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Contact with the player's attack is checked only in the active states 1
                        // to 6. The hitPaused guard keeps one swing from registering on consecutive
                        // ticks.
                        if (!self.hitPaused && Player.getAttackDamage() != -1 && Player.getInstance().hitTest(self.posX, self.posY, self.offsets[2], self.offsets[3], self.offsets[4])) {
                            // Player and monster are frozen together. startPause sets a two-tick
                            // pause that holds the monster's frame and blocks this test on the
                            // next tick, so one swing counts once.
                            Player.holdFor(2);
                            self.startPause(2);
                            // A critical hit goes through attackCharge, which doubles the damage.
                            // Any other hit goes through attackMelee.
                            if (Player.isCriticalHit()) {
                                self.attackCharge();
                            } else {
                                self.attackMelee();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Same flow as the first group, plus two timers that can cut state 1 short for a bolt
            // (state 4) or a strike (state 5).
            case 1:
            case 3:
            case 5:
            case 7:
            case 10:
                switch (self.state) {
                    case 0:
                        break kindSwitch;
                    case 1:
                        self.faceTarget();
                        if (self.tickCounter(10)) {
                            self.decideBehavior();
                            self.decideBehaviorMode();
                        }
                        if (self.inRange()) {
                            switch (self.behaviorMode) {
                                case 0:
                                    if (self.motionEnded) {
                                        self.setState((byte) 1);
                                    }
                                    break;
                                case 1:
                                    if (self.tickCooldown(cooldownMax)) {
                                        self.setState((byte) 3);
                                    }
                                    break;
                            }
                        } else {
                            switch (self.behavior) {
                                case 0:
                                    self.faceLeftRight();
                                    self.pickNextDirection();
                                    self.rollTurnDelay();
                                    self.direction = self.nextDirection;
                                    if (self.motionEnded) {
                                        self.setState((byte) 2);
                                    }
                                    break;
                                case 1:
                                    if (self.motionEnded) {
                                        self.setState((byte) 1);
                                    }
                                    break;
                                case 2:
                                    if (self.tickCooldown(cooldownMax)) {
                                        self.behavior = 1;
                                        self.setState((byte) 3);
                                    }
                                    break;
                            }
                        }
                        // The strike timer ticks only on ticks when the bolt timer did not fire.
                        // Each fired timer still reloads even if the player is out of reach, so
                        // the chance is lost until the next cycle.
                        if (self.tickCounterArray(0, sightFrames)) {
                            if (self.inRange()) {
                                self.setState((byte) 4);
                            }
                        } else if (self.tickCounterArray(1, attackFrames) && self.inRange()) {
                            self.setState((byte) 5);
                        }
                        break;
                    case 2:
                        self.walk();
                        break;
                    case 3:
                        self.fireArrow();
                        break;
                    case 4:
                        self.fireBolt();
                        break;
                    case 5:
                        // The strike lands once the motion reaches isLastFrame, and only if the
                        // player is still within reach.
                        if (self.isLastFrame() && self.inRange()) {
                            Player.getInstance().strike(self.kind, self.params[IDX_RANGE]);
                        }
                        if (self.motionEnded) {
                            self.setState((byte) 1);
                        }
                        break;
                    case 6:
                        self.moveDash();
                        break;
                    case 7:
                        self.moveRun();
                        break;
                    case 8:
                        self.stepPattern();
                        break;
                    case 9:
                        self.idleWait();
                        break;
                    case 10:
                        self.stepSequence();
                        break;
                    case 11:
                        self.idleTurn();
                        break;
                    case 12:
                        self.scanTarget();
                        break;
                    case 13:
                        self.idleStop();
                        break;
                    case 14:
                        self.patrol();
                        break;
                }
                switch (self.state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (!self.hitPaused && Player.getAttackDamage() != -1 && Player.getInstance().hitTest(self.posX, self.posY, self.offsets[2], self.offsets[3], self.offsets[4])) {
                            Player.holdFor(2);
                            self.startPause(2);
                            if (Player.isCriticalHit()) {
                                self.attackCharge();
                            } else {
                                self.attackMelee();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Same flow as the first group with the bolt timer only. Being hit may trigger an
            // evasive run instead.
            case 8:
            case 11:
                switch (self.state) {
                    case 0:
                        break kindSwitch;
                    case 1:
                        self.faceTarget();
                        if (self.tickCounter(10)) {
                            self.decideBehavior();
                            self.decideBehaviorMode();
                        }
                        if (self.inRange()) {
                            switch (self.behaviorMode) {
                                case 0:
                                    if (self.motionEnded) {
                                        self.setState((byte) 1);
                                    }
                                    break;
                                case 1:
                                    if (self.tickCooldown(cooldownMax)) {
                                        self.setState((byte) 3);
                                    }
                                    break;
                            }
                        } else {
                            switch (self.behavior) {
                                case 0:
                                    self.faceLeftRight();
                                    self.pickNextDirection();
                                    self.rollTurnDelay();
                                    self.direction = self.nextDirection;
                                    if (self.motionEnded) {
                                        self.setState((byte) 2);
                                    }
                                    break;
                                case 1:
                                    if (self.motionEnded) {
                                        self.setState((byte) 1);
                                    }
                                    break;
                                case 2:
                                    if (self.tickCooldown(cooldownMax)) {
                                        self.behavior = 1;
                                        self.setState((byte) 3);
                                    }
                                    break;
                            }
                        }
                        // A bolt happens only if the timer fires while the player is within reach.
                        // Otherwise the timer simply reloads.
                        if (self.tickCounterArray(0, sightFrames) && self.inRange()) {
                            self.setState((byte) 4);
                        }
                        break;
                    case 2:
                        self.walk();
                        break;
                    case 3:
                        self.fireArrow();
                        break;
                    case 4:
                        self.fireBolt();
                        break;
                    case 6:
                        self.moveDash();
                        break;
                    case 7:
                        self.moveRun();
                        break;
                    case 8:
                        self.stepPattern();
                        break;
                    case 9:
                        self.idleWait();
                        break;
                    case 10:
                        self.stepSequence();
                        break;
                    case 11:
                        self.idleTurn();
                        break;
                    case 12:
                        self.scanTarget();
                        break;
                    case 13:
                        self.idleStop();
                        break;
                    case 14:
                        self.patrol();
                        break;
                }
                switch (self.state) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (!self.hitPaused && Player.getAttackDamage() != -1 && Player.getInstance().hitTest(self.posX, self.posY, self.offsets[2], self.offsets[3], self.offsets[4])) {
                            Player.holdFor(2);
                            self.startPause(2);
                            // When Assets.randomInt(10) returns below 3, the hit is evaded with no
                            // damage. Hit state 3 shows, and the monster runs off in state 7.
                            if (Assets.randomInt(10) < 3) {
                                self.setHitState((byte) 3);
                                self.setState((byte) 7);
                            } else if (Player.isCriticalHit()) {
                                self.attackCharge();
                            } else {
                                self.attackMelee();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // spriteMotion stays null until a setMotion call succeeds, for example on a monster never
        // spawned.
        if (self.spriteMotion == null) {
            Assets.logError("enemy.nextFrame() error: m_motion[] is null!");
        } else {
            // The frame is read before the index advances, so behaviour code that ran this tick
            // saw the same index that is drawn.
            self.spriteFrame = self.spriteMotion[self.spriteMotionIndex];
            // While paused after a hit the current frame is held
            if (self.hitPaused) {
                // Trace of a hit. On the hit tick, startPause sets pauseFrames to 2, and this line
                // brings it to 1, so the index is held. On the next tick it reaches 0, the pause
                // clears and the index moves on, so the frame shows for two ticks.
                self.pauseFrames--;
                if (self.pauseFrames == 0) {
                    self.hitPaused = false;
                    self.spriteMotionIndex++;
                }
            } else {
                self.spriteMotionIndex++;
            }
            // The motion loops from index 0, and motionEnded stays true until the next setMotion.
            if (self.spriteMotionIndex >= self.spriteMotion.length) {
                self.spriteMotionIndex = 0;
                self.motionEnded = true;
            }
            if (self.spriteMotionIndex < 0) {
                self.spriteMotionIndex = 0;
            }
        }
        // The overlays advance after the sprite, and whether they advance does not depend on the
        // state.
        advanceEffect();
        advanceHit();
        updateNumberAnim();
        advanceSpirit();
    }

    /**
     * Draws nothing unless active. The sprite is drawn only when its column is on screen, and
     * state 0 skips the sprite but still draws the overlays. In states not listed, layer keeps its
     * last value, so the shading stays where it was. The spirit is drawn whenever finished is set,
     * even after spriteVisible is cleared.
     */
    public final void render(Graphics graphics) {
        if (!active) {
            return;
        }
        // The spirit check below sits outside this block, so a defeated monster's spirit still
        // draws when the sprite does not.
        if (spriteVisible && TileMap.isXInView(posX)) {
            kindSwitch:
            switch (monsterKind) {
                case 0:
                case 1:
                    switch (state) {
                        case 0:
                            break kindSwitch;
                        case 1:
                            // layer is the y at which the ground shading is drawn. In states 4, 5,
                            // 8 and 10 it keeps the y from the last listed state, so the shading
                            // stays behind while the sprite slides.
                            layer = posY;
                            break;
                        case 2:
                            layer = posY;
                            break;
                        case 3:
                            layer = posY;
                            break;
                        case 6:
                            layer = posY;
                            break;
                        case 7:
                            layer = posY;
                            break;
                        case 9:
                            layer = posY;
                            break;
                        case 11:
                            layer = posY;
                            break;
                        case 12:
                            layer = posY;
                            break;
                        case 13:
                            layer = posY;
                            break;
                        case 14:
                            layer = posY;
                            break;
                        default:
                            break;
                    }
                    // Shading is drawn before the sprite so that the sprite covers it. Both are
                    // shifted from world to screen coordinates by the camera.
                    Actor.drawShadingMedium(graphics, posX - TileMap.cameraX, layer - TileMap.cameraY);
                    // spriteFrame picks an entry of the package's frame table. mirrored, set by
                    // setFacing when facing is 2, flips the drawing.
                    Assets.drawSprite(skeletonImages, graphics, skeletonFrames[spriteFrame], skeletonData, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, mirrored);
                    break;
                case 2:
                case 3:
                    switch (state) {
                        case 0:
                            break kindSwitch;
                        case 1:
                            layer = posY;
                            break;
                        case 2:
                            layer = posY;
                            break;
                        case 3:
                            layer = posY;
                            break;
                        case 6:
                            layer = posY;
                            break;
                        case 7:
                            layer = posY;
                            break;
                        case 9:
                            layer = posY;
                            break;
                        case 11:
                            layer = posY;
                            break;
                        case 12:
                            layer = posY;
                            break;
                        case 13:
                            layer = posY;
                            break;
                        case 14:
                            layer = posY;
                            break;
                        default:
                            break;
                    }
                    Actor.drawShadingLarge(graphics, posX - TileMap.cameraX, layer - TileMap.cameraY);
                    // screenX() and screenY() give the same camera-relative position that the
                    // other packages compute inline.
                    Assets.drawSprite(catwomenImages, graphics, catwomenFrames[spriteFrame], catwomenData, screenX(), screenY(), 0, mirrored);
                    break;
                case 4:
                case 5:
                    switch (state) {
                        case 0:
                            break kindSwitch;
                        case 1:
                            layer = posY;
                            break;
                        case 2:
                            layer = posY;
                            break;
                        case 3:
                            layer = posY;
                            break;
                        case 6:
                            layer = posY;
                            break;
                        case 7:
                            layer = posY;
                            break;
                        case 9:
                            layer = posY;
                            break;
                        case 11:
                            layer = posY;
                            break;
                        case 12:
                            layer = posY;
                            break;
                        case 13:
                            layer = posY;
                            break;
                        case 14:
                            layer = posY;
                            break;
                        default:
                            break;
                    }
                    Actor.drawShadingLarge(graphics, posX - TileMap.cameraX, layer - TileMap.cameraY);
                    Assets.drawSprite(golemImages, graphics, golemFrames[spriteFrame], golemData, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, mirrored);
                    break;
                case 6:
                case 7:
                case 8:
                    switch (state) {
                        case 0:
                            break kindSwitch;
                        case 1:
                            layer = posY;
                            break;
                        case 2:
                            layer = posY;
                            break;
                        case 3:
                            layer = posY;
                            break;
                        case 6:
                            layer = posY;
                            break;
                        case 7:
                            layer = posY;
                            break;
                        case 9:
                            layer = posY;
                            break;
                        case 11:
                            layer = posY;
                            break;
                        case 12:
                            layer = posY;
                            break;
                        case 13:
                            layer = posY;
                            break;
                        case 14:
                            layer = posY;
                            break;
                        default:
                            break;
                    }
                    Actor.drawShadingMedium(graphics, posX - TileMap.cameraX, layer - TileMap.cameraY);
                    Assets.drawSprite(goblinImages, graphics, goblinFrames[spriteFrame], goblinData, screenX(), screenY(), 0, mirrored);
                    break;
                case 9:
                case 10:
                case 11:
                    switch (state) {
                        case 0:
                            break kindSwitch;
                        case 1:
                            layer = posY;
                            break;
                        case 2:
                            layer = posY;
                            break;
                        case 3:
                            layer = posY;
                            break;
                        case 6:
                            layer = posY;
                            break;
                        case 7:
                            layer = posY;
                            break;
                        case 9:
                            layer = posY;
                            break;
                        case 11:
                            layer = posY;
                            break;
                        case 12:
                            layer = posY;
                            break;
                        case 13:
                            layer = posY;
                            break;
                        case 14:
                            layer = posY;
                            break;
                        default:
                            break;
                    }
                    Actor.drawShadingMedium(graphics, posX - TileMap.cameraX, layer - TileMap.cameraY);
                    Assets.drawSprite(humanImages, graphics, humanFrames[spriteFrame], humanData, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, mirrored);
                    break;
                default:
                    break;
            }
            // The effect, hit and damage-number overlays are drawn last, on top of the sprite.
            drawEffect(graphics);
            drawHit(graphics);
            drawNumber(graphics);
        }
        if (finished) {
            drawSpirit(graphics);
        }
    }

    /**
     * Maps a state to a motion and records the state. Each package lays out motions in blocks: the
     * first group of kinds uses 0–7, the second 8–15, and the third 0 and 16–24. That is why a
     * package shared by several kinds can serve them all.
     */
    private void setState(byte state) {
        switch (monsterKind) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 9:
                switch (state) {
                    case 0:
                        setMotion((byte) 0);
                        break;
                    case 1:
                        setMotion((byte) 0);
                        break;
                    case 2:
                        setMotion((byte) 1);
                        break;
                    case 3:
                        setMotion((byte) 2);
                        break;
                    case 4:
                        setMotion((byte) 2);
                        break;
                    case 5:
                        setMotion((byte) 2);
                        break;
                    case 6:
                        // moveDash reads its table from dashIndex, so the recoil always starts
                        // from the first step.
                        dashIndex = 0;
                        setMotion((byte) 3);
                        break;
                    case 8:
                        // Restarting patternIndex and stepIndex makes stepPattern and stepSequence
                        // replay their tables from the start.
                        patternIndex = 0;
                        setMotion((byte) 4);
                        break;
                    case 9:
                        setMotion((byte) 6);
                        break;
                    case 10:
                        stepIndex = 0;
                        setMotion((byte) 5);
                        break;
                    case 11:
                        setMotion((byte) 7);
                        break;
                    case 12:
                        setMotion((byte) 0);
                        break;
                    case 13:
                        setMotion((byte) 0);
                        break;
                    case 14:
                        setMotion((byte) 1);
                        break;
                }
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 10:
                switch (state) {
                    case 0:
                        setMotion((byte) 8);
                        break;
                    case 1:
                        setMotion((byte) 8);
                        break;
                    case 2:
                        setMotion((byte) 9);
                        break;
                    case 3:
                        setMotion((byte) 10);
                        break;
                    case 4:
                        setMotion((byte) 10);
                        break;
                    case 5:
                        setMotion((byte) 10);
                        break;
                    case 6:
                        dashIndex = 0;
                        setMotion((byte) 11);
                        break;
                    case 8:
                        patternIndex = 0;
                        setMotion((byte) 12);
                        break;
                    case 9:
                        setMotion((byte) 14);
                        break;
                    case 10:
                        stepIndex = 0;
                        setMotion((byte) 13);
                        break;
                    case 11:
                        setMotion((byte) 15);
                        break;
                    case 12:
                        setMotion((byte) 8);
                        break;
                    case 13:
                        setMotion((byte) 8);
                        break;
                    case 14:
                        setMotion((byte) 9);
                        break;
                }
                break;
            case 8:
            case 11:
                switch (state) {
                    case 0:
                        setMotion((byte) 0);
                        break;
                    case 1:
                        setMotion((byte) 16);
                        break;
                    case 2:
                        setMotion((byte) 17);
                        break;
                    case 3:
                        setMotion((byte) 18);
                        break;
                    case 4:
                        setMotion((byte) 18);
                        break;
                    case 5:
                        setMotion((byte) 18);
                        break;
                    case 6:
                        dashIndex = 0;
                        setMotion((byte) 19);
                        break;
                    case 7:
                        // runIndex is reset here; only this group of kinds enters state 7.
                        runIndex = 0;
                        setMotion((byte) 24);
                        break;
                    case 8:
                        patternIndex = 0;
                        setMotion((byte) 20);
                        break;
                    case 9:
                        setMotion((byte) 22);
                        break;
                    case 10:
                        stepIndex = 0;
                        setMotion((byte) 21);
                        break;
                    case 11:
                        setMotion((byte) 23);
                        break;
                    case 12:
                        setMotion((byte) 16);
                        break;
                    case 13:
                        setMotion((byte) 16);
                        break;
                    case 14:
                        setMotion((byte) 17);
                        break;
                }
                break;
        }
        // The state is recorded even when setMotion rejected the motion index and kept the old
        // motion.
        this.state = state;
    }

    /**
     * Rejected indices are logged with the package name and leave the current motion untouched.
     * Accepted ones restart the animation from index 0 and clear motionEnded.
     */
    private final void setMotion(byte motion) {
        switch (monsterKind) {
            // A monster that has not been spawned has no package to read.
            case -1:
                return;
            case 0:
            case 1:
                if (motion < 0 || motion > skeletonFrames.length - 1) {
                    Assets.logError(new StringBuffer().append("骷髅兵   motionIndex==").append(motion).toString());
                    return;
                }
                motionEnded = false;
                spriteMotion = skeletonMotions[motion];
                spriteMotionIndex = 0;
                // spriteFrame is set right away so that a render before the next tick already
                // shows the new motion's first frame.
                spriteFrame = spriteMotion[spriteMotionIndex];
                return;
            case 2:
            case 3:
                if (motion < 0 || motion > catwomenFrames.length - 1) {
                    Assets.logError(new StringBuffer().append("猫女   motionIndex==").append(motion).toString());
                    return;
                }
                motionEnded = false;
                spriteMotion = catwomenMotions[motion];
                spriteMotionIndex = 0;
                spriteFrame = spriteMotion[spriteMotionIndex];
                return;
            case 4:
            case 5:
                if (motion < 0 || motion > golemFrames.length - 1) {
                    Assets.logError(new StringBuffer().append("石头人   motionIndex==").append(motion).toString());
                    return;
                }
                motionEnded = false;
                spriteMotion = golemMotions[motion];
                spriteMotionIndex = 0;
                spriteFrame = spriteMotion[spriteMotionIndex];
                return;
            case 6:
            case 7:
            case 8:
                if (motion < 0 || motion > goblinFrames.length - 1) {
                    Assets.logError(new StringBuffer().append("哥布林   motionIndex==").append(motion).toString());
                    return;
                }
                motionEnded = false;
                spriteMotion = goblinMotions[motion];
                spriteMotionIndex = 0;
                spriteFrame = spriteMotion[spriteMotionIndex];
                return;
            case 9:
            case 10:
            case 11:
                if (motion < 0 || motion > humanFrames.length - 1) {
                    Assets.logError(new StringBuffer().append("人类士兵   motionIndex==").append(motion).toString());
                    return;
                }
                motionEnded = false;
                spriteMotion = humanMotions[motion];
                spriteMotionIndex = 0;
                spriteFrame = spriteMotion[spriteMotionIndex];
                return;
            default:
                return;
        }
    }

    /**
     * A state-3 tick. It launches during the isLastFrame window if the player is within reach,
     * passing the facing and the kind's range. It returns to state 1 when the motion ends.
     */
    private final void fireArrow() {
        if (isLastFrame() && inRange()) {
            Player.getInstance().launchArrow(kind, params[IDX_RANGE]);
        }
        if (motionEnded) {
            setState((byte) 1);
        }
    }

    /**
     * A state-4 tick, the same as fireArrow but calling Player.castBolt.
     */
    private final void fireBolt() {
        if (isLastFrame() && inRange()) {
            Player.getInstance().castBolt(kind, params[IDX_RANGE]);
        }
        if (motionEnded) {
            setState((byte) 1);
        }
    }

    /**
     * A state-2 tick. With turnDelay 6, ticks with turnCount 0 to 6 each move one step (7 steps).
     * The eighth tick finds 7 > 6, resets the count and returns to state 1.
     */
    private final void walk() {
        faceTarget();
        // Reaching the player ends the walk early. There is no return here, so this tick's step
        // below still happens.
        if (inRange() && motionEnded) {
            setState((byte) 1);
        }
        boolean advance;
        if (turnCount > turnDelay) {
            turnCount = 0;
            advance = false;
        } else {
            turnCount++;
            advance = true;
        }
        if (advance) {
            switch (direction) {
                case 0:
                    moveAndClamp(0, -speedY);
                    return;
                case 1:
                    moveAndClamp(0, speedY);
                    return;
                case 2:
                    moveAndClamp(-speedX, 0);
                    return;
                case 3:
                    moveAndClamp(speedX, 0);
                    return;
                case 4:
                    moveAndClamp(-speedX, -speedY);
                    return;
                case 5:
                    moveAndClamp(speedX, -speedY);
                    return;
                case 6:
                    moveAndClamp(-speedX, speedY);
                    return;
                case 7:
                    moveAndClamp(speedX, speedY);
                    return;
                default:
                    return;
            }
        }
        setState((byte) 1);
    }

    /**
     * Returns randomValue, which is re-rolled from Assets.randomInt(3) only when randomCounter
     * drops below 0 (every 11th call). In between, pickNextDirection gets the same choice on every
     * call.
     */
    private final int rollDirection(int count, int limit) {
        randomCounter--;
        if (randomCounter < 0) {
            randomCounter = 10;
            randomValue = Assets.randomInt(3);
        }
        return randomValue;
    }

    /**
     * A state-6 tick. A facing of 2 (toward -x) pushes +x, so the monster is driven opposite its
     * facing. The table gives 2, 1, 1 and then 0, for 4 units in all, and the state returns to 1
     * when the motion ends.
     */
    private final void moveDash() {
        int step = dashIndex < dashSteps.length ? dashSteps[dashIndex++] : 0;
        if (kind == 2) {
            moveBy(step, 0);
        } else {
            moveBy(-step, 0);
        }
        if (motionEnded) {
            dashIndex = 0;
            setState((byte) 1);
        }
    }

    private final void moveRun() {
        // While Effects.isHeroDown() is true the run is frozen: no step, and no check for the end
        // of the motion.
        if (Effects.isHeroDown()) {
            return;
        }
        // Steps 10, 8, 5 and then 0, away from the facing, for 23 units in all before returning to
        // state 1.
        int step = 0 + runIndex < runSteps.length ? runSteps[runIndex++] : 0;
        if (kind == 2) {
            moveBy(step, 0);
        } else {
            moveBy(-step, 0);
        }
        if (motionEnded) {
            setState((byte) 1);
        }
    }

    /**
     * Normal hit. Damage is applied and the damage number shown first, so that chooseAction sees
     * the new hp. Player state 13 leads to chooseAction, and 14 to chooseActionAlt. For any other
     * player state the damage lands but the monster's state is unchanged.
     */
    private final void attackMelee() {
        Player.setAttackMode(1);
        applyDamage(Player.getAttackDamage());
        setNumberState((byte) 2);
        Effects.clearEffects();
        switch (Player.getState()) {
            case 13:
                setHitState((byte) 1);
                chooseAction();
                return;
            case 14:
                setHitState((byte) 2);
                chooseActionAlt();
                break;
        }
    }

    /**
     * Critical hit. The player's damage is doubled by the shift: 300 becomes 600, and 590 after
     * damageOffset. It also triggers Effects effect 1, and on player state 14 a flash.
     */
    private final void attackCharge() {
        Player.setAttackMode(2);
        applyDamage(Player.getAttackDamage() << 1);
        setNumberState((byte) 4);
        Effects.clearEffects();
        switch (Player.getState()) {
            case 13:
                setHitState((byte) 1);
                Effects.triggerEffect((byte) 1);
                chooseAction();
                return;
            case 14:
                setHitState((byte) 2);
                Effects.triggerEffect((byte) 1);
                Effects.flash();
                chooseActionAlt();
                break;
        }
    }

    /**
     * After a type-13 hit, chooses death, knockback or recoil. Skeleton and golem kinds (0, 1, 4,
     * 5) use effect states 4 and 3, and all other kinds use 2 and 1.
     */
    private final void chooseAction() {
        switch (monsterKind) {
            case 0:
            case 1:
            case 4:
            case 5:
                // hp is tested first, so a lethal hit always starts the death slide (state 10) and
                // the spirit's first phase, whatever else the hit was.
                if (hp <= 0) {
                    paused = true;
                    setState((byte) 10);
                    setSpiritState((byte) 1);
                    return;
                }
                // A finisher gives the long knockback (state 8), and any other hit the short
                // recoil (state 6).
                if (Player.isFinisher()) {
                    setState((byte) 8);
                    // A new effect starts only when none is running, so an active effect is never
                    // restarted.
                    if (getEffectState() == 0) {
                        setEffectState((byte) 4);
                        return;
                    }
                    return;
                }
                setState((byte) 6);
                if (getEffectState() == 0) {
                    setEffectState((byte) 3);
                    return;
                }
                return;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (hp <= 0) {
                    paused = true;
                    setState((byte) 10);
                    setSpiritState((byte) 1);
                    return;
                }
                if (Player.isFinisher()) {
                    setState((byte) 8);
                    if (getEffectState() == 0) {
                        setEffectState((byte) 2);
                        return;
                    }
                    return;
                }
                setState((byte) 6);
                if (getEffectState() == 0) {
                    setEffectState((byte) 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The same as chooseAction for a type-14 hit, except that Player.isSpecial rather than
     * Player.isFinisher decides between knockback and recoil.
     */
    private final void chooseActionAlt() {
        switch (monsterKind) {
            case 0:
            case 1:
            case 4:
            case 5:
                if (hp <= 0) {
                    paused = true;
                    setState((byte) 10);
                    setSpiritState((byte) 1);
                    return;
                }
                if (Player.isSpecial()) {
                    setState((byte) 8);
                    if (getEffectState() == 0) {
                        setEffectState((byte) 4);
                        return;
                    }
                    return;
                }
                setState((byte) 6);
                if (getEffectState() == 0) {
                    setEffectState((byte) 3);
                    return;
                }
                return;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (hp <= 0) {
                    paused = true;
                    setState((byte) 10);
                    setSpiritState((byte) 1);
                    return;
                }
                if (Player.isSpecial()) {
                    setState((byte) 8);
                    if (getEffectState() == 0) {
                        setEffectState((byte) 2);
                        return;
                    }
                    return;
                }
                setState((byte) 6);
                if (getEffectState() == 0) {
                    setEffectState((byte) 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Example: a value of 250 with damageOffset 10 shows 240 and takes hp from 6000 to 5760, with
     * prevHp 6000. If hp reaches 0 or below, both hp and prevHp become 0.
     */
    private final void applyDamage(int value) {
        displayValue = value - damageOffset;
        prevHp = hp;
        hp -= displayValue;
        if (hp <= 0) {
            prevHp = 0;
            hp = 0;
        }
        Effects.showHealthChange(hp, prevHp, maxHp, monsterKind);
    }

    /**
     * The death slide. Once its motion ends, the monster drops to state 0 and starts the spirit's
     * second phase. Clearing spriteVisible stops the sprite being drawn while the spirit keeps
     * rendering.
     */
    private final void stepSequence() {
        Monster self = this;
        int step = 0;
        // Kinds 3, 4 and 5 match no case, so their step is 0 and they stay in place while the
        // death motion plays.
        switch (self.monsterKind) {
            case 0:
            case 1:
                step = self.stepIndex < self.skeletonDefeatSteps.length ? self.skeletonDefeatSteps[self.stepIndex++] : 0;
                break;
            case 2:
                step = self.stepIndex < self.catwomenDefeatSteps.length ? self.catwomenDefeatSteps[self.stepIndex++] : 0;
                break;
            case 6:
            case 7:
            case 8:
                step = self.stepIndex < self.goblinDefeatSteps.length ? self.goblinDefeatSteps[self.stepIndex++] : 0;
                break;
            case 9:
            case 10:
            case 11:
                step = self.stepIndex < self.humanDefeatSteps.length ? self.humanDefeatSteps[self.stepIndex++] : 0;
                break;
        }
        // A facing of 2 means the slide goes +x, opposite the facing, like the other recoils.
        if (self.kind == 2) {
            self.moveBy(step, 0);
        } else {
            self.moveBy(-step, 0);
        }
        if (self.motionEnded) {
            self.setState((byte) 0);
            self.setSpiritState((byte) 2);
            self.spriteVisible = false;
        }
    }

    /**
     * A state-8 tick. The monster is pushed opposite its facing by the kind's table (skeleton 27,
     * 15, 13, 2, 2), then, if still alive, moves to idleWait (state 9) when the motion ends. Kinds
     * 4 and 5 have no table and stay put.
     */
    private final void stepPattern() {
        Monster self = this;
        int step = 0;
        switch (self.monsterKind) {
            case 0:
            case 1:
                step = self.patternIndex < self.skeletonKnockbackSteps.length ? self.skeletonKnockbackSteps[self.patternIndex++] : 0;
                break;
            case 2:
                step = self.patternIndex < self.catwomenKnockbackSteps.length ? self.catwomenKnockbackSteps[self.patternIndex++] : 0;
                break;
            case 3:
                step = self.patternIndex < self.catwomenCasterKnockbackSteps.length ? self.catwomenCasterKnockbackSteps[self.patternIndex++] : 0;
                break;
            case 6:
            case 7:
            case 8:
                step = self.patternIndex < self.goblinKnockbackSteps.length ? self.goblinKnockbackSteps[self.patternIndex++] : 0;
                break;
            case 9:
            case 10:
            case 11:
                step = self.patternIndex < self.humanKnockbackSteps.length ? self.humanKnockbackSteps[self.patternIndex++] : 0;
                break;
        }
        if (self.kind == 2) {
            self.moveBy(step, 0);
        } else {
            self.moveBy(-step, 0);
        }
        // hp is checked after the move on every tick, so the monster goes to the death slide
        // whenever hp is at 0.
        if (hp <= 0) {
            paused = true;
            setState((byte) 10);
            setSpiritState((byte) 1);
            return;
        }
        if (motionEnded) {
            setState((byte) 9);
        }
    }

    /**
     * A state-9 tick. After the motion ends, it draws idleLimit from Assets.randomInt(20) and
     * counts ticks past it. With a limit of 5, the sixth tick after the motion ended moves to
     * state 11 and clears both counters for the next pause.
     */
    private final void idleWait() {
        if (motionEnded) {
            if (idleLimit == 0) {
                idleLimit = Assets.randomInt(20);
            }
            idleCounter++;
            boolean flag;
            if (idleCounter > idleLimit) {
                idleCounter = 0;
                idleLimit = 0;
                flag = true;
            } else {
                flag = false;
            }
            if (flag) {
                setState((byte) 11);
            }
        }
    }

    /**
     * A state-11 tick: it plays its motion once, then returns to state 1.
     */
    private final void idleTurn() {
        if (motionEnded) {
            setState((byte) 1);
        }
    }

    /**
     * A state-12 tick. It waits, frozen while the hero is down, until the player's hit point
     * overlaps the sight area (params[IDX_SIGHT] is 120 for every kind), then goes to state 13.
     */
    private final void scanTarget() {
        if (Effects.isHeroDown()) {
            return;
        }
        Monster self = this;
        if (Assets.overlaps(self.screenX(), self.screenY(), self.params[IDX_SIGHT], Player.getHitX(), Player.getHitY(), Player.extents[4])) {
            setState((byte) 13);
        }
    }

    /**
     * A state-13 tick: it plays the motion once after the player is sighted, then starts deciding
     * in state 1.
     */
    private final void idleStop() {
        if (motionEnded) {
            setState((byte) 1);
        }
    }

    /**
     * A state-14 tick. It moves speedX per tick toward the facing (facing 2 moves -x) while
     * turnCounter goes from 0 to 11, which is 12 steps. On the thirteenth tick it resets the
     * counter and returns to state 1.
     */
    private final void patrol() {
        boolean flag;
        if (turnCounter > 11) {
            turnCounter = 0;
            flag = true;
        } else {
            turnCounter++;
            Monster self = this;
            if (kind == 2) {
                self.moveBy(-speedX, 0);
            } else {
                self.moveBy(speedX, 0);
            }
            flag = false;
        }
        if (flag) {
            setState((byte) 1);
        }
    }

    /**
     * Target on the +x side gives facing 3, otherwise 2, which also mirrors the sprite. Ties count
     * as the target being on the -x side. While the hero is down, facing is frozen.
     */
    private void faceTarget() {
        if (Effects.isHeroDown()) {
            return;
        }
        if (posX < Actor.targetX) {
            setFacing((byte) 3);
        } else {
            setFacing((byte) 2);
        }
    }

    /**
     * Tests a one-unit-wide strip at the player's near edge against a box beside the monster on
     * the player's side. The strip spans extents[4] above and below targetY, and the box is
     * params[IDX_HALF_W] wide and params[IDX_HALF_H] tall, centred on posY. Example with facing 2,
     * posX 200, offsets[2] 12 and HALF_W 30: the box starts at x 158.
     */
    private final boolean inRange() {
        if (kind == 2) {
            if (Assets.overlaps(Actor.targetX + Player.extents[3], Actor.targetY - Player.extents[4], 1, Player.extents[4] << 1, posX - offsets[2] - params[IDX_HALF_W], posY - (params[IDX_HALF_H] >> 1), params[IDX_HALF_W], params[IDX_HALF_H])) {
                return true;
            }
        } else if (Assets.overlaps(Actor.targetX - Player.extents[2] - 1, Actor.targetY - Player.extents[4], 1, Player.extents[4] << 1, posX + offsets[3], posY - (params[IDX_HALF_H] >> 1), params[IDX_HALF_W], params[IDX_HALF_H])) {
            return true;
        }
        return false;
    }

    /**
     * A plain move with no edge check. The recoil and patrol moves use it, while walk uses
     * moveAndClamp.
     */
    private final void moveBy(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    /**
     * Each direction can bend to one of its two neighbours or stay: a roll of 0 or 1 picks a
     * neighbour and 2 keeps the direction. For example, direction 0 (-y) becomes 4, 5 or 0. A roll
     * outside 0 to 2 leaves nextDirection as it was.
     */
    private final void pickNextDirection() {
        switch (direction) {
            case 0:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 4;
                        return;
                    case 1:
                        nextDirection = 5;
                        return;
                    case 2:
                        nextDirection = 0;
                        return;
                    default:
                        return;
                }
            case 1:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 7;
                        return;
                    case 1:
                        nextDirection = 6;
                        return;
                    case 2:
                        nextDirection = 1;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 6;
                        return;
                    case 1:
                        nextDirection = 4;
                        return;
                    case 2:
                        nextDirection = 2;
                        return;
                    default:
                        return;
                }
            case 3:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 7;
                        return;
                    case 1:
                        nextDirection = 5;
                        return;
                    case 2:
                        nextDirection = 3;
                        return;
                    default:
                        return;
                }
            case 4:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 0;
                        return;
                    case 1:
                        nextDirection = 2;
                        return;
                    case 2:
                        nextDirection = 4;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 0;
                        return;
                    case 1:
                        nextDirection = 3;
                        return;
                    case 2:
                        nextDirection = 5;
                        return;
                    default:
                        return;
                }
            case 6:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 1;
                        return;
                    case 1:
                        nextDirection = 2;
                        return;
                    case 2:
                        nextDirection = 6;
                        return;
                    default:
                        return;
                }
            case 7:
                switch (rollDirection(3, 10)) {
                    case 0:
                        nextDirection = 1;
                        return;
                    case 1:
                        nextDirection = 3;
                        return;
                    case 2:
                        nextDirection = 7;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Re-rolls rollValue once every 11 calls. The roll picks a walk length of 6, 8 or 10, kept
     * until the next re-roll. With rollValue 1, turnDelay becomes 8, giving 9 walk steps.
     */
    private void rollTurnDelay() {
        Monster self = this;
        rollCounter--;
        if (self.rollCounter < 0) {
            self.rollCounter = 10;
            self.rollValue = Assets.randomInt(3);
        }
        switch (self.rollValue) {
            case 0:
                turnDelay = turnDelayShort;
                return;
            case 1:
                turnDelay = turnDelayMedium;
                return;
            case 2:
                turnDelay = turnDelayLong;
                return;
            default:
                return;
        }
    }

    /**
     * Aims the walk toward the -x side for facing 2 and the +x side otherwise. It takes a diagonal
     * when the target is more than params[IDX_HALF_H] above or below. Example: with posY 200 and
     * HALF_H 30, a targetY below 170 with facing 2 gives 4.
     */
    private final void faceLeftRight() {
        if (Effects.isHeroDown()) {
            return;
        }
        if (kind == 2) {
            int dir = 2;
            direction = (byte) dir;
            if (Actor.targetY < posY - params[IDX_HALF_H]) {
                int alt = 4;
                direction = (byte) alt;
                return;
            }
            if (Actor.targetY > posY + params[IDX_HALF_H]) {
                int alt = 6;
                direction = (byte) alt;
                return;
            }
            return;
        }
        int dir = 3;
        direction = (byte) dir;
        if (Actor.targetY < posY - params[IDX_HALF_H]) {
            int alt = 5;
            direction = (byte) alt;
            return;
        }
        if (Actor.targetY > posY + params[IDX_HALF_H]) {
            int alt = 7;
            direction = (byte) alt;
        }
    }

    /**
     * Moves and, near the top or bottom map edge, turns the walk onto a diagonal back toward the
     * middle. The position itself is not clamped. With offsets[4] 2, the margin is 3 × 2 = 6
     * units, so if layerOffsetY is 100, a posY of 106 or less turns the walk downward.
     */
    private final void moveAndClamp(int dx, int dy) {
        posX += dx;
        posY += dy;
        if (posY <= TileMap.layerOffsetY + (offsets[4] << 1) + offsets[4]) {
            if (kind == 2) {
                // Near the top, the diagonal keeps the facing's side: 6 (-x+y) for facing 2,
                // otherwise 7.
                direction = 6;
                return;
            }
            direction = 7;
            return;
        }
        if (posY >= TileMap.layerOffsetY + TileMap.cachedMapHeight - (offsets[4] << 1) - offsets[4]) {
            if (kind == 2) {
                // Near the bottom, it turns upward: 4 (-x-y) for facing 2, otherwise 5.
                direction = 4;
                return;
            }
            direction = 5;
        }
    }

    /**
     * Weights the out-of-reach choice by tier. With a roll from Assets.randomInt(10), tier 0 maps
     * 0–3 to walk, 4–7 to idle and 8–9 to fire. Tier 1 maps 0–4, 5–7 and 8–9. Tier 2 maps 0–6, 7
     * and 8–9.
     */
    private final void decideBehavior() {
        int roll = Assets.randomInt(10);
        switch (getTier()) {
            case 0:
                if (roll >= 0 && roll <= 3) {
                    behavior = 0;
                    return;
                } else if (roll >= 3 && roll <= 7) {
                    behavior = 1;
                    return;
                } else {
                    if (roll >= 8 && roll <= 9) {
                        behavior = 2;
                        return;
                    }
                    return;
                }
            case 1:
                if (roll >= 0 && roll <= 4) {
                    behavior = 0;
                    return;
                } else if (roll >= 5 && roll <= 7) {
                    behavior = 1;
                    return;
                } else {
                    if (roll >= 8 && roll <= 9) {
                        behavior = 2;
                        return;
                    }
                    return;
                }
            case 2:
                if (roll >= 0 && roll <= 6) {
                    behavior = 0;
                    return;
                } else if (roll >= 7 && roll <= 7) {
                    behavior = 1;
                    return;
                } else {
                    if (roll >= 7 && roll <= 9) {
                        behavior = 2;
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Weights the in-reach choice by tier: tier 0 waits on rolls 0–4, tier 1 on 0–3 and tier 2 on
     * 0–1. Every other roll attacks, so a higher tier attacks more often.
     */
    private final void decideBehaviorMode() {
        int roll = Assets.randomInt(10);
        switch (getTier()) {
            case 0:
                if (roll >= 0 && roll <= 4) {
                    behaviorMode = 0;
                    return;
                } else {
                    behaviorMode = 1;
                    return;
                }
            case 1:
                if (roll >= 0 && roll <= 3) {
                    behaviorMode = 0;
                    return;
                } else {
                    behaviorMode = 1;
                    return;
                }
            case 2:
                if (roll >= 0 && roll <= 1) {
                    behaviorMode = 0;
                    return;
                } else {
                    behaviorMode = 1;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The damage parameter doubles as the tier (0 to 2) that weights the random choices in
     * decideBehavior and decideBehaviorMode. Any other value leaves behavior and behaviorMode unchanged.
     */
    private final int getTier() {
        return params[IDX_DAMAGE];
    }

    /**
     * The inherited kind field stores the facing (2 or 3). Facing 2 also mirrors the sprite in
     * render.
     */
    public final void setFacing(byte b) {
        kind = b;
        mirrored = b == 2;
    }

    private int screenX() {
        return posX - TileMap.cameraX;
    }

    private int screenY() {
        return posY - TileMap.cameraY;
    }

    /**
     * Counts down from limit. With limit 15 it returns true on the first call and then every 16th
     * call, reloading to the limit passed at that moment.
     */
    private final boolean tickCooldown(int limit) {
        cooldownCounter--;
        if (cooldownCounter < 0) {
            cooldownCounter = limit;
            return true;
        }
        return false;
    }

    /**
     * Reloads to 10 whatever is passed, so it fires on the first call and then every 11th call.
     */
    private final boolean tickCounter(int unused) {
        decideCounter--;
        if (decideCounter < 0) {
            decideCounter = 10;
            return true;
        }
        return false;
    }

    /**
     * True for two consecutive indices near the end of the motion. For a 10-index motion those are
     * 6 and 7, so an attack checked here can trigger on either tick.
     */
    private final boolean isLastFrame() {
        if (spriteMotionIndex >= spriteMotion.length - 4 && spriteMotionIndex <= spriteMotion.length - 3) {
            return true;
        }
        return false;
    }

    /**
     * Independent countdown per slot, using the same reload rule as tickCooldown. With sightFrames
     * 30, slot 0 fires on its first call and then every 31st call.
     */
    private final boolean tickCounterArray(int index, int limit) {
        counterArray[index]--;
        if (counterArray[index] < 0) {
            counterArray[index] = limit;
            return true;
        }
        return false;
    }

    /**
     * A pause already running is not extended, so hits during the pause cannot lengthen the hold.
     */
    private void startPause(int unused) {
        if (!hitPaused) {
            hitPaused = true;
            pauseFrames = 2;
        }
    }

    /**
     * Kills the monster at once. The damage of maxHp + 1000, less damageOffset, is larger than any
     * hp spawnMonster sets, so hp ends at 0 and the death slide and the spirit start.
     */
    public final void forceEnd() {
        paused = true;
        applyDamage(maxHp + 1000);
        setState((byte) 10);
        setSpiritState((byte) 1);
    }

    /**
     * Drops all five packages' tables. Each is re-read by the next setPhase that needs it. A
     * package is cleared only when its images array is set.
     */
    public static void releaseAssets() {
        if (skeletonImages != null) {
            skeletonImages = null;
            skeletonMotions = null;
            skeletonFrames = null;
            skeletonData = null;
        }
        if (catwomenImages != null) {
            catwomenImages = null;
            catwomenMotions = null;
            catwomenFrames = null;
            catwomenData = null;
        }
        if (goblinImages != null) {
            goblinImages = null;
            goblinMotions = null;
            goblinFrames = null;
            goblinData = null;
        }
        if (humanImages != null) {
            humanImages = null;
            humanMotions = null;
            humanFrames = null;
            humanData = null;
        }
        if (golemImages != null) {
            golemImages = null;
            golemMotions = null;
            golemFrames = null;
            golemData = null;
        }
    }
}
