/*
 * Loads UI layouts from binary resources and draws their elements with the MIDP Graphics API. load
 * reads the text table and then the per-UI element records into static arrays, which every
 * accessor indexes as [ui][element]. drawElementFull paints an element as fill, centred animation,
 * text and border, in that order. Animations are loaded from uires_1.bin on first use into shared
 * static tables, and each draw swaps the Animation stacks in and back out. The static animId,
 * animFrame and animFrameOverride are scratch values overwritten by each draw, and drawDigits
 * renders numbers through drawAnimByTime's time-indexed glyph animations.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Each entry in frameData holds 18 shorts. Slots 2, 3 and 4 are the animation id, frame and
 * override frame. Slots 5 and 6 are palette indices. Slot 8 is the text id, slots 9 to 12 are the
 * rect x, y, w, h, and slot 13 is an anchors index.
 */
public final class UiData {
	/**
	 * Indexed [ui][element][slot]; null until load runs, so every accessor needs a prior load.
	 */
	public static short[][][] frameData;

	public static String[] texts;

	/**
	 * Per text, flat triples read by drawTextLines as (char index, command, argument).
	 */
	public static short[][] textSlots;

	/**
	 * Starting colour for every drawTextLines call; a format command may change it mid-string.
	 */
	private static int textColor = 16777215;

	/**
	 * Outline colour passed by drawText; drawTextLines draws an outline whenever it is not
	 * negative, including the default 0.
	 */
	public static int outlineColor;

	/**
	 * Scratch value that restores the text colour after each outline pass.
	 */
	private static int savedColor;

	/**
	 * Per animation id, one pair of shorts for each frame, allocated when the animation is first
	 * loaded and passed to Animation.draw as that frame's state.
	 */
	private static short[][][] animState;

	public static final int[] anchors = { 20, 6, 36, 17, 3, 65, 33, 24, 10, 40 };

	/**
	 * Indexed by animation id, so ids must stay below 35; entries are filled lazily.
	 */
	public static Animation[] animations = new Animation[35];

	public static AnimFrame[] animStacks = new AnimFrame[35];

	public static short animId;

	public static short animFrame;

	public static short animFrameOverride;

