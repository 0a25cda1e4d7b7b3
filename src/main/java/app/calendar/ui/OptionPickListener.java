/*
 * Writes a value picked from a popup list into a time or date field, then closes the popup. The
 * value is the clicked row index, and position picks the field.
 */
package app.calendar.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.Activities.AlarmClockEditForm;
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker;

public final class OptionPickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;
    public final int position;
    public final PopupWindow popup;

    public OptionPickListener(Object owner, int position, PopupWindow popup, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int value, long id) {
        PopupWindow popupWindow = this.popup;
        int pos = this.position;
        Object owner = this.owner;
        // kind 0 edits the alarm time, any other kind edits a date picker field
        switch (kind) {
            case 0:
                AlarmClockEditForm form = (AlarmClockEditForm) owner;
                // Position 0 writes the minute and every other position writes the hour, using the
                // row index as the number itself.
                if (pos == 0) {
                    AlarmClockEditForm.currentAlarm.minute = value;
                } else {
                    AlarmClockEditForm.currentAlarm.hour = value;
                }
                form.refreshTimeDisplay();
                popupWindow.dismiss();
                return;
            default:
                AtomarDatePicker picker = (AtomarDatePicker) owner;
                if (pos == 0) {
                    // Row indexes start at 0 while days start at 1, so row 0 sets day 1. Calendar
                    // months are zero-based, so the month takes the index unchanged.
                    picker.calendar.set(Calendar.DATE, value + 1);
                } else if (pos == 1) {
                    picker.calendar.set(Calendar.MONTH, value);
                } else if (pos == 2) {
                    // Year rows count from minListYear, so row 5 sets minListYear + 5.
                    picker.calendar.set(Calendar.YEAR, picker.minListYear + value);
                } else if (pos == 3) {
                    picker.calendar.set(Calendar.HOUR_OF_DAY, value);
                } else if (pos == 4) {
                    picker.calendar.set(Calendar.MINUTE, value);
                }
                // Positions above 4 change no field but still close the popup and update the
                // picker.
                popupWindow.dismiss();
                picker.update();
                return;
        }
    }
}
