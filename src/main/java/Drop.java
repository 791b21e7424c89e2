/**
 * Loot on the map: attrs[16] is its kind (0 equipment, 1 a drug, 2 money), attrs[17] the item id
 * or the amount. The hero takes it by walking onto it.
 */
public final class Drop extends Actor {
	public static final short TYPE = 12;
	public static final short BANK = 0;

	public static final Drop spawn(byte type, int id) {
		Drop drop = new Drop();
		drop.attrs = new short[18];
		drop.attrs[0] = TYPE;
		drop.attrs[2] = 16;
		drop.attrs[6] = BANK;
		drop.attrs[7] = type;
		drop.attrs[10] = 12;
		drop.attrs[11] = 12;
		drop.attrs[16] = type;
		drop.attrs[17] = (short) id;
		drop.stats = new int[1];
		GameCanvas.addActor(drop);
		return drop;
	}

	public final void setPosition(short x, short y) {
		this.moveTo(x, y);
	}

	public final void onIdle() {
		Hero hero = GameCanvas.player;
		if (!Collision.inRange(hero.attrs[8], hero.attrs[9], this.getHitBox())) {
			return;
		}
		boolean taken;
		switch (this.attrs[16]) {
		case 0:
			taken = hero.addEquipment(this.attrs[17]);
			break;
		case 1:
			taken = hero.addDrugs(this.attrs[17], 1);
			break;
		default:
			taken = hero.addMoney(this.attrs[17]);
			break;
		}
		if (taken) {
			this.release();
		}
	}
}
