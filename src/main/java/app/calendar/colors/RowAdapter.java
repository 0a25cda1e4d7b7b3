package app.calendar.colors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import theme.ThemeManager;
import theme.ThemePalette;

/**
 * Row adapter for grouped rows or for a simple selectable list of strings.
 */
public final class RowAdapter extends BaseAdapter {
	/**
	 * 0 is item mode (ItemEntry rows with a layout), 1 is list mode (plain CharSequence rows).
	 */
	public final int viewType;
	public final Context context;
	public int layoutId;
	public final ArrayList items;

	/**
	 * List mode. Items must be CharSequence, and position 1 starts highlighted.
	 */
	public RowAdapter(Context ctx, ArrayList list) {
		viewType = 1;
		// In the string list mode layoutId holds the selected position
		layoutId = 1;
		items = list;
		context = ctx;
	}

	/**
	 * Item mode. A null layout falls back to 2131558490.
	 */
	public RowAdapter(Context ctx, Integer layoutResource) {
		viewType = 0;
		layoutId = layoutResource == null ? 2131558490 : layoutResource;
		context = ctx;
		items = new ArrayList();
	}

	public void addItem(Integer code, String title, Integer count) {
		ItemEntry entry = new ItemEntry();
		entry.code = code;
		entry.title = title;
		entry.count = count;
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
		// A null code throws NullPointerException on unboxing.
		return ((Integer) ((ItemEntry) items.get(pos)).code).intValue();
			default:
		// List rows have no ids of their own, so the position is used.
		return pos;
		}
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		switch (viewType) {
			case 0:
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int iconRes = layoutId;
		View result = convertView;
		if (result == null)
			result = inflater.inflate(iconRes, parent, false);
		ItemEntry entry = (ItemEntry) items.get(pos);
		// count is unboxed here; a null count throws NullPointerException.
		int iconLevel = entry.count;
		ThemePalette pal = ThemeManager.getCurrentTheme();
		String label = entry.title;
		// Only the two layout ids below get filled in. Any other layout is returned inflated but
		// unbound.
		if (iconRes == 2131558490) {
			TextView tv = (TextView) result.findViewById(2131362307);
			tv.setText(label);
			ViewGroup group = (ViewGroup) result.findViewById(2131362306);
			group.setBackgroundDrawable(pal.buildTextColors());
			ThemeManager.applyThemeToViews(group, pal);
			tv.setTextColor(pal.colors[9]);
			View separator = result.findViewById(2131362308);
			separator.setBackgroundResource(iconLevel);
		} else if (iconRes == 2131558488) {
			TextView tv = (TextView) result.findViewById(2131362477);
			tv.setText(label);
			tv.setTextColor(pal.colors[8]);
			result.findViewById(2131362478).setVisibility(View.GONE);
		}
		return result;
		default:
		View socket = convertView;
		if (socket == null)
			socket = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131558488, parent, false);
		ThemePalette pal1 = ThemeManager.getCurrentTheme();
		View separatorView = socket.findViewById(2131362476);
		TextView labelView = (TextView) socket.findViewById(2131362477);
		labelView.setText((CharSequence)items.get(pos));
		socket.findViewById(2131362478).setVisibility(View.GONE);
		// layoutId is the selected position here, not a layout.
		if (pos == layoutId) {
			separatorView.setBackgroundColor(pal1.colors[1]);
			labelView.setTextColor(pal1.colors[9]);
		} else {
			separatorView.setBackgroundColor(pal1.colors[18]);
			labelView.setTextColor(pal1.colors[8]);
		}
		return socket;
		}
	}
}
