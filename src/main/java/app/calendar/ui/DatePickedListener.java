/*
 * Copies a picked date into the edited event record and refreshes the date display.
 */
package app.calendar.ui;

import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.Activities.EventEditForm;
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker;

public final class DatePickedListener implements controls.DatePickListener {
    public final EventEditForm form;

    public DatePickedListener(EventEditForm form) {
        this.form = form;
    }

    @Override
    public void onDatePicked(AtomarDatePicker picker, Calendar calendar) {
        EventEditForm eventForm = this.form;
        // Only the millisecond time is copied, so the record keeps its own Calendar object and its
        // time zone.
        eventForm.record.date.setTimeInMillis(calendar.getTimeInMillis());
        eventForm.updateDateView();
    }
}
