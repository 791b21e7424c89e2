import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 5 to 8: experience and levels, regeneration and buffs, skills and drugs from the bar.
 */
public class SkillTest extends GameTest {
	private static Recorder paint() {
		Recorder g = new Recorder();
		canvas.paint(g);
		return g;
	}

	private static int count(Recorder g, String call) {
		int n = 0;
		for (int i = 0; i < g.calls.size(); i++) {
			n += call.equals(g.calls.elementAt(i)) ? 1 : 0;
		}
		return n;
	}

	private static void paint(int times) {
		for (int i = 0; i < times; i++) {
			canvas.paint(new Recorder());
		}
	}

	private void wear(int item) {
		hero.addEquipment(item);
		int i = 0;
		while (Hero.bag[i] == null || Hero.bag[i].id != item) {
			i++;
		}
		assertEquals(0, hero.equipItem(i, 0));
	}

	private void give(int drug, int slot) {
		hero.addDrugs(drug, 1);
		hero.bindDrugToSlot(hero.getDrugsById(drug)[0], slot);
	}

	@Test
	public void aKilledEnemyGivesItsExpAndTheHeroLevelsUp() {
		Actor e = actor(3);
		e.stats[4] = 1;
		e.stats[39] = 0; // it never blocks
		hero.stats[10] = 100;
		face(hero, e, 20);
		tap(16384);
		tick(40);
		assertTrue(e.hasFlag(256));
		assertEquals(2, hero.stats[0]);
		assertEquals(10, hero.stats[10]); // 100 + 60 - 150
		assertEquals(90, hero.stats[5]);
		assertEquals(90, hero.stats[4]);
		assertEquals(150, hero.stats[26]);
		Recorder g = paint();
		assertTrue(g.has("text 升至2级 #ffff00"));
		int x = hero.getX() - Camera.getOffsetX() - 15;
		int y = hero.getY() - Camera.getOffsetY() - 40;
		assertTrue(g.has("rect " + x + "," + y + ",29,39 #f0d020")); // the level-up animation
	}

	@Test
	public void oneGainClimbsSeveralLevelsAndStopsAt45() {
		hero.setLevel((short) 44, false);
		int skillPoints = hero.stats[27];
		Actor e = actor(3);
		e.stats[10] = 68290 + 73050 + 5; // what levels 44 and 45 need, and 5
		hero.gainExp(e);
		assertEquals(45, hero.stats[0]);
		assertEquals(950, hero.stats[5]); // 45 * 20 + 50: the gains of a level never pile up
		assertEquals(skillPoints + 2, hero.stats[27]);
		assertTrue(paint().has("text 已升至最高45等级 #ffff00"));
	}

	@Test
	public void aRingRegeneratesEvery14Ticks() {
		wear(6); // hp and mp regeneration 1
		hero.stats[4] = 10;
		hero.stats[6] = 10;
		tick(13);
		assertEquals(10, hero.stats[4]);
		tick(1);
		assertEquals(11, hero.stats[4]);
		assertEquals(11, hero.stats[6]);
		hero.stats[4] = hero.stats[5];
		tick(14);
		assertEquals(hero.stats[5], hero.stats[4]); // never above the maximum
	}

	@Test
	public void aStrengthDrugFromTheBarLastsTenSeconds() {
		give(2, 4);
		int attack = hero.stats[8];
		int defence = hero.stats[9];
		tap(1024);
		assertEquals(attack + 10, hero.stats[8]);
		assertEquals(defence + 5, hero.stats[9]);
		assertEquals(0, hero.countDrugsById(2));
		tick(141); // 10 * 1000 / 70 = 142 ticks
		assertEquals(attack + 10, hero.stats[8]);
		tick(1);
		assertEquals(attack, hero.stats[8]);
		assertEquals(defence, hero.stats[9]);
		for (int i = 0; i < 6; i++) {
			give(2, 4);
			tap(1024);
		}
		assertEquals(attack + 50, hero.stats[8]); // five timers: the sixth drug is not taken
		assertEquals(1, hero.countDrugsById(2));
		tick(142);
		assertEquals(attack, hero.stats[8]);
	}

