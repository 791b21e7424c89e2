import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object of the level. attrs is the record as loaded ([0] type, [1] id, [2] flag
 * bits, [3] state, [6] animation bank, [7] animation, [8] x, [9] y, [10] box width, [11] box
 * height, [12] strike reach, [15] facing); stats holds the running values made by
 * initAttributes.
 */
public class Actor {
	private static final int[] DX = { -1, 1, 0, 0 };
	private static final int[] DY = { 0, 0, -1, 1 };

	public short[] attrs;
	public int[] stats;
	public byte attackKind;
	public byte subMode;
	public int stateTime;
	public int waitTicks;
	public byte repeatCount;
	public int hitTimer;
	public short cooldown;
	public boolean attacked;
	public short[] counters = new short[2];
	public boolean[] flags = new boolean[3];
	public int[] valueList = new int[3];
	public short[] shortList = new short[3];
	public short homeX;
	public short homeY;
	public short lockX = -1;
	public short lockY = -1;
	public short[] frameBuf;
	public short castCooldown;
	public short hitFrom;

	private String message;
	private int messageColor;
	private int messageTime;

	public void initAttributes() {
	}

	/**
	 * Shows the frame that the subclass's table gives for the state and facing.
	 */
	public void updateAnimation() {
	}

	public void setState(short state) {
		this.attrs[3] = state;
		this.stateTime = 0;
		this.attacked = false;
		this.updateAnimation();
	}

	/**
	 * One tick of the game loop: timers, the state, then the animation.
	 */
	public final void advance() {
		if (this.hitTimer > 0) {
			this.hitTimer--;
		}
		if (this.cooldown > 0) {
			this.cooldown--;
		}
		if (this.messageTime > 0) {
			this.messageTime--;
		}
		this.handleState();
		if (this.attrs[6] >= 0) {
			if (!this.isWaitDone()) {
				this.counters[1]++;
			} else if (this.isLastFrame()) {
				this.counters[0] = 0;
				this.counters[1] = 0;
			} else {
				this.stepFrame();
			}
		}
	}

	/**
	 * Runs states 0 to 8; true when one of them was handled. States 0 and 2 are idle, 1 walks;
	 * the trigger objects enter in 0, run in 1 and wait to re-arm in 2.
	 */
	public boolean handleState() {
		switch (this.attrs[3]) {
		case 0:
			this.onIdle();
			this.checkEnter();
			return true;
		case 1:
			this.onWalk();
			this.updateState();
			return true;
		case 2:
			this.onIdle();
			this.checkExit();
			return true;
		case 3:
			this.onUpdate();
			return true;
		case 4:
			return true;
		case 5:
			this.onAttack();
			return true;
		case 6:
			this.onHurt();
			return true;
		case 7:
			this.onDefend();
			return true;
		case 8:
			this.onDeath();
			return true;
		default:
			return false;
		}
	}

	public void onIdle() {
	}

	public void onWalk() {
	}

	public void onAttack() {
	}

	public void onHurt() {
	}

	public void onDefend() {
	}

	public void onDeath() {
		if (this.isAnimDone()) {
			this.release();
		}
	}

	public void checkEnter() {
	}

	public void updateState() {
	}

	public void checkExit() {
	}

	public void onUpdate() {
	}

	/**
	 * Due while the hero stands inside this object's box.
	 */
	public boolean isDue(int frame) {
		short[] box = this.getHitBox();
		return Collision.overlaps(GameCanvas.player.attrs[8], GameCanvas.player.attrs[9], box[0], box[1], box[2],
				box[3]);
	}

	/**
	 * Takes the object out of play: it is no longer ticked, painted or struck.
	 */
	public void release() {
		this.setFlag(256);
	}

	public final boolean hasFlag(int flag) {
		return (this.attrs[2] & flag) == flag;
	}

	public final void setFlag(int flag) {
		this.attrs[2] |= flag;
	}

	public final void clearFlag(int flag) {
		this.attrs[2] &= ~flag;
	}

	public final short getX() {
		return this.attrs[8];
	}

	public final short getY() {
		return this.attrs[9];
	}

	public final void moveTo(short x, short y) {
		this.attrs[8] = x;
		this.attrs[9] = y;
	}

	// ---- animation: counters[0] is the step, counters[1] the ticks spent in it

	public final void setFrame(short frame) {
		this.attrs[7] = frame;
		this.counters[0] = 0;
		this.counters[1] = 0;
	}

