/**
 * A map: its name, ground colour and campaign, the kinds of object on it and where they stand.
 */
public final class MapData {
    public String name;
    public int ground;
    public int campaign;
    /**
     * Per kind: type (3 and 5 start hidden), sprite sheet, unused, layer, group, width, height.
     */
    public int[][] objects;
    /**
     * Per placed object: kind, frame, x, y.
     */
    public int[][] placed;
}
