import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UiTest extends GameTest {
	@Test
	public void theBarDrawsItsFillAnimationColouredTextAndBorder() {
		Recorder g = new Recorder();
		for (int i = 0; i < 4; i++) {
			canvas.paint(g);
		}
		int fill = g.calls.indexOf("fill 0,280,240,40 #303048");
		assertTrue(fill >= 0 && fill < g.calls.indexOf("rect 0,280,239,39 #a0a0a0"));
		// the ornament plays on: both of its steps show within four paints
		assertTrue(g.has("rect 4,-2,11,11 #f0d020"));
		assertTrue(g.has("rect 5,0,9,9 #e08030"));
		// "HP" in colour slot 1 with its outline, the value back in slot 0
		assertTrue(g.has("char H 20,2 #ff6060"));
		assertTrue(g.has("char H 21,2 #0"));
		assertTrue(g.has("char 7 37,2 #ffffff"));
		assertTrue(g.has("char M 120,2 #60a0ff"));
		g = new Recorder();
		UiData.drawElement(g, 10, 6); // no fill of its own, no border without an override
		UiData.drawElementFull(g, 10, 6, 0xff, 0xee, -1, null);
		UiData.drawElementFull(g, 10, -1, -1, 0xff, -1, "x"); // a deleted element
		assertEquals("[fill 3,282,36,36 #ff, rect 3,282,35,35 #ee]", g.calls.toString());
	}

	@Test
	public void textWrapsAtTheRightEdgeAndStopsWhenTheRectIsFull() {
		Recorder g = new Recorder();
		UiData.drawElementFull(g, 10, 2, -1, -1, -1, "HP 1234567890123456");
		assertEquals("char 3 109,2 #ffffff", g.calls.lastElement()); // the next would cross x 120
		UiData.frameData[10][2][12] = 32;
		UiData.textSlots[0] = new short[] { 0, 2, 1, 1, 0, 0 }; // a new line before P
		g = new Recorder();
		UiData.drawElementFull(g, 10, 2, -1, -1, -1, null);
		assertTrue(g.has("char P 20,18 #ff6060"));
	}

	@Test
	public void digitsAndIconsAreDrawnByTime() {
		Recorder g = new Recorder();
		UiData.drawDigits(g, "12", new short[] { 0, 0, 48, 10 }, 1); // right-aligned, 6 apart
		UiData.drawAnimByTime(g, 2507, 50, 50); // skill icon 7
		assertEquals("[rect 36,-3,4,7 #ffffff, rect 42,-3,4,7 #ffffff, rect 42,34,15,15 #8060e0]",
				g.calls.toString());
		g = new Recorder();
		UiData.drawDigits(g, "5", new short[] { 0, 0, 48, 10 }, 2); // no animation for type 2
		assertTrue(g.calls.isEmpty());
	}

	@Test
	public void theSkillBarShowsIconsCountsAndDimmedSlots() {
		Recorder g = new Recorder();
		hero.drawSlots(g);
		assertTrue(g.has("rect 53,286,13,13 #e03030")); // drug 0 in slot 1
		assertTrue(g.has("rect 71,305,4,7 #ffffff")); // its count, 3
		assertTrue(g.has("rect 13,284,15,15 #30a0e0")); // skill 0 in slot 0
		assertFalse(g.has("rgb"));
		hero.consumeDrugs(1, 2);
		hero.addEquipment(3);
		hero.equipItem(0, 0);
		g = new Recorder();
		hero.drawSlots(g);
		assertTrue(g.has("rgb 120,282,36,36 #a0000000")); // drug 1 is used up
		assertTrue(g.has("rgb 3,282,36,36 #80ffffff")); // skill 0 is not for the great sword
		Potion p = Potion.create(1);
		p.barSlot = 0;
		g = new Recorder();
		p.paint(g, Hero.slotRects[0], false, true);
		assertEquals("[rect 14,286,13,13 #30a0e0, fill 5,284,3,3 #ffff00]", g.calls.toString());
	}

	@Test
	public void aMissingFormFileKeepsTheLoadedData() {
		String[] texts = UiData.texts;
		short[][][] frames = UiData.frameData;
		UiData.load("/bin/none.bin");
		assertSame(texts, UiData.texts);
		assertSame(frames, UiData.frameData);
	}
}
