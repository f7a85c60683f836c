/*
 * Holds a static skill table and a lazily loaded icon sheet. drawSkillIcon loads /skillIcon.png on
 * first use and draws cell iconIndex at 22x22. getSkill returns null for indexes outside the
 * table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillIcons 
{
    static SkillEntry[] skills;
    
    private static Image iconImage;
    
    public static int lastSkill;
    
    public static void drawSkillIcon(int iconIndex, Graphics g, int x, int y)
    {
        if (iconImage == null) iconImage = DrawUtil.loadImage(iconImage, "/skillIcon.png");

        DrawUtil.drawImagePart(g, iconImage, x, y, 22, 22, iconIndex);
    }
    
    public static SkillEntry getSkill(int index)
    {        
	// skills must be assigned before this is called.
	if (index < 0 || index >= SkillIcons.skills.length) return null;
        
        return SkillIcons.skills[index];
    }
}
