/*
 * Applies the day-type dialog's choice. It writes the chosen code for the date to the popup's
 * database, empties the whole period cache and redraws the calendar views. The cache is emptied
 * after the write, so cached periods built before the change are not shown again.
 */
package callbacks;

import java.util.Calendar;

import app.calendar.db.CalendarDatabase;
import app.calendar.popup.EventPopup;
import app.calendar.ui.DayTypeDialog;

/**
 * OK action of the day-type dialog (kind 5): stores the chosen status for the day, then reloads
 * the cache and the calendar views.
 */
public final class PopupCallback implements Runnable {
    public final EventPopup owner;
    public final Calendar date;
    public final DayTypeDialog dialog;
    public final int kind;

    public PopupCallback(EventPopup owner, Calendar date, DayTypeDialog dialog, int kind) {
        this.owner = owner;
        this.date = date;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        CalendarDatabase db = owner.database;
        // Any other kind, or a popup with no database, leaves everything unchanged.
        if (kind != 5 || db == null) {
            return;
        }
        // Drop-down ids are DayStatus ordinals (0 default, 1 work, 2 short, 4 day off); the stored
        // code is ordinal + 1, and the default removes the user status.
        int code = dialog.dropDown.getDropDownValueId() + 1;
        db.setUserDayStatus(date, code, "");
        db.cache.reload(null);
        CalendarDatabase.refreshViews();
    }
}
