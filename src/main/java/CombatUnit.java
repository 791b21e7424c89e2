/**
 * Base of the enemies. The subclass fills stats from the record, then calls initAttributes.
 */
public class CombatUnit extends Actor {

	/**
	 * stats[29] is the group (the id of the scene or leader it belongs to); stats[26] and
	 * stats[28] tie it to a scene for Scene.canPass mode 2.
	 */
	public void initAttributes() {
		this.stats[29] = this.attrs[53];
		this.stats[26] = this.attrs[54];
		this.stats[28] = this.attrs[55];
		this.homeX = this.attrs[8];
		this.homeY = this.attrs[9];
	}

	/**
	 * Enemies do not strike each other.
	 */
	public boolean hitBy(Actor attacker) {
		if (attacker instanceof CombatUnit) {
			return false;
		}
		return super.hitBy(attacker);
	}

	/**
	 * Brings the unit back into the fight, idle.
	 */
	public final void clearAttack() {
		this.clearFlag(128);
		this.attackKind = 0;
		this.setState((short) 0);
	}

	/**
	 * Refills hp and mp, as a scene does when it starts.
	 */
	public final void tickRegen() {
		this.stats[4] = this.stats[5];
		this.stats[6] = this.stats[7];
	}

	/**
	 * Once the death animation ends the unit leaves play and gives the hero its exp.
	 */
	public void onDeath() {
		if (this.isAnimDone()) {
			this.clearFlag(8);
			this.clearFlag(16);
			GameCanvas.player.gainExp(this);
			this.release();
		}
	}
}
