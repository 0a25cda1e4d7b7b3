/*
 * Builds a two-level settings list from TreeNode groups and their children, drawing each child as
 * a plain text row, a checkbox row tied to a boolean preference, or a row hosting a number picker.
 * Callers build the tree with addGroup and addChild and must assign groups, inflater, listView,
 * prefs and clickListener before the list draws. They call refresh after preferences change so
 * summaries and enabled states are recomputed. A child is enabled only when its parent node's
 * boolean preference is true. Clicks reach clickListener through each row's container, whose tag
 * is the child node.
 */
package app.calendar.colors;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.actions.ClickHandler;
import app.appset.AppSetManager;
import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker;
import theme.ColorTriple;
import theme.ThemeManager;
import theme.ThemePalette;

/**
 * Expandable list adapter for grouped settings rows.
 */
public final class ExpandableAdapter extends BaseExpandableListAdapter {
	public ArrayList groups;
	public LayoutInflater inflater;
	public float scale;
	public ExpandableListView listView;
	public AppSetManager prefs;
	public ClickHandler clickListener;

	/**
	 * The new group's key is the group count before adding, so keys run 0, 1, 2 in insertion order
	 * and match positions while nothing is removed.
	 */
	public final TreeNode addGroup(String name) {
		TreeNode n = new TreeNode(groups.size(), name);
		groups.add(n);
		return n;
	}

	/**
	 * Same key scheme within the parent, so child keys restart at 0 in every group; this does not
	 * set the child's parent field, which is a separate link used only for enabling.
	 */
	public static TreeNode addChild(TreeNode parent, String name) {
		TreeNode n = new TreeNode(parent.childList.size(), name);
		parent.childList.add(n);
		return n;
	}

	public final void refresh() {
		Iterator<TreeNode> it = groups.iterator();
		while (it.hasNext()) {
			Iterator<TreeNode> itc = it.next().childList.iterator();
			while (itc.hasNext()) {
				TreeNode n = itc.next();
				// Only children with a labelProvider get a fresh summary; group nodes are never
				// relabelled here.
				if (n.labelProvider != null)
					n.summary = n.labelProvider.getLabel();
			}
		}
		// invalidateViews forces the rows already on screen to redraw, and notifyDataSetChanged
		// tells the list's observers that the data changed.
		listView.invalidateViews();
		notifyDataSetChanged();
	}

	@Override
	public final Object getChild(int groupPos, int childPos) {
		return ((TreeNode) groups.get(groupPos)).children.get(childPos);
	}

	@Override
	public final long getChildId(int groupPos, int childPos) {
		// The id is the key given at creation, which repeats across groups, so it is not unique in
		// the whole list.
		return (long) ((TreeNode) ((TreeNode) groups.get(groupPos)).children.get(childPos)).itemKey;
	}

	@Override
	public final View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.settings_child_row, parent, false);
		TreeNode n = (TreeNode) getChild(groupPos, childPos);
		ViewGroup group = (ViewGroup) view.findViewById(R.id.child_container);
		TextView name = (TextView) view.findViewById(R.id.child_name);
		name.setText(n.name);
		TextView summary = (TextView) view.findViewById(R.id.child_summary);
		summary.setText(n.summary);
		CheckBox check = (CheckBox) view.findViewById(R.id.child_check);
		boolean enable = true;
		// State 1 rows show a checkbox bound to the preference in prefKey
		switch (n.state) {
			case 1 :
				boolean checked = ((SharedPreferences) prefs.first).getBoolean(n.prefKey, false);
				check.setVisibility(View.VISIBLE);
				check.setChecked(checked);
				check.setTag(n);
				// Taps on the box go to the row, whose action stores the new state.
				check.setClickable(false);
				name.setGravity(Gravity.CENTER_VERTICAL);
				// Checkbox rows get a fixed name height of 64 times scale, e.g. 128 pixels at
				// scale 2.0; the other branch resets it to WRAP_CONTENT because a recycled view
				// keeps the last height set.
				name.getLayoutParams().height = (int) (64F * scale);
				if (n.summary.equals(""))
					summary.setVisibility(View.GONE);
				else
					summary.setVisibility(View.VISIBLE);
				break;
			default :
				check.setVisibility(View.GONE);
				name.setGravity(Gravity.TOP);
				summary.setVisibility(View.VISIBLE);
				name.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;
		}
		group.setTag(n);
		ThemePalette pal = ThemeManager.getCurrentTheme();
		// A child without a parent node is always enabled; otherwise the parent's prefKey is read,
		// and a missing preference counts as false and disables the row.
		if (n.parent != null)
			enable = ((SharedPreferences) prefs.first).getBoolean(n.parent.prefKey, false);
		if (enable) {
			group.setOnClickListener(clickListener);
			group.setBackground(pal.buildButtonColors());
			group.setEnabled(true);
		} else {
			// Disabled rows lose their click listener and get a muted background built from
			// palette shades.
			group.setOnClickListener(null);
			group.setBackground(new ColorTriple(pal.shadeColor(2, 8), pal.shadeColor(3, 2), pal.shadeColor(3, -1)));
			group.setEnabled(false);
		}
		name.setTextColor(pal.colors[8]);
		summary.setTextColor(pal.colors[8]);
		LinearLayout pickerHolder = (LinearLayout) view.findViewById(R.id.child_picker);
		// A recycled row may still hold a picker from an earlier binding, so the holder is emptied
		// before deciding what to show.
		pickerHolder.removeAllViews();
		// The picker replaces the summary only in state 3 with a non-null picker; a state 3 node
		// without one keeps its summary and the holder is hidden.
		if ((n.state == 3) && (n.picker != null)) {
			pickerHolder.setVisibility(View.VISIBLE);
			summary.setVisibility(View.GONE);
			n.picker.setEnabled(enable);
			AtomarNumberPicker picker = n.picker;
			// A View can have only one parent, so the node's picker is taken out of whichever
			// holder it sat in before being added here.
			if (picker.getParent() != null)
				((ViewGroup) picker.getParent()).removeAllViews();
			pickerHolder.addView(picker);
			pickerHolder.requestLayout();
		} else {
			pickerHolder.setVisibility(View.GONE);
		}
		ThemeManager.applyThemeToViews(group, pal);
		return view;
	}

	@Override
	public final int getChildrenCount(int pos) {
		return ((TreeNode) groups.get(pos)).children.size();
	}

	@Override
	public final Object getGroup(int pos) {
		return groups.get(pos);
	}

	@Override
	public final int getGroupCount() {
		return groups.size();
	}

	@Override
	public final long getGroupId(int pos) {
		return (long) ((TreeNode) groups.get(pos)).itemKey;
	}

	@Override
	public final View getGroupView(int pos, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.settings_group_row, parent, false);
		TreeNode n = (TreeNode) groups.get(pos);
		ThemePalette pal = ThemeManager.getCurrentTheme();
		ViewGroup group = (ViewGroup) view.findViewById(R.id.group_container);
		group.setBackground(pal.buildTextColors());
		ThemeManager.applyThemeToViews(group, pal);
		TextView name = (TextView) view.findViewById(R.id.group_title);
		name.setText(n.name);
		name.setTextColor(pal.colors[9]);
		View indicator = view.findViewById(R.id.group_indicator);
		indicator.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	public final boolean hasStableIds() {
		// False because child ids repeat across groups and are only creation-time keys.
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPos, int childPos) {
		// Children are not selectable in the list itself; row clicks come through the container's
		// listener set in getChildView.
		return false;
	}
}
