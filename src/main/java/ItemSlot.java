/**
 * One item the player holds: its type (id, an index into ItemInfo2.items) and level (an index
 * into that type's children), how many of it (amount), and for equipment its sockets and charm,
 * each a row {type, level, filled flag}.
 */
public final class ItemSlot {
    public int id;
    public int level;
    public int amount = 1;
    public int[][] sockets;
    /**
     * Three values, like each socket row.
     */
    public int[] enchant = new int[3];

    public ItemSlot(int id, int level) {
        this.id = id;
        this.level = level;
        // Only equipment (type 0) with at least one socket gets sockets; other items keep sockets
        // null.
        int count = ItemInfo2.getItem(id, level).socketCount;
        if (ItemInfo2.items[id].type == 0 && count > 0) {
            this.sockets = new int[count][3];
        }
    }
}
