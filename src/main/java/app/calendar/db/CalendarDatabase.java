/*
 * Runs one shared SQLite helper and turns its rows into MonthGrid periods. loadCalendar fills the
 * production-calendar tables from the asset on creation and on update, updateBirthdays copies the
 * contacts' birthdays, and fill merges every table into a grid's days. Built grids are kept in a
 * DataCache, and every write method reloads that cache afterwards so that later reads see the
 * change. Table access runs inside synchronized(lock), while contacts are read outside it. Static
 * state (instance, loading, loadCallback) ties the singleton to the background load that
 * getInstance and startLoad begin.
 */
package app.calendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

import app.appset.AppSetManager;
import app.calendar.ui.BackgroundTask;
import app.calendar.ui.CalendarListener;
import app.calendar.ui.ProgressDialog2;
import cache.DataCache;
import calendar.view.CalendarViewRef;
import calendar.view.CycleLength;
import calendar.view.EventType;
import info.AppInfoUtils;
import ru.QuareRen.android.JustCalendar.data.DateRecord;

/**
 * The app's SQLite database "JustCalendarBase": the production calendar (TableHoliday,
 * TableTransfer, TableYear, loaded from assets/production_calendar.txt), birthdays
 * (TableBirthday: contacts' and the user's), notes (TableNote), hidden contacts
 * (TableHidenContact), the user's day statuses (TableUserDayStatus) and theme colours
 * (TableAppTheme). Raw access holds `lock`.
 */
public class CalendarDatabase extends SQLiteOpenHelper {
    public static final Object lock = new Object();
    /**
     * Created once by getInstance and then shared. peekInstance returns it without creating it, so
     * it is null before the first getInstance.
     */
    public static CalendarDatabase instance;
    /** Set when views were refreshed after a data change; CalendarForm.onStop then updates widgets. */
    public static boolean viewsRefreshed;
    public static boolean themeSaved;
    /**
     * Set to true by startLoad before the background task runs. While it is true, getInstance
     * starts no further load.
     */
    public static boolean loading;
    /**
     * The listener passed to the most recent getInstance call that started a load.
     */
    public static CalendarListener loadCallback;

    static final String CALENDAR_FILE = "production_calendar.txt";

    public final Context context;
    public final ArrayList<CalendarViewRef> listeners = new ArrayList<>();
    public final DataCache cache = new DataCache();

    public CalendarDatabase(Context context) {
        super(context, "JustCalendarBase", null, 34);
        this.context = context;
    }

    public static CalendarDatabase peekInstance() {
        return instance;
    }

    /** The database; with loadBirthdays, contacts' birthdays are read again in the background. */
    public static CalendarDatabase getInstance(Context context, boolean loadBirthdays, CalendarListener listener) {
        // The application context is kept rather than the caller's, so the shared instance holds
        // no activity.
        if (instance == null) instance = new CalendarDatabase(context.getApplicationContext());
        if (loadBirthdays && !loading) {
            loadCallback = listener;
            // The arguments mean: production calendar not reloaded (0), contacts' birthdays
            // reloaded (1), no months cached.
            startLoad(context, 0, 1, null, null, null, null);
        }
        return instance;
    }

    /**
     * Shows the progress dialog and runs BackgroundTask: reloads the production calendar
     * (reloadHolidays 1), contacts' birthdays (reloadBirthdays 1), and caches the given months.
     */
    public static void startLoad(Context context, int reloadHolidays, int reloadBirthdays,
                                 Integer month5, Integer year5, Integer month6, Integer year6) {
        // Set before the task is queued, so a getInstance call arriving meanwhile does not start a
        // second load.
        loading = true;
        ProgressDialog2.show(context);
        new BackgroundTask().execute((Object[]) new Integer[]{reloadHolidays, reloadBirthdays, month5, year5, month6, year6});
    }

