/*
 * Drives MenuScreen2 with key presses: the left soft key opens it in the world, RIGHT presses step
 * along the tab strip and FIRE enters a page. After opening, the menu object is read from Effects'
 * private menu field, and its page, cursor, popup and tooltip state are read by field name. The
 * pick and act helpers encode the bag layout and the action popup, so the item tests depend on the
 * new game's starting bag, with equipment in tab 0 and pills in tab 1. The tests cover the tab
 * strip, equipping, using and selling items, sockets, charms, refining with seeded rolls, skills,
 * achievements, tasks and options.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The character menu, opened in the world with the left soft key, page by page.
 */
public class MenuScreen2Test {
    private MenuScreen2 menu;

    /**
     * page starts a new game first; open alone keeps the current game, for tests that change the
     * bag before opening.
     */
    private MenuScreen2 page(int page) {
        Emu.newGame();
        return this.open(page);
    }

    private MenuScreen2 open(int page) {
        Emu.press(Emu.SOFT_LEFT);
        for (int i = 0; i < page; i++) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.FIRE);
        // The opened menu is kept in this.menu so that get, popup, pick and act read the same
        // object.
        this.menu = (MenuScreen2) Emu.get(Effects.class, "menu");
        return this.menu;
    }

    private int get(String field) {
        return Emu.getInt(this.menu, field);
    }

    private String popup() {
        Vector lines = (Vector) Emu.get(this.menu, "popupLines");
        // popupLines holds String arrays; this returns the first cell of the first entry, or null
        // when no popup is showing.
        return lines.isEmpty() ? null : ((String[]) lines.elementAt(0))[0];
    }

    /**
     * From the first equipment slot, puts the bag cursor on the item of the tab.
     */
    private ItemSlot pick(int tab, int index) {
        // Two DOWNs leave the equipment slots; for tab 1 a RIGHT switches tabs, then DOWN enters
        // the grid and each RIGHT steps one item along it.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        if (tab == 1) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.DOWN);
        for (int i = 0; i < index; i++) {
            Emu.press(Emu.RIGHT);
        }
        return (ItemSlot) Emu.get(this.menu, "selectedItem");
    }

    /**
     * Opens the item's action popup and chooses the action.
     */
    private void act(String action) {
        Emu.press(Emu.FIRE);
        String[] actions = (String[]) Emu.get(this.menu, "menuItems");
        // Steps DOWN until the cursor would sit on the named action; if the action is not listed,
        // the index runs past the array and the test fails with an exception.
        for (int i = 0; !actions[i].equals(action); i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
    }

    @Test
    public void tabStripWrapsEntersLeavesAndCloses() {
        this.page(0);
        // SOFT_RIGHT first leaves page 0 for the tab strip; five RIGHTs then wrap across five tabs
        // back to 0, and LEFT wraps to 4.
        Emu.press(Emu.SOFT_RIGHT);
        for (int i = 0; i < 5; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(0, get("pageIndex"));
        Emu.press(Emu.LEFT);
        assertEquals(4, get("pageIndex"));
        Emu.press(Emu.DOWN);
        // DOWN enters tab 4 with cursor 4, the first SOFT_RIGHT leaves it with cursor -1 and the
        // second closes the whole menu.
        assertEquals(4, get("cursor"));
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(-1, get("cursor"));
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(Emu.get(Effects.class, "menu"));
    }

    @Test
    public void statusListSlidesBetweenItsHalves() {
        this.page(0);
        Emu.press(Emu.DOWN);
        // scrollY moves a step on each paint and settles at -57 after 25 paints; UP and one paint
        // give -51, a slide of 6 pixels in that frame.
        for (int i = 0; i < 25; i++) {
            Emu.paint();
        }
        assertEquals(-57, get("scrollY"));
        Emu.press(Emu.UP);
        Emu.paint();
        assertEquals(-51, get("scrollY"));
    }

    @Test
    public void bagMovesBetweenSlotsAndGridWithTooltips() {
        this.page(1);
        assertEquals(1, get("equipSlot"));
        // Page 1 opens on equipSlot 1; RIGHT then DOWN move to slot 3 and put a tooltip into
        // messageLines.
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        assertEquals(3, get("equipSlot"));
        assertFalse(((Vector) Emu.get(this.menu, "messageLines")).isEmpty());
        Emu.press(Emu.LEFT);
        Emu.press(Emu.UP);
        assertEquals(1, get("equipSlot"));
        ItemSlot boots = this.pick(0, 2);
        assertEquals(2, boots.id);
        String[] tooltip = (String[]) ((Vector) Emu.get(this.menu, "messageLines")).elementAt(0);
        assertEquals("/{皮靴/{", tooltip[0]);
    }

    @Test
    public void equipUnequipUseAndSell() {
        this.page(1);
        ItemSlot armour = this.pick(0, 1);
        this.act("装备");
        // Equipping the armour takes it out of the tab 0 list, leaving 3 items, and unequipping it
        // brings the count back to 4.
        assertEquals(armour, Effects.hero.equipSlots[1]);
        assertEquals(3, Effects.hero.getItems(0).size());
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        assertEquals(1, get("equipSlot"));
        this.act("卸下");
        assertNull(Effects.hero.equipSlots[1]);
        assertEquals(4, Effects.hero.getItems(0).size());

        this.page(1);
        // With hp at 10 the pill gives 60, a gain of 50, and its amount drops to 2.
        Effects.hero.hp = 10;
        ItemSlot pill = this.pick(1, 0);
        this.act("使用");
        assertEquals(60, Effects.hero.hp);
        assertEquals(2, pill.amount);
        int gold = Effects.gold;
        Emu.press(Emu.RIGHT);
        this.act("卖出");
        // The extra FIRE confirms the sale, which pays 10 gold; two more RIGHTs reach a task item,
        // whose sale is refused with a message and no gold.
        Emu.press(Emu.FIRE);
        assertEquals(gold + 10, Effects.gold);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        this.act("卖出");
        assertEquals("任务物品不能卖出", Emu.get(Effects.class, "message"));
        assertEquals(gold + 10, Effects.gold);
    }

    @Test
    public void socketAGemWithAReplacePrompt() {
        this.page(1);
        ItemSlot armour = this.pick(0, 1);
        this.act("镶嵌");
        // The two FIREs pick the first gem, so socket 0 becomes {7, 0, 1}, two gems of that kind
        // remain and attribute 0 rises by 50 over the base 30.
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertArrayEquals(new int[]{7, 0, 1}, armour.sockets[0]);
        assertEquals(1, Effects.hero.getCandidates(3, 7).size() - 1);
        assertEquals(50, ItemInfo2.getAttr(armour, 0) - 30);
        Emu.press(Emu.FIRE);
        assertEquals(1, MenuScreen2.detailState);
        Emu.press(Emu.FIRE);
        // FIRE, RIGHT and FIRE choose the next gem for the already filled socket, which raises the
        // replace prompt; confirming replaces it with {7, 1, 1}.
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        assertTrue((Boolean) Emu.get(this.menu, "replaceConfirm"));
        Emu.press(Emu.FIRE);
        assertArrayEquals(new int[]{7, 1, 1}, armour.sockets[0]);

        Emu.newGame();
        // With the bag emptied and a single armour added, the socket action finds no gems and
        // shows its popup.
        Effects.hero.bag.removeAllElements();
        Effects.hero.addItem(1, 0, 1);
        this.open(1);
        this.pick(0, 0);
        this.act("镶嵌");
        assertEquals("无镶嵌材料", popup());
    }

    @Test
    public void enchantACharmWithAReplacePrompt() {
        this.page(1);
        ItemSlot sword = this.pick(0, 0);
        this.act("附咒");
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        // The first charm goes in directly; putting a second charm in the filled slot raises the
        // replace prompt, and after confirming no charm candidates are left, so a later attempt
        // shows the no-material popup.
        assertArrayEquals(new int[]{8, 0, 1}, sword.enchant);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertTrue((Boolean) Emu.get(this.menu, "replaceConfirm"));
        Emu.press(Emu.FIRE);
        assertArrayEquals(new int[]{8, 4, 1}, sword.enchant);
        assertEquals(0, Effects.hero.getCandidates(3, 8).size());

        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_RIGHT);
        this.act("附咒");
        assertEquals("无附咒材料", popup());
    }

    private static void seedRoll(boolean success, int odds) {
        // Tries seeds from 0 upward until a fresh Random's first nextInt(100) falls below odds
        // exactly when success is wanted, then sets DrawUtil's rand to that seed. This forces the
        // outcome only if the refine roll is the next nextInt(100) drawn from that generator and
        // succeeds below odds.
        long seed = 0;
        while ((new Random(seed).nextInt(100) < odds) != success) {
            seed++;
        }
        ((Random) Emu.get(DrawUtil.class, "rand")).setSeed(seed);
    }

    @Test
    public void refineSpendsGoldAndShowsItsRoll() {
        this.page(1);
        ItemSlot sword = this.pick(0, 0);
        this.act("强化");
        // The first refine offers 80 percent for 500 gold; gold stays at 3000 through 40 paints
        // and drops to 2500 on the 41st, when the level becomes 1 and one refine gem is left.
        assertArrayEquals(new int[]{80, 500}, (int[]) Emu.get(this.menu, "enhanceInfo"));
        seedRoll(true, 80);
        Emu.press(Emu.FIRE);
        for (int i = 0; i < 40; i++) {
            Emu.paint();
        }
        assertEquals(3000, Effects.gold);
        Emu.paint();
        assertEquals(2500, Effects.gold);
        ItemSlot refined = (ItemSlot) Effects.hero.getItems(0).elementAt(0);
        assertEquals(1, refined.level);
        assertEquals(1, ((ItemSlot) Effects.hero.getCandidates(3, 9).elementAt(0)).amount);
        Emu.press(Emu.FIRE);
        assertFalse((Boolean) Emu.get(this.menu, "detailVisible"));

        this.act("强化");
        // At level 1 the odds fall to 50 percent and the cost rises to 1000; the forced failure
        // takes the gold to 1500, keeps level 1 and shows the failure popup, and the third attempt
        // finds no gems.
        assertArrayEquals(new int[]{50, 1000}, (int[]) Emu.get(this.menu, "enhanceInfo"));
        seedRoll(false, 50);
        Emu.press(Emu.FIRE);
        for (int i = 0; i < 42; i++) {
            Emu.paint();
        }
        assertEquals(1500, Effects.gold);
        assertEquals("强化失败", popup());
        assertEquals(1, ((ItemSlot) Effects.hero.getItems(0).elementAt(0)).level);
        Emu.press(Emu.FIRE);
        this.act("强化");
        assertEquals("无强化宝石", popup());
        assertNotNull(sword);
    }

    @Test
    public void refineOddsAndCostRiseWithGrade() {
        Emu.newGame();
        Effects.hero.bag.removeAllElements();
        Effects.hero.addItem(0, 3, 1);
        Effects.hero.addItem(9, 3, 1);
        this.open(1);
        this.pick(0, 0);
        // With an item added with 3 as its second value and weaponRewardClaimed set only while the
        // action opens, the offer is 30 percent for 1950; with 100 gold the refine is refused and
        // the gem is kept.
        SmsSender.weaponRewardClaimed = true;
        this.act("强化");
        SmsSender.weaponRewardClaimed = false;
        assertArrayEquals(new int[]{30, 1950}, (int[]) Emu.get(this.menu, "enhanceInfo"));
        Effects.gold = 100;
        Emu.press(Emu.FIRE);
        assertEquals("金钱不足", popup());
        assertEquals(1, Effects.hero.getCandidates(3, 9).size());
    }

    @Test
    public void skillUpgradeSpendsGoldAndSoulOrSaysWhyNot() {
        this.page(2);
        // LEFT sets skillIndex to 2; two RIGHTs reach a skill refused for proficiency, and after
        // LEFT and FIRE (mode 1) the upgrade succeeds, leaving gold 2000, soul 400 and both the
        // skill and the equipped weapon at level 4.
        Emu.press(Emu.LEFT);
        assertEquals(2, get("skillIndex"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        assertEquals("熟练度未满足", popup());
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertEquals(1, get("mode"));
        Emu.press(Emu.FIRE);
        assertEquals("升级成功", popup());
        assertEquals(4, Effects.skillLevels[0]);
        assertEquals(2000, Effects.gold);
        assertEquals(400, Effects.soul);
        assertEquals(4, Effects.hero.equipSlots[0].level);
        Emu.press(Emu.FIRE);

        // Exp 500 and stage 2 make this skill eligible, so the refusals come from costs: 199 soul
        // fails while 200 passes, and then 1999 gold fails, so this upgrade needs 200 soul and
        // 2000 gold.
        Effects.skillExp[1] = 500;
        Effects.skillStage[1] = 2;
        Effects.soul = 199;
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals("消耗魂魄不足", popup());
        Emu.press(Emu.FIRE);
        Effects.soul = 200;
        Effects.gold = 1999;
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals("金钱不足", popup());
        Emu.press(Emu.FIRE);
        // With skill 0 at level 12 the next upgrade is refused with the top-level message instead.
        Effects.skillLevels[0] = 12;
        Effects.skillExp[3] = 500;
        Effects.skillStage[3] = 2;
        Emu.press(Emu.FIRE);
        assertEquals("此剑已到达顶级", popup());
    }

    @Test
    public void reachingAnAchievementPaysItsReward() {
        this.page(2);
        // Raising skills 1 and 2 and pressing FIRE twice marks unlock 7 as -1, adds 800 soul and
        // gives a second item of kind (1, 5); the achievement list then shows entry 7 reached and
        // entry 8 not.
        Effects.skillLevels[1] = 20;
        Effects.skillLevels[2] = 36;
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals(-1, Effects.skillUnlocks[7]);
        assertEquals(400 + 800, Effects.soul);
        assertEquals(2, ((ItemSlot) Effects.hero.getCandidates(1, 5).lastElement()).amount);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        for (int i = 0; i < 7; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals("已达成", ((String[]) Emu.get(this.menu, "achieveTexts"))[7]);
        assertEquals("未达成", ((String[]) Emu.get(this.menu, "achieveTexts"))[8]);
    }

    @Test
    public void taskIntrosComeFromTheirFilesAndLaterTasksStayHidden() {
        this.page(3);
        assertArrayEquals(new String[]{"拜见村长", "清剿山贼", "寻找龙鳞", "讨伐冥龙"}, (String[]) Emu.get(this.menu, "entries"));
        // The first task's intro comes from its file, while the second shows a blank until
        // maxStage is 1; UP then DOWN reloads it, and the kill count 7 from killLog[0][1] appears
        // in the text.
        assertEquals("村长有要事相商，速去村中拜见村长。", Emu.get(this.menu, "introText"));
        Emu.press(Emu.DOWN);
        assertEquals(" ", Emu.get(this.menu, "introText"));
        Effects.hero.maxStage = 1;
        Effects.killLog[0][1] = 7;
        Emu.press(Emu.UP);
        Emu.press(Emu.DOWN);
        assertEquals("山贼盘踞在村东林地，击败他们保护村民。已杀死#7/只", Emu.get(this.menu, "introText"));
    }

    @Test
    public void optionsSaveAndOpenTheShop() {
        Emu.start();
        Emu.clearSlot(2);
        this.page(4);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        // inBattle is set only around one FIRE, so that save is refused and slot 2 stays empty;
        // the next FIRE dismisses the popup and the one after saves, updating both the label and
        // entries[2].
        Effects.inBattle = true;
        Emu.press(Emu.FIRE);
        Effects.inBattle = false;
        assertEquals("当前地图无法保存", popup());
        assertEquals("空", SaveScreen.label(2));
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals("稻花村 Lv1", SaveScreen.label(2));
        assertEquals("稻花村 Lv1", ((String[]) Emu.get(this.menu, "entries"))[2]);
        Emu.press(Emu.FIRE);
        assertEquals(1, get("mode"));
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.SOFT_RIGHT);

        Emu.press(Emu.DOWN);
        // The next option opens the shop as Effects.dialog on page 1, state 1; SOFT_RIGHT closes
        // it and the options cursor moves on to 2.
        Emu.press(Emu.FIRE);
        assertEquals(1, Emu.getInt(Effects.dialog, "page"));
        assertEquals(1, Emu.getInt(Effects.dialog, "state"));
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(Effects.dialog);
        Emu.press(Emu.DOWN);
        assertEquals(2, get("selected"));
    }

    @Test
    public void optionsVolumeHelpAndReturnToTitle() {
        Helper.volume = 60;
        this.page(4);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        // LEFT from 60 and FIRE store 50, one step of 10 down.
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertEquals(50, Helper.volume);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        int last = get("helpPageCount");
        assertEquals(((String[]) Emu.get(this.menu, "entries")).length / 7, last);
        String pages = "1 " + (last + 1);
        // The page text "1 N" is centred, so its left edge plus the width of "1" is where the
        // space starts; for example width 240, text width 30 and "1" 8 pixels wide give 113. The
        // scan looks there for any pixel with red above 0xC0 and blue below 0x80.
        int gap = (Emu.canvas.width - TextRenderer.width(pages)) / 2 + TextRenderer.width("1");
        int[] row = new int[TextRenderer.width(" ")];
        boolean slash = false;
        Image image = Emu.paint();
        for (int y = get("originY") + 184; y < get("originY") + 184 + Effects.lineHeight; y++) {
            image.getRGB(row, 0, row.length, gap, y, row.length, 1);
            for (int i = 0; i < row.length; i++) {
                slash |= (row[i] >> 16 & 0xFF) > 0xC0 && (row[i] & 0xFF) < 0x80;
            }
        }
        assertTrue("the page's slash stands in the gap", slash);
        // last + 1 DOWN presses end on helpPage last, so paging stops at the end; the final keys
        // leave for the title, GameCanvas state 1.
        for (int i = 0; i <= last; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(last, get("helpPage"));
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(1, GameCanvas.state);
    }
}
