import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one full-screen canvas. Once shown, its own thread runs a frame about every 66 ms:
 * it starts the screen that state names (0 intro, 1 main menu, 2 game world), hands it the key
 * of this frame as one bit in keyCode, and paints it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Keypad 0 to 9 as key bits: 2, 4, 5, 6 and 8 double as up, left, fire, right and down.
     */
    private static final int[] KEYPAD = {0, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536};

    public static int keyCode = 0;
    public static int state = 0;
    /**
     * The main menu sets 0 to start a game; the canvas then enters the world and sets -1 again.
     */
    public static int mode = -1;
    /**
     * The save slot the main menu chose to load, or -1 for a new game.
     */
    public static int selectedSlot = -1;
    public static boolean lockInput = false;
    public static boolean menuOpen = false;
    public static boolean needsRedraw = false;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static boolean fullScreen = true;
    public static boolean showLogo = false;
    public static boolean smsCodeEnabled = false;
    public static String smsCodeSuffix = "";

    public GameMidlet midlet;
    public int width;
    public int height;
    public String[] slotNames = new String[3];
    public String aboutText;

    private GameScreen screen = null;
    private int shownState = -1;
    private int pendingKey = 0;
    private Thread thread = null;
    private boolean stopped = false;

    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is set before the size is read, because it changes the size.
        this.setFullScreenMode(fullScreen);
        this.width = this.getWidth();
        this.height = this.getHeight();
        // Set before any screen lays out text, since line spacing follows the font.
        Effects.lineHeight = font.getHeight();
        this.aboutText = this.readText("/about");
        for (int i = 0; i < 3; i++) {
            this.slotNames[i] = SaveScreen.label(i);
        }
        // Animation, the menus and the drawing helpers reach the canvas through Effects.canvas, so
        // it is set before the Effects instance exists.
        Effects.canvas = this;
        Effects.instance = new Effects();
    }

    protected void showNotify() {
        // showNotify runs every time the canvas is shown again; only the first call starts the
        // thread.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void run() {
        while (!this.stopped) {
            long start = System.currentTimeMillis();
            this.frame();
            this.repaint();
            this.serviceRepaints();
            // The thread sleeps for the rest of a 66 ms frame, about 15 frames a second. It sleeps
            // at least 1 ms when a frame ran long, so other threads still get a turn.
            long left = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame: enters the screen that state or mode asks for, then updates it with the key
     * pressed since the last frame. The key lasts this one frame.
     */
    synchronized void frame() {
        // Mode 0 is a one-time request; it is reset before the switch so the world is started
        // once.
        if (mode == 0) {
            mode = -1;
            state = 2;
        }
        if (state != this.shownState) {
            this.enter(state);
        }
        // Only the last key pressed since the previous frame is seen. keyCode is 0 outside update,
        // so paint never sees a key.
        keyCode = this.pendingKey;
        this.pendingKey = 0;
        this.screen.update();
        keyCode = 0;
        Effects.frame++;
    }

    private void enter(int next) {
        // Key presses are dropped while a screen is loading, so no key from before the switch
        // reaches the new screen.
        lockInput = true;
        if (next == 0) {
            IntroScene intro = IntroScene.getInstance(this);
            intro.loadImages();
            this.screen = intro;
        } else if (next == 1) {
            IntroScene.getInstance(this).releaseImages();
            MenuScreen menu = MenuScreen.getInstance(this);
            menu.reset();
            menu.load();
            this.screen = menu;
        } else {
            Effects.instance.start(selectedSlot);
            // The slot is used once; a later entry to the world starts a new game unless the menu
            // sets the slot again.
            selectedSlot = -1;
            this.screen = Effects.instance;
        }
        this.shownState = next;
        lockInput = false;
    }

    /**
     * Synchronized with frame, so paint never runs in the middle of an update or a screen switch.
     */
    protected synchronized void paint(Graphics g) {
        if (this.screen != null) {
            g.setFont(font);
            this.screen.paint(g);
        }
    }

    protected void sizeChanged(int w, int h) {
        this.width = w;
        this.height = h;
        if (this.screen != null) {
            this.screen.sizeChanged(w, h);
        }
    }

    protected void keyPressed(int code) {
        int bit = 0;
        // Keypad digits get their keypad bit even when the device also reports a game action for
        // them.
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            bit = KEYPAD[code - KEY_NUM0];
        } else if (code == -6) {
            bit = 32;
        } else if (code == -7) {
            bit = 64;
        } else {
            switch (this.getGameAction(code)) {
                case UP:
                    bit = 1;
                    break;
                case DOWN:
                    bit = 2;
                    break;
                case LEFT:
                    bit = 4;
                    break;
                case RIGHT:
                    bit = 8;
                    break;
                case FIRE:
                    bit = 16;
                    break;
            }
        }
        // One key per frame: a later press before the frame replaces an earlier one.
        if (!lockInput && bit != 0) {
            this.pendingKey = bit;
        }
    }

    /**
     * Reads a UTF-8 resource into a string, or returns "" when it cannot be read.
     */
    public String readText(String path) {
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public void refresh() {
        this.repaint();
    }

    public void clearKey() {
        keyCode = 0;
    }

    /**
     * Writes the game in progress to slot 0, the autosave; does nothing before a game started.
     */
    public void saveGame() {
        if (Effects.hero != null) {
            new SaveScreen(Effects.instance, this).save(0);
        }
    }

    /**
     * Stops the frame thread and the music and ends the MIDlet, once.
     */
    public void shutdown() {
        if (this.stopped) {
            return;
        }
        this.stopped = true;
        // play(-1) closes the player and turns music off before the MIDlet ends.
        Effects.instance.play((byte) -1, 0);
        this.midlet.notifyDestroyed();
    }
}
