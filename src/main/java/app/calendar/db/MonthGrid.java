/*
 * Builds the day list of a period with weekday-based types, which CalendarDatabase.fill then
 * overwrites with calendar data, and keeps the day-type counters in step. Each day sits at the
 * index of its distance in days from startDate, and getDayInfo computes that index back from a
 * date.
 */
package app.calendar.db;

import java.util.ArrayList;
import java.util.Calendar;

import calendar.view.CycleLength;
import calendar.view.EventType;
import utils.CalendarUtils;

/**
 * The days of a period (a month, or start through end inclusive), one DayInfo each, index 0 =
 * startDate, with the period's day counters.
 */
public class MonthGrid {
    public Calendar startDate;
    public ArrayList<DayInfo> days = new ArrayList<>();
    public CycleLength mode;
    public int dayCount;
    /** Work days, shortened ones included (types 2 and 3). */
    public int workDays;
    /** Shortened days (type 3). */
    public int offDays;
    /** Days off and holidays (types 4 and 5). */
    public int holidayCount;
    /** Holidays (type 4). */
    public int extraCount;

    public MonthGrid(int month0, int year, CycleLength mode) {
        Calendar start = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true);
        // Only the date fields are set here; dayStart in setPeriod clears the time. For month0 1
        // and year 2024, end is March 1 minus one day, February 29, giving 29 days.
        start.set(year, month0, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        setPeriod(start, end, mode);
    }

    public MonthGrid(Calendar start, Calendar end, CycleLength mode) {
        setPeriod(start, end, mode);
    }

    /** Empty days from start through end, typed by their weekday. */
    public void setPeriod(Calendar start, Calendar end, CycleLength mode) {
        this.mode = mode;
        startDate = dayStart(start);
        days = new ArrayList<>();
        Calendar last = dayStart(end);
        // Both ends are cut to midnight and the end is inclusive, so an end before the start gives
        // an empty list.
        for (Calendar d = (Calendar) startDate.clone(); !d.after(last); d.add(Calendar.DAY_OF_MONTH, 1)) {
            days.add(new DayInfo((Calendar) d.clone(), weekdayType(d, mode)));
        }
        // The counts here reflect weekday types only; fill counts again after merging.
        count();
    }

    /** 5 for Sunday, and for Saturday in a five-day week; 2 otherwise. */
    public static int weekdayType(Calendar day, CycleLength mode) {
        int dow = day.get(Calendar.DAY_OF_WEEK);
        if (dow == Calendar.SUNDAY || (dow == Calendar.SATURDAY && mode != CycleLength.SIXDAYS)) return 5;
        return 2;
    }

    static Calendar dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }

    /** Recounts the counters from the days' types. */
    public void count() {
        dayCount = days.size();
        workDays = offDays = holidayCount = extraCount = 0;
        for (DayInfo day : days) {
            switch (day.bgType) {
                case 2: workDays++; break;
                case 3: workDays++; offDays++; break;
                case 4: holidayCount++; extraCount++; break;
                case 5: holidayCount++; break;
            }
        }
    }

    /** Number of records of the type in the period. */
    public int countOf(EventType type) {
        int n = 0;
        for (DayInfo day : days) {
            // Birthdays are counted from tasks, notes from notes, and every other type from
            // events, the same split as DayInfo.addEvent.
            n += (type == EventType.birthday ? day.tasks : type == EventType.note ? day.notes : day.events).size();
        }
        return n;
    }

    /**
     * The day of the date; outside the period null, or a new empty day when create is set.
     */
    public DayInfo getDayInfo(Calendar date, boolean create) {
        Calendar d = dayStart(date);
        long diff = d.getTimeInMillis() - startDate.getTimeInMillis();
        // Rounds to the nearest whole day instead of truncating, so a day made 23 or 25 hours long
        // by a daylight-saving change still maps correctly: 23 hours gives (23+12)/24 = 1.46,
        // index 1. A date one day before the start gives -0.5, floor -1, outside the period.
        int index = (int) Math.floor((diff + 43200000L) / 86400000.0);
        if (index >= 0 && index < days.size()) return days.get(index);
        // A day created here is not added to days.
        return create ? new DayInfo(d, weekdayType(d, mode)) : null;
    }
}
