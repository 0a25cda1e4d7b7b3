package app.calendar.colors;

/**
 * Entry for {@link RowAdapter}.
 */
public final class ItemEntry {
	/**
	 * RowAdapter passes count to setBackgroundResource, so it must hold a drawable resource id.
	 */
	public String title;
	public Integer count;
	public Integer code;
}
