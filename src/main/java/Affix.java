/**
 * The set effect of an equipment level: its kind (1 burn to 7 dodge) and percent.
 */
public final class Affix {
    /**
     * Kind 1 to 7 as listed above; GameData uses 1, 4 and 7.
     */
    public int effectType;
    public int percent;

    public Affix(int effectType, int percent) {
        this.effectType = effectType;
        this.percent = percent;
    }
}
