/**
 * Mutable static integers naming two states, NONE as 0 and SELECTED as 1.
 */
public final class StateConstants {
	public static int NONE = 0;
	public static int SELECTED= 1;
	
}
