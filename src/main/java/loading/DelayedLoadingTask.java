/*
 * Fills the period cache for today's month. It parses the work-week mode, stored as a string
 * preference, into an index of CycleLength. It then passes that value with today's month and year
 * to the database's cacheDates.
 */
package loading;

import android.content.SharedPreferences;

import java.util.Calendar;

import app.appset.AppSetManager;
import app.calendar.db.CalendarDatabase;
import calendar.view.CycleLength;
import utils.CalendarUtils;

/**
 * Runs after the loading screen's wait: opens the production calendar data of the current month
 * and the months around it, in the work-week mode the calendar screen shows.
 */
public final class DelayedLoadingTask implements Runnable {
    @Override
    public void run() {
        Calendar today = CalendarUtils.getCalendar(Calendar.DAY_OF_MONTH, true);
        int weekMode = Integer.parseInt(((SharedPreferences) AppSetManager.getInstance().first).getString("WorkWeekMode", "0"));
        CalendarDatabase.peekInstance().cacheDates(today.get(Calendar.MONTH), today.get(Calendar.YEAR), CycleLength.values()[weekMode]);
    }
}
