import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The hero as the player moves him (walk, turn, run, secondary mode), his blows and combo on an
 * enemy, his hurt and death, and the camera key.
 */
public class HeroTest extends GameTest {
	private void assertAt(int state, int x, int y) {
		assertEquals(state, hero.attrs[3]);
		assertEquals(x, hero.getX());
		assertEquals(y, hero.getY());
	}

	/**
	 * Waits until the hero is in state, at most 40 ticks.
	 */
	private void tickUntil(int state) {
		for (int i = 0; i < 40 && hero.attrs[3] != state; i++) {
			tick(1);
		}
		assertEquals(state, hero.attrs[3]);
	}

	/**
	 * Actor 1, idle and never blocking, at x, y.
	 */
	private Actor enemy(int x) {
		Actor e = actor(1);
		e.moveTo((short) x, (short) 120);
		e.waitTicks = 1000;
		e.stats[39] = 0;
		return e;
	}

	@Test
	public void pressTurnsHoldWalksTapRunsOppositeKeyStops() {
		tick(6); // no tap left over from another test
		tap(4);
		assertEquals(0, hero.attrs[15]);
		assertAt(0, 120, 120);
		tick(6);
		hold(8, 5); // turns, starts walking, then 3 a tick
		assertEquals(1, hero.attrs[15]);
		assertAt(1, 129, 120);
		tick(1);
		assertAt(0, 129, 120);
		tick(6);
		tap(8);
		tick(1);
		InputState.press(8); // the second press within 5 ticks runs, 6 a tick
		tick(4);
		assertAt(9, 147, 120);
		InputState.press(4); // held against the run, it ends it
		tick(2);
		InputState.release(12);
		assertAt(0, 153, 120);
		// a wall stops him
		hero.moveTo((short) 22, (short) 120);
		hold(4, 6);
		assertEquals(16, hero.getX());
	}

	@Test
	public void anActiveSceneHoldsTheHeroInside() {
		actor(1).waitTicks = 1000;
		hero.moveTo((short) 300, (short) 195); // inside scene 11: it starts
		tick(1);
		assertEquals(1, actor(11).attrs[3]);
		hold(2, 6);
		assertAt(1, 300, 198);
	}

	@Test
	public void secondaryModeMapsIdleWalkAndRun() {
		hero.setPhase((byte) 0);
		assertEquals(10, hero.attrs[3]);
		tick(11); // its animation, then idle is 12
		assertAt(12, 120, 120);
		hold(8, 5); // holding runs (9 -> 14)
		assertAt(14, 138, 120);
		tick(1);
		assertAt(12, 138, 120);
		tap(16384);
		assertEquals(5, hero.attrs[3]);
		tick(10);
		assertEquals(12, hero.attrs[3]);
		hero.setPhase((byte) 1);
		tick(11);
		assertAt(0, 138, 120);
		hold(8, 3);
		assertAt(1, 141, 120);
	}

	@Test
	public void aBlowDamagesAndKnocksBackTheEnemyInFront() {
		Actor e = enemy(140);
		hero.setDirection((short) 1);
		hero.setFlag(16384); // no attacking
		tap(16384);
		assertEquals(0, hero.attrs[3]);
		hero.clearFlag(16384);
		tap(16384);
		assertEquals(5, hero.attrs[3]);
		tick(8); // the blow lands on the last step of row 0
		assertEquals(60 - (hero.stats[8] - e.stats[9] / 2), e.stats[4]);
		assertEquals(6, e.attrs[3]);
		assertEquals(0, e.subMode);
		Recorder g = new Recorder();
		canvas.paint(g);
		assertTrue(g.has("text -" + (60 - e.stats[4]))); // its damage number
		tick(10);
		assertEquals(146, e.getX()); // knocked back along the hero's facing
		assertEquals(0, hero.attrs[3]);
		assertEquals(0, e.attrs[3]);
		// walking, the second attack key strikes too
		InputState.press(8);
		tick(2);
		assertEquals(1, hero.attrs[3]);
		tap(128);
		InputState.release(8);
		assertEquals(5, hero.attrs[3]);
	}

	@Test
	public void pressedAgainTheSecondRowFollowsAndLaunches() {
		Actor e = enemy(160); // out of the reach of row 0
		hero.setDirection((short) 1);
		tick(1);
		tap(16384);
		tick(2);
		tap(16384);
		assertTrue(hero.awaitingRelease);
		tick(6);
		assertEquals(5, hero.attrs[3]);
		assertEquals(1, hero.attackKind);
		assertEquals(60, e.stats[4]);
		e.moveTo((short) 140, (short) 120);
		tap(16384); // row 1 queues nothing
		assertFalse(hero.awaitingRelease);
		tick(7);
		assertEquals(26, e.stats[4]);
		assertEquals(1, e.subMode);
		tick(12);
		assertEquals(164, e.getX()); // launched: farther than a knock back
		assertEquals(0, hero.attrs[3]);
	}

	@Test
	public void anEnemyBlocksOrDies() {
		Actor e = enemy(140);
		e.stats[39] = 100;
		hero.setDirection((short) 1);
		tap(16384);
		tick(8);
		assertEquals(7, e.attrs[3]);
		assertEquals(60, e.stats[4]);
		e = enemy(140);
		e.stats[4] = 1;
		e.setState((short) 0);
		tick(6);
		tap(16384);
		tick(8);
		assertEquals(8, e.attrs[3]);
		tick(20);
		assertTrue(e.hasFlag(256));
	}

	@Test
	public void anEnemyBlowHurtsAndPushesTheHero() {
		Actor e = actor(1);
		face(e, hero, 20);
		hero.setDirection((short) 3);
		tickUntil(6);
		assertEquals(70 - (e.stats[8] - hero.stats[9] / 2), hero.stats[4]);
		assertEquals(0, hero.attrs[15]); // he turns to the attacker
		assertFalse(hero.hitBy(e)); // no hit while hurt
		tickUntil(0);
		assertEquals(126, hero.getX()); // pushed along the enemy's facing
	}

	@Test
	public void invincibleNoDamageAtZeroHpDeath() {
		Actor e = actor(1);
		hero.setFlag(4096);
		assertTrue(hero.hitBy(e));
		assertEquals(70, hero.stats[4]);
		assertEquals(0, hero.attrs[3]);
		hero.clearFlag(4096);
		hero.stats[4] = 3;
		assertTrue(hero.hitBy(e));
		assertEquals(0, hero.stats[4]);
		assertEquals(8, hero.attrs[3]);
		tick(20);
		assertTrue(hero.hasFlag(256));
	}

	@Test
	public void theCameraKeyCyclesTheViewAndTheViewStaysInTheMap() {
		hero.moveTo((short) 240, (short) 240);
		tick(1);
		short[] b = Camera.bounds;
		assertEquals("196,185,372,405", b[0] + "," + b[1] + "," + b[2] + "," + b[3]);
		int[] views = { 196, 75, 108, 75, 108, 185, 196, 185 };
		for (int i = 0; i < 4; i++) {
			tap(16);
			assertEquals((i + 1) % 4, GameCanvas.cameraMode);
			assertEquals(views[i * 2], Camera.getOffsetX());
			assertEquals(views[i * 2 + 1], Camera.getOffsetY());
		}
		hero.moveTo((short) 460, (short) 460);
		tick(1);
		assertEquals("304,260,480,480", b[0] + "," + b[1] + "," + b[2] + "," + b[3]);
		hero.moveTo((short) 20, (short) 20);
		tick(1);
		assertEquals(0, Camera.getOffsetX() + Camera.getOffsetY());
	}
}
