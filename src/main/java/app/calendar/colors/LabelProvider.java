package app.calendar.colors;

/**
 * Dynamic label provider.
 */
public interface LabelProvider {
	/**
	 * Called again on each ExpandableAdapter.refresh to recompute a child's summary.
	 */
	String getLabel();
}
