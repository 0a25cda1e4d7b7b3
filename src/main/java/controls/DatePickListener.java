/*
 * The callback receives both the picker and its Calendar, so one listener can serve several
 * pickers.
 */
package controls;

import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker;

/**
 * Called by AtomarDatePicker after the user changed one of its fields.
 */
public interface DatePickListener {
    void onDatePicked(AtomarDatePicker picker, Calendar calendar);
}
