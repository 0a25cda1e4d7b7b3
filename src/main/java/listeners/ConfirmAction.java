/*
 * After the user confirms, deletes the popup's record, empties the period cache and redraws the
 * calendar views. The steps run in that order, so no view shows periods built before the deletion.
 */
package listeners;

import app.calendar.db.CalendarDatabase;
import app.calendar.popup.EventPopup;
import calendar.view.OnChoiceListener;
import ru.QuareRen.android.JustCalendar.data.DateRecord;

/**
 * Confirmed popup action (kind 6 = delete the record).
 */
public final class ConfirmAction implements OnChoiceListener {
    public final int kind;
    public final EventPopup owner;
    public final DateRecord record;

    public ConfirmAction(int kind, EventPopup owner, DateRecord record) {
        this.kind = kind;
        this.owner = owner;
        this.record = record;
    }

    @Override
    public void onChoice(int choice) {
        CalendarDatabase db = owner.database;
        // Only the positive button (choice 0) acts. Cancel, another kind, or a missing database or
        // record changes nothing.
        if (kind != 6 || choice != 0 || db == null || record == null) {
            return;
        }
        db.deleteRecord(record);
        db.cache.reload(null);
        CalendarDatabase.refreshViews();
    }
}
