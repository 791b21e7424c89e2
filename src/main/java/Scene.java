/*
 * Scene is an actor that marks a region which, while active, keeps movers inside cached edges and
 * ends on a configured condition. initAttributes copies its attrs into stats and frameFlags and
 * empties the target list. checkEnter calls activate once isDue holds and no scene is active;
 * activate makes it the shared activeScene and copies its hit box into boundsCache. updateState
 * then runs each tick until an exit condition calls deactivate. The static activeScene lets only
 * one scene be active at a time, and canPass reads boundsCache to decide whether a mover may step
 * out.
 */
import javax.microedition.lcdui.Graphics;

public final class Scene extends Actor {
	/**
	 * Per-edge switches filled by initAttributes; a value of 1 lets updateBounds take that edge
	 * from the scene's hit box instead of the default bounds.
	 */
	public byte[] frameFlags = new byte[4];

	/**
	 * Edges as left, top, right, bottom, read by canPass and refreshed by updateBounds.
	 */
	private short[] boundsCache = new short[4];

	/**
	 * Fallback edges shared by all scenes, set through setDefaultBounds.
	 */
	private static short[] defaultBounds = new short[4];

	private static Scene activeScene;

	/**
	 * Ids (attrs[1]) of recorded actors, with -1 marking a free slot; exit mode 2 watches them.
	 */
	private short[] targets;

	/**
	 * Ticks since initAttributes, counted by updateState for the timed exit mode.
	 */
	private int tickCount;

	
	/**
	 * Must run before activate or updateState, since both read stats. Copies attrs 15 to 21 and 26
	 * into stats 26 to 33, keeps an existing targets array but empties every slot, and restarts
	 * the tick counter.
	 */
	public final void initAttributes() {
		this.stats = new int[34];
		this.stats[26] = this.attrs[15];
		this.stats[27] = this.attrs[16];
		this.stats[28] = this.attrs[17];
		this.stats[29] = this.attrs[18];
		this.stats[30] = this.attrs[19];
		this.stats[31] = this.attrs[20];
		this.stats[32] = this.attrs[21];
		this.stats[33] = this.attrs[26];
		this.frameFlags[0] = (byte) this.attrs[24];
		this.frameFlags[1] = (byte) this.attrs[25];
		this.frameFlags[2] = (byte) this.attrs[22];
		this.frameFlags[3] = (byte) this.attrs[23];
		if (this.targets == null) {
			this.targets = new short[10];
		}
		for (int i = 0; i < this.targets.length; i++) {
			this.targets[i] = -1;
		}
		this.tickCount = 0;
	}

	/**
	 * Sets the counter named by stats[30] (negative means none), makes this the active scene with
	 * its hit box as cached edges, enters state 1 and calls tickRegen on every CombatUnit in the
	 * actor table.
	 */
	public final void activate() {
		if (this.stats[30] >= 0) {
			GameCanvas.counters[this.stats[30]] = 1;
		}
		updateBounds(this);
		setState((short) 1);
		for (int i = 0; i < GameCanvas.actors.length; i++) {
			if (GameCanvas.actors[i] instanceof CombatUnit) {
				CombatUnit unit = (CombatUnit) GameCanvas.actors[i];
				unit.tickRegen();
			}
		}
	}

	
	/**
	 * updateBounds(null) clears activeScene and resets the cache to defaults. A stats[26] other
	 * than 0 or 1 leaves the state unchanged.
	 */
	public final void deactivate() {
		// Negative indices in stats[31] and stats[33] mean no counter to mark.
		if (this.stats[31] >= 0) {
			GameCanvas.counters[this.stats[31]] = 1;
		}
		if (this.stats[33] >= 0) {
			GameCanvas.counters[this.stats[33]] = 1;
		}
		updateBounds(null);
		if (this.stats[26] == 0) {
			setState((short) 2);
		} else if (this.stats[26] == 1) {
			setState((short) 8);
		}
	}

	
	public final short[] getBounds() {
		return getHitBox();
	}

