import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by every screen: image regions and cells, translucent panels, text with
 * a shadow, wrapped text and lists, and the random numbers the screens use. A null image or text
 * draws nothing.
 */
public final class DrawUtil {
    /**
     * Set by the about screen: drawList then shows a scroll bar beside a list longer than its
     * box.
     */
    public static boolean scrolling = false;

    /**
     * The one generator behind both random and range.
     */
    private static final Random rand = new Random();

    /**
     * The name that showIcon asked for; the world draws it over the frame being painted.
     */
    static String icon = null;

    public static void showIcon(String name) {
        icon = name;
    }

    /**
     * Returns 0 to n - 1.
     */
    public static int random(int n) {
        // n must be above zero, or nextInt throws.
        return rand.nextInt(n);
    }

    /**
     * Returns low to high, both included.
     */
    public static int range(int low, int high) {
        // For example, range(3, 5) gives 3, 4 or 5. high must not be below low.
        return low + random(high - low + 1);
    }

    /**
     * Returns old when it is already loaded, else the image at path, or null when there is none.
     */
    public static Image loadImage(Image old, String path) {
        // Callers pass the field that holds the image and keep the result, so each image is loaded
        // once.
        if (old != null) {
            return old;
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // A missing image gives null, which every drawing helper here skips.
            return null;
        }
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    public static void drawPart(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        drawRegion(g, img, sx, sy, w, h, 0, x, y, 0);
    }

    /**
     * Draws cell number cell of an image cut into w x h cells, counted left to right, then down.
     */
    public static void drawImagePart(Graphics g, Image img, int x, int y, int w, int h, int cell) {
        if (img == null) {
            return;
        }
        // For example, a 64-pixel-wide sheet of 16 x 16 cells has 4 columns, so cell 6 is taken
        // from (32, 16).
        int columns = img.getWidth() / w;
        drawRegion(g, img, cell % columns * w, cell / columns * h, w, h, 0, x, y, 0);
    }

    /**
     * drawImagePart inside the clip box, which is restored afterwards.
     */
    public static void drawDigitClip(Graphics g, Image img, int x, int y, int w, int h, int cell, int clipX, int clipY, int clipW, int clipH) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        // setClip replaces the clip rather than intersecting it, so the caller's clip is saved
        // first and put back after.
        g.setClip(clipX, clipY, clipW, clipH);
        drawImagePart(g, img, x, y, w, h, cell);
        g.setClip(oldX, oldY, oldW, oldH);
    }

