/*
 * Runs the main loop on its own thread and routes drawing, updating and key input by a one-byte
 * mode. Each frame, run updates either the open dialog or the current mode's Effects screen, and
 * mode GAME_INIT hands both update and paint to GameScene; it then repaints and sleeps to hold a
 * frame of about 90 ms. Key presses are stored as bits in two static masks, which consumeKey and
 * pollKey read by bit index. hideNotify and showNotify clear the keys, call the Effects pause and
 * resume hooks, and send a running game to its pause state unless certain events are running.
 * Nothing updates until startLoop is called, and stopLoop ends the loop after the frame in
 * progress.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas
extends FullCanvas
implements Runnable {
/**
 * Target frame length in milliseconds; run sleeps for whatever is left of it after each frame, and
 * always for at least 1 ms.
 */
private static final int TIME_DELAY_GAME = 90;
/**
 * Set once in the constructor from the canvas size, and read by other classes as statics.
 */
public static int screenWidth = 0;
public static int screenHeight = 0;
private MIDlet midlet = null;
/**
 * Set by the constructor, so this holds the most recently built canvas.
 */
public static GameCanvas instance = null;
/**
 * Milliseconds that the last frame's update and draw took, as measured by run.
 */
private long frameTime = 0L;
/**
 * The loop thread; run keeps going only while this is non-null, so stopLoop ends the loop by
 * clearing it.
 */
private Thread thread = null;
public static Font font = null;
/**
 * Width of one CJK ideograph in the small system font, measured once in the constructor.
 */
public static int cjkCharWidth = 0;
public static int fontHeight = 0;
/**
 * Values for mode. Both paint and run switch on them to pick an Effects draw or update method, so
 * a new mode needs a case in both, and in setMode, hideNotify and showNotify if it needs setup or
 * pause handling.
 */
private static final byte MAIN_MENU_LOADING = 1;
private static final byte MAIN_MENU = 2;
private static final byte LOADING = 3;
private static final byte LOGO_INIT = 4;
private static final byte LOGO = 5;
private static final byte TITLE_INIT = 6;
private static final byte MAIN_MENU_FADE = 7;
private static final byte MAIN_MENU_INIT = 8;
private static final byte SAVEFILE_INIT = 9;
private static final byte SAVEFILE = 10;
private static final byte SAVEFILE_FADE = 11;
private static final byte MAIN_MENU_DELAY = 12;
private static final byte RETRY_FADE_INIT = 13;
private static final byte RETRY_FADE = 14;
private static final byte GAME_INIT = 15;
public static int timer = 0;
private static byte mode = 0;
/**
 * Bits of the keys that are down now. Bits 0 to 9 are number keys 0 to 9; bits 10 to 14 are left,
 * up, right, down and fire from getGameAction; bit 15 is star, bit 16 is pound, and bits 17, 18
 * and 20 are raw codes -6, -7 and -8.
 */
private static int keysHeld = 0;
/**
 * Copy of keysHeld taken at each press and not cleared on release, so a key pressed and released
 * between two frames is still seen once by consumeKey or pollKey.
 */
private static int keysPrev = 0;
/**
 * Counts shown frames and wraps from 9999 back to 0.
 */
private static int frameCounter = 0;

/**
 * Measures the screen and the small system font once, stores them in statics, and enters
 * MAIN_MENU_LOADING; the loop itself starts only when startLoop is called.
 */
public GameCanvas(MIDlet midlet) {
   instance = this;
   this.midlet = midlet;
   screenWidth = getWidth();
   screenHeight = getHeight();
   cjkCharWidth = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).charWidth('\u56fd');
   fontHeight = font.getHeight();
   font.charWidth('s');
   timer = 12;
   setMode(MAIN_MENU_LOADING);
}

/**
 * Draws one screen per mode, hands drawing to GameScene in GAME_INIT, and then draws the dialog,
 * if one is shown, over the result.
 */
