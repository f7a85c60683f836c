/*
 * Checks that TextRenderer measures text without its colour marks, splits lines at '&' and honours
 * the '^' escape, that DrawUtil.wrapText breaks text into lines, and that an .ani file loads and
 * draws on the emulator that Emu starts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Text measuring and wrapping, and the .ani files.
 */
public class DrawingTest {
    @Test
    public void colourMarksAreNotMeasuredAndAmpersandBreaksLines() {
        // Font metrics need the emulated device running.
        Emu.start();
        int abc = TextRenderer.width("abc");
        // All seven marks are dropped, so only "abc" is measured.
        assertEquals(abc, TextRenderer.width("~a/b_c{};'"));
        // The widest of the three lines, "abc", gives the width.
        assertEquals(abc, TextRenderer.width("ab&abc&a"));
        assertEquals(TextRenderer.width("a/b") + GameCanvas.font.charWidth('/'), TextRenderer.width("a^/b"));
        assertEquals(0, TextRenderer.width(null));
        // Marks are skipped only in texts longer than one character.
        assertEquals("a mark alone is drawn", GameCanvas.font.charWidth('/'), TextRenderer.width("/"));

        // Two '&' in a row give an empty middle line.
        assertArrayEquals(new String[]{"ab", "", "c"}, DrawUtil.wrapText("ab&&c", 100, Emu.canvas));
        // Room for exactly four 'a's, so ten of them wrap as 4, 4 and 2.
        String[] lines = DrawUtil.wrapText("aaaaaaaaaa", GameCanvas.font.charWidth('a') * 4, Emu.canvas);
        assertArrayEquals(new String[]{"aaaa", "aaaa", "aa"}, lines);
        assertEquals(0, DrawUtil.wrapText(null, 100, Emu.canvas).length);
    }

    @Test
    public void aniFileNamesSheetFrameSizeAndFrames() {
        Emu.start();
        Animation flower = new Animation("/menu/flowerB.ani");
        assertEquals(9, Animation.frameCount(flower, 0));
        assertEquals(1, Animation.frameCount(null, 0));
        Image image = Image.createImage(60, 60);
        Animation.draw(flower, image.getGraphics(), 30, 40, 0, 3, false);
        int[] pixel = new int[1];
        // The new image starts white; a pixel above the anchor at y 40 is painted, while the
        // anchor row itself stays white.
        image.getRGB(pixel, 0, 1, 22, 24, 1, 1);
        int painted = pixel[0];
        image.getRGB(pixel, 0, 1, 22, 40, 1, 1);
        assertEquals("draw stands the frame on the point", 0xFFFFFFFF, pixel[0]);
        assertEquals(0xFFF0A0C0, painted);
    }
}
