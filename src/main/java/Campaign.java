/**
 * The campaign the player is in; its map file is /option/mapCon/<mapId>.txt.
 */
public final class Campaign {
    /**
     * Effects.enterMap sets this from the entered map's campaign field.
     */
    public static int mapId = 0;
}
