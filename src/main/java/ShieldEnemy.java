import javax.microedition.lcdui.Graphics;

/**
 * An enemy that attacks, then guards (state 13) while charging. A hit while not charging triggers
 * an immediate counterattack instead of damage.
 */
public final class ShieldEnemy extends Enemy {
  public static final short[][] skillTable = { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4 }, { 6, 6, 6, 6 }, { 0, 0, 0, 0 }, { 7, 7, 7, 7 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 5, 5, 5, 5 } };
  private boolean charging = false;
  private short[] savedRegs = new short[2];

  /**
   * attrs is created and filled before super.initAttributes() runs, so that call sees these
   * values.
   */
  public final void initAttributes() {
    this.attrs = new int[46];
    this.attrs[8] = stats[33];
    this.attrs[9] = stats[34];
    this.attrs[35] = stats[28];
    this.attrs[36] = stats[27];
    this.attrs[33] = stats[26];
    this.attrs[34] = stats[25];
    this.attrs[2] = stats[22];
    this.attrs[3] = stats[23];
    this.attrs[21] = stats[24];
    this.attrs[38] = stats[35];
    this.attrs[41] = stats[36];
    this.attrs[37] = stats[37];
    this.attrs[40] = stats[39];
    this.attrs[39] = stats[40];
    this.attrs[12] = stats[45];
    this.attrs[18] = stats[46];
    this.attrs[13] = stats[47];
    this.attrs[19] = stats[48];
    this.attrs[14] = stats[49];
    this.attrs[20] = stats[50];
    this.attrs[4] = this.attrs[5] = stats[57];
    this.attrs[10] = stats[58];
    this.attrs[24] = stats[56];
    this.attrs[23] = stats[49];
    this.attrs[25] = stats[52];
    this.attrs[44] = stats[31];
    this.attrs[42] = stats[30];
    this.attrs[43] = stats[32];
    this.attrs[45] = stats[29];
    super.initAttributes();
    // Initial idle delay before the first attack check.
    waitTicks = 25;
  }

  public final void updateAnimation() {
    byte stage = 0;
    switch (stats[3]) {
    case 5:
      stage = this.stage;
      break;
    case 6:
      stage = 0;
      break;
    }
    // Column is stage * 4 + direction. Row 5 holds 12 entries, so stages 0 to 2 are valid. Stage 2
    // with dir 1 gives index 9, frame 4.
    super.setFrame(skillTable[stats[3]][(stage << 2) + stats[15]]);
  }

  public final boolean handleState() {
    if (super.handleState()) {
      return true;
    }
    switch (stats[3]) {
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
    if (cooldown <= 0 && isFinished()) {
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
      // attrs[37] is the chance of the stage-2 attack instead of stage 1.
      if (Util.chance(this.attrs[37])) {
        stage = 2;
      } else {
        stage = 1;
      }
      setState((short) 5);
    }
  }

  public final void onWalk() {
    // This enemy never walks. A walk tick is treated as an idle tick.
    onIdle();
  }

  public final void onAttack() {
    if (!rewardGiven && frameDelta() > 0) {
      counters[1] += frameDelta();
      rewardGiven = true;
    }
    if (isStrikeFrame()) {
      beginStrike();
      if (strikeActive()) {
        rewardGiven = hasNearbyEnemy();
      }
    }
    if (this.stage == 1 && counters[0] == 4 && counters[1] == 0) {
      Game.playSfx(4, 300);
    }
    if (isFinished()) {
      // Stages 1 and 2 go into guard with cooldown attrs[38]. Stage 0, the counterattack, returns
      // straight to idle.
      if (this.stage == 1 || this.stage == 2) {
        cooldown = (short)this.attrs[38];
        charging = true;
        setState((short) 13);
        return;
      }
      setState((short) 0);
    }
  }

  public final void onDefend() {
    this.enterCount++;
    if (this.enterCount == 1) showText(-1, "防御");
    short savedFrame;
    // For this call only, canMove sees the animation's per-frame value in attrs[2]. The configured
    // value is put back right after.
    savedFrame = (short)this.attrs[2];
    this.attrs[2] = Game.anims[stats[6]].frameValue(stats[7], counters[0]);
    canMove(this.pickDir());
    this.attrs[2] = savedFrame;
    if (isFinished()) {
      // attrs[40] is the chance of countering with a stage-0 attack once the defence animation
      // ends.
      if (Util.chance(this.attrs[40])) {
        stage = 0;
        setState((short) 5);
        return;
      }
      setState((short) 0);
    }
  }

  public final void onHurt() {
    this.enterCount++;
    int flag = 0;
    switch (subStage) {
    case 0:
      knockbackStep();
      break;
    case 1:
      launchStep();
      break;
    case 2:
      launchStep();
      // On the last frame of subStage 2, after more than 20 ticks, there is a 1-in-100 chance to
      // end the hurt early.
      if (counters[0] + 1 >= Game.anims[stats[6]].frameCounts[stats[7]] && counters[1] > 20 && Util.chanceOf(1, 100)) {
        flag = 1;
      }
      break;
    }
    // enterCount > 1 keeps the finish check from ending the state on the tick it was entered.
    if (flag != 0 || this.enterCount > 1 && isFinished()) {
      // Resume guarding with the counters saved in hitBy. savedRegs has 2 slots, so counters must
      // not be longer.
      if (charging) {
        setState((short) 13);
        for (int i = 0; i < counters.length; i++) {
          counters[i] = this.savedRegs[i];
        }
        return;
      }
      setState((short) 0);
      subStage = 0;
    }
  }

  public final void onDeath() {
    if (isFinished()) {
      // drop loot on the tile the enemy stands on
      int px = stats[8] / TileMap.tileWidth() * TileMap.tileWidth() + 1;
      int py = stats[9] / TileMap.tileHeight() * TileMap.tileHeight() + 1;
      int unusedX = 0;
      int unusedY = 0;
      if (Util.chance(stats[41]) && stats[43] >= 0) {
        Drop effect;
        (effect = Drop.spawn((byte) 0, stats[43])).setPosition((short)px, (short)py);
      }
      if (Util.chance(stats[41]) && stats[42] >= 0) {
        Drop effect;
        (effect = Drop.spawn((byte) 1, stats[42])).setPosition((short)px, (short)py);
      }
      // Each drop rolls stats[41] on its own. Types 0 and 1 accept id 0, but type 2 needs a
      // positive id.
      if (Util.chance(stats[41]) && stats[44] > 0) {
        Drop effect;
        (effect = Drop.spawn((byte) 2, stats[44])).setPosition((short)px, (short)py);
      }
      Game.playSfx(4, 300);
    }
    super.onDeath();
  }

  public final boolean inRange() {
    return Util.inSight(Actor.dirOffset(stats[15]), stats[8], stats[9], this.attrs[35], this.attrs[36], Game.player.stats[8], Game.player.stats[9]);
  }

  public final boolean hasNearbyEnemy() {
    int result = 0;
    for (int i = 0; i < Game.agents.length; i++) {
      // The loop does not stop at the first hit. Every intersecting agent gets hitBy, and the
      // result is true if any returned true.
      if (Util.intersects(getRadius(), Game.agents[i].team()) && Game.agents[i].hitBy(this)) {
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
        this.savedRegs[i] = counters[i];
      }
      // States 7 and 2 ignore hits, as does state 6 while hitTimer is positive.
      if (stats[3] != 7 && stats[3] != 2 && (stats[3] != 6 || hitTimer <= 0)) {
        int inRange = 0;
        // block chance depends on which way the enemy faces the player
        if (dirTo(Game.player) == stats[15]) {
          inRange = this.attrs[39];
        } else if (pickDir() == dirTo(Game.player)) {
          // Integer division: attrs[39] = 50 gives 16 here and 32 in the else branch, not 33.
          inRange = this.attrs[39] / 3;
        } else {
          inRange = this.attrs[39] / 3 * 2;
        }
        if (Util.chance(inRange) && !flags[2]) {
          setDir(dirTo(attacker));
          setState((short) 7);
          return false;
        }
        return super.hitBy(attacker);
      }
      return false;
    }
    // Not charging: no damage is taken, and the enemy counterattacks.
    stage = 0;
    setState((short) 5);
    return false;
  }

  public final boolean hitByProjectile(Projectile proj) {
    if (stats[3] != 7 && stats[3] != 2 && (stats[3] != 6 || hitTimer <= 0)) {
      int unusedFlag = 0;
      int inRange;
      if (dirTo(Game.player) == stats[15]) {
        inRange = this.attrs[39];
      } else if (pickDir() == dirTo(Game.player)) {
        inRange = this.attrs[39] / 3;
      } else {
        inRange = this.attrs[39] / 3 * 2;
      }
      if (Util.chance(inRange) && !flags[2]) {
        setState((short) 7);
        return false;
      }
      return super.hitByProjectile(proj);
    }
    return false;
  }

  public final void render(Graphics g, int x, int y) {
    super.render(g, x, y);
  }
}
