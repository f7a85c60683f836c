/**
 * Mutable record of public fields with no behaviour; only star has a default, 1, and the other
 * fields start at zero or null.
 */
public final class RoleInfo 
{
    public int worth;
    public int exp;
    
    public int gold;
    public int price;
    
    public String name;
    
    public int iconFrame;
    public int level;
    public int[] values;
    
    public int kind;
        
    public String description;
    
    public int socketCount;
    public int armor;
    
    public int star=1;
    
    public int tier;
}
