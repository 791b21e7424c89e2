import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One animation bank: frames of steps. Each step is two shorts in frameData: its ticks in bits
 * 10 to 14 and its image in bits 0 to 9, then a per-step value (a move step, for example). The
 * images are in the AnimFrame of the same index in the current stacks.
 */
public final class Animation {
	private static AnimFrame[] stacks = new AnimFrame[0];

	public int frameCount;
	public short[] frameCounts;
	public short[] frameStarts;
	public short[] frameData;
	private int index;

	/**
	 * Reads a record: images (width, height, anchor, colour), then frames of steps.
	 */
	public static final Animation read(DataInputStream in, int index, AnimFrame images) throws IOException {
		int count = in.readShort();
		images.widths = new short[count];
		images.heights = new short[count];
		images.anchors = new short[count];
		images.colors = new short[count];
		for (int i = 0; i < count; i++) {
			images.widths[i] = in.readShort();
			images.heights[i] = in.readShort();
			images.anchors[i] = in.readShort();
			images.colors[i] = in.readShort();
		}
		Animation a = new Animation();
		a.index = index;
		a.frameCount = in.readShort();
		a.frameCounts = new short[a.frameCount];
		a.frameStarts = new short[a.frameCount];
		short[] data = new short[in.readShort()];
		int pos = 0;
		for (int f = 0; f < a.frameCount; f++) {
			a.frameCounts[f] = in.readShort();
			a.frameStarts[f] = (short) pos;
			for (int s = 0; s < a.frameCounts[f] * 2; s++) {
				data[pos++] = in.readShort();
			}
		}
		a.frameData = data;
		return a;
	}

	public static final AnimFrame[] getStacks() {
		return stacks;
	}

	public static final void setStacks(AnimFrame[] images) {
		stacks = images;
	}

	public final int getTicks(int frame, int step) {
		return this.frameData[this.frameStarts[frame] + (step << 1)] >> 10 & 31;
	}

	public final short getFrameAt(short frame, short step) {
		return this.frameData[this.frameStarts[frame] + (step << 1) + 1];
	}

	/**
	 * Advances a one-shot play of frame held in state (step, tick); it is back at 0, 0 when the
	 * frame has ended.
	 */
	public final void advanceStep(short frame, short[] state) {
		state[1]++;
		if (state[1] >= this.getTicks(frame, state[0])) {
			state[1] = 0;
			state[0]++;
			if (state[0] >= this.frameCounts[frame]) {
				state[0] = 0;
			}
		}
	}

	/**
	 * A copy of the image table, each entry colour << 8 | image, that an actor may change.
	 */
	public final short[] createBuffer() {
		AnimFrame images = stacks[this.index];
		short[] buf = new short[images.widths.length];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (short) (images.colors[i] << 8 | i);
		}
		return buf;
	}

	/**
	 * Draws a step with its foot at x, y; flip mirrors it for the right facing. buf, when given,
	 * replaces the step's image and colour.
	 */
	public final void drawFrame(Graphics g, short frame, short step, int x, int y, boolean flip, short[] buf) {
		int image = this.frameData[this.frameStarts[frame] + (step << 1)] & 1023;
		AnimFrame images = stacks[this.index];
		int color = images.colors[image];
		if (buf != null && image < buf.length) {
			color = buf[image] >> 8;
			image = buf[image] & 255;
		}
		int w = images.widths[image];
		int left = flip ? x + images.anchors[image] - w : x - images.anchors[image];
		g.setColor(GameCanvas.palette[color]);
		g.drawRect(left, y - images.heights[image], w - 1, images.heights[image] - 1);
	}

	public final void drawAt(Graphics g, int frame, short step, int x, int y, boolean flip) {
		this.drawFrame(g, (short) frame, step, x, y, flip, null);
	}

	public final void draw(Graphics g, short frame, int x, int y, boolean flip) {
		this.drawAt(g, frame, (short) 0, x, y, flip);
	}

	/**
	 * Plays frame on: advances state (step, tick) and draws the step.
	 */
	public final void draw(Graphics g, short frame, short[] state, int x, int y, boolean flip) {
		this.advanceStep(frame, state);
		this.drawAt(g, frame, state[0], x, y, flip);
	}

	/**
	 * Draws the step that is showing time ticks into frame.
	 */
	public final void drawTimed(Graphics g, short frame, int time, int x, int y, boolean flip) {
		short step = 0;
		while (step < this.frameCounts[frame] - 1 && time >= this.getTicks(frame, step)) {
			time -= this.getTicks(frame, step);
			step++;
		}
		this.drawAt(g, frame, step, x, y, flip);
	}
}
