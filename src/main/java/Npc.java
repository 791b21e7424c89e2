import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * An NPC that idles, walks or follows a chain of Waypoint objects. kind selects the frame table
 * and which behaviours run. Kinds 2 and 3 never walk.
 */
public final class Npc extends Actor {
  private int kind;
  public Waypoint target;
  /**
   * Row is the state (stats[3]) and column is the direction (stats[15]). This table has 11 rows,
   * so kind 0 covers states 0 to 10, including 9 and 10 used by attackTick.
   */
  public static final short[][] frameTableA = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
  public static final short[][] frameTableB = new short[0][];
  /**
   * 9 rows, so a kind 3 NPC must stay in states 0 to 8.
   */
  public static final short[][] frameTableC = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
  public static final short[][] frameTableD = { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
  private boolean attackWindup = false;
  private boolean retreating = false;
  private boolean cooldownPhase = false;

  public Npc(int kind) {
    this.kind = kind;
  }

  /**
   * Only kind 0 copies the path point (attrs[26]) and seen-flag index (attrs[30]). For other kinds
   * attrs[26] stays 0, so onIdle never starts following a path.
   */
  public final void initAttributes() {
	this.attrs = new int[31];
    stats[15] = stats[15];
    this.attrs[21] = stats[18];
    this.attrs[3] = stats[17];
    this.attrs[2] = stats[16];
    if (kind == 0) {
	  this.attrs[30] = stats[20];
      this.attrs[26] = stats[19];
    }
    // Kind 2 starts in state 2. onIdle moves it to state 1 once that animation finishes.
    if (kind == 2) {
      setState((short) 2);
    }
  }

  public final void updateAnimation() {
    switch (this.kind) {
    case 0:
      super.setFrame(frameTableA[stats[3]][stats[15]]);
      break;
    case 1:
      super.setFrame(frameTableB[stats[3]][stats[15]]);
      break;
    case 2:
      super.setFrame(frameTableD[stats[3]][stats[15]]);
      break;
    case 3:
      super.setFrame(frameTableC[stats[3]][stats[15]]);
      break;
    default:
      break;
    }
  }

  /**
   * The base class gets the first chance to handle the tick. States 9 and 10 are dispatched only
   * if it declines.
   */
  public final boolean handleState() {
    if (super.handleState()) {
      return true;
    }
    switch (stats[3]) {
    case 9:
      attackTick();
      return true;
    case 10:
      countdownCooldown();
      return true;
    default:
      return false;
    }
  }

  public final void onIdle() {
    // A positive attrs[26] means a path point is set, so path following takes priority over
    // idling.
    if (attrs[26] > 0) {
      setState((short) 9);
      setPathPoint(attrs[26]);
      return;
    }
    if (this.kind == 2) {
      if (isFinished()) setState((short) 1);
      return;
    }
    if (waitTicks > 0) {
      waitTicks--;
      return;
    }
    if (this.kind == 0 || this.kind == 2) setState((short) 1);
  }

  public final void onWalk() {
    if (this.kind == 2) return;
    if (this.kind == 3) return;
    boolean moved;
    if (!(moved = canMove(stats[15]))) {
      setDir((short)pickDir());
      waitTicks = 10;
      setState((short) 0);
    }
    // This can run in the same tick as the blocked branch above. The random direction then
    // replaces the one from pickDir().
    if (isFinished()) {
      setDir((short)Util.random(4));
      waitTicks = 10;
      setState((short) 0);
    }
  }

  public final void onAttack() {
  }

  public final void onDefend() {
  }

  public final void onHurt() {
  }

  public final void onDeath() {
  }

  /**
   * Fails unless ptIndex refers to a Waypoint in Game.objects.
   */
  public final boolean setPathPoint(int ptIndex) {
    if (Game.objects[ptIndex] instanceof Waypoint) {
      return setTarget((Waypoint) Game.objects[ptIndex]);
    }
    System.out.println("设置路径点的时候出错，将一个不是路径点的对象设置给一个npc");
    return false;
  }

  public final boolean setTarget(Waypoint wp) {
    if (wp == null) {
      System.out.println("将一个不是空的对象设置给一个npc");
      return false;
    }
    // attrs[26] keeps wp.stats[1]. onIdle and readState later pass it to setPathPoint as a
    // Game.objects index.
    this.attrs[26] = wp.stats[1];
    this.target = wp;
    return true;
  }

  /**
   * One tick of state 9. Phases run in this order: windup, then the optional waypoint animation
   * (retreating), then cooldownPhase, then walking toward the target.
   */
  public final void attackTick() {
    // A negative attrs[30] disables this seen flag.
    if (Util.touches(getPlayer().getX(), getPlayer().getY(), getRadius()) && this.attrs[30] >= 0) Game.seen[this.attrs[30]] = 1;
    if (attackWindup) {
      // Post-decrement compares the old value. With attrs[28] = 5 this fires on the 6th tick and
      // leaves -1.
      if (attrs[28]-- <= 0) {
        int flag;
        if ((flag = target.attrs[30]) > 0) Game.seen[flag] = 1;
        // A non-negative target.attrs[29] is a frame to play first. beginRetreat waits until that
        // frame finishes.
        if (target.attrs[29] >= 0) {
          retreating = true;
          setFrame((short) target.attrs[29]);
        } else beginRetreat();
        attackWindup = false;
      }
      return;
    }
    if (retreating) {
      if (isFinished()) {
        retreating = false;
        beginRetreat();
      }
      return;
    }
    if (cooldownPhase) {
      if (this.attrs[27]-- <= 0) {
        int flag;
        if (this.attrs[27] == 0) {
          if ((flag = target.attrs[31]) > 0) Game.seen[flag] = 1;
          updateAnimation();
        }
        cooldownPhase = false;
      }
      return;
    }
    // 16x16 box centred on the waypoint
    short[] box;
    (box = new short[4])[0] = (short)(target.getX() - 8);
    box[1] = (short)(target.getY() - 8);
    box[2] = 16;
    box[3] = 16;
    if (Util.inRect(getX(), getY(), box)) {
      // The waypoint is still in state 0, so it is activated once and the windup begins.
      if (target.stats[3] == 0) {
        target.activate();
        this.attackWindupStart();
        return;
      }
      // The waypoint is done and both timers have run out. The NPC moves on to the waypoint's next
      // index, or idles if there is none.
      if (target.stats[3] == 1 && this.attrs[27] <= 0 && this.attrs[28] <= 0) {
        target.setState((short) 0);
        int flag2;
        if ((flag2 = target.attrs[26]) > 0 && setPathPoint(flag2)) setState((short) 9);
        else setState((short) 0);
        return;
      }
    } else {
      int dir = 1;
      // Horizontal offset is checked before vertical. With the target at x=100, an NPC at x=80
      // (below 92) gets dir 1, and one at x=120 gets dir 0.
      if (stats[8] < target.getX() - 8) dir = 1;
      else if (stats[8] > target.getX() + 8) dir = 0;
      else if (stats[9] < target.getY() - 8) dir = 3;
      else if (stats[9] > target.getY() + 8) dir = 2;
      if (dir != stats[15]) setDir((short)dir);
      boolean canReach;
      // Blocked, or touching the player: wait in state 10. countdownCooldown returns to state 9
      // after 100 ticks.
      if (!(canReach = canMove(dir)) || Util.touches(getPlayer().getX(), getPlayer().getY(), getRadius())) {
        setState((short) 10);
        this.attrs[28] = 100;
        if (this.attrs[30] >= 0) Game.seen[this.attrs[30]] = 1;
      }
    }
  }

  public final void attackWindupStart() {
    this.attackWindup = true;
    // Windup length in ticks. For example, target.attrs[27] = 350 gives 5.
    this.attrs[28] = target.attrs[27] / 70;
    short frame;
    // stats[3] is zeroed so updateAnimation picks the row-0 frame for the current direction. It is
    // restored so handleState still dispatches state 9.
    frame = stats[3];
    stats[3] = 0;
    this.updateAnimation();
    stats[3] = frame;
  }

  public final void beginRetreat() {
    this.cooldownPhase = true;
    short frame;
    frame = stats[3];
    stats[3] = 0;
    this.updateAnimation();
    stats[3] = frame;
    this.attrs[27] = target.attrs[28] / 70;
  }

  public final Actor getPlayer() {
    return Game.player;
  }

  public final void countdownCooldown() {
    // Pre-decrement: with attrs[28] = 100 this switches on the 100th call.
    if (--this.attrs[28] <= 0) setState((short) 9);
  }

  public final void writeState(DataOutputStream stream) throws Exception {
    super.writeState(stream);
    stream.writeBoolean(this.attackWindup);
    stream.writeBoolean(this.retreating);
    stream.writeBoolean(this.cooldownPhase);
  }

  /**
   * The booleans must be read in the same order writeState wrote them. target is not written by
   * this class, so it is looked up again from attrs[26].
   */
  public final void readState(DataInputStream stream) throws Exception {
    super.readState(stream);
    this.attackWindup = stream.readBoolean();
    this.retreating = stream.readBoolean();
    this.cooldownPhase = stream.readBoolean();
    if (this.attrs[26] > 0) setPathPoint(this.attrs[26]);
  }
}