	/**
	 * Sets the static activeScene to newActive, then fills this scene's boundsCache. With no
	 * active scene all four edges come from defaultBounds; otherwise each edge comes from
	 * newActive's hit box when its flag is 1. frameFlags[0] gates the left edge, [2] the top, [1]
	 * the right and [3] the bottom, so flags {1, 0, 0, 1} keep the scene's left and bottom but
	 * take the default top and right.
	 */
	public final void updateBounds(Scene newActive) {
		if (newActive != activeScene) {
			activeScene = newActive;
		}
		short[] b;
		byte[] flags;
		if (activeScene == null) {
			b = defaultBounds;
			flags = new byte[]{1, 1, 1, 1};
		} else {
			b = newActive.getBounds();
			flags = newActive.frameFlags;
		}
		this.boundsCache[0] = ((flags[0] == 1) ? b[0] : defaultBounds[0]);
		this.boundsCache[1] = ((flags[2] == 1) ? b[1] : defaultBounds[1]);
		this.boundsCache[2] = ((flags[1] == 1) ? b[2] : defaultBounds[2]);
		this.boundsCache[3] = ((flags[3] == 1) ? b[3] : defaultBounds[3]);
	}

	/**
	 * Stores edges, not sizes: (10, 20, 100, 50) gives {10, 20, 110, 70}.
	 */
	public static final void setDefaultBounds(int x, int y, int w, int h) {
		defaultBounds[0] = (short) x;
		defaultBounds[1] = (short) y;
		defaultBounds[2] = (short) (x + w);
		defaultBounds[3] = (short) (y + h);
	}

	/**
	 * Stores the actor's attrs[1] id in the first free slot. Returns false if that id is already
	 * recorded, even when a free slot lies before it, or if no slot is free.
	 */
	public final boolean addTarget(Actor actor) {
		int storeIdx = -1;
		for (int i = 0; i < this.targets.length; i++) {
			if (this.targets[i] == -1 && storeIdx == -1)
				storeIdx = i;
			if (this.targets[i] != -1
					&& this.targets[i] == actor.attrs[1]) {
				storeIdx = -1;
				break;
			}
		}
		if (storeIdx == -1) {
			return false;
		}
		this.targets[storeIdx] = actor.attrs[1];
		return true;
	}

	
	public final void onUpdate() {
	}

	
	public final boolean isAnimDone() {
		if (super.isAnimDone()) {
			return true;
		}
		return false;
	}

	
	/**
	 * A due scene waits here while another scene holds activeScene.
	 */
	public final void checkEnter() {
		if (activeScene == null && isDue(GameCanvas.frame)) {
			activate();
		}
	}

	
	/**
	 * Case 2 overwrites the isDue result, so it exits only when every recorded target has flag
	 * 256 or is gone. With no targets recorded it exits at once. Cases 1, 3 and 4 only add exit reasons, and
	 * any other mode exits only when isDue fails.
	 */
	public final void updateState() {
		this.tickCount++;
		boolean shouldExit = !isDue(GameCanvas.frame);
		// stats[27] selects the exit mode.
		switch (this.stats[27]) {
		case 1: {
			if (this.stats[29] > -1) {
				Actor a;
				if ((a = GameCanvas.findActor(this.stats[29])) == null) {
					shouldExit = true;
				} else if (a.hasFlag(256)) {
					shouldExit = true;
				}
			} else {
				shouldExit = true;
			}
			break;
		}
		case 2: {
			shouldExit = true;
			for (int i = 0; i < this.targets.length; i++) {
				if (this.targets[i] != -1) {
					Actor a = GameCanvas.findActor(this.targets[i]);
					if (a != null && !a.hasFlag(256)) {
						shouldExit = false;
						break;
					}
				}
			}
			break;
		}
		case 3: {
			// Mode 3 consumes the counter by resetting it to 0, so one signal ends one scene.
			if (this.stats[28] > -1
					&& GameCanvas.counters[this.stats[28]] > 0) {
				shouldExit = true;
				GameCanvas.counters[this.stats[28]] = 0;
			}
			break;
		}
		case 4: {
			// For example, with stats[28] = 3 the scene exits on tick 42.
			int sec = this.tickCount / 14;
			if (sec >= this.stats[28]) {
				shouldExit = true;
			}
			break;
		}
		}
		if (shouldExit) {
			deactivate();
		}
	}

