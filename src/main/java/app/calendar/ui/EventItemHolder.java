/*
 * A plain mutable holder with public fields for two strings, a tag, a view and three int values;
 * it has no behaviour.
 */
package app.calendar.ui;

import android.view.View;

public final class EventItemHolder {
    public String submitText;
    public int datePickerVisibility;
    public int formVisibility;
    public int introButtonVisibility;
    public String label;
    public String tag;
    public View view;
}
