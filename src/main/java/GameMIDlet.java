import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The application: shows the game and runs its loop; the game is saved when it is closed.
 */
public final class GameMIDlet extends MIDlet {
	private GameCanvas canvas;

	protected final void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
			Feedback.display = Display.getDisplay(this);
		}
		Display.getDisplay(this).setCurrent(this.canvas);
		this.canvas.start();
	}

	protected final void pauseApp() {
		this.canvas.stop();
	}

	protected final void destroyApp(boolean unconditional) {
		this.canvas.stop();
		try {
			GameCanvas.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
