/*
 * Shows the icon names in ImageUtils.iconPaths as list rows of three. Each row is a horizontal
 * LinearLayout of three ImageViews, built once and then reused through convertView, so later
 * getView calls only refresh the image, visibility, highlight and click handler of each slot.
 * listView and scale must be set before the first getView, because a new row takes its context
 * from listView and its icon size from scale. selectedIndex names the highlighted icon by its
 * position in iconPaths.
 */
package calendar.view;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.actions.ClickHandler;
import images.ImageUtils;
import ru.QuareRen.android.JustCalendar.R;

public final class ImageGridAdapter extends BaseAdapter {
	
	static final int COLUMN_OF_LINE = 3;
	public ListView listView;
	public float scale;
	public int selectedIndex;

	@Override
	public final int getCount() {
		
		// Rounds up so a partial last row is kept: 7 icons give 3 rows.
		return (int)Math.ceil((double)ImageUtils.iconPaths.size() / (double)COLUMN_OF_LINE);
	}

	@Override
	public final Object getItem(int index) {
		
		// The end of the last row is capped at the list size, so with 7 icons row 2 is subList(6,
		// 7).
		return ImageUtils.iconPaths.subList(index * COLUMN_OF_LINE, Math.min(ImageUtils.iconPaths.size(), (index + 1) * COLUMN_OF_LINE));
	}

	@Override
	public final long getItemId(int position) {
		
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		ImageView[] icons = new ImageView[COLUMN_OF_LINE];
		LinearLayout linLayout = null;
		
		if(view == null) {
			linLayout = new LinearLayout(listView.getContext());
			linLayout.setOrientation(LinearLayout.HORIZONTAL);
			view = linLayout;
			linLayout.setClickable(true);
			
			ViewGroup.LayoutParams params = view.getLayoutParams();
			
			if(params == null) {
				params = new ViewGroup.LayoutParams(10, 10);
			}
			params.width = android.widget.AbsListView.LayoutParams.MATCH_PARENT;
			params.height = android.widget.AbsListView.LayoutParams.WRAP_CONTENT;
			
			//Set layout gravity
			linLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			for (int i = 0; i < icons.length; i++) {
				//Create
				icons[i] = new ImageView(parent.getContext());
				linLayout.addView(icons[i]);
				LinearLayout.LayoutParams iParams;
				iParams  = (LinearLayout.LayoutParams) icons[i].getLayoutParams();
				
				// Icons are square, 50 units times scale; a scale of 2 gives 100 pixels.
				int size = (int) (50 * scale);
				
				if(iParams == null) {
					iParams = new LinearLayout.LayoutParams(size, size);
					icons[i].setLayoutParams(iParams);
				}
				
				iParams.width = size;
				iParams.height = size;
				iParams.gravity = Gravity.CENTER;
			}
			
		} else {
			linLayout = (LinearLayout) convertView;
		}
		
		for (int ind = 0; ind < linLayout.getChildCount(); ind++) {
			String imgName;
			ImageView icon;
			int index = position * COLUMN_OF_LINE + ind;
			
			if(index < ImageUtils.iconPaths.size()) {
				imgName = ImageUtils.iconPaths.get(index);
			} else {
				imgName = null;
			}
			
			icon = (ImageView) linLayout.getChildAt(ind);
			
			// Slots past the end of the list, as on a short last row, are hidden and lose their
			// listener, so a reused view keeps no stale icon or action.
			if(imgName == null) {
				icon.setVisibility(View.INVISIBLE);
				icon.setOnClickListener(null);
			} else {
				icon.setVisibility(View.VISIBLE);
				Drawable drawable = ImageUtils.loadIcon(imgName);
				icon.setImageDrawable(drawable);
				
				int color;
				if(selectedIndex == index) {
					// The selected icon gets a translucent black background. Every other icon gets
					// a transparent one, which clears any highlight left on a reused view.
					color = 0xA0000000;
				} else {
					color = 0x00000000;
				}
				icon.setBackgroundColor(color);
				
				// The icon's name and overall index travel with the view as tags, and the click
				// handler is given this adapter.
				icon.setTag(R.id.ImageGridFragment_ImageName, imgName);
				icon.setTag(R.id.ImageGridFragment_ImageIndex, index);
				icon.setOnClickListener(new ClickHandler(16, this));
			}
		}
		
		return view;
	}
}
