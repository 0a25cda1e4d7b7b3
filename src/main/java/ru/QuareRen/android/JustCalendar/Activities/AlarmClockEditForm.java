/*
 * Edits one alarm's time, type, ringtone and active weekdays. onCreate fills the static
 * currentAlarm, either from initialAlarm through a JSON round trip or with a fresh time 15 minutes
 * ahead. Arrow buttons, popup lists and day labels change currentAlarm's fields directly.
 * refreshTimeDisplay then wraps out-of-range times and redraws all controls from the alarm. The
 * save menu item passes action code 1 and this activity to MenuItemClickListener.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import listeners.ColorSelectListener;

import app.ui.actions.ClickHandler;

import app.actions.MenuItemClickListener;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.calendar.colors.RowAdapter;

import app.calendar.colors.SimpleListAdapter;

import app.calendar.ui.OptionPickListener;

import theme.BaseActivity;

import calendar.view.Alarm;

import sounds.DelegateFactory;

import enums.AlarmTypeIds;

import utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.Components.AtomarDropDown;

public class AlarmClockEditForm extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so other classes can read the edited alarm; onCreate replaces it with a new object
     * each time the form opens.
     */
    public static Alarm currentAlarm;
    /**
     * Read only in onCreate. A null value means a new alarm is being created.
     */
    public static Alarm initialAlarm;
    public AtomarDropDown alarmTypeDropDown;
    public ViewGroup dayContainer;
    /**
     * Index 0 is Monday through index 6 Sunday, matching the order of currentAlarm.days.
     */
    public TextView[] dayTextViews;
    public ImageButton hourDownButton;
    public ImageButton hourUpButton;
    public TextView hourTextView;
    public ImageButton minuteDownButton;
    public ImageButton minuteUpButton;
    public TextView minuteTextView;
    public TextView ringtoneTextView;

    @Override
    public final void onThemeApplied() {
        findViewById(R.id.time).setBackgroundDrawable(appTheme.buildButtonColors());
        minuteDownButton.setBackgroundDrawable(appTheme.buildPressedButton());
        minuteDownButton.setImageResource(R.drawable.ic_arrrlow);
        minuteUpButton.setBackgroundDrawable(appTheme.buildPressedButton());
        minuteUpButton.setImageResource(R.drawable.ic_arrup);
        hourDownButton.setBackgroundDrawable(appTheme.buildPressedButton());
        hourDownButton.setImageResource(R.drawable.ic_arrrlow);
        hourUpButton.setBackgroundDrawable(appTheme.buildPressedButton());
        hourUpButton.setImageResource(R.drawable.ic_arrup);
        findViewById(R.id.time_color).setBackgroundDrawable(appTheme.buildButtonColors());
        dayContainer.setBackgroundDrawable(appTheme.buildButtonColors());
        findViewById(R.id.ring_color).setBackgroundDrawable(appTheme.buildButtonColors());
        updateDayColors();
    }

    @Override
    public void onClick(View view) {
        if (hourDownButton.equals(view)) {
            // Arrow buttons only step the field by one, so the value can leave its range.
            // refreshTimeDisplay wraps it, for example hour -1 becomes 23.
            currentAlarm.hour--;
            refreshTimeDisplay();
        } else if (hourUpButton.equals(view)) {
            currentAlarm.hour++;
            refreshTimeDisplay();
        } else if (minuteDownButton.equals(view)) {
            currentAlarm.minute--;
            refreshTimeDisplay();
        } else if (minuteUpButton.equals(view)) {
            currentAlarm.minute++;
            refreshTimeDisplay();
        } else if (minuteTextView.equals(view)) {
            showPopupList(view);
        } else if (hourTextView.equals(view)) {
            showPopupList(view);
        } else {
            // Any other view is checked against the seven day labels. The first match toggles the
            // same index in days and returns; an unmatched view does nothing.
            for (int i = 0; i < 7; i++) {
                if (dayTextViews[i].equals(view)) {
                    currentAlarm.days[i] = !currentAlarm.days[i];
                    updateDayColors();
                    return;
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        currentAlarm = new Alarm();
        if (initialAlarm != null) {
            // Copying through toJson and fromJson fills a separate Alarm object, so edits stay out
            // of initialAlarm until saved.
            currentAlarm.fromJson(initialAlarm.toJson());
        } else {
            // a new alarm starts 15 minutes from now
            Calendar calendar = CalendarUtils.getCalendar(-1, true);
            // Calendar.add rolls over the hour and day. For example, at 23:50 the new alarm gets
            // hour 0 and minute 5.
            calendar.add(Calendar.MINUTE, 15);
            currentAlarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
            currentAlarm.minute = calendar.get(Calendar.MINUTE);
        }
        background = (ViewGroup) findViewById(R.id.background);
        minuteDownButton = (ImageButton) findViewById(R.id.minute_down);
        minuteDownButton.setOnClickListener(this);
        minuteUpButton = (ImageButton) findViewById(R.id.minute_up);
        minuteUpButton.setOnClickListener(this);
        hourDownButton = (ImageButton) findViewById(R.id.hour_down);
        hourDownButton.setOnClickListener(this);
        hourUpButton = (ImageButton) findViewById(R.id.hour_up);
        hourUpButton.setOnClickListener(this);
        minuteTextView = (TextView) findViewById(R.id.minute);
        hourTextView = (TextView) findViewById(R.id.hour);
        minuteTextView.setOnClickListener(this);
        hourTextView.setOnClickListener(this);
        // Entries are keyed by ids 0, 1 and 4, not by position. refreshTimeDisplay selects the
        // entry by id through AlarmTypeIds.toIndex.
        SimpleListAdapter simpleListAdapter = new SimpleListAdapter(this);
        simpleListAdapter.addItem(0, getString(R.string.Str333));
        simpleListAdapter.addItem(1, getString(R.string.Str335));
        simpleListAdapter.addItem(4, getString(R.string.Str334));
        alarmTypeDropDown = (AtomarDropDown) findViewById(R.id.alarm_type);
        alarmTypeDropDown.setAdapter(simpleListAdapter);
        alarmTypeDropDown.setDropDownValueChangeListener(new ColorSelectListener(11, this));
        dayContainer = (ViewGroup) findViewById(R.id.day);
        ringtoneTextView = (TextView) findViewById(R.id.ring);
        ringtoneTextView.setOnClickListener(new ClickHandler(6, this));
        dayTextViews = new TextView[7];
        dayTextViews[0] = (TextView) findViewById(R.id.monday);
        dayTextViews[1] = (TextView) findViewById(R.id.thuesday);
        dayTextViews[2] = (TextView) findViewById(R.id.wensday);
        dayTextViews[3] = (TextView) findViewById(R.id.thursday);
        dayTextViews[4] = (TextView) findViewById(R.id.friday);
        dayTextViews[5] = (TextView) findViewById(R.id.saturday);
        dayTextViews[6] = (TextView) findViewById(R.id.sunday);
        for (TextView textView : dayTextViews) {
            textView.setOnClickListener(this);
        }
        // onThemeApplied dereferences the arrow buttons, dayContainer and dayTextViews, so it can
        // only run once the lookups above have set these fields.
        setAppTheme(null);
        refreshTimeDisplay();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The save item uses group 10, id 1 and order 1, and is always shown as an action instead
        // of hidden in the overflow menu.
        SubMenu saveMenu = menu.addSubMenu(10, 1, 1, R.string.str707);
        saveMenu.getItem().setIcon(R.drawable.ic_save);
        saveMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveMenu.getItem().setOnMenuItemClickListener(new MenuItemClickListener(1, this));
        return true;
    }

    @Override
    public final int getLogoResId() {
        return R.drawable.mini_alarms;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.alarm_editor;
    }

    @Override
    public final int getSubtitleResId() {
        return R.string.Str1112;
    }

    /**
     * Builds a list of 0 to 59 for the minute view, or 0 to 23 for the hour view.
     * OptionPickListener receives 0 for minutes and 1 for hours, along with the popup.
     */
    public void showPopupList(View view) {
        ArrayList<String> values = new ArrayList<>();
        boolean isMinute = minuteTextView.equals(view);
        int pickHour = isMinute ? 0 : 1;
        int selected = isMinute ? currentAlarm.minute : currentAlarm.hour;
        int maxValue = isMinute ? 59 : 23;
        for (int value = 0; value <= maxValue; value++) {
            values.add(String.valueOf(value));
        }
        PopupWindow popupWindow = new PopupWindow(this);
        ListView listView = new ListView(this);
        RowAdapter rowAdapter = new RowAdapter(this, values);
        listView.setAdapter(rowAdapter);
        listView.setBackgroundDrawable(appTheme.backgroundDrawable());
        listView.setCacheColorHint(0);
        // Each row's position equals its value, because the list starts at 0. So the current value
        // is also its row, for example minute 37 is row 37. The adapter's layoutId gets the same
        // number.
        listView.setSelection(selected);
        rowAdapter.layoutId = selected;
        listView.setOnItemClickListener(new OptionPickListener(this, pickHour, popupWindow, 0));
        popupWindow.setFocusable(true);
        // The popup is as wide as the tapped number, opens directly below it, and closes on
        // outside touches.
        popupWindow.setWidth(view.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view, 0, 0);
    }

    public final void updateDayColors() {
        for (int i = 0; i < 7; i++) {
            if (currentAlarm.days[i]) {
                // Active days use theme color 1 and inactive days use theme color 8, so a toggle
                // is visible at once.
                dayTextViews[i].setTextColor(appTheme.colors[1]);
            } else {
                dayTextViews[i].setTextColor(appTheme.colors[8]);
            }
        }
    }

    public final void refreshTimeDisplay() {
        int minute = currentAlarm.minute;
        // Only a single step past either edge is handled. Minute -1 becomes 59 and moves back one
        // hour; any minute above 59 becomes 0 and moves forward one hour.
        if (minute < 0) {
            currentAlarm.hour--;
            currentAlarm.minute = 59;
        } else if (minute > 59) {
            currentAlarm.hour++;
            currentAlarm.minute = 0;
        }
        // The hour wraps after the minute carry, so stepping the minute up from 23:59 gives hour
        // 24 and then 00:00.
        if (currentAlarm.hour > 23) {
            currentAlarm.hour = 0;
        }
        if (currentAlarm.hour < 0) {
            currentAlarm.hour = 23;
        }
        // Values below 10 get a leading zero, so hour 7 shows as "07".
        hourTextView.setText((currentAlarm.hour < 10 ? "0" : "") + currentAlarm.hour);
        minuteTextView.setText((currentAlarm.minute < 10 ? "0" : "") + currentAlarm.minute);
        alarmTypeDropDown.setDropDownValueId(AlarmTypeIds.toIndex(currentAlarm.dayType));
        String label;
        try {
            label = DelegateFactory.resolve(currentAlarm.soundUri).label;
        } catch (Exception e) {
            // If resolving the stored sound throws, soundUri is overwritten with "sys_ringtone"
            // and resolved again. A failure in this second call is not caught.
            label = DelegateFactory.resolve(currentAlarm.soundUri = "sys_ringtone").label;
        }
        ringtoneTextView.setText(label);
        updateDayColors();
    }
}
