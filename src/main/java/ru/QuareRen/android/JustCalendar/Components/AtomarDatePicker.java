/*
 * A date picker built in code: five TextViews show the day, month name, year and time of the
 * calendar field. A tap on a field builds a popup ListView of that field's choices. update() then
 * clamps the date to minDate and maxDate, redraws and notifies the DatePickListener. setDate and
 * the setAllow methods only redraw, so the listener hears only of changes that go through update.
 */
package ru.QuareRen.android.JustCalendar.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.calendar.ui.OptionPickListener;
import controls.DatePickListener;
import info.AppInfoUtils;
import theme.ThemeManager;
import theme.ThemePalette;

/**
 * Date and time picker: a row of fields (day, month, year, hour, minute). A tap on a field opens a
 * list of its values; the pick goes through OptionPickListener, which sets the field and calls
 * update().
 */
public class AtomarDatePicker extends LinearLayout implements View.OnClickListener {
    /**
     * This is the one stored date; getDate hands out clones, so callers cannot change it.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * These bound the year list, not the date itself; setMinDate and setMaxDate move them to the
     * years of the limits.
     */
    public int minListYear = 1900;
    public int maxListYear = 2100;
    public Calendar minDate;
    public Calendar maxDate;
    public boolean allowSelectDay = true;
    public boolean allowSelectYear = true;
    public boolean allowSelectTime = false;
    public DatePickListener listener;

    // day, month, year, hour, minute: the field positions OptionPickListener expects
    public final TextView[] fields = new TextView[5];

    public AtomarDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Seconds and milliseconds are zeroed at construction; a later setDate can bring them
        // back.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // In the layout editor there is no theme, so the fields keep their default look there.
        ThemePalette theme = isInEditMode() ? null : ThemeManager.getCurrentTheme();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < fields.length; i++) {
            TextView field = new TextView(context);
            field.setTextSize(20);
            // The padding is 8 dp; on a screen with density 2 that is 16 px.
            field.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
            if (theme != null) {
                field.setBackgroundDrawable(theme.buildToggleDrawable(false));
                field.setTextColor(theme.colors[9]);
            }
            field.setOnClickListener(this);
            fields[i] = field;
            addView(field);
        }
        refresh();
    }

    public void setDate(long millis) {
        // There is no clamping or listener call here, so a date outside the limits stays until the
        // next update.
        calendar.setTimeInMillis(millis);
        refresh();
    }

    public Calendar getDate() {
        return (Calendar) calendar.clone();
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public void setMinDate(Calendar date) {
        // The limit is stored as a clone, so later changes to the caller's calendar have no
        // effect.
        minDate = (Calendar) date.clone();
        minListYear = minDate.get(Calendar.YEAR);
        // update also reports the clamped date to the listener, if one is set.
        update();
    }

    public void setMaxDate(Calendar date) {
        maxDate = (Calendar) date.clone();
        maxListYear = maxDate.get(Calendar.YEAR);
        update();
    }

    public void setAllowSelectDay(boolean allow) {
        allowSelectDay = allow;
        refresh();
    }

    public void setAllowSelectYear(boolean allow) {
        allowSelectYear = allow;
        refresh();
    }

    public void setAllowSelectTime(boolean allow) {
        allowSelectTime = allow;
        refresh();
    }

    public void setAtomarDatePickerListener(DatePickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each field is disabled too, since the fields take the taps.
        super.setEnabled(enabled);
        for (TextView field : fields) {
            field.setEnabled(enabled);
        }
    }

    /** Keeps the date within the limits, shows it and reports it to the listener. */
    public void update() {
        // The minimum is checked before the maximum, so if minDate is after maxDate the date ends
        // up at maxDate.
        if (minDate != null && calendar.before(minDate)) {
            calendar.setTimeInMillis(minDate.getTimeInMillis());
        }
        if (maxDate != null && calendar.after(maxDate)) {
            calendar.setTimeInMillis(maxDate.getTimeInMillis());
        }
        refresh();
        if (listener != null) {
            listener.onDatePicked(this, getDate());
        }
    }

    private void refresh() {
        fields[0].setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // The month index 0 to 11 indexes getMonthNames, which must hold at least twelve names.
        fields[1].setText(AppInfoUtils.getMonthNames()[calendar.get(Calendar.MONTH)]);
        fields[2].setText(String.valueOf(calendar.get(Calendar.YEAR)));
        // The colon is carried by the hour field: 7:05 shows as "07:" and "05".
        fields[3].setText(String.format("%02d:", calendar.get(Calendar.HOUR_OF_DAY)));
        fields[4].setText(String.format("%02d", calendar.get(Calendar.MINUTE)));
        // The month field is always shown; only day, year and time can be hidden.
        fields[0].setVisibility(allowSelectDay ? VISIBLE : GONE);
        fields[2].setVisibility(allowSelectYear ? VISIBLE : GONE);
        fields[3].setVisibility(allowSelectTime ? VISIBLE : GONE);
        fields[4].setVisibility(allowSelectTime ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // This finds the tapped field's index; a view that is not one of the fields leaves 5,
        // which falls through to the minute list.
        int position = 0;
        while (position < fields.length && fields[position] != view) {
            position++;
        }
        ArrayList<String> values = new ArrayList<>();
        int selected;
        switch (position) {
            case 0:
                // The day list is as long as the current month, from 28 to 31 entries.
                for (int d = 1; d <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                    values.add(String.valueOf(d));
                }
                // Rows are zero-based, so day 15 selects row 14.
                selected = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                break;
            case 1:
                for (String name : AppInfoUtils.getMonthNames()) {
                    values.add(name);
                }
                selected = calendar.get(Calendar.MONTH);
                break;
            case 2:
                for (int y = minListYear; y <= maxListYear; y++) {
                    values.add(String.valueOf(y));
                }
                // A year 50 past minListYear selects row 50; a year below minListYear gives a
                // negative row, which Math.max turns into 0.
                selected = calendar.get(Calendar.YEAR) - minListYear;
                break;
            case 3:
                for (int h = 0; h < 24; h++) {
                    values.add(String.format("%02d", h));
                }
                selected = calendar.get(Calendar.HOUR_OF_DAY);
                break;
            default:
                for (int m = 0; m < 60; m++) {
                    values.add(String.format("%02d", m));
                }
                selected = calendar.get(Calendar.MINUTE);
                break;
        }
        float density = getResources().getDisplayMetrics().density;
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, values));
        // The popup is 160 by 300 dp; it is focusable, so a tap outside closes it.
        PopupWindow popup = new PopupWindow(list, (int) (160 * density), (int) (300 * density), true);
        popup.setBackgroundDrawable(isInEditMode() ? null : ThemeManager.getCurrentTheme().backgroundDrawable());
        // The field position tells OptionPickListener which calendar field to set; 1 is the kind
        // passed for this picker.
        list.setOnItemClickListener(new OptionPickListener(this, position, popup, 1));
        // Scrolls the list so the current value is in view.
        list.setSelection(Math.max(0, selected));
        popup.showAsDropDown(view);
    }
}
