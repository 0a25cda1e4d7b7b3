/*
 * Keeps built MonthGrid periods in an access-ordered LinkedHashMap behind synchronized methods.
 * Every get and put counts as a use, and once more than 36 entries are held the one untouched
 * longest is dropped. Month entries use key's string; reload drops entries by month and dropRanges
 * by key prefix.
 */
package cache;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.calendar.db.MonthGrid;

/**
 * Periods already built by the database (months keyed by work-week mode, year and month; other
 * ranges by their dates), at most 36 of them (the least recently used is dropped first).
 */
public final class DataCache {
    private final LinkedHashMap<String, MonthGrid> months = new LinkedHashMap<String, MonthGrid>(48, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, MonthGrid> eldest) {
            return size() > 36;
        }
    };

    public static String key(int mode, int year, int month0) {
        // Pads the month to two digits so every month key has the same shape: mode 1, month0 3 and
        // year Y give "1:Y:03".
        return mode + ":" + year + ":" + (month0 < 10 ? "0" : "") + month0;
    }

    public synchronized MonthGrid get(String key) {
        return months.get(key);
    }

    public synchronized void put(String key, MonthGrid grid) {
        months.put(key, grid);
    }

    /** Drops the periods that reach the month of from (all of them for null), so they are read again. */
    public synchronized void reload(Calendar from) {
        if (from == null) {
            months.clear();
            return;
        }
        // Turning year * 12 + month into one integer orders months across years. A period is
        // dropped when its last day (or its start date, if it has no days) falls in from's month
        // or later. With from in March, a grid ending in February stays and one ending in March
        // goes.
        int first = from.get(Calendar.YEAR) * 12 + from.get(Calendar.MONTH);
        for (Iterator<MonthGrid> it = months.values().iterator(); it.hasNext(); ) {
            MonthGrid grid = it.next();
            Calendar last = grid.days.isEmpty() ? grid.startDate : grid.days.get(grid.days.size() - 1).date;
            if (last.get(Calendar.YEAR) * 12 + last.get(Calendar.MONTH) >= first) it.remove();
        }
    }

    /** Drops the cached periods that are no whole months. */
    public synchronized void dropRanges() {
        months.keySet().removeIf(key -> key.startsWith("range:"));
    }
}
