public final class Idle extends Actor {
	
	/**
	 * values[29] and values[28] take attrs[17] and attrs[18] in the reverse of Scene's order.
	 */
	public final void initState() {
		this.values = new int[33];
		this.values[26] = this.attrs[15];
		this.values[27] = this.attrs[16];
		this.values[29] = this.attrs[17];
		this.values[28] = this.attrs[18];
		this.values[30] = this.attrs[19];
		this.values[31] = this.attrs[20];
		changeState((short) 0);
	}

	
	public final void activate() {
		changeState((short) 1);
	}

	
	public final void checkEnter() {
	}

	
	public final void updateState() {
	}

	
	public final void checkExit() {
	}

	
	/**
	 * This re-enters state 0 on every update.
	 */
	public final void onUpdate() {
		enterState((short) 0);
	}

	
	public final boolean isBlocking() {
		return false;
	}
}
