/*
 * An actor that waits until the target actor stands inside its hit box, then falls onto a chosen
 * landing point. In state 9 setState picks the landing point and places the actor 240 px to the
 * side and above it, and moveStep moves it one diagonal step per tick. Passing the landing height
 * or hitting the player switches it to state 10. checkExpire then plays a sound, waits for the
 * animation, returns to state 0 and loads the cooldown that onIdle counts down before the next
 * fall. Flag 16 is set for the fall and cleared on reset.
 */
import javax.microedition.lcdui.Graphics;

public final class FallingTrap extends Actor {
   /**
    * Rows are indexed by state (attrs[3]) and columns by facing (attrs[15]); states 0, 1 and 9 use
    * frame 0 and state 10 uses frame 1.
    */
   public static final short[][] frameTable;
   private byte started;
   private int stepX;
   private int stepY;
   /**
    * Per-fall copies of stepX and stepY, loaded in setState(9) and read by moveStep.
    */
   private int moveX;
   private int moveY;
   /**
    * Landing point chosen in setState(9); moveStep stops at it and paint draws the shadow there.
    */
   private short targetX;
   private short targetY;
   /**
    * Ticks to wait after a fall, loaded from stats[26] by checkExpire and counted down by onIdle.
    */
   private int cooldown;
   private int tickCount;

   public final void initAttributes() {
      this.stats = new int[30];
      this.stats[26] = this.attrs[20];
      this.stats[27] = 24;
      this.stats[2] = this.attrs[16];
      this.stats[8] = this.attrs[19];
      this.stats[28] = this.attrs[20];
      this.stats[29] = this.stats[2];
      this.stats[1] = 1;
      // Both step sizes start at stats[29] (attrs[16]). stepX moves x each tick and
      // stepY moves y, so stepX must not be 0.
      this.stepX = this.stats[29];
      this.stepY = this.stats[29];
   }

   public final void setState(short state) {
      this.tickCount = 0;
      switch (state) {
         case 9 :
            this.moveX = this.stepX;
            this.moveY = this.stepY;
            // With stats[28] percent chance it aims at the target itself; otherwise it aims at a
            // random point inside its own hit box.
            if (Collision.rollPercent(this.stats[28])) {
               this.targetX = this.getTarget().attrs[8];
               this.targetY = this.getTarget().attrs[9];
            } else {
               short[] box = this.getHitBox();
               this.targetX = (short)(box[0]
                  + Collision.randomInt(box[2] - box[0]));
               this.targetY = (short)(box[1]
                  + Collision.randomInt(box[3] - box[1]));
            }

            // start 240 px to the side and high enough to fall onto the target point
            int steps = 240 / Math.abs(this.stepX);
            if (this.attrs[15] == 0) {
               this.attrs[8] = (short)(this.targetX + 240);
            } else if (this.attrs[15] == 1) {
               this.attrs[8] = (short)(this.targetX - 240);
            }

            this.attrs[9] = (short)(this.targetY
               - steps * this.stepY);
         // Case 9 has no break, so after placement it continues into super.setState, which records
         // the state as for any other.
         default :
            super.setState(state);
      }
   }

   public final void updateAnimation() {
      super.setFrame(frameTable[this.attrs[3]][this.attrs[15]]);
   }

   /**
    * Returns false when the base class handled the tick, and also in states 9 and 10; true only
    * for other states it leaves alone.
    */
   public final boolean handleState() {
      boolean result;
      if (super.handleState()) {
         result = false;
      } else {
         result = true;
         switch (this.attrs[3]) {
            case 9 :
               this.moveStep();
               result = false;
               break;
            case 10 :
               this.checkExpire();
               result = false;
         }
      }

      return result;
   }

   public final void onIdle() {
      if (this.cooldown > 0) {
         --this.cooldown;
      } else if (this.collidesWithTarget()) {
         this.setState((short)9);
         this.setFlag(16);
      }
   }

   public final void moveStep() {
      int x = this.attrs[8];
      int y = this.attrs[9];
      // Facing 0 starts to the right and moves left, facing 1 the reverse; any other facing leaves
      // the position unchanged.
      if (this.attrs[15] == 0) {
         x -= this.moveX;
         y += this.moveY;
      } else if (this.attrs[15] == 1) {
         x += this.moveX;
         y += this.moveY;
      }

      // Overshooting the landing height snaps exactly onto the landing point instead of passing
      // below it.
      if (y > this.targetY) {
         this.moveTo(this.targetX, this.targetY);
         this.setState((short)10);
      } else {
         this.moveTo((short)x, (short)y);
      }

      // A hit on the player while inside the box ends the fall early.
      if (this.isInsideHitBox() && this.checkHit()) {
         this.setState((short)10);
      }
   }

   public final void checkExpire() {
      ++this.tickCount;
      if (this.tickCount == 1 && this.started == 0) {
         GameCanvas.playSound(4, 200);
      }

      // tickCount must pass 1, so state 10 lasts at least two ticks even if the animation is
      // already done.
      if (this.tickCount > 1 && this.isAnimDone()) {
         this.setState((short)0);
         this.cooldown = this.stats[26];
         this.clearFlag(16);
      }

   }

   /**
    * This returns true once the team roll passes, whatever hitBy returns.
    */
   public final boolean checkHit() {
      if (Collision.overlaps(GameCanvas.player.getHitBox(), this.getCollisionBox())) {
         GameCanvas.player.hitBy(this);
         return true;
      } else {
         return false;
      }
   }

   public final boolean isInsideHitBox() {
      short[] box = this.getHitBox();
      return Collision.overlaps(this.attrs[8], this.attrs[9], box[0], box[1], box[2], box[3]);
   }

   /**
    * Unlike isInsideHitBox, this tests the target's position rather than the actor's own.
    */
   public final boolean collidesWithTarget() {
      short[] box = this.getHitBox();
      return Collision.overlaps(this.getTarget().attrs[8], this.getTarget().attrs[9], box[0], box[1], box[2], box[3]);
   }

   public final Actor getTarget() {
      return GameCanvas.actors[0];
   }

   public final void paint(Graphics graphics, int x, int y) {
      super.paint(graphics, x, y);
      if (this.attrs[3] == 9) {
         // shadow marking the landing point while falling
         graphics.setColor(0);
         graphics.fillArc(this.attrs[8] - Camera.getOffsetX(), this.targetY - Camera.getOffsetY(), 16, 8, 0, 360);
      }

   }

   static {
      frameTable = new short[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], {0, 0, 0, 0}, {1, 1, 1, 1}};
   }
}