    /** Makes every registered calendar view read its data again and rebuild its list. */
    public static void refreshViews() {
        viewsRefreshed = true;
        CalendarDatabase db = instance;
        if (db == null) return;
        // Iterates over a copy, so a view that registers or unregisters while it refreshes cannot
        // break the loop with a ConcurrentModificationException. Null entries and entries without
        // a view are skipped.
        for (CalendarViewRef ref : new ArrayList<>(db.listeners)) {
            if (ref != null && ref.view != null) ref.view.setCurrentDate((Calendar) null);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TableHoliday (Dt TEXT, Name TEXT, DayStatus INTEGER)");
        db.execSQL("CREATE TABLE TableTransfer (DtFrom TEXT, DtTo TEXT)");
        db.execSQL("CREATE TABLE TableYear (Year INTEGER)");
        db.execSQL("CREATE TABLE TableBirthday (TableBirthdayId INTEGER PRIMARY KEY AUTOINCREMENT, PersonName TEXT,"
                + " Comment TEXT, PersonBirthDate TEXT, PersonRefId INTEGER, RawId TEXT)");
        db.execSQL("CREATE TABLE TableNote (TableNoteId INTEGER PRIMARY KEY AUTOINCREMENT, Caption TEXT, Detail TEXT,"
                + " DateStart TEXT, DateEnd TEXT, AlarmMs INTEGER, AlarmDone INTEGER, IcoName TEXT)");
        db.execSQL("CREATE TABLE TableHidenContact (RawId TEXT)");
        db.execSQL("CREATE TABLE TableUserDayStatus (Dt TEXT, Comment TEXT, DayStatus INTEGER)");
        db.execSQL("CREATE TABLE TableAppTheme (Code TEXT, ElIdx INTEGER, Val INTEGER)");
        // A new database gets the production calendar straight away, in the same call that creates
        // the tables.
        loadCalendar(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Reloads the production calendar from the assets. */
    public void update() {
        synchronized (lock) {
            // The tables are rebuilt under the lock. The cache is emptied afterwards so that no
            // grid built from the old rows is handed out again.
            loadCalendar(getWritableDatabase());
        }
        cache.reload(null);
    }

    private void loadCalendar(SQLiteDatabase db) {
        // One transaction covers the whole load: the three tables are cleared and refilled
        // together. If the asset cannot be read, setTransactionSuccessful is never reached, so the
        // old rows remain.
        db.beginTransaction();
        try {
            db.delete("TableHoliday", null, null);
            db.delete("TableTransfer", null, null);
            db.delete("TableYear", null, null);
            ArrayList<String[]> holidays = new ArrayList<>();
            // Without a years line, first stays above last, so no TableYear rows and no yearly
            // holidays are written. Moved, short and off days are still stored.
            int first = 0, last = -1;
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(CALENDAR_FILE), StandardCharsets.UTF_8));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    // Splits into at most three fields, so a holiday name keeps its inner spaces:
                    // "holiday 05-01 A B" gives [holiday, 05-01, A B]. A blank line gives [""],
                    // which matches no keyword and is skipped.
                    String[] f = line.trim().split("\\s+", 3);
                    if (f[0].equals("years")) {
                        first = Integer.parseInt(f[1]);
                        last = Integer.parseInt(f[2]);
                    } else if (f[0].equals("holiday")) {
                        // Holidays are held back until the years are known, because one row per
                        // covered year is written below.
                        holidays.add(f);
                    } else if (f[0].equals("move")) {
                        ContentValues cv = new ContentValues();
                        cv.put("DtFrom", f[1]);
                        cv.put("DtTo", f[2].trim());
                        db.insert("TableTransfer", null, cv);
                    } else if (f[0].equals("short")) {
                        // Short days get type 3 and off days type 5, the codes that DayInfo and
                        // fill use.
                        insertDay(db, f[1], "Предпраздничный день, сокращённый на час", 3);
                    } else if (f[0].equals("off")) {
                        insertDay(db, f[1], "Нерабочий день", 5);
                    }
                }
            } finally {
                in.close();
            }
            for (int year = first; year <= last; year++) {
                ContentValues cv = new ContentValues();
                cv.put("Year", year);
                db.insert("TableYear", null, cv);
                // Each holiday becomes a type 4 row for every covered year. With "years 2023 2024"
                // and holiday 05-01, the rows 2023-05-01 and 2024-05-01 are inserted.
                for (String[] h : holidays) insertDay(db, year + "-" + h[1], h[2], 4);
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // The failure is rethrown unchecked. The finally block still ends the transaction
            // without success, so nothing of the partial load remains.
            throw new IllegalStateException("Cannot read " + CALENDAR_FILE, e);
        } finally {
            db.endTransaction();
        }
    }

