/**
 * Mutable record of public fields with no behaviour; enabled starts true, and every other field
 * starts at zero or null until assigned.
 */
public final class ConfigData 
{
    public String name;
    public byte kind;
    public int level;
    public int count;
    public int value;
    public int attack;
    public int defense;
    public int speed;
    public int range;
    public int cooldown;
    public int duration;
    public int[][] cells;
    public int[][] links;
    public int rank;
    public boolean enabled = true;
}
