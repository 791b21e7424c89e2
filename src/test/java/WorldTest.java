import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Jobs 13 to 16: the enemies, the NPCs on their waypoints, the falling trap and the scene zones.
 */
public class WorldTest extends GameTest {
	/**
	 * Puts object id dx, dy off the hero, facing f.
	 */
	static Actor put(int id, int dx, int dy, int f) {
		Actor a = actor(id);
		a.moveTo((short) (GameCanvas.player.attrs[8] + dx), (short) (GameCanvas.player.attrs[9] + dy));
		a.setDirection((short) f);
		return a;
	}

	/**
	 * Ticks until a is in state, at most max ticks.
	 */
	static void until(Actor a, int state, int max) {
		for (int i = 0; a.attrs[3] != state; i++) {
			if (i == max) {
				fail(a.getClass().getName() + " is in state " + a.attrs[3] + ", not " + state);
			}
			tick(1);
		}
	}

	/**
	 * u, dying, leaves play and leaves its three drops (attrs[41] 100) on its tile.
	 */
	static void dropsOnDeath(Actor u) {
		int n = GameCanvas.actors.length;
		for (int i = 0; i < 30 && !u.hasFlag(256); i++) {
			tick(1);
		}
		assertTrue(u.hasFlag(256));
		assertEquals(n + 3, GameCanvas.actors.length);
		for (int k = 0; k < 3; k++) {
			Actor d = actor(n + k);
			assertEquals(k, d.attrs[16]);
			assertEquals(new int[] { 2, 0, 30 }[k], d.attrs[17]);
			assertEquals(u.attrs[8] / 16 * 16 + 1, d.attrs[8]);
			assertEquals(u.attrs[9] / 16 * 16 + 1, d.attrs[9]);
		}
	}

	@Test
	public void meleeUnitWalksThenStrikesTheHeroInItsNearZone() {
		Actor u = actor(1);
		tick(3);
		assertEquals(1, u.attrs[3]);
		assertEquals(296, u.attrs[8]);
		put(1, 20, 0, 0);
		until(u, 5, 3);
		assertTrue(u.attackKind < 2);
		until(hero, 6, 20);
		assertEquals(61, hero.stats[4]); // 14 - 11 / 2
		until(u, 0, 10);
		assertEquals(20, u.cooldown);
	}

	@Test
	public void meleeUnitPicksKindTwoBeyondItsNearZoneAndItPlaysFrameTwoOnTheHero() {
		Actor u = put(1, 24, 22, 0);
		u.stats[43] = 0;
		u.stats[37] = 100;
		until(u, 5, 3);
		assertEquals(2, u.attackKind);
		until(hero, 6, 20);
		assertEquals(2, hero.attrs[7]);
	}

	@Test
	public void meleeUnitSendsItsDownedGroupHomeWithKindThree() {
		Actor u = put(1, 80, 0, 0);
		Actor r = actor(2); // its group: stats[29] 1
		u.stats[43] = u.stats[37] = 0;
		tick(8);
		assertEquals(11, u.attrs[3]); // not while r stands
		r.moveTo((short) 200, (short) 300);
		r.stats[4] = 0;
		r.attrs[2] = 128 | 256;
		r.setState((short) 8);
		until(u, 5, 2);
		assertEquals(3, u.attackKind);
		until(u, 0, 20);
		assertEquals(330, r.attrs[8]);
		assertEquals(320, r.attrs[9]);
		assertEquals(60, r.stats[4]);
		assertEquals(8 | 16, r.attrs[2]);
		assertEquals(0, r.attrs[3]);
	}

	@Test
	public void meleeUnitTurnsToTheHeroInItsSideZoneStepsAsAnimatedThenFacesAway() {
		Actor u = put(1, 40, 0, 0);
		u.stats[43] = 100;
		until(u, 15, 3);
		assertEquals(0, u.attrs[15]);
		int x = u.attrs[8];
		until(u, 0, 20);
		assertEquals(x - 21, u.attrs[8]); // by its turn frames' steps, 2 then 1
		assertEquals(1, u.attrs[15]);
		assertEquals(2, u.stats[2]);
		u = put(1, 40, 0, 0);
		u.stats[39] = 0;
		until(u, 15, 3);
		assertFalse(u.hitBy(actor(3))); // enemies do not strike each other: the turn goes on
		assertEquals(15, u.attrs[3]);
		assertEquals(1, u.attrs[15]);
	}

