import javax.microedition.lcdui.Display;

/**
 * Tells the player that an action failed: the phone vibrates.
 */
public final class Feedback {
	public static Display display;

	public static final void signalFailure() {
		if (display != null) {
			display.vibrate(200);
		}
	}
}
