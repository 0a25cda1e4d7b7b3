package app.calendar.ui;

import android.app.Dialog;
import android.view.View;

import ru.QuareRen.android.JustCalendar.Activities.EventEditForm;
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker;

/**
 * Stores the picked time as the record's reminder (alarmMs) and sets alarmDoneMs to 0, then
 * refreshes the date view before closing the dialog.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final EventEditForm form;
    public final AtomarDatePicker picker;
    public final Dialog dialog;

    public ConfirmClickListener(EventEditForm form, AtomarDatePicker picker, Dialog dialog) {
        this.form = form;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EventEditForm form = this.form;
        form.record.alarmMs = picker.getTimeInMillis();
        form.record.alarmDoneMs = 0L;
        form.updateDateView();
        dialog.dismiss();
    }
}