	@Test
	public void meleeUnitBlocksAndCountersOrIsHurtAndKnockedBack() {
		Actor u = put(1, 20, 0, 0);
		hero.setDirection((short) 1);
		u.stats[39] = u.stats[40] = 100;
		assertFalse(u.hitBy(hero));
		assertEquals(7, u.attrs[3]);
		assertEquals(60, u.stats[4]);
		until(u, 5, 20);
		assertEquals(0, u.attackKind);
		assertEquals(163, u.attrs[8]); // it backed off by its defence frames' steps
		u.stats[39] = 0;
		assertTrue(u.hitBy(hero));
		assertEquals(6, u.attrs[3]);
		assertEquals(26, u.stats[4]); // 36 - 4 / 2
		assertFalse(u.hitBy(hero)); // no second hit while hitTimer runs
		assertEquals(26, u.stats[4]);
		until(u, 0, 20);
		assertEquals(169, u.attrs[8]); // pushed along the hero's facing
	}

	@Test
	public void enemiesDieToTheHerosBlowAndDropTheirLoot() {
		hero.setDirection((short) 1);
		for (int id = 1; id < 3; id++) {
			Actor u = put(id, 20, 0, 0);
			u.stats[4] = 1;
			u.stats[39] = 0;
			u.attrs[41] = 100;
			tap(16384);
			until(u, 8, 10);
			dropsOnDeath(u);
		}
	}

	@Test
	public void hurtFramesAndEndsFollowTheBlowsStyleByKindAndVariant() {
		hero.attackKind = 2; // launches
		for (int id = 1; id < 4; id++) {
			Actor u = put(id, 20, 0, 0);
			u.stats[39] = 0;
			assertTrue(u.hitBy(hero));
			assertEquals(2, u.subMode);
			assertEquals(new int[] { 21, 12, 18 }[id - 1], u.attrs[7]);
		}
		until(actor(2), 0, 20);
		until(actor(1), 13, 20); // MeleeEnemy gets up through 13 and 14
		until(actor(1), 14, 20);
		until(actor(1), 0, 20);
	}

	@Test
	public void rangedEnemyClosesInStrikesAndTurnsAwayAfterACast() {
		tick(2);
		assertEquals(328, actor(2).attrs[8]); // it walks
		Actor r = put(2, 60, 0, 0);
		r.stats[43] = 0;
		r.stats[45] = 100; // a walker that sees the hero turns to him
		until(r, 11, 2);
		until(r, 5, 20);
		assertTrue(r.attrs[8] - hero.attrs[8] <= 30);
		until(hero, 6, 15);
		assertEquals(61, hero.stats[4]);
		r = put(3, 40, 0, 0);
		r.stats[43] = r.stats[45] = 100;
		until(r, 13, 3);
		assertEquals(0, r.attrs[15]);
		int x = r.attrs[8];
		until(r, 0, 20);
		assertEquals(x, r.attrs[8]);
		assertEquals(1, r.attrs[15]);
		assertEquals(2, r.stats[2]);
		r = put(3, 0, 40, 2);
		r.stats[39] = 0;
		until(r, 13, 30);
		assertEquals(2, r.attrs[15]);
		assertFalse(r.hitBy(actor(1))); // struck by another enemy's blow in its cast turn
		assertEquals(13, r.attrs[3]);
		assertEquals(3, r.attrs[15]);
	}

	@Test
	public void shieldEnemyCountersUnguardedGuardsAfterItsAttackAndIsHurtOnlyThen() {
		Actor s = put(4, 20, 0, 0);
		s.stats[37] = s.stats[39] = 0;
		s.attrs[41] = 100;
		assertFalse(s.hitBy(hero));
		assertEquals(80, s.stats[4]);
		assertEquals(5, s.attrs[3]);
		assertEquals(0, s.attackKind);
		until(s, 0, 20); // a counter does not guard
		assertEquals(0, s.cooldown);
		until(hero, 0, 20);
		put(4, 20, 0, 0); // the counter knocked the hero back
		until(s, 5, 30); // its 25 ticks of waiting
		assertEquals(1, s.attackKind);
		until(s, 13, 20);
		assertEquals(30, s.cooldown);
		assertTrue(s.hitBy(hero));
		assertEquals(46, s.stats[4]);
		until(s, 13, 20); // back to its guard
		until(s, 0, 50);
		assertEquals(25, s.waitTicks);
		put(4, 20, 0, 0);
		until(s, 13, 60); // guarding again, on its last legs
		s.stats[4] = 1;
		s.hitBy(hero);
		assertEquals(8, s.attrs[3]);
		dropsOnDeath(s);
	}

