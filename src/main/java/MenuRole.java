/**
 * A main-line task: its name and the monsters it asks to kill (null for none).
 */
public final class MenuRole {
    public String name;
    public int[] targets;

    public MenuRole(String name, int[] targets) {
        this.name = name;
        this.targets = targets;
    }
}
