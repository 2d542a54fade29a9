/*
 * Base for game actors that draws several overlays at the actor's position: an effect animation, a
 * hit animation, a floating number, and a spirit that flies to a target point shared by all
 * actors. Each overlay is a small state machine. Its set method picks a motion sequence and resets
 * a cursor, its advance or update method runs once per tick and returns to state 0 when the
 * sequence ends, and its draw method renders the current frame relative to the TileMap camera.
 * Images and frame tables are static and loaded lazily by the load methods, which must run before
 * any state is set or drawn. Subclasses supply updateState, render and forceEnd, and may override
 * the empty spawn hooks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor {
    
    /**
     * Cleared, along with finished, when the spirit's pickup animation in state 4 completes.
     */
    public boolean active = false;
    
    boolean paused;
    
    /**
     * Set true on entering spirit state 1.
     */
    public boolean finished = false;
    
    public int posX = 0;
    
    public int posY = 0;
    
    public int layer;
    
    /**
     * Shared by every actor. Spirits chase this point, hit-test against a square of side 2 *
     * Player.extents[4] centred on it, and are drawn here in state 4.
     */
    public static int targetX = 0;
    
    public static int targetY = 0;
    
    public int[] offsets = new int[8];
    
    /**
     * Subtracted from the screen y of effect and hit frames, so a larger value draws them higher.
     */
    public int yOffset = 0;
    
    /**
     * Plays the same role as yOffset, but only for spirit frames.
     */
    public int spiritYOffset = 0;
    
    public byte kind;
    
    public boolean mirrored;
    
    private static Image largeNumImage;
    
    private static Image smallNumImage;
    
    public static Image largeCritNumImage;
    
    private static Image smallCritNumImage;
    
    /**
     * Plays the same role for the floating number. The number's own animated offset is added on
     * top of it.
     */
    public int digitYOffset;
    
    /**
     * Value shown by drawNumber. drawDigits renders only values above zero.
     */
    public int displayValue = 0;
    
    /**
     * 0 hidden, 1 small, 2 large rising, 3 small critical, 4 large critical rising.
     */
    private byte numberState;
    
    /**
     * 0 means off. States 1 to 4 each select a motion in setEffectState.
     */
    private byte effectState;
    
    private static Image effectImages[];
    
    /**
     * Each row is a sequence of indices into effectFrames, stepped one entry per tick by
     * advanceEffect and advanceHit.
     */
    private static short effectMotions[][];
    
    private static short effectFrames[][];
    
    private static short effectData[];
    
    /**
     * Cursor into the current effect motion. frameIndex is the effectFrames row that drawEffect
     * renders.
     */
    private short[] motionFrames;
    
    private short motionIndex;
    
    private short frameIndex;
    
    private boolean motionDone = false;
    
    /**
     * Uses the same static effect tables as effectState, but with its own cursor, so a hit and an
     * effect can play at once.
     */
    private byte hitState;
    
    private short[] hitFrames;
    
    private short hitIndex;
    
    private short hitFrame;
    
    private boolean hitDone = false;
    
    private static Image spiritImages[];
    
    private static short spiritMotions[][];
    
    private static short spiritFrames[][];
    
    private static short spiritData[];
    
    /**
     * 0 off, 1 idle animation, 2 accelerating chase, 3 fixed-speed chase with a larger pickup box,
     * 4 collected.
     */
    private byte spiritState;
    
    private short[] spiritSeq;
    
    private short spiritIndex;
    
    private short spiritFrame;
    
    private boolean spiritDone = false;
    
    private static Image shadingSmallImage;
    
    private static Image shadingMediumImage;
    
    private static Image shadingLargeImage;
    
    private static Image tipImage;
    
    /**
     * The Monster.IDX_SPEED entry is the amount passed to Player.addSpirit when the spirit is
     * picked up.
     */
    public int[] params = new int[10];
    
    public int[] extras = new int[12];
    
    /**
     * Reset to 0 on entering spirit state 2, then grows by 5 per tick while chasing.
     */
    private int spiritSpeed = 0;
    
    /**
     * Number of ticks a number holds still (two, adding 0) before it disappears.
     */
    private int[] numberHoldSteps = {0, 0};
    
    /**
     * A rising number moves up 4 px per tick for three ticks, 12 px in total.
     */
    private int[] numberRiseSteps = {-4, -4, -4};
    
    private int numberStep;
    
    private int numberOffset;
    
    /**
     * Only its parity matters. drawTip alternates the two halves of the tip image on each tickTip.
     */
    private int tipFrame = 0;
    
    /**
     * Empty hooks. Subclasses that spawn things override them; on other actors, calls do nothing.
     */
    public void spawnMonster(int id, int kind, int x, int y, int facing, int state) {
    }
    
    public void spawnBoss(int id, int type, int x, int y, int direction, int initialState) {
    }
    
    public void spawnBlock(int type, int x, int y) {
    }
    
    public abstract void updateState();
    
    public abstract void render(Graphics g);
    
    public abstract void forceEnd();
    
    /**
     * Each load method fills its static field only while it is null, so repeated calls from many
     * actors load each file once.
     */
    public static void loadShadingSmall() {
        if (shadingSmallImage == null) {
            shadingSmallImage = Assets.loadImage("/effect.pkg", "shadingSmall.png");
        }
    }
    
    public static void loadShadingMedium() {
        if (shadingMediumImage == null) {
            shadingMediumImage = Assets.loadImage("/effect.pkg", "shadingMedium.png");
        }
    }
    
    public static void loadShadingLarge() {
        if (shadingLargeImage == null) {
            shadingLargeImage = Assets.loadImage("/effect.pkg", "shadingLarge.png");
        }
    }
    
    public static void loadTipImage() {
        if (tipImage == null) {
            tipImage = Assets.loadImage("/effect.pkg", "tipPlace.png");
        }
    }
    
    public static void loadNumberImages() {
        if (largeNumImage == null) {
            largeNumImage = Assets.loadImage("/effect.pkg", "largeNum.png");
        }
        if (smallNumImage == null) {
            smallNumImage = Assets.loadImage("/effect.pkg", "smallNum.png");
        }
        if (largeCritNumImage == null) {
            largeCritNumImage = Assets.loadImage("/effect.pkg", "largeCritNum.png");
        }
        if (smallCritNumImage == null) {
            smallCritNumImage = Assets.loadImage("/effect.pkg", "smallCritNum.png");
        }
    }
    
    /**
     * Must run before any setEffectState or setHitState call, since their motion setters read
     * effectFrames and effectMotions.
     */
    public static void loadEffectData() {
        if (effectData == null) {
            effectData = Assets.loadShortArray("/effect.pkg", "effect.pdat");
        }
        if (effectFrames == null) {
            effectFrames = Assets.loadShortGrid("/effect.pkg", "effect.fdat");
        }
        if (effectMotions == null) {
            effectMotions = Assets.loadMotionGrid("/effect.pkg", "effect.mdat");
        }
        if (effectImages == null) {
            // The image count is a quarter of effectData's length. For example, 48 shorts give 12
            // files, f-0.png to f-11.png.
            effectImages = new Image[effectData.length >> 2];
        }
        String[] names = new String[effectData.length >> 2];
        for (int i = 0; i < (effectData.length >> 2); i++) {
            names[i] = "f-" + i + ".png";
        }
        // Only slot 0 is checked; once that is loaded, the whole batch counts as present.
        if (effectImages[0] == null) {
            effectImages = Assets.loadImages("/effect.pkg", names);
        }
    }
    
    /**
     * Same lazy pattern as loadEffectData, over the spirit package. It must run before
     * setSpiritState.
     */
    public static void loadSpiritData() {
        if (spiritData == null) {
            spiritData = Assets.loadShortArray("/spirit.pkg", "spirit.pdat");
        }
        if (spiritFrames == null) {
            spiritFrames = Assets.loadShortGrid("/spirit.pkg", "spirit.fdat");
        }
        if (spiritMotions == null) {
            spiritMotions = Assets.loadMotionGrid("/spirit.pkg", "spirit.mdat");
        }
        if (spiritImages == null) {
            spiritImages = new Image[spiritData.length >> 2];
        }
        String[] names = new String[spiritData.length >> 2];
        for (int i = 0; i < (spiritData.length >> 2); i++) {
            names[i] = "f-" + i + ".png";
        }
        if (spiritImages[0] == null) {
            spiritImages = Assets.loadImages("/spirit.pkg", names);
        }
    }
    
    /**
     * Call once per tick. In states 1 to 4, a finished motion drops the effect back to state 0.
     * That reloads motion 0, and the rest of this call still steps that new motion once.
     */
    public final void advanceEffect() {
        switch(this.effectState) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.motionDone) {
                    this.setEffectState((byte)0);
                }
                break;
        }
        if (this.motionFrames == null) {
            Assets.logError("effect.nextFrame() error: m_motion[] is null!");
            return;
        }
        // The frame is read before the index moves. The call that reads the last entry sets
        // motionDone, and the next call ends the state.
        this.frameIndex = this.motionFrames[this.motionIndex];
        ++this.motionIndex;
        if (this.motionIndex >= this.motionFrames.length) {
            this.motionIndex = 0;
            this.motionDone = true;
        }
        if (this.motionIndex < 0) {
            this.motionIndex = 0;
        }
    }
    
    /**
     * Draws only while effectState is 1 to 4, at the actor's position minus the camera, lifted by
     * yOffset.
     */
    public final void drawEffect(Graphics g) {
        switch(this.effectState) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                Assets.drawFrame(effectImages, g, effectFrames[this.frameIndex], effectData,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.yOffset,
                    0, this.mirrored);
                break;
        }
    }
    
    /**
     * Same stepping rule as advanceEffect, applied to the hit cursor, for hit states 1 to 3.
     */
    public final void advanceHit() {
        switch(this.hitState) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
                if (this.hitDone) {
                    this.setHitState((byte)0);
                }
                break;
        }
        if (this.hitFrames == null) {
            Assets.logError("hit.nextFrame() error: m_motion[] is null!");
            return;
        }
        this.hitFrame = this.hitFrames[this.hitIndex];
        ++this.hitIndex;
        if (this.hitIndex >= this.hitFrames.length) {
            this.hitIndex = 0;
            this.hitDone = true;
        }
        if (this.hitIndex < 0) {
            this.hitIndex = 0;
        }
    }
    
    /**
     * Hit states 1 to 3 all draw the same way. State 0 draws nothing.
     */
    public final void drawHit(Graphics g) {
        switch(this.hitState) {
            case 0:
                return;
            case 1:
            case 2:
                Assets.drawFrame(effectImages, g, effectFrames[this.hitFrame], effectData,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.yOffset,
                    0, this.mirrored);
                return;
            case 3:
                Assets.drawFrame(effectImages, g, effectFrames[this.hitFrame], effectData,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.yOffset,
                    0, this.mirrored);
                break;
        }
    }
    
    /**
     * Nothing moves or animates while Effects reports a pause, so a paused spirit freezes in
     * place.
     */
    public final void advanceSpirit() {
        if (Effects.isPaused()) {
            return;
        }
        switch(this.spiritState) {
            case 0:
                return;
            case 1:
                break;
            case 2:
                // In state 2 the spirit's own box is only 2x2 around its position, so it must
                // reach the player square itself.
                if (Assets.hitTest(this.posX - 1, this.posY - 1, 2, 2,
                        targetX - Player.extents[4], targetY - Player.extents[4],
                        Player.extents[4] << 1, Player.extents[4] << 1)) {
                    // Player.addSpirit and play() run here, before the state change, but
                    // setSpiritState is ignored while Effects is locked. The spirit then stays in
                    // state 2 or 3, and the hit may repeat on later ticks.
                    Player.addSpirit(this.params[Monster.IDX_SPEED]);
                    Effects.getInstance().play();
                    this.setSpiritState((byte)4);
                }
                // The speed is the step size: 5, 10, 15 ... px per tick on x, half that on y.
                this.spiritSpeed += 5;
                this.moveTowardTarget(this.spiritSpeed);
                // The chase accelerates only until the chase motion has played through once. After
                // that, state 3 keeps the reached speed.
                if (this.spiritDone) {
                    this.setSpiritState((byte)3);
                }
                break;
            case 3:
                // State 3 widens the spirit's box to 20x20, so a spirit circling near the target
                // is still picked up.
                if (Assets.hitTest(this.posX - 10, this.posY - 10, 20, 20,
                        targetX - Player.extents[4], targetY - Player.extents[4],
                        Player.extents[4] << 1, Player.extents[4] << 1)) {
                    this.setSpiritState((byte)4);
                    Player.addSpirit(this.params[Monster.IDX_SPEED]);
                    Effects.getInstance().play();
                }
                // spiritSpeed is no longer increased, so speed stays fixed in state 3.
                this.moveTowardTarget(this.spiritSpeed);
                break;
            case 4:
                // The pickup animation plays once at the target, then the actor is deactivated and
                // its finished flag cleared.
                if (this.spiritDone) {
                    this.setSpiritState((byte)0);
                    this.active = false;
                    this.finished = false;
                }
                break;
        }
        if (this.spiritSeq == null) {
            Assets.logError("spirit.nextFrame() error: m_motion[] is null!");
            return;
        }
        // Same read-then-advance cursor as the effect and hit motions, so spiritDone turns true on
        // the tick that shows the last frame.
        this.spiritFrame = this.spiritSeq[this.spiritIndex];
        ++this.spiritIndex;
        if (this.spiritIndex >= this.spiritSeq.length) {
            this.spiritIndex = 0;
            this.spiritDone = true;
        }
        if (this.spiritIndex < 0) {
            this.spiritIndex = 0;
        }
    }
    
    /**
     * Moves each axis only while outside a band of plus or minus Player.extents[4] around the
     * target. For example, with extents[4] = 8, targetX = 100 and posX = 80, the check 80 <= 92
     * holds and x grows by speed. Any posX from 93 to 107 leaves x unchanged. y moves at half
     * speed.
     */
    private void moveTowardTarget(int speed) {
        if (this.posX <= targetX - Player.extents[4]) {
            this.posX += speed;
        } else if (this.posX >= targetX + Player.extents[4]) {
            this.posX -= speed;
        }
        if (this.posY <= targetY - Player.extents[4]) {
            this.posY += speed >> 1;
        } else if (this.posY >= targetY + Player.extents[4]) {
            this.posY -= speed >> 1;
        }
    }
    
    /**
     * Chasing states draw at the spirit's own position. State 4 draws at the shared target
     * instead, so the pickup animation follows the player.
     */
    public final void drawSpirit(Graphics g) {
        switch(this.spiritState) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
                Assets.drawFrame(spiritImages, g, spiritFrames[this.spiritFrame], spiritData,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.spiritYOffset,
                    0, this.mirrored);
                return;
            case 4:
                Assets.drawFrame(spiritImages, g, spiritFrames[this.spiritFrame], spiritData,
                    targetX - TileMap.cameraX,
                    targetY - TileMap.cameraY - this.spiritYOffset,
                    0, this.mirrored);
                break;
        }
    }
    
    /**
     * Picks the digit strip by state: plain or critical, small or large. The animated numberOffset
     * shifts the text vertically.
     */
    public final void drawNumber(Graphics g) {
        switch(this.numberState) {
            case 0:
                return;
            case 1:
                Actor.drawDigits(g, Actor.smallNumImage, this.displayValue,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.digitYOffset + this.numberOffset);
                return;
            case 2:
                Actor.drawDigits(g, Actor.largeNumImage, this.displayValue,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.digitYOffset + this.numberOffset);
                return;
            case 3:
                Actor.drawDigits(g, Actor.smallCritNumImage, this.displayValue,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.digitYOffset + this.numberOffset);
                break;
            case 4:
                Actor.drawDigits(g, Actor.largeCritNumImage, this.displayValue,
                    this.posX - TileMap.cameraX,
                    this.posY - TileMap.cameraY - this.digitYOffset + this.numberOffset);
                return;
        }
    }
    
    /**
     * Trace for state 2: offset goes 0, -4, -8, -12, then state 1 keeps -12 for two ticks with
     * zero steps, then state 0 resets it to 0. The number rises 12 px, shrinks to small digits,
     * holds, and vanishes. States 4 and 3 do the same with the critical digit strips.
     */
    public final void updateNumberAnim() {
        switch(this.numberState) {
            case 0:
                return;
            case 1:
                this.numberOffset += this.numberHoldSteps[this.numberStep++];
                if (this.numberStep >= this.numberHoldSteps.length) {
                    this.setNumberState((byte)0);
                }
                break;
            case 2:
                this.numberOffset += this.numberRiseSteps[this.numberStep++];
                if (this.numberStep >= this.numberRiseSteps.length) {
                    this.setNumberState((byte)1);
                }
                break;
            case 3:
                this.numberOffset += this.numberHoldSteps[this.numberStep++];
                if (this.numberStep >= this.numberHoldSteps.length) {
                    this.setNumberState((byte)0);
                }
                break;
            case 4:
                this.numberOffset += this.numberRiseSteps[this.numberStep++];
                if (this.numberStep >= this.numberRiseSteps.length) {
                    this.setNumberState((byte)3);
                    return;
                }
                break;
        }
    }
    
    /**
     * The strip holds ten equal cells, with digit d at d * width / 10. Digits are drawn from last
     * to first, centred on x.
     */
    private static void drawDigits(Graphics g, Image image, int value, int x, int y) {
        final int digitWidth = image.getWidth() / 10;
        final int digitHeight = image.getHeight();
        // Example: a 100 px strip gives 10 px cells. The value 345 gives totalWidth 30, so 5 lands
        // at x+5, 4 at x-5 and 3 at x-15, spanning x-15 to x+15.
        final int totalWidth = digitWidth * String.valueOf(value).length();
        
        int index = 0;
        // A value of 0 or below skips the loop and draws nothing.
        while (value > 0) {
            final int digit = value % 10;
            Effects.getInstance();
            Effects.drawRegion(g, image,
                digit * digitWidth, 0,
                digitWidth, digitHeight,
                x - index * digitWidth - digitWidth + (totalWidth >> 1),
                y);
            value /= 10;
            ++index;
        }
    }
    
    /**
     * With the HCENTER|VCENTER anchor, x,y is the centre of the shadow.
     */
    public static void drawShadingSmall(Graphics g, int x, int y) {
        g.drawImage(Actor.shadingSmallImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public static void drawShadingMedium(Graphics g, int x, int y) {
        g.drawImage(Actor.shadingMediumImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public static void drawShadingLarge(Graphics g, int x, int y) {
        g.drawImage(Actor.shadingLargeImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * The tip image holds two frames stacked vertically. Even tipFrame shows the top half and odd
     * shows the bottom half. Each half is centred on x,y: a 40 px tall image gives 20 px halves
     * drawn from y-10.
     */
    public final void drawTip(Graphics g, int x, int y) {
        if (this.tipFrame % 2 == 0) {
            Effects.drawRegion(g, Actor.tipImage, 0, 0,
                Actor.tipImage.getWidth(), Actor.tipImage.getHeight() >> 1,
                x - (Actor.tipImage.getWidth() >> 1),
                y - (Actor.tipImage.getHeight() >> 2));
            return;
        }
        Effects.drawRegion(g, Actor.tipImage, 0, Actor.tipImage.getHeight() >> 1,
            Actor.tipImage.getWidth(), Actor.tipImage.getHeight() >> 1,
            x - (Actor.tipImage.getWidth() >> 1),
            y - (Actor.tipImage.getHeight() >> 2));
    }
    
    public final void tickTip() {
        ++this.tipFrame;
    }
    
    /**
     * States 0 and 1 both load motion 0. State 0 still sets a motion so that motionFrames is never
     * null after the first call.
     */
    public final void setEffectState(byte state) {
        this.effectState = state;
        switch(this.effectState) {
            case 0:
                this.setEffectMotion((byte)0);
                return;
            case 1:
                this.setEffectMotion((byte)0);
                return;
            case 2:
                this.setEffectMotion((byte)3);
                return;
            case 3:
                this.setEffectMotion((byte)2);
                return;
            case 4:
                this.setEffectMotion((byte)1);
                break;
        }
    }
    
    public final byte getEffectState() {
        return this.effectState;
    }
    
    /**
     * States 0 and 1 use motion 5, state 2 uses 9 and state 3 uses 2, all from the shared effect
     * tables.
     */
    public final void setHitState(byte state) {
        this.hitState = state;
        switch(this.hitState) {
            case 0:
                this.setHitMotion((byte)5);
                return;
            case 1:
                this.setHitMotion((byte)5);
                return;
            case 2:
                this.setHitMotion((byte)9);
                return;
            case 3:
                this.setHitMotion((byte)2);
                break;
        }
    }
    
    /**
     * Ignored entirely while Effects reports the hero down. Both the state and the motion then
     * stay as they were.
     */
    public final void setSpiritState(byte state) {
        if (Effects.isHeroDown()) {
            return;
        }
        this.spiritState = state;
        switch(this.spiritState) {
            case 0:
                this.setSpiritMotion((byte)0);
                return;
            case 1:
                this.finished = true;
                this.setSpiritMotion((byte)0);
                return;
            case 2:
                // Restarts the acceleration, so each new chase begins at step 5.
                this.spiritSpeed = 0;
                this.setSpiritMotion((byte)1);
                return;
            case 3:
                this.setSpiritMotion((byte)1);
                return;
            case 4:
                this.setSpiritMotion((byte)2);
                return;
        }
    }
    
    /**
     * An index below 0 or past the last row of the frame table is logged and ignored, and the
     * current motion and cursor are kept.
     */
    private final void setEffectMotion(byte motionIndex) {
        if (motionIndex < 0 || motionIndex > (effectFrames.length - 1)) {
            Assets.logError("   motionIndex==" + motionIndex);
            return;
        }
        this.motionFrames = effectMotions[motionIndex];
        this.motionIndex = 0;
        this.frameIndex = this.motionFrames[this.motionIndex];
        this.motionDone = false;
    }
    
    private final void setHitMotion(byte motionIndex) {
        if (motionIndex < 0 || motionIndex > (effectFrames.length - 1)) {
            Assets.logError("   motionIndex==" + motionIndex);
            return;
        }
        this.hitFrames = effectMotions[motionIndex];
        this.hitIndex = 0;
        this.hitFrame = this.hitFrames[this.hitIndex];
        this.hitDone = false;
    }
    
    /**
     * Same contract as setEffectMotion, but over the spirit tables.
     */
    private final void setSpiritMotion(byte motionIndex) {
        if (motionIndex < 0 || motionIndex > (spiritFrames.length - 1)) {
            Assets.logError("   motionIndex==" + motionIndex);
            return;
        }
        this.spiritSeq = spiritMotions[motionIndex];
        this.spiritIndex = 0;
        this.spiritFrame = this.spiritSeq[this.spiritIndex];
        this.spiritDone = false;
    }
    
    /**
     * States 2 and 4 start a fresh number at offset 0. States 1 and 3 keep the offset, so the hold
     * phase stays at the height the rise reached.
     */
    public final void setNumberState(byte state) {
        this.numberState = state;
        switch (this.numberState) {
            case 0:
                this.numberOffset = 0;
                return;
            case 1:
                this.numberStep = 0;
                return;
            case 2:
                this.numberOffset = 0;
                this.numberStep = 0;
                return;
            case 3:
                this.numberStep = 0;
                return;
            case 4:
                this.numberOffset = 0;
                this.numberStep = 0;
        }
    }
    
}
