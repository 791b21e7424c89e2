import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Boxes, chance rolls and the array layouts of the save data. A box is four edges: left, top,
 * right, bottom.
 */
public final class Collision {
	static Random random = new Random();

	/**
	 * 0 to n - 1.
	 */
	public static final int randomInt(int n) {
		return n > 0 ? (random.nextInt() >>> 1) % n : 0;
	}

	public static final boolean rollPercent(int percent) {
		return randomInt(100) < percent;
	}

	/**
	 * chance in total.
	 */
	public static final boolean rollChance(int chance, int total) {
		return randomInt(total) < chance;
	}

	/**
	 * Whether the point px, py lies in the zone in front of x, y: depth along the facing that
	 * offset gives (Actor.directionOffset), width across it.
	 */
	public static final boolean inZone(int offset, int x, int y, int depth, int width, int px, int py) {
		int along = offset == -1 || offset == 1 ? (px - x) * offset : (py - y) * offset / 2;
		int across = offset == -1 || offset == 1 ? py - y : px - x;
		return along >= 0 && along <= depth && Math.abs(across) <= width / 2;
	}

	/**
	 * Whether the point lies in the box of edges.
	 */
	public static final boolean inRange(int x, int y, short[] box) {
		return overlaps(x, y, box[0], box[1], box[2], box[3]);
	}

	/**
	 * Whether the point lies in the rectangle x, y, width, height.
	 */
	public static final boolean inRect(int x, int y, short[] rect) {
		return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
	}

	/**
	 * Whether two boxes meet; boxes that only touch do not.
	 */
	public static final boolean overlaps(short[] a, short[] b) {
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static final boolean overlaps(int x, int y, int left, int top, int right, int bottom) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/**
	 * Fills with an ARGB colour, so the high byte is the opacity.
	 */
	public static final void fillRectColor(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] row = new int[w * h];
		for (int i = 0; i < row.length; i++) {
			row[i] = argb;
		}
		g.drawRGB(row, 0, w, x, y, w, h, true);
	}

	public static final void fillRectColor(Graphics g, short[] rect, int argb) {
		fillRectColor(g, rect[0], rect[1], rect[2], rect[3], argb);
	}

	public static final void writeShorts(short[] a, DataOutputStream out) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			out.writeShort(a[i]);
		}
	}

	public static final short[] readShorts(DataInputStream in) throws IOException {
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readShort();
		}
		return a;
	}

	public static final void writeInts(int[] a, DataOutputStream out) throws IOException {
		out.writeShort(a.length);
		for (int i = 0; i < a.length; i++) {
			out.writeInt(a[i]);
		}
	}

	public static final int[] readInts(DataInputStream in) throws IOException {
		int[] a = new int[in.readShort()];
		for (int i = 0; i < a.length; i++) {
			a[i] = in.readInt();
		}
		return a;
	}

	public static final void writeShortGrid(short[][] grid, DataOutputStream out) throws IOException {
		out.writeShort(grid.length);
		for (int i = 0; i < grid.length; i++) {
			writeShorts(grid[i], out);
		}
	}

	public static final short[][] readShortGrid(DataInputStream in) throws IOException {
		short[][] grid = new short[in.readShort()][];
		for (int i = 0; i < grid.length; i++) {
			grid[i] = readShorts(in);
		}
		return grid;
	}
}
