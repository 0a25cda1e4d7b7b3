/*
 * Holds one day's state as CalendarDatabase.fill builds it. status comes from the weekday,
 * transfers and the production calendar, userStatus from the user's table, and bgType merges the
 * two for display and for MonthGrid's counters.
 */
package app.calendar.db;

import java.util.ArrayList;
import java.util.Calendar;

import calendar.view.EventType;
import ru.QuareRen.android.JustCalendar.data.DateRecord;

/**
 * One day of a MonthGrid: its type and its records. Day type codes: 2 work day, 3 shortened
 * day, 4 holiday, 5 day off.
 */
public class DayInfo {
    public Calendar date;
    /** The day's type as shown: the user's status when set (above 1), else the official one. */
    public int bgType;
    /** The official type from the weekday and the production calendar. */
    public int status;
    /** The user's status of the day, 0 = none. */
    public int userStatus;
    /** 1 when the production calendar covers the day's year. */
    public int flags;
    /** The day off was moved here from this day (null = no transfer). */
    public Calendar movedFrom;
    /** This day's day off was moved to this day (null = no transfer). */
    public Calendar movedTo;
    public final ArrayList<DateRecord> events = new ArrayList<>();
    public final ArrayList<DateRecord> tasks = new ArrayList<>();
    public final ArrayList<DateRecord> notes = new ArrayList<>();

    public DayInfo(Calendar date, int status) {
        this.date = date;
        this.status = status;
        // bgType starts equal to status. fill later replaces it with userStatus when that is above
        // 1.
        this.bgType = status;
    }

    /** Files the record into holidays (events), birthdays (tasks) or notes by its type. */
    public void addEvent(DateRecord record) {
        // Everything that is neither a birthday nor a note goes to events, holidays included.
        if (record.type == EventType.birthday) tasks.add(record);
        else if (record.type == EventType.note) notes.add(record);
        else events.add(record);
    }
}
