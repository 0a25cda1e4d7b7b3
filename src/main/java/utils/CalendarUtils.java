/*
 * One helper builds a Calendar for the current moment, cut down to a chosen field. The other maps
 * either the device's power saver or the app's standby bucket to a single EnergyState. The energy
 * query reads system services through AppClass.instance, so that must already be set.
 */
package utils;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.AppClass;

/**
 * The app's calendar factory and device state queries.
 */
public final class CalendarUtils {

    /** Energy saving state: the app's standby bucket, or the device's power save mode. */
    public enum EnergyState { ACTIVE, WORKING_SET, FREQUENT, RARE, RESTRICTED }

    private CalendarUtils() {
    }

    /**
     * A Calendar for now. field -1 keeps the exact time; 0 clears milliseconds; 1..11 give today
     * at 00:00:00.000; 12, 13 and 14 clear minutes, seconds or milliseconds and the finer fields.
     * mondayFirst makes Monday the first day of the week.
     */
    public static Calendar getCalendar(int field, boolean mondayFirst) {
        Calendar c = Calendar.getInstance();
        // Changes only week arithmetic; the time fields set below are unaffected.
        if (mondayFirst) c.setFirstDayOfWeek(Calendar.MONDAY);
        // Each step clears one more field and falls through. 14 (MILLISECOND) stops after
        // milliseconds, 13 (SECOND) after seconds and 12 (MINUTE) after minutes. Any other
        // non-negative value, such as 5, ends at midnight.
        if (field < 0) return c;
        c.set(Calendar.MILLISECOND, 0);
        if (field == 0 || field == Calendar.MILLISECOND) return c;
        c.set(Calendar.SECOND, 0);
        if (field == Calendar.SECOND) return c;
        c.set(Calendar.MINUTE, 0);
        if (field == Calendar.MINUTE) return c;
        // HOUR_OF_DAY rather than HOUR, so the result is 00:00 whatever the AM/PM field holds.
        c.set(Calendar.HOUR_OF_DAY, 0);
        return c;
    }

    /** device: the device's power save mode; otherwise the app's standby bucket. */
    public static EnergyState getEnergySavingMode(boolean device) {
        Context ctx = AppClass.instance;
        if (device) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // Power save on maps straight to RESTRICTED. A missing PowerManager counts as not
            // saving.
            return pm != null && pm.isPowerSaveMode() ? EnergyState.RESTRICTED : EnergyState.ACTIVE;
        }
        // Standby buckets exist only from API 28, so older devices report ACTIVE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return EnergyState.ACTIVE;
        UsageStatsManager usm = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
        // No UsageStatsManager counts as the active bucket.
        int bucket = usm == null ? UsageStatsManager.STANDBY_BUCKET_ACTIVE : usm.getAppStandbyBucket();
        // Bucket numbers grow with restriction (active 10, working set 20, frequent 30, rare 40).
        // Each check takes the first band at or above the bucket, and anything past rare becomes
        // RESTRICTED.
        if (bucket <= UsageStatsManager.STANDBY_BUCKET_ACTIVE) return EnergyState.ACTIVE;
        if (bucket <= UsageStatsManager.STANDBY_BUCKET_WORKING_SET) return EnergyState.WORKING_SET;
        if (bucket <= UsageStatsManager.STANDBY_BUCKET_FREQUENT) return EnergyState.FREQUENT;
        if (bucket <= UsageStatsManager.STANDBY_BUCKET_RARE) return EnergyState.RARE;
        return EnergyState.RESTRICTED;
    }
}