    private static void insertDay(SQLiteDatabase db, String day, String name, int status) {
        ContentValues cv = new ContentValues();
        cv.put("Dt", day);
        cv.put("Name", name);
        cv.put("DayStatus", status);
        db.insert("TableHoliday", null, cv);
    }

    /** The month (month0 is 0-based); with useCache a month built before is given again. */
    public MonthGrid getMonthData(Context context, int month0, int year, CycleLength mode, boolean useCache) {
        // Months are cached under DataCache.key. The grid is stored even when useCache is false,
        // so a forced rebuild replaces the cached month.
        String key = DataCache.key(mode.ordinal(), year, month0);
        MonthGrid grid = useCache ? cache.get(key) : null;
        if (grid == null) {
            grid = fill(new MonthGrid(month0, year, mode));
            cache.put(key, grid);
        }
        return grid;
    }

    /** The days from through to (included); with useCache the same range built before is given again. */
    public MonthGrid getPeriodData(Context context, Calendar from, Calendar to, CycleLength mode, boolean useCache) {
        // Ranges use their own key, built from the mode and both formatted dates. Unlike months,
        // they are stored only when useCache is set.
        String key = "range:" + mode.ordinal() + ":" + AppInfoUtils.formatDate(from) + ":" + AppInfoUtils.formatDate(to);
        MonthGrid grid = useCache ? cache.get(key) : null;
        if (grid == null) {
            grid = fill(new MonthGrid(from, to, mode));
            if (useCache) cache.put(key, grid);
        }
        return grid;
    }

    /** Drops the cached ranges of getPeriodData; without keepMonths the cached months too. */
    public void resetRange(boolean keepMonths) {
        if (keepMonths) cache.dropRanges();
        else cache.reload(null);
    }

    /** Builds and caches the month and the months around it. */
    public void cacheDates(int month0, int year, CycleLength mode) {
        for (int i = -1; i <= 1; i++) {
            // Counting in months crosses year ends. For month0 0 and year 2024, i = -1 gives m =
            // 24287, so month 11 of 2023 (December 2023); i = 1 gives 24289, so month 1 of 2024.
            int m = (year * 12 + month0 + i);
            getMonthData(context, m % 12, m / 12, mode, true);
        }
    }

