/*
 * Runs the in-game part of the program as a state machine of byte states; GameCanvas calls update
 * and then paint each frame while its own mode is GAME_INIT. Most states pass straight to one
 * Effects draw and update method. PLAYING does the work itself: it orders the entities for
 * drawing, updates the active ones, locks the camera for wave fights, starts scripted events, and
 * spawns entities from the SpawnTable lists as the camera advances. The entities array, the spawn
 * tables, the TileMap camera fields and Effects are all shared statics, and a state change must go
 * through setState because setState runs each state's setup.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene {
   private static GameScene instance = null;

   /**
    * Creates the single instance on its first call; every member shown here is static, so the
    * instance holds no data of its own.
    */
   public static GameScene getInstance() {
      if (instance == null) {
         instance = new GameScene();
      }
      return instance;
   }
   
   public static final byte IDLE = 0;
   public static final byte MAP_LOADING = 1;
   public static final byte PLAYING = 2;
   public static final byte BOSS_DEAD = 3;
   public static final byte PAUSE_INGAME = 4;
   public static final byte MAIN_MENU = 5;
   public static final byte MAP_SELECT = 6;
   public static final byte SCORE_ROLL = 7;
   public static final byte SETTLEMENT = 8;
   public static final byte SETTLEMENT_DELAY = 9;
   public static final byte GAME_OVER = 10;
   public static final byte BOSS_MAIN = 11;
   public static final byte BOSS_SUB = 12;
   public static final byte BOSS_ENDING = 13;
   private static byte state = 0;

   /**
    * Set while a wave fight holds the camera between cameraMinX and cameraMaxX, and cleared when
    * no enemy slot is active.
    */
   public static boolean waveActive = false;

   /**
    * Slot roles follow from update. Slot 0 is never spawned here and sorts by Actor.targetY; slots
    * 1 and 2 take bosses, slots 3 to 13 take objects, and slots 14 and up take monsters and wave
    * members. Slots 1, 2 and 14 and up are read without a null check, and at most 28 slots fit in
    * drawOrder.
    */
   public static Actor[] entities;
   public static Player hero;
   /**
    * Frames left in the current wave spawn burst; while it is above zero, at most one wave member
    * spawns per frame.
    */
   private static int spawnCountdown = 0;
   /**
    * Swap temporaries for the draw-order sort.
    */
   private static int sortTemp;
   private static int sortIndexTemp;
   // Row 0 holds the sort key of each slot, row 1 the entity index; sorted each frame to give the draw order
   private static int[][] drawOrder = new int[2][28];
   /**
    * Entry point and facing chosen for the wave member being spawned.
    */
   private static int spawnX;
   private static int spawnY;
   private static byte spawnFacing;

   /**
    * Set when a scripted event starts; paint then draws the event over the stage, and update runs
    * only the event.
    */
   public static boolean eventActive = false;

   /**
    * In PLAYING, layers are drawn back to front: stage background, parallax and map layers, items,
    * entities in drawOrder, then the overlay, effects, front, HUD and messages, with the event
    * drawn last.
    */
   public static void paint(Graphics g) {
      switch (state) {
         case IDLE:
            return;
         case MAP_LOADING:
            Effects.getInstance().drawMapLoading(g);
            return;
         case PLAYING:
            Effects.getInstance().drawStageBackground(g);
            TileMap.getInstance().drawParallax(g);
            TileMap.getInstance().drawBackgroundLayer(g);
            TileMap.getInstance().refresh(g);
            TileMap.getInstance().drawForegroundLayer(g);
            Effects.getInstance().drawStageItems(g);
            // Walks drawOrder from its end, so the entity with the smallest sort key is drawn
            // first and the one with the largest key ends up on top.
            for (int i = entities.length - 1; i >= 0; --i) {
               if (entities[drawOrder[1][i]] != null) {
                  entities[drawOrder[1][i]].render(g);
               }
            }
            TileMap.getInstance().drawOverlayLayer(g);
            Effects.getInstance().drawStageEffects(g);
            Effects.getInstance().drawStageFront(g);
            Effects.getInstance().drawStageHud(g);
            Effects.getInstance().drawStageMessages(g);
            if (eventActive) {
               Effects.getInstance().drawEvent(g);
            }
            return;
         case BOSS_DEAD:
            Effects.getInstance().drawBossDead(g);
            return;
         case PAUSE_INGAME:
            Effects.getInstance().drawPause(g);
            return;
         case MAIN_MENU:
            Effects.getInstance().drawOptions(g);
            return;
         case MAP_SELECT:
            Effects.getInstance().drawMapSelect(g);
            return;
         case SCORE_ROLL:
            Effects.getInstance().drawScoreRoll(g);
            return;
         case SETTLEMENT:
            Effects.getInstance().drawSettlement(g);
            return;
         case SETTLEMENT_DELAY:
            Effects.getInstance().drawSettlementDelay(g);
            return;
         case GAME_OVER:
            Effects.getInstance().drawTips(g);
            return;
         case BOSS_MAIN:
            Effects.getInstance().drawTips(g);
            return;
         case BOSS_SUB:
            Effects.getInstance().drawTips(g);
            return;
         case BOSS_ENDING:
            Effects.getInstance().drawBossEnding(g);
            return;
         default:
            return;
      }
   }

   /**
    * The PLAYING steps run in a fixed order: sort, entity updates, wave lock and wave spawning,
    * event trigger, table spawns, effects, items, camera, end-of-stage checks, then HUD and
    * timers.
    */
   public static void update() {
      switch (state) {
         case IDLE:
            return;
         case MAP_LOADING:
            Effects.getInstance().updateMapLoading();
            return;
         case PLAYING:
            // While an event runs, only the event updates. Sorting, entity logic, spawning and
            // the HUD are all frozen until eventActive is cleared.
            if (eventActive) {
               Effects.getInstance().updateEvent();
               return;
            }
            // Fills the sort keys: slot 0 uses Actor.targetY and the other slots use their layer.
            // A null slot keeps whatever key the last sort left in that position, and paint skips
            // it anyway.
            for (int i = 0; i < entities.length; ++i) {
               drawOrder[1][i] = i;
               if (entities[i] != null) {
                  if (i == 0) {
                     drawOrder[0][i] = Actor.targetY;
                  } else {
                     drawOrder[0][i] = entities[i].layer;
                  }
               }
            }
            // Bubble sort on the key row, largest first, with the index row moved along. Example:
            // keys 50, 80 and 20 for slots 0, 1 and 2 end as 80, 50, 20 with indexes 1, 0, 2, so
            // paint draws slot 2, then slot 0, then slot 1.
            for (int pass = 0; pass < entities.length; ++pass) {
               for (int pos = 0; pos < entities.length - pass - 1; ++pos) {
                  if (drawOrder[0][pos] < drawOrder[0][pos + 1]) {
                     sortTemp = drawOrder[0][pos + 1];
                     sortIndexTemp = drawOrder[1][pos + 1];
                     drawOrder[0][pos + 1] = drawOrder[0][pos];
                     drawOrder[1][pos + 1] = drawOrder[1][pos];
                     drawOrder[0][pos] = sortTemp;
                     drawOrder[1][pos] = sortIndexTemp;
                  }
               }
            }
            // Updates run from the last slot down and only for active entities; this order does
            // not depend on the draw order.
            for (int i = entities.length - 1; i >= 0; --i) {
               if (entities[i] != null && entities[i].active) {
                  entities[i].updateState();
               }
            }
            if (!waveActive) {
               // Triggers are taken strictly in order. The next one fires when the camera is
               // inside a window from its x to x + tileWidth + 50; for example, a trigger at 400
               // with 16-pixel tiles fires for cameraX from 400 to 466.
               if (SpawnTable.waveTriggerIndex < SpawnTable.waveTriggerCount && TileMap.cameraX >= SpawnTable.waveTriggerX[SpawnTable.waveTriggerIndex] && TileMap.cameraX <= SpawnTable.waveTriggerX[SpawnTable.waveTriggerIndex] + TileMap.tileWidth + 50 && SpawnTable.waveTriggerPending[SpawnTable.waveTriggerIndex]) {
                  // Locks the camera to start at the trigger x and end screenWidth + 50 past it;
                  // wave members are later placed two tiles outside these bounds.
                  TileMap.cameraMinX = SpawnTable.waveTriggerX[SpawnTable.waveTriggerIndex];
                  TileMap.cameraMaxX = SpawnTable.waveTriggerX[SpawnTable.waveTriggerIndex] + TileMap.screenWidth + 50;
                  GameScene.waveActive = true;
                  SpawnTable.waveTriggerPending[SpawnTable.waveTriggerIndex] = false;
                  ++SpawnTable.waveTriggerIndex;
               }
            } else {
               int iter = 0;
               if (SpawnTable.waveTriggerIndex <= SpawnTable.waveTriggerX.length) {
                  int enemyCount = 0;
                  // Counts active entities in slots 1, 2 and 14 and up; slot 0 and the object
                  // slots 3 to 13 are not counted.
                  for(int i = 0; i < entities.length; i++) {
                     switch (i) {
                        case 0:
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
                           break;
                        case 1:
                        case 2:
                           if (GameScene.entities[i].active) {
                              ++enemyCount;
                           }
                           break;
                        default:
                           if (GameScene.entities[i].active) {
                              ++enemyCount;
                           }
                     } 
                  } 
                  int MAX_ENEMIES = 6;

                  // When fewer than 6 are counted and no burst is running, a new burst length is
                  // drawn from Assets.randomBetween(3, 7).
                  if (enemyCount < MAX_ENEMIES && GameScene.spawnCountdown <= 0) {
                     GameScene.spawnCountdown = Assets.randomBetween(3, 7);
                  }
                  
                  // Each burst frame scans from the last slot down to slot 14 for an inactive one.
                  // It spawns the next wave entry only if that entry's column 2 is less than two
                  // tiles past the right screen edge, and stops after one spawn. The countdown
                  // drops on every burst frame, even when nothing spawns.
                  if (GameScene.spawnCountdown > 0) {
                     iter = entities.length - 1;
                     spawnLoop:
                     while (iter >= 0 && SpawnTable.waveSpawnIndex < SpawnTable.waveSpawns.length) {
                        switch (iter) {
                           case 0:
                           case 1:
                           case 2:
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
                              break;
                           default:
                           if (SpawnTable.waveSpawns[SpawnTable.waveSpawnIndex][2] < TileMap.cameraX + TileMap.screenWidth + (TileMap.tileWidth << 1) && !GameScene.entities[iter].active) {
                              GameScene.entities[iter].spawnMonster(SpawnTable.waveSpawns[SpawnTable.waveSpawnIndex][0], SpawnTable.waveSpawns[SpawnTable.waveSpawnIndex][1], SpawnTable.waveSpawns[SpawnTable.waveSpawnIndex][2], SpawnTable.waveSpawns[SpawnTable.waveSpawnIndex][3], SpawnTable.waveSpawns[SpawnTable.waveSpawnIndex][4], SpawnTable.waveSpawns[SpawnTable.waveSpawnIndex][5]);
                              // Wave members enter from a random side and height
                              switch (Assets.randomUpTo(3)) {
                                 case 0:
                                 GameScene.spawnFacing = 3;
                                 GameScene.spawnX = TileMap.cameraMinX - (TileMap.tileWidth << 1);
                                 GameScene.spawnY = TileMap.layerOffsetY + (TileMap.tileHeight << 1);
                                 break;
                                 case 1:
                                 GameScene.spawnFacing = 3;
                                 GameScene.spawnX = TileMap.cameraMinX - (TileMap.tileWidth << 1);
                                 GameScene.spawnY = TileMap.layerOffsetY + (TileMap.tileHeight << 2);
                                 break;
                                 case 2:
                                 GameScene.spawnFacing = 2;
                                 GameScene.spawnX = TileMap.cameraMaxX + (TileMap.tileWidth << 1);
                                 GameScene.spawnY = TileMap.layerOffsetY + (TileMap.tileHeight << 1);
                                 break;
                                 case 3:
                                 GameScene.spawnFacing = 2;
                                 GameScene.spawnX = TileMap.cameraMaxX + (TileMap.tileWidth << 1);
                                 GameScene.spawnY = TileMap.layerOffsetY + (TileMap.tileHeight << 2);
                              }
                              ((Monster)entities[iter]).setFacing(spawnFacing);
                              // Placed after spawnMonster: left of cameraMinX when facing 3, or
                              // right of cameraMaxX when facing 2, at two or four tile heights
                              // below layerOffsetY. Slots from 14 up must hold Monster objects for
                              // the cast above.
                              entities[iter].posX = spawnX;
                              entities[iter].posY = spawnY;
                              ++SpawnTable.waveSpawnIndex;
                              break spawnLoop;
                           }
                        }

                        --iter;
                     }
                     GameScene.spawnCountdown--;
                  }
               }

            // Recounted after the spawn attempt, over the same slots. When none is active the wave
            // ends, even if waveSpawns still has entries, and a wave in whose first frame nothing
            // could spawn ends in that same frame.
            int enemiesLeft = 0;
            for (int i = 0; i < entities.length; i++) {
               switch(i) {
                  case 0:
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
                     break;
                  case 1:
                  case 2:
                     if (GameScene.entities[i].active) {
                        ++enemiesLeft;
                     }
                     break;
                  default:
                     if (GameScene.entities[i].active) {
                        ++enemiesLeft;
                     }
               } 
            } 
            if (enemiesLeft <= 0) {
               Effects.getInstance().onWaveCleared();
               GameScene.waveActive = false;
            } 
            } 
            // Scripted events trigger on the player's x (Actor.targetX) within the same x to x +
            // tileWidth + 50 window, one at a time and in order, and each starts as type 1.
            if (SpawnTable.eventTriggerIndex < SpawnTable.eventTriggerCount && Actor.targetX >= SpawnTable.eventTriggerX[SpawnTable.eventTriggerIndex] && Actor.targetX <= SpawnTable.eventTriggerX[SpawnTable.eventTriggerIndex] + TileMap.tileWidth + 50 && SpawnTable.eventTriggerPending[SpawnTable.eventTriggerIndex]) {
               eventActive = true;
               Effects.getInstance().startEvent((byte)1);
               SpawnTable.eventTriggerPending[SpawnTable.eventTriggerIndex] = false;
               ++SpawnTable.eventTriggerIndex;
            } 

            // Each slot, from last to first, checks the next entry of its own table and spawns it
            // once the slot is free and the entry's column 2 is less than cameraX + screenWidth +
            // 2 tiles. Entries are used strictly in table order, and several can start in one
            // frame, one per free slot.
            int iter = (entities.length - 1);
        while (iter >= 0) {
            switch (iter) {
                case 0:
                    break;
                case 1:
                case 2:
                    if (SpawnTable.bossSpawnIndex < SpawnTable.bossSpawns.length && SpawnTable.bossSpawns[SpawnTable.bossSpawnIndex][2] < TileMap.cameraX + TileMap.screenWidth + (TileMap.tileWidth << 1) && !GameScene.entities[iter].active) {
                        GameScene.entities[iter].spawnBoss(SpawnTable.bossSpawns[SpawnTable.bossSpawnIndex][0], SpawnTable.bossSpawns[SpawnTable.bossSpawnIndex][1], SpawnTable.bossSpawns[SpawnTable.bossSpawnIndex][2], SpawnTable.bossSpawns[SpawnTable.bossSpawnIndex][3], SpawnTable.bossSpawns[SpawnTable.bossSpawnIndex][4], SpawnTable.bossSpawns[SpawnTable.bossSpawnIndex][5]);
                        ++SpawnTable.bossSpawnIndex;
                    }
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
                    // Objects use only columns 1 to 3 of their entry.
                    if (SpawnTable.objectSpawnIndex < SpawnTable.objectSpawns.length && SpawnTable.objectSpawns[SpawnTable.objectSpawnIndex][2] < TileMap.cameraX + TileMap.screenWidth + (TileMap.tileWidth << 1) && !GameScene.entities[iter].active) {
                        GameScene.entities[iter].spawnBlock(SpawnTable.objectSpawns[SpawnTable.objectSpawnIndex][1], SpawnTable.objectSpawns[SpawnTable.objectSpawnIndex][2], SpawnTable.objectSpawns[SpawnTable.objectSpawnIndex][3]);
                        ++SpawnTable.objectSpawnIndex;
                    }
                    break;
                default:
                    if (SpawnTable.enemySpawnIndex < SpawnTable.enemySpawns.length && SpawnTable.enemySpawns[SpawnTable.enemySpawnIndex][2] < TileMap.cameraX + TileMap.screenWidth + (TileMap.tileWidth << 1) && !GameScene.entities[iter].active) {
                        GameScene.entities[iter].spawnMonster(SpawnTable.enemySpawns[SpawnTable.enemySpawnIndex][0], SpawnTable.enemySpawns[SpawnTable.enemySpawnIndex][1], SpawnTable.enemySpawns[SpawnTable.enemySpawnIndex][2], SpawnTable.enemySpawns[SpawnTable.enemySpawnIndex][3], SpawnTable.enemySpawns[SpawnTable.enemySpawnIndex][4], SpawnTable.enemySpawns[SpawnTable.enemySpawnIndex][5]);
                        ++SpawnTable.enemySpawnIndex;
                    }
                    break;
            }
            --iter;
        }

            Effects.getInstance();
            Effects.updateEffects();
            Effects.getInstance();
            Effects.updateItems();
            Effects.getInstance().updateCamera();
            // Once the boss index reaches spawnTarget, event 2 starts if slots 1 and 2 are each
            // inactive or paused; an active, unpaused boss in either slot breaks out of the loop
            // with no event.
            if (SpawnTable.bossSpawnIndex >= SpawnTable.spawnTarget) {
               for (int i = 1; i < 3; i++) {
                   if (entities[i].active && !entities[i].paused) {
                        break;
                    }
                   
                    if (i != 2) {
                        continue;
                    }
                    
                eventActive = true;
               
               Effects.getInstance().startEvent((byte)2);
                    break;
               } 
            } 
            
            // If slot 0 is paused, event 3 starts; this check runs every frame, after the check
            // for event 2.
            if (entities[0].paused) {
               eventActive = true;
               Effects.getInstance().startEvent((byte)3);
            } 
            
            // The HUD and timers update only on frames with no event running, because an active
            // event returns early above.
            Effects.getInstance().updateHud();
            Effects.getInstance().updateTimers();
            return;
         case BOSS_DEAD:
            Effects.getInstance().updateBossDead();
            return;
         case PAUSE_INGAME:
            Effects.getInstance().updatePause();
            return;
         case MAIN_MENU:
            Effects.getInstance().updateOptions();
            return;
         case MAP_SELECT:
            Effects.getInstance().updateMapSelect();
            return;
         // The three result states share one update but each draws a different screen.
         case SCORE_ROLL:
         case SETTLEMENT:
         case SETTLEMENT_DELAY:
            Effects.getInstance().updateSettlement();
            return;
         case GAME_OVER:
            Effects.getInstance().updateGameOver();
            return;
         case BOSS_MAIN:
            Effects.getInstance().updateBossMain();
            return;
         case BOSS_SUB:
            Effects.getInstance().updateBossSub();
            return;
         case BOSS_ENDING:
            Effects.getInstance().updateBossEnding();
            return;
         default:
            return;
      }
   }

   /**
    * Stores the state first, then does its setup. PLAYING resumes and PAUSE_INGAME pauses through
    * Effects, BOSS_DEAD clears the result counters, MAIN_MENU sets the sound cursor from soundOn,
    * and the result states reset scrolling. GAME_OVER and BOSS_MAIN pick a random stage tip, and
    * BOSS_ENDING restarts animTimer. BOSS_SUB has no setup, so its tips screen shows whichever
    * tipIndex was picked last.
    */
   public static final void setState(final byte state) {
      GameScene.state = state;
      switch (state) {
         case IDLE:
            return;
         case MAP_LOADING:
            return;
         case PLAYING:
            Effects.onResume();
            return;
         case BOSS_DEAD:
            Effects.getInstance().resultValues[0] = 0;
            Effects.getInstance().resultValues[1] = 0;
            Effects.getInstance().resultTimer = 0;
            Effects.getInstance().resultStep = 0;
            return;
         case PAUSE_INGAME:
            Effects.onPause();
            return;
         case MAIN_MENU:
            if (Effects.soundOn) {
               Effects.soundCursor = 0;
               return;
            }
            Effects.soundCursor = 1;
            return;
         case MAP_SELECT:
            return;
         case SETTLEMENT:
         case SCORE_ROLL:
         case SETTLEMENT_DELAY:
            Effects.getInstance().scrollOffset = 0;
            Effects.getInstance().scrollingUp = (Effects.getInstance().scrollingDown = false);
            return;
         case GAME_OVER:
            Effects.tipIndex = Assets.randomUpTo(Effects.getInstance().stageTips.length - 1);
            return;
         case BOSS_MAIN:
            Effects.tipIndex = Assets.randomUpTo(Effects.getInstance().stageTips.length - 1);
            return;
         case BOSS_ENDING:
            Effects.getInstance().animTimer = 0;
            return;
      }
   }

   public static final byte getState() {
      return GameScene.state;
   }

   /**
    * Drops the loaded monster, boss and enemy resources and the map's layers, background and
    * buffer images; state, entities and spawn indexes are left unchanged.
    */
   public static final void reset() {
      Monster.releaseAssets();
      Boss.releaseImages();
      Enemy.unloadResources();
      TileMap.getInstance().layers = null;
      TileMap.getInstance().backgroundImage = (null);
      TileMap.getInstance().bufferImage = null;
   }

}
