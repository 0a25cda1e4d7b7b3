package app.calendar.ui;

import android.view.View;

/**
 * Plain mutable holder with no checks; fields start as null or 0.
 */
public final class EventItemHolder {
    public String iconName;
    public int count;
    public int startIndex;
    public int endIndex;
    public String label;
    public String tag;
    public View view;
}