protected final void paint(Graphics g) {
   switch (mode) {
      case MAIN_MENU_LOADING:
         Effects.getInstance().drawMainMenuLoading(g);
      break;
      case MAIN_MENU:
         Effects.getInstance().drawMainMenu(g);
      break;
      case LOADING:
         Effects.getInstance().drawLoading(g);
      break;
      case LOGO_INIT:
         Effects.getInstance().drawLogoInit(g);
      break;
      case LOGO:
         Effects.getInstance().drawLogo(g);
      break;
      case TITLE_INIT:
         Effects.getInstance().drawTitle(g);
      break;
      case MAIN_MENU_FADE:
         Effects.getInstance().drawTips(g);
      break;
      case MAIN_MENU_INIT:
         Effects.getInstance().drawMainMenuInit(g);
      break;
      case SAVEFILE_INIT:
         Effects.getInstance().drawOptions(g);
      break;
      case SAVEFILE:
         Effects.getInstance().drawMapSelect(g);
      break;
      case SAVEFILE_FADE:
         Effects.getInstance().drawScoreRoll(g);
      break;
      case MAIN_MENU_DELAY:
         Effects.getInstance().drawSettlement(g);
      break;
      case RETRY_FADE_INIT:
         Effects.getInstance().drawSettlementDelay(g);
      break;
      case RETRY_FADE:
         Effects.getInstance().drawRetryFade(g);
      break;
      // GameScene.getInstance creates the scene object on first use, before its static paint runs.
      case GAME_INIT: 
         GameScene.getInstance();
         GameScene.paint(g);
   } 
   // Drawn after the mode screen so that the dialog lies on top.
   if (Effects.dialogShown) {
      Effects.getInstance().drawDialog(g);
   } 
}

/**
 * Updates and repaints only while the canvas is shown; while it is hidden, each pass still sleeps
 * one frame, so nothing advances.
 */
public final void run() {
   while (thread != null) {
      long frameStart = Effects.currentTime();
      // Handle update and draw
      if (isShown()) {
         if (++frameCounter >= 10000) {
            frameCounter = 0;
         }
         // An open dialog takes every update, so the mode underneath stays frozen until the dialog
         // closes. MAIN_MENU_LOADING has no case here, so in that mode only paint runs.
         if (Effects.dialogShown) {
            Effects.getInstance().updateDialog();
         } else {
            switch (mode) {
               case MAIN_MENU:
                  Effects.getInstance().updateMainMenu();
               break;
               case LOADING:
                  Effects.getInstance();
                  Effects.updateLoading();
               break;
               case LOGO_INIT:
                  Effects.getInstance().updateLogoInit();
               break;
               case LOGO:
                  Effects.getInstance().updateLogo();
               break;
               case TITLE_INIT:
                  Effects.getInstance().updateTitle();
               break;
               case MAIN_MENU_FADE:
                  Effects.getInstance().updateMainMenuFade();
               break;
               case MAIN_MENU_INIT:
                  Effects.getInstance().updateMainMenuInit();
               break;
               case SAVEFILE_INIT:
                  Effects.getInstance().updateOptionsScreen();
               break;
               case SAVEFILE:
                  Effects.getInstance().updateSavefile();
               break;
               // These three modes share one scrolling update.
               case SAVEFILE_FADE:
               case MAIN_MENU_DELAY:
               case RETRY_FADE_INIT:
                  Effects.getInstance().updateScrollScreen();
               break;
               case RETRY_FADE:
                  Effects.getInstance().updateRetryFade();
               break;
               case GAME_INIT: 
                  GameScene.getInstance();
                  GameScene.update();
            } 
         } 
         repaint();
         // serviceRepaints waits until paint has run, so the drawing finishes within this frame
         // and its time counts in frameTime.
         serviceRepaints();
      } 

      // Example: a 30 ms frame sleeps for 60 ms; a 120 ms frame, which is over the 90 ms budget,
      // sleeps for 1 ms.
      this.frameTime = (Effects.currentTime() - frameStart);
      try {
         Thread.sleep(Math.max(1L, TIME_DELAY_GAME - this.frameTime));
      } catch (InterruptedException ex) {
         // An interrupt ends the loop, but thread is left non-null, so a later startLoop does not
         // start another thread.
         return;
      } 
   } 
}

/**
 * Called when the canvas leaves the screen. It drops held keys so that none stay stuck; modes not
 * listed below get only the pause call and the key clearing.
 */
protected final void hideNotify() {
   Effects.onPause();
   clearKeys();
   switch (mode) {
      case MAIN_MENU_FADE:
      case MAIN_MENU_INIT:
      case MAIN_MENU:
      case SAVEFILE_INIT:
      case RETRY_FADE_INIT:
      case RETRY_FADE:
      case MAIN_MENU_LOADING:
      case LOGO_INIT:
      case LOGO:
      case TITLE_INIT:
      return;
      // During play, only the scene's PLAYING state is changed; every other scene state is left as
      // it is.
      case GAME_INIT: 
      switch (GameScene.getState()) {
         case GameScene.IDLE:
         case GameScene.MAIN_MENU:
            break;
            case GameScene.PLAYING:
              // Event type 1 pauses like normal play, types 2 and 3 are left running untouched,
              // and any other type falls through to the plain pause below.
              if (GameScene.eventActive) {
                switch (Effects.getEventType()) {
                    case 1:
                        GameScene.setState(GameScene.PAUSE_INGAME);
                        Effects.getInstance().pauseCursor = 0;
                        return;
                    case 2:
                    case 3:
                        return;
                }
            }
            // setState(PAUSE_INGAME) itself calls Effects.onPause again, and the pause menu cursor
            // starts on its first entry.
            GameScene.setState(GameScene.PAUSE_INGAME);
            Effects.getInstance().pauseCursor = 0;
            break;
      case GameScene.MAP_LOADING:
      break;
      default:
   } 
} 
} 

