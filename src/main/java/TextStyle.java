/**
 * Layout of the UI text.
 */
public final class TextStyle {
	public static final int lineHeight = 16;
}
