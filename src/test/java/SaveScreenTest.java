/*
 * Round-trips a game through SaveScreen. One test changes many Hero, Effects and SmsSender fields,
 * saves slot 1, loads it back from the main menu and compares snapshots taken before and after.
 * items flattens every item to text and snapshot groups the fields into typed arrays that are
 * compared element by element. The other tests cover the notice for an empty slot and the autosave
 * into slot 0 through canvas.saveGame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Saving the world's game into a slot and loading it back from the main menu.
 */
public class SaveScreenTest {
    private static String items() {
        StringBuffer text = new StringBuffer();
        Hero hero = Effects.hero;
        // Equipment slots come first, then the bag, in order; empty slots are skipped. Sockets may
        // be null, but enchant is read for every item; for example id 2, level 1, amount 3, no
        // sockets and charm {8, 4, 1} give "2,1x3 841;".
        for (int i = 0; i < hero.equipSlots.length + hero.bag.size(); i++) {
            ItemSlot item = i < hero.equipSlots.length ? hero.equipSlots[i] : (ItemSlot) hero.bag.elementAt(i - hero.equipSlots.length);
            if (item != null) {
                text.append(item.id).append(',').append(item.level).append('x').append(item.amount).append(' ');
                for (int j = 0; item.sockets != null && j < item.sockets.length; j++) {
                    text.append(item.sockets[j][0]).append(item.sockets[j][1]).append(item.sockets[j][2]);
                }
                text.append(item.enchant[0]).append(item.enchant[1]).append(item.enchant[2]).append(';');
            }
        }
        return text.toString();
    }

    private static Object[] snapshot() {
        Hero h = Effects.hero;
        // Index 0 holds the scalars, 1 the item text, 2 to 5 the int[][] tables and 6 the reward
        // flags; the comparison loop from 2 to 5 relies on that layout.
        return new Object[]{new int[]{h.level, h.maxLevel, h.maxStage, h.hp, h.mp, h.exp, Effects.gold, Effects.soul, Effects.selectedSkill, Effects.currentMapId},
            items(), h.skillSlots, new int[][]{Effects.skillLevels, Effects.skillExp, Effects.skillStage, Effects.skillUnlocks}, Effects.killLog, Effects.unlockedLevels,
            new boolean[]{SmsSender.coinRewardClaimed, SmsSender.levelUpClaimed, SmsSender.skillRewardClaimed, SmsSender.soulRewardClaimed, SmsSender.rankRewardClaimed, SmsSender.fiveStoneRewardClaimed, SmsSender.weaponRewardClaimed}};
    }

    @Test
    public void savedSlotLoadsBackEveryField() {
        Emu.start();
        Emu.clearSlot(1);
        Emu.newGame();
        Hero hero = Effects.hero;
        // Three levels above the new game's level 1 make level 4, which shows in the slot name.
        hero.gainLevels(3);
        hero.hp = 33;
        hero.mp = 22;
        hero.exp = 11;
        hero.maxStage = 2;
        Effects.gold = 4321;
        Effects.soul = 765;
        Effects.selectedSkill = 1;
        Effects.skillLevels[1] = 20;
        Effects.skillExp[5] = 77;
        Effects.skillStage[5] = 1;
        Effects.skillUnlocks[7] = -1;
        Effects.killLog[2][1] = 9;
        Effects.unlockedLevels = new int[][]{{16}, {11}, {12}};
        SmsSender.levelUpClaimed = true;
        ItemSlot armour = (ItemSlot) hero.getItems(0).elementAt(1);
        armour.sockets[1] = new int[]{7, 1, 1};
        hero.equip(armour);
        ((ItemSlot) hero.getItems(0).elementAt(0)).enchant = new int[]{8, 4, 1};
        hero.sell((ItemSlot) hero.getItems(1).elementAt(0));
        hero.skillSlots[4] = new int[]{5, 0, 1};
        Object[] saved = snapshot();
        new SaveScreen(Effects.instance, Emu.canvas).save(1);
        assertEquals("稻花村 Lv4", Emu.canvas.slotNames[1]);

        MenuScreen menu = Emu.menu();
        // The flag is cleared before loading, so its restored value can only come from the save.
        SmsSender.levelUpClaimed = false;
        // DOWN and FIRE open the load list, where entry 1 shows slot 1's name; DOWN and FIRE load
        // it, and one frame later the canvas is in world state 2.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertEquals("稻花村 Lv4", ((String[]) Emu.get(menu, "options"))[1]);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.frames(1);
        assertEquals(2, GameCanvas.state);
        Object[] loaded = snapshot();
        assertArrayEquals((int[]) saved[0], (int[]) loaded[0]);
        assertEquals(saved[1], loaded[1]);
        for (int i = 2; i < 6; i++) {
            assertArrayEquals((int[][]) saved[i], (int[][]) loaded[i]);
        }
        assertArrayEquals((boolean[]) saved[6], (boolean[]) loaded[6]);
        // hero is the object from before the save, so this compares the loaded hero's attack with
        // the original's.
        assertEquals(hero.attack, Effects.hero.attack);
    }

    @Test
    public void emptySlotShowsItsNoticeUntilConfirm() {
        Emu.start();
        Emu.clearSlot(2);
        MenuScreen menu = Emu.menu();
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        // FIRE on the empty slot shows the notice; while it is up, SOFT_RIGHT and DOWN leave
        // browsing set and subIndex at 2, and only FIRE dismisses it.
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        assertTrue((Boolean) Emu.get(menu, "browsing"));
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.DOWN);
        assertTrue((Boolean) Emu.get(menu, "browsing"));
        assertEquals(2, Emu.getInt(menu, "subIndex"));
        Emu.press(Emu.FIRE);
        assertFalse((Boolean) Emu.get(menu, "browsing"));
        Emu.press(Emu.SOFT_RIGHT);
        assertFalse((Boolean) Emu.get(menu, "active"));
        assertEquals(1, GameCanvas.state);
    }

    @Test
    public void autosaveWritesSlotZeroOnlyOnceAGameStarted() {
        Emu.newGame();
        Emu.clearSlot(0);
        Hero player = Effects.hero;
        // With no hero, saveGame writes nothing and slot 0 stays empty; once the hero is back,
        // slot 0 is labelled with the map name and level.
        Effects.hero = null;
        Emu.canvas.saveGame();
        assertEquals("空", SaveScreen.label(0));
        Effects.hero = player;
        Emu.canvas.saveGame();
        assertEquals(Effects.currentMapName + " Lv" + player.level, SaveScreen.label(0));
    }
}
