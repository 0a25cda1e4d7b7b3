/*
 * Shows the shared alarm list as rows built in code and turns taps, long presses and box toggles
 * into edits. The constructor attaches itself to the ListView as adapter and as both item
 * listeners. A tap hands the alarm to the editor through a static field and starts the editor for
 * a result. Every change made here goes through changed(), which saves the list, redraws the rows
 * and runs callback.
 */
package v4;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import calendar.view.Alarm;
import calendar.view.AlarmList;
import calendar.view.OnChoiceListener;
import dialogs.DialogHelper;
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockEditForm;
import ru.QuareRen.android.JustCalendar.R;
import theme.ThemeManager;
import theme.ThemePalette;

/**
 * Alarm rows: time, repeat and days, an on/off box. A tap opens the editor, a long press offers
 * to delete; changes are saved and reported through callback.
 */
public final class AlarmListAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Short day names in the same order as alarm.days[0..6].
     */
    public static final String[] DAY_NAMES = {"Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"};
    public final Activity activity;
    /**
     * Stored as given, so a removal here also changes the caller's list.
     */
    public final List<Alarm> alarms;
    /**
     * Optional; it runs after every change once the change is saved.
     */
    public Runnable callback;

    public AlarmListAdapter(Activity activity, ListView listView, List<Alarm> alarms) {
        this.activity = activity;
        this.alarms = alarms;
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Alarm getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the alarm's own id, not its position.
        return alarms.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Alarm alarm = getItem(position);
        ThemePalette pal = ThemeManager.getCurrentTheme();
        float density = activity.getResources().getDisplayMetrics().density;
        // convertView is never reused; every call builds a fresh row.
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * density);
        row.setPadding(pad, pad, pad, pad);
        TextView time = new TextView(activity);
        time.setTextSize(32);
        time.setTextColor(pal.colors[8]);
        // Zero-padded, e.g. hour 7 and minute 5 show as 07:05.
        time.setText(String.format("%02d:%02d", alarm.hour, alarm.minute));
        row.addView(time);
        TextView info = new TextView(activity);
        info.setPadding(pad, 0, pad, 0);
        info.setTextColor(pal.colors[8]);
        // dayType 2 and 5 have their own captions; any other value, such as 1, uses Str333.
        StringBuilder text = new StringBuilder(activity.getString(alarm.dayType == 2 ? R.string.Str335
                : alarm.dayType == 5 ? R.string.Str334 : R.string.Str333));
        text.append('\n');
        // Only the set days are listed, each followed by a space. trim() drops the last space, and
        // when no day is set it also drops the newline.
        for (int i = 0; i < 7; i++) {
            if (alarm.days[i]) {
                text.append(DAY_NAMES[i]).append(' ');
            }
        }
        info.setText(text.toString().trim());
        // Zero width with weight 1 makes the info text fill the space between the time and the
        // box.
        row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        CheckBox enabled = new CheckBox(activity);
        enabled.setChecked(alarm.enabled);
        // A box inside a list row would take the row's clicks, so it is not focusable.
        enabled.setFocusable(false);
        enabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes into the shared Alarm object, then changed() saves the whole list.
                alarm.enabled = ((CheckBox) view).isChecked();
                changed();
            }
        });
        row.addView(enabled);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The alarm travels in a static field, not in the intent. Request code 9734 marks the
        // result in the activity.
        AlarmClockEditForm.initialAlarm = getItem(position);
        activity.startActivityForResult(new Intent(activity, AlarmClockEditForm.class), 9734);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Alarm alarm = getItem(position);
        DialogHelper.showConfirm(activity, "Удалить будильник?", "Удалить",
                String.format("Будильник на %02d:%02d будет удалён.", alarm.hour, alarm.minute), "Отмена",
                new OnChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        // Only choice 0 removes the alarm; any other choice leaves the list alone.
                        if (choice == 0) {
                            // Removes by the captured object rather than by position, so a shifted
                            // row cannot lose the wrong alarm.
                            alarms.remove(alarm);
                            changed();
                        }
                    }
                });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    public void changed() {
        // Saves first, so the redraw and callback run against stored data.
        AlarmList.save();
        notifyDataSetChanged();
        if (callback != null) {
            callback.run();
        }
    }
}
