package attrs;

public abstract class StyleableAttrs {
	
	/**
	 * Entries are addressed by position; the trailing comments give each index.
	 */
	public static final int[] attributes = new int[] {
        16842948,					//0
        16842987,					//1
        16842993,					//2
        2130969111,					//3
        2130969112,					//4
        2130969113,					//5
        2130969114,					//6
        2130969115,					//7
        2130969298,					//8
        2130969635,					//9
        2130969705,					//10
        2130969716					//11
	};
}
