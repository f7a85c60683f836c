/*
 * Holds an item's name, icon path, loaded icon, type and child roles.
 */
import javax.microedition.lcdui.Image;

public final class ItemInfo {
	public String name,iconPath;
	public Image icon;
	
	public int type;
	public RoleInfo[]children;
}
