/*
 * Runs a timed intro sequence: a prompt and logo, a title screen with two corner buttons, a short
 * still scene, then a three-slot animation, after which it sets GameCanvas.state to 1. The byte
 * phase selects both the update logic and the paint branch, and the static frame counter times
 * each phase. loadImages must run first, because it loads every image, computes the centring
 * origin and moves phase from -1 to 0. update advances the timers and then reads
 * GameCanvas.keyCode, and paint draws whatever phase has been reached.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene implements GameScreen {
    private static IntroScene instance = null;
    private GameCanvas game = null;

    /**
     * Stays -1 until loadImages runs; with -1, update does nothing and paint only clears the
     * screen to black.
     */
    private byte phase = -1;
    /**
     * These three flags are set during phase 3 (firstHit at frame 20, secondHit at 35,
     * sceneSkipped at 40), and each one makes paint swap one animated slot for a still image.
     */
    private boolean sceneSkipped = false;
    private boolean firstHit = false;
    private boolean secondHit = false;
    private Image title;
    private Image showPrompt;
    private Image sideButton;
    private Image footer;
    private Image logo;
    private Image background = null;
    private Image[] characters = null;
    private Image skillIcon;
    private Image itemIcon;
    private Image faceSad;
    private Image faceHappy;
    private int originX = 0;
    private int originY = 0;
    /**
     * Static, so it is shared by every instance; loadImages and the moves into phases 2 and 3
     * reset it to 0.
     */
    private static int frame = 0;

    public IntroScene() {
    }

    /**
     * Also resets the counters and flags, so calling it again restarts the sequence from phase 0.
     */
    public final void loadImages() {
        this.game.height = this.game.getHeight();
        this.game.width = this.game.getWidth();
        this.title = DrawUtil.loadImage(this.title, "/g/10.png");
        this.showPrompt = DrawUtil.loadImage(this.showPrompt, "/g/show.png");
        this.sideButton = DrawUtil.loadImage(this.sideButton, "/g/12.png");
        this.footer = DrawUtil.loadImage(this.footer, "/g/11.png");
        this.logo = DrawUtil.loadImage(this.logo, "/g/9.png");
        this.background = DrawUtil.loadImage(this.background, "/g/bg.png");
        frame = 0;
        this.sceneSkipped = false;
        this.firstHit = false;
        this.secondHit = false;
        // Centres the background: the subtraction binds tighter than the shift, so a width of 240
        // and a background 176 wide give (240 - 176) >> 1 = 32, and a wider background gives a
        // negative origin.
        this.originX = this.game.width - this.background.getWidth() >> 1;
        this.originY = this.game.height - this.background.getHeight() >> 1;
        this.characters = new Image[3];
        this.characters[0] = DrawUtil.loadImage(this.characters[0], "/g/2.png");
        this.characters[1] = DrawUtil.loadImage(this.characters[1], "/g/3.png");
        this.characters[2] = DrawUtil.loadImage(this.characters[2], "/g/4.png");
        this.skillIcon = DrawUtil.loadImage(this.skillIcon, "/g/6.png");
        this.itemIcon = DrawUtil.loadImage(this.itemIcon, "/g/5.png");
        this.faceSad = DrawUtil.loadImage(this.faceSad, "/g/7.png");
        this.faceHappy = DrawUtil.loadImage(this.faceHappy, "/g/8.png");
        // Set last, so update and paint see phase 0 only once every image has been assigned.
        this.phase = 0;
    }

    /**
     * Only the canvas from the first call is kept; later calls return the same instance even when
     * given another canvas.
     */
    public static IntroScene getInstance(GameCanvas canvas) {
        if (instance == null) {
            instance = new IntroScene(canvas);
        }

        return instance;
    }

    private IntroScene(GameCanvas canvas) {
        this.game = canvas;
    }

    /**
     * Drops the image references; loadImages must run again before paint draws any phase from 0 to
     * 3.
     */
    public final void releaseImages() {
        this.title = null;
        this.showPrompt = null;
        this.sideButton = null;
        this.footer = null;
        this.logo = null;
        this.background = null;
        this.characters = null;
        this.skillIcon = null;
        this.itemIcon = null;
        this.faceSad = null;
        this.faceHappy = null;
    }

    /**
     * The timers run before the keys are read, so a phase that the timer advances in one tick has
     * its keys handled under the new phase in that same tick.
     */
    public final void update() {
        if (this.phase == 0) {
            ++frame;
            // frame starts at 0, so phase 0 moves to 1 by itself after 30 ticks unless a key does
            // it sooner; phase 1 then has no timer and waits for a key.
            if (frame % 30 == 0) {
                ++this.phase;
            }
        }

        if (this.phase == 2) {
            ++frame;
            // Phase 2 lasts 12 ticks, counted from the frame = 0 set by the key press that ended
            // phase 1, and then restarts the count for phase 3.
            if (frame == 12) {
                frame = 0;
                ++this.phase;
            }
        } else if (this.phase == 3) {
            // Phase 3 timeline: at frame 20 the middle slot freezes, at 35 the right slot, at 40
            // the left slot, and at 70 control passes on.
            ++frame;
            if (frame == 20) {
                this.firstHit = true;
            } else if (frame == 35) {
                this.secondHit = true;
            } else if (frame == 40) {
                this.sceneSkipped = true;
            } else if (frame == 70) {
                // Effect 0 plays only when sound was switched on in phase 1.
                if (Effects.enabled) {
                    Effects.instance.play((byte) 0, -1);
                }

                GameCanvas.state = 1;
            }
        }

        if (GameCanvas.keyCode != 0) {
            if (this.phase == 0) {
                switch (GameCanvas.keyCode) {
                    case 16:
                    // Any of key codes 16, 32 or 4096 skips the wait; the increment then falls
                    // into default, which does nothing more.
                    case 32:
                    case 4096:
                        ++this.phase;
                    default:
                        break;
                }
            } else if (this.phase == 1) {
                switch (GameCanvas.keyCode) {
                    // Key 32 switches sound on, saves volume 100 and plays effect 2; key 64
                    // switches it off. Both go on to phase 2 with frame reset.
                    case 32:
                        ++this.phase;
                        Helper.saveVolume(100);
                        Effects.instance.play((byte) 2, 1);
                        Effects.enabled = true;
                        frame = 0;
                        break;
                    case 64:
                        ++this.phase;
                        Effects.instance.play((byte) -1, 0);
                        Effects.enabled = false;
                        frame = 0;
                }
            }

            // Clearing the key makes each press count for one tick only.
            this.game.clearKey();
        }

    }

    /**
     * Clears the whole screen to black each time, then draws the current phase; phase -1 falls
     * through the switch and shows black only.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.game.width, this.game.height);
        switch (this.phase) {
            case 1:
                graphics.drawImage(this.title, this.game.width - this.title.getWidth() >> 1, this.game.height - 50, 0);
                DrawUtil.drawImagePart(graphics, this.sideButton, 0, this.game.height - 17, 40, 17, 0);
                DrawUtil.drawImagePart(graphics, this.sideButton, this.game.width - 40, this.game.height - 17, 40, 17, 1);
                // falls through: phase 1 also shows the prompt and logo
            case 0:
                // Centres the prompt in the band above the logo: with a height of 320 the logo
                // sits at y = 135, and a prompt 20 high goes at (135 - 20) / 2 = 57.
                graphics.drawImage(this.showPrompt, (this.game.width - this.showPrompt.getWidth()) / 2, (this.game.height / 2 - 25 - this.showPrompt.getHeight()) / 2, 0);
                graphics.drawImage(this.logo, (this.game.width - this.logo.getWidth()) / 2, this.game.height / 2 - 25, 0);
                break;
            case 2:
                graphics.drawImage(this.background, this.originX, this.originY, 0);
                graphics.drawImage(this.logo, this.originX + 47, this.originY + 83, 0);
                graphics.drawImage(this.skillIcon, this.originX + 96, this.originY + 90, 0);
                graphics.drawImage(this.itemIcon, this.originX + 147, this.originY + 90, 0);
                break;
            case 3:
                graphics.drawImage(this.background, this.originX, this.originY, 0);
                if (this.sceneSkipped) {
                    graphics.drawImage(this.faceSad, this.originX + 47, this.originY + 66, 0);
                } else {
                    // The three slots show the three character frames in turn; at frame 4 they
                    // show images 1, 2 and 0, so the images rotate one slot on each tick.
                    graphics.drawImage(this.characters[frame % 3], this.originX + 43, this.originY + 70, 0);
                }

                if (this.firstHit) {
                    graphics.drawImage(this.logo, this.originX + 98, this.originY + 81, 0);
                } else {
                    graphics.drawImage(this.characters[(frame + 1) % 3], this.originX + 95, this.originY + 70, 0);
                }

                if (this.secondHit) {
                    graphics.drawImage(this.faceHappy, this.originX + 148, this.originY + 86, 0);
                } else {
                    graphics.drawImage(this.characters[(frame + 2) % 3], this.originX + 147, this.originY + 70, 0);
                }
        }

    }

    public final void sizeChanged(int w, int h) {
    }
}
