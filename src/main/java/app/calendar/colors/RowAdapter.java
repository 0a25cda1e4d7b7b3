/*
 * Adapter with two modes fixed by the constructor: viewType 0 shows ItemEntry rows built with
 * addItem in either the settings_group_row or the list_item_row layout, and viewType 1 shows a
 * given list of strings as list_item_row rows with one highlighted. The count is the list size in
 * both modes; ids are the entry code in item mode and the position otherwise.
 */
package app.calendar.colors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.QuareRen.android.JustCalendar.R;
import theme.ThemeManager;
import theme.ThemePalette;

/**
 * Row adapter for grouped rows or for a simple selectable list of strings.
 */
public final class RowAdapter extends BaseAdapter {
	/**
	 * 0 for item mode, 1 for the string list mode; chosen once in a constructor.
	 */
	public final int viewType;
	public final Context context;
	public int layoutId;
	public final ArrayList items;

	public RowAdapter(Context ctx, ArrayList list) {
		// Position 1, the second string, starts highlighted; a list with fewer than two strings
		// shows no highlight.
		viewType = 1;
		// In the string list mode layoutId holds the selected position
		layoutId = 1;
		items = list;
		context = ctx;
	}

	/**
	 * Item mode. A null layout falls back to settings_group_row.
	 */
	public RowAdapter(Context ctx, Integer layoutResource) {
		viewType = 0;
		layoutId = layoutResource == null ? R.layout.settings_group_row : layoutResource;
		context = ctx;
		items = new ArrayList();
	}

	/**
	 * Meant for item mode: string mode getView casts each item to CharSequence, which an ItemEntry
	 * is not.
	 */
	public void addItem(Integer code, String title, Integer iconRes) {
		ItemEntry entry = new ItemEntry();
		entry.code = code;
		entry.title = title;
		entry.iconRes = iconRes;
		items.add(entry);
	}

	@Override
	public final int getCount() {
		switch (viewType) {
			case 0:
		return items.size();
			default:
		return items.size();
		}
	}

	@Override
	public final Object getItem(int pos) {
		switch (viewType) {
			case 0:
		return (ItemEntry) items.get(pos);
			default:
		return items.get(pos);
		}
	}

	@Override
	public final long getItemId(int pos) {
		switch (viewType) {
			case 0:
		// code is unboxed, so every entry needs a non-null code.
		return ((ItemEntry) items.get(pos)).code.intValue();
			default:
		return pos;
		}
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		switch (viewType) {
			case 0:
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutRes = layoutId;
		View result = convertView;
		if (result == null)
			result = inflater.inflate(layoutRes, parent, false);
		ItemEntry entry = (ItemEntry) items.get(pos);
		// iconRes is unboxed here; a null iconRes throws NullPointerException.
		int iconRes = entry.iconRes;
		ThemePalette pal = ThemeManager.getCurrentTheme();
		String label = entry.title;
		// The layout id decides binding: for settings_group_row the icon becomes the indicator
		// background, for list_item_row the icon goes unused and row_extra is hidden, and any
		// other layout is inflated but left unbound.
		if (layoutRes == R.layout.settings_group_row) {
			TextView tv = (TextView) result.findViewById(R.id.group_title);
			tv.setText(label);
			ViewGroup group = (ViewGroup) result.findViewById(R.id.group_container);
			group.setBackgroundDrawable(pal.buildTextColors());
			ThemeManager.applyThemeToViews(group, pal);
			tv.setTextColor(pal.colors[9]);
			View indicator = result.findViewById(R.id.group_indicator);
			indicator.setBackgroundResource(iconRes);
		} else if (layoutRes == R.layout.list_item_row) {
			TextView tv = (TextView) result.findViewById(R.id.row_label);
			tv.setText(label);
			tv.setTextColor(pal.colors[8]);
			result.findViewById(R.id.row_extra).setVisibility(View.GONE);
		}
		return result;
		default:
		View view = convertView;
		if (view == null)
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_row, parent, false);
		ThemePalette pal1 = ThemeManager.getCurrentTheme();
		View highlightView = view.findViewById(R.id.row_highlight);
		TextView labelView = (TextView) view.findViewById(R.id.row_label);
		labelView.setText((CharSequence)items.get(pos));
		view.findViewById(R.id.row_extra).setVisibility(View.GONE);
		// The selected row uses palette colors 1 and 9, the others 18 and 8, the same scheme as
		// SimpleListAdapter.
		if (pos == layoutId) {
			highlightView.setBackgroundColor(pal1.colors[1]);
			labelView.setTextColor(pal1.colors[9]);
		} else {
			highlightView.setBackgroundColor(pal1.colors[18]);
			labelView.setTextColor(pal1.colors[8]);
		}
		return view;
		}
	}
}