	/**
	 * Shows frame from the given step and holds the actor for ticks.
	 */
	public final void playFrame(byte frame, int ticks, short step) {
		this.setFrame(frame);
		this.counters[0] = step;
		this.setTimer((short) ticks);
	}

	public final void setTimer(short ticks) {
		this.waitTicks = ticks;
	}

	private Animation bank() {
		return GameCanvas.animBanks[this.attrs[6]];
	}

	public final boolean isWaitDone() {
		return this.attrs[6] < 0 || this.counters[1] >= this.bank().getTicks(this.attrs[7], this.counters[0]);
	}

	public final void stepFrame() {
		if (!this.isLastFrame()) {
			this.counters[0]++;
			this.counters[1] = 0;
		}
	}

	public final boolean isLastFrame() {
		return this.attrs[6] < 0 || this.counters[0] >= this.bank().frameCounts[this.attrs[7]] - 1;
	}

	/**
	 * True on the last tick of the last step.
	 */
	public boolean isAnimDone() {
		return this.isLastFrame() && (this.attrs[6] < 0
				|| this.counters[1] >= this.bank().getTicks(this.attrs[7], this.counters[0]) - 1);
	}

	/**
	 * Extra ticks an attack animation gains each tick (stats[3]).
	 */
	public final int frameDelta() {
		return this.stats[3];
	}

	// ---- directions: 0 left, 1 right, 2 up, 3 down

	public final void setDirection(short dir) {
		this.attrs[15] = dir;
		this.updateAnimation();
	}

	public final int getReverseDirection() {
		return this.attrs[15] ^ 1;
	}

	public final short getDirectionTo(Actor other) {
		int dx = other.attrs[8] - this.attrs[8];
		int dy = other.attrs[9] - this.attrs[9];
		if (Math.abs(dx) >= Math.abs(dy)) {
			return (short) (dx < 0 ? 0 : 1);
		}
		return (short) (dy < 0 ? 2 : 3);
	}

	/**
	 * Wraps a direction value into a facing 0 to 3.
	 */
	public static final int toDirection(int dir) {
		return dir & 3;
	}

	/**
	 * The facing as a signed axis: -1/1 along x for left/right, -2/2 along y for up/down.
	 */
	public static final int directionOffset(int dir) {
		return (DX[dir] + DY[dir] * 2);
	}

	/**
	 * Takes one step of stats[2] that way; false when a wall or the active scene stops it.
	 */
	public boolean canMove(int dir) {
		int x = this.attrs[8] + DX[dir] * this.stats[2];
		int y = this.attrs[9] + DY[dir] * this.stats[2];
		if (MapView.isBlocked(x, y)) {
			return false;
		}
		for (int i = 0; i < GameCanvas.actors.length; i++) {
			Actor a = GameCanvas.actors[i];
			if (a instanceof Scene && a.attrs[3] == 1 && !((Scene) a).canPass(this, x, y)) {
				return false;
			}
		}
		this.moveTo((short) x, (short) y);
		return true;
	}

	private void push(int distance) {
		int step = this.stats[2];
		this.stats[2] = distance;
		this.canMove(this.hitFrom);
		this.stats[2] = step;
	}

	/**
	 * Pushed along the attacker's facing by the hurt animation's step value.
	 */
	public void knockbackStep() {
		this.push(this.attrs[6] < 0 ? 0 : this.bank().getFrameAt(this.attrs[7], this.counters[0]));
	}

	/**
	 * Thrown twice as far as a knock back.
	 */
	public void launchStep() {
		this.push(this.attrs[6] < 0 ? 0 : this.bank().getFrameAt(this.attrs[7], this.counters[0]) * 2);
	}

	// ---- boxes as edges: left, top, right, bottom

	/**
	 * The box it is struck in: attrs[10] wide, attrs[11] high, standing on its position.
	 */
	public short[] getHitBox() {
		int x = this.attrs[8];
		int y = this.attrs[9];
		return new short[] { (short) (x - this.attrs[10] / 2), (short) (y - this.attrs[11]),
				(short) (x + this.attrs[10] / 2), (short) y };
	}

	/**
	 * The box it strikes with: attrs[12] deep just in front of the hit box; with no reach, the
	 * hit box itself.
	 */
	public short[] getCollisionBox() {
		short[] b = this.getHitBox();
		int reach = this.attrs[12];
		if (reach == 0) {
			return b;
		}
		switch (this.attrs[15]) {
		case 0:
			b[2] = b[0];
			b[0] -= reach;
			break;
		case 1:
			b[0] = b[2];
			b[2] += reach;
			break;
		case 2:
			b[3] = b[1];
			b[1] -= reach;
			break;
		default:
			b[1] = b[3];
			b[3] += reach;
			break;
		}
		return b;
	}

