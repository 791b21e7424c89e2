/**
 * An actor that never blocks: it copies six of its attributes into a new 33-slot stats array and
 * rests in state 0, activate puts it in state 1, and onUpdate returns it to 0.
 */
public final class Waypoint extends Actor {
	
	/**
	 * stats[29] and stats[28] take attrs[17] and attrs[18] in the reverse of Scene's order.
	 */
	public final void initAttributes() {
		// A new array on each call, so any stats set earlier are dropped.
		this.stats = new int[33];
		this.stats[26] = this.attrs[15];
		this.stats[27] = this.attrs[16];
		this.stats[29] = this.attrs[17];
		this.stats[28] = this.attrs[18];
		this.stats[30] = this.attrs[19];
		this.stats[31] = this.attrs[20];
		setState((short) 0);
	}

	
	public final void activate() {
		setState((short) 1);
	}

	
	public final void checkEnter() {
	}

	
	public final void updateState() {
	}

	
	public final void checkExit() {
	}

	
	public final void onUpdate() {
		setState((short) 0);
	}

	
	public final boolean isBlocking() {
		return false;
	}
}
