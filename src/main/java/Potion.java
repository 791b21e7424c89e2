/*
 * An inventory item backed by one row of GameData.drugData, selected by drugId. create fills the
 * name and stack from that row, and getAttr reads columns 0 to 12 with Integer.MIN_VALUE for any
 * other index. Column 0 is the type: describe builds colour-tagged text for types 0 to 2 and uses
 * only the plain description for other types. applyEffect subtracts the stat bonuses of types 0 to
 * 2 from the player, and for type 101 it clears flag 4096. save and load stream four fields in
 * matching order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Potion {
   public short drugId;
   public String name;
   public short stack;
   public byte barSlot;
   public short slot;
   public static final short[] BUFF_TYPES;
   public static final int[] ATTR_INDEXES;
   public static final String[] ATTR_LABELS;
   public static final String[] ATTR_COLORS;

   /**
    * Instances are made only through create.
    */
   private Potion() {
   }

   /**
    * An out-of-range id logs and returns null. slot and barSlot start at -1, which hides
    * the marker.
    */
   public static final Potion create(int id) {
      if (id >= 0 && id < GameData.drugData.length) {
         Potion potion = new Potion();
         potion.drugId = (short)id;
         potion.name = GameData.drugNames[id];
         potion.stack = GameData.drugData[id][9];
         potion.slot = -1;
         potion.barSlot = -1;
         return potion;
      } else {
         System.out.println(
            "error:Drug->produceDrug(int id):id is error!");
         return null;
      }
   }

   public final boolean isBuffType() {
      boolean found = false;

      // The loop does not stop on a match, but the result is the same: true when column 0 is 0, 1,
      // 2 or 3.
      for (int i = 0; i < BUFF_TYPES.length; ++i) {
         if (this.getAttr(0) == BUFF_TYPES[i]) {
            found = true;
         }
      }

      return found;
   }

   public final int getAttr(int index) {
      // The range check lets callers loop over a whole data row; any column past 12 yields the
      // sentinel.
      return index < 0 || index >= 13
         ? Integer.MIN_VALUE
         : GameData.drugData[this.drugId][index];
   }

   public final String describe() {
      String text = "";
      int type;
      if ((type = this.getAttr(0)) != 0 && type != 1
         && type != 2) {
         text =
            text
               + GameData.drugDescs[this.drugId] + ";";
      } else {
         // ATTR_INDEXES, ATTR_LABELS and ATTR_COLORS are parallel, so entry i of each describes
         // the same column. Only positive values are listed.
         for (int i = 0; i < ATTR_INDEXES.length;
            ++i) {
            int attrIndex = ATTR_INDEXES[i];
            if (this.getAttr(attrIndex) > 0) {
               switch (attrIndex) {
                  // Attribute 7 shows a skillNames entry instead of the raw value.
                  case 7 :
                     text = text + ATTR_LABELS[i]
                        + GameData.skillNames[this.getAttr(attrIndex)][0]
                        + ";";
                     break;
                  case 8 :
                     text = text + ATTR_LABELS[i]
                        + ATTR_COLORS[i]
                        + this.getAttr(attrIndex)
                        + "[/c=" + Equipment.colorCodes[0]
                        + "]"
                        + "\u79d2;";
                     break;
                  default :
                     // Attribute 2 with value 5 gives ATTR_LABELS[0] + "[/c=5666]5[/c=" +
                     // colorCodes[0] + "]"; unlike cases 7 and 8, no ";" is appended.
                     text = text + ATTR_LABELS[i]
                        + ATTR_COLORS[i]
                        + this.getAttr(attrIndex)
                        + "[/c=" + Equipment.colorCodes[0]
                        + "]";
               }
            }
         }

         text = text + "&"
            + GameData.drugDescs[this.drugId] + ";";
      }

      return text;
   }

   public final void paint(Graphics graphics, short[] rect,
      boolean showStack, boolean showMarker) {
      UiData.drawAnimCentered(graphics, this.getAttr(10),
         rect);
      if (this.stack > 0 && showStack) {
         // stack count in the bottom-right corner of the slot
         short[] countRect = new short[4];
         // A slot rect of {10, 20, 40, 40} puts the 18x10 count box at (31, 50), inside the
         // bottom-right corner.
         countRect[0] = (short)(rect[0] + rect[2] - 19);
         countRect[1] = (short)(rect[1] + rect[3] - 10);
         countRect[2] = 18;
         countRect[3] = 10;
         UiData.drawDigits(graphics,
            String.valueOf(this.stack), countRect, 1);
      }

      if (this.barSlot >= 0 && showMarker) {
         // A 3x3 yellow square at the top-left corner marks a potion assigned to a bar slot.
         graphics.setColor(16776960);
         graphics.fillRect(rect[0] + 2, rect[1] + 2, 3, 3);
      }

   }

   public final void applyEffect() {
      switch (this.getAttr(0)) {
         case 0 :
         case 1 :
         case 2 :
            // undo the stat bonuses this potion granted
            for (int index = 0; index
               < GameData.drugData[this.drugId]
                  .length;
               ++index) {
               // Columns past 12 return the sentinel and are skipped. drugAttrToStat maps each
               // column to a player stat index, and -1 means no stat.
               if (this.getAttr(index) != Integer.MIN_VALUE) {
                  short statId;
                  if ((statId = GameData.drugAttrToStat[index])
                     != -1) {
                     GameCanvas.player
                        .stats[statId] -=
                        this.getAttr(index);
                  }
               }
            }
            break;
         // Type 101 ends invincibility instead of changing stats; other types do nothing here.
         case 101 :
            GameCanvas.player
               .clearFlag(4096);
            GameCanvas.player.showMessage(0, "无敌效果结束");
      }

   }

   /**
    * drugId is not written, and load leaves it as it was. The order must stay the same as in load.
    */
   public final void save(DataOutputStream out)
      throws Exception {
      out.writeUTF(this.name);
      out.writeShort(this.stack);
      out.writeByte(this.barSlot);
      out.writeShort(this.slot);
   }

   public final void load(DataInputStream in)
      throws Exception {
      this.name = in.readUTF();
      this.stack = in.readShort();
      this.barSlot = in.readByte();
      this.slot = in.readShort();
   }

   static {
      BUFF_TYPES = new short[]{0, 1, 2, 3};
      ATTR_INDEXES = new int[]{2, 3, 4, 5, 6, 7, 8};
      ATTR_LABELS = new String[]{"攻+", "防+", "命+", "魔+", "经验+", "提升技能", "效果持续时间"};
      ATTR_COLORS = new String[]{"[/c=5666]", "[/c=1254]", "[/c=16711680]", "[/c=24828]", "[/c=25698]", "[/c=25698]", "[/c=5437048]"};
   }
}