	/**
	 * Movers outside the bounds, and movers whose next step stays inside, always pass. stats[32]
	 * of 4 lets everything pass. From line 228 on, the mover is about to step outside.
	 */
	public final boolean canPass(Actor mover, int checkX, int checkY) {
		if (this.stats[32] == 4) {
			return true;
		}
		if (!Collision.overlaps(mover.attrs[8], mover.attrs[9],
				this.boundsCache[0], this.boundsCache[1], this.boundsCache[2],
				this.boundsCache[3])) {
			return true;
		}
		int cx = mover.attrs[8];
		int cy = mover.attrs[9];
		int speed = mover.stats[2];
		// position one step ahead in the mover's facing direction
		switch (mover.attrs[15]) {
		case 0:
			cx = cx - speed;
			break;
		case 1:
			cx = cx + speed;
			break;
		case 2:
			cy = cy - speed;
			break;
		case 3:
			cy = cy + speed;
			break;
		}
		// A lock other than -1 replaces the projected coordinate with the caller's checkX or
		// checkY.
		if (this.lockX != -1) {
			cx = checkX;
		}
		if (this.lockY != -1) {
			cy = checkY;
		}
		if (Collision.overlaps(cx, cy, this.boundsCache[0],
				this.boundsCache[1], this.boundsCache[2], this.boundsCache[3])) {
			return true;
		}
		// Reaching here means the step leaves the edges; a Hero is always kept in.
		if (mover instanceof Hero) {
			return false;
		}
		if (this.stats[32] == 0) {
			if (mover instanceof Hero) {
				return false;
			}
		} else if (this.stats[32] == 3) {
			return false;
		}
		// Modes 1 and 2 hold back only CombatUnits tied to this scene by its attrs[1] id; mode 2
		// also needs the unit's stats[26] to be 1.
		if (this.stats[32] == 1) {
			if (mover instanceof CombatUnit
					&& mover.stats[29] == this.attrs[1]) {
				return false;
			}
		} else if (this.stats[32] == 2) {
			if (mover instanceof CombatUnit
					&& mover.stats[26] == 1
					&& mover.stats[28] == this.attrs[1]) {
				return false;
			}
		}
		return true;
	}

	public static final void clearActive() {
		activeScene = null;
	}

	/**
	 * Returns the scene to state 0 once isDue stops holding.
	 */
	public final void checkExit() {
		if (!isDue(GameCanvas.frame)) {
			setState((short) 0);
		}
	}

	public final void paint(Graphics g, int camX, int camY) {
	}

	public final void release() {
		// When stats[26] is 1, every CombatUnit whose position lies inside the scene's hit box is
		// put into state 8 before the scene is released.
		if (this.stats[26] == 1) {
			for (int i = 0; i < GameCanvas.actors.length; i++) {
				Actor a;
				if ((a = GameCanvas.actors[i]) != null
						&& a instanceof CombatUnit) {
					short[] bounds = getBounds();
					if (Collision.overlaps(a.attrs[8], a.attrs[9], bounds[0],
							bounds[1], bounds[2], bounds[3])) {
						a.setState((short) 8);
					}
				}
			}
		}
		// Clears the shared slot so checkEnter on another scene can activate it.
		if (activeScene == this) {
			activeScene = null;
		}
		super.release();
	}
}
