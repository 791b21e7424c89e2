/*
 * Drives the player-controlled actor. Each tick, handleState counts down skill cooldowns, applies
 * regeneration and lets chooseAction turn key input into a pending action and facing; the state
 * handlers (onIdle, onWalk, onRun, onAttack, handleCharge) then turn that into state changes
 * through setState. Equipment moves between a static 60-cell bag and six worn slots, and each move
 * adds or removes the item's attributes in stats and recomputes the equip state, which picks the
 * animation bank and the skills that may be cast. Potions start timed buffs, skills start four
 * status kinds whose real stat changes are stored so endStatus can undo them, and experience
 * drives level-ups through setLevel. The bags, buff timers and skill-bar bindings are static and
 * so shared by all instances, and save and load walk the same fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Builds on Actor's index-addressed arrays: attrs[3] holds the current state, attrs[15] the facing
 * and attrs[6] the animation bank index, while stats holds level (0), experience (10), money (11)
 * and the combat values that equipment, drugs and statuses adjust.
 */
public final class Hero extends Actor {

    /**
     * Indexed first by attrs[3], then by row × 4 + facing. Row lists with more than four entries
     * carry several rows, chosen by state, subMode or chargeStage in updateAnimation and handleCharge.
     */
    public static final short[][] ANIM_FRAMES = new short[][]{{0,0,1,2},{3,3,4,5},{0,0,1,2},{0,0,1,2},{3,3,4,5},{9,9,10,11,12,12,13,14,15,15,16,17,18,18,19,20,21,21,22,23},{33,33,34,35,36,36,37,38,39,39,40,41},{0,0,1,2},{42,42,43,44},{6,6,7,8},{48,48,49,50},{60,60,61,62},{51,51,52,53},{54,54,55,56},{57,57,58,59},{24,24,25,26,27,27,28,29,30,30,31,32}};
    /**
     * Indexed like ANIM_FRAMES, but it has entries only for the first ten states and holds a
     * single four-entry row for each. updateAnimation reads it instead of ANIM_FRAMES while
     * useAltTable is set.
     */
    public static final short[][] ALT_ANIM_FRAMES = new short[][]{{0,0,1,2},{3,3,4,5},{0,0,1,2},{0,0,1,2},{3,3,4,5},{9,9,10,11},{33,33,34,35},{0,0,1,2},{42,42,43,44},{3,3,4,5}};
    /**
     * Incremented by tickRegen on each input tick; regeneration fires when it is a multiple of 14.
     * It is written by save and restored by load.
     */
    public int turnCounter;
    /**
     * Action code chosen for this tick: -1 none, 1 walk, 2 run, 3 basic attack, 4 combo follow-up,
     * and 5, 6 or 7 for skill attacks that become attackKind 2, 3 or 4. It is set by chooseAction,
     * castSkill and handleCharge, and read by onIdle, onWalk, onRun and onAttack.
     */
    private short pendingAction;
    /**
     * Facing to turn to, or -1 to keep the current one. chooseAction maps key 1 to facing 2, key 2
     * to 3, key 4 to 0 and key 8 to 1.
     */
    private short pendingFacing;
    /**
     * While set, paint advances animation 63 of bank 2 through levelUpFrame and clears the flag
     * when the step pair comes back as two zeros.
     */
    public boolean showLevelUp;
    public short[] levelUpFrame = new short[2];
    /**
     * Same scheme as showLevelUp, with animation 64 and drugEffectFrame; useDrug sets it when a
     * drug changes stat 4 or 6.
     */
    public boolean showDrugEffect;
    public short[] drugEffectFrame = new short[2];
    /**
     * Static and saved with the hero. While set, onIdle, onAttack and handleCharge drop or refuse
     * attack actions, and updateAnimation switches tables.
     */
    public static boolean useAltTable;
    /**
     * When set, gainExp doubles every experience reward with a left shift.
     */
    public static boolean doubleExp = false;

    /**
     * Set to 5 by each run input in chooseAction and to 0 when the reverse direction is held.
     * onRun counts it down only on ticks with no pending action and returns to state 0 when it
     * reaches zero.
     */
    private int runTicks;
    /**
     * Worn items by slot. equipItem sends type 0 to slot 0 or 2 by inputType, type 1 to 3, type 2
     * to 1, type 3 to 5, type 4 to 4, type 6 to 2 and type 7 to slot 0. Slots 0 and 2 are the two
     * hands that countEquipState inspects.
     */
    public Equipment[] equipped = new Equipment[6];
    /**
     * Item types in the order compactBag lays them out: all type-7 items first, then type 0, type
     * 6, and so on.
     */
    public static final short[] SLOT_ORDER = {7, 0, 6, 1, 2, 4, 3, 5};
    /**
     * Indexed by the equip state 0 to 4 from countEquipState; applyWeaponType copies the entry
     * into attrs[6], which selects the animation bank.
     */
    public static short[] WEAPON_TYPES = new short[]{2, 2, 3, 5, 4};
    /**
     * Frame and tick pair that Animation.advanceStep updates for the face animation drawn in
     * paint.
     */
    private short[] spriteBuf = new short[2];
    /**
     * While true, setState rewrites idle, walk and run (0, 1, 9) into their counterparts 12, 13
     * and 14. enableSecondaryMode and disableSecondaryMode toggle it.
     */
    private boolean secondaryMode = false;
    /**
     * Set by onAttack when a combo follow-up (action 4) is pending. While set, onAttack waits for
     * the last tick of the last frame before starting the second hit.
     */
    public boolean awaitingRelease = false;
    /**
     * Number of charge stages completed while the skill key is held. handleCharge uses it as the
     * animation row for state 15 and to pick the attack multiplier.
     */
    public int chargeStage;
    /**
     * Key mask that handleCharge watches; startSkill takes it from the bar slot whose key is down
     * and whose skill matches.
     */
    public int pendingSkillKey;
    /**
     * Action code (5, 6 or 7) that handleCharge copies into pendingAction when the charge is
     * released or completes.
     */
    public int pendingSkillId;
    /**
     * Set by startSkill so that handleCharge ignores the tick on which the charge state starts.
     */
    public boolean skipNextTick;
    /**
     * Damage multiplier set by handleCharge: 1.0 for an uncharged release, 1.5 after one or two
     * stages, 2.0 when all stages complete. setState resets it to 1.0 unless the hero is leaving
     * state 15.
     */
    public double attackMultiplier = 1.0D;
    /**
     * Raised by startSkill and lowered by onAttack when the attack animation ends and the hero
     * returns to idle.
     */
    public boolean buffPending;
    /**
     * Afterimage ring buffer of three five-short records (frame, tick, x, y, facing). Records
     * still filled with -1 by clearEffectQueue are skipped when drawing.
     */
    private short[] effectQueue = new short[15];
    /**
     * Start of the next record to write, stepping 0, 5, 10 and wrapping back to 0 when it reaches
     * the array length.
     */
    private byte effectHead;
    private byte effectCount;

    /**
     * Remaining ticks for up to five drug buffs; a slot at zero or below is free. Parallel to
     * activeDrugs, which holds the potion whose effect applies when the timer runs out.
     */
    private static int[] buffTimers = new int[5];
    private static Potion[] activeDrugs = new Potion[5];
    /**
     * Equipment bag. Its length and bagSize are both 60; findEquipment loops to bagSize while
     * compactBag, clearBags and countEmptySlots use the array length.
     */
    public static Equipment[] bag = new Equipment[60];
    public static int bagSize = 60;
    /**
     * Potion bag for ordinary drugs. addDrugs sends potions of type 8, or with attribute 11 equal
     * to 1, to miscBag instead.
     */
    public static final Potion[] drugBag = new Potion[60];
    public static int drugBagSize = 60;
    /**
     * Holds potions that addDrugs diverts here; getMiscDrugs casts each non-null entry to Potion.
     */
    public static Object[] miscBag = new Object[60];
    public static int miscBagSize = 60;

    /**
     * Key masks for the six skill bar slots, parallel to slotDrugIds and skillSlotIds.
     */
    public static final int[] SKILL_KEYS = new int[]{32, 64, 256, 512, 1024, 2048};
    /**
     * Each bar slot holds a drug id in slotDrugIds or a skill id in skillSlotIds, never both; -1
     * marks empty.
     */
    public static int[] slotDrugIds = new int[6];
    public static int[] skillSlotIds = new int[6];
    /**
     * Screen rectangles (x, y, width, height) for the six bar slots. loadSlotRects must fill them
     * before drawSlots runs.
     */
    public static short[][] slotRects;

    /**
     * Per status kind (0 to 3): the frame and tick pair that drawStatus advances for that kind's
     * animation.
     */
    public short[][] statusParams = new short[4][2];
    /**
     * Remaining ticks of each status kind. drawStatus counts them down once per paint and calls
     * endStatus at zero.
     */
    public short[] statusTimers = new short[4];
    /**
     * Ticks until each status kind may start again. applyStatus refuses while either this or the
     * timer is above zero.
     */
    public short[] statusCooldowns = new short[4];
    /**
     * The five stat changes a status really made, in this order: stats[8], stats[9], stats[2],
     * stats[37], stats[36]. endStatus subtracts exactly these values.
     */
    public short[][] statusDeltas = new short[4][5];
    /**
     * Animation frame in bank 2 for each status kind; -1 means kind 0 draws nothing.
     */
    public static final short[] STATUS_FRAMES;
    /**
     * Row per status kind listing the equip states in which it may keep running. Kind 0 allows all
     * five states, kind 1 only state 4, kind 2 only state 2, and kind 3 only state 3.
     */
    public static final short[][] EQUIP_SET_RULES;
    /**
     * Static style of the last attacker that hit the hero. onHurt reads it to choose launchStep
     * (style 2) or knockbackStep.
     */
    public static byte attackStyle;

    /**
     * Remaining cooldown ticks per skill id 0 to 14. handleState decrements them each tick,
     * castSkill sets them, and drawSlots shades icons from them.
     */
    private int[] skillCooldowns = new int[15];

    static {
        STATUS_FRAMES = new short[]{-1, 70, 69, 71};
        EQUIP_SET_RULES = new short[][]{{0, 4, 2, 1, 3}, {4}, {2}, {3}};
        attackStyle = 0;
    }

    /**
     * Counts null cells across the full array length, not the bagSize fields, so callers see every
     * cell of the given array.
     */
    public final int countEmpty(Object[] items) {
        int empty = 0;

        for (int i = 0; i < items.length; ++i) {
            if (items[i] == null) {
                ++empty;
            }
        }

        return empty;
    }

    /**
     * Creates the item and puts it in the first free bag cell. A full bag shows a message and
     * returns false. A -1 from placeItem, which only happens when create gives null, returns false
     * with no message.
     */
    public final boolean addEquipment(int id) {
        Equipment equipment = Equipment.create(id);
        byte result;
        if ((result = this.placeItem(bag, equipment, -1)) == 0) {
            return true;
        } else if (result == 1) {
            showMessage(0, "没有空间了!");
            return false;
        } else {
            return false;
        }
    }

