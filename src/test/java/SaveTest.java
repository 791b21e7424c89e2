/*
 * Checks that destroying the MIDlet saves the game and that the next startGame restores it: the
 * hero's position, money, drugs and skill bar, a game counter, and the actor list with the dead
 * enemy and its drops. A fresh blow then draws in the swords' colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest extends GameTest {
	@Test
	public void closingSavesAndTheNextStartResumes() throws Exception {
		hold(8, 6); // walk right
		hero.addMoney(123);
		hero.useDrug(0);
		hero.bindSkill(4, 5);
		Actor unit = actor(1);
		unit.stats[4] = 1;
		unit.stats[39] = 0; // never blocks
		unit.hitBy(hero); // killed
		tick(40); // it dies and drops its loot
		GameCanvas.counters[3] = 1;
		short x = hero.getX();
		int drops = GameCanvas.actors.length;
		((GameMIDlet) midlet).destroyApp(true);

		GameCanvas.startGame();
		Hero h = GameCanvas.player;
		assertEquals(x, h.getX());
		assertEquals(123, h.stats[11]);
		assertEquals(2, h.countDrugsById(0));
		assertEquals(4, Hero.skillSlotIds[5]);
		assertEquals(1, GameCanvas.counters[3]);
		assertEquals(drops, GameCanvas.actors.length);
		assertEquals(true, actor(1).hasFlag(256));
		tap(16384);
		tick(3);
		Recorder g = new Recorder();
		canvas.paint(g);
		int sx = h.getX() - Camera.getOffsetX();
		int sy = h.getY() - Camera.getOffsetY();
		assertTrue(g.has("rect " + (sx - 18) + "," + (sy - 28) + ",25,27 #c0c0c0")); // the swords' colour
	}
}
