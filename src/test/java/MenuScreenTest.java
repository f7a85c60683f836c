/*
 * Drives MenuScreen from GameCanvas state 1, using Emu.enter(1) and the getInstance singleton. The
 * choose helper waits 30 frames for the fade-in, steps DOWN to an entry and confirms, and the menu
 * must then be active. The tests read private fields by name: selected, phase, flowers, volume,
 * subIndex, options, credits, and the canvas's stopped flag. They cover the fade-in and wrapping,
 * the help and about text, volume, connect and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu and its sub-screens, run frame by frame through GameCanvas.
 */
public class MenuScreenTest {
    private MenuScreen menu;

    @Before
    public void openMenu() {
        Emu.enter(1);
        this.menu = MenuScreen.getInstance(Emu.canvas);
    }

    private int selected() {
        return Emu.getInt(this.menu, "selected");
    }

    private void choose(int entry) {
        // Keys are ignored until the 30-frame fade-in ends; the loop relies on DOWN wrapping, so
        // it stops for any of the seven entries.
        Emu.frames(30);
        while (selected() != entry) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
        assertTrue((Boolean) Emu.get(this.menu, "active"));
    }

    private boolean active() {
        return (Boolean) Emu.get(this.menu, "active");
    }

    @Test
    public void fadesInWithDriftingFlowersThenWrapsOverSevenEntries() {
        int[][] flowers = (int[][]) Emu.get(this.menu, "flowers");
        // The first flower's position is taken before the frames run, so the test can see that it
        // moved; after 30 frames phase is 99.
        int x = flowers[0][0];
        int y = flowers[0][1];
        Emu.press(Emu.DOWN);
        assertEquals("keys wait for the fade-in", 0, selected());
        Emu.frames(30);
        assertEquals(99, Emu.getInt(this.menu, "phase"));
        assertTrue(flowers[0][0] != x || flowers[0][1] != y);
        // UP on entry 0 wraps to 6, DOWN wraps back to 0 and RIGHT also advances.
        Emu.press(Emu.UP);
        assertEquals(6, selected());
        Emu.press(Emu.DOWN);
        assertEquals(0, selected());
        Emu.press(Emu.RIGHT);
        assertEquals(1, selected());
    }

    @Test
    public void helpAndAboutScrollAndGoBack() {
        for (int entry = 4; entry <= 5; entry++) {
            this.openMenu();
            this.choose(entry);
            Emu.paint();
            Emu.press(Emu.DOWN);
            Emu.press(Emu.DOWN);
            Emu.press(Emu.UP);
            String[] lines = (String[]) Emu.get(this.menu, "options");
            // room is how many lines fit below a 20-pixel margin; after DOWN, DOWN, UP, subIndex
            // is 1 if the text overflows and 0 otherwise, for example 10 lines with room 8 give 1
            // and 5 lines give 0.
            int room = (Emu.canvas.height - 20) / Effects.lineHeight;
            assertEquals(Math.min(1, Math.max(0, lines.length - room)), Emu.getInt(this.menu, "subIndex"));
            Emu.press(Emu.SOFT_RIGHT);
            assertFalse(active());
        }
    }

    @Test
    public void volumeStepsByTenWithinBoundsAndOnlyConfirmKeepsIt() {
        Helper.volume = 50;
        // Music is switched off before the screen opens; eight RIGHTs from 50 stop at 100, and
        // LEFT then cancel leaves Helper.volume at 50.
        Effects.instance.play((byte) -1, 0);
        this.choose(3);
        for (int i = 0; i < 8; i++) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals(100, Emu.getInt(this.menu, "volume"));
        Emu.press(Emu.LEFT);
        Emu.press(Emu.SOFT_RIGHT);
        assertFalse(active());
        assertEquals(50, Helper.volume);

        Emu.press(Emu.FIRE);
        // Twelve LEFTs stop at 0; RIGHT and confirm store 10, which turns music back on with track
        // 0 and a new player.
        for (int i = 0; i < 12; i++) {
            Emu.press(Emu.LEFT);
        }
        assertEquals(0, Emu.getInt(this.menu, "volume"));
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        assertFalse(active());
        assertEquals(10, Helper.volume);
        assertTrue("confirm above 0 turns music back on", Effects.enabled);
        assertEquals(0, Emu.getInt(Effects.class, "lastTrack"));
        assertNotNull(Effects.player);

        // Lowering 10 to 0 and confirming turns music off and drops the player.
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.FIRE);
        assertFalse(Effects.enabled);
        assertNull(Effects.player);

        Helper.saveVolume(70);
        Emu.press(Emu.FIRE);
        assertEquals("the screen starts from the volume set in the game", 70, Emu.getInt(this.menu, "volume"));
    }

    @Test
    public void connectConfirmsOrGoesBack() {
        // SOFT_RIGHT backs out of connect, FIRE reopens it, and confirming closes the screen with
        // the canvas still in state 1.
        this.choose(2);
        Emu.press(Emu.SOFT_RIGHT);
        assertFalse(active());
        Emu.press(Emu.FIRE);
        assertTrue(active());
        Emu.press(Emu.FIRE);
        assertFalse(active());
        assertEquals(1, GameCanvas.state);
    }

    @Test
    public void exitReturnsOrShowsCreditsWhoseBackEndsTheMidlet() {
        this.choose(6);
        // SOFT_LEFT backs out of exit; reopening and pressing SOFT_RIGHT shows five credit lines,
        // and SOFT_RIGHT on the credits sets the canvas's stopped flag.
        Emu.press(Emu.SOFT_LEFT);
        assertFalse(active());
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue((Boolean) Emu.get(this.menu, "showingCredits"));
        String[] credits = (String[]) Emu.get(this.menu, "credits");
        assertEquals(5, credits.length);
        assertFalse((Boolean) Emu.get(Emu.canvas, "stopped"));
        Emu.press(Emu.SOFT_RIGHT);
        assertTrue((Boolean) Emu.get(Emu.canvas, "stopped"));
        // The flag is cleared again so later tests that use Emu.canvas do not start stopped.
        Emu.set(Emu.canvas, "stopped", false);
    }
}
