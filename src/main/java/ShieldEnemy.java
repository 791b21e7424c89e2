import javax.microedition.lcdui.Graphics;

/**
 * An enemy that attacks, then guards (state 13) while charging. A hit while not charging triggers
 * an immediate counterattack instead of damage.
 */
public final class ShieldEnemy extends CombatUnit {
  public static final short[][] frameTable = { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4 }, { 6, 6, 6, 6 }, { 0, 0, 0, 0 }, { 7, 7, 7, 7 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 5, 5, 5, 5 } };
  private boolean charging = false;
  private short[] savedCounters = new short[2];

  /**
   * stats is created and filled before super.initAttributes() runs, so that call sees these
   * values.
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
    this.stats[4] = this.stats[5] = attrs[57];
    this.stats[10] = attrs[58];
    this.stats[24] = attrs[56];
    this.stats[23] = attrs[49];
    this.stats[25] = attrs[52];
    this.stats[44] = attrs[31];
    this.stats[42] = attrs[30];
    this.stats[43] = attrs[32];
    this.stats[45] = attrs[29];
    super.initAttributes();
    // Initial idle delay before the first attack check.
    waitTicks = 25;
  }

  public final void updateAnimation() {
    byte attackKind = 0;
    switch (attrs[3]) {
    case 5:
      attackKind = this.attackKind;
      break;
    case 6:
      attackKind = 0;
      break;
    }
    // Column is stage * 4 + direction. Row 5 holds 12 entries, so stages 0 to 2 are valid. Stage 2
    // with dir 1 gives index 9, frame 4.
    super.setFrame(frameTable[attrs[3]][(attackKind << 2) + attrs[15]]);
  }

  public final boolean handleState() {
    if (super.handleState()) {
      return true;
    }
    switch (attrs[3]) {
    case 11:
      return true;
    case 12:
      return true;
    case 13:
      guardTick();
      break;
    default:
      break;
    }
    return false;
  }

  /**
   * Guard ends only when the cooldown has expired and the guard animation has finished.
   */
  public final void guardTick() {
    if (cooldown <= 0 && isAnimDone()) {
      charging = false;
      setState((short) 0);
      waitTicks = 25;
    }
  }

  public final void onIdle() {
    if (waitTicks > 0) {
      waitTicks--;
      return;
    }
    if (inRange() && cooldown <= 0) {
      // stats[37] is the chance of the stage-2 attack instead of stage 1.
      if (Collision.rollPercent(this.stats[37])) {
        attackKind = 2;
      } else {
        attackKind = 1;
      }
      setState((short) 5);
    }
  }

  public final void onWalk() {
    // This enemy never walks. A walk tick is treated as an idle tick.
    onIdle();
  }

  public final void onAttack() {
    if (!attacked && frameDelta() > 0) {
      counters[1] += frameDelta();
      attacked = true;
    }
    if (isWaitDone()) {
      stepFrame();
      if (isLastFrame()) {
        attacked = attackAnyTarget();
      }
    }
    if (this.attackKind == 1 && counters[0] == 4 && counters[1] == 0) {
      GameCanvas.playSound(4, 300);
    }
    if (isAnimDone()) {
      // Stages 1 and 2 go into guard with cooldown stats[38]. Stage 0, the counterattack, returns
      // straight to idle.
      if (this.attackKind == 1 || this.attackKind == 2) {
        cooldown = (short)this.stats[38];
        charging = true;
        setState((short) 13);
        return;
      }
      setState((short) 0);
    }
  }

  public final void onDefend() {
    this.stateTime++;
    if (this.stateTime == 1) showMessage(-1, "防御");
    short previousStep;
    // For this call only, canMove sees the animation's per-frame value in stats[2]. The configured
    // value is put back right after.
    previousStep = (short)this.stats[2];
    this.stats[2] = GameCanvas.animBanks[attrs[6]].getFrameAt(attrs[7], counters[0]);
    canMove(this.getReverseDirection());
    this.stats[2] = previousStep;
    if (isAnimDone()) {
      // stats[40] is the chance of countering with a stage-0 attack once the defence animation
      // ends.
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
      // On the last frame of subMode 2, after more than 20 ticks, there is a 1-in-100 chance to
      // end the hurt early.
      if (counters[0] + 1 >= GameCanvas.animBanks[attrs[6]].frameCounts[attrs[7]] && counters[1] > 20 && Collision.rollChance(1, 100)) {
        finished = 1;
      }
      break;
    }
    // stateTime > 1 keeps the finish check from ending the state on the tick it was entered.
    if (finished != 0 || this.stateTime > 1 && isAnimDone()) {
      // Resume guarding with the counters saved in hitBy. savedCounters has 2 slots, so counters
      // must not be longer.
      if (charging) {
        setState((short) 13);
        for (int i = 0; i < counters.length; i++) {
          counters[i] = this.savedCounters[i];
        }
        return;
      }
      setState((short) 0);
      subMode = 0;
    }
  }

  public final void onDeath() {
    if (isAnimDone()) {
      // drop loot on the tile the enemy stands on
      int px = attrs[8] / MapView.getTileWidth() * MapView.getTileWidth() + 1;
      int py = attrs[9] / MapView.getTileHeight() * MapView.getTileHeight() + 1;
      if (Collision.rollPercent(attrs[41]) && attrs[43] >= 0) {
        Drop.spawn((byte) 0, attrs[43]).setPosition((short)px, (short)py);
      }
      if (Collision.rollPercent(attrs[41]) && attrs[42] >= 0) {
        Drop.spawn((byte) 1, attrs[42]).setPosition((short)px, (short)py);
      }
      // Each drop rolls attrs[41] on its own. Types 0 and 1 accept id 0, but type 2 needs a
      // positive id.
      if (Collision.rollPercent(attrs[41]) && attrs[44] > 0) {
        Drop.spawn((byte) 2, attrs[44]).setPosition((short)px, (short)py);
      }
      GameCanvas.playSound(4, 300);
    }
    super.onDeath();
  }

  public final boolean inRange() {
    return Collision.inZone(Actor.directionOffset(attrs[15]), attrs[8], attrs[9], this.stats[35], this.stats[36], GameCanvas.player.attrs[8], GameCanvas.player.attrs[9]);
  }

  public final boolean attackAnyTarget() {
    int result = 0;
    for (int i = 0; i < GameCanvas.actors.length; i++) {
      // The loop does not stop at the first hit. Every intersecting agent gets hitBy, and the
      // result is true if any returned true.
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
    if (this.charging) {
      for (int i = 0; i < counters.length; i++) {
        this.savedCounters[i] = counters[i];
      }
      // States 7 and 2 ignore hits, as does state 6 while hitTimer is positive.
      if (attrs[3] != 7 && attrs[3] != 2 && (attrs[3] != 6 || hitTimer <= 0)) {
        int blockChance = 0;
        // block chance depends on which way the enemy faces the player
        if (getDirectionTo(GameCanvas.player) == attrs[15]) {
          blockChance = this.stats[39];
        } else if (getReverseDirection() == getDirectionTo(GameCanvas.player)) {
          // Integer division: stats[39] = 50 gives 16 here and 32 in the else branch, not 33.
          blockChance = this.stats[39] / 3;
        } else {
          blockChance = this.stats[39] / 3 * 2;
        }
        if (Collision.rollPercent(blockChance) && !flags[2]) {
          setDirection(getDirectionTo(attacker));
          setState((short) 7);
          return false;
        }
        return super.hitBy(attacker);
      }
      return false;
    }
    // Not charging: no damage is taken, and the enemy counterattacks.
    attackKind = 0;
    setState((short) 5);
    return false;
  }

  public final boolean hitByProjectile(Projectile proj) {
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

  public final void paint(Graphics g, int x, int y) {
    super.paint(g, x, y);
  }
}
