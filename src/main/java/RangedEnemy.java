import javax.microedition.lcdui.Graphics;

/**
 * A wandering enemy with three sight boxes: shooting (attrs[33]/[34]), melee (attrs[35]/[36]) and
 * skill (attrs[44]/[42]).
 */
public final class RangedEnemy extends Enemy {
  public static final short[][] skillTableA = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 7, 8 }, { 12, 12, 13, 14 }, { 9, 9, 10, 11 }, { 21, 21, 22, 23 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
  public static final short[][] skillTableB = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 6, 6, 7, 8 }, { 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20 }, { 9, 9, 10, 11 }, { 21, 21, 22, 23 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
  public int variant;
  /**
   * Restored into attrs[2] when fire() ends. It is 4 until onIdle first saves a value.
   */
  private int savedFrame = 4;
  private boolean pendingCast = false;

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
    this.attrs[23] = stats[51];
    this.attrs[25] = stats[52];
    this.attrs[44] = stats[31];
    this.attrs[42] = stats[30];
    this.attrs[43] = stats[32];
    this.attrs[45] = stats[29];
    super.initAttributes();
  }

  public RangedEnemy(int variant) {
    this.variant = variant;
  }

  public final void updateAnimation() {
    byte stage = 0;
    switch (stats[3]) {
    case 5:
      stage = this.stage;
      break;
    case 6:
      // Only variant 1 splits state 6 into three frame blocks by subStage. skillTableB row 6 has
      // 12 entries.
      if (this.variant == 1) stage = this.subStage;
      break;
    }
    // Variants other than 0 and 1 set no frame.
    switch (this.variant) {
    case 0:
      super.setFrame(skillTableA[stats[3]][(stage << 2) + stats[15]]);
      break;
    case 1:
      super.setFrame(skillTableB[stats[3]][(stage << 2) + stats[15]]);
      break;
    }
  }

  public final boolean handleState() {
    if (super.handleState()) {
      return true;
    }
    switch (stats[3]) {
    case 11:
      shootTick();
      return true;
    case 12:
      return true;
    case 13:
      fire();
      break;
    default:
      break;
    }
    return false;
  }

  public final void onIdle() {
    // pendingCast set by shootTick is consumed here. attrs[2] is saved so fire() can overwrite it
    // per frame and restore it.
    if (pendingCast) {
      pendingCast = false;
      savedFrame = attrs[2];
      stats[15] = (short)Actor.toDir(dirTo(getPlayer()));
      setState((short) 13);
      return;
    }
    if (waitTicks > 0) {
      waitTicks--;
      return;
    }
    // While flags[2] is set, the enemy neither shoots nor walks.
    if (flags[2]) return;
    if (hasTargetInRange()) {
      setState((short) 11);
      return;
    }
    setState((short) 1);
  }

  public final void onWalk() {
    boolean moved;
    if (!(moved = canMove(stats[15]))) {
      setDir((short)pickDir());
      waitTicks = 10;
      setState((short) 0);
    }
    // attrs[45] is the per-tick chance to stop walking and start shooting.
    if (hasTargetInRange() && Util.chance(attrs[45])) {
      setState((short) 11);
      return;
    }
    if (isFinished()) {
      setDir((short)Util.random(4));
      waitTicks = 10;
      setState((short) 0);
    }
  }

  public final void shootTick() {
    this.enterCount++;
    // The enemy turns to the player and loads mode from attrs[41] only while mode is 0.
    if ((this.enterCount == 1 || this.isFinished()) && this.mode == 0) {
      this.setDir(dirTo(Game.player));
      this.mode = (byte)this.attrs[41];
    }
    boolean moved = canMove(stats[15]);
    // This does not return. The skill and melee checks below can still replace the idle state in
    // the same tick.
    if (!hasTargetInRange() || !moved) {
      waitTicks = 15;
      setState((short) 0);
    }
    // attrs[43] is the chance to cast. The cast starts on the next idle tick through pendingCast.
    if (hasSkillTarget() && Util.chance(attrs[43])) {
      pendingCast = true;
      setState((short) 0);
      return;
    }
    if (hasMeleeTarget() && cooldown == 0) {
      stage = 0;
      setState((short) 5);
    }
  }

  public final void onAttack() {
    if (!rewardGiven && frameDelta() > 0) {
      counters[1] += frameDelta();
    }
    if (isStrikeFrame()) {
      beginStrike();
      if (strikeActive()) {
        rewardGiven = findAlly();
      }
    }
    if (this.isFinished()) {
      cooldown = (short)this.attrs[38];
      setState((short) 0);
    }
  }

  public final void fire() {
    short targetAnim = stats[6];
    Animation anim = Game.anims[targetAnim];
    short fireFrame = skillTableA[stats[3]][stats[15]];
    if (this.variant == 0) {
      fireFrame = skillTableA[stats[3]][stats[15]];
    } else if (this.variant == 1) {
      fireFrame = skillTableB[stats[3]][stats[15]];
    }
    // attrs[2] follows the fire animation frame by frame until it finishes.
    this.attrs[2] = anim.frameValue(fireFrame, counters[0]);
    if (isFinished()) {
      stats[15] = (short)pickDir();
      this.attrs[2] = this.savedFrame;
      setState((short) 0);
    }
  }

  public final void onDefend() {
    this.enterCount++;
    if (this.enterCount == 1) showText(-1, "防御");
    short savedFrame;
    savedFrame = (short)this.attrs[2];
    this.attrs[2] = (short)Game.anims[stats[6]].frameValue(stats[7], counters[0]);
    canMove(this.pickDir());
    this.attrs[2] = savedFrame;
    if (isFinished()) {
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
      if (counters[0] + 1 >= Game.anims[stats[6]].frameCounts[stats[7]] && counters[1] > 20 && Util.chanceOf(1, 100)) {
        flag = 1;
      }
      break;
    }
    // Unlike ShieldEnemy, there is no guard to resume, so it always returns to idle.
    if (flag != 0 || this.enterCount > 1 && isFinished()) {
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
      if (Util.chance(stats[41]) && stats[44] > 0) {
        Drop effect;
        (effect = Drop.spawn((byte) 2, stats[44])).setPosition((short)px, (short)py);
      }
    }
    super.onDeath();
  }

  public final boolean hasTargetInRange() {
    return Util.inSight(Actor.dirOffset(stats[15]), stats[8], stats[9], this.attrs[33], this.attrs[34], Game.player.stats[8], Game.player.stats[9]);
  }

  public final boolean hasMeleeTarget() {
    return Util.inSight(Actor.dirOffset(stats[15]), stats[8], stats[9], this.attrs[35], this.attrs[36], Game.player.stats[8], Game.player.stats[9]);
  }

  public final boolean hasSkillTarget() {
    return Util.inSight(Actor.dirOffset(stats[15]), stats[8], stats[9], this.attrs[44], this.attrs[42], Game.player.stats[8], Game.player.stats[9]);
  }

  public final boolean findAlly() {
    int result = 0;
    for (int i = 0; i < Game.agents.length; i++) {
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
    if (stats[3] != 7 && stats[3] != 2 && (stats[3] != 6 || hitTimer <= 0)) {
      if (stats[3] == 13) stats[3] = (short)pickDir();
      int unusedFlag = 0;
      int inRange;
      // block chance depends on which way the enemy faces the player
      if (dirTo(Game.player) == stats[15]) {
        inRange = this.attrs[39];
      } else if (pickDir() == dirTo(Game.player)) {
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

  public final Actor getPlayer() {
    return Game.player;
  }

  public final void render(Graphics g, int x, int y) {
    super.render(g, x, y);
  }
}
