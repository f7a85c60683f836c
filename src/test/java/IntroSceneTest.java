/*
 * Drives IntroScene from GameCanvas state 0 with frame counts and key presses, reading its private
 * phase field. Each test starts from a fresh Emu.enter(0) and the getInstance singleton, and pins
 * the exact frame at which each phase, and then the canvas state, changes. It also checks how the
 * sound prompt's soft keys set Effects.enabled, Helper.volume and Effects.player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The intro as GameCanvas runs it: splash, sound prompt, the animated scene, then the main menu.
 */
public class IntroSceneTest {
    private IntroScene intro;

    @Before
    public void startIntro() {
        Emu.enter(0);
        this.intro = IntroScene.getInstance(Emu.canvas);
    }

    private int phase() {
        return Emu.getInt(this.intro, "phase");
    }

    @Test
    public void splashMovesOnAfterThirtyFramesOrConfirm() {
        // 28 frames keep the splash in phase 0 and the next frame moves it to 1; a fresh intro
        // then skips the wait with FIRE.
        Emu.frames(28);
        assertEquals(0, phase());
        Emu.frames(1);
        assertEquals(1, phase());

        this.startIntro();
        Emu.press(Emu.FIRE);
        assertEquals(1, phase());
    }

    @Test
    public void soundOnThenSceneHandsOverToMenu() {
        Helper.volume = 40;
        Emu.press(Emu.FIRE);
        Emu.press(Emu.UP);
        assertEquals("other keys leave the prompt up", 1, phase());
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(2, phase());
        assertTrue(Effects.enabled);
        assertEquals(100, Helper.volume);
        // Twelve frames after the sound choice reach phase 3; GameCanvas.state becomes 1 only on
        // the 82nd frame, and one frame later the canvas shows the menu singleton.
        Emu.frames(12);
        assertEquals(3, phase());
        Emu.frames(69);
        assertEquals(0, GameCanvas.state);
        Emu.frames(1);
        assertEquals(1, GameCanvas.state);
        Emu.frames(1);
        assertEquals(MenuScreen.getInstance(Emu.canvas), Emu.get(Emu.canvas, "screen"));
    }

    @Test
    public void soundOffStopsMusic() {
        Emu.press(Emu.FIRE);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(2, phase());
        assertFalse(Effects.enabled);
        assertEquals(null, Effects.player);
    }
}
