/*
 * Node of a two-level settings tree: itemKey is the index given at creation, children aliases
 * childList, and state picks the row form ExpandableAdapter draws (1 checkbox, 3 picker, otherwise
 * plain text).
 */
package app.calendar.colors;

import java.util.ArrayList;

import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker;

/**
 * Tree node used by group and child list items.
 */
public final class TreeNode {
	public LabelProvider labelProvider;
	public final String name;
	public final int itemKey;
	public String summary;
	public final ArrayList childList = new ArrayList();
	public final ArrayList children;
	public int state;
	public String prefKey;
	public TreeNode parent;
	public AtomarNumberPicker picker;
	public SelectionFilter filter;

	public TreeNode(int key, String title) {
		children = childList;
		itemKey = key;
		name = title;
		summary = "";
		state = 0;
		prefKey = "";
	}
}
