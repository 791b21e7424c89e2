/*
 * Tests the hero's items on the fresh game that GameTest starts for each test. It covers loot that
 * a killed enemy drops and that the hero picks up by walking onto it, full bags and the money cap,
 * and the codes that equipping and removing equipment return. It also checks item stat limits, bag
 * compaction and searches, how drug stacks are eaten, the skill bar's slot bindings, and the text
 * a potion describes itself with. Bags and bar slots are read through Hero's static arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemTest extends GameTest {
	/**
	 * Kills the enemy by setting state 8 and ticking 20 so that its death ends with flag 256. Each
	 * new drop is appended to GameCanvas.actors, so the growth in length is the number dropped: 1
	 * when only the drug falls.
	 */
	private static int dropped(Actor enemy) {
		int before = GameCanvas.actors.length;
		enemy.setState((short) 8);
		tick(20);
		assertTrue(enemy.hasFlag(256));
		return GameCanvas.actors.length - before;
	}

	/**
	 * Spawns a drop of the given kind and id on the hero's own position, so a single tick picks it
	 * up with no walking.
	 */
	private static Drop dropAtHero(int kind, int id) {
		Drop d = Drop.spawn((byte) kind, id);
		d.setPosition(GameCanvas.player.getX(), GameCanvas.player.getY());
		return d;
	}

	@Test
	public void aKilledEnemyDropsItsLootAndTheHeroWalksOntoIt() {
		Actor enemy = actor(1);
		face(hero, enemy, 20);
		// With stats 4 and 5 both at 1, the one blow below kills the enemy; the 30 ticks cover the
		// blow landing and the death.
		enemy.stats[4] = enemy.stats[5] = 1;
		tap(16384);
		tick(30);
		assertTrue(enemy.hasFlag(256));
		// equipment attrs[43], drug attrs[42], money attrs[44], on the enemy's tile
		int[] ids = { 2, 0, 30 };
		// The three drops take actor indexes 13 to 15 in kind order 0, 1, 2. Each keeps its kind
		// in attrs[16] and its id or amount in attrs[17], all at 289,129 and still alive.
		for (int k = 0; k < 3; k++) {
			Actor drop = actor(13 + k);
			assertEquals(k, drop.attrs[16]);
			assertEquals(ids[k], drop.attrs[17]);
			assertEquals(289, drop.getX());
			assertEquals(129, drop.getY());
			assertFalse(drop.hasFlag(256));
		}
		// Starting 11 pixels from the drops, six ticks of key 1 carry the hero over them, and each
		// pickup sets flag 256 on its drop.
		hero.moveTo((short) 289, (short) 140);
		hold(1, 6);
		for (int k = 0; k < 3; k++) {
			assertTrue(actor(13 + k).hasFlag(256));
		}
		assertEquals(2, Hero.bag[0].id);
		// The hero starts with three drugs of id 0, so the picked-up drug makes 4; money starts at
		// 0, so the 30 is all from the drop.
		assertEquals(4, hero.countDrugsById(0));
		assertEquals(30, hero.getMoney());
	}

	@Test
	public void eachEnemyDropsByItsChanceAndOnlyValidIds() {
		actor(4).attrs[41] = 0; // no chance: nothing
		assertEquals(0, dropped(actor(4)));
		Actor ranged = actor(2); // sure, but no item below 0 and no money at 0: the drug only
		ranged.attrs[41] = 100;
		ranged.attrs[43] = -1;
		ranged.attrs[44] = 0;
		assertEquals(1, dropped(ranged));
		// The one drop sits at index 13 and is kind 1, the drug.
		assertEquals(1, actor(13).attrs[16]);
	}

	@Test
	public void fullBagsLeaveTheirDropsWithNoSpaceButMoneyIsTakenUpToTheCap() {
		// Sixty adds leave no room for the equipment or the drug spawned below.
		for (int i = 0; i < 60; i++) {
			hero.addEquipment(5);
			hero.addDrugs(0, 1);
		}
		Drop item = dropAtHero(0, 4);
		Drop drug = dropAtHero(1, 0);
		// Money 999990 plus the 30 drop passes the cap, so the hero ends at 999999 and the money
		// drop is still consumed.
		hero.addMoney(999990);
		Drop money = dropAtHero(2, 30);
		tick(1);
		assertFalse(item.hasFlag(256));
		assertFalse(drug.hasFlag(256));
		assertTrue(money.hasFlag(256));
		assertEquals(999999, hero.getMoney());
		Recorder g = new Recorder();
		// Painting the hero shows the message for drops that had no space.
		hero.paint(g, 0, 0);
		assertTrue(g.has("text 没有空间了!"));
	}

	@Test
	public void equipItemRefusesWithItsCodes() {
		// Code 3 when the bag slot holds no item: slot 0 of the empty bag, and slot 60.
		assertEquals(3, hero.equipItem(0, 1));
		assertEquals(3, hero.equipItem(60, 1));
		hero.addEquipment(9); // needs level 10
		assertEquals(1, hero.equipItem(0, 1));
		hero.addEquipment(8); // locked
		assertEquals(2, hero.equipItem(1, 1));
		GameCanvas.useLocked = true;
		assertEquals(2, hero.equipItem(1, 1)); // no slot takes it: it stays in the bag
		GameCanvas.useLocked = false;
		assertEquals(8, Hero.bag[1].id);
		hero.addEquipment(3); // great sword, both swords go back to the bag
		// Equipping the great sword at bag slot 2 returns 0, and both worn swords (ids 0 and 1)
		// come back, the first into the freed slot 2 and the second into slot 3.
		assertEquals(0, hero.equipItem(2, 0));
		assertEquals(0, Hero.bag[2].id);
		assertEquals(1, Hero.bag[3].id);
		hero.addEquipment(2);
		assertEquals(4, hero.equipItem(4, 0)); // no shield with the great sword
		assertEquals(5, hero.equipItem(2, 0)); // nor an off-hand sword
		// Adds great swords until addEquipment reports the bag full.
		while (hero.addEquipment(3)) {
		}
		assertEquals(5, hero.equipItem(5, 0)); // no room for what it would displace
		// The refused change leaves the great sword worn and bag slot 0 still holding item 9.
		assertEquals(3, hero.equipped[0].id);
		assertEquals(9, Hero.bag[0].id);
	}

	@Test
	public void theGreatSwordTakesItsBankAndColourAndEndsTheTwoSwordStatus() {
		assertEquals(36, hero.stats[8]); // 23, the sword's 8 and half the off-hand 10
		assertEquals(0x502, hero.frameBuf[2]);
		assertEquals(0x604, hero.frameBuf[4]); // the off hand recolours image 4
		// Starts skill 2's status so that the equipment change below can end it, which shows in
		// statusTimers[2] and stats[2] going back to 3.
		assertTrue(hero.useSkill(2, 2));
		hero.addEquipment(3);
		assertEquals(0, hero.equipItem(0, 0));
		assertEquals(4, hero.attrs[6]);
		assertEquals(0x802, hero.frameBuf[2]);
		assertEquals(0x704, hero.frameBuf[4]);
		assertEquals(0, hero.statusTimers[2]);
		assertEquals(43, hero.stats[8]);
		assertEquals(3, hero.stats[2]);
		assertFalse(Hero.bag[0].isEquipped);
		hero.addEquipment(4); // armour: another change ends the status again
		assertEquals(0, hero.equipItem(hero.findEquipment(1, 2)[0].slot, 1));
		assertEquals(3, hero.stats[2]); // its bonus is not taken back twice
	}

	@Test
	public void removeEquipmentGoesBackToTheBagOrRefuses() {
		// A null item is refused with code 2.
		assertEquals(2, hero.removeEquipment(null, -1));
		hero.addEquipment(4); // armour, max hp +20
		assertEquals(0, hero.equipItem(0, 1));
		hero.addHp(20);
		assertEquals(90, hero.stats[4]);
		Equipment armour = hero.equipped[3];
		// Moving the armour to bag slot 7 takes its 20 hp back, 90 down to 70.
		assertEquals(0, hero.removeEquipment(armour, 7));
		assertSame(armour, Hero.bag[7]);
		assertEquals(70, hero.stats[4]);
		Equipment offHand = hero.equipped[2];
		// With slot -1 the off-hand sword goes to any free bag slot; attack drops from 36 to 31,
		// the half of 10 it gave.
		assertEquals(0, hero.removeEquipment(offHand, -1));
		assertEquals(31, hero.stats[8]);
		assertEquals(2, hero.attrs[6]);
		hero.addEquipment(2);
		assertEquals(0, hero.equipItem(1, 0)); // sword and shield
		assertEquals(5, hero.attrs[6]);
		assertEquals(17, hero.stats[9]);
		while (hero.addEquipment(5)) {
		}
		Equipment shield = hero.equipped[2];
		// With the bag full the shield has nowhere to go: code 1, and it stays worn with defence
		// still 17.
		assertEquals(1, hero.removeEquipment(shield, -1));
		assertSame(shield, hero.equipped[2]);
		assertEquals(17, hero.stats[9]);
	}

	@Test
	public void itemStatsAreCappedAndTakenBackNoLowerThanTheBase() {
		Equipment boots = Equipment.create(7);
		hero.stats[37] = 14;
		// From 14 the boots raise stats[37] only to 15, and repeated removals bring it no lower
		// than 6.
		hero.applyItemStats(boots);
		assertEquals(15, hero.stats[37]);
		for (int i = 0; i < 5; i++) {
			hero.removeItemStats(boots);
		}
		assertEquals(6, hero.stats[37]);
		assertEquals(3, hero.stats[2]);
		// An attribute the item lacks reads -32768, and a missing effect reads null.
		assertEquals(-32768, boots.getAttr(22));
		assertNull(boots.getEffect(2, 0));
	}

	@Test
	public void compactBagSortsByTypeAndFindEquipmentFilters() {
		int[] ids = { 6, 8, 2, 0, 3 };
		int[] at = { 9, 1, 4, 0, 6 };
		for (int i = 0; i < 5; i++) {
			hero.placeItem(Hero.bag, Equipment.create(ids[i]), at[i]);
		}
		hero.compactBag();
		int[] sorted = { 3, 0, 2, 6, 8 }; // the locked item last
		for (int i = 0; i < 5; i++) {
			assertEquals(sorted[i], Hero.bag[i].id);
			// Compaction renumbers each item's slot field to its new index and leaves slot 5
			// empty.
			assertEquals(i, Hero.bag[i].slot);
		}
		assertNull(Hero.bag[5]);
		// The item now at bag slot 1 is found by mode 2; once marked equipped, mode 1 still finds
		// one item and mode 2 none.
		assertSame(Hero.bag[1], hero.findEquipment(0, 2)[0]);
		Hero.bag[1].isEquipped = true;
		assertEquals(1, hero.findEquipment(0, 1).length);
		assertNull(hero.findEquipment(0, 2));
		assertNull(hero.findEquipment(4, 1));
	}

	@Test
	public void bagsPlaceFindCountAndRemoveItems() {
		Potion buff = Potion.create(2);
		// Null placement gives -1, slot 0 is taken by a starting drug and gives 1, and free slot
		// 10 gives 0 and stores 10 in the potion.
		assertEquals(-1, hero.placeItem(Hero.drugBag, null, -1));
		assertEquals(1, hero.placeItem(Hero.drugBag, buff, 0));
		assertEquals(0, hero.placeItem(Hero.drugBag, buff, 10));
		assertEquals(10, buff.slot);
		assertEquals(0, hero.addDrugToBag(Potion.create(4)));
		assertEquals(4, Hero.drugBag[5].drugId);
		// With true, findDrugs returns the drugs matching the listed values; with false, the
		// others in bag order: the drug of id 4 at slot 5 before buff at slot 10.
		assertEquals(5, hero.findDrugs(new short[] { 0, 1 }, true).length);
		Potion[] others = hero.findDrugs(new short[] { 0, 1 }, false);
		assertEquals(4, others[0].drugId);
		assertSame(buff, others[1]);
		assertNull(hero.findDrugs(new short[] { 3 }, true));
		assertNull(Potion.create(9));
		assertTrue(hero.addDrugs(7, 1)); // a keepsake goes to the misc bag
		assertEquals(1, hero.getMiscDrugs(7).length);
		assertEquals(0, hero.getMiscDrugs(0).length);
		// Removal clears the entry and resets the potion's slot to -1.
		hero.removeItem(Hero.drugBag, buff);
		assertNull(Hero.drugBag[10]);
		assertEquals(-1, buff.slot);
		hero.removeItemAt(Hero.drugBag, 0);
		assertEquals(2, hero.countDrugsById(0));
		// An object that is not a bag item goes in without an exception.
		hero.removeItem(Hero.drugBag, "x");
		// Fifty-five more potions fill the drug bag, so adding buff fails with 1.
		for (int i = 0; i < 55; i++) {
			hero.addDrugToBag(Potion.create(1));
		}
		assertEquals(1, hero.addDrugToBag(buff));
		hero.clearBags();
		assertEquals(0, hero.countDrugsById(1));
		assertEquals(0, hero.getMiscDrugs(7).length);
	}

	@Test
	public void consumeDrugsEatsStacksInBagOrderAndKeepsTheRest() {
		// Eats two of the three starting drugs of id 0.
		hero.consumeDrugs(0, 2);
		assertEquals(1, hero.countDrugsById(0));
		Potion stack = Potion.create(0);
		stack.stack = 5;
		hero.placeItem(Hero.drugBag, stack, 8);
		// The single one left is eaten first, then the stack, now at drugBag[0], gives the other
		// two.
		hero.consumeDrugs(0, 3);
		assertSame(stack, Hero.drugBag[0]);
		assertEquals(3, stack.stack); // 5 less the 2 still to eat
		hero.consumeDrugs(0, 9);
		assertEquals(0, hero.countDrugsById(0));
		hero.addDrugs(5, 1);
		hero.addDrugs(4, 1);
		hero.addDrugs(6, 1);
		hero.consumeDrugs(4, 1); // by id: not the skill book of the same type
		hero.consumeDrugs(6, 1);
		assertEquals(1, hero.countDrugsById(5));
		assertEquals(0, hero.countDrugsById(4));
		assertEquals(0, hero.countDrugsById(6));
	}

	@Test
	public void theSkillBarHoldsEachSkillAndDrugInOneSlot() {
		// Zeroing skillInfo[2][2] lets the check below see bindSkill set it back to 1.
		GameData.skillInfo[2][2] = 0;
		hero.bindSkill(2, 1); // leaves slot 2, replaces drug 0
		assertArrayEquals(new int[] { 0, 2, -1, -1, -1, -1 }, Hero.skillSlotIds);
		assertArrayEquals(new int[] { -1, -1, -1, 1, -1, -1 }, Hero.slotDrugIds);
		assertEquals(1, GameData.skillInfo[2][2]);
		hero.bindDrugToSlot(Hero.drugBag[3], 0); // leaves slot 3, replaces skill 0
		assertArrayEquals(new int[] { -1, 2, -1, -1, -1, -1 }, Hero.skillSlotIds);
		assertArrayEquals(new int[] { 1, -1, -1, -1, -1, -1 }, Hero.slotDrugIds);
		hero.stats[6] = 0;
		tap(32); // the key of slot 0 drinks the drug
		// The drug in slot 0 raises mp from 0 to 40 and leaves one of id 1.
		assertEquals(40, hero.stats[6]);
		assertEquals(1, hero.countDrugsById(1));
		Hero.drugBag[4].barSlot = 0;
		hero.removeItemAt(Hero.drugBag, 4); // a drug marked with its slot frees the slot
		assertEquals(-1, Hero.slotDrugIds[0]);
		hero.resetSkillSlots();
		// After the reset a tap of key 64 finds nothing bound, and both arrays stay at -1.
		tap(64);
		assertArrayEquals(new int[] { -1, -1, -1, -1, -1, -1 }, Hero.skillSlotIds);
		assertArrayEquals(new int[] { -1, -1, -1, -1, -1, -1 }, Hero.slotDrugIds);
	}

	@Test
	public void describeListsTheStatsOfTypesZeroToTwoOnly() {
		// Each value sits between [/c=n] colour tags, and & comes before the effect text; type 4
		// lists no stats.
		assertEquals("命+[/c=16711680]50[/c=16777215]&恢复生命;", Potion.create(0).describe());
		assertEquals("攻+[/c=5666]10[/c=16777215]防+[/c=1254]5[/c=16777215]效果持续时间[/c=5437048]10"
				+ "[/c=16777215]秒;&暂时提升攻击和防御;", Potion.create(2).describe());
		assertEquals("增加经验;", Potion.create(4).describe());
	}
}
