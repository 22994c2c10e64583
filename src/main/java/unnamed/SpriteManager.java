/*
 * Keeps a pool of 16 effect slots, where a slot whose imageId is 0 counts as free. createSprite
 * builds an Effect outside the pool with its frame count looked up from image and pose. addSprite
 * then places it into a slot with a repeat count, and updateSprites, called once per layer, draws
 * each active slot on that layer, advances its frame and retires it when its repeats run out.
 * findSprite and removeIfDone look up the first active slot of a given type.
 */
package unnamed;

public final class SpriteManager extends GameScreen {
   private static Effect[] sprites;

   static {
      // Every slot starts with a fresh Effect.
      Effect[] slots = new Effect[16];
      for(int i = 0; i < 16; ++i) {
         slots[i] = new Effect();
      }
      sprites = slots;
   }

   private static void removeSprite(int index) {
      if(index >= 0 && index < sprites.length) {
         GameScreen.clearEffect(sprites[index]);
      }
   }

   protected static final void clearSprites() {
      GameScreen.clearEffects(sprites);
   }

   /**
    * The sprite is not in the pool until addSprite stores it there. repeatCount and removeOnDone
    * set here are overwritten by addSprite, and layer 0 is kept unless the caller changes it.
    */
   protected static final Effect createSprite(int spriteType, int imageId, int pose, int transform, int x, int y) {
      Effect sprite = new Effect();
      sprite.type = spriteType;
      sprite.pose = pose;
      sprite.transform = transform;
      sprite.x = x;
      sprite.y = y;
      sprite.imageId = imageId;
      sprite.repeatCount = 0;
      sprite.removeOnDone = false;
      sprite.trackingMode = 0;
      sprite.frame = 0;
      sprite.frameCount = GameScreen.getFrameCount(imageId, pose);
      sprite.finished = false;
      sprite.started = false;
      sprite.layer = 0;
      return sprite;
   }

   protected static final void setFrameCount(Effect sprite, int frames) {
      sprite.frameCount = frames;
   }

   protected static final void setTracking(Effect sprite, Actor actor, Fighter program, int trackingMode) {
      sprite.trackingMode = trackingMode;
      sprite.actor = actor;
      sprite.fighter = program;
   }

   /**
    * Each slot is tested for free before same type, so the first match of either kind wins: with
    * slot 0 free and slot 3 holding the same type, the sprite goes to slot 0 and slot 3 stays.
    * When all 16 slots hold other types, the sprite is not stored.
    */
   protected static final void addSprite(Effect sprite, int repeatCount, boolean removeOnDone) {
      for(int i = 0; i < sprites.length; ++i) {
         if(sprites[i] == null) {
            sprites[i] = new Effect();
         }

         if(sprites[i].imageId == 0) {
            sprites[i] = sprite;
            sprites[i].repeatCount = repeatCount;
            sprites[i].removeOnDone = removeOnDone;
            return;
         }

         if(sprites[i].type == sprite.type) {
            sprites[i] = sprite;
            sprites[i].repeatCount = repeatCount;
            sprites[i].removeOnDone = removeOnDone;
            return;
         }
      }

   }

   protected static final Effect findSprite(int spriteType) {
      for(int i = 0; i < sprites.length; ++i) {
         if(sprites[i] != null && sprites[i].imageId != 0 && sprites[i].type == spriteType) {
            return sprites[i];
         }
      }

      return null;
   }

   /**
    * Only the first active slot of the type is checked; true means it had finished and was
    * removed.
    */
   protected static final boolean removeIfDone(int spriteType) {
      for(int i = 0; i < sprites.length; ++i) {
         if(sprites[i].imageId != 0 && sprites[i].type == spriteType) {
            if(sprites[i].finished) {
               removeSprite(i);
               return true;
            }

            return false;
         }
      }

      return false;
   }

   protected static final void updateSprites(int layer) {
      for(int i = 0; i < sprites.length; ++i) {
         if(sprites[i] != null && sprites[i].imageId != 0 && sprites[i].layer == layer) {
            int drawX = sprites[i].x;
            int drawY = sprites[i].y;
            // trackingMode 0 uses x and y as screen coordinates, 1 converts them from world
            // coordinates, 2 follows the actor and 3 takes the fighter's screen position.
            if(sprites[i].trackingMode == 1) {
               drawX = GameScreen.toScreenX(drawX);
               drawY = GameScreen.toScreenY(drawY);
            } else if(sprites[i].trackingMode == 2) {
               drawX = GameScreen.toScreenX(sprites[i].actor.x);
               drawY = GameScreen.toScreenY(sprites[i].actor.y);
            } else if(sprites[i].trackingMode == 3) {
               drawX = sprites[i].fighter.screenX;
               drawY = sprites[i].fighter.screenY;
            }

            GameScreen.drawSprite(sprites[i].imageId, sprites[i].pose, sprites[i].frame, sprites[i].transform, drawX, drawY, false);
            // The frame advances after drawing, so frame 0 is shown first.
            ++sprites[i].frame;
            if(sprites[i].frame >= sprites[i].frameCount) {
               sprites[i].frame = 0;
               // Each wrap counts down a positive repeat count: repeatCount 2 finishes on the
               // second wrap, 0 finishes on the first, and a negative count never finishes. A
               // finished sprite keeps drawing unless removeOnDone is set.
               if(sprites[i].repeatCount > 0) {
                  --sprites[i].repeatCount;
               }

               if(sprites[i].repeatCount == 0) {
                  sprites[i].finished = true;
                  if(sprites[i].removeOnDone) {
                     removeSprite(i);
                  }
               }
            }

            // the busy indicator only lives while a request is pending
            if(sprites[i] != null && sprites[i].type == 9900011 && !GameScreen.pendingRequest) {
               removeSprite(i);
            }
         }
      }

   }
}
