/*
 * Hands every group collapse to the owning adapter's expandAll, whichever group was collapsed.
 */
package app.calendar.colors;

import android.widget.ExpandableListView;

/**
 * Collapse listener that forwards to the owning adapter.
 */
public final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	public final ColorSettingsAdapter owner;

	public GroupCollapseListener(ColorSettingsAdapter adapter) {
		owner = adapter;
	}

	@Override
	public final void onGroupCollapse(int pos) {
		owner.expandAll();
	}
}
