import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Melee unit that watches three zones around its facing, attacks the player in four kinds, blocks
 * by facing, and can reset its subordinates.
 */
public final class MeleeEnemy extends CombatUnit {
   public static final short[][] frameTable;
   private int savedStep;
   private boolean awaitingDirection;
   private Actor[] subordinates;

   /**
    * savedStep is the value handleTurn restores; onIdle overwrites it before every turn.
    */
   public MeleeEnemy() {
      this.savedStep = 4;
      this.awaitingDirection = false;
   }

   /**
    * All stats slots are filled before super.initAttributes runs.
    */
   public final void initAttributes() {
      this.stats = new int[46];
      this.stats[8] = this.attrs[33];
      this.stats[9] = this.attrs[34];
      this.stats[35] = this.attrs[28];
      this.stats[36] = this.attrs[27];
      this.stats[33] = this.attrs[26];
      this.stats[34] = this.attrs[25];
      this.stats[2] = this.attrs[22];
      this.stats[3] = this.attrs[23];
      this.stats[21] = this.attrs[24];
      this.stats[38] = this.attrs[35];
      this.stats[41] = this.attrs[36];
      this.stats[37] = this.attrs[37];
      this.stats[40] = this.attrs[39];
      this.stats[39] = this.attrs[40];
      this.stats[12] = this.attrs[45];
      this.stats[18] = this.attrs[46];
      this.stats[13] = this.attrs[47];
      this.stats[19] = this.attrs[48];
      this.stats[14] = this.attrs[49];
      this.stats[20] = this.attrs[50];
      // stats[4] and stats[5] start equal. The kind 3 reset copies [5] back into [4] on
      // subordinates.
      this.stats[4] =
      this.stats[5] = this.attrs[57];
      this.stats[10] = this.attrs[58];
      this.stats[24] = this.attrs[56];
      this.stats[23] = this.attrs[51];
      this.stats[25] = this.attrs[52];
      this.stats[44] = this.attrs[31];
      this.stats[42] = this.attrs[30];
      this.stats[43] = this.attrs[32];
      this.stats[45] = this.attrs[29];
      super.initAttributes();
   }

   public final void updateAnimation() {
      byte variant = 0;
      switch (this.attrs[3]) {
         case 5 :
            variant = this.attackKind;
            break;
         case 6 :
            variant = this.subMode;
      }

      // The index is variant * 4 + direction. Row 5 holds 4 attack kinds and row 6 holds 3
      // sub-modes, so kind 2 facing 3 gives index 11, which is frame 14.
      super.setFrame(frameTable[this.attrs[3]][(variant << 2)
         + this.attrs[15]]);
   }

   public final boolean handleState() {
      if (super.handleState()) {
         return true;
      } else {
         // States 11 to 14 report handled. State 15 turns but still returns false.
         switch (this.attrs[3]) {
            case 11 :
               this.approachAndAttack();
               return true;
            case 12 :
               return true;
            case 13 :
               this.triggerSkill();
               return true;
            case 14 :
               this.endAction();
               return true;
            case 15 :
               this.handleTurn();
         }

         return false;
      }
   }

   /**
    * A pending side turn takes priority: it saves the step, faces the player and enters state 15.
    * Otherwise the wait counts down, and then it re-evaluates unless flags[2] is set.
    */
   public final void onIdle() {
      if (this.awaitingDirection) {
         this.awaitingDirection = false;
         this.savedStep = this.stats[2];
         this.attrs[15] =
            (short)Actor.toDirection(
               this.getDirectionTo(this.getPlayer()));
         this.setState((short)15);
      } else if (this.waitTicks > 0) {
         --this.waitTicks;
      } else if (!this.flags[2]) {
         if (this.inFrontRange()) {
            this.setState((short)11);
         } else {
            this.setState((short)1);
         }
      }
   }

   /**
    * Setting state 0 here does not stop the range check below, which can still switch to 11.
    */
   public final void onWalk() {
      if (!this.canMove(this.attrs[15])) {
         this.setDirection((short)this.getReverseDirection());
         this.waitTicks = 10;
         this.setState((short)0);
      }

      if (this.inFrontRange()) {
         this.setState((short)11);
      } else if (this.isAnimDone()) {
         this.setDirection((short)Collision.randomInt(4));
         this.waitTicks = 10;
         this.setState((short)0);
      }

   }

