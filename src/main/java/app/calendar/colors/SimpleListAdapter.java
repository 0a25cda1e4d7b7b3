/*
 * Lists SelectionEntry items added with addItem and highlights the row at index selected, which
 * starts at -1 so no row is highlighted until select is called.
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
 * Simple selectable list adapter. The selected row uses different theme colors.
 */
public final class SimpleListAdapter extends BaseAdapter {
	public final Context context;
	public final ArrayList items;
	public int selected = -1;

	public SimpleListAdapter(Context ctx) {
		context = ctx;
		items = new ArrayList();
	}

	public final void addItem(Integer code, String title) {
		SelectionEntry entry = new SelectionEntry();
		entry.number = code;
		entry.text = title;
		items.add(entry);
	}

	/**
	 * Clamps only the upper end: with 3 items select(7) gives 2, an empty list gives -1, and
	 * negative values pass through unchanged and highlight no row; no change is notified, so
	 * callers refresh the list themselves.
	 */
	public final void select(int i) {
		selected = Math.min(items.size() - 1, i);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final SelectionEntry getItem(int pos) {
		return (SelectionEntry) items.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		// number is unboxed, so entries need a non-null code.
		return ((SelectionEntry) items.get(pos)).number.intValue();
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_simple, parent, false);
			// Theming of the inflated view runs only once, when a row is first created; recycled
			// rows keep it.
			ThemeManager.applyThemeToViews((ViewGroup) view, null);
		} else {
			view = convertView;
		}
		SelectionEntry entry = getItem(pos);
		TextView label = (TextView) view.findViewById(R.id.simple_label);
		label.setText(entry.text);
		View highlight = view.findViewById(R.id.simple_highlight);
		ThemePalette pal = ThemeManager.getCurrentTheme();
		if (selected == pos) {
			highlight.setBackgroundColor(pal.colors[1]);
			label.setTextColor(pal.colors[9]);
		} else {
			highlight.setBackgroundColor(pal.colors[18]);
			label.setTextColor(pal.colors[8]);
		}
		return view;
	}
}
