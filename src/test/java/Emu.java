import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * Starts MicroEmulator's headless device once and creates the game's MIDlet without showing it,
 * so no frame thread runs: tests step the canvas one frame at a time.
 */
final class Emu {
    /**
     * GameCanvas turns these codes, in this order, into keyCode bits 1, 2, 4, 8, 16, 32 and 64.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas canvas;

    static synchronized GameCanvas start() {
        if (canvas == null) {
            // Set before the emulator starts, so that no window opens.
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--resizableDevice", "240", "320"});
            new GameMidlet();
            // The canvas is taken from Effects once the MIDlet has been built.
            canvas = Effects.canvas;
        }
        return canvas;
    }

    /**
     * Opens the main menu afresh, faded in.
     */
    static MenuScreen menu() {
        enter(1);
        // With the frame run by enter, this makes 30 frames in all.
        frames(29);
        return MenuScreen.getInstance(canvas);
    }

    /**
     * Starts the screen of the state afresh.
     */
    static void enter(int state) {
        start();
        GameCanvas.state = state;
        set(canvas, "shownState", -1);
        frames(1);
    }

    /**
     * Deletes the slot's record store and shows the slot empty.
     */
    static void clearSlot(int slot) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("save" + slot);
        } catch (Exception e) {
        }
        canvas.slotNames[slot] = SaveScreen.label(slot);
    }

    /**
     * Starts a new game from the main menu's first entry.
     */
    static void newGame() {
        menu();
        Effects.enabled = true;
        press(FIRE);
        // A second frame runs after the press's own frame.
        frames(1);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.frame();
        }
    }

    /**
     * Presses the key, runs its frame and paints it.
     */
    static void press(int key) {
        canvas.keyPressed(key);
        canvas.frame();
        paint();
    }

    static Image paint() {
        Image image = Image.createImage(canvas.width, canvas.height);
        canvas.paint(image.getGraphics());
        return image;
    }

    static Object get(Object owner, String name) {
        try {
            // A Class owner reads a static field. Only fields declared in that exact class are
            // found.
            Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            // The owner's own class is used, so fields of superclasses are not found.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object owner, String name) {
        // Works for any numeric field type.
        return ((Number) get(owner, name)).intValue();
    }
}
