package app.calendar.colors;

/**
 * Predicate over tree nodes.
 */
public interface SelectionFilter {
	/**
	 * Returns true when the node passes this filter.
	 */
	boolean matches(TreeNode node);
}