	static {
		// Reads only the leading animation count to size animState and skips the next short; on
		// failure the exception is printed and animState stays null.
		try {
			DataInputStream in = GameCanvas.openResource("uires_1.bin");
			short animCount = in.readShort();
			in.readShort();
			animState = new short[animCount][][];
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UiData() {
		load("/bin/uiform_1.bin");
	}

	/**
	 * Texts must precede frames in the stream. Exceptions are printed and swallowed, so a failed
	 * read leaves whatever arrays were assigned before it.
	 */
	public static final void load(String path) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(UiData.class.getResourceAsStream(path));
			readTexts(in);
			readFrames(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout per text: a short slot count, that many shorts, then a modified-UTF string.
	 */
	private static void readTexts(DataInputStream in) throws IOException {
		int i;
		short numTexts = in.readShort();
		texts = new String[numTexts];
		textSlots = new short[numTexts][];
		for (i = 0; i < numTexts; i++) {
			short c = in.readShort();
			textSlots[i] = new short[c];
			for (int j = 0; j < c; j++) {
				textSlots[i][j] = in.readShort();
			}
			texts[i] = in.readUTF();
		}
	}

	/**
	 * Layout: a short UI count, then per UI a short element count followed by 18 shorts per
	 * element.
	 */
	private static void readFrames(DataInputStream in) throws IOException {
		int i;
		int j;
		short numUIs = in.readShort();
		frameData = new short[numUIs][][];
		for (i = 0; i < numUIs; i++) {
			short numFrames = in.readShort();
			frameData[i] = new short[numFrames][];
			for (j = 0; j < numFrames; j++) {
				frameData[i][j] = new short[18];
				for (int k = 0; k < 18; k++) {
					frameData[i][j][k] = in.readShort();
				}
			}
		}
	}

	public static final short getAnimId(int ui, int elemId) {
		return frameData[ui][elemId][2];
	}

	public static final short getAnimFrame(int ui, int elemId) {
		return frameData[ui][elemId][3];
	}

	public static final short getAnimFrameOverride(int ui, int elemId) {
		return frameData[ui][elemId][4];
	}

	/**
	 * A negative palette index yields -1, which fillBackground treats as no fill.
	 */
	public static final int getFillColor(int ui, int elemId) {
		return (frameData[ui][elemId][5] < 0) ? -1
				: GameCanvas.palette[frameData[ui][elemId][5]];
	}

	public static final int getBorderColor(int ui, int elemId) {
		return (frameData[ui][elemId][6] < 0) ? -1
				: GameCanvas.palette[frameData[ui][elemId][6]];
	}

	public static final short getTextId(int ui, int elemId) {
		return frameData[ui][elemId][8];
	}

	/**
	 * Returns a fresh copy of slots 9 to 12 (x, y, w, h), so callers may change it.
	 */
	public static final short[] getBounds(int ui, int elemId) {
		short[] r = new short[4];
		System.arraycopy(frameData[ui][elemId], 9, r, 0, 4);
		return r;
	}

	public static final short getAnchor(int ui, int elemId) {
		return (short) anchorAt(frameData[ui][elemId][13]);
	}

	public static final int anchorAt(int k) {
		return anchors[k];
	}

	/**
	 * Same copy as getBounds, taking short indices.
	 */
	public static final short[] copyBounds(short ui, short elemId) {
		short[] r = new short[4];
		System.arraycopy(frameData[ui][elemId], 9, r, 0, 4);
		return r;
	}

	public static final void drawElement(Graphics g, int ui, int elemId) {
		drawElementFull(g, ui, elemId, -1, -1, -1, null);
	}

	/**
	 * An elemId of -1 prints a notice and draws nothing. The text step runs when a caller string
	 * is given or the element has a text id; in the second case drawText gets null and looks up
	 * the stored text.
	 */
	public static final void drawElementFull(Graphics g, int ui, int elemId,
			int fillOverride, int borderOverride, int animOverride, String text) {
		if (elemId == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}
		fillBackground(g, ui, elemId, fillOverride);
		if (getAnimId(ui, elemId) >= 0) {
			drawAnimAt(g, ui, elemId);
		}
		if (text != null) {
			drawText(g, ui, elemId, text);
		} else if (getTextId(ui, elemId) != -1) {
			drawText(g, ui, elemId, text);
		}
		drawBorder(g, ui, elemId, borderOverride);
	}

	/**
	 * A border is drawn only when an override colour is passed, and that colour replaces the
	 * element's own. Width and height are one less than the fill's, so the outline sits on the
	 * fill's last row and column.
	 */
	private static void drawBorder(Graphics g, int ui, int elemId,
			int borderOverride) {
		if (borderOverride == -1) {
			return;
		}
		short[] bounds = getBounds(ui, elemId);
		int color = getBorderColor(ui, elemId);
		if (borderOverride != -1) {
			color = borderOverride;
		}
		g.setColor(color);
		g.drawRect(bounds[0], bounds[1], bounds[2] - 1, bounds[3] - 1);
	}

	private static void fillBackground(Graphics g, int ui, int elemId,
			int fillOverride) {
		short[] bounds = getBounds(ui, elemId);
		int color;
		if (fillOverride == -1) {
			color = getFillColor(ui, elemId);
		} else {
			color = fillOverride;
		}
		if (color == -1) {
			return;
		}
		g.setColor(color);
		g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/**
	 * Draws at the rect centre, so bounds {10, 20, 40, 30} give (30, 35). A negative animation id
	 * prints a notice and returns. Without an override frame the frame's animState pair is passed
	 * along; with one, the override frame is drawn without it.
	 */
	public static final void drawAnim(Graphics g, int ui, int elemId,
			short[] bounds) {
		animId = getAnimId(ui, elemId);
		animFrame = getAnimFrame(ui, elemId);
		animFrameOverride = getAnimFrameOverride(ui, elemId);
		// load the animation lazily on first use
		if (animId >= 0 && animations[animId] == null) {
			GameCanvas.loadAnimations("uires_1.bin",
					new int[] { animId }, animations,
					animStacks);
			// Both state shorts start at 0 for every frame.
			animState[animId] = new short[animations[animId].frameCount][2];
			for (int i = 0; i < animState[animId].length; i++) {
				animState[animId][i][0] = 0;
				animState[animId][i][1] = 0;
			}
		}
		if (animId < 0) {
			System.out.println("动画ID不存在");
			return;
		}
		int x = bounds[0] + bounds[2] / 2;
		int y = bounds[1] + bounds[3] / 2;
		// The global stacks are swapped for this class's own and restored afterwards, so other
		// drawing keeps its stacks.
		AnimFrame[] saved = Animation.getStacks();
		Animation.setStacks(animStacks);
		if (animFrameOverride == -1) {
			animations[animId].draw(g, animFrame, animState[animId][animFrame],
					x, y, false);
		} else {
			animations[animId].draw(g, animFrameOverride, x, y, false);
		}
		Animation.setStacks(saved);
	}

	public static final void drawAnimAt(Graphics g, int ui, int elemId) {
		drawAnim(g, ui, elemId, getBounds(ui, elemId));
	}

	/**
	 * True when both state shorts of the element's frame are 0. The animation must already be
	 * loaded, since animState entries are allocated only in drawAnim and drawAnimByTime.
	 */
	public static final boolean isAnimEmpty(int ui, int elemId) {
		animId = getAnimId(ui, elemId);
		animFrame = getAnimFrame(ui, elemId);
		animFrameOverride = getAnimFrameOverride(ui, elemId);
		short[] info;
		if ((info = animState[animId][animFrame])[0] == 0 && info[1] == 0) {
			return true;
		}
		return false;
	}

	public static final void drawAnimCentered(Graphics g, int timeMs,
			short[] bounds) {
		int x = bounds[0] + bounds[2] / 2;
		int y = bounds[1] + bounds[3] / 2;
		drawAnimByTime(g, timeMs, x, y);
	}

	/**
	 * The 500 ms segment picks the element and timeMs is cut to the remainder, so 1503 gives
	 * segment 3, element 4 and offset 3. Segment 8 uses element 15 and segment 14 uses element 16.
	 * A segment outside 0 to 25 leaves animId and animFrame as the previous call set them, with
	 * timeMs unchanged.
	 */
	public static final void drawAnimByTime(Graphics g, int timeMs, int x, int y) {
		// every block of 500 selects another element of UI 11
		int segment = timeMs / 500;
		switch (segment) {
		default: {
			break;
		}
		case 0: {
			animId = getAnimId(11, 2);
			animFrame = getAnimFrame(11, 2);
			break;
		}
		case 1: {
			animId = getAnimId(11, 1);
			animFrame = getAnimFrame(11, 1);
			timeMs -= 500;
			break;
		}
		case 2: {
			animId = getAnimId(11, 3);
			animFrame = getAnimFrame(11, 3);
			timeMs -= 1000;
			break;
		}
		case 3: {
			animId = getAnimId(11, 4);
			animFrame = getAnimFrame(11, 4);
			timeMs -= 1500;
			break;
		}
		case 4: {
			animId = getAnimId(11, 5);
			animFrame = getAnimFrame(11, 5);
			timeMs -= 2000;
			break;
		}
		case 5: {
			animId = getAnimId(11, 6);
			animFrame = getAnimFrame(11, 6);
			timeMs -= 2500;
			break;
		}
		case 6: {
			animId = getAnimId(11, 7);
			animFrame = getAnimFrame(11, 7);
			timeMs -= 3000;
			break;
		}
		case 7: {
			animId = getAnimId(11, 8);
			animFrame = getAnimFrame(11, 8);
			timeMs -= 3500;
			break;
		}
		case 8: {
			animId = getAnimId(11, 15);
			animFrame = getAnimFrame(11, 15);
			timeMs -= 4000;
			break;
		}
		case 9: {
			animId = getAnimId(11, 10);
			animFrame = getAnimFrame(11, 10);
			timeMs -= 4500;
			break;
		}
		case 10: {
			animId = getAnimId(11, 11);
			animFrame = getAnimFrame(11, 11);
			timeMs -= 5000;
			break;
		}
		case 11: {
			animId = getAnimId(11, 12);
			animFrame = getAnimFrame(11, 12);
			timeMs -= 5500;
			break;
		}
		case 12: {
			animId = getAnimId(11, 13);
			animFrame = getAnimFrame(11, 13);
			timeMs -= 6000;
			break;
		}
		case 13: {
			animId = getAnimId(11, 14);
			animFrame = getAnimFrame(11, 14);
			timeMs -= 6500;
			break;
		}
		case 14: {
			animId = getAnimId(11, 16);
			animFrame = getAnimFrame(11, 16);
			timeMs -= 7000;
			break;
		}
		case 15: {
			animId = getAnimId(11, 17);
			animFrame = getAnimFrame(11, 17);
			timeMs -= 7500;
			break;
		}
		case 16: {
			animId = getAnimId(11, 18);
			animFrame = getAnimFrame(11, 18);
			timeMs -= 8000;
			break;
		}
		case 17: {
			animId = getAnimId(11, 19);
			animFrame = getAnimFrame(11, 19);
			timeMs -= 8500;
			break;
		}
		case 18: {
			animId = getAnimId(11, 20);
			animFrame = getAnimFrame(11, 20);
			timeMs -= 9000;
			break;
		}
		case 19: {
			animId = getAnimId(11, 21);
			animFrame = getAnimFrame(11, 21);
			timeMs -= 9500;
			break;
		}
		case 20: {
			animId = getAnimId(11, 22);
			animFrame = getAnimFrame(11, 22);
			timeMs -= 10000;
			break;
		}
		case 21: {
			animId = getAnimId(11, 23);
			animFrame = getAnimFrame(11, 23);
			timeMs -= 10500;
			break;
		}
		case 22: {
			animId = getAnimId(11, 24);
			animFrame = getAnimFrame(11, 24);
			timeMs -= 11000;
			break;
		}
		case 23: {
			animId = getAnimId(11, 25);
			animFrame = getAnimFrame(11, 25);
			timeMs -= 11500;
			break;
		}
		case 24: {
			animId = getAnimId(11, 26);
			animFrame = getAnimFrame(11, 26);
			timeMs -= 12000;
			break;
		}
		case 25: {
			animId = getAnimId(11, 27);
			animFrame = getAnimFrame(11, 27);
			timeMs -= 12500;
			break;
		}
		}
		// Same lazy load and state setup as drawAnim; drawTimed then draws the chosen frame at
		// offset timeMs with the stacks swapped in.
		if (animId >= 0 && animations[animId] == null) {
			GameCanvas.loadAnimations("uires_1.bin",
					new int[] { animId }, animations,
					animStacks);
			animState[animId] = new short[animations[animId].frameCount][2];
			for (int i = 0; i < animState[animId].length; i++) {
				animState[animId][i][0] = 0;
				animState[animId][i][1] = 0;
			}
		}
		if (animId < 0) {
			System.out.println("动画ID不存在");
			return;
		}
		AnimFrame[] saved = Animation.getStacks();
		Animation.setStacks(animStacks);
		animations[animId]
				.drawTimed(g, animFrame, timeMs, x, y, false);
		Animation.setStacks(saved);
	}

	/**
	 * Right-aligns text in bounds using glyph width pw, 6 for types 1, 3 and 4 and 8 otherwise,
	 * and clips drawing to bounds, resetting the clip to a 240 by 320 area at the end. For bounds
	 * {0, 0, 60, 20}, text 123 and type 2, the first glyph is at x = 0 + (60 - 24) + 4 - 1 = 39
	 * and y = 10, then 47 and 55.
	 */
	public static final void drawDigits(Graphics g, String text,
			short[] bounds, int type) {
		if (text == null)
			return;
		int pw = 8;
		switch (type) {
		case 1:
		case 3:
		case 4:
			pw = 6;
			break;
		default:
			break;
		}
		int len = text.length();
		short startX = (short) (bounds[0]
				+ (bounds[2] - len * pw) + pw / 2 - 1);
		short y = (short) (bounds[1] + bounds[3] / 2);
		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			int n = 0;
			// Digits map to 0 to 9 by their ASCII code; '/', '+', '-', ':', '%', 'U' and 'D' get
			// fixed glyph numbers, and any other char gets its code minus 48.
			switch (c) {
			default: {
				n = c - 48;
				break;
			}
			case 47: {
				n = 12;
				break;
			}
			case 43: {
				n = 13;
				break;
			}
			case 45: {
				n = 18;
				break;
			}
			case 58: {
				n = 10;
				break;
			}
			case 37: {
				n = 11;
				break;
			}
			case 85: {
				n = 16;
				break;
			}
			case 68: {
				n = 17;
				break;
			}
			}
			// The glyph number becomes the time offset and the type adds a segment base: 1000,
			// 1500, 11000 and 11500 select segments 2, 3, 22 and 23, and any other type stays in
			// segment 0. Digit 7 of type 2 becomes time 1507, element 4 at offset 7.
			int timeMs = n;
			switch (type) {
			case 1:
				timeMs += 1000;
				pw = 6;
				break;
			case 2:
				timeMs += 1500;
				break;
			case 3:
				timeMs += 11000;
				pw = 6;
				break;
			case 4:
				timeMs += 11500;
				pw = 6;
				break;
			}
			drawAnimByTime(g, (short) timeMs, startX, y);
			startX += pw;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * A negative text id prints a notice and returns even when text is given. A null text takes
	 * the stored string; either way the stored format slots of that id apply.
	 */
	public static final void drawText(Graphics g, int ui, int elemId,
			String text) {
		short[] bounds = getBounds(ui, elemId);
		short textId = getTextId(ui, elemId);
		short align = getAnchor(ui, elemId);
		if (textId < 0) {
			System.out.println("文本ID不存在");
			return;
		}
		if (text == null) {
			text = texts[textId];
		}
		drawTextLines(g, text, textSlots[textId], bounds,
				outlineColor, align);
	}

	private static void drawTextLines(Graphics g, String chars,
			short[] slots, short[] textRect, int outline, int align) {
		// Only three anchors set a start point: top-left starts at the rect corner, and the two
		// HCENTER anchors start at the left edge plus half the whole string's width, at the bottom
		// or top edge. Any other anchor starts at (0, 0).
		int x = 0;
		int y = 0;
		int lw = g.getFont().stringWidth(chars);
		// Page capacity in font lines: a height of 48 with a 16-pixel font gives 3, and reaching
		// that many wraps ends drawing.
		int linesPerPage = textRect[3] / g.getFont().getHeight();
		if (align == (Graphics.TOP | Graphics.LEFT)) {
			x = textRect[0];
			y = textRect[1];
		} else if (align == (Graphics.BOTTOM | Graphics.HCENTER)) {
			x = textRect[0] + lw / 2;
			y = textRect[1] + textRect[3];
		} else if (align == (Graphics.TOP | Graphics.HCENTER)) {
			x = textRect[0] + lw / 2;
			y = textRect[1];
		}
		int relY = 0;
		g.setColor(textColor);
		for (int i = 0; i < chars.length(); i++) {
			boolean isWrap = false;
			// slots hold triples of (char index, command, argument)
			for (int j = 0, k = 0; j < slots.length / 3; j++, k += 3) {
				if (i != slots[k])
					continue;
				// Only the first triple matching this char index applies. Command 0 forces a wrap,
				// 2 sets colour and font from the argument, and 3 restores those of index 0.
				// Command 1 and unknown commands change nothing, and unknown ones print a message.
				int command = slots[k + 1];
				switch (command) {
				case 0: {
					isWrap = true;
					break;
				}
				case 1:
					break;
				case 2: {
					int signIndex = slots[k + 2];
					g.setColor(GameCanvas.colorOf(signIndex));
					g.setFont(GameCanvas.fontOf(signIndex));
					break;
				}
				case 3: {
					g.setColor(GameCanvas.colorOf(0));
					g.setFont(GameCanvas.fontOf(0));
					break;
				}
				default:
					System.out.println("matchDialogSign():no match the dialog text sign = "
							+ slots[k + 1]);
					break;
				}
				break;
			}
			char ch = chars.charAt(i);
			// A line breaks on a wrap command or when the char would pass the rect's right edge;
			// the next line starts at the left edge, TextStyle.lineHeight lower.
			if (isWrap
					|| (x + g.getFont().charWidth(ch) > textRect[0]
							+ textRect[2])) {
				relY++;
				x = textRect[0];
				y += TextStyle.lineHeight;
				if (relY >= linesPerPage) {
					return;
				}
			}
			savedColor = g.getColor();
			// The outline is the char drawn one pixel left, right, up and down in the outline
			// colour, under the char in its own colour.
			if (outline >= 0) {
				g.setColor(outline);
				g.drawChar(ch, x + 1, y, align);
				g.drawChar(ch, x - 1, y, align);
				g.drawChar(ch, x, y + 1, align);
				g.drawChar(ch, x, y - 1, align);
			}
			g.setColor(savedColor);
			g.drawChar(ch, x, y, align);
			x += g.getFont().charWidth(ch);
		}
	}
}
