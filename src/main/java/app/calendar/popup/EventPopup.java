/*
 * Builds a context menu as two parallel lists of labels and action codes, fills a ListView from
 * them through an inline adapter and shows it in a PopupWindow below the anchor. The items depend
 * on the target. Days and empty targets get add actions, the user's records get edit and delete,
 * and contact birthdays get contact actions plus a hide or show toggle read from
 * TableHidenContact. Item clicks go to PopupMenuClickListener together with this menu, the target,
 * the popup and the record.
 */
package app.calendar.popup;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import app.calendar.db.CalendarDatabase;
import app.calendar.db.DayInfo;
import calendar.view.CycleLength;
import calendar.view.EventType;
import calendar.view.PopupMenuClickListener;
import ru.QuareRen.android.JustCalendar.data.DateRecord;
import theme.ThemePalette;

/**
 * The action menu of a day (DayInfo) or of a record (DateRecord). Item ids are the action codes
 * PopupMenuClickListener handles.
 */
public final class EventPopup {
    public final Activity context;
    public final ThemePalette theme;
    public final CycleLength workWeekMode;
    public final boolean fromList;
    public final CalendarDatabase database;

    /**
     * Parallel lists: position i has label labels[i] and action code ids[i]. Both are cleared at
     * the start of every show.
     */
    private final ArrayList<String> labels = new ArrayList<>();
    private final ArrayList<Long> ids = new ArrayList<>();

    public EventPopup(Activity context, ThemePalette theme, CycleLength workWeekMode, boolean fromList) {
        this.context = context;
        this.theme = theme;
        this.workWeekMode = workWeekMode;
        this.fromList = fromList;
        this.database = CalendarDatabase.peekInstance();
    }

    private void addItem(long id, String label) {
        ids.add(id);
        labels.add(label);
    }

    /** Shows the menu below anchor, shifted by x and y; type is the side menu's record type. */
    public PopupWindow show(int x, int y, Object target, EventType type, View anchor) {
        DateRecord record = target instanceof DateRecord ? (DateRecord) target : null;
        labels.clear();
        ids.clear();
        if (record == null) {
            // In the notes side menu, "add note" comes first; otherwise the birthday item leads.
            if (type == EventType.note) {
                addItem(2, "Добавить заметку");
                addItem(1, "Добавить день рождения");
            } else {
                addItem(1, "Добавить день рождения");
                addItem(2, "Добавить заметку");
            }
            // The day-status item is offered only when the target is a day.
            if (target instanceof DayInfo) {
                addItem(3, "Статус дня");
            }
        } else if (record.rawId == null || record.rawId.equals("-1") || record.type != EventType.birthday) {
            addItem(10, "Изменить");
            addItem(11, "Удалить");
        } else {
            addItem(14, "Открыть контакт");
            addItem(15, "Отправить контакт");
            addItem(16, "Позвонить");
            // The toggle follows the current table state: a hidden contact gets code 13 to show it
            // again, and a visible one gets 12 to hide it.
            if (isHidden(record.rawId)) {
                addItem(13, "Показывать день рождения");
            } else {
                addItem(12, "Скрыть день рождения");
            }
        }

        float density = context.getResources().getDisplayMetrics().density;
        ListView list = new ListView(context);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public Object getItem(int position) {
                return labels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return ids.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when it is a TextView. The padding is 12 dp converted with
                // the screen density.
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                int pad = (int) (12 * density);
                text.setPadding(pad, pad, pad, pad);
                text.setTextSize(16);
                if (theme != null) {
                    text.setTextColor(theme.colors[8]);
                }
                text.setText(labels.get(position));
                return text;
            }
        });
        // The window is 240 dp wide and as tall as its content; the last argument makes it
        // focusable.
        PopupWindow popup = new PopupWindow(list, (int) (240 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(theme != null ? theme.backgroundDrawable() : new ColorDrawable(Color.WHITE));
        // The listener is set once the popup exists, because it receives the popup along with the
        // target and the record.
        list.setOnItemClickListener(new PopupMenuClickListener(this, target, popup, record));
        popup.showAsDropDown(anchor, x, y);
        return popup;
    }

    private boolean isHidden(String rawId) {
        // Without a created database, the contact is treated as not hidden, so the hide item is
        // offered.
        if (database == null) {
            return false;
        }
        // The query runs under the database's shared lock, and the cursor is closed in the finally
        // block. Any matching row means the contact is hidden.
        synchronized (CalendarDatabase.lock) {
            Cursor cursor = database.getReadableDatabase()
                    .rawQuery("SELECT RawId FROM TableHidenContact WHERE RawId = ?", new String[]{rawId});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }
    }
}
