package app.calendar.colors;

/**
 * Entry for {@link SimpleListAdapter}.
 */
public final class SelectionEntry {
	/**
	 * Display title.
	 */
	public String text;

	/**
	 * Associated numeric id.
	 */
	public Integer number;

	/**
	 * SimpleListAdapter.addItem never sets this, so it stays null for its rows.
	 */
	public String hint;
}