	@Test
	public void npcWalksItsWaypointChainWaitsPlaysTheFrameAndSetsTheCounter() {
		Npc n = (Npc) actor(5);
		Actor w = actor(9);
		for (int i = 0; i < 120 && w.attrs[3] == 0; i++) {
			tick(1);
		}
		assertSame(w, n.target);
		assertEquals(1, w.attrs[3]);
		assertEquals(60, n.attrs[8]);
		assertEquals(292, n.attrs[9]); // in the waypoint's 16 x 16 box
		tick(5);
		assertEquals(0, GameCanvas.counters[3]); // 350 ms: 5 ticks
		tick(1);
		assertEquals(1, GameCanvas.counters[3]);
		assertEquals(6, n.attrs[7]);
		for (int i = 0; i < 40 && n.target == w; i++) {
			tick(1);
		}
		assertSame(actor(10), n.target);
		assertEquals(0, w.attrs[3]);
		assertEquals(1, GameCanvas.counters[4]); // the counter of leaving it
		assertEquals(292, n.attrs[9]);
		tick(3);
		assertEquals(1, n.attrs[15]);
		assertEquals(63, n.attrs[8]);
		actor(10).stats[26] = -1; // the last waypoint of the chain
		for (int i = 0; i < 200 && n.attrs[3] == 9; i++) {
			tick(1);
		}
		assertEquals(0, n.stats[26]);
		tick(30);
		assertEquals(0, actor(10).attrs[3]); // it is not walked again
		assertTrue(n.attrs[3] < 2);
	}

	@Test
	public void npcWaitsInStateTenWhenBlockedOrTouchingTheHero() {
		Npc n = (Npc) actor(5);
		actor(9).moveTo((short) 160, (short) 300);
		n.moveTo((short) 160, (short) 223); // a wall below
		tick(2);
		assertEquals(10, n.attrs[3]);
		assertEquals(1, GameCanvas.counters[2]);
		tick(99);
		assertEquals(10, n.attrs[3]);
		tick(1);
		assertEquals(9, n.attrs[3]);
		actor(9).moveTo((short) 60, (short) 300);
		n.moveTo((short) 60, (short) 200);
		hero.moveTo((short) 60, (short) 204);
		GameCanvas.counters[2] = 0;
		tick(1);
		assertEquals(10, n.attrs[3]);
		assertEquals(1, GameCanvas.counters[2]);
	}

	@Test
	public void npcKindThreeStandsKindTwoPlaysOnceKindOneAndAKindZeroWithNoPathWander() {
		actor(5).stats[26] = 0;
		tick(2);
		assertEquals(1, actor(6).attrs[3]); // kind 1 walks with its own frames
		assertEquals(3, actor(6).attrs[7]);
		assertEquals(199, actor(6).attrs[8]);
		tick(10);
		assertEquals(2, actor(7).attrs[3]);
		tick(1);
		assertEquals(1, actor(7).attrs[3]);
		assertEquals(1, actor(7).attrs[7]);
		assertEquals(212, actor(5).attrs[9]);
		tick(2);
		assertEquals(0, actor(5).attrs[3]);
		assertEquals(10, actor(5).waitTicks);
		tick(40);
		for (int id = 7; id < 9; id++) {
			assertEquals(id == 7 ? 1 : 0, actor(id).attrs[3]);
			assertEquals(40 * id - 40, actor(id).attrs[8]);
			assertEquals(60, actor(id).attrs[9]);
		}
	}

	@Test
	public void trapFallsOnTheHeroInItsBoxLandsAndRestsWithItsCooldown() {
		Actor p = actor(12);
		tick(1);
		assertEquals(0, p.attrs[3]); // the hero is not in its box
		p.stats[28] = 100; // aims at the hero
		hero.moveTo((short) 420, (short) 410);
		tick(1);
		assertEquals(9, p.attrs[3]);
		assertTrue(p.hasFlag(16));
		assertEquals(660, p.attrs[8]);
		assertEquals(170, p.attrs[9]);
		tick(1);
		assertEquals(652, p.attrs[8]);
		assertEquals(178, p.attrs[9]);
		until(p, 10, 40);
		assertEquals(63, hero.stats[4]); // 12 - 11 / 2
		assertEquals(6, hero.attrs[3]);
		until(p, 0, 20);
		assertFalse(p.hasFlag(16));
		hero.moveTo(p.attrs[8], p.attrs[9]);
		tick(60);
		assertEquals(0, p.attrs[3]);
		tick(1);
		assertEquals(9, p.attrs[3]);
	}

