public final class RoleInfo 
{
    public int hits;
    public int exp;
    
    public int gold;
    public int price;
    
    public String name;
    
    public int maxHp;
    public int level;
    public int[] values;
    
    public int quantity;
        
    public String description;
    
    public int damage;
    public int armor;
    
    public int star=1;
    
    public int tier;
}
