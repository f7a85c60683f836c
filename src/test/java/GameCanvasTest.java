/*
 * Checks that keyPressed turns each key into one bit of pendingKey, that a press is dropped while
 * lockInput is set, and that a press reaches a screen's update as GameCanvas.keyCode for one frame
 * only.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Key presses become one bit of GameCanvas.keyCode for one frame.
 */
public class GameCanvasTest {
    @Test
    public void eachKeyIsOneBitForOneFrame() {
        GameCanvas canvas = Emu.start();
        int[] codes = {Emu.UP, Emu.DOWN, Emu.LEFT, Emu.RIGHT, Emu.FIRE, Emu.SOFT_LEFT, Emu.SOFT_RIGHT, '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        // Key '0' has no bit in this table.
        int[] bits = {1, 2, 4, 8, 16, 32, 64, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 0};
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
            assertEquals("key " + codes[i], bits[i], Emu.getInt(canvas, "pendingKey"));
            // The field is cleared after each key so the next assertion sees only that key's bit.
            Emu.set(canvas, "pendingKey", 0);
        }
        GameCanvas.lockInput = true;
        canvas.keyPressed(Emu.FIRE);
        GameCanvas.lockInput = false;
        assertEquals(0, Emu.getInt(canvas, "pendingKey"));

        final java.util.Vector seen = new java.util.Vector();
        Emu.set(canvas, "screen", new GameScreen() {
            public void update() {
                seen.addElement(new Integer(GameCanvas.keyCode));
            }

            public void paint(javax.microedition.lcdui.Graphics g) {
            }

            public void sizeChanged(int w, int h) {
            }
        });
        int state = GameCanvas.state;
        Emu.set(canvas, "shownState", state);
        canvas.keyPressed(Emu.FIRE);
        Emu.frames(2);
        // The first frame sees FIRE's bit, 16, and the next one sees no key.
        assertEquals(new Integer(16), seen.elementAt(0));
        assertEquals(new Integer(0), seen.elementAt(1));
        // Setting it to -1 makes the next frame start the state's real screen again, as Emu.enter
        // does.
        Emu.set(canvas, "shownState", -1);
    }
}
