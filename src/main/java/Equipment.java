import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * An item to wear, backed by one GameData.itemAttrs row.
 */
public final class Equipment {
	/**
	 * Text colour codes of Potion.describe's markup; [0] is the plain text.
	 */
	public static final int[] colorCodes = { 16777215 };

	public short id;
	/**
	 * The item's index in its bag.
	 */
	public short slot;
	public boolean isEquipped;
	/**
	 * The image the item recolours on its wearer: image, colour, new image (see
	 * Hero.applyEffectFrame); null when it changes none.
	 */
	public short[] effectData;

	private Equipment() {
	}

	public static final Equipment create(int id) {
		Equipment equipment = new Equipment();
		equipment.id = (short) id;
		equipment.slot = -1;
		int color = equipment.getAttr(11);
		if (color != -32768) {
			equipment.effectData = new short[] { 2, (short) color, 2 };
		}
		return equipment;
	}

	/**
	 * -32768 for an attribute the item does not have.
	 */
	public final int getAttr(int index) {
		short[] row = GameData.itemAttrs[this.id];
		return index < 0 || index >= row.length ? -32768 : row[index];
	}

	/**
	 * The recolouring for the hand it is held in: the off hand (2) recolours image 4 instead of 2.
	 */
	public final short[] getEffect(int equipState, int hand) {
		if (this.effectData == null) {
			return null;
		}
		return new short[] { (short) (this.effectData[0] + hand), this.effectData[1],
				(short) (this.effectData[2] + hand) };
	}

	public final void save(DataOutputStream out) throws Exception {
		out.writeShort(this.slot);
		out.writeBoolean(this.isEquipped);
	}

	public final void load(DataInputStream in) throws Exception {
		this.slot = in.readShort();
		this.isEquipped = in.readBoolean();
	}
}
