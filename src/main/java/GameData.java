/**
 * The game's tables: skills, drugs and equipment.
 */
public final class GameData {
	/**
	 * Per skill: [0] attack bonus, [1] defence bonus, [2] mana cost, [6] speed bonus, [9] extra
	 * bonus, [12] status duration and [13] cooldown in seconds (times GameCanvas.scale for ticks).
	 * Skills 0-4 need two swords, 5-9 the great sword, 10-14 sword and shield.
	 */
	private static final short[][] skillParams = {
		{ 10, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 5, 0, 15, 0, 0, 0, 3, 0, 0, 2, 0, 0, 8, 15 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 20, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4 },
		{ 15, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 25, 0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 15, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 20 },
		{ 12, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 0, 10, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 30 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
		{ 22, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4 } };

	/**
	 * Per skill and level: the two values of getSkillValueB and getSkillValueA.
	 */
	public static final short[][][] skillLevels = new short[15][][];

	/**
	 * Per skill: [2] is 1 once it has been put on the skill bar.
	 */
	public static final short[][] skillInfo = new short[15][3];

	/**
	 * Per drug, 13 values: [0] type, [1] price, [2] attack, [3] defence, [4] hp, [5] mp, [6]
	 * exp, [7] skill raised (-1 none), [8] buff seconds, [9] stack, [10] icon (UiData time), [11]
	 * 1 for the misc bag, [12] unused.
	 */
	public static final short[][] drugData = {
		{ 0, 10, 0, 0, 50, 0, 0, -1, 0, 1, 500, 0, 0 },
		{ 1, 10, 0, 0, 0, 40, 0, -1, 0, 1, 501, 0, 0 },
		{ 2, 30, 10, 5, 0, 0, 0, -1, 10, 1, 502, 0, 0 },
		{ 3, 20, 0, 0, 0, 0, 0, -1, 0, 1, 503, 0, 0 },
		{ 5, 50, 0, 0, 0, 0, 100, -1, 0, 1, 504, 0, 0 },
		{ 5, 80, 0, 0, 0, 0, 0, 0, 0, 1, 505, 0, 0 },
		{ 101, 90, 0, 0, 0, 0, 0, -1, 5, 1, 506, 0, 0 },
		{ 8, 0, 0, 0, 0, 0, 0, -1, 0, 1, 507, 1, 0 },
		{ 107, 40, 0, 0, 0, 0, 0, -1, 0, 1, 508, 0, 0 } };

	public static final String[] drugNames = { "生命药水", "魔法药水", "力量药剂", "清心丹", "经验丹", "技能书",
			"无敌药水", "信物", "行囊" };

	public static final String[] drugDescs = { "恢复生命", "恢复魔法", "暂时提升攻击和防御", "解除变身", "增加经验",
			"提升一项技能", "短时间内无敌", "任务物品", "扩充背包" };

	/**
	 * The player stat each drug column changes; -1 for none.
	 */
	public static final short[] drugAttrToStat = { -1, -1, 8, 9, 4, 6, 10, 27, -1, -1, -1, -1, -1 };

	/**
	 * Per skill: its name, as a drug that raises it shows it.
	 */
	public static final String[][] skillNames = { { "疾风斩" }, { "剑心" }, { "幻影" }, { "双刃" }, { "旋风斩" },
			{ "蓄力斩" }, { "重剑" }, { "破山" }, { "刚体" }, { "战意" }, { "盾击" }, { "格挡" }, { "铁壁" }, { "反击" },
			{ "盾舞" } };

	/**
	 * Per item, the value of each attribute, -32768 where it has none: [0] type (0 sword, 1
	 * armour, 2 helmet, 3 ring, 4 boots, 5 locked, 6 shield, 7 great sword), [1] grade, [2]
	 * attack, [3] defence, [4] level needed, [5] speed, [6] max hp, [7] max mp, [8] hp and [9] mp
	 * regeneration, [10] extra, [11] colour it gives the weapon, [13] all skills, [14] to [21]
	 * resistances.
	 */
	public static final short[][] itemAttrs = {
		item(new int[] { 0, 0, 1, 0, 2, 8, 4, 1, 11, 5 }),
		item(new int[] { 0, 0, 1, 1, 2, 10, 4, 1, 11, 6 }),
		item(new int[] { 0, 6, 1, 0, 3, 6, 4, 1, 11, 7 }),
		item(new int[] { 0, 7, 1, 1, 2, 20, 4, 1, 11, 8 }),
		item(new int[] { 0, 1, 1, 0, 3, 5, 4, 1, 6, 20 }),
		item(new int[] { 0, 2, 1, 0, 3, 3, 4, 1 }),
		item(new int[] { 0, 3, 1, 1, 4, 1, 8, 1, 9, 1 }),
		item(new int[] { 0, 4, 1, 0, 4, 1, 5, 2 }),
		item(new int[] { 0, 5, 1, 2, 4, 1 }),
		item(new int[] { 0, 0, 1, 2, 2, 30, 4, 10, 11, 9 }) };

	/**
	 * The player stat each item attribute changes; -1 for none.
	 */
	public static final short[] attrToStat = { -1, -1, 8, 9, -1, 2, 5, 7, 34, 35, 36, -1, -1, 17, 28, 29, -1, 30,
			31, 32, -1, 33 };

	static {
		for (int s = 0; s < skillLevels.length; s++) {
			skillLevels[s] = new short[3][2];
			for (int level = 0; level < 3; level++) {
				skillLevels[s][level][0] = (short) ((level + 1) * 10);
				skillLevels[s][level][1] = (short) ((level + 1) * 5);
			}
		}
	}

	/**
	 * A row of attrToStat's length from attribute, value pairs.
	 */
	private static short[] item(int[] pairs) {
		short[] row = new short[22];
		for (int i = 0; i < row.length; i++) {
			row[i] = -32768;
		}
		for (int i = 0; i < pairs.length; i += 2) {
			row[pairs[i]] = (short) pairs[i + 1];
		}
		return row;
	}

	public static final short[] getSkillParams(int skill) {
		return skillParams[skill];
	}

	public static final int getSkillAttr(int skill, int attr) {
		return skillParams[skill][attr];
	}

	public static final int getManaCost(byte skill) {
		return skillParams[skill][2];
	}

	/**
	 * Raises the player's skill (its level is stats[12 + skill]) one level, up to the last in
	 * skillLevels.
	 */
	public static final void raiseSkillLevel(byte skill) {
		int[] stats = GameCanvas.player.stats;
		if (stats[12 + skill] < skillLevels[skill].length) {
			stats[12 + skill]++;
		}
	}
}
