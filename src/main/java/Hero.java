import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player (Effects.hero): level, stats, what is worn in equipSlots (0 the weapon, 1 to 4 the
 * other kinds by item id) and the bag. The eleven stats follow MenuScreen2's order: life, rage,
 * attack, defence, skill attack, skill defence, and the critical, dodge, freeze, life-steal and
 * stun rates; each is the level's base plus the matching attribute of everything worn.
 */
public final class Hero {
    public int level = 1;
    public int maxLevel = 30;
    public int maxStage = 0;
    public int hp, maxHp, mp, maxMp, exp, maxExp;
    public int attack, defense, skillAttack, skillDefense;
    public int critRate, dodgeRate, freezeRate, lifeSteal, stun;
    public int x, y;

    public ItemSlot[] equipSlots = new ItemSlot[5];
    public Vector bag = new Vector();
    /**
     * Rows 0 to 3 the skills on the quick slots, 4 to 7 the quick items: {id, level, flag}, the
     * flag -1 for an empty row.
     */
    public int[][] skillSlots = new int[8][3];
    public Sprite[] skillSprites = new Sprite[6];
    public boolean slotsFull = false;

    /**
     * The item marked in the menu, counted as worn by getStats.
     */
    private ItemSlot marked = null;
    private Animation figure;
    private int effectTimer = 0;