    /**
     * count / 1 leaves no remainder, so each unit becomes its own potion with a stack of 1. Asking
     * for 3 creates three potions and needs three free cells.
     */
    public final boolean addDrugs(int id, int count) {
        int stacks = count / 1;
        int remainder;
        if ((remainder = count % 1) != 0) {
            ++stacks;
        }

        boolean added = false;
        // The free-space check counts drugBag only and runs before any potion is made, so a short
        // bag adds nothing.
        if (this.countEmptySlots(drugBag) < stacks) {
            return false;
        } else {
            // The return value reflects only the last placement, since each pass overwrites added.
            for (int i = 0; i < stacks; ++i) {
                Potion potion = Potion.create(id);
                if (i == stacks - 1 && remainder != 0) {
                    potion.stack = (short) remainder;
                } else {
                    potion.stack = 1;
                }

                byte result;
                // Type 8 and attribute 11 equal to 1 route the potion to miscBag; all others go to
                // drugBag.
                if (potion.getAttr(0) == 8 || potion.getAttr(11) == 1) {
                    result = this.placeItem(miscBag, potion, -1);
                } else {
                    result = this.placeItem(drugBag, potion, -1);
                }
                if (result == 0) {
                    added = true;
                } else if (result == 1) {
                    added = false;
                    showMessage(0, "没有空间了!");
                } else {
                    added = false;
                }
            }

            return added;
        }
    }

    /**
     * Clamps the new balance into 0 to 999999, so adding 5000 to 999000 stores 999999 and a large
     * negative amount stores 0. Returns true in every case.
     */
    public final boolean addMoney(int amount) {
        int money = this.getMoney();
        if ((money += amount) > 999999) {
            money = 999999;
        } else if (money < 0) {
            money = 0;
        }

        this.stats[11] = money;
        return true;
    }

    public final int getMoney() {
        return this.stats[11];
    }

    /**
     * Returns 0 when equipped. Other codes: 3 means no item at that index, 1 means the level is
     * too low, 2 means no slot takes it (type 5, or type 0 with an inputType other than 0 and 1),
     * and 4 or 5 means slot 0 holds a type-7 item or there is no bag space for it.
     */
    public final byte equipItem(final int equipmentIndex, final int inputType) {
        // getItemAt returns null for an index outside the bag, which reports code 3 like an empty
        // cell.
        Equipment equipment = (Equipment) this.getItemAt(bag, equipmentIndex);
        if (equipment == null) {
            return 3;
        }
        // Attribute 4 is the required level, compared against the hero's level in stats[0].
        if (equipment.getAttr(4) > this.stats[0]) {
            return 1;
        }
        int type;
        // With useLocked set, a type-5 item passes here but matches no case below, so slot stays
        // -1 and the result is still 2.
        if ((type = equipment.getAttr(0)) == 5 && !GameCanvas.useLocked) {
            return 2;
        }
        int slot = -1;
        switch (type) {
            case 0:
                if (inputType == 1) {
                    slot = 0;
                    break;
                }
                if (inputType == 0) {
                    // A type-7 item in slot 0 blocks any off-hand item; the main-hand and off-hand
                    // paths return 5 and 4 respectively.
                    if (this.equipped[0] != null && this.equipped[0].getAttr(0) == 7) {
                        return 5;
                    }
                    slot = 2;
                }
                break;
            case 1:
                slot = 3;
                break;
            case 2:
                slot = 1;
                break;
            case 3:
                slot = 5;
                break;
            case 4:
                slot = 4;
                break;
            case 6:
                slot = 2;
                if (this.equipped[0] != null && this.equipped[0].getAttr(0) == 7) {
                    return 4;
                }
                break;
            case 7:
                // A type-7 item is taken out of the bag first, which frees its own cell. Both hand
                // slots are then emptied through removeEquipment, which needs a free cell for each
                // item it puts back.
                if (this.countEmptySlots(bag) >= 1) {
                    this.removeItemAt(bag, equipmentIndex);
                    Equipment previous;
                    if ((previous = this.equipped[0]) != null) {
                        this.removeEquipment(previous, -1);
                    }

                    this.equipped[0] = null;
                    if ((previous = this.equipped[2]) != null) {
                        this.removeEquipment(previous, -1);
                    }

                    this.equipped[2] = null;
                    slot = 0;
                    break;
                }
                return 5;
            default:
                break;
        }

        if (slot < 0) {
            return 2;
        }

        // The type-7 path has already removed the item from the bag.
        if (type != 7) {
            this.removeItemAt(bag, equipmentIndex);
        }

        Equipment replaced;
        // The item already in the target slot goes back to the bag through removeEquipment, which
        // also removes its stats and recomputes the remaining items.
        if ((replaced = this.equipped[slot]) != null) {
            this.removeEquipment(replaced, -1);
        }

        // The new item is stored before applyItemStats runs, so the off-hand halving, which
        // compares against equipped[2], sees it in place. The equip state, effect frames and
        // status checks that follow then all use the new layout.
        this.equipped[slot] = equipment;
        equipment.isEquipped = true;
        this.applyItemStats(equipment);
        this.applyWeaponType(this.countEquipState(this.equipped));
        this.reapplyEquipment();
        this.refreshSetBonus();
        return 0;
    }

    public final void reapplyEquipment() {
        this.applyEquipmentSet(this.equipped);
    }

