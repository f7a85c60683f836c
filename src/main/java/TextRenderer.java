import javax.microedition.lcdui.Graphics;

/**
 * Measures and draws text in GameCanvas.font. '&' starts a new line. The colour marks of item
 * texts ('~', '/', '_', '{', '}', ';' and ''') are neither drawn nor measured; '^' makes the next
 * character plain, so "^/" draws a slash, as does a text of the mark alone.
 */
public final class TextRenderer {
    /**
     * A mark is skipped unless it is the whole text or follows '^'.
     */
    private static final String MARKS = "~/_{};'";

    /**
     * The width of the widest line; 0 for null.
     */
    public static int width(String s) {
        if (s == null) {
            return 0;
        }
        int widest = 0;
        int line = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                // Each '&' starts the next line at zero, and only the widest line counts.
                line = 0;
                continue;
            }
            // A '^' at the very end has no next character and counts as itself.
            if (c == '^' && i + 1 < s.length()) {
                c = s.charAt(++i);
            } else if (s.length() > 1 && MARKS.indexOf(c) >= 0) {
                continue;
            }
            line += GameCanvas.font.charWidth(c);
            if (line > widest) {
                widest = line;
            }
        }
        return widest;
    }

    public static void drawText(Graphics g, String s, int x, int y, int color) {
        if (s == null) {
            return;
        }
        g.setFont(GameCanvas.font);
        g.setColor(color);
        int cx = x;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                cx = x;
                // The next line starts back at x, one Effects.lineHeight lower.
                y += Effects.lineHeight;
                continue;
            }
            if (c == '^' && i + 1 < s.length()) {
                c = s.charAt(++i);
            } else if (s.length() > 1 && MARKS.indexOf(c) >= 0) {
                continue;
            }
            g.drawChar(c, cx, y, Graphics.TOP | Graphics.LEFT);
            cx += GameCanvas.font.charWidth(c);
        }
    }
}