    private MonthGrid fill(MonthGrid grid) {
        // A period whose end is before its start has no days. It is returned unfilled, which also
        // keeps the last-day lookups below from failing.
        if (grid.days.isEmpty()) return grid;
        String from = AppInfoUtils.formatDate(grid.startDate);
        Calendar lastDay = grid.days.get(grid.days.size() - 1).date;
        String to = AppInfoUtils.formatDate(lastDay);
        // The day after the period is the exclusive upper bound of the note query. Notes whose
        // DateStart text sorts after the last date but before the next one, such as a value
        // carrying a time, are therefore still included.
        Calendar after = (Calendar) lastDay.clone();
        after.add(Calendar.DAY_OF_MONTH, 1);
        String[] range = {from, to};
        // All reads for one grid run under the lock, so an update or import cannot change the
        // tables halfway through.
        synchronized (lock) {
            SQLiteDatabase db = getReadableDatabase();
            HashSet<Integer> years = new HashSet<>();
            try (Cursor c = db.rawQuery("SELECT Year FROM TableYear", null)) {
                while (c.moveToNext()) years.add(c.getInt(0));
            }
            for (DayInfo day : grid.days) {
                // flags marks days whose year appears in TableYear, that is, the years the
                // production calendar was loaded for.
                if (years.contains(day.date.get(Calendar.YEAR))) day.flags = 1;
            }
            // Transfers are not applied in six-day mode.
            if (grid.mode != CycleLength.SIXDAYS) {
                try (Cursor c = db.rawQuery("SELECT DtFrom, DtTo FROM TableTransfer"
                        + " WHERE (DtFrom BETWEEN ? AND ?) OR (DtTo BETWEEN ? AND ?)", new String[]{from, to, from, to})) {
                    while (c.moveToNext()) {
                        Calendar dayFrom = AppInfoUtils.parseDate(c.getString(0));
                        Calendar dayTo = AppInfoUtils.parseDate(c.getString(1));
                        // The DtTo day becomes a day off (5) and records the day it was moved
                        // from.
                        DayInfo off = grid.getDayInfo(dayTo, false);
                        if (off != null) {
                            off.movedFrom = dayFrom;
                            off.status = 5;
                        }
                        DayInfo work = grid.getDayInfo(dayFrom, false);
                        if (work != null) {
                            work.movedTo = dayTo;
                            // The DtFrom day gives up its day off: a 5 becomes a work day (2), and
                            // any other type stays.
                            if (work.status == 5) work.status = 2;
                        }
                    }
                }
            }
            // This runs after the transfers. A holiday (4) always wins and adds a holiday record
            // to events. A 5 from the table is always applied, while a 3 is applied only to a day
            // that is still a work day. So a shortened day falling on a five-day-week Saturday
            // stays 5.
            try (Cursor c = db.rawQuery("SELECT Dt, Name, DayStatus FROM TableHoliday WHERE Dt BETWEEN ? AND ?", range)) {
                while (c.moveToNext()) {
                    DayInfo day = grid.getDayInfo(AppInfoUtils.parseDate(c.getString(0)), false);
                    if (day == null) continue;
                    int status = c.getInt(2);
                    // When the preference Category12_day_status is true, type 5 rows are skipped,
                    // and the day keeps its weekday or transfer type.
                    if (status == 5 && ((SharedPreferences) AppSetManager.getInstance().first).getBoolean("Category12_day_status", false)) continue;
                    if (status == 4) {
                        day.status = 4;
                        day.events.add(new DateRecord(0, EventType.holiday, c.getString(1), "", -1, day.date, 1));
                    } else if (day.status == 2 || status == 5) {
                        day.status = status;
                    }
                }
            }
            // User statuses leave status unchanged. They only fill userStatus, which is merged
            // below.
            try (Cursor c = db.rawQuery("SELECT Dt, DayStatus FROM TableUserDayStatus WHERE Dt BETWEEN ? AND ?", range)) {
                while (c.moveToNext()) {
                    DayInfo day = grid.getDayInfo(AppInfoUtils.parseDate(c.getString(0)), false);
                    if (day != null) day.userStatus = c.getInt(1);
                }
            }
            // Birthdays go into tasks, holidays into events and notes into notes: the same split
            // that DayInfo.addEvent and MonthGrid.countOf use.
            readBirthdays(db, grid);
            // Ordered by DateStart, so each day's notes come in that order.
            try (Cursor c = db.rawQuery("SELECT TableNoteId, Caption, Detail, DateStart, AlarmMs, AlarmDone, IcoName"
                    + " FROM TableNote WHERE DateStart >= ? AND DateStart < ? ORDER BY DateStart",
                    new String[]{from, AppInfoUtils.formatDate(after)})) {
                while (c.moveToNext()) {
                    Calendar date = AppInfoUtils.parseDate(c.getString(3));
                    DayInfo day = grid.getDayInfo(date, false);
                    if (day == null) continue;
                    DateRecord note = new DateRecord(c.getInt(0), EventType.note, c.getString(1), c.getString(2), -1, date, 1);
                    note.alarmMs = c.getLong(4);
                    note.alarmDoneMs = c.getLong(5);
                    // A null icon column becomes an empty path.
                    note.iconPath = c.isNull(6) ? "" : c.getString(6);
                    day.notes.add(note);
                }
            }
        }
        // A user status above 1 overrides the official type for display. For example, userStatus 4
        // on a work day gives bgType 4.
        for (DayInfo day : grid.days) day.bgType = day.userStatus > 1 ? day.userStatus : day.status;
        // The counters are recomputed from bgType, replacing the ones setPeriod counted from
        // weekday types only.
        grid.count();
        return grid;
    }

