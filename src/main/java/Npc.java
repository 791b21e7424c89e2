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
   * Row is the state (attrs[3]) and column is the direction (attrs[15]). This table has 11 rows,
   * so kind 0 covers states 0 to 10, including 9 and 10 used by followPath.
   */
  public static final short[][] kind0Frames = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 } };
  /**
   * Kind 1 only idles and walks: states 0 and 1.
   */
  public static final short[][] kind1Frames = { { 0, 0, 1, 2 }, { 3, 3, 4, 5 } };
  /**
   * 9 rows, so a kind 3 NPC must stay in states 0 to 8.
   */
  public static final short[][] kind3Frames = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
  public static final short[][] kind2Frames = { { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
  private boolean waitingAtPoint = false;
  private boolean playingPointFrame = false;
  private boolean waitingToLeave = false;

  public Npc(int kind) {
    this.kind = kind;
  }

  /**
   * Only kind 0 copies the path point (stats[26]) and seen-flag index (stats[30]). For other kinds
   * stats[26] stays 0, so onIdle never starts following a path.
   */
  public final void initAttributes() {
	this.stats = new int[31];
    this.stats[21] = attrs[18];
    this.stats[3] = attrs[17];
    this.stats[2] = attrs[16];
    if (kind == 0) {
	  this.stats[30] = attrs[20];
      this.stats[26] = attrs[19];
    }
    // Kind 2 starts in state 2. onIdle moves it to state 1 once that animation finishes.
    if (kind == 2) {
      setState((short) 2);
    }
  }

  public final void updateAnimation() {
    switch (this.kind) {
    case 0:
      super.setFrame(kind0Frames[attrs[3]][attrs[15]]);
      break;
    case 1:
      super.setFrame(kind1Frames[attrs[3]][attrs[15]]);
      break;
    case 2:
      super.setFrame(kind2Frames[attrs[3]][attrs[15]]);
      break;
    case 3:
      super.setFrame(kind3Frames[attrs[3]][attrs[15]]);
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
    switch (attrs[3]) {
    case 9:
      followPath();
      return true;
    case 10:
      countdownCooldown();
      return true;
    default:
      return false;
    }
  }

  public final void onIdle() {
    // A positive stats[26] means a path point is set, so path following takes priority over
    // idling.
    if (stats[26] > 0) {
      setState((short) 9);
      setPathPoint(stats[26]);
      return;
    }
    if (this.kind == 2) {
      if (isAnimDone()) setState((short) 1);
      return;
    }
    if (waitTicks > 0) {
      waitTicks--;
      return;
    }
    if (this.kind == 0 || this.kind == 1) setState((short) 1);
  }

  public final void onWalk() {
    if (this.kind == 2) return;
    if (this.kind == 3) return;
    if (!canMove(attrs[15])) {
      setDirection((short)getReverseDirection());
      waitTicks = 10;
      setState((short) 0);
    }
    // This can run in the same tick as the blocked branch above. The random direction then
    // replaces the one from getReverseDirection().
    if (isAnimDone()) {
      setDirection((short)Collision.randomInt(4));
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
   * Fails unless ptIndex refers to a Waypoint in GameCanvas.actors.
   */
  public final boolean setPathPoint(int ptIndex) {
    if (GameCanvas.actors[ptIndex] instanceof Waypoint) {
      return setTarget((Waypoint) GameCanvas.actors[ptIndex]);
    }
    System.out.println("设置路径点的时候出错，将一个不是路径点的对象设置给一个npc");
    return false;
  }

  public final boolean setTarget(Waypoint wp) {
    if (wp == null) {
      System.out.println("将一个不是空的对象设置给一个npc");
      return false;
    }
    // stats[26] keeps wp.attrs[1]. onIdle and readState later pass it to setPathPoint as a
    // GameCanvas.actors index.
    this.stats[26] = wp.attrs[1];
    this.target = wp;
    return true;
  }

  /**
   * One tick of state 9. Phases run in this order: waitingAtPoint, then the optional waypoint
   * animation (playingPointFrame), then waitingToLeave, then walking toward the target.
   */
  public final void followPath() {
    // A negative stats[30] disables this seen flag.
    if (Collision.inRange(getPlayer().getX(), getPlayer().getY(), getCollisionBox()) && this.stats[30] >= 0) GameCanvas.counters[this.stats[30]] = 1;
    if (waitingAtPoint) {
      // Post-decrement compares the old value. With stats[28] = 5 this fires on the 6th tick and
      // leaves -1.
      if (stats[28]-- <= 0) {
        int flag;
        if ((flag = target.stats[30]) > 0) GameCanvas.counters[flag] = 1;
        // A non-negative target.stats[29] is a frame to play first. startLeaveWait waits until that
        // frame finishes.
        if (target.stats[29] >= 0) {
          playingPointFrame = true;
          setFrame((short) target.stats[29]);
        } else startLeaveWait();
        waitingAtPoint = false;
      }
      return;
    }
    if (playingPointFrame) {
      if (isAnimDone()) {
        playingPointFrame = false;
        startLeaveWait();
      }
      return;
    }
    if (waitingToLeave) {
      if (this.stats[27]-- <= 0) {
        int flag;
        if (this.stats[27] == -1) {
          if ((flag = target.stats[31]) > 0) GameCanvas.counters[flag] = 1;
          updateAnimation();
        }
        waitingToLeave = false;
      }
      return;
    }
    // 16x16 box centred on the waypoint
    short[] box;
    (box = new short[4])[0] = (short)(target.getX() - 8);
    box[1] = (short)(target.getY() - 8);
    box[2] = 16;
    box[3] = 16;
    if (Collision.inRect(getX(), getY(), box)) {
      // The waypoint is still in state 0, so it is activated once and the wait begins.
      if (target.attrs[3] == 0) {
        target.activate();
        this.startPointWait();
        return;
      }
      // The waypoint is done and both timers have run out. The NPC moves on to the waypoint's next
      // index, or idles if there is none.
      if (target.attrs[3] == 1 && this.stats[27] <= 0 && this.stats[28] <= 0) {
        target.setState((short) 0);
        int nextPoint;
        if ((nextPoint = target.stats[26]) > 0 && setPathPoint(nextPoint)) setState((short) 9);
        else {
          this.stats[26] = 0;
          setState((short) 0);
        }
        return;
      }
    } else {
      int dir = 1;
      // Horizontal offset is checked before vertical. With the target at x=100, an NPC at x=80
      // (below 92) gets dir 1, and one at x=120 gets dir 0.
      if (attrs[8] < target.getX() - 8) dir = 1;
      else if (attrs[8] > target.getX() + 8) dir = 0;
      else if (attrs[9] < target.getY() - 8) dir = 3;
      else if (attrs[9] > target.getY() + 8) dir = 2;
      if (dir != attrs[15]) setDirection((short)dir);
      // Blocked, or touching the player: wait in state 10. countdownCooldown returns to state 9
      // after 100 ticks.
      if (!canMove(dir) || Collision.inRange(getPlayer().getX(), getPlayer().getY(), getCollisionBox())) {
        setState((short) 10);
        this.stats[28] = 100;
        if (this.stats[30] >= 0) GameCanvas.counters[this.stats[30]] = 1;
      }
    }
  }

  public final void startPointWait() {
    this.waitingAtPoint = true;
    // Wait length in ticks. For example, target.stats[27] = 350 gives 5.
    this.stats[28] = target.stats[27] / GameCanvas.TICK;
    short savedState;
    // attrs[3] is zeroed so updateAnimation picks the row-0 frame for the current direction. It is
    // restored so handleState still dispatches state 9.
    savedState = attrs[3];
    attrs[3] = 0;
    this.updateAnimation();
    attrs[3] = savedState;
  }

  public final void startLeaveWait() {
    this.waitingToLeave = true;
    short savedState;
    savedState = attrs[3];
    attrs[3] = 0;
    this.updateAnimation();
    attrs[3] = savedState;
    this.stats[27] = target.stats[28] / GameCanvas.TICK;
  }

  public final Actor getPlayer() {
    return GameCanvas.player;
  }

  public final void countdownCooldown() {
    // Pre-decrement: with stats[28] = 100 this switches on the 100th call.
    if (--this.stats[28] <= 0) setState((short) 9);
  }

  public final void writeState(DataOutputStream stream) throws Exception {
    super.writeState(stream);
    stream.writeBoolean(this.waitingAtPoint);
    stream.writeBoolean(this.playingPointFrame);
    stream.writeBoolean(this.waitingToLeave);
  }

  /**
   * The booleans must be read in the same order writeState wrote them. target is not written by
   * this class, so it is looked up again from stats[26].
   */
  public final void readState(DataInputStream stream) throws Exception {
    super.readState(stream);
    this.waitingAtPoint = stream.readBoolean();
    this.playingPointFrame = stream.readBoolean();
    this.waitingToLeave = stream.readBoolean();
    if (this.stats[26] > 0) setPathPoint(this.stats[26]);
  }
}
