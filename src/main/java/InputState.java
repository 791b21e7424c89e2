/**
 * The keys as bits (see GameCanvas.keyBit), read once a tick: a key is down on the tick it went
 * down, held on the ticks after while it stays pressed, and tapped when it went down again
 * within TAP_TICKS of its last press.
 */
public final class InputState {
	private static final int TAP_TICKS = 5;
	private static int pressed;
	private static int held;
	private static int down;
	private static int tapped;
	private static int tick = TAP_TICKS;
	private static int[] lastPress = new int[16];

	public static final void press(int bits) {
		pressed |= bits;
		held |= bits;
	}

	public static final void release(int bits) {
		held &= ~bits;
	}

	public static final void update() {
		tick++;
		down = pressed;
		pressed = 0;
		tapped = 0;
		for (int i = 0; i < lastPress.length; i++) {
			if ((down & 1 << i) != 0) {
				if (tick - lastPress[i] <= TAP_TICKS) {
					tapped |= 1 << i;
				}
				lastPress[i] = tick;
			}
		}
	}

	public static final boolean isDown(int bits) {
		return (down & bits) != 0;
	}

	public static final boolean isHeld(int bits) {
		return (held & bits) != 0 && (down & bits) == 0;
	}

	public static final boolean isTapped(int bits) {
		return (tapped & bits) != 0;
	}
}