	@Test
	public void skillZeroFromTheBarStrikesAndCoolsDown() {
		Actor e = actor(3);
		e.stats[39] = 0; // it never blocks
		int hp = e.stats[4];
		face(hero, e, 20);
		tap(32);
		assertEquals(5, hero.attrs[3]);
		assertEquals(2, hero.attackKind);
		assertEquals(222 - 10, hero.stats[6]);
		tick(14);
		assertEquals(hp - (hero.stats[8] + GameData.getSkillAttr(0, 0) - e.stats[9] / 2), e.stats[4]); // skill 0 adds 10
		// 28 ticks of cooldown, 14 left: the lower half of slot 0 (3,282,36,36) is shaded
		assertTrue(paint().has("rgb 5,300,32,16 #90000000"));
		tap(32);
		assertEquals(212, hero.stats[6]);
		assertTrue(paint().has("text 技能未就绪 #ffffff"));
		tick(13);
		tap(32);
		assertEquals(202, hero.stats[6]);
		assertEquals(5, hero.attrs[3]);
	}

	@Test
	public void castSkillRefusesWithItsMessage() {
		hero.setFlag(16384);
		tap(32);
		assertTrue(paint().has("text 当前地图不能攻击 #ffffff"));
		hero.clearFlag(16384);
		hero.bindSkill(5, 0); // a great sword skill with two swords
		tap(32);
		Recorder g = paint();
		assertTrue(g.has("text 当前不能使用这个技能 #ffffff"));
		assertTrue(g.has("rgb 3,282,36,36 #80ffffff")); // its slot is dimmed
		hero.bindSkill(0, 0);
		hero.stats[6] = 9;
		tap(32);
		assertTrue(paint().has("text 魔法不足 #ffff00"));
		assertEquals(9, hero.stats[6]);
		assertEquals(0, hero.attrs[3]);
		hero.stats[6] = 10; // just enough
		tap(32);
		assertEquals(0, hero.stats[6]);
		assertEquals(5, hero.attrs[3]);
	}

	@Test
	public void skillsFourTenAndFourteenAttackInTheirRows() {
		int[] skills = { 4, 10, 14 };
		int[] rows = { 4, 2, 4 };
		for (int i = 0; i < skills.length; i++) {
			if (i == 1) {
				wear(2); // sword and shield
			}
			hero.bindSkill(skills[i], 0);
			int mp = hero.stats[6];
			tap(32);
			assertEquals(5, hero.attrs[3]);
			assertEquals(rows[i], hero.attackKind);
			assertEquals(mp - GameData.getManaCost((byte) skills[i]), hero.stats[6]);
			tick(20);
			assertEquals(0, hero.attrs[3]);
		}
	}

	/**
	 * What the strike that keys start takes from enemy 3, standing in front at full hp.
	 */
	private int taken(int keys, int held) {
		tick(45); // the skill's cooldown
		Actor e = actor(3);
		e.stats[39] = 0; // it never blocks
		e.stats[5] = 500; // it never dies
		e.stats[4] = 500;
		e.stats[2] = 0; // it stays where it is put
		e.setState((short) 0);
		face(hero, e, 20);
		hold(keys, held);
		for (int i = 0; i < 60 && hero.attrs[3] != 0; i++) {
			tick(1);
		}
		return e.stats[5] - e.stats[4];
	}

	@Test
	public void chargeSkillsHitHarderTheLongerTheKeyIsHeld() {
		wear(3); // the great sword
		hero.bindSkill(5, 0);
		int defence = actor(3).stats[9];
		int plain = taken(16384, 1);
		assertEquals(hero.stats[8] - defence / 2, plain);
		int skill = hero.stats[8] + GameData.getSkillAttr(0, 0); // row 2 adds skill 0's attack
		assertEquals(skill - defence / 2, taken(32, 1)); // released at once: x1.0
		assertEquals(skill * 3 / 2 - defence / 2, taken(32, 11)); // one stage: x1.5
		assertEquals(skill * 3 / 2 - defence / 2, taken(32, 20)); // two stages: x1.5
		assertEquals(skill * 2 - defence / 2, taken(32, 31)); // held to the end: x2.0
		assertEquals(plain, taken(16384, 1)); // the next blow is plain again
	}

