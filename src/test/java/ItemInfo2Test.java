/*
 * Checks ItemInfo2.getAttr and ItemInfo2.describe on ItemSlot values built by hand after a new
 * game. Socket and charm entries are three-int arrays set directly. The expected tooltips are
 * exact strings that include the text renderer's markup codes, so any layout change fails them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Item attributes with sockets and a charm, and the tooltip text describe builds.
 */
public class ItemInfo2Test {
    @Test
    public void filledSocketsAddTheirGemAndOnlyACritCharmAddsToCrit() {
        Emu.newGame();
        ItemSlot armour = new ItemSlot(1, 0);
        armour.sockets[0] = new int[]{7, 0, 1};
        armour.sockets[1] = new int[]{7, 1, 0};
        // Armour id 1 contributes 30 to attribute 0 and only one 50 is added, although two socket
        // arrays are set; they differ in their last two values.
        assertEquals(30 + 50, ItemInfo2.getAttr(armour, 0));
        assertEquals(0, ItemInfo2.getAttr(armour, 2));

        ItemSlot sword = new ItemSlot(0, 0);
        sword.enchant = new int[]{8, 4, 1};
        // A charm whose middle value is 4 adds 9 to attribute 6 and nothing to attribute 0, while
        // one whose middle value is 0 adds nothing to attribute 6.
        assertEquals(9, ItemInfo2.getAttr(sword, 6));
        assertEquals(0, ItemInfo2.getAttr(sword, 0));
        sword.enchant = new int[]{8, 0, 1};
        assertEquals(0, ItemInfo2.getAttr(sword, 6));
    }

    @Test
    public void describeListsStatsSocketsCharmAndSet() {
        Emu.newGame();
        ItemSlot sword = new ItemSlot(0, 0);
        sword.sockets[0] = new int[]{7, 0, 1};
        sword.enchant = new int[]{8, 4, 1};
        assertEquals("/{幻影剑1阶/{&~1级&_生命：~+~50&_物攻：~20&_魔攻：~15&_暴击：~9%&_孔：~50~生命 &;符咒/&~暴击~9%  &", ItemInfo2.describe(sword));

        assertEquals("/{布衣/{&~1级&_生命：~+~30&_物防：~5&_孔：~无    &_孔：~无    &;套装/&'灼烧5%&", ItemInfo2.describe(new ItemSlot(1, 0)));
        assertEquals("/{玉佩/{&~1级&_元气：~+~20&_冰冻：~+~1%&_眩晕：~+~1%&_吸血：~+~1%&_幸运：~+~1%&", ItemInfo2.describe(new ItemSlot(4, 0)));
        assertEquals("/{小还丹/{&&增加生命：/&50/ ", ItemInfo2.describe(new ItemSlot(5, 0)));
        assertEquals("/{龙鳞/{&/~幽龙谷中寻得的龙鳞/~&", ItemInfo2.describe(new ItemSlot(6, 1)));
    }
}