	// ---- hits

	public boolean hitBy(Actor attacker) {
		if (attacker == this || !this.hasFlag(8) || this.hasFlag(128) || this.hasFlag(256)) {
			return false;
		}
		int attack = attacker.getAttack();
		if (attacker instanceof Hero) {
			attack = (int) (attack * ((Hero) attacker).attackMultiplier);
		}
		int damage = this.calcDamage(attack, this.stats[9]);
		if (damage > 0) {
			this.showDamage(damage, null);
		}
		if (this.hasFlag(128)) {
			this.setState((short) 8);
		} else {
			this.hitWithStyle(attacker, (byte) attacker.getAttackStyle());
			this.setState((short) 6);
			this.onAttacked(attacker);
		}
		return true;
	}

	/**
	 * The attack its strikes take: stats[8]; the hero adds a skill's bonus.
	 */
	public int getAttack() {
		return this.stats[8];
	}

	public boolean hitByProjectile(Projectile projectile) {
		return this.hitBy(projectile);
	}

	public final int calcDamage(int attack, int defence) {
		int damage = attack - defence / 2;
		return damage > 0 ? damage : 1;
	}

	/**
	 * Takes the damage from hp and shows it; flag 128 when hp reaches 0.
	 */
	public final void showDamage(int damage, String label) {
		this.stats[4] -= damage;
		if (this.stats[4] <= 0) {
			this.stats[4] = 0;
			this.setFlag(128);
		}
		this.setMessage((label == null ? "-" : label) + damage, 16711680);
	}

	/**
	 * The hurt kind a strike of this actor gives: 0 knock back, 1 and 2 launch.
	 */
	public final int getAttackStyle() {
		return this.attackKind > 2 ? 2 : this.attackKind;
	}

	public final void hitWithStyle(Actor attacker, byte style) {
		this.subMode = style;
		this.hitFrom = attacker.attrs[15];
		this.hitTimer = 3;
	}

	/**
	 * The struck actor turns to its attacker.
	 */
	public final void onAttacked(Actor attacker) {
		this.setDirection(this.getDirectionTo(attacker));
	}

	public final void endAttack() {
		this.attackKind = 0;
		this.setState((short) 0);
	}

	public final void addHp(int amount) {
		this.stats[4] = Math.max(0, Math.min(this.stats[5], this.stats[4] + amount));
	}

	public final void addMp(int amount) {
		this.stats[6] = Math.max(0, Math.min(this.stats[7], this.stats[6] + amount));
	}

	/**
	 * Phase 0 enters the secondary mode (state 10), phase 1 leaves it (state 11); flags[1] tells
	 * that it is on.
	 */
	public final void setPhase(byte phase) {
		this.flags[1] = phase == 0;
		this.setState((short) (10 + phase));
	}

	// ---- painting

	/**
	 * Kind 0 is a game message, -1 a remark of the actor.
	 */
	public final void showMessage(int kind, String text) {
		this.setMessage(text, kind == 0 ? 16776960 : 16777215);
	}

	private void setMessage(String text, int color) {
		this.message = text;
		this.messageColor = color;
		this.messageTime = 20;
	}

	/**
	 * x and y are the actor's position on the screen.
	 */
	public void paint(Graphics g, int x, int y) {
		if (this.attrs[6] >= 0) {
			this.bank().drawFrame(g, this.attrs[7], this.counters[0], x, y, this.attrs[15] == 1, this.frameBuf);
		}
		if (this.messageTime > 0) {
			g.setColor(this.messageColor);
			g.drawString(this.message, x, y - this.attrs[11] - 20 + this.messageTime, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	// ---- saving

	public void writeState(DataOutputStream out) throws Exception {
		Collision.writeShorts(this.attrs, out);
		Collision.writeInts(this.stats, out);
		Collision.writeShorts(this.counters, out);
		out.writeByte(this.attackKind);
		out.writeByte(this.subMode);
		out.writeInt(this.stateTime);
		out.writeInt(this.waitTicks);
		out.writeShort(this.cooldown);
	}

	public void readState(DataInputStream in) throws Exception {
		this.attrs = Collision.readShorts(in);
		this.stats = Collision.readInts(in);
		this.counters = Collision.readShorts(in);
		this.attackKind = in.readByte();
		this.subMode = in.readByte();
		this.stateTime = in.readInt();
		this.waitTicks = in.readInt();
		this.cooldown = in.readShort();
	}
}
