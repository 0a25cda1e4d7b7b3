/*
 * Tree branch holding LeafNode children; a new branch takes the given name as its title and starts
 * expanded.
 */
package app.calendar.colors;

import items.BaseItem;

import java.util.ArrayList;

/**
 * Branch item of the tree.
 */
public final class BranchNode extends BaseItem {
	public final ArrayList<LeafNode> children = new ArrayList<>();
	public boolean expanded;

	public BranchNode(String name) {
		title = name;
		expanded = true;
	}
}
