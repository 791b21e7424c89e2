import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The tile map of the level: tile 0 is floor, any other tile a wall. There is no art: a tile is
 * a plain fill.
 */
public final class MapView {
	private static final int[] TILE_COLORS = { 0x5a7a4a, 0x4a4a58 };
	private static int cols;
	private static int rows;
	private static int tileWidth;
	private static int tileHeight;
	private static byte[] tiles;

	public static final void load(DataInputStream in) throws IOException {
		cols = in.readShort();
		rows = in.readShort();
		tileWidth = in.readShort();
		tileHeight = in.readShort();
		tiles = new byte[cols * rows];
		in.readFully(tiles);
	}

	public static final int getTileWidth() {
		return tileWidth;
	}

	public static final int getTileHeight() {
		return tileHeight;
	}

	public static final int getWidth() {
		return cols * tileWidth;
	}

	public static final int getHeight() {
		return rows * tileHeight;
	}

	/**
	 * Outside the map or on a wall.
	 */
	public static final boolean isBlocked(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return true;
		}
		return tiles[y / tileHeight * cols + x / tileWidth] != 0;
	}

	public static final void paint(Graphics g, int offsetX, int offsetY, int width, int height) {
		int c0 = Math.max(0, offsetX / tileWidth);
		int r0 = Math.max(0, offsetY / tileHeight);
		for (int r = r0; r < rows && r * tileHeight < offsetY + height; r++) {
			for (int c = c0; c < cols && c * tileWidth < offsetX + width; c++) {
				g.setColor(TILE_COLORS[tiles[r * cols + c]]);
				g.fillRect(c * tileWidth - offsetX, r * tileHeight - offsetY, tileWidth, tileHeight);
			}
		}
	}
}
