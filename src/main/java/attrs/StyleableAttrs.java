/*
 * Lists attribute resource ids in one array, three from the platform and the rest defined by the
 * app, with each entry's position noted beside it.
 */
package attrs;

import ru.QuareRen.android.JustCalendar.R;

public abstract class StyleableAttrs {
	
	/**
	 * The trailing numbers are array positions, so inserting or removing an entry shifts every
	 * later index.
	 */
	public static final int[] attributes = new int[] {
        android.R.attr.orientation,					//0
        android.R.attr.clipToPadding,					//1
        android.R.attr.descendantFocusability,					//2
        R.attr.fastScrollEnabled,					//3
        R.attr.fastScrollHorizontalThumbDrawable,					//4
        R.attr.fastScrollHorizontalTrackDrawable,					//5
        R.attr.fastScrollVerticalThumbDrawable,					//6
        R.attr.fastScrollVerticalTrackDrawable,					//7
        R.attr.layoutManager,					//8
        R.attr.reverseLayout,					//9
        R.attr.spanCount,					//10
        R.attr.stackFromEnd					//11
	};
}
