/*
 * Writes the player's progress and the world's shared static fields into one byte array, field by
 * field with DataOutputStream, and stores it as a slot's only record; load reads the same fields
 * back with DataInputStream. Because nothing marks the fields, save, load, writeItem/readItem and
 * writeTable/readTable must keep the same order and types, so a change to one side needs the same
 * change to the other. The label comes first so label can read it alone. After a load,
 * Hero.recompute rebuilds the derived stats from the restored level and equipment.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saves the game the world holds into the record store of a slot ("save0" to "save2"), and loads
 * it back. The store's one record starts with the slot's label, which GameCanvas shows.
 */
public final class SaveScreen {
    /**
     * Kept so a successful save can update the slot label that the canvas shows.
     */
    private GameCanvas canvas;

    public SaveScreen(Effects game, GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The label saved in the slot, or "空" when it holds no game.
     */
    public static String label(int slot) {
        // Any failure gives the placeholder: a store that does not exist, a store with no record
        // 1, or a record too short for a UTF string.
        try {
            return read(slot).readUTF();
        } catch (Exception e) {
            return "\u7a7a";
        }
    }

    /**
     * The store is opened without being created, so an empty slot throws here. The record is
     * copied out before the store is closed, so the stream does not depend on the open store.
     */
    private static DataInputStream read(int slot) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("save" + slot, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public void save(int slot) {
        Hero hero = Effects.hero;
        // With a hero at level 7, the label is the current map name followed by " Lv7".
        String label = Effects.currentMapName + " Lv" + hero.level;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Everything after the label is read back by load in exactly this order.
            out.writeUTF(label);
            out.writeInt(hero.level);
            out.writeInt(hero.maxLevel);
            out.writeInt(hero.maxStage);
            out.writeInt(hero.hp);
            out.writeInt(hero.mp);
            out.writeInt(hero.exp);
            out.writeInt(Effects.gold);
            out.writeInt(Effects.soul);
            // Each equipment slot is written as a presence flag and then, only if the slot is
            // filled, the item, so an empty slot comes back as null.
            for (int i = 0; i < hero.equipSlots.length; i++) {
                out.writeBoolean(hero.equipSlots[i] != null);
                if (hero.equipSlots[i] != null) {
                    writeItem(out, hero.equipSlots[i]);
                }
            }
            // The count comes first so load knows how many items to read.
            out.writeInt(hero.bag.size());
            for (int i = 0; i < hero.bag.size(); i++) {
                writeItem(out, (ItemSlot) hero.bag.elementAt(i));
            }
            writeTable(out, hero.skillSlots);
            out.writeInt(Effects.selectedSkill);
            // The four skill arrays go in as rows of one table, and load unpacks rows 0 to 3 in
            // this same order.
            writeTable(out, new int[][]{Effects.skillLevels, Effects.skillExp, Effects.skillStage, Effects.skillUnlocks});
            writeTable(out, Effects.killLog);
            // Seven flags in a fixed order; load assigns them back one by one in the same order.
            boolean[] claimed = {SmsSender.coinRewardClaimed, SmsSender.levelUpClaimed, SmsSender.skillRewardClaimed, SmsSender.soulRewardClaimed, SmsSender.rankRewardClaimed, SmsSender.fiveStoneRewardClaimed, SmsSender.weaponRewardClaimed};
            for (int i = 0; i < claimed.length; i++) {
                out.writeBoolean(claimed[i]);
            }
            out.writeInt(Effects.currentMapId);
            writeTable(out, Effects.unlockedLevels);
            byte[] data = bytes.toByteArray();
            // Opening with create set makes the store on the first save. A new store gets its
            // first record as id 1, and later saves overwrite that record, so read always finds
            // the game at id 1.
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            // The shown label changes only after the record has been written.
            this.canvas.slotNames[slot] = label;
        } catch (Exception e) {
            Effects.showMessage("\u5b58\u6863\u5931\u8d25");
        }
    }

    /**
     * Puts the game saved in the slot into the world; a new game's state stays where the slot
     * cannot be read.
     */
    public void load(int slot) {
        try {
            DataInputStream in = read(slot);
            // The label is only for display, so it is skipped here.
            in.readUTF();
            Hero hero = Effects.hero;
            hero.level = in.readInt();
            hero.maxLevel = in.readInt();
            hero.maxStage = in.readInt();
            hero.hp = in.readInt();
            hero.mp = in.readInt();
            hero.exp = in.readInt();
            Effects.gold = in.readInt();
            Effects.soul = in.readInt();
            for (int i = 0; i < hero.equipSlots.length; i++) {
                hero.equipSlots[i] = in.readBoolean() ? readItem(in) : null;
            }
            // The bag is emptied first so the loaded items replace the current ones rather than
            // join them.
            hero.bag.removeAllElements();
            for (int n = in.readInt(); n > 0; n--) {
                hero.bag.addElement(readItem(in));
            }
            hero.skillSlots = readTable(in);
            Effects.selectedSkill = in.readInt();
            int[][] skills = readTable(in);
            Effects.skillLevels = skills[0];
            Effects.skillExp = skills[1];
            Effects.skillStage = skills[2];
            Effects.skillUnlocks = skills[3];
            Effects.killLog = readTable(in);
            SmsSender.coinRewardClaimed = in.readBoolean();
            SmsSender.levelUpClaimed = in.readBoolean();
            SmsSender.skillRewardClaimed = in.readBoolean();
            SmsSender.soulRewardClaimed = in.readBoolean();
            SmsSender.rankRewardClaimed = in.readBoolean();
            SmsSender.fiveStoneRewardClaimed = in.readBoolean();
            SmsSender.weaponRewardClaimed = in.readBoolean();
            Effects.currentMapId = in.readInt();
            Effects.unlockedLevels = readTable(in);
            // recompute sets the maxima and stats from the loaded level and equipment, but it
            // would also clamp hp and mp, so the saved values are kept here and put back after it.
            int hp = hero.hp;
            int mp = hero.mp;
            hero.recompute();
            hero.hp = hp;
            hero.mp = mp;
        } catch (Exception e) {
            Effects.showMessage("\u8bfb\u6863\u5931\u8d25");
        }
    }

    /**
     * An item is stored as id, level, amount, its sockets as a table, and its enchant row as a
     * one-row table.
     */
    private static void writeItem(DataOutputStream out, ItemSlot item) throws IOException {
        out.writeInt(item.id);
        out.writeInt(item.level);
        out.writeInt(item.amount);
        // Equipment without sockets is written as a table with no rows, and readItem turns zero
        // rows back into null.
        writeTable(out, item.sockets == null ? new int[0][] : item.sockets);
        writeTable(out, new int[][]{item.enchant});
    }

    private static ItemSlot readItem(DataInputStream in) throws IOException {
        // Java evaluates the arguments from left to right, so id is read before level. The sockets
        // the constructor creates are replaced just below by the saved ones.
        ItemSlot item = new ItemSlot(in.readInt(), in.readInt());
        item.amount = in.readInt();
        int[][] sockets = readTable(in);
        item.sockets = sockets.length == 0 ? null : sockets;
        item.enchant = readTable(in)[0];
        return item;
    }

    /**
     * The row count comes first, then each row's length and its values, so rows may differ in
     * length: {{1,2},{3}} is written as 2, 2, 1, 2, 1, 3.
     */
    private static void writeTable(DataOutputStream out, int[][] table) throws IOException {
        out.writeInt(table.length);
        for (int i = 0; i < table.length; i++) {
            out.writeInt(table[i].length);
            for (int j = 0; j < table[i].length; j++) {
                out.writeInt(table[i][j]);
            }
        }
    }

    /**
     * Mirrors writeTable: each row is sized by the length stored before its values.
     */
    private static int[][] readTable(DataInputStream in) throws IOException {
        int[][] table = new int[in.readInt()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new int[in.readInt()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = in.readInt();
            }
        }
        return table;
    }
}
