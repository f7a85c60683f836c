/**
 * Shared static array of Affix entries, one global table without accessors.
 */
public final class ItemRegistry {
	public static Affix[] items;
}
