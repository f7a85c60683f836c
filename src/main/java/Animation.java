import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

/**
 * A frame animation read from a .ani file of "@key=value|" fields: @image names the sheet, @w and
 * @h give the size of one frame and @frames the frames of each action. Row a of the sheet holds
 * the frames of action a, left to right. A null animation draws nothing and has one frame.
 */
public final class Animation {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int frames;

    public Animation(String path) {
        String text = Effects.canvas.readText(path);
        this.image = DrawUtil.loadImage(null, field(text, "@image"));
        this.frameWidth = Integer.parseInt(field(text, "@w"));
        this.frameHeight = Integer.parseInt(field(text, "@h"));
        this.frames = Integer.parseInt(field(text, "@frames"));
    }

    private static String field(String text, String key) {
        // The value runs from the first '=' after the key to the next '|', trimmed. If the key is
        // absent, the search for '=' starts at the beginning of the text.
        int start = text.indexOf("=", text.indexOf(key)) + 1;
        return text.substring(start, text.indexOf("|", start)).trim();
    }

    public static int frameCount(Animation anim, int action) {
        return anim == null ? 1 : anim.frames;
    }

    /**
     * Draws the frame with its top-left corner at (x, y), mirrored when flip is set.
     */
    public static void drawFrame(Animation anim, Graphics g, int x, int y, int action, int frame, boolean flip) {
        if (anim == null) {
            return;
        }
        // The frame number wraps with modulo, so any running counter can be passed in. Transform 2
        // is the MIDP mirror transform.
        DrawUtil.drawRegion(g, anim.image, frame % anim.frames * anim.frameWidth, action * anim.frameHeight, anim.frameWidth, anim.frameHeight, flip ? 2 : 0, x, y, 0);
    }

    /**
     * Draws the frame standing on (x, y): centred above that point, as characters stand.
     */
    public static void draw(Animation anim, Graphics g, int x, int y, int action, int frame, boolean flip) {
        if (anim == null) {
            return;
        }
        // For example, a 24 x 32 frame drawn at (100, 80) starts at (88, 48).
        drawFrame(anim, g, x - anim.frameWidth / 2, y - anim.frameHeight, action, frame, flip);
    }
}
