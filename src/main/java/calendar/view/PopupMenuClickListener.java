/*
 * Handles a click in an event popup menu and picks the action by the item's id. It first takes a
 * date from the target when the target is a DayInfo or a DateRecord, and it always dismisses the
 * popup. Id 11 asks to confirm deleting the item. Ids 14, 15 and 16 open the record's contact with
 * an intent. Ids 12 and 13 add or remove the record's RawId in the hidden-contact table under the
 * database lock, then reload the cache and refresh the views. Id 3 opens a day-type dialog for a
 * DayInfo. Ids 1, 2 and 10 open the editor. Any other id only closes the popup.
 */
package calendar.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.Calendar;

import app.calendar.db.CalendarDatabase;
import app.calendar.db.DayInfo;
import ru.QuareRen.android.JustCalendar.data.DateRecord;
import app.calendar.ui.DayTypeDialog;
import callbacks.PopupCallback;
import info.AppInfoUtils;
import dialogs.DialogHelper;
import listeners.ConfirmAction;
import app.calendar.popup.EventPopup;
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm;
import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;
import text.DelimitedText;
import enums.AlarmTypeIds;

public final class PopupMenuClickListener implements AdapterView.OnItemClickListener {
    public final EventPopup owner;
    /**
     * May be a DayInfo, a DateRecord or null; the branches below check its runtime class before
     * casting.
     */
    public final Object target;
    public final PopupWindow popupWindow;
    public final DateRecord item;

    public PopupMenuClickListener(EventPopup owner, Object target, PopupWindow popupWindow, DateRecord item) {
        this.owner = owner;
        this.target = target;
        this.popupWindow = popupWindow;
        this.item = item;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        Calendar date = null;

        if (target != null) {
            Class<?> clazz = target.getClass();
            // isAssignableFrom on the target's own class matches only DayInfo itself or one of its
            // supertypes. An instance of a DayInfo subclass falls through and leaves date null.
            if (clazz.isAssignableFrom(DayInfo.class)) {
                DayInfo dayInfo = (DayInfo) target;
                date = dayInfo.date;
            } else if (clazz.isAssignableFrom(DateRecord.class)) {
                DateRecord element = (DateRecord) target;
                date = element.date;
            }
        }

        // Dismissed before any branch runs, so the popup closes whatever the id.
        popupWindow.dismiss();

        // Nothing is deleted here. The delete is left to ConfirmAction, built with owner and item
        // and run from the confirm dialog's delete button.
        if (id == 11L) {
            Activity activity = (Activity) owner.context;
            DialogHelper.showConfirm(
                    activity,
                    "Подтвердите удаление",
                    "Удалить",
                    DelimitedText.concat(
                            new StringBuilder("Удалить безвозвратно запись ["),
                            item.title,
                            "]?"),
                    "Отмена",
                    new ConfirmAction(6, owner, item));
            return;
        }

        if ((id == 14L || id == 16L || id == 15L) && target.getClass().isAssignableFrom(DateRecord.class)) {
            String action;
            // Id 15 sends, 16 dials, and 14, the remaining case, views the contact.
            if (id == 15L) {
                action = Intent.ACTION_SEND;
            } else if (id != 16L) {
                action = Intent.ACTION_VIEW;
            } else {
                action = Intent.ACTION_DIAL;
            }

            Intent intent = new Intent(action);
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_URI,
                    String.valueOf(((DateRecord) target).contactId));
            intent.setData(uri);
            ((Activity) owner.context).startActivity(intent);
            return;
        }

        if (id == 12L || id == 13L) {
            CalendarDatabase db = (CalendarDatabase) owner.database;
            String rawId = ((DateRecord) target).rawId;
            // 12 hides the contact, 13 shows it again
            int unhide = (id == 13L) ? 1 : 0;

            // Writes are serialised with other holders of CalendarDatabase.lock. The handle is
            // closed in finally even when the write throws, and the error is only printed, so the
            // cache reload below still runs.
            synchronized (CalendarDatabase.lock) {
                SQLiteDatabase database = db.getWritableDatabase();
                try {
                    if (unhide == 0) {
                        ContentValues args = new ContentValues();
                        args.put("RawId", rawId);
                        database.insert("TableHidenContact", null, args);
                    } else {
                        // Unhiding deletes every row with that RawId, not just one.
                        database.delete("TableHidenContact", "RawId=?", new String[]{rawId});
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }

            // The cache is reloaded after the table write and before the views refresh, so the
            // refresh follows the change.
            db.cache.reload(null);
            CalendarDatabase.refreshViews();
            return;
        }

        // Menu ids: 1/2 add birthday/note, 10 edit, 3 daily status
        if (id != 1L && id != 2L && id != 10L) {
            // Id 3 acts only on a DayInfo target; every other id not handled above just returns.
            if (id == 3L && target.getClass().isAssignableFrom(DayInfo.class)) {
                DayInfo day = (DayInfo) target;
                DayTypeDialog dialog = new DayTypeDialog((Activity) owner.context);
                dialog.initBaseViews();

                // Format header as "day MONTH."
                String[] months = AppInfoUtils.getMonthNames();
                // The 0-based MONTH indexes the names array directly. Example: 8 March gives "8 MARCH.".
                String header = day.date.get(Calendar.DAY_OF_MONTH) + " " + months[day.date.get(Calendar.MONTH)].toUpperCase() + ".";
                dialog.headerView.setText(header);

                // Status list label
                String[] statuses = ((Activity) owner.context).getResources().getStringArray(R.array.DayStatusValues);
                // The day's status is mapped through AlarmTypeIds.toIndex to pick its label from
                // the DayStatusValues array.
                String statusLine = AppClass.instance.getResources().getString(R.string.text_2335)
                        + statuses[AlarmTypeIds.toIndex(day.status)];
                dialog.title.setText(statusLine);

                // Current user status of the day
                if (day.userStatus != 0) {
                    // A user status of 0 selects entry 0; any other value is mapped to its index.
                    dialog.dropDown.setDropDownValueId(AlarmTypeIds.toIndex(day.userStatus));
                } else {
                    dialog.dropDown.setDropDownValueId(0);
                }

                // Attach callback
                dialog.listener = new PopupCallback(owner, date, dialog, 5);
                dialog.show();
            }
            return;
        }

        // Open the editor for the given record or a new one of the chosen type
        DateRecord editRecord = null;
        // With no item, a new DateRecord is built with -9, the type for the menu id (birthday for
        // 1, note for 2, none for 10) and the resolved date. That date is null when the target was
        // neither class. An existing item is edited as it is.
        if (id == 1L) {
            editRecord = (item == null) ? new DateRecord(-9, EventType.birthday, date) : item;
        } else if (id == 2L) {
            editRecord = (item == null) ? new DateRecord(-9, EventType.note, date) : item;
        } else {
            editRecord = (item == null) ? new DateRecord(-9, null, date) : item;
        }

        EventEditForm.launchEditor((Activity) owner.context, editRecord, false);
        return;
    }
}
