package app.calendar.colors;

import items.BaseItem;

/**
 * Leaf item of the tree.
 */
public final class LeafNode extends BaseItem {
	/**
	 * Only state added to BaseItem by a leaf.
	 */
	public int colorIndex;
}
