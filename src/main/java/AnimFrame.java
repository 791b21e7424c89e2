/**
 * The images of one animation. There is no art: each image is a blank placeholder, an outlined
 * box of its size, anchored at its foot, in a palette colour.
 */
public final class AnimFrame {
	public short[] widths;
	public short[] heights;
	/**
	 * x of the anchor from the image's left edge.
	 */
	public short[] anchors;
	public short[] colors;
}