    public Hero(Effects game) {
        this.x = Effects.canvas.width / 2;
        this.y = Effects.canvas.height / 2 + 20;
        this.figure = new Animation("/ui/UIman.ani");
        for (int i = 0; i < 8; i++) {
            this.skillSlots[i][2] = -1;
        }
        // Row 0 is the only row that is not empty at the start: skill id 0, level 0.
        this.skillSlots[0][2] = 0;
        // The hero starts wearing the level-0 item of id 0, the weapon.
        this.equipSlots[0] = new ItemSlot(0, 0);
        this.exp = 0;
        // hp and mp are filled after recompute, because only recompute sets maxHp and maxMp.
        this.recompute();
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    /**
     * Counts the item as worn in place of the one in its slot.
     */
    private int[] statsWith(ItemSlot extra) {
        // At level 1 this gives life 100, rage 50, attack 10, defence 7, skill attack 8, skill
        // defence 6, critical 5, dodge 5, and 0 for the rest.
        int[] stats = {80 + this.level * 20, 40 + this.level * 10, 8 + this.level * 2, 5 + this.level * 2, 6 + this.level * 2, 4 + this.level * 2, 5, 5, 0, 0, 0};
        for (int k = 0; k < this.equipSlots.length; k++) {
            // The extra item takes slot k only when its id is k, so it replaces what is worn
            // there. An id of 5 or above matches no slot and adds nothing.
            ItemSlot worn = extra != null && extra.id == k ? extra : this.equipSlots[k];
            // An empty slot adds nothing.
            for (int i = 0; worn != null && i < stats.length; i++) {
                stats[i] += ItemInfo2.getAttr(worn, i);
            }
        }
        return stats;
    }

    /**
     * Sets the stats from what is worn, and MenuScreen2.baseStats, which the menu compares with.
     */
    void recompute() {
        int[] s = this.statsWith(null);
        // The menu gets this array itself, which each recompute replaces with a new one.
        MenuScreen2.baseStats = s;
        this.maxHp = s[0];
        this.maxMp = s[1];
        this.attack = s[2];
        this.defense = s[3];
        this.skillAttack = s[4];
        this.skillDefense = s[5];
        this.critRate = s[6];
        this.dodgeRate = s[7];
        this.freezeRate = s[8];
        this.lifeSteal = s[9];
        this.stun = s[10];
        // Level 5 needs 500 experience.
        this.maxExp = this.level * 100;
        // Taking an item off can lower the maxima below the current life or rage.
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
    }

    /**
     * The stats with the marked item worn.
     */
    public int[] getStats() {
        return this.statsWith(this.marked);
    }

    public void markSelected(ItemSlot item) {
        this.marked = item;
    }

    public void reset() {
        this.marked = null;
    }

    /**
     * The level is capped at maxLevel, and life and rage are refilled.
     */
    void gainLevels(int n) {
        this.level += n;
        if (this.level > this.maxLevel) {
            this.level = this.maxLevel;
        }
        this.recompute();
        this.hp = this.maxHp;
        this.mp = this.maxMp;
    }

    /**
     * Adds count of the item to the bag, onto a stack of the same item where there is one.
     */
    void addItem(int id, int level, int count) {
        for (int i = 0; i < this.bag.size(); i++) {
            ItemSlot s = (ItemSlot) this.bag.elementAt(i);
            // Equipment (type 0) never stacks: each add makes a new slot, even for the same id and
            // level.
            if (ItemInfo2.items[id].type != 0 && s.id == id && s.level == level) {
                s.amount += count;
                return;
            }
        }
        ItemSlot slot = new ItemSlot(id, level);
        slot.amount = count;
        this.bag.addElement(slot);
    }

    /**
     * Tab 0 the equipment in the bag, any other tab the rest.
     */
    public Vector getItems(int tab) {
        Vector items = new Vector();
        for (int i = 0; i < this.bag.size(); i++) {
            ItemSlot s = (ItemSlot) this.bag.elementAt(i);
            // Type 0 items go to tab 0 only, and every other type goes to any other tab.
            if ((ItemInfo2.items[s.id].type == 0) == (tab == 0)) {
                items.addElement(s);
            }
        }
        return items;
    }

    /**
     * The items of the tab whose id is id: the gems (7), charms (8) or refine stones (9).
     */
    public Vector getCandidates(int tab, int id) {
        Vector items = this.getItems(tab);
        // Walks backwards so that removing an element does not skip the next one.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((ItemSlot) items.elementAt(i)).id != id) {
                items.removeElementAt(i);
            }
        }
        return items;
    }

    /**
     * Wears an equipment item (ids 0 to 4) in its slot; the one worn before goes back to the bag.
     */
    public boolean equip(ItemSlot item) {
        // Ids 5 and above have no slot, and the bag is left unchanged.
        if (item.id >= this.equipSlots.length) {
            return false;
        }
        // If the item is not in the bag, removeElement does nothing.
        this.bag.removeElement(item);
        if (this.equipSlots[item.id] != null) {
            this.bag.addElement(this.equipSlots[item.id]);
        }
        this.equipSlots[item.id] = item;
        this.recompute();
        return true;
    }

    public void unequip(ItemSlot item) {
        // Only the item worn in its own slot comes off; any other item changes nothing.
        if (this.equipSlots[item.id] == item) {
            this.equipSlots[item.id] = null;
            this.bag.addElement(item);
            this.recompute();
        }
    }

    /**
     * Applies a consumable's life and rage and takes one from its stack.
     */
    public void use(ItemSlot item, boolean quick) {
        RoleInfo info = ItemInfo2.getItem(item);
        // Life and rage are capped at their maxima.
        this.hp = Math.min(this.maxHp, this.hp + info.values[0]);
        this.mp = Math.min(this.maxMp, this.mp + info.values[1]);
        this.sell(item);
    }

    /**
     * Takes one of the item out of the bag.
     */
    public void sell(ItemSlot item) {
        // The stack leaves the bag once its amount drops to 0 or below.
        if (--item.amount <= 0) {
            this.bag.removeElement(item);
        }
    }

    /**
     * Orders the bag by item id, then level.
     */
    public void sortItems() {
        // This is an insertion sort. Items with equal id and level keep their order, because the
        // scan stops at the first item that is not greater.
        for (int i = 1; i < this.bag.size(); i++) {
            ItemSlot s = (ItemSlot) this.bag.elementAt(i);
            int j = i;
            for (; j > 0; j--) {
                ItemSlot t = (ItemSlot) this.bag.elementAt(j - 1);
                if (t.id < s.id || t.id == s.id && t.level <= s.level) {
                    break;
                }
            }
            // Removing at i before inserting at j (j is never above i) leaves the earlier indexes
            // as they were.
            this.bag.removeElementAt(i);
            this.bag.insertElementAt(s, j);
        }
    }

    /**
     * Puts the new item where the old one was: worn when where is 1, in the bag otherwise.
     */
    public void replaceItem(ItemSlot old, ItemSlot item, int where) {
        if (where == 1) {
            // The old item's id picks the slot, so the new item is worn where the old one was.
            this.equipSlots[old.id] = item;
            this.recompute();
        } else {
            // old must be in the bag: indexOf gives -1 otherwise, and setElementAt then throws.
            this.bag.setElementAt(item, this.bag.indexOf(old));
        }
    }

    /**
     * Shows an effect on the player for the given frames; "null" is none.
     */
    public void spawnEffect(String name, int side, int frames) {
        // Both null and the text "null" leave the timer as it is.
        if (name != null && !name.equals("null")) {
            this.effectTimer = frames;
        }
    }

    void paint(Graphics g) {
        Effects.drawCursor(g, this.x, this.y, 10);
        // Each animation frame shows for two game frames, looping over sequence 0.
        Animation.draw(this.figure, g, this.x, this.y, 0, Effects.frame / 2 % Animation.frameCount(this.figure, 0), false);
        if (this.effectTimer > 0) {
            // The timer counts down only while painting.
            this.effectTimer--;
            g.setColor(0xFFF044);
            // The ring grows as the timer runs out: with 5 frames left r is 20, and the last frame
            // draws r 30.
            int r = 30 - this.effectTimer * 2;
            g.drawArc(this.x - r, this.y - 20 - r, r * 2, r * 2, 0, 360);
        }
    }
}
