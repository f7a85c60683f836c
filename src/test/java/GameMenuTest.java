/*
 * Drives the pause menu with key presses from a freshly started game, reaching each page by moving
 * down from the top entry and confirming. The open helper returns Effects.dialog, and most checks
 * read that menu's private fields by name through Emu.get and Emu.getInt, so renaming a field
 * breaks these tests. The shop test checks that confirming every row changes no gold, soul or hero
 * level and claims no reward, and that the refusal and reward texts land in Effects' message
 * field. The other tests cover the map cursor, the music settings that apply only on confirm,
 * saving, help paging and the last page's prompt.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause menu, opened in the world with the right soft key, page by page.
 */
public class GameMenuTest {
    /**
     * Each call starts a new game, so no test inherits menu state; page counts DOWN presses from
     * the first entry, so open(0) confirms the first entry and open(6) the seventh.
     */
    private GameMenu open(int page) {
        Emu.newGame();
        Emu.press(Emu.SOFT_RIGHT);
        for (int i = 0; i < page; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
        return Effects.dialog;
    }

    /**
     * Reads Effects' private static message field by name, which holds the text the game last
     * showed.
     */
    private static Object message() {
        return Emu.get(Effects.class, "message");
    }

    @Test
    public void pageZeroClosesTheMenu() {
        this.open(0);
        assertNull(Effects.dialog);
        assertFalse(GameCanvas.menuOpen);
    }

    @Test
    public void shopRowsWrapAndPurchasesStayUnpaid() {
        GameMenu menu = this.open(1);
        // Six shop rows: UP on row 0 wraps to 5, and DOWN from 5 wraps back to 0.
        Emu.press(Emu.UP);
        assertEquals(5, Emu.getInt(menu, "selectedRow"));
        Emu.press(Emu.DOWN);
        assertEquals(0, Emu.getInt(menu, "selectedRow"));
        // Gold and soul are captured before each row is confirmed once, so any charge would show
        // as a difference in the asserts below.
        int gold = Effects.gold;
        int soul = Effects.soul;
        for (int row = 0; row < 6; row++) {
            Emu.press(Emu.FIRE);
            Emu.press(Emu.DOWN);
        }
        assertEquals(gold, Effects.gold);
        assertEquals(soul, Effects.soul);
        assertEquals(1, Effects.hero.level);
        assertFalse(SmsSender.isClaimed(0));

        // Six FIRE and DOWN pairs bring the cursor back to row 0, so this DOWN lands on row 1;
        // with the hero at maxLevel that row refuses with the max-level text, and UP then returns
        // to row 0, whose text is SmsSender's reward message for index 0.
        Emu.press(Emu.DOWN);
        Effects.hero.level = Effects.hero.maxLevel;
        Emu.press(Emu.FIRE);
        assertEquals("已到达最高等级", message());
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        assertEquals(SmsSender.getRewardMessage(0), message());
        assertEquals(gold, Effects.gold);
    }

    @Test
    public void mapPageMarksNodesAndTheCursorStaysOnThem() {
        GameMenu menu = this.open(2);
        int[][] nodes = (int[][]) Emu.get(menu, "mapNodes");
        assertArrayEquals(new int[][]{{16, 1, 1, 1, -1}, {11, 1, 2, 0, 1}, {12, 0, 1, 0, 2}, {7, 1, 0, 0, 0}, {17, 2, 1, 0, 0}}, nodes);
        // The two RIGHTs and the UP end at mapX 2, mapY 1, so at least one of those presses leaves
        // the cursor where it was; LEFT and UP then do move it, to mapY 0.
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.UP);
        assertEquals(2, Emu.getInt(menu, "mapX"));
        assertEquals(1, Emu.getInt(menu, "mapY"));
        Emu.press(Emu.LEFT);
        Emu.press(Emu.UP);
        assertEquals(0, Emu.getInt(menu, "mapY"));
    }

    @Test
    public void musicPageAppliesOnlyOnConfirm() {
        // Volume starts at 50 so a change is visible; SOFT_RIGHT cancels and leaves volume and
        // music untouched, while the two FIREs end with volume 40, music off and the page's state
        // back to 0.
        Helper.volume = 50;
        GameMenu menu = this.open(3);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(50, Helper.volume);
        assertTrue(Effects.enabled);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals(40, Helper.volume);
        assertFalse(Effects.enabled);
        assertEquals(0, Emu.getInt(menu, "state"));
    }

    @Test
    public void savePageSavesTheSlotOrRefusesOnABlockedMap() {
        Emu.start();
        Emu.clearSlot(1);
        this.open(4);
        Emu.press(Emu.DOWN);
        // The block flag is set only around one FIRE, so that press is refused and leaves the slot
        // empty, and the next FIRE saves; the new name then appears in canvas.slotNames,
        // SaveScreen.label and the dialog's lines.
        Effects.mapSaveBlocked = true;
        Emu.press(Emu.FIRE);
        Effects.mapSaveBlocked = false;
        assertEquals("当前地图无法保存", message());
        assertEquals("空", SaveScreen.label(1));
        Emu.press(Emu.FIRE);
        assertEquals("稻花村 Lv1", Emu.canvas.slotNames[1]);
        assertEquals("稻花村 Lv1", SaveScreen.label(1));
        assertEquals("稻花村 Lv1", ((String[]) Emu.get(Effects.dialog, "lines"))[1]);
    }

    @Test
    public void helpShowsPagesOfTwelveLines() {
        GameMenu menu = this.open(5);
        String[] lines = (String[]) Emu.get(menu, "lines");
        // lines.length / 12 is the last page index, for example 30 lines give pages 0 to 2; last >
        // 0 ensures at least two pages, so pressing DOWN last + 2 times checks the cursor stops at
        // last, and one UP gives last - 1.
        int last = lines.length / 12;
        assertTrue(last > 0);
        for (int i = 0; i < last + 2; i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(last, Emu.getInt(menu, "cursor"));
        Emu.press(Emu.UP);
        assertEquals(last - 1, Emu.getInt(menu, "cursor"));
    }

    @Test
    public void promptCancelReturnsToThePages() {
        GameMenu menu = this.open(6);
        // FIRE on this page returns the menu's state to 0 and leaves GameCanvas.state at 2, the
        // world state that newGame set.
        Emu.press(Emu.FIRE);
        assertEquals(0, Emu.getInt(menu, "state"));
        assertEquals(2, GameCanvas.state);
    }
}