    /**
     * Fills the box with a colour whose top byte is its opacity.
     */
    public static void fillPanel(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // fillRect would ignore the alpha byte, so the colour is blended through drawRGB. One row
        // of w pixels is built and drawn h times; 0x80000000, for example, is half-transparent
        // black.
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int i = 0; i < h; i++) {
            g.drawRGB(row, 0, w, x, y + i, w, 1, true);
        }
    }

    /**
     * The opaque backdrop of the menu's sub-screens and notices.
     */
    public static void fillBackdrop(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xCAFFC7);
        g.fillRect(x, y, w, h);
        g.setColor(0x3E6F88);
        // drawRect covers one pixel more than its size, hence w - 1 and h - 1.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Draws the text in the current colour, without its colour marks.
     */
    public static void drawText(Graphics g, String s, int x, int y) {
        TextRenderer.drawText(g, s, x, y, g.getColor());
    }

    /**
     * Draws the text over its shadow: one pixel down and right, or around all four sides when
     * outline is set.
     */
    public static void drawShadowText(Graphics g, String s, int x, int y, int color, int shadow, boolean outline) {
        if (s == null) {
            return;
        }
        // drawString uses the Graphics' current font, so the game font is set here first.
        g.setFont(GameCanvas.font);
        g.setColor(shadow);
        if (outline) {
            g.drawString(s, x - 1, y, 0);
            g.drawString(s, x + 1, y, 0);
            g.drawString(s, x, y - 1, 0);
            g.drawString(s, x, y + 1, 0);
        } else {
            // The shadow is drawn before the text so the text sits on top.
            g.drawString(s, x + 1, y + 1, 0);
        }
        g.setColor(color);
        g.drawString(s, x, y, 0);
    }

    /**
     * Breaks the text into lines no wider than width; '&' always starts a new line.
     */
    public static String[] wrapText(String text, int width, GameCanvas canvas) {
        Vector lines = new Vector();
        if (text != null) {
            int start = 0;
            // The loop runs one past the end so the last line is emitted. Text ending in '&'
            // therefore adds a final empty line, and null text gives an empty array.
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '&') {
                    lines.addElement(text.substring(start, i));
                    start = i + 1;
                } else if (i > start && TextRenderer.width(text.substring(start, i + 1)) > width) {
                    lines.addElement(text.substring(start, i));
                    start = i;
                }
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws as many lines as fit the box, from line first, and returns first clamped so that the
     * last page stays full.
     */
    public static int drawList(GameCanvas canvas, Graphics g, String[] lines, int first, int x, int y, int w, int h, boolean centred, int entry) {
        // Effects.lineHeight must already hold the font height.
        int visible = h / Effects.lineHeight;
        // With 20 lines in a box that fits 8, last is 12, so first stays within 0 to 12. A list
        // shorter than the box gives a negative last, and first becomes 0.
        int last = lines.length - visible;
        if (first > last) {
            first = last;
        }
        if (first < 0) {
            first = 0;
        }
        for (int i = 0; i < visible && first + i < lines.length; i++) {
            int lineX = centred ? x + (w - TextRenderer.width(lines[first + i])) / 2 : x;
            drawText(g, lines[first + i], lineX, y + i * Effects.lineHeight);
        }
        if (scrolling && last > 0) {
            // The bar's height is the visible share of h, and it slides from y to the bottom as
            // first goes from 0 to last. For example, h 112 showing 8 of 20 lines gives a bar 44
            // high; first 6 puts it at y + 34. Testing last > 0 also keeps first / last from
            // dividing by zero.
            g.fillRect(x + w - 3, y + (h - h * visible / lines.length) * first / last, 3, h * visible / lines.length);
        }
        return first;
    }

    /**
     * A yes/no box with the text; cursor 0 marks the left answer (cancel), 1 the right (confirm).
     */
    public static void drawPrompt(Image frame, String text, Graphics g, int cursor) {
        // The box leaves 10 pixels either side of the text and is centred on the canvas.
        int w = TextRenderer.width(text) + 20;
        int h = Effects.lineHeight * 2 + 20;
        int x = (Effects.canvas.width - w) / 2;
        int y = (Effects.canvas.height - h) / 2;
        fillBackdrop(g, x, y, w, h);
        if (frame != null) {
            g.drawImage(frame, x, y, 0);
        }
        TextRenderer.drawText(g, text, x + 10, y + 6, 0);
        String[] answers = {"\u53d6\u6d88", "\u786e\u5b9a"};
        for (int i = 0; i < 2; i++) {
            // The left answer sits at x + 10, and the right one ends 10 pixels inside the right
            // edge. The answer under the cursor is drawn red.
            TextRenderer.drawText(g, answers[i], x + 10 + i * (w - 20 - TextRenderer.width(answers[i])), y + h - 6 - Effects.lineHeight, i == cursor ? 0xFF0000 : 0);
        }
    }

    /**
     * Reads comma-separated numbers into rows of the given number of columns.
     */
    public static int[][] parseIntTable(String text, int columns) {
        Vector numbers = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == ',') {
                numbers.addElement(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        // Only whole rows are kept, so 7 numbers in 3 columns make 2 rows and the 7th is dropped.
        // Every field inside those rows must parse as an int once trimmed.
        int[][] table = new int[numbers.size() / columns][columns];
        for (int i = 0; i < table.length * columns; i++) {
            table[i / columns][i % columns] = Integer.parseInt((String) numbers.elementAt(i));
        }
        return table;
    }
}