/**
 * Called when the canvas returns. It clears keys again, calls Effects.onResume in menu modes, and
 * during play resumes only some scene states; MAIN_MENU_FADE returns without resuming.
 */
protected final void showNotify() {
   clearKeys();
   switch (mode) {
      case LOADING:
      case MAIN_MENU_INIT:
      case MAIN_MENU:
      case SAVEFILE_INIT:
      case RETRY_FADE_INIT:
      case RETRY_FADE:
      case SAVEFILE:
      case SAVEFILE_FADE:
      case MAIN_MENU_DELAY:
      case LOGO:
      case LOGO_INIT:
      case TITLE_INIT:
      case MAIN_MENU_LOADING:
      Effects.onResume();
      return;
      case MAIN_MENU_FADE:
      return;
      case GAME_INIT: 
      switch (GameScene.getState()) {
         case GameScene.IDLE:
            break;
      case GameScene.MAP_LOADING:
            Effects.onResume();
      break;
      // Play is not resumed directly; it is switched to PAUSE_INGAME in the same way as in
      // hideNotify, so the player comes back to the pause screen.
      case GameScene.PLAYING:
      if (GameScene.eventActive) { 
         switch (Effects.getEventType()) {
            case 1:
               GameScene.setState(GameScene.PAUSE_INGAME);
               Effects.getInstance().pauseCursor = 0;
               return;
            case 2:
            case 3:
               return;
            default:
               
         }
      }
   GameScene.setState(GameScene.PAUSE_INGAME);
   Effects.getInstance().pauseCursor = 0;
   break;
case GameScene.BOSS_DEAD:
Effects.onResume();
break;
// Already paused, so it stays paused with no resume call.
case GameScene.PAUSE_INGAME:
break;
case GameScene.SCORE_ROLL:
      break;
case GameScene.SETTLEMENT_DELAY:
return;
case GameScene.GAME_OVER:
      
      break;
      case GameScene.BOSS_SUB:
      
      break;
      case GameScene.BOSS_MAIN:
      
      break;
      case GameScene.BOSS_ENDING:
Effects.onResume();
break;
}
}
}

/**
 * Sets the pressed key's bit in keysHeld, then copies the whole mask into keysPrev. Code -10 is
 * ignored completely and keysPrev is not touched.
 */
protected final void keyPressed(int keyCode) {
   switch(keyCode) {
      case -10: return;
      case Canvas.KEY_STAR: keysHeld |= 32768; break;
      case Canvas.KEY_POUND: keysHeld |= 0x10000; break;
      case -7: keysHeld |= 0x40000; break;
      case -6: keysHeld |= 131072; break;
      case -8: keysHeld |= 1048576; break;
      
      case Canvas.KEY_NUM0: keysHeld |= 0x00001; break;
      case Canvas.KEY_NUM1: keysHeld |= 0x00002; break;
      case Canvas.KEY_NUM2: keysHeld |= 0x00004; break;
      case Canvas.KEY_NUM3: keysHeld |= 0x00008; break;
      case Canvas.KEY_NUM4: keysHeld |= 0x00010; break;
      case Canvas.KEY_NUM5: keysHeld |= 0x00020; break;
      case Canvas.KEY_NUM6: keysHeld |= 0x00040; break;
      case Canvas.KEY_NUM7: keysHeld |= 0x00080; break;
      case Canvas.KEY_NUM8: keysHeld |= 0x00100; break;
      case Canvas.KEY_NUM9: keysHeld |= 0x00200; break;
   }

   // Keys -6 and -7 and number keys 2, 4, 5, 6 and 8 set only their own bit; any other key also
   // sets a direction or fire bit from getGameAction. Example: pressing 5 sets bit 5 (0x20) but
   // not fire bit 14.
   if (keyCode != -6 &&
       keyCode != -7 &&
       keyCode != Canvas.KEY_NUM2 &&
       keyCode != Canvas.KEY_NUM8 &&
       keyCode != Canvas.KEY_NUM4 &&
       keyCode != Canvas.KEY_NUM6 &&
       keyCode != Canvas.KEY_NUM5) {
    	switch (getGameAction(keyCode)) {
      		case UP: keysHeld |= 1 << 11; break;
      		case DOWN: keysHeld |= 1 << 13; break;
      		case LEFT: keysHeld |= 1 << 10; break;
      		case RIGHT: keysHeld |= 1 << 12; break;
      	    case FIRE: keysHeld |= 1 << 14; break;
  	   }
   }
   keysPrev = keysHeld;
}

