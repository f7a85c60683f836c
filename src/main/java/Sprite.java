import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture on the map: cell frame of the sheet /sprite/<image>.png, cut into 22 x 22 cells, with
 * its top-left corner at (x, y). Effects.drawBackground draws the lower layers first.
 */
public class Sprite {
    /**
     * Sheet numbers run from 0 to 7.
     */
    private static final Image[] sheets = new Image[8];

    byte image;
    int x;
    int y;
    int alignedX;
    int alignedY;
    int layer;
    int frame;

    /**
     * A skill's picture.
     */
    public Sprite(Effects effect, byte image, int frame, int layer) {
        this(effect, image, 0, 0, 0, layer, frame);
    }

    public Sprite(Effects effect, byte image, int key, int x, int y, int layer, int frame) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.alignedX = x;
        this.alignedY = y;
        this.layer = layer;
        this.frame = frame;
    }

    static Image sheet(byte image) {
        // The cached entry is passed in and the result is stored back in its place.
        return sheets[image] = DrawUtil.loadImage(sheets[image], "/sprite/" + image + ".png");
    }

    void paint(Graphics g) {
        // A negative frame draws nothing.
        if (this.frame >= 0) {
            DrawUtil.drawImagePart(g, sheet(this.image), this.x, this.y, 22, 22, this.frame);
        }
    }
}