	@Test
	public void skillTwoLeavesAnAfterimageForEightSecondsOfPaintedFrames() {
		int attack = hero.stats[8];
		tap(256);
		assertEquals(3, hero.attackKind);
		assertEquals(222 - 15, hero.stats[6]);
		assertEquals(attack + 5, hero.stats[8]);
		assertEquals(3 + 3, hero.stats[2]);
		assertEquals(6 + 3, hero.stats[37]);
		int x = hero.getX() - Camera.getOffsetX();
		int y = hero.getY() - Camera.getOffsetY();
		Recorder g = paint();
		String pose = "rect " + (x - 8) + "," + (y - 28) + ",29,27 #60e060";
		assertEquals(2, count(g, pose)); // the hero and its afterimage
		assertTrue(g.has("rect " + (x - 17) + "," + (y - 40) + ",33,39 #40e0e0")); // the overlay
		paint(112); // 8 * 1000 / 70 = 114 painted frames
		assertEquals(attack + 5, hero.stats[8]);
		paint(1);
		assertEquals(attack, hero.stats[8]);
		assertEquals(3, hero.stats[2]);
		assertEquals(6, hero.stats[37]);
		assertEquals(0, hero.stats[36]); // its extra bonus is taken back
		assertEquals(1, count(paint(), pose));
		tick(214); // the skill is ready again, the status still cools down (100 frames)
		int mp = hero.stats[6];
		tap(256);
		assertEquals(5, hero.attrs[3]);
		assertEquals(mp, hero.stats[6]); // no status, no mana
		assertEquals(attack, hero.stats[8]);
	}

	@Test
	public void skillsTwelveAndNineMakeInvincibleAndRaiseAttack() {
		wear(2); // sword and shield
		hero.bindSkill(12, 0);
		int defence = hero.stats[9];
		tap(32);
		assertTrue(hero.hasFlag(4096));
		assertEquals(defence + 10, hero.stats[9]);
		assertEquals(222 - 30, hero.stats[6]);
		assertTrue(paint().has("text 无敌效果开始 #ffff00"));
		int hp = hero.stats[4];
		tick(15);
		assertTrue(hero.hitBy(actor(1))); // taken, without damage
		assertEquals(hp, hero.stats[4]);
		paint(70); // 5 seconds: 71 frames
		assertFalse(hero.hasFlag(4096));
		assertEquals(defence, hero.stats[9]);
		assertTrue(paint().has("text 无敌效果结束 #ffff00"));
		tick(20);
		wear(3); // the great sword
		hero.bindSkill(9, 0);
		int attack = hero.stats[8];
		tap(32);
		assertEquals(attack + 15, hero.stats[8]);
		paint(141); // 10 seconds: 142 frames
		assertEquals(attack + 15, hero.stats[8]);
		paint(1);
		assertEquals(attack, hero.stats[8]);
	}

	@Test
	public void lifeAndManaDrugsFromTheBarUntilNoneIsLeft() {
		hero.stats[4] = 10;
		hero.stats[6] = 100;
		tap(64);
		assertEquals(60, hero.stats[4]);
		assertEquals(2, hero.countDrugsById(0));
		int x = hero.getX() - Camera.getOffsetX();
		int y = hero.getY() - Camera.getOffsetY();
		assertTrue(paint().has("rect " + (x - 12) + "," + (y - 32) + ",23,31 #60e060")); // drug taken
		tap(512);
		assertEquals(140, hero.stats[6]);
		assertEquals(1, hero.countDrugsById(1));
		tap(64);
		tap(64);
		assertEquals(70, hero.stats[4]); // up to the maximum
		assertEquals(0, hero.getDrugsById(0).length);
		assertTrue(paint().has("rgb 42,282,36,36 #a0000000")); // the empty slot is dimmed
		hero.stats[4] = 10;
		tap(64);
		assertEquals(10, hero.stats[4]);
	}

	@Test
	public void expBookInvincibilityAndClearMindDrugs() {
		hero.stats[10] = 60;
		give(4, 4);
		tap(1024);
		assertEquals(2, hero.stats[0]); // 60 + 100 exp
		assertEquals(10, hero.stats[10]);
		give(5, 4);
		tap(1024);
		assertEquals(1, hero.stats[12]); // skill 0 one level up
		give(6, 4);
		hero.stats[4] = 1;
		hero.stats[6] = 1;
		tap(1024);
		assertEquals(hero.stats[5], hero.stats[4]);
		assertEquals(hero.stats[7], hero.stats[6]);
		assertTrue(hero.hasFlag(4096));
		wear(1); // a change of equipment ends no status that is not running
		assertTrue(hero.hasFlag(4096));
		tick(70); // 5 seconds: 71 ticks
		assertTrue(hero.hasFlag(4096));
		tick(1);
		assertFalse(hero.hasFlag(4096));
		hero.setPhase((byte) 0);
		tick(15);
		assertEquals(12, hero.attrs[3]);
		give(3, 4);
		tap(1024);
		tick(15);
		assertEquals(0, hero.attrs[3]);
		assertFalse(hero.flags[1]);
	}
}
