/*
 * Runs one ranged enemy as a per-tick state machine: handleState lets the superclass act first,
 * then handles states 11 (approach and attack), 12 and 13 (turn) itself. onIdle and onWalk
 * alternate waiting and random walking, and enter state 11 when the player is in the shooting box.
 * From state 11 the enemy may start a melee attack (state 5), or set pendingTurn so that the next
 * idle tick starts handleTurn. hitBy and hitByProjectile roll a block chance that depends on
 * facing before passing the hit to the superclass. onDeath may drop up to three items on its tile.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A wandering enemy with three sight boxes: shooting (stats[33]/[34]), melee (stats[35]/[36]) and
 * skill (stats[44]/[42]).
 */
public final class RangedEnemy extends CombatUnit {
  /**
   * Each row is a state. Each block of four entries is one attack kind, one entry per direction 0
   * to 3, indexed by attackKind * 4 + direction.
   */
  public static final short[][] variant0Frames = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 7, 8 }, { 12, 12, 13, 14 }, { 9, 9, 10, 11 }, { 21, 21, 22, 23 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
  public static final short[][] variant1Frames = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 7, 8 }, { 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20 }, { 9, 9, 10, 11 }, { 21, 21, 22, 23 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
  public int variant;
  /**
   * Restored into stats[2] when handleTurn() ends. It is 4 until onIdle first saves a value.
   */
  private int savedStep = 4;
  private boolean pendingTurn = false;

  /**
   * Config values are copied from attrs into stats before super.initAttributes() runs, so the
   * superclass reads the filled array.
   */
  public final void initAttributes() {
    this.stats = new int[46];
    this.stats[8] = attrs[33];
    this.stats[9] = attrs[34];
    this.stats[35] = attrs[28];
    this.stats[36] = attrs[27];
    this.stats[33] = attrs[26];
    this.stats[34] = attrs[25];
    this.stats[2] = attrs[22];
    this.stats[3] = attrs[23];
    this.stats[21] = attrs[24];
    this.stats[38] = attrs[35];
    this.stats[41] = attrs[36];
    this.stats[37] = attrs[37];
    this.stats[40] = attrs[39];
    this.stats[39] = attrs[40];
    this.stats[12] = attrs[45];
    this.stats[18] = attrs[46];
    this.stats[13] = attrs[47];
    this.stats[19] = attrs[48];
    this.stats[14] = attrs[49];
    this.stats[20] = attrs[50];
    // stats[4] and stats[5] both start from the same config value attrs[57].
    this.stats[4] = this.stats[5] = attrs[57];
    this.stats[10] = attrs[58];
    this.stats[24] = attrs[56];
    this.stats[23] = attrs[51];
    this.stats[25] = attrs[52];
    this.stats[44] = attrs[31];
    this.stats[42] = attrs[30];
    this.stats[43] = attrs[32];
    this.stats[45] = attrs[29];
    super.initAttributes();
  }

  /**
   * variant only chooses which frame table updateAnimation and handleTurn read.
   */
  public RangedEnemy(int variant) {
    this.variant = variant;
  }

  public final void updateAnimation() {
    byte attackKind = 0;
    switch (attrs[3]) {
    case 5:
      attackKind = this.attackKind;
      break;
    case 6:
      // Only variant 1 splits state 6 into three frame blocks by subMode. variant1Frames row 6 has
      // 12 entries.
      if (this.variant == 1) attackKind = this.subMode;
      break;
    }
    switch (this.variant) {
    case 0:
      super.setFrame(variant0Frames[attrs[3]][(attackKind << 2) + attrs[15]]);
      break;
    case 1:
      // Example: variant 1, state 6, subMode 2, direction 1 gives index 9, which is frame 18.
      super.setFrame(variant1Frames[attrs[3]][(attackKind << 2) + attrs[15]]);
      break;
    }
  }

  public final boolean handleState() {
    if (super.handleState()) {
      return true;
    }
    switch (attrs[3]) {
    case 11:
      approachAndAttack();
      return true;
    // State 12 claims the tick and does nothing.
    case 12:
      return true;
    // State 13 runs handleTurn but still returns false to the caller.
    case 13:
      handleTurn();
      break;
    default:
      break;
    }
    return false;
  }

  public final void onIdle() {
    // pendingTurn set by approachAndAttack is consumed here. stats[2] is saved so handleTurn() can
    // overwrite it per frame and restore it.
    if (pendingTurn) {
      pendingTurn = false;
      savedStep = stats[2];
      attrs[15] = (short)Actor.toDirection(getDirectionTo(getPlayer()));
      setState((short) 13);
      return;
    }
    // The waits set by onWalk, approachAndAttack and this class's initial state count down here
    // before any new decision.
    if (waitTicks > 0) {
      waitTicks--;
      return;
    }
    // While flags[2] is set, the enemy stays idle once the wait is over.
    if (flags[2]) return;
    if (hasTargetInRange()) {
      setState((short) 11);
      return;
    }
    setState((short) 1);
  }

  public final void onWalk() {
    // This branch does not return, so the range roll or the animation-done check below can replace
    // the idle state in the same tick.
    if (!canMove(attrs[15])) {
      setDirection((short)getReverseDirection());
      waitTicks = 10;
      setState((short) 0);
    }
    // stats[45] is the per-tick chance to stop walking and start shooting.
    if (hasTargetInRange() && Collision.rollPercent(stats[45])) {
      setState((short) 11);
      return;
    }
    if (isAnimDone()) {
      setDirection((short)Collision.randomInt(4));
      waitTicks = 10;
      setState((short) 0);
    }
  }

  public final void approachAndAttack() {
    this.stateTime++;
    // The enemy turns to the player and loads repeatCount from stats[41] only while it is 0.
    if ((this.stateTime == 1 || this.isAnimDone()) && this.repeatCount == 0) {
      this.setDirection(getDirectionTo(GameCanvas.player));
      this.repeatCount = (byte)this.stats[41];
    }
    boolean moved = canMove(attrs[15]);
    // No return here: a skill roll or a melee check below can still override the idle state set in
    // this tick.
    if (!hasTargetInRange() || !moved) {
      waitTicks = 15;
      setState((short) 0);
    }
    // stats[43] is the chance to turn. The turn starts on the next idle tick through pendingTurn.
    if (hasSkillTarget() && Collision.rollPercent(stats[43])) {
      pendingTurn = true;
      setState((short) 0);
      return;
    }
    // cooldown is reloaded from stats[38] when an attack finishes in onAttack, so melee waits
    // until it counts back to 0.
    if (hasMeleeTarget() && cooldown == 0) {
      attackKind = 0;
      setState((short) 5);
    }
  }

  public final void onAttack() {
    // Until a hit has landed, frameDelta() is added to counters[1].
    if (!attacked && frameDelta() > 0) {
      counters[1] += frameDelta();
    }
    if (isWaitDone()) {
      stepFrame();
      // The hit is tested only on the last frame. attacked records whether any actor took it.
      if (isLastFrame()) {
        attacked = attackAnyTarget();
      }
    }
    if (this.isAnimDone()) {
      cooldown = (short)this.stats[38];
      setState((short) 0);
    }
  }

  public final void handleTurn() {
    short animId = attrs[6];
    Animation anim = GameCanvas.animBanks[animId];
    // Variant 0's table is the default and is replaced for variant 1.
    short frame = variant0Frames[attrs[3]][attrs[15]];
    if (this.variant == 0) {
      frame = variant0Frames[attrs[3]][attrs[15]];
    } else if (this.variant == 1) {
      frame = variant1Frames[attrs[3]][attrs[15]];
    }
    // stats[2] follows the turn animation frame by frame until it finishes.
    this.stats[2] = anim.getFrameAt(frame, counters[0]);
    if (isAnimDone()) {
      // When the turn ends, the enemy faces the reverse of its current direction and its normal
      // stats[2] value comes back.
      attrs[15] = (short)getReverseDirection();
      this.stats[2] = this.savedStep;
      setState((short) 0);
    }
  }

  public final void onDefend() {
    this.stateTime++;
    if (this.stateTime == 1) showMessage(-1, "防御");
    short previousStep;
    previousStep = (short)this.stats[2];
    // stats[2] is swapped for the defence animation's current frame value for the canMove call
    // only, then restored.
    this.stats[2] = GameCanvas.animBanks[attrs[6]].getFrameAt(attrs[7], counters[0]);
    canMove(this.getReverseDirection());
    this.stats[2] = previousStep;
    if (isAnimDone()) {
      // stats[40] is the chance to counter with attack kind 0 once defending ends.
      if (Collision.rollPercent(this.stats[40])) {
        attackKind = 0;
        setState((short) 5);
        return;
      }
      setState((short) 0);
    }
  }

  public final void onHurt() {
    this.stateTime++;
    int finished = 0;
    switch (subMode) {
    case 0:
      knockbackStep();
      break;
    case 1:
      launchStep();
      break;
    case 2:
      launchStep();
      // Only subMode 2 can end early: on the last frame, after more than 20 ticks, with a 1-in-100
      // roll.
      if (counters[0] + 1 >= GameCanvas.animBanks[attrs[6]].frameCounts[attrs[7]] && counters[1] > 20 && Collision.rollChance(1, 100)) {
        finished = 1;
      }
      break;
    }
    // stateTime > 1 stops the state from ending on the tick it was entered. subMode is reset for
    // the next hit.
    if (finished != 0 || this.stateTime > 1 && isAnimDone()) {
      setState((short) 0);
      subMode = 0;
    }
  }

  public final void onDeath() {
    if (isAnimDone()) {
      // drop loot on the tile the enemy stands on
      int px = attrs[8] / MapView.getTileWidth() * MapView.getTileWidth() + 1;
      int py = attrs[9] / MapView.getTileHeight() * MapView.getTileHeight() + 1;
      // Each drop rolls attrs[41] separately. Types 0 and 1 accept id 0, but type 2 needs a
      // positive id.
      if (Collision.rollPercent(attrs[41]) && attrs[43] >= 0) {
        Drop.spawn((byte) 0, attrs[43]).setPosition((short)px, (short)py);
      }
      if (Collision.rollPercent(attrs[41]) && attrs[42] >= 0) {
        Drop.spawn((byte) 1, attrs[42]).setPosition((short)px, (short)py);
      }
      if (Collision.rollPercent(attrs[41]) && attrs[44] > 0) {
        Drop.spawn((byte) 2, attrs[44]).setPosition((short)px, (short)py);
      }
    }
    // The superclass death step runs on every tick, whether or not the animation has finished.
    super.onDeath();
  }

  public final boolean hasTargetInRange() {
    // Tests the player's position against the shooting box, stats[33] and stats[34], placed by the
    // current facing.
    return Collision.inZone(Actor.directionOffset(attrs[15]), attrs[8], attrs[9], this.stats[33], this.stats[34], GameCanvas.player.attrs[8], GameCanvas.player.attrs[9]);
  }

  public final boolean hasMeleeTarget() {
    return Collision.inZone(Actor.directionOffset(attrs[15]), attrs[8], attrs[9], this.stats[35], this.stats[36], GameCanvas.player.attrs[8], GameCanvas.player.attrs[9]);
  }

  public final boolean hasSkillTarget() {
    return Collision.inZone(Actor.directionOffset(attrs[15]), attrs[8], attrs[9], this.stats[44], this.stats[42], GameCanvas.player.attrs[8], GameCanvas.player.attrs[9]);
  }

  public final boolean attackAnyTarget() {
    int result = 0;
    // The loop does not stop at the first hit, so every overlapping actor gets hitBy. The result
    // is true if any of them accepted it.
    for (int i = 0; i < GameCanvas.actors.length; i++) {
      if (Collision.overlaps(getCollisionBox(), GameCanvas.actors[i].getHitBox()) && GameCanvas.actors[i].hitBy(this)) {
        result = 1;
      }
    }
    if (result == 1) {
      return true;
    }
    return false;
  }

  public final boolean hitBy(Actor attacker) {
    // Hits are ignored in states 7 and 2, and in state 6 while hitTimer is positive.
    if (attrs[3] != 7 && attrs[3] != 2 && (attrs[3] != 6 || hitTimer <= 0)) {
      // A hit during a turn first flips the facing, so the block chance below uses the reversed
      // direction.
      if (attrs[3] == 13) attrs[15] = (short)getReverseDirection();
      int blockChance;
      // block chance depends on which way the enemy faces the player
      if (getDirectionTo(GameCanvas.player) == attrs[15]) {
        blockChance = this.stats[39];
      } else if (getReverseDirection() == getDirectionTo(GameCanvas.player)) {
        // Integer division: with stats[39] = 60, facing gives 60, back gives 20 and side gives 40.
        blockChance = this.stats[39] / 3;
      } else {
        blockChance = this.stats[39] / 3 * 2;
      }
      // A successful block turns toward the attacker, enters state 7 and reports no hit.
      if (Collision.rollPercent(blockChance) && !flags[2]) {
        setDirection(getDirectionTo(attacker));
        setState((short) 7);
        return false;
      }
      return super.hitBy(attacker);
    }
    return false;
  }

  public final boolean hitByProjectile(Projectile proj) {
    // Same gate and block roll as hitBy, but the facing is not flipped in state 13 and a block
    // does not turn toward the projectile.
    if (attrs[3] != 7 && attrs[3] != 2 && (attrs[3] != 6 || hitTimer <= 0)) {
      int blockChance;
      if (getDirectionTo(GameCanvas.player) == attrs[15]) {
        blockChance = this.stats[39];
      } else if (getReverseDirection() == getDirectionTo(GameCanvas.player)) {
        blockChance = this.stats[39] / 3;
      } else {
        blockChance = this.stats[39] / 3 * 2;
      }
      if (Collision.rollPercent(blockChance) && !flags[2]) {
        setState((short) 7);
        return false;
      }
      return super.hitByProjectile(proj);
    }
    return false;
  }

  public final Actor getPlayer() {
    return GameCanvas.player;
  }

  public final void paint(Graphics g, int x, int y) {
    super.paint(g, x, y);
  }
}