	@Test
	public void sceneHoldsTheWalkingHeroUntilItsTargetsAreGoneThenRearms() {
		Scene s = (Scene) actor(11);
		s.stats[26] = 0; // re-arms
		s.stats[27] = 2; // ends when its targets are gone
		hero.moveTo((short) 230, (short) 150);
		hero.setDirection((short) 0);
		actor(1).stats[4] = 1;
		tick(1);
		assertEquals(1, s.attrs[3]);
		assertEquals(1, GameCanvas.counters[6]);
		assertEquals(60, actor(1).stats[4]); // the enemies are refreshed
		hold(4, 10);
		assertEquals(221, hero.attrs[8]); // its left edge is 220
		actor(1).release();
		tick(1);
		assertEquals(2, s.attrs[3]);
		assertEquals(1, GameCanvas.counters[7]);
		hold(4, 10);
		assertTrue(hero.attrs[8] < 220);
		tick(1);
		assertEquals(0, s.attrs[3]);
	}

	@Test
	public void sceneHoldsMoversByItsCanPassMode() {
		Scene s = (Scene) actor(11);
		hero.moveTo((short) 300, (short) 150);
		tick(1);
		actor(2).stats[26] = 1;
		actor(2).stats[28] = 11;
		// held by mode 0 to 4: the hero, a unit of its group, a unit tied to it, another unit, an NPC
		int[] ids = { 0, 1, 2, 4, 5 };
		String held = "10000" + "11000" + "10100" + "11111" + "00000";
		for (int m = 0; m < 25; m++) {
			s.stats[32] = m / 5;
			Actor a = actor(ids[m % 5]);
			a.moveTo((short) 220, (short) 150);
			a.attrs[15] = 0;
			assertEquals("mode " + m / 5 + " id " + ids[m % 5], held.charAt(m) == '0', a.canMove(0));
		}
		hero.moveTo((short) 210, (short) 150); // outside, it passes in
		s.stats[32] = 3;
		assertTrue(hero.canMove(1));
	}

	/**
	 * The hero leaves the scene and walks back in: it re-arms and starts again.
	 */
	private void reenter(Scene s) {
		hero.moveTo((short) 120, (short) 120);
		tick(1);
		hero.moveTo((short) 300, (short) 150);
		tick(1);
		assertEquals(1, s.attrs[3]);
	}

	@Test
	public void sceneEndsByItsMode() {
		Scene s = (Scene) actor(11);
		s.stats[26] = 0;
		s.stats[27] = 4; // seconds
		s.stats[28] = 2;
		reenter(s);
		tick(27);
		assertEquals(1, s.attrs[3]);
		tick(1);
		assertEquals(2, s.attrs[3]);
		s.stats[27] = 3; // an event counter, which it consumes
		s.stats[28] = 5;
		reenter(s);
		tick(3);
		GameCanvas.counters[5] = 1;
		tick(1);
		assertEquals(2, s.attrs[3]);
		assertEquals(0, GameCanvas.counters[5]);
		s.stats[27] = 1; // an actor gone
		s.stats[29] = 3;
		reenter(s);
		tick(3);
		actor(3).release();
		tick(1);
		assertEquals(2, s.attrs[3]);
		s.stats[27] = 0; // the hero gone
		reenter(s);
		tick(3);
		assertEquals(1, s.attrs[3]);
		hero.moveTo((short) 120, (short) 120);
		tick(1);
		assertEquals(2, s.attrs[3]);
	}

	@Test
	public void sceneWithValue26OneSendsItsEnemiesToDeathOneSceneAtATime() {
		Scene s = (Scene) actor(11);
		Scene t = new Scene();
		t.attrs = (short[]) s.attrs.clone();
		GameCanvas.addActor(t);
		t.initAttributes();
		t.stats[27] = 0;
		s.stats[26] = 1;
		s.stats[27] = 1;
		s.stats[29] = 3;
		actor(2).moveTo((short) 250, (short) 150);
		hero.moveTo((short) 300, (short) 150);
		tick(1);
		assertEquals(1, s.attrs[3]);
		assertEquals(0, t.attrs[3]); // one at a time
		actor(3).release();
		tick(2);
		assertTrue(s.hasFlag(256));
		assertEquals(1, t.attrs[3]);
		assertEquals(8, actor(1).attrs[3]);
		assertEquals(8, actor(2).attrs[3]);
		assertEquals(0, actor(4).attrs[3]); // outside
		tick(20);
		assertTrue(actor(1).hasFlag(256));
		assertTrue(actor(2).hasFlag(256));
	}
}
