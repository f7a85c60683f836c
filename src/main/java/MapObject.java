/**
 * A drawable map object built from one row of effect.mapData.objects: [0] type, [1] image, [3]
 * layer, [4] group, [5] width and [6] height. The position is snapped down to a multiple of 4, for
 * example 7 becomes 4. Types 3 and 5 start hidden, and every object is marked solid.
 */
public final class MapObject extends Sprite
{
    int[] slots = null;
    
    int type=0;
    int frame=0;
    int layer=0;
    int group=-1;
    int width = 0;
    int height = 0;
    boolean solid=false;
    boolean visible = true;
    
    public MapObject(Effects effect, int key, int frame, int objKey, int x, int y)
    {
        // The position passed to Sprite is rounded the same way as alignedX and alignedY: x / 4 <<
        // 2 and x - x % 4 both give 4 for x = 7.
        super(effect, (byte)effect.mapData.objects[objKey][1], key, x / 4 << 2, y / 4 << 2, 3, -1);

        this.type = effect.mapData.objects[objKey][0];
        
        this.frame = frame;
        
        this.layer = effect.mapData.objects[objKey][3];
        
        this.group = effect.mapData.objects[objKey][4];
        
        this.width = effect.mapData.objects[objKey][5];
        this.height = effect.mapData.objects[objKey][6];
        
        // Hidden types are still solid; paint only skips drawing them.
        if(this.type==3)
        {
            visible=false;
        }
        if(this.type==5)
        {
            visible=false;
        }
        
        solid=true;
        
        this.alignedX = x - x%4;
        
        this.alignedY = y - y%4;
    }

    void paint(javax.microedition.lcdui.Graphics g)
    {
        if (this.visible)
        {
            // Draws cell frame of the sprite's sheet at the aligned position, width by height in
            // size.
            DrawUtil.drawImagePart(g, Sprite.sheet(this.image), this.alignedX, this.alignedY, this.width, this.height, this.frame);
        }
    }
}
