/**
 * The view on the map. It keeps the hero a quarter of the view off its centre, on the side that
 * GameCanvas.cameraFlipX and cameraFlipY choose, and stays inside the map.
 */
public final class Camera {
	/**
	 * The edges of the view on the map.
	 */
	public static short[] bounds = new short[4];

	public static final int getOffsetX() {
		return bounds[0];
	}

	public static final int getOffsetY() {
		return bounds[1];
	}

	public static final void follow(Actor target, int width, int height) {
		int x = target.attrs[8] - width / 2 + (GameCanvas.cameraFlipX ? -width : width) / 4;
		int y = target.attrs[9] - height / 2 + (GameCanvas.cameraFlipY ? -height : height) / 4;
		x = Math.max(0, Math.min(x, MapView.getWidth() - width));
		y = Math.max(0, Math.min(y, MapView.getHeight() - height));
		bounds[0] = (short) x;
		bounds[1] = (short) y;
		bounds[2] = (short) (x + width);
		bounds[3] = (short) (y + height);
	}
}