   /**
    * On the first tick, and after each animation while repeatCount is 0, it faces the player and
    * reloads repeatCount from stats[41].
    */
   public final void approachAndAttack() {
      ++this.stateTime;
      if (this.stateTime == 1 || this.isAnimDone()) {
         if (this.repeatCount == 0) {
            this.setDirection(this.getDirectionTo(GameCanvas.player));
            this.repeatCount = (byte)this.stats[41];
         }
      }

      boolean canMove = this.canMove(this.attrs[15]);
      // Losing the zone or the path sets state 0, but the checks below can still replace it with
      // an attack.
      if (!this.inFrontRange() || canMove == false) {
         this.waitTicks = 15;
         this.setState((short)0);
      }

      // Check order matters: back zone first (kind 0 or 1, 50/50), then the side zone (a pending
      // turn), then the front zone. Kind 2 is chosen with stats[37] percent; kind 3 needs every
      // subordinate in state 10 or 8.
      if (this.inBackRange() && this.cooldown == 0) {
         if (Collision.rollPercent(50)) {
            this.attackKind = 1;
         } else {
            this.attackKind = 0;
         }

         this.setState((short)5);
      } else if (this.inSideRange()
         && Collision.rollPercent(this.stats[43])) {
         this.awaitingDirection = true;
         this.setState((short)0);
      } else if (this.inFrontRange() && this.cooldown == 0) {
         if (Collision.rollPercent(this.stats[37])) {
            this.attackKind = 2;
            this.setState((short)5);
         } else {
            // subordinates is set here before kind 3 can be chosen, so onAttack always sees
            // the list that was checked.
            this.subordinates =
               this.findSubordinates(GameCanvas.actors);
            if (this.allSubordinatesDone()) {
               this.attackKind = 3;
               this.setState((short)5);
            }
         }
      }

   }

   public final void onAttack() {
      // Speed accumulates into counters[1] only until something has been hit.
      if (!this.attacked && this.frameDelta() > 0) {
         this.counters[1] += this.frameDelta();
      }

      if (this.isWaitDone()) {
         this.stepFrame();
         if (this.isLastFrame()) {
            // Kind 3 hits nothing. It sends every subordinate home, restores stats[4] and [6]
            // from [5] and [7], and gives each a 50 tick timer.
            if (this.attackKind == 3) {
               // send every subordinate back to its home position
               for (int index = 0; index < this.subordinates.length;
                  ++index) {
                  if (this.subordinates[index]
                     .hasFlag(256)) {
                     this.subordinates[index]
                        .clearFlag(256);
                  }

                  this.subordinates[index].setFlag(8);
                  this.subordinates[index].setFlag(16);
                  this.subordinates[index].attrs[8] =
                     this.subordinates[index].homeX;
                  this.subordinates[index].attrs[9] =
                     this.subordinates[index].homeY;
                  this.subordinates[index].stats[4] =
                  this.subordinates[index].stats[5];
                  this.subordinates[index].stats[6] =
                  this.subordinates[index].stats[7];
                  this.subordinates[index].setTimer((short)50);
                  ((CombatUnit)this.subordinates[index])
                     .clearAttack();
               }
            } else {
               this.attacked = this.attackAnyTarget();
               if (this.attacked && this.attackKind == 2) {
                  // A landed kind 2 attack plays frame 2 on the player.
                  this.getPlayer().playFrame((byte)2, 3,
                     (short)0);
               }
            }
         }
      }

      if (this.isAnimDone()) {
         // cooldown is reloaded after every attack, and back and front attacks need it to be 0.
         this.cooldown = (short)this.stats[38];
         this.setState((short)0);
      }

   }

   /**
    * Each animation frame's value becomes the step, so the turn moves as animated. At the end it
    * faces the reverse way and restores savedStep.
    */
   public final void handleTurn() {
      short animId = this.attrs[6];
      Animation animation = GameCanvas.animBanks[animId];
      short frame =
         frameTable[this.attrs[3]][this.attrs[15]];
      this.stats[2] =
         animation.getFrameAt(frame, this.counters[0]);
      this.canMove(this.attrs[15]);
      if (this.isAnimDone()) {
         this.attrs[15] = (short)this.getReverseDirection();
         this.stats[2] = this.savedStep;
         this.setState((short)0);
      }

   }

