/*
 * Starts games from the main menu and checks the world screen, the keys that open each menu, the
 * way back to the title and music gating. It also checks two loaders the world is built from: pet
 * file blocks and map objects. Pixel checks read the painted frame at fixed points, so any change
 * of art or layout shows up there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A new game started from the main menu: the world, its menus, the way back to the title, the
 * music, and the data the world is built from.
 */
public class WorldTest {
    /**
     * Reads one pixel and masks off alpha, so comparisons use 24-bit RGB.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void newGameShowsMapObjectsAndHud() {
        // A new game reaches world state 2 with Effects.instance as the screen, six sprites and
        // the first map's name, and every data table has more than one row.
        Emu.newGame();
        assertEquals(2, GameCanvas.state);
        assertEquals(Effects.instance, Emu.get(Emu.canvas, "screen"));
        assertEquals(6, Effects.sprites.size());
        assertEquals("稻花村", Effects.currentMapName);
        assertTrue(ItemInfo2.items.length > 1 && TaskTable.rows.length > 1 && GameState.templates.length > 1 && SkillIcons.skills.length > 1 && PetLoader.pets.length > 1);
        Image frame = Emu.paint();
        assertEquals(0x2E6B2E, pixel(frame, 40, 70));
        assertEquals(0x5A8A3A, pixel(frame, 200, 130));
        assertEquals(0xE0C090, pixel(frame, 120, 160));
        assertEquals(0x203040, pixel(frame, 2, Emu.canvas.height - 2));
    }

    @Test
    public void eachMenuOpensAndClosesWithItsKey() {
        Emu.newGame();
        // SOFT_LEFT opens the character menu and SOFT_RIGHT closes it; with no menu open,
        // SOFT_RIGHT opens the pause dialog and pressing it again closes it.
        Emu.press(Emu.SOFT_LEFT);
        assertNotNull(Emu.get(Effects.class, "menu"));
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(Emu.get(Effects.class, "menu"));
        Emu.press(Emu.SOFT_RIGHT);
        assertNotNull(Effects.dialog);
        Emu.press(Emu.SOFT_RIGHT);
        assertNull(Effects.dialog);
    }

    @Test
    public void returnToTitleThenANewGameStartsAfresh() {
        Emu.newGame();
        // Gold set to 7 marks the old game; the pause menu's last entry and a confirm lead to the
        // title, and a new game started after the 30-frame fade-in has 3000 gold again.
        Effects.gold = 7;
        Emu.press(Emu.SOFT_RIGHT);
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        Emu.frames(1);
        assertEquals(MenuScreen.getInstance(Emu.canvas), Emu.get(Emu.canvas, "screen"));
        Emu.frames(30);
        Emu.press(Emu.FIRE);
        Emu.frames(1);
        assertEquals(Effects.instance, Emu.get(Emu.canvas, "screen"));
        assertEquals(3000, Effects.gold);
    }

    @Test
    public void musicIsGatedStoppedAndResumed() {
        Emu.newGame();
        assertNotNull(Effects.player);
        // play(-1, 0) stops music and disables it, play(0, -1) while disabled creates no player,
        // and play(-99, -1) enables music again and starts track 1.
        Effects.instance.play((byte) -1, 0);
        assertNull(Effects.player);
        assertFalse(Effects.enabled);
        Effects.instance.play((byte) 0, -1);
        assertNull(Effects.player);
        Effects.instance.play((byte) -99, -1);
        assertTrue(Effects.enabled);
        assertNotNull(Effects.player);
        assertEquals(1, Emu.getInt(Effects.class, "lastTrack"));
    }

    @Test
    public void musicTurnedOffAtTheIntroStaysOffInTheWorld() {
        Emu.menu();
        // Music turned off before the game starts stays off once the world is entered.
        Effects.instance.play((byte) -1, 0);
        Emu.press(Emu.FIRE);
        Emu.frames(1);
        assertEquals(2, GameCanvas.state);
        assertNull(Effects.player);
    }

    @Test
    public void petFileBlocksFillTheirFields() {
        Emu.start();
        // Two pet blocks are read; the first fills every field and its cell list, while the second
        // has no cells and leaves cells null.
        PetLoader.loadPets();
        assertEquals(2, PetLoader.pets.length);
        ConfigData fox = PetLoader.pets[0];
        assertEquals("灵狐", fox.name);
        assertArrayEquals(new int[]{1, 1, 3, 0, 60, 30, 8, 6, 4, 5}, new int[]{fox.count, fox.level, fox.value, fox.kind, fox.attack, fox.defense, fox.speed, fox.cooldown, fox.range, fox.duration});
        assertArrayEquals(new int[][]{{1, 10}, {2, 20}}, fox.cells);
        assertEquals("火鸟", PetLoader.pets[1].name);
        assertEquals(90, PetLoader.pets[1].attack);
        assertNull(PetLoader.pets[1].cells);
    }

    @Test
    public void mapObjectsSnapToFourAndSomeTypesStartHidden() {
        Emu.newGame();
        MapData map = new MapData();
        map.objects = new int[][]{{0, 1, 0, 2, 7, 24, 32}, {3, 2, 0, 1, -1, 48, 40}, {5, 1, 0, 1, -1, 24, 32}};
        Effects.mapData = map;
        // The object placed at (13, 18) snaps down to (12, 16), multiples of four, and takes its
        // frame, layer, group and size from row 0; the objects built from the other two rows start
        // hidden.
        MapObject tree = new MapObject(Effects.instance, 0, 1, 0, 13, 18);
        assertArrayEquals(new int[]{12, 16, 12, 16, 1, 2, 7, 24, 32}, new int[]{tree.x, tree.y, tree.alignedX, tree.alignedY, tree.frame, tree.layer, tree.group, tree.width, tree.height});
        assertTrue(tree.visible && tree.solid);
        assertFalse(new MapObject(Effects.instance, 1, 0, 1, 0, 0).visible);
        assertFalse(new MapObject(Effects.instance, 2, 0, 2, 0, 0).visible);
    }
}
