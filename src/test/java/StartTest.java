/*
 * Checks the level's starting state: which object class sits at each index, what one paint draws
 * after a tick, and how fast the started game loop advances the frame counter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void theLevelHoldsEveryKindOfObject() {
		String[] kinds = { "Hero", "MeleeEnemy", "RangedEnemy", "RangedEnemy", "ShieldEnemy", "Npc", "Npc", "Npc",
				"Npc", "Waypoint", "Waypoint", "Scene", "FallingTrap" };
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], actor(i).getClass().getName());
			// attrs[1] must equal the object's own index in the actor list.
			assertEquals(i, actor(i).attrs[1]);
		}
	}

	@Test
	public void theScreenShowsMapObjectsAndSkillBar() {
		tick(1);
		Recorder g = new Recorder();
		canvas.paint(g);
		// Drawn positions are world coordinates minus these camera offsets, read after the tick,
		// so they match the paint.
		int ox = Camera.getOffsetX();
		int oy = Camera.getOffsetY();
		assertTrue(g.has("fill " + (128 - ox) + "," + (224 - oy) + ",16,16 #4a4a58")); // a wall tile
		// the hero, in the weapon bank of two swords, and an enemy
		assertTrue(g.has("rect " + (hero.getX() - 8 - ox) + "," + (hero.getY() - 28 - oy) + ",15,27 #40e0e0"));
		assertTrue(g.has("rect " + (actor(1).getX() - 8 - ox) + "," + (actor(1).getY() - 28 - oy) + ",15,27 #e03030"));
		assertTrue(g.has("fill 0,280,240,40")); // the skill bar
		assertTrue(g.has("rect 3,282,35,35")); // its first slot
		assertTrue(g.has("char H")); // HP
	}

	@Test
	public void theLoopTicksAboutFourteenTimesASecond() throws Exception {
		// GameCanvas.frame is static and keeps counting across tests, so only its growth over one
		// second is checked.
		int start = GameCanvas.frame;
		canvas.start();
		Thread.sleep(1000);
		canvas.stop();
		// The wait after stop lets the loop end before the count is read.
		Thread.sleep(200);
		int ticks = GameCanvas.frame - start;
		assertTrue("ticks " + ticks, ticks >= 11 && ticks <= 16);
	}
}
