import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless mode (record store in memory), stops its
 * loop, and gives each test a new game that the test ticks itself.
 */
public abstract class GameTest {
	static MIDlet midlet;
	static GameCanvas canvas;
	protected Hero hero;

	@Before
	public final void newGame() throws Exception {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
			for (int i = 0; i < 100 && canvas == null; i++) {
				Thread.sleep(50);
				midlet = MIDletBridge.getCurrentMIDlet();
				if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
					canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
				}
			}
			canvas.stop();
			Thread.sleep(300);
		}
		try {
			RecordStore.deleteRecordStore("save");
		} catch (Exception e) {
			// no saved game
		}
		InputState.release(-1);
		for (int i = 0; i < 6; i++) {
			InputState.update(); // forgets the last presses, so no first press is a tap
		}
		GameCanvas.cameraMode = 0;
		GameCanvas.cameraFlipX = false;
		GameCanvas.cameraFlipY = false;
		GameCanvas.startGame();
		this.hero = GameCanvas.player;
		this.hero.resetTimers(); // the buff timers are static: none may reach this game
		Collision.random = new Random(7);
	}

	protected static void tick(int n) {
		for (int i = 0; i < n; i++) {
			GameCanvas.tick(canvas.getWidth(), canvas.getHeight());
		}
	}

	/**
	 * Presses bits for one tick and releases them.
	 */
	protected static void tap(int bits) {
		InputState.press(bits);
		tick(1);
		InputState.release(bits);
	}

	protected static void hold(int bits, int ticks) {
		InputState.press(bits);
		tick(ticks);
		InputState.release(bits);
	}

	protected static Actor actor(int id) {
		return GameCanvas.actors[id];
	}

	/**
	 * Puts a in front of b, facing it.
	 */
	protected static void face(Actor a, Actor b, int distance) {
		a.moveTo((short) (b.attrs[8] - distance), b.attrs[9]);
		a.setDirection((short) 1);
		b.setDirection((short) 0);
	}

	/**
	 * A Graphics that writes down what is drawn.
	 */
	static final class Recorder extends Graphics {
		final Vector calls = new Vector();
		private int color;
		private Font font = Font.getDefaultFont();

		public Font getFont() {
			return this.font;
		}

		public void setFont(Font f) {
			this.font = f;
		}

		public void setClip(int x, int y, int w, int h) {
		}

		public void setColor(int rgb) {
			this.color = rgb;
		}

		public int getColor() {
			return this.color;
		}

		public void drawRect(int x, int y, int w, int h) {
			this.calls.addElement("rect " + x + "," + y + "," + w + "," + h + " #" + Integer.toHexString(this.color));
		}

		public void fillRect(int x, int y, int w, int h) {
			this.calls.addElement("fill " + x + "," + y + "," + w + "," + h + " #" + Integer.toHexString(this.color));
		}

		public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
			this.calls.addElement("rgb " + x + "," + y + "," + w + "," + h + " #" + Integer.toHexString(rgb[0]));
		}

		public void drawString(String s, int x, int y, int anchor) {
			this.calls.addElement("text " + s + " #" + Integer.toHexString(this.color));
		}

		public void drawChar(char c, int x, int y, int anchor) {
			this.calls.addElement("char " + c + " " + x + "," + y + " #" + Integer.toHexString(this.color));
		}

		public void fillArc(int x, int y, int w, int h, int start, int arc) {
			this.calls.addElement("arc " + x + "," + y);
		}

		boolean has(String prefix) {
			for (int i = 0; i < this.calls.size(); i++) {
				if (((String) this.calls.elementAt(i)).startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}
	}
}
