/*
 * Holds references to one tree row's views alongside the branch node and item currently bound to
 * it; it has no behaviour of its own.
 */
package app.calendar.colors;

import items.BaseItem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View holder for a tree row.
 */
public final class RowHolder {
	public ViewGroup container;
	public TextView countView;
	public TextView titleView;
	public View rowView;
	public View arrowView;
	public View indicatorView;
	public BranchNode group;
	public View separatorView;
	public BaseItem data;
}