    /**
     * Works out one equip state for the whole set, then asks each worn item for its effect patch.
     * Slot 0 passes hand 0, slot 2 passes hand 2, and the other slots pass 0.
     */
    public final void applyEquipmentSet(Equipment[] items) {
        int equipState = this.countEquipState(items);

        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                int hand = 0;
                if (0 == i) {
                    hand = 0;
                } else if (2 == i) {
                    hand = 2;
                }

                short[] effect;
                if ((effect = items[i].getEffect(equipState, hand)) != null) {
                    this.applyEffectFrame(effect);
                }
            }
        }

    }

    /**
     * Stores the equip state in stats[0042] so countEquipState can fall back on it, and selects
     * the animation bank from WEAPON_TYPES. Dropping frameBuf makes the next setEffectFrame build
     * a fresh buffer from the new bank, and each item's effectData is then written into it.
     */
    public final void applyWeaponType(int equipState) {
        this.stats[42] = equipState;
        this.attrs[6] = WEAPON_TYPES[equipState];
        this.updateAnimation();
        this.frameBuf = null;

        for (int i = 0; i < this.equipped.length; ++i) {
            if (this.equipped[i] != null && this.equipped[i].effectData != null) {
                this.applyEffectFrame(this.equipped[i].effectData);
            }
        }

    }

    /**
     * Returns 2 for null, 1 when the bag has no free cell or the index is taken, and 0 once the
     * item is back in the bag. An index of -1 uses the first free cell.
     */
    public final int removeEquipment(Equipment equipment, int index) {
        if (equipment == null) {
            return 2;
        } else {
            if (this.countEmptySlots(bag) <= 0) {
                return 1;
            } else if (this.placeItem(bag, equipment, index) == 1) {
                return 1;
            } else {
                equipment.isEquipped = false;
                // Stats are removed while equipped[] still holds the item, so an off-hand type-0
                // weapon is divided by 2 on the way out exactly as it was on the way in.
                this.removeItemStats(equipment);

                for (int i = 0; i < this.equipped.length; ++i) {
                    if (this.equipped[i] != null && this.equipped[i] == equipment) {
                        this.equipped[i] = null;
                    }
                }

                // Each remaining item is taken off and put back. This re-runs the caps in
                // applyItemStats and the floors in removeItemStats against the new totals.
                for (int i = 0; i < this.equipped.length; ++i) {
                    if (this.equipped[i] != null) {
                        Equipment other = this.equipped[i];
                        this.removeItemStats(other);
                        this.applyItemStats(other);
                    }
                }

                this.applyWeaponType(this.countEquipState(this.equipped));
                this.reapplyEquipment();
                // Losing an item can lower the maxima, so the current values in stats[4] and
                // stats[6] are cut down to stats[5] and stats[7].
                if (this.stats[4] > this.stats[5]) {
                    this.stats[4] = this.stats[5];
                }

                if (this.stats[6] > this.stats[7]) {
                    this.stats[6] = this.stats[7];
                }

                return 0;
            }
        }
    }

    /**
     * Walks every attribute of the item and adds it to the stat that GameData.attrToStat names.
     * Some attributes are capped: attribute 5 at 15 (and it also feeds stats[37]), attributes 14,
     * 15 and 17 at 4, and attributes 18, 19 and 21 at 100. Attribute 13 is spread over four fixed
     * stats. Off-hand values use integer division, so a 7 adds 3.
     */
    public final void applyItemStats(Equipment equipment) {
        int divisor = 1;
        for (int attr = 0; attr < GameData.itemAttrs[equipment.id].length; ++attr) {
            // an off-hand main weapon only counts half
            if (equipment != null && equipment == this.equipped[2] && equipment.getAttr(0) == 0) {
                divisor = 2;
            }

            // -32768 marks an attribute the item does not have.
            if (equipment.getAttr(attr) != -32768) {
                switch (attr) {
                    case 5:
                        this.stats[GameData.attrToStat[attr]] += equipment.getAttr(attr) / divisor;
                        // Attribute 5 also raises stats[37], the value onRun moves with, and both
                        // results are held at 15.
                        this.stats[37] += equipment.getAttr(attr) / divisor;
                        if (this.stats[37] > 15) {
                            this.stats[37] = 15;
                        }
                        if (this.stats[GameData.attrToStat[attr]] > 15) {
                            this.stats[GameData.attrToStat[attr]] = 15;
                        }
                        break;
                    case 13:
                        // Attribute 13 adds the same amount to stats[17], stats[15], stats[16] and
                        // stats[24] directly, without the attrToStat map.
                        this.stats[17] += equipment.getAttr(attr) / divisor;
                        this.stats[15] += equipment.getAttr(attr) / divisor;
                        this.stats[16] += equipment.getAttr(attr) / divisor;
                        this.stats[24] += equipment.getAttr(attr) / divisor;
                        break;
                    case 14:
                    case 15:
                    case 17:
                        this.stats[GameData.attrToStat[attr]] += equipment.getAttr(attr) / divisor;
                        if (this.stats[GameData.attrToStat[attr]] > 4) {
                            this.stats[GameData.attrToStat[attr]] = 4;
                        }
                        break;
                    case 18:
                    case 19:
                    case 21:
                        this.stats[GameData.attrToStat[attr]] += equipment.getAttr(attr) / divisor;
                        if (this.stats[GameData.attrToStat[attr]] > 100) {
                            this.stats[GameData.attrToStat[attr]] = 100;
                        }
                        break;
                    default:
                        short statIndex;
                        // A mapping of -1 means the attribute changes no stat.
                        if ((statIndex = GameData.attrToStat[attr]) != -1) {
                            this.stats[statIndex] += (short) equipment.getAttr(attr) / divisor;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Mirrors applyItemStats. For the capped attributes it subtracts and floors at 0 instead of
     * capping, and attribute 13 removes the amount from its mapped stat and from stats[15],
     * stats[16] and stats[24].
     */
    public final void removeItemStats(Equipment equipment) {
        for (int attr = 0; attr < GameData.itemAttrs[equipment.id].length; ++attr) {
            int divisor;
            if (equipment != null && equipment == this.equipped[2] && equipment.getAttr(0) == 0) {
                divisor = 2;
            } else {
                divisor = 1;
            }

            if (equipment.getAttr(attr) != -32768) {
                switch (attr) {
                    case 5:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 18:
                    case 19:
                    case 21:
                        this.stats[GameData.attrToStat[attr]] -= (short) equipment.getAttr(attr) / divisor;
                        if (this.stats[GameData.attrToStat[attr]] < 0) {
                            this.stats[GameData.attrToStat[attr]] = 0;
                        }

                        if (attr == 13) {
                            this.stats[15] -= (short) equipment.getAttr(attr) / divisor;
                            this.stats[16] -= (short) equipment.getAttr(attr) / divisor;
                            this.stats[24] -= (short) equipment.getAttr(attr) / divisor;
                        }

                        if (attr == 5) {
                            // For attribute 5, stats[2] and stats[37] are held at or above the
                            // base values attrs[16] and attrs[19], which initAttributes copied in.
                            this.stats[37] -= (short) equipment.getAttr(attr) / divisor;
                            if (this.stats[2] < this.attrs[16]) {
                                this.stats[2] = this.attrs[16];
                            }

                            if (this.stats[37] < this.attrs[19]) {
                                this.stats[37] = this.attrs[19];
                            }
                        }
                        break;
                    default:
                        short statIndex;
                        if ((statIndex = GameData.attrToStat[attr]) != -1) {
                            this.stats[statIndex] -= (short) equipment.getAttr(attr) / divisor;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Mode 1 collects every bag item of the type and mode 2 only those not worn; other modes
     * collect nothing. An empty result comes back as null, not as an empty array, so callers must
     * check for null.
     */
    public final Equipment[] findEquipment(int type, int mode) {
        Vector found = new Vector();

        for (int i = 0; i < bagSize; ++i) {
            Equipment equipment;
            if ((equipment = bag[i]) != null && equipment.getAttr(0) == type) {
                if (mode == 1) {
                    found.addElement(equipment);
                } else if (mode == 2 && !equipment.isEquipped) {
                    found.addElement(equipment);
                }
            }
        }

        Equipment[] result = new Equipment[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Equipment) found.elementAt(i);
        }

        if (result.length == 0) {
            return null;
        }

        return result;
    }

    /**
     * With matching set, collects potions whose type appears in types; a type listed twice adds
     * the same potion twice. Otherwise it collects potions whose type is absent from the list. An
     * empty result is null.
     */
    public final Potion[] findDrugs(short[] types, boolean matching) {
        Vector found = new Vector();

        for (int i = 0; i < drugBagSize; ++i) {
            Potion potion;
            if ((potion = drugBag[i]) != null) {
                if (matching) {
                    int type = potion.getAttr(0);

                    for (int j = 0; j < types.length; ++j) {
                        if (type == types[j]) {
                            found.addElement(potion);
                        }
                    }
                } else {
                    int notListed = 1;

                    for (int j = 0; j < types.length; ++j) {
                        if (potion.getAttr(0) == types[j]) {
                            notListed = 0;
                        }
                    }

                    if (notListed != 0) {
                        found.addElement(potion);
                    }
                }
            }
        }

        Potion[] result = new Potion[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Potion) found.elementAt(i);
        }

        if (result.length == 0) {
            return null;
        }

        return result;
    }

    /**
     * Gives items consecutive slot numbers, grouped by type in SLOT_ORDER order, then rebuilds the
     * array so each item sits at its slot. For example, two type-7 items and one type-0 item get
     * slots 0, 1 and 2. The static bag is then replaced by the new array.
     */
    public final void compactBag() {
        short nextSlot = 0;

        for (int i = 0; i < SLOT_ORDER.length; ++i) {
            Equipment[] items;
            if ((items = this.findEquipment(SLOT_ORDER[i], 1)) != null) {
                for (int j = 0; j < items.length; ++j) {
                    items[j].slot = nextSlot;
                    ++nextSlot;
                }
            }
        }

        Equipment[] sorted = new Equipment[bag.length];

        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] != null) {
                // An item's slot field decides where it lands, so each slot must have been set by
                // the numbering loop above.
                sorted[bag[i].slot] = bag[i];
            }
        }

        bag = sorted;
    }

    /**
     * Unlike findDrugs, this returns an empty array rather than null when nothing matches.
     */
    public final Potion[] getMiscDrugs(int drugId) {
        Vector found = new Vector();

        for (int i = 0; i < miscBagSize; ++i) {
            Potion potion;
            if ((potion = (Potion) miscBag[i]) != null) {
                if (potion.drugId == drugId) {
                    found.addElement(potion);
                }
            }
        }

        Potion[] result = new Potion[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Potion) found.elementAt(i);
        }

        return result;
    }

    /**
     * Returns an empty array when no potion in drugBag has the id, so callers can loop without a
     * null check.
     */
    public final Potion[] getDrugsById(int drugId) {
        Vector found = new Vector();

        for (int i = 0; i < drugBagSize; ++i) {
            Potion potion;
            if ((potion = drugBag[i]) != null) {
                if (potion.drugId == drugId) {
                    found.addElement(potion);
                }
            }
        }

        Potion[] result = new Potion[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Potion) found.elementAt(i);
        }

        return result;
    }

    /**
     * Adds up stack sizes, not potions: stacks of 3 and 4 give 7.
     */
    public final int countDrugsById(int drugId) {
        Potion[] potions = this.getDrugsById(drugId);
        int total = 0;

        for (int i = 0; i < potions.length; ++i) {
            total += potions[i].stack;
        }

        return total;
    }

    /**
     * Equip states: 0 no hand item, 1 one type-0 weapon in either hand, 2 type 0 in both hands, 3
     * type 0 with type 6 in slot 2 (or type 6 alone there), and 4 a type-7 item in slot 0. Any
     * other combination keeps the value stored in stats[42].
     */
    public final int countEquipState(Equipment[] items) {
        int equipState = this.stats[42];
        if (items[0] != null) {
            int type;
            if ((type = items[0].getAttr(0)) == 7) {
                equipState = 4;
            } else if (type == 0) {
                if (items[2] != null) {
                    if (items[2].getAttr(0) == 6) {
                        equipState = 3;
                    } else if (items[2].getAttr(0) == 0) {
                        equipState = 2;
                    }
                } else {
                    equipState = 1;
                }
            }
        } else if (items[2] != null) {
            int type;
            if ((type = items[2].getAttr(0)) == 0) {
                equipState = 1;
            } else if (type == 6) {
                equipState = 3;
            } else if (type != 7) {
                // A type-7 item in slot 2 keeps the stored state without a message; any other type
                // prints one and keeps it too.
                System.out.println("error!");
            }
        } else {
            equipState = 0;
        }

        return equipState;
    }

    /**
     * Maps equip state 2 to style 0, state 4 to style 1 and state 3 to style 2; states 0 and 1
     * give -1. castSkill and drawSlots require skill / 5 to equal this, so skill 7 (7 / 5 = 1)
     * needs state 4.
     */
    public final int getStyleIndex() {
        int style = -1;
        switch (this.countEquipState(this.equipped)) {
            case 0:
                style = -1;
                break;
            case 1:
                style = -1;
                break;
            case 2:
                style = 0;
                break;
            case 3:
                style = 2;
                break;
            case 4:
                style = 1;
                break;
            default:
                break;
        }

        return style;
    }

    /**
     * Builds the frame buffer from the current bank on first use, then packs high into the upper
     * byte and the low 8 bits of low into the lower byte. For example, high 3 and low 300 store 3
     * << 8 | 44 = 812.
     */
    public final void setEffectFrame(int index, int high, int low) {
        if (this.frameBuf == null && this.attrs[6] != -1) {
            this.frameBuf = GameCanvas.animBanks[this.attrs[6]].createBuffer();
        }

        if (this.frameBuf == null) {
            return;
        }

        this.frameBuf[index] = (short) (high << 8 | low & 255);
    }

    public final void applyEffectFrame(short[] effect) {
        // A negative index means the patch changes nothing.
        if (effect[0] < 0) {
            return;
        }

        this.setEffectFrame(effect[0], effect[1], effect[2]);
    }

    /**
     * Returns 0 when the drug was used, 1 when a timed drug finds all buff slots busy, 2 for an
     * unknown type, and 3 for type 107.
     */
    public final int useDrug(int index) {
        Potion potion = (Potion) this.getItemAt(drugBag, index);
        // A timed drug needs a free buff timer; with all five running it is not taken.
        if (potion.getAttr(8) > 0 && this.findFreeBuffSlot() < 0) {
            return 1;
        }
        switch (potion.getAttr(0)) {
            case 0:
            case 1:
            case 2:
            case 5:
                // Attributes 0 to 12 are mapped through GameData.drugAttrToStat; those that map to
                // -1 are skipped.
                for (int attr = 0; attr < 13; ++attr) {
                    short statIndex;
                    if (potion.getAttr(attr) != Integer.MIN_VALUE && (statIndex = GameData.drugAttrToStat[attr]) != -1) {
                        switch (statIndex) {
                            // Stats 4 and 6 go through addHp and addMp rather than a plain add,
                            // and start the drug-effect animation.
                            case 4:
                                this.addHp(potion.getAttr(attr));
                                this.showDrugEffect = true;
                                break;
                            case 6:
                                this.addMp(potion.getAttr(attr));
                                this.showDrugEffect = true;
                                break;
                            // Stat 10 is the experience value that checkLevelUp compares with
                            // stats[26], so the level check runs at once.
                            case 10:
                                this.stats[statIndex] += potion.getAttr(attr);
                                this.checkLevelUp();
                                break;
                            // Here the attribute value is a skill id whose level is raised; a
                            // negative value does nothing.
                            case 27:
                                int skillId;
                                if ((skillId = potion.getAttr(attr)) >= 0) {
                                    GameData.raiseSkillLevel((byte) skillId);
                                }
                                break;
                            default:
                                this.stats[statIndex] += potion.getAttr(attr);
                                break;
                        }
                    }
                }
                break;
            // A type-3 drug changes phase only when flags[1] is set; it is consumed either way.
            case 3:
                if (this.flags[1]) {
                    this.setPhase((byte) 1);
                }
                break;
            // Type 101 refills both current values to their maxima and sets flag 4096.
            case 101:
                this.stats[4] = this.stats[5];
                this.stats[6] = this.stats[7];
                this.setFlag(4096);
                showMessage(0, "\u65e0\u654c\u6548\u679c\u5f00\u59cb");
                break;
            case 107:
                System.out.println("warning>>已经没有背包容量的概念");
                return 3;
            default:
                System.out.println("WARN:XHero->useDrug(): drug's type is invalidation!");
                return 2;
        }

        int duration;
        // The duration is turned into ticks: with a TICK of 100, a duration of 10 gives 10 * 1000
        // / 100 = 100 ticks. The busy check at the top makes sure a free slot exists here.
        if ((duration = potion.getAttr(8)) > 0) {
            int buffSlot = this.findFreeBuffSlot();
            this.clearBuff(buffSlot);
            this.startBuff(buffSlot, potion, duration * 1000 / GameCanvas.TICK);
        }

        // Each use spends one unit. An empty stack leaves the bag through removeItemAt, which also
        // clears its bar binding.
        --potion.stack;
        if (potion.stack == 0) {
            this.removeItemAt(drugBag, index);
        }

        return 0;
    }

    /**
     * Adds the per-interval regeneration amounts stats[34] and stats[35] on every 14th call, such
     * as the 14th and 28th.
     */
    public final void tickRegen() {
        ++this.turnCounter;
        if (this.turnCounter % 14 == 0) {
            this.addHp(this.stats[34]);
            this.addMp(this.stats[35]);
        }

    }

    /**
     * The skill's level is stored at stats[skill + 12]. Level 3 reads row 2, column 1 of the
     * skill's table, and level 0 gives 0.
     */
    public final short getSkillValueA(int skill) {
        int level;
        if ((level = this.stats[skill + 12]) > 0) {
            return GameData.skillLevels[skill][level - 1][1];
        }
        return 0;
    }

    /**
     * Same lookup as getSkillValueA but reads column 0.
     */
    public final short getSkillValueB(int skill) {
        int level;
        if ((level = this.stats[skill + 12]) > 0) {
            return GameData.skillLevels[skill][level - 1][0];
        }
        return 0;
    }

    /**
     * Needs attrs[16] to attrs[20] already set, since they seed the base values here. Starts from
     * a zeroed array of 44, sets defaults, then lets setLevel add the level-1 gains on top.
     */
    public final void initAttributes() {
        this.stats = new int[44];
        this.stats[7] = 200;
        this.stats[2] = this.attrs[16];
        this.stats[37] = this.attrs[19];
        this.stats[10] = 0;
        this.stats[3] = this.attrs[17];
        this.stats[21] = this.attrs[18];
        this.stats[29] = -1;
        this.stats[30] = -1;
        this.stats[31] = -1;
        this.stats[32] = -1;
        this.stats[28] = -1;
        this.stats[33] = -1;
        this.stats[34] = 0;
        this.stats[35] = 0;
        this.stats[36] = 0;
        this.stats[41] = 100;
        this.stats[12] = 0;
        this.stats[13] = 0;
        this.stats[14] = 0;
        this.stats[18] = 0;
        this.stats[19] = 0;
        this.stats[20] = 0;
        this.stats[15] = 0;
        this.stats[16] = 0;
        this.stats[17] = 0;
        this.stats[25] = 0;
        this.stats[23] = 0;
        this.stats[24] = 0;
        // initial is true because nothing has been added yet, so setLevel must not subtract a
        // previous level's gains.
        this.setLevel((short) 1, true);
        this.clearEffectQueue();
        this.stats[38] = this.attrs[20];
        this.stats[39] = 0;
        this.stats[40] = 15;
        this.stats[42] = 0;
    }

    /**
     * stats[43] is a frame in bank 1 that paint plays once and then sets back to -1.
     */
    public final void setFaceFrame(int frame) {
        this.stats[43] = frame;
    }

    /**
     * Draws in this order: the face animation, the afterimage trail, the status effects (under the
     * body while flag 4096 is set, over it otherwise), the body, then the level-up and drug
     * effects on top.
     */
    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        if (this.stats[43] >= 0) {
            Animation bank;
            (bank = GameCanvas.animBanks[1]).advanceStep((short) this.stats[43], this.spriteBuf);
            // advanceStep returning two zeros is taken as the end of the animation.
            if (this.spriteBuf[0] == 0 && this.spriteBuf[1] == 0) {
                this.stats[43] = -1;
            } else {
                bank.drawAt(graphics, this.stats[43], this.spriteBuf[0], offsetX, offsetY, false);
            }
        }

        // afterimage trail: record the current pose in a ring buffer and draw every recorded pose
        if (this.stats[39] == 2) {
            // Only runs while stats[39] is 2, which applyStatus sets for status kind 2 after
            // clearing the queue. Positions are stored in world space and the camera offset is
            // subtracted at draw time.
            ++this.effectCount;
            this.effectQueue[this.effectHead + 0] = this.attrs[7];
            this.effectQueue[this.effectHead + 1] = this.counters[0];
            this.effectQueue[this.effectHead + 2] = this.attrs[8];
            this.effectQueue[this.effectHead + 3] = this.attrs[9];
            this.effectQueue[this.effectHead + 4] = this.attrs[15];
            this.effectHead += 5;
            if (this.effectHead == this.effectQueue.length) {
                this.effectHead = 0;
            }

            for (int i = 0; i < this.effectQueue.length; i += 5) {
                if (this.effectQueue[i] != -1) {
                    GameCanvas.animBanks[this.attrs[6]].drawFrame(graphics, this.effectQueue[i], this.effectQueue[i + 1], this.effectQueue[i + 2] - Camera.getOffsetX(), this.effectQueue[i + 3] - Camera.getOffsetY(), this.effectQueue[i + 4] == 1, this.frameBuf);
                }
            }
        }

        // drawStatus also counts status timers down, so status durations are measured in paint
        // calls.
        if (this.hasFlag(4096)) {
            this.drawStatus(graphics, offsetX, offsetY);
        }

        super.paint(graphics, offsetX, offsetY);
        if (!this.hasFlag(4096)) {
            this.drawStatus(graphics, offsetX, offsetY);
        }

        if (this.showLevelUp) {
            Animation bank;
            (bank = GameCanvas.animBanks[2]).advanceStep((short) 63, this.levelUpFrame);
            if (this.levelUpFrame[0] == 0 && this.levelUpFrame[1] == 0) {
                this.showLevelUp = false;
            } else {
                bank.drawAt(graphics, 63, this.levelUpFrame[0], offsetX, offsetY, false);
            }
        }

        if (this.showDrugEffect) {
            Animation bank;
            (bank = GameCanvas.animBanks[2]).advanceStep((short) 64, this.drugEffectFrame);
            if (this.drugEffectFrame[0] == 0 && this.drugEffectFrame[1] == 0) {
                this.showDrugEffect = false;
                // Returning here skips nothing, because the drug effect is the last layer.
                return;
            }
            bank.drawAt(graphics, 64, this.drugEffectFrame[0], offsetX, offsetY, false);
        }

    }

    /**
     * A hero in the middle of skill attacks 2 to 4 ignores hits. In the listed states the hit
     * counts (returns true) even when bit 4096 of attrs[2] blocks the damage and the hurt
     * reaction.
     */
    public final boolean hitBy(Actor attacker) {
        if (this.attrs[3] == 5 && (this.attackKind == 2 || this.attackKind == 3 || this.attackKind == 4)) {
            return false;
        }
        switch (this.attrs[3]) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 9:
            case 12:
            case 13:
            case 14:
                if ((this.attrs[2] & 4096) != 4096) {
                    int damage;
                    // Damage uses the attacker's stats[8] against the hero's stats[9]; only a
                    // positive amount is shown.
                    if ((damage = this.calcDamage(attacker.stats[8], this.stats[9])) > 0) {
                        this.showDamage(damage, null);
                    }

                    if (this.hasFlag(128)) {
                        this.setState((short) 8);
                    } else {
                        // The attacker's style is stored in the static attackStyle before
                        // setState(6), so onHurt can choose the reaction.
                        this.hitFrom = attacker.attrs[15];
                        attackStyle = (byte) attacker.getAttackStyle();
                        if (attackStyle == 2) {
                            System.out.println("22");
                        }

                        this.hitWithStyle(attacker, attackStyle);
                        this.setState((short) 6);
                        this.onAttacked(attacker);
                    }
                }

                return true;
            default:
                return false;
        }
    }

    public final boolean hitByProjectile(Projectile projectile) {
        // Accepts projectiles in the same eight states that hitBy handles, and none while
        // GameCanvas.blockActions is set.
        if (this.attrs[3] == 0
                || this.attrs[3] == 12
                || this.attrs[3] == 1
                || this.attrs[3] == 13
                || this.attrs[3] == 14
                || this.attrs[3] == 9
                || this.attrs[3] == 3
                || this.attrs[3] == 5) {
            return GameCanvas.blockActions ? false : super.hitByProjectile(projectile);
        } else {
            return false;
        }
    }

    /**
     * With secondaryMode on, setState(0) becomes state 12, 1 becomes 13 and 9 becomes 14, so every
     * caller that asks for idle, walk or run lands in the counterpart state.
     */
    public final void setState(short newState) {
        if (this.secondaryMode) {
            switch (newState) {
                case 0:
                    newState = 12;
                    break;
                case 1:
                    newState = 13;
                    break;
                case 9:
                    newState = 14;
                    break;
                default:
                    break;
            }
        }

        // Only the strike that handleCharge starts keeps the charge's multiplier.
        if (this.attrs[3] != 15) {
            this.attackMultiplier = 1.0D;
        }

        super.setState(newState);
        // After any state change, onAttack does not add frameDelta to the tick counter until
        // hitTargets has reported a miss.
        this.awaitingRelease = false;
        this.attacked = true;
    }

    /**
     * Chooses the row from attackKind in state 5, subMode in state 6 and chargeStage in state 15,
     * then reads entry row * 4 + facing. For state 5, attackKind 2 and facing 1 this is entry 9,
     * which is 15.
     */
    public final void updateAnimation() {
        int frameRow = 0;
        switch (this.attrs[3]) {
            case 5:
                frameRow = this.attackKind;
                break;
            case 6:
                frameRow = this.subMode;
                break;
            case 15:
                frameRow = this.chargeStage;
                break;
            default:
                break;
        }

        if (!useAltTable) {
            super.setFrame(ANIM_FRAMES[this.attrs[3]][(frameRow << 2) + this.attrs[15]]);
            return;
        }

        super.setFrame(ALT_ANIM_FRAMES[this.attrs[3]][(frameRow << 2) + this.attrs[15]]);
    }

    public final boolean handleState() {
        // Skill cooldowns tick down every call, even while input is ignored.
        for (int i = 0; i < this.skillCooldowns.length; ++i) {
            if (this.skillCooldowns[i] > 0) {
                --this.skillCooldowns[i];
            }
        }

        // Flags 128 and 256 stop regeneration and input. Bit 8192 of attrs[2] and flags[2] stop
        // only input.
        if (!this.hasFlag(128) && !this.hasFlag(256)) {
            this.tickRegen();
            // Cleared before chooseAction, so when input is blocked the walk and run handlers see
            // -1 and return to idle.
            this.pendingAction = -1;
            if ((this.attrs[2] & 8192) != 8192 && !this.flags[2]) {
                this.chooseAction();
            }
        }

        // The base class handles its own states first; the switch below only runs for states it
        // did not handle.
        if (super.handleState()) {
            return true;
        } else {
            switch (this.attrs[3]) {
                case 9:
                    this.onRun();
                    return true;
                case 10:
                    this.enableSecondaryMode();
                    return true;
                case 11:
                    this.disableSecondaryMode();
                    return true;
                case 12:
                    this.onIdle();
                    return true;
                case 13:
                    this.onWalk();
                    return false;
                case 14:
                    this.onRun();
                    return false;
                case 15:
                    this.handleCharge();
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Waits for the current animation to finish, then sets the mode and asks for idle, which
     * setState turns into state 12.
     */
    public final void enableSecondaryMode() {
        if (this.isAnimDone()) {
            this.secondaryMode = true;
            this.setState((short) 0);
        }
    }

    /**
     * Same as enableSecondaryMode but clears the mode, so setState(0) stays state 0.
     */
    public final void disableSecondaryMode() {
        if (this.isAnimDone()) {
            this.secondaryMode = false;
            this.setState((short) 0);
        }

    }

    /**
     * Turning comes first, so an action started this tick uses the new facing.
     */
    public final void onIdle() {
        if (this.pendingFacing != -1 && this.attrs[15] != this.pendingFacing) {
            this.setDirection(this.pendingFacing);
        }

        // With useAltTable set, run requests are dropped here and the attack cases below stop on
        // useAltTable, so only walking goes on.
        if (useAltTable && this.pendingAction != 1 && this.pendingAction != 3) {
            this.pendingAction = -1;
        }

        switch (this.pendingAction) {
            case 1:
                this.setState((short) 1);
                break;
            case 2:
                this.setState((short) 9);
                break;
            case 3:
                // Flag 16384 blocks every attack entry in this handler.
                if (this.hasFlag(16384) || useAltTable) {
                    break;
                }

                // state picks the row of the attack animation, so it must be set before
                // setState(5).
                this.attackKind = 0;
                this.setState((short) 5);
                break;
            case 4:
            default:
                break;
            // Skill actions 5, 6 and 7 become attack kinds 2, 3 and 4, which updateAnimation uses
            // as the row of the state-5 animation.
            case 5:
                if (this.hasFlag(16384) || useAltTable) {
                    break;
                }

                this.attackKind = 2;
                this.setState((short) 5);
                break;
            case 6:
                if (this.hasFlag(16384) || useAltTable) {
                    break;
                }

                this.attackKind = 3;
                this.setState((short) 5);
                break;
            case 7:
                if (this.hasFlag(16384) || useAltTable) {
                    break;
                }

                this.attackKind = 4;
                this.setState((short) 5);
        }

    }

    /**
     * Returns to idle as soon as no action is pending, and turns a pending basic attack into state
     * 5. A run request (2) does not change state here.
     */
    public final void onWalk() {
        switch (this.pendingAction) {
            case -1:
                this.setState((short) 0);
                break;
            case 2:
            default:
                break;
            case 3:
                if (!this.hasFlag(16384)) {
                    this.attackKind = 0;
                    this.setState((short) 5);
                }
        }

        // Moves only if the hero is still in a walk state after the switch.
        if (this.attrs[3] != 1 && this.attrs[3] != 13) {
            return;
        }

        if (this.pendingFacing != -1 && this.attrs[15] != this.pendingFacing) {
            this.setDirection(this.pendingFacing);
        }

        this.canMove(this.attrs[15]);
    }

    /**
     * stateTime counts ticks spent in this state. No pending action ends the run in the switch,
     * and a pending basic attack starts state 5.
     */
    public final void onRun() {
        ++this.stateTime;
        switch (this.pendingAction) {
            case -1:
                this.setState((short) 0);
                break;
            case 3:
                if (!this.hasFlag(16384)) {
                    this.attackKind = 0;
                    this.setState((short) 5);
                }
                break;
            default:
                break;
        }

        if (this.pendingFacing != -1 && this.attrs[15] != this.pendingFacing) {
            this.setDirection(this.pendingFacing);
        }

        // The countdown ends the run once runTicks reaches zero, including after chooseAction set
        // it to 0 for a reversed direction.
        if (this.pendingAction == -1) {
            --this.runTicks;
            if (this.runTicks <= 0) {
                this.setState((short) 0);
            }
        }

        // Moves only if the hero is still in a run state after the checks above.
        if (this.attrs[3] != 9 && this.attrs[3] != 14) {
            return;
        }

        // move with stats[37] standing in for stats[2] for this step
        int savedValue = this.stats[2];
        this.stats[2] = this.stats[37];
        this.canMove(this.attrs[15]);
        this.stats[2] = savedValue;
    }

    public final void resetCombat() {
        this.endAttack();
    }

    /**
     * Counts ticks, steps the attack animation, tests for hits on its last frame, and either
     * starts the combo follow-up or returns to idle when the animation ends.
     */
    public final void onAttack() {
        ++this.stateTime;
        if (useAltTable) {
            this.pendingAction = -1;
        }

        // A pending combo follow-up only raises awaitingRelease and skips frame stepping for this
        // tick; while flag 16384 is set it does nothing.
        if (this.pendingAction == 4) {
            if (!this.hasFlag(16384)) {
                this.awaitingRelease = true;
                return;
            }
        } else {
            // After a miss, frameDelta is added to the tick counter so the rest of the animation
            // plays at the adjusted pace.
            if (!this.attacked && this.frameDelta() > 0) {
                this.counters[1] += this.frameDelta();
            }

            if (this.isWaitDone()) {
                this.stepFrame();
                // Targets are tested on the last frame. Except for attack kinds 2 and 4, a hit
                // calls GameCanvas.setMode(1) and a miss calls setMode(0).
                if (this.isLastFrame()) {
                    this.attacked = this.hitTargets();
                    if (this.attacked) {
                        if (this.getAttackKind() != 2 && this.getAttackKind() != 4) {
                            GameCanvas.setMode(1);
                        }
                    } else if (this.getAttackKind() != 2 && this.getAttackKind() != 4) {
                        GameCanvas.setMode(0);
                    }
                }
            }

            if (this.attrs[3] != 5) {
                return;
            }

            Animation bank = GameCanvas.animBanks[this.attrs[6]];
            // Reads the frame from row 0 of the state-5 list for the current facing, which is the
            // basic hit's frame.
            short frame = ANIM_FRAMES[this.attrs[3]][this.attrs[15]];
            // awaitingRelease is set by onAttack when action 4 is pending, and any setState
            // clears it again.
            if (this.awaitingRelease) {
                // wait for the last tick of the last frame before continuing
                if (this.counters[0] >= bank.frameCounts[frame] - 1 && this.counters[1] >= (bank.frameData[bank.frameStarts[frame] + (this.counters[0] << 1)] >> 10 & 31) - 1) {
                    this.attackKind = 1;
                    this.setState((short) 5);
                    return;
                }
            } else if (this.isAnimDone()) {
                this.attacked = true;
                if (this.buffPending) {
                    this.buffPending = false;
                }

                this.setState((short) 0);
            }
        }

    }

    /**
     * attackStyle comes from the last hit taken. Style 2 launches the hero and other styles knock
     * it back, one step per tick until the hurt animation ends.
     */
    public final void onHurt() {
        switch (attackStyle) {
            case 2:
                this.launchStep();
                break;
            default:
                this.knockbackStep();
                break;
        }

        if (this.isAnimDone()) {
            this.setState((short) 0);
            // Clearing subMode and attackKind makes the next animation start from row 0.
            this.subMode = 0;
            this.attackKind = 0;
        }

    }

    /**
     * Holding the key completes one stage each time the stage animation ends, and the strike fires
     * with a multiplier of 2.0 once every stage is done. Releasing it fires with 1.0 at stage 0
     * (after the animation ends) or 1.5 at stages 1 and 2. The strike is started from state 15, so
     * setState keeps the multiplier.
     */
    public final void handleCharge() {
        if (this.skipNextTick) {
            this.skipNextTick = false;
            return;
        }
        // Every four entries form one charge stage. The 12-entry list gives 3 stages, so the
        // charge fires on its own once chargeStage reaches 3.
        int stages = ANIM_FRAMES[this.attrs[3]].length / 4;
        if (InputState.isHeld(this.pendingSkillKey)) {
            if (this.isAnimDone()) {
                ++this.chargeStage;
                if (this.chargeStage >= stages) {
                    this.attackMultiplier = 2.0D;
                    this.pendingAction = (short) this.pendingSkillId;
                    this.pendingFacing = this.attrs[15];
                    switch (this.pendingAction) {
                        case 5:
                            if (!this.hasFlag(16384) && !useAltTable) {
                                this.attackKind = 2;
                                this.setState((short) 5);
                            }
                            break;
                        case 6:
                            if (!this.hasFlag(16384) && !useAltTable) {
                                this.attackKind = 3;
                                this.setState((short) 5);
                            }
                            break;
                        case 7:
                            if (!this.hasFlag(16384) && !useAltTable) {
                                this.attackKind = 4;
                                this.setState((short) 5);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }

                // Shows the next stage's row for the current facing, such as entry 4 + facing for
                // stage 1.
                super.setFrame(ANIM_FRAMES[this.attrs[3]][(this.chargeStage << 2) + this.attrs[15]]);
            }
        } else {
            if (this.chargeStage == 0) {
                this.attackMultiplier = 1.0D;
            } else if (this.chargeStage == 1) {
                this.attackMultiplier = 1.5D;
            } else if (this.chargeStage == 2) {
                this.attackMultiplier = 1.5D;
            }

            this.pendingAction = (short) this.pendingSkillId;
            this.pendingFacing = this.attrs[15];
            // A release at stage 0 fires only once the first animation ends; a later stage fires
            // at once.
            if (this.chargeStage == 0 && this.isAnimDone() || this.chargeStage != 0) {
                switch (this.pendingAction) {
                    case 5:
                        if (!this.hasFlag(16384) && !useAltTable) {
                            this.attackKind = 2;
                            this.setState((short) 5);
                        }
                        break;
                    case 6:
                        if (!this.hasFlag(16384) && !useAltTable) {
                            this.attackKind = 3;
                            this.setState((short) 5);
                        }
                        break;
                    case 7:
                        if (!this.hasFlag(16384) && !useAltTable) {
                            this.attackKind = 4;
                            this.setState((short) 5);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Prepares the charge state. The key comes from a bar slot whose key is down and which holds
     * this skill; if several match the last wins, and if none match pendingSkillKey keeps its old
     * value.
     */
    public final void startSkill(int skill, int actionId) {
        this.buffPending = true;
        this.skipNextTick = true;
        this.chargeStage = 0;
        this.pendingSkillId = actionId;

        for (int i = 0; i < SKILL_KEYS.length; ++i) {
            if (InputState.isDown(SKILL_KEYS[i]) && skillSlotIds[i] == skill) {
                this.pendingSkillKey = SKILL_KEYS[i];
            }
        }

        this.setState((short) 15);
    }

    /**
     * Loops while experience covers the requirement in stats[26], so a large gain can raise
     * several levels. The stats[26] > 0 test keeps a zero requirement from looping forever.
     * Returns the last level reached, or -1 when no level was gained.
     */
    public final int checkLevelUp() {
        short level = -1;

        while (this.stats[10] >= this.stats[26] && this.stats[26] > 0) {
            this.stats[10] -= this.stats[26];
            // At level 45 the level stays the same, but setLevel still runs with it, which refills
            // stats[4] and stats[6], and stats[27] still rises.
            if ((level = (short) this.stats[0]) < 45) {
                ++level;
                showMessage(0, "\u5347\u81f3" + level + "\u7ea7");
                this.showLevelUp = true;
            } else {
                showMessage(0, "\u5df2\u5347\u81f3\u6700\u9ad845\u7b49\u7ea7");
            }

            this.setLevel(level, false);
            this.showLevelUp = true;
            // stats[27] rises by one on each pass of the loop.
            ++this.stats[27];
        }

        return level;
    }

    public final void setLevel(short level, boolean initial) {
        if (!initial) {
            // take back the gains of the current level first
            int oldLevel = this.stats[0];
            // The gains of the old level are removed before the new level's gains are added, so
            // the stats always hold base + gains(current level) and never pile up across
            // level-ups. Skipping this on the first call lets initAttributes start from its own base
            // values.
            this.stats[5] -= oldLevel * 20 + 50;
            this.stats[7] -= oldLevel * 2 + 20;
            this.stats[8] -= oldLevel * 3 + 20;
            this.stats[9] -= oldLevel * 1 + 10;
        }

        // The chained assignment raises the maximum and refills the current value to it, so every
        // level change fully restores stats[4] and stats[6]. Starting from initAttributes, level 1
        // gives stats[5] = 70 and stats[7] = 200 + 22 = 222.
        this.stats[4] = this.stats[5] += level * 20 + 50;
        this.stats[6] = this.stats[7] += level * 2 + 20;
        // Attack and defence grow by level * 3 + 20 and level + 10, so level 1 adds 23 and 11.
        this.stats[8] += level * 3 + 20;
        this.stats[9] += level * 1 + 10;
        this.stats[0] = level;
        // The requirement is (level³ * 8 / 100 + 15) * 10 with integer division: level 1 gives (0
        // + 15) * 10 = 150, and level 10 gives (80 + 15) * 10 = 950.
        this.stats[26] = level * level * level * 8 / 100 + 15;
        this.stats[26] *= 10;
    }

    /**
     * Tests the hero's collision box against each listed actor and returns true if any accepted
     * the hit.
     */
    public final boolean hitTargets() {
        boolean hit = false;
        short[] box = this.getCollisionBox();

        for (int i = 0; i < GameCanvas.actorCount; ++i) {
            Actor actor;
            // hitBy comes last in the chain, so it only runs for actors that pass every other
            // test, including being inside the camera bounds; its side effects happen only for
            // those.
            if ((actor = GameCanvas.actors[GameCanvas.actorOrder[i]]) != null && actor.hasFlag(8) && (GameCanvas.actorFlags[actor.attrs[0]] & 1) == 1 && !actor.hasFlag(128) && !actor.hasFlag(256) && Collision.overlaps(box, actor.getHitBox()) && Collision.inRange(actor.getX(), actor.getY(), Camera.bounds) && actor.hitBy(this)) {
                hit = true;
            }
        }

        return hit;
    }

    /**
     * Turns this tick's input into pendingAction and pendingFacing according to the current state;
     * the else-if chains set the priority. Key 16 cycles the camera mode whatever the state.
     */
    public final void chooseAction() {
        this.pendingAction = -1;
        this.pendingFacing = -1;
        short frame = this.counters[0];
        // Called before the switch on every input tick, so a bar slot bound to a drug uses it as
        // soon as its key is down, in any state.
        int readySkill = this.findReadySkill();
        switch (this.attrs[3]) {
            case 0:
            case 12:
                // In idle, attack wins, then a tapped direction starts a run, a held one walks (or
                // runs in state 12), a pressed one only turns, and the skill bar comes last.
                if (InputState.isDown(16384)) {
                    this.pendingAction = 3;
                    this.pendingFacing = this.attrs[15];
                } else if (InputState.isTapped(1)) {
                    this.pendingAction = 2;
                    this.pendingFacing = 2;
                    this.runTicks = 5;
                } else if (InputState.isTapped(2)) {
                    this.pendingAction = 2;
                    this.pendingFacing = 3;
                    this.runTicks = 5;
                } else if (InputState.isTapped(4)) {
                    this.pendingAction = 2;
                    this.pendingFacing = 0;
                    this.runTicks = 5;
                } else if (InputState.isTapped(8)) {
                    this.pendingAction = 2;
                    this.pendingFacing = 1;
                    this.runTicks = 5;
                } else if (InputState.isHeld(1)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingFacing = 2;
                        this.runTicks = 5;
                    } else {
                        this.pendingAction = 1;
                        this.pendingFacing = 2;
                    }
                } else if (InputState.isHeld(2)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingFacing = 3;
                        this.runTicks = 5;
                    } else {
                        this.pendingAction = 1;
                        this.pendingFacing = 3;
                    }

                } else if (InputState.isHeld(4)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingFacing = 0;
                        this.runTicks = 5;
                    } else {
                        this.pendingAction = 1;
                        this.pendingFacing = 0;
                    }
                } else if (InputState.isHeld(8)) {
                    if (this.attrs[3] == 12) {
                        this.pendingAction = 2;
                        this.pendingFacing = 1;
                        this.runTicks = 5;
                    } else {
                        this.pendingAction = 1;
                        this.pendingFacing = 1;
                    }
                } else if (InputState.isDown(1)) {
                    this.pendingFacing = 2;
                } else if (InputState.isDown(2)) {
                    this.pendingFacing = 3;
                } else if (InputState.isDown(4)) {
                    this.pendingFacing = 0;
                } else if (InputState.isDown(8)) {
                    this.pendingFacing = 1;
                } else if (readySkill >= 0) {
                    this.castSkill(readySkill);
                }
                break;
            case 1:
            case 13:
                // While walking, key 128 attacks as well as key 16384, and there is no tap-to-run
                // branch.
                if (InputState.isDown(128) || InputState.isDown(16384)) {
                    this.pendingAction = 3;
                    this.pendingFacing = this.attrs[15];
                } else if (InputState.isHeld(1)) {
                    this.pendingAction = 1;
                    this.pendingFacing = 2;
                } else if (InputState.isHeld(2)) {
                    this.pendingAction = 1;
                    this.pendingFacing = 3;
                } else if (InputState.isHeld(4)) {
                    this.pendingAction = 1;
                    this.pendingFacing = 0;
                } else if (InputState.isHeld(8)) {
                    this.pendingAction = 1;
                    this.pendingFacing = 1;
                } else if (readySkill >= 0) {
                    this.castSkill(readySkill);
                }
                break;
            case 5:
                // A new attack press during frames 0 to 8 of a basic hit queues the combo
                // follow-up.
                if (InputState.isDown(16384) && this.attackKind == 0 && frame >= 0 && frame <= 8) {
                    this.pendingAction = 4;
                    this.pendingFacing = this.attrs[15];
                }

                // Only the two basic hits allow turning; skill attacks keep their facing.
                if (this.attackKind == 0 || this.attackKind == 1) {
                    if (InputState.isDown(1)) {
                        this.pendingFacing = 2;
                    } else if (InputState.isDown(2)) {
                        this.pendingFacing = 3;
                    } else if (InputState.isDown(8)) {
                        this.pendingFacing = 1;
                    } else if (InputState.isDown(4)) {
                        this.pendingFacing = 0;
                    }

                    // turn without restarting the current animation
                    if (this.attrs[15] != this.pendingFacing && this.pendingFacing != -1) {
                        // setDirection restarts the animation, so the frame and tick are saved and
                        // put back to turn mid-animation.
                        short savedTick = this.counters[1];
                        short savedFrame = this.counters[0];
                        this.setDirection(this.pendingFacing);
                        this.counters[1] = savedTick;
                        this.counters[0] = savedFrame;
                    }
                }
                break;
            case 9:
            case 14:
                if (!InputState.isDown(16384) && !InputState.isDown(128)) {
                    if (InputState.isHeld(1)) {
                        // Holding the direction opposite to the run stops it by zeroing runTicks
                        // instead of turning.
                        if (2 == this.getReverseDirection()) {
                            this.runTicks = 0;
                        } else {
                            this.pendingAction = 2;
                            this.pendingFacing = 2;
                            this.runTicks = 5;
                        }
                    } else if (InputState.isHeld(2)) {
                        if (3 == this.getReverseDirection()) {
                            this.runTicks = 0;
                        } else {
                            this.pendingAction = 2;
                            this.pendingFacing = 3;
                            this.runTicks = 5;
                        }
                    } else if (InputState.isHeld(4)) {
                        if (0 == this.getReverseDirection()) {
                            this.runTicks = 0;
                        } else {
                            this.pendingAction = 2;
                            this.pendingFacing = 0;
                            this.runTicks = 5;
                        }
                    } else if (InputState.isHeld(8)) {
                        if (1 == this.getReverseDirection()) {
                            this.runTicks = 0;
                        } else {
                            this.pendingAction = 2;
                            this.pendingFacing = 1;
                            this.runTicks = 5;
                        }
                    } else if (readySkill >= 0) {
                        this.castSkill(readySkill);
                    }
                } else {
                    this.pendingAction = 3;
                    this.pendingFacing = this.attrs[15];
                }
                break;
            default:
                break;
        }

        // Each press advances the mode 0, 1, 2, 3 and back to 0. Mode 1 flips Y only, mode 2 flips
        // both axes and mode 3 flips X only.
        if (InputState.isDown(16)) {
            ++GameCanvas.cameraMode;
            if (GameCanvas.cameraMode > 3) {
                GameCanvas.cameraMode = 0;
            }

            switch (GameCanvas.cameraMode) {
                case 0:
                    GameCanvas.cameraFlipX = false;
                    GameCanvas.cameraFlipY = false;
                    break;
                case 1:
                    GameCanvas.cameraFlipX = false;
                    GameCanvas.cameraFlipY = true;
                    break;
                case 2:
                    GameCanvas.cameraFlipX = true;
                    GameCanvas.cameraFlipY = true;
                    break;
                case 3:
                    GameCanvas.cameraFlipX = true;
                    GameCanvas.cameraFlipY = false;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Checks, in order, the map flag 16384, the skill's cooldown, the style group (skill / 5
     * against getStyleIndex) and the mana. Each failed check shows a message and casts nothing.
     */
    private void castSkill(int skill) {
        if (this.hasFlag(16384)) {
            showMessage(-1, "\u5f53\u524d\u5730\u56fe\u4e0d\u80fd\u653b\u51fb");
        }
        if (this.hasFlag(16384)) {
            return;
        }
        if (this.skillCooldowns[skill] > 0) {
            showMessage(-1, "技能未就绪");
            return;
        }
        if (skill / 5 != this.getStyleIndex()) {
            showMessage(-1, "当前不能使用这个技能");
            return;
        }
        if (this.stats[6] >= GameData.getManaCost((byte) skill)) {
            // The cooldown is the skill's attribute 13 scaled by GameCanvas.scale. It is stored in
            // skillCooldowns for every skill that passes the mana check, including ids that do
            // nothing in the switch.
            this.castCooldown = (short) (GameData.getSkillAttr((byte) skill, 13) * GameCanvas.scale);
            switch (skill) {
                case 0:
                    this.pendingAction = 5;
                    this.pendingFacing = this.attrs[15];
                    this.stats[6] -= GameData.getManaCost((byte) skill);
                    break;
                case 1:
                case 3:
                case 6:
                case 8:
                case 13:
                default:
                    break;
                case 2:
                    this.pendingAction = 6;
                    this.pendingFacing = this.attrs[15];
                    // Skills 2, 9 and 12 start status kinds 2, 1 and 3 through useSkill and take
                    // mana only when the status started.
                    if (this.useSkill(2, skill)) {
                        this.stats[6] -= GameData.getManaCost((byte) skill);
                    }
                    break;
                case 5:
                    // Skills 5 and 7 enter the charge state; handleCharge later fires them as
                    // attack kinds 2 and 4.
                    this.startSkill(skill, 5);
                    this.stats[6] -= GameData.getManaCost((byte) skill);
                    break;
                case 7:
                    this.startSkill(skill, 7);
                    this.stats[6] -= GameData.getManaCost((byte) skill);
                    break;
                case 9:
                    this.pendingAction = 6;
                    this.pendingFacing = this.attrs[15];
                    if (this.useSkill(1, skill)) {
                        this.stats[6] -= GameData.getManaCost((byte) skill);
                    }
                    break;
                case 4:
                    this.pendingAction = 7;
                    this.pendingFacing = this.attrs[15];
                    this.stats[6] -= GameData.getManaCost((byte) skill);
                    break;
                case 10:
                    this.pendingAction = 5;
                    this.pendingFacing = this.attrs[15];
                    this.stats[6] -= GameData.getManaCost((byte) skill);
                    break;
                case 12:
                    this.pendingAction = 6;
                    this.pendingFacing = this.attrs[15];
                    if (this.useSkill(3, skill)) {
                        this.stats[6] -= GameData.getManaCost((byte) skill);
                    }
                    break;
                case 14:
                    this.pendingAction = 7;
                    this.pendingFacing = this.attrs[15];
                    this.stats[6] -= GameData.getManaCost((byte) skill);
                    break;
            }

            this.skillCooldowns[skill] = this.castCooldown;
        } else {
            // Not enough mana shows a message and signals failure, and leaves the cooldown
            // untouched.
            showMessage(0, "\u9b54\u6cd5\u4e0d\u8db3");
            Feedback.signalFailure();
        }

    }

    /**
     * The reward is the defeated actor's stats[10]; with doubleExp on, 35 becomes 70. checkLevelUp
     * then applies any level-ups it covers.
     */
    public final void gainExp(Actor source) {
        int exp = source.stats[10];
        if (doubleExp) {
            exp <<= 1;
        }

        this.stats[10] += exp;
        this.checkLevelUp();
    }

    public final int getAttackKind() {
        return this.attackKind;
    }

    /**
     * The write order here must match load field for field, because no lengths are written for the
     * bags and no tags mark the sections.
     */
    public final void save(DataOutputStream stream) throws Exception {
        Collision.writeShorts(this.attrs, stream);
        Collision.writeInts(this.stats, stream);
        stream.writeInt(this.turnCounter);
        this.saveItems(bag, stream);
        this.saveItems(drugBag, stream);
        this.saveItems(miscBag, stream);
        this.saveItems(this.equipped, stream);
        if (this.frameBuf != null) {
            // A marker byte of 1 means the buffer follows and -1 means none; load treats any
            // non-negative marker as present.
            stream.writeByte(1);
            Collision.writeShorts(this.frameBuf, stream);
        } else {
            stream.writeByte(-1);
        }
        Collision.writeInts(buffTimers, stream);

        // Only the drug id of each active buff is saved; load rebuilds each with Potion.create.
        for (int i = 0; i < activeDrugs.length; ++i) {
            if (activeDrugs[i] != null) {
                stream.writeShort(activeDrugs[i].drugId);
            } else {
                stream.writeShort(-1);
            }
        }

        // flags, valueList and shortList are written together, one triple per flag, so all three
        // arrays need at least flags.length entries.
        for (int i = 0; i < this.flags.length; ++i) {
            stream.writeBoolean(this.flags[i]);
            stream.writeInt(this.valueList[i]);
            stream.writeShort(this.shortList[i]);
        }

        Collision.writeShortGrid(this.statusParams, stream);
        Collision.writeShorts(this.statusTimers, stream);
        Collision.writeShorts(this.statusCooldowns, stream);
        Collision.writeShortGrid(this.statusDeltas, stream);
        Collision.writeInts(this.skillCooldowns, stream);
        stream.writeBoolean(useAltTable);
    }

    /**
     * Each cell starts with a tag: 0 for empty, 1 for a potion and 2 for equipment. The item's id
     * and its own data follow the tag.
     */
    public final void saveItems(Object[] items, DataOutputStream stream) throws Exception {
        for (int i = 0; i < items.length; ++i) {
            Object item;
            if ((item = items[i]) != null) {
                if (item instanceof Potion) {
                    stream.writeByte(1);
                    stream.writeShort(((Potion) item).drugId);
                    ((Potion) item).save(stream);
                } else if (item instanceof Equipment) {
                    stream.writeByte(2);
                    stream.writeShort(((Equipment) item).id);
                    ((Equipment) item).save(stream);
                }
            } else {
                stream.writeByte(0);
            }
        }

    }

    /**
     * Reads the same sequence save wrote. The bags and equipped are filled in place, so their
     * current lengths must match the lengths that were saved.
     */
    public final void load(DataInputStream stream) throws Exception {
        this.attrs = Collision.readShorts(stream);
        this.stats = Collision.readInts(stream);
        this.turnCounter = stream.readInt();
        this.loadItems(bag, stream);
        this.loadItems(drugBag, stream);
        this.loadItems(miscBag, stream);
        this.loadItems(this.equipped, stream);
        if (stream.readByte() >= 0) {
            // the stored buffer is only skipped; GameCanvas.load rebuilds it from the worn items
            this.frameBuf = Collision.readShorts(stream);
            // The buffer is still read so the stream stays aligned, then dropped to be rebuilt by
            // GameCanvas.load.
            this.frameBuf = null;
        }
        // Clears the old timers and active drugs before the arrays are replaced with the stored
        // values.
        this.resetTimers();
        buffTimers = Collision.readInts(stream);
        for (int i = 0; i < activeDrugs.length; ++i) {
            short drugId;
            if ((drugId = stream.readShort()) >= 0) {
                activeDrugs[i] = Potion.create(drugId);
            } else {
                activeDrugs[i] = null;
            }
        }

        for (int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = stream.readBoolean();
            this.valueList[i] = stream.readInt();
            this.shortList[i] = stream.readShort();
        }

        this.statusParams = Collision.readShortGrid(stream);
        this.statusTimers = Collision.readShorts(stream);
        this.statusCooldowns = Collision.readShorts(stream);
        this.statusDeltas = Collision.readShortGrid(stream);
        this.skillCooldowns = Collision.readInts(stream);
        // Restored with the hero because it changes how updateAnimation and the attack handlers
        // behave.
        useAltTable = stream.readBoolean();
    }

    public final void loadItems(Object[] items, DataInputStream stream) throws Exception {
        for (int i = 0; i < items.length; ++i) {
            // An unknown tag leaves the cell unchanged and reads nothing more for it.
            switch (stream.readByte()) {
                case 0:
                    items[i] = null;
                    break;
                case 1:
                    Potion potion;
                    (potion = Potion.create(stream.readShort())).load(stream);
                    items[i] = potion;
                    break;
                case 2:
                    Equipment equipment;
                    (equipment = Equipment.create(stream.readShort())).load(stream);
                    items[i] = equipment;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Marks all three afterimage records as empty, so paint draws none until new poses are
     * recorded.
     */
    private void clearEffectQueue() {
        for (int i = 0; i < this.effectQueue.length; ++i) {
            this.effectQueue[i] = -1;
        }

    }

    /**
     * States 0, 1, 3, 4, 9, 12, 13 and 14 count as attackable; the attack state 5 does not.
     */
    public final boolean isAttackable() {
        switch (this.attrs[3]) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 9:
            case 12:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    public final int getAttack() {
        // Skill attack kinds 2, 3 and 4 add attribute 0 of skill 0, 1 or 2 to stats[8]; for
        // example, kind 3 adds skill 1's value. Other kinds return stats[8] alone.
        return this.attackKind != 2 && this.attackKind != 3 && this.attackKind != 4 ? this.stats[8] : this.stats[8] + GameData.getSkillAttr((byte) (this.attackKind - 2), 0);
    }

    /**
     * Empties all five buff slots without applying their effects.
     */
    public final void resetTimers() {
        for (int i = 0; i < buffTimers.length; ++i) {
            this.clearBuff(i);
        }

    }

    public final void clearBuff(int slot) {
        // A negative slot, such as the -1 from findFreeBuffSlot, leaves everything as it is.
        if (slot >= 0 && slot <= buffTimers.length) {
            buffTimers[slot] = 0;
            activeDrugs[slot] = null;
        }
    }

    /**
     * Returns the first slot whose timer is at or below zero, or -1 when all five are running.
     */
    public final int findFreeBuffSlot() {
        for (int i = 0; i < buffTimers.length; ++i) {
            if (buffTimers[i] <= 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Overwrites the slot without applying the effect of any drug already held there.
     */
    public final void startBuff(int slot, Potion potion, int ticks) {
        buffTimers[slot] = ticks;
        activeDrugs[slot] = potion;
    }

    /**
     * A drug's effect is applied when its timer reaches zero, not when the buff starts, and the
     * slot is freed at the same moment.
     */
    public final void tickBuffs() {
        for (int i = 0; i < buffTimers.length; i++) {
            if (buffTimers[i] > 0) {
                buffTimers[i]--;
                if (buffTimers[i] == 0) {
                    activeDrugs[i].applyEffect();
                    activeDrugs[i] = null;
                }
            }
        }
    }

    /**
     * Returns 0 after storing the potion in the first empty cell below drugBagSize, and 1 when
     * none is empty.
     */
    public final byte addDrugToBag(Potion potion) {
        for (int i = 0; i < drugBagSize; i++) {
            if (drugBag[i] == null) {
                drugBag[i] = potion;
                // Potion.slot stores the item's index in its bag; removeItem reads it back to
                // find the slot.
                potion.slot = (short) i;
                return 0;
            }
        }
        return 1;
    }

    /**
     * Returns -1 for a null item, 0 when placed, and 1 when the given index is taken or the bag is
     * full. On success the index is stored in the item's slot.
     */
    public final byte placeItem(Object[] items, Object obj, int index) {
        if (obj == null) {
            return -1;
        }

        // A given index is used only if that cell is empty; it does not fall back to searching.
        if (index != -1) {
            if (items[index] == null) {
                items[index] = obj;
                if (obj instanceof Potion) {
                    ((Potion) obj).slot = (short) index;
                } else if (obj instanceof Equipment) {
                    ((Equipment) obj).slot = (short) index;
                }

                return 0;
            }
            return 1;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                items[i] = obj;
                if (obj instanceof Potion) {
                    ((Potion) obj).slot = (short) i;
                } else if (obj instanceof Equipment) {
                    ((Equipment) obj).slot = (short) i;
                }

                return 0;
            }
        }
        return 1;
    }

    /**
     * Potions get slot -1 so they no longer point into the bag; equipment keeps its old slot
     * value.
     */
    public final void removeItemAt(Object[] items, int index) {
        if (items[index] instanceof Potion) {
            ((Potion) items[index]).slot = -1;
            if (((Potion) items[index]).barSlot != -1) {
                // A potion bound to a bar slot clears that slot's binding when it leaves
                // the bag.
                slotDrugIds[((Potion) items[index]).barSlot] = -1;
            }
        }

        items[index] = null;
    }

    /**
     * Finds the cell from the object's own slot field rather than by searching, so that field must
     * be current. placeItem, addDrugToBag and compactBag keep it up to date.
     */
    public final void removeItem(Object[] items, Object obj) {
        short index;
        if (obj instanceof Potion) {
            index = ((Potion) obj).slot;
        } else if (obj instanceof Equipment) {
            index = ((Equipment) obj).slot;
        } else {
            System.out.println("error >> deleteFromBasket(Object[] goods,Object obj)想删除一个不知道什么类型的东西");
            return;
        }

        if (items[index] instanceof Potion) {
            ((Potion) items[index]).slot = -1;
            if (((Potion) items[index]).barSlot != -1) {
                slotDrugIds[((Potion) items[index]).barSlot] = -1;
            }
        }

        items[index] = null;
    }

    /**
     * Takes num units from this drug's stacks in bag order. For example, stacks of 3 and 4 with
     * num 5: the first stack leaves (5 - 3 = 2), then 2 - 4 = -2 leaves the second with 2.
     */
    public final void consumeDrugs(int drugId, int num) {
        Potion[] potions = this.getDrugsById(drugId);
        if (potions != null && potions.length > 0) {
            for (int i = 0; i < potions.length; i++) {
                num -= potions[i].stack;
                if (num < 0) {
                    // keep what is left of this stack and put it back
                    potions[i].stack = (short) -num;
                    // The partly used stack is removed and placed again in the first free cell.
                    // The removal also clears any bar binding it had.
                    this.removeItem(drugBag, potions[i]);
                    this.placeItem(drugBag, potions[i], -1);
                    return;
                }
                this.removeItem(drugBag, potions[i]);
                if (num == 0) {
                    return;
                }
            }
        }
    }

    /**
     * Empties the three bags across their full length; worn items in equipped stay where they are.
     */
    public final void clearBags() {
        for (int i = 0; i < drugBag.length; ++i) {
            drugBag[i] = null;
        }

        for (int i = 0; i < bag.length; ++i) {
            bag[i] = null;
        }

        for (int i = 0; i < miscBag.length; ++i) {
            miscBag[i] = null;
        }

    }

    public final int countEmptySlots(Object[] items) {
        int empty = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                empty++;
            }
        }
        return empty;
    }

    /**
     * An index outside the array prints a message and returns null instead of throwing.
     */
    public final Object getItemAt(Object[] items, int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        } else {
            System.out.println("error>> 通过索引获取物品的时候索引出界");
            return null;
        }
    }

    /**
     * Bounds for the six bar slots come from UiData entries 6 to 11 of group 10.
     */
    public static final void loadSlotRects() {
        slotRects = new short[6][4];
        for (int i = 0; i < slotRects.length; i++) {
            slotRects[i] = UiData.getBounds(10, 6 + i);
        }
    }

    /**
     * Sets both bar arrays to -1, so every slot is empty.
     */
    public final void resetSkillSlots() {
        for (int i = 0; i < slotDrugIds.length; ++i) {
            slotDrugIds[i] = -1;
            skillSlotIds[i] = -1;
        }

    }

    /**
     * Skill ids are written as one int array, followed by six shorts of drug ids with -1 for an
     * empty slot.
     */
    public final void saveSkillSlots(DataOutputStream stream) throws Exception {
        Collision.writeInts(skillSlotIds, stream);

        for (int i = 0; i < slotDrugIds.length; ++i) {
            if (slotDrugIds[i] != -1) {
                stream.writeShort(slotDrugIds[i]);
            } else {
                stream.writeShort(-1);
            }
        }

    }

    /**
     * The reset runs first, so a stored negative drug id leaves that slot at -1. The skill array
     * is replaced by the one read from the stream.
     */
    public final void loadSkillSlots(DataInputStream stream) throws Exception {
        this.resetSkillSlots();
        skillSlotIds = Collision.readInts(stream);

        for (int i = 0; i < slotDrugIds.length; ++i) {
            short drugId;
            if ((drugId = stream.readShort()) >= 0) {
                slotDrugIds[i] = drugId;
            }
        }

    }

    /**
     * Walks the six bar keys in order and returns the skill id of the first pressed slot that
     * holds a skill. Pressed drug slots met before it are used on the way. Returns -1 when no
     * pressed slot holds a skill.
     */
    public final int findReadySkill() {
        for (int i = 0; i < SKILL_KEYS.length; ++i) {
            if (InputState.isDown(SKILL_KEYS[i])) {
                if (skillSlotIds[i] >= 0) {
                    return skillSlotIds[i];
                }

                // a slot bound to a drug uses it right away
                Potion[] potions;
                if (slotDrugIds[i] != -1 && (potions = this.getDrugsById(slotDrugIds[i])) != null && potions.length > 0) {
                    // Uses the first matching potion at its stored bag index; the result of
                    // useDrug is not checked.
                    this.useDrug(potions[0].slot);
                }
            }
        }

        return -1;
    }

    /**
     * Each drug id may occupy only one bar slot. Older bindings of the same id, the potion's own
     * barSlot and the target slot are cleared, and the target's skill binding is removed as well.
     */
    public final void bindDrugToSlot(Potion potion, int slot) {
        for (int i = 0; i < slotDrugIds.length; ++i) {
            if (potion.drugId == slotDrugIds[i]) {
                slotDrugIds[i] = -1;
            }
        }

        if (potion.barSlot >= 0) {
            slotDrugIds[potion.barSlot] = -1;
        }

        if (slotDrugIds[slot] != -1) {
            slotDrugIds[slot] = -1;
        }

        slotDrugIds[slot] = potion.drugId;
        skillSlotIds[slot] = -1;
    }

    /**
     * Each skill may occupy only one bar slot, and binding marks entry 2 of the skill's info as 1.
     * A drug bound to the same slot is removed.
     */
    public final void bindSkill(int skill, int slot) {
        for (int i = 0; i < skillSlotIds.length; ++i) {
            if (skillSlotIds[i] == skill) {
                skillSlotIds[i] = -1;
            }
        }

        skillSlotIds[slot] = skill;
        GameData.skillInfo[skill][2] = 1;
        if (slotDrugIds[slot] != -1) {
            slotDrugIds[slot] = -1;
        }

    }

    /**
     * Drug slots draw a temporary potion showing the total stack count and are darkened when the
     * count is zero. Skill slots draw icon 2500 + id, a cooldown overlay, and a tint when the
     * equip state does not allow the skill.
     */
    public final void drawSlots(Graphics graphics) {
        for (int i = 0; i < slotDrugIds.length; ++i) {
            if (slotDrugIds[i] != -1) {
                short count = (short) this.countDrugsById(slotDrugIds[i]);
                Potion potion;
                (potion = Potion.create(slotDrugIds[i])).stack = count;
                potion.paint(graphics, slotRects[i], true, false);
                if (count <= 0) {
                    Collision.fillRectColor(graphics, slotRects[i][0], slotRects[i][1], slotRects[i][2], slotRects[i][3], -1610612736);
                }
            }
        }

        for (int i = 0; i < skillSlotIds.length; ++i) {
            if (skillSlotIds[i] != -1) {
                UiData.drawAnimCentered(graphics, 2500 + skillSlotIds[i], slotRects[i]);
                if (this.skillCooldowns[skillSlotIds[i]] > 0) {
                    int total;
                    // The overlay is as tall as the remaining share of the cooldown and rests on
                    // the bottom of the icon. With a rect height of 40, the inner height is 36; 30
                    // of 60 ticks left shade 18 pixels starting at y + 20. A total of zero or less
                    // skips the overlay and, through continue, the style tint too.
                    if ((total = (int) (GameData.getSkillAttr(skillSlotIds[i], 13) * GameCanvas.scale)) <= 0) {
                        continue;
                    }
                    int remaining = this.skillCooldowns[skillSlotIds[i]];
                    // shade the part of the icon that is still cooling down
                    Collision.fillRectColor(graphics,
                            new short[]{(short) (slotRects[i][0] + 2),
                            (short) (slotRects[i][1] + 2 + (slotRects[i][3] - 4) - (slotRects[i][3] - 4) * remaining / total),
                            (short) (slotRects[i][2] - 4),
                            (short) ((slotRects[i][3] - 4) * remaining / total)}, -1879048192);
                }

                // Uses the same skill / 5 rule as castSkill, so the tint marks skills the current
                // weapons cannot cast.
                if (skillSlotIds[i] / 5 != this.getStyleIndex()) {
                    Collision.fillRectColor(graphics, slotRects[i], -2130706433);
                }
            }
        }

    }

    /**
     * Starts a status kind only when both its timer and its cooldown have run out; otherwise
     * returns false. Kind 2 resets the afterimage trail and kind 3 sets flag 4096. stats[39]
     * records the kind last started.
     */
    public final boolean applyStatus(int kind, short duration, short cooldown, short powerBonus, short guardBonus, short speedBonus, short extraBonus) {
        if (this.statusCooldowns[kind] <= 0 && this.statusTimers[kind] <= 0) {
            if (kind == 2) {
                this.clearEffectQueue();
            } else if (kind == 3) {
                this.setFlag(4096);
                showMessage(0, "\u65e0\u654c\u6548\u679c\u5f00\u59cb");
            }

            this.stats[39] = (short) kind;
            // A fresh frame pair restarts the status animation from its beginning.
            this.statusParams[kind] = new short[2];
            // Duration and cooldown are scaled by GameCanvas.scale into paint ticks.
            this.statusTimers[kind] = (short) (duration * GameCanvas.scale);
            this.statusCooldowns[kind] = (short) (cooldown * GameCanvas.scale);
            this.statusDeltas[kind] = new short[5];
            this.stats[8] += powerBonus;
            // Power and guard bonuses are added uncapped, so the stored delta equals the bonus.
            this.statusDeltas[kind][0] = powerBonus;
            this.stats[9] += guardBonus;
            this.statusDeltas[kind][1] = guardBonus;
            int oldStat2 = this.stats[2];
            int oldStat37 = this.stats[37];
            // Both values are capped at 15. With stats[2] = 13 and speedBonus 5 the result is 15,
            // and the stored delta is 2, not 5.
            this.stats[2] += speedBonus;
            if (this.stats[2] > 15) {
                this.stats[2] = 15;
            }

            this.stats[37] += speedBonus;
            if (this.stats[37] > 15) {
                this.stats[37] = 15;
            }

            // remember what was really added so that endStatus can take it back
            this.statusDeltas[kind][2] = (short) (this.stats[2] - oldStat2);
            this.statusDeltas[kind][3] = (short) (this.stats[37] - oldStat37);
            int oldStat36 = this.stats[36];
            // stats[36] is not capped; the delta is still taken from the difference, like the two
            // capped values.
            this.stats[36] += extraBonus;
            this.statusDeltas[kind][4] = (short) (this.stats[36] - oldStat36);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws each running status's animation and counts its timer down. When a timer reaches zero
     * it clears the afterimage trail and undoes the status. Cooldowns are counted down in the same
     * call.
     */
    public final void drawStatus(Graphics graphics, int offsetX, int offsetY) {
        for (int i = 0; i < this.statusTimers.length; ++i) {
            if (this.statusTimers[i] > 0) {
                if (STATUS_FRAMES[i] != -1) {
                    Animation bank;
                    (bank = GameCanvas.animBanks[2]).advanceStep(STATUS_FRAMES[i], this.statusParams[i]);
                    bank.drawAt(graphics, STATUS_FRAMES[i], this.statusParams[i][0], offsetX, offsetY, false);
                }

                --this.statusTimers[i];
                if (this.statusTimers[i] == 0) {
                    this.clearEffectQueue();
                    this.endStatus(i);
                }
            }
        }

        for (int i = 0; i < this.statusCooldowns.length; ++i) {
            if (this.statusCooldowns[i] > 0) {
                --this.statusCooldowns[i];
            }
        }

    }

    /**
     * Kind 3 also clears flag 4096. The stored deltas are subtracted and reset to zero, and
     * stats[39] returns to 0 whichever kind ended.
     */
    public final void endStatus(int kind) {
        if (kind == 3 && this.hasFlag(4096)) {
            this.clearFlag(4096);
            showMessage(0, "\u65e0\u654c\u6548\u679c\u7ed3\u675f");
        }

        if (this.statusTimers[kind] >= 0) {
            this.statusTimers[kind] = 0;
            this.stats[37] -= this.statusDeltas[kind][3];
            this.stats[2] -= this.statusDeltas[kind][2];
            this.stats[8] -= this.statusDeltas[kind][0];
            this.stats[9] -= this.statusDeltas[kind][1];
            this.stats[36] -= this.statusDeltas[kind][4];
            this.statusDeltas[kind] = new short[5];
            this.stats[39] = 0;
        }

    }

    /**
     * Ends statuses whose kind no longer fits the equip state. For example, removing the second
     * weapon moves the state from 2 to 1, which ends kind 2. The rules match castSkill's groups:
     * skill 2 needs state 2 for kind 2, skill 9 state 4 for kind 1, and skill 12 state 3 for kind
     * 3.
     */
    private void refreshSetBonus() {
        int equipState = this.countEquipState(this.equipped);

        // end every running status whose allowed equipment states no longer match
        for (int i = 0; i < EQUIP_SET_RULES.length; ++i) {
            int allowed = 0;

            for (int j = 0; j < EQUIP_SET_RULES[i].length; ++j) {
                if (equipState == EQUIP_SET_RULES[i][j]) {
                    allowed = 1;
                }
            }
            if (allowed == 0 && this.statusTimers[i] > 0) {
                this.endStatus(i);
            }
        }

    }

    /**
     * Reads the skill's parameters: 12 is the duration, 13 the cooldown, 0 power, 1 guard, 6 speed
     * and 9 the extra bonus for stats[36]. Returns whether applyStatus started the status.
     */
    public final boolean useSkill(int kind, int skill) {
        short[] params = GameData.getSkillParams(skill);
        return this.applyStatus(kind, params[12], params[13], params[0], params[1], params[6], params[9]);
    }
}