/**
 * Clears the key's own bit, then clears the game-action bit for every key, with none skipped;
 * keysPrev is left alone, so a short press stays latched.
 */
protected final void keyReleased(int keyCode) {
   switch(keyCode) {
      case -10: return;
      case Canvas.KEY_STAR: keysHeld &= ~32768; break;
      case Canvas.KEY_POUND: keysHeld &= ~65536; break;
      case -7: keysHeld &= ~0x40000; break;
      case -6: keysHeld &= ~0x20000; break;
      case -8: keysHeld &= ~0x100000; break;
      
      case Canvas.KEY_NUM0: keysHeld &= ~0x00001; break;
      case Canvas.KEY_NUM1: keysHeld &= ~0x00002; break;
      case Canvas.KEY_NUM2: keysHeld &= ~0x00004; break;
      case Canvas.KEY_NUM3: keysHeld &= ~0x00008; break;
      case Canvas.KEY_NUM4: keysHeld &= ~0x00010; break;
      case Canvas.KEY_NUM5: keysHeld &= ~0x00020; break;
      case Canvas.KEY_NUM6: keysHeld &= ~0x00040; break;
      case Canvas.KEY_NUM7: keysHeld &= ~0x00080; break;
      case Canvas.KEY_NUM8: keysHeld &= ~0x00100; break;
      case Canvas.KEY_NUM9: keysHeld &= ~0x00200; break;
   }

   switch (getGameAction(keyCode)) {
      case UP: keysHeld &= ~(1 << 11); break;
      case DOWN: keysHeld &= ~(1 << 13); break;
      case LEFT: keysHeld &= ~(1 << 10); break;
      case RIGHT: keysHeld &= ~(1 << 12); break;
      case FIRE: keysHeld &= ~(1 << 14); break;
   }
}

/**
 * Starts the loop thread only if none is set.
 */
public final void startLoop() {
   if (thread == null) {
      thread = new Thread(this);
      thread.start();
   } 
}

/**
 * Once thread is cleared, run leaves at its next loop test, after the current frame and its sleep.
 */
public final synchronized void stopLoop() {
   thread = null;
}

/**
 * Stores the new mode first and then does that mode's one-time setup; modes that need no setup are
 * only stored.
 */
public static void setMode(final byte mode) {
   GameCanvas.mode = mode;
   switch (mode) {
      case MAIN_MENU_LOADING: return;
      case LOADING: return;
      case LOGO_INIT: return;
      case LOGO: Effects.getInstance().initLogo(); return;
      case TITLE_INIT: Effects.getInstance().animTimer = 0; return;
      // Picks a random tip, passing the last index of menuTips as the upper bound.
      case MAIN_MENU_FADE: Effects.tipIndex = Assets.randomUpTo(Effects.getInstance().menuTips.length - 1); return;
      case MAIN_MENU_INIT: Effects.getInstance().initMainMenu(); return;
      // The sound cursor starts at 0 when sound is on and at 1 when it is off, matching the
      // current setting.
      case SAVEFILE_INIT:
         if (Effects.soundOn) { Effects.soundCursor = 0; return; }
            Effects.soundCursor = 1;
      return;
      case SAVEFILE: return;

      // These four modes share the scrolling screen, so each one starts it at offset 0 with no
      // scroll in progress.
      case SAVEFILE_FADE:
      case MAIN_MENU_DELAY:
      case RETRY_FADE_INIT:
      case RETRY_FADE:
         Effects.getInstance().scrollOffset = 0;
         Effects.getInstance().scrollingUp = false;
         Effects.getInstance().scrollingDown = false;
      break;

   }
} 

/**
 * Stops the loop before telling the MIDlet to destroy itself.
 */
public final void quit() {
   stopLoop();
   midlet.notifyDestroyed();
}

public static void clearKeys() {
   keysHeld = keysPrev = 0;
}

/**
 * Takes a bit index, not a key code (for example 14 for fire). A press latched in keysPrev returns
 * true once and is then cleared; after that, the result is true for as long as the key is held.
 */
public static final boolean consumeKey(final int key) {
   if ((keysPrev >>> key & 1) == 1) {
      keysPrev &= ~(1 << key);
      return true;
   } 
   return ((keysHeld >>> key & 1) == 1);
}

/**
 * Works like consumeKey, but any hit clears every key in both masks, so one press gives a single
 * true until a key is pressed again.
 */
public static boolean pollKey(final int key) {
   if ((keysPrev >>> key & 1) == 1) {
      keysPrev &= ~(1 << key);
      clearKeys();
      return true;
   } 
   if ((keysHeld >>> key & 1) == 1) { clearKeys(); return true; }
       
   return false;
}
}