   public final void onDefend() {
      ++this.stateTime;
      if (this.stateTime == 1) {
         this.showMessage(-1, "\u9632\u5fa1");
      }

      // The step is swapped only for the duration of the backward canMove call and then restored.
      short previousStep = (short)this.stats[2];
      this.stats[2] =
         GameCanvas.animBanks[this.attrs[6]].getFrameAt(
            this.attrs[7], this.counters[0]);
      this.canMove(this.getReverseDirection());
      this.stats[2] = previousStep;
      if (this.isAnimDone()) {
         // After defending, it counters with kind 0 with stats[40] percent chance.
         if (Collision.rollPercent(this.stats[40])) {
            this.attackKind = 0;
            this.setState((short)5);
         } else {
            this.setState((short)0);
         }
      }

   }

   public final void onHurt() {
      ++this.stateTime;
      boolean finished = false;
      switch (this.subMode) {
         case 0 :
            this.knockbackStep();
            break;
         case 1 :
            this.launchStep();
            break;
         case 2 :
            this.launchStep();
            // Sub-mode 2 may end early on its last frame once counters[1] exceeds 20 and the roll
            // passes.
            if (this.counters[0] + 1 >= GameCanvas.animBanks[
               this.attrs[6]].frameCounts[this
                  .attrs[7]]
               && this.counters[1] > 20
               && Collision.rollChance(1, 100)) {
               finished = true;
            }
      }

      // stateTime > 1 keeps it from ending on its first tick. Sub-mode 2 ends through 13 and 14
      // before state 0.
      if (finished || this.stateTime > 1 && this.isAnimDone()) {
         if (this.subMode == 2) {
            this.setState((short)13);
         } else {
            this.setState((short)0);
         }

         this.subMode = 0;
      }

   }

   public final void onDeath() {
      if (this.isAnimDone()) {
         // drop point snapped to the tile grid
         int dropX =
            this.attrs[8]
               / MapView.getTileWidth()
               * MapView.getTileWidth() + 1;
         int dropY =
            this.attrs[9]
               / MapView.getTileHeight()
               * MapView.getTileHeight() + 1;
         Drop drop;
         // Each drop is rolled separately with attrs[41] percent. Ids 43 and 42 accept 0, while id
         // 44 must be above 0.
         if (Collision.rollPercent(
               this.attrs[41]) && this.attrs[43] >= 0) {
            drop = Drop.spawn((byte)0,
               this.attrs[43]);
            drop.setPosition((short)dropX, (short)dropY);
         }

         if (Collision.rollPercent(
               this.attrs[41]) && this.attrs[42] >= 0) {
            drop = Drop.spawn((byte)1,
               this.attrs[42]);
            drop.setPosition((short)dropX, (short)dropY);
         }

         if (Collision.rollPercent(
               this.attrs[41]) && this.attrs[44] > 0) {
            drop = Drop.spawn((byte)2,
               this.attrs[44]);
            drop.setPosition((short)dropX, (short)dropY);
         }
      }

      super.onDeath();
   }

   public final void triggerSkill() {
      if (this.isAnimDone()) {
         this.setState((short)14);
      }

   }

   public final void endAction() {
      if (this.isAnimDone()) {
         this.setState((short)0);
      }

   }

   /**
    * The zones are measured from the facing offset to the player: this one uses stats[33]/[34],
    * back uses [35]/[36], side uses [44]/[42].
    */
   public final boolean inFrontRange() {
      return Collision.inZone(
         Actor.directionOffset(this.attrs[15]), this.attrs[8],
         this.attrs[9], this.stats[33],
         this.stats[34], GameCanvas.player.attrs[8],
         GameCanvas.player.attrs[9]);
   }

   public final boolean inBackRange() {
      return Collision.inZone(
         Actor.directionOffset(this.attrs[15]), this.attrs[8],
         this.attrs[9], this.stats[35],
         this.stats[36], GameCanvas.player.attrs[8],
         GameCanvas.player.attrs[9]);
   }

   public final boolean inSideRange() {
      return Collision.inZone(
         Actor.directionOffset(this.attrs[15]), this.attrs[8],
         this.attrs[9], this.stats[44],
         this.stats[42], GameCanvas.player.attrs[8],
         GameCanvas.player.attrs[9]);
   }