    /** Birthdays (the user's, and contacts' that are not hidden) on their dates in the period. */
    private static void readBirthdays(SQLiteDatabase db, MonthGrid grid) {
        // Each calendar year the period touches is tried, so a December-to-January range can place
        // the same birthday in both years.
        int firstYear = grid.startDate.get(Calendar.YEAR);
        int lastYear = grid.days.get(grid.days.size() - 1).date.get(Calendar.YEAR);
        // Contacts whose RawId is in TableHidenContact are left out. The user's own birthdays
        // carry RawId '-1' and are never listed there by updateBirthdays.
        try (Cursor c = db.rawQuery("SELECT TableBirthdayId, PersonName, Comment, PersonBirthDate, PersonRefId, RawId"
                + " FROM TableBirthday WHERE RawId NOT IN (SELECT RawId FROM TableHidenContact)", null)) {
            while (c.moveToNext()) {
                Calendar born = AppInfoUtils.parseDate(c.getString(3));
                for (int year = firstYear; year <= lastYear; year++) {
                    Calendar date = (Calendar) grid.startDate.clone();
                    // The birth month and day are moved into the candidate year. Dates outside the
                    // period give null and are skipped.
                    date.set(year, born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
                    DayInfo day = grid.getDayInfo(date, false);
                    if (day == null) continue;
                    DateRecord r = new DateRecord(c.getInt(0), EventType.birthday, c.getString(1),
                            c.isNull(2) ? "" : c.getString(2), -1, day.date, 1);
                    // Year 1900 is the placeholder that updateBirthdays writes for dates without a
                    // year, and it is reported as birthYear -1.
                    r.birthYear = born.get(Calendar.YEAR) == 1900 ? -1 : born.get(Calendar.YEAR);
                    r.contactId = c.getInt(4);
                    r.rawId = c.getString(5);
                    day.tasks.add(r);
                }
            }
        }
    }

    /** Reads the contacts' birthdays again; false without access to the contacts. */
    public boolean updateBirthdays() {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // Contacts are read before the lock is taken, so the table is locked only for the short
        // rewrite below.
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.RAW_CONTACT_ID,
                        ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Event.START_DATE},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                        String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null)) {
            // A null cursor counts as no access, like the SecurityException below, and the table
            // is left as it was.
            if (c == null) return false;
            while (c.moveToNext()) {
                String start = c.getString(3);
                if (start == null) continue;
                // "yyyy-MM-dd" or, without a year, "--MM-dd"
                String day = start.startsWith("--") ? "1900" + start.substring(1) : start;
                // Anything shorter than a full date after the conversion is skipped. For example,
                // "--03-15" becomes "1900-03-15", which has length 10 and is kept.
                if (day.length() < 10) continue;
                ContentValues cv = new ContentValues();
                cv.put("PersonName", c.getString(2));
                cv.put("Comment", "");
                // Only the date part is kept, and a zero time is appended.
                cv.put("PersonBirthDate", day.substring(0, 10) + " 00:00:00");
                cv.put("PersonRefId", c.getInt(0));
                // RawId is stored as text, to match TableHidenContact and the '-1' marker of the
                // user's own birthdays.
                cv.put("RawId", String.valueOf(c.getLong(1)));
                rows.add(cv);
            }
        } catch (SecurityException e) {
            return false;
        }
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Only the contacts' rows are replaced; rows with RawId '-1', the user's own
                // birthdays, survive. The delete and the inserts form one transaction.
                db.delete("TableBirthday", "RawId <> ?", new String[]{"-1"});
                for (ContentValues cv : rows) db.insert("TableBirthday", null, cv);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Cached grids still hold the old birthdays, so the whole cache is reloaded.
        cache.reload(null);
        return true;
    }

    /** Sets the user's status of the day (code 0 or 1 removes it). */
    public void setUserDayStatus(Calendar day, int code, String comment) {
        String dt = AppInfoUtils.formatDate(day);
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            // Deleting first keeps at most one row per date. A code of 0 or 1 then leaves no row,
            // which fill reads as no user status.
            db.delete("TableUserDayStatus", "Dt = ?", new String[]{dt});
            if (code > 1) {
                ContentValues cv = new ContentValues();
                cv.put("Dt", dt);
                cv.put("Comment", comment);
                cv.put("DayStatus", code);
                db.insert("TableUserDayStatus", null, cv);
            }
        }
        // Only the changed day is passed to the cache reload.
        cache.reload(day);
    }

    /** Deletes a stored note or birthday. */
    public void deleteRecord(DateRecord record) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            // record.group serves as the row id for both tables. Records of other types delete
            // nothing, but the cache is still reloaded.
            String[] id = {String.valueOf(record.group)};
            if (record.type == EventType.note) db.delete("TableNote", "TableNoteId = ?", id);
            else if (record.type == EventType.birthday) db.delete("TableBirthday", "TableBirthdayId = ?", id);
        }
        cache.reload(null);
    }

    /** The rows of the table as JSON objects of the columns. */
    public JSONArray queryToJson(String table, String[] columns, String where) throws JSONException {
        JSONArray rows = new JSONArray();
        synchronized (lock) {
            // where is passed as the selection without arguments, and null columns selects every
            // column.
            try (Cursor c = getReadableDatabase().query(table, columns, where, null, null, null, null)) {
                while (c.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        int type = c.getType(i);
                        // Columns holding NULL are left out, so the key is absent from the object
                        // rather than null.
                        if (type == Cursor.FIELD_TYPE_INTEGER) row.put(c.getColumnName(i), c.getLong(i));
                        else if (type == Cursor.FIELD_TYPE_FLOAT) row.put(c.getColumnName(i), c.getDouble(i));
                        else if (type != Cursor.FIELD_TYPE_NULL) row.put(c.getColumnName(i), c.getString(i));
                    }
                    rows.put(row);
                }
            }
        }
        return rows;
    }

    /** Replaces the user's data (own birthdays, notes, hidden contacts, day statuses, themes) with the backup's. */
    public void importBackup(JSONObject backup) throws JSONException {
        // Each entry lists the backup key, the table and the delete selection. Only birthdays
        // restrict the delete, to the user's own rows (RawId '-1'), so the contacts' birthdays
        // stay.
        String[][] parts = {{"birthdays", "TableBirthday", "RawId = '-1'"}, {"notes", "TableNote", null},
                {"hiddenContact", "TableHidenContact", null}, {"userDayStatus", "TableUserDayStatus", null},
                {"userThemes", "TableAppTheme", null}};
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (String[] part : parts) {
                    JSONArray rows = backup.optJSONArray(part[0]);
                    // A missing section leaves its table untouched. A present one, even an empty
                    // one, clears the table first.
                    if (rows == null) continue;
                    db.delete(part[1], part[2], null);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            Object value = row.get(key);
                            // Each JSON key becomes the column name. Numbers are written as long,
                            // and everything else as its string form.
                            if (value instanceof Number) cv.put(key, ((Number) value).longValue());
                            else cv.put(key, String.valueOf(value));
                        }
                        db.insert(part[1], null, cv);
                    }
                }
                // All sections form one transaction: a JSONException on any row aborts the whole
                // import, and the previous data remains.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        cache.reload(null);
    }
}
