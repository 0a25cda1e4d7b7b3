package app.calendar.colors;

/**
 * Entry for {@link RowAdapter}.
 */
public final class ItemEntry {
	/**
	 * RowAdapter passes iconRes to setBackgroundResource, so it must hold a drawable resource id.
	 */
	public String title;
	public Integer iconRes;
	public Integer code;
}