   public final boolean attackAnyTarget() {
      boolean hit = false;

      // It does not stop at the first hit. Every actor passing the team roll is attacked.
      for (int index = 0; index < GameCanvas.actors.length; ++index) {
         if (Collision.overlaps(this.getCollisionBox(),
               GameCanvas.actors[index].getHitBox())
            && GameCanvas.actors[index]
               .hitBy(this)) {
            hit = true;
         }
      }

      if (hit == true) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean hitBy(Actor attacker) {
      // It is immune in states 7 and 2, and in state 6 while the cooldown runs.
      if (this.attrs[3] != 7 && this.attrs[3] != 2
         && (this.attrs[3] != 6 || this.hitTimer <= 0)) {
         int blockChance = 0;
         // Block chance depends on facing relative to the player, not the attacker. With
         // stats[39] 45 it is 45 when facing the player, 15 when facing away, and 30 otherwise.
         if (this.getDirectionTo(GameCanvas.player)
            == this.attrs[15]) {
            blockChance = this.stats[39];
         } else if (this.getReverseDirection() == this
            .getDirectionTo(GameCanvas.player)) {
            blockChance = this.stats[39] / 3;
         } else {
            blockChance = this.stats[39] / 3 * 2;
         }

         if (Collision.rollPercent(blockChance)
            && !this.flags[2]) {
            // A block turns toward the attacker, enters state 7 and reports no hit.
            this.setDirection(this.getDirectionTo(attacker));
            this.setState((short)7);
            return false;
         } else {
            if (this.attrs[3] == 15) {
               this.attrs[15] =
                  (short)this.getReverseDirection();
            }

            return super.hitBy(attacker);
         }
      } else {
         return false;
      }
   }

   /**
    * Same rules as hitBy, but a block does not turn.
    */
   public final boolean hitByProjectile(Projectile projectile) {
      if (this.attrs[3] != 7 && this.attrs[3] != 2
         && (this.attrs[3] != 6 || this.hitTimer <= 0)) {
         int blockChance = 0;
         if (this.getDirectionTo(GameCanvas.player)
            == this.attrs[15]) {
            blockChance = this.stats[39];
         } else if (this.getReverseDirection() == this
            .getDirectionTo(GameCanvas.player)) {
            blockChance = this.stats[39] / 3;
         } else {
            blockChance = this.stats[39] / 3 * 2;
         }

         if (Collision.rollPercent(blockChance)
            && !this.flags[2]) {
            this.setState((short)7);
            return false;
         } else {
            return super.hitByProjectile(projectile);
         }
      } else {
         return false;
      }
   }

   public final Actor getPlayer() {
      return GameCanvas.player;
   }

   public final void paint(Graphics graphics, int x, int y) {
      super.paint(graphics, x, y);
   }

   /**
    * Keeps CombatUnits whose stats[29] equals this attrs[1], in their original order. The result
    * may be empty.
    */
   private Actor[] findSubordinates(Actor[] candidates) {
      Vector matches = new Vector();

      for (int index = 0; index < candidates.length; ++index) {
         if (candidates[index] instanceof CombatUnit
            && candidates[index].stats[29]
               == this.attrs[1]) {
            matches.addElement(candidates[index]);
         }
      }

      Actor[] result = new Actor[matches.size()];

      for (int index = 0; index < result.length; ++index) {
         result[index] = (Actor)matches.elementAt(index);
      }

      return result;
   }

   /**
    * A null or empty list counts as not done, so kind 3 needs at least one subordinate.
    */
   private boolean allSubordinatesDone() {
      if (this.subordinates != null
         && this.subordinates.length > 0) {
         for (int index = 0; index < this.subordinates.length;
            ++index) {
            if (this.subordinates[index].attrs[3] != 10
               && this.subordinates[index].attrs[3] != 8) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   static {
      frameTable =
         new short[][]{{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8, 9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17}, {18, 18, 19, 20, 21, 21, 22, 23, 21, 21, 22, 23}, {0, 0, 1, 2}, {27, 27, 28, 29}, {3, 3, 4, 5}, {0, 0, 1, 2}, {3, 3, 4, 5}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {0, 0, 1, 2}};
   }
}
