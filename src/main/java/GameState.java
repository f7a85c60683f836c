/**
 * Static holder for menu role templates and the selected index and stage.
 */
public final class GameState {
    public static MenuRole[] templates;
    public static int selectedIndex;
    public static int selectedStage;
}
