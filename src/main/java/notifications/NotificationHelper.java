/*
 * Wraps a NotificationManagerCompat for the given context and passes reminder calls on to
 * EventNotifier. Each static method hands its arguments straight through and adds no logic of its
 * own. buildDataSource likewise only builds a CategoryDataSource from a month grid, a new list on
 * every call.
 */
package notifications;

import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

import app.calendar.db.MonthGrid;
import calendar.event.CategoryDataSource;

import ru.QuareRen.android.JustCalendar.Miscs.EventNotifier;
import ru.QuareRen.android.JustCalendar.data.DateRecord;

/**
 * The app's notification manager, and the reminder schedulers of EventNotifier under the names
 * the other screens call.
 */
public final class NotificationHelper {
    public final NotificationManagerCompat manager;

    public NotificationHelper(Context context) {
        // NotificationManagerCompat.from wraps the system notification service for context.
        // Keeping it in a final field lets one helper post and cancel notifications without
        // looking the service up each time.
        manager = NotificationManagerCompat.from(context);
    }

    /** Birthday digest at atMs, or with null at the next configured hour. */
    public static void scheduleDailyNotification(Context context, Long atMs) {
        EventNotifier.scheduleDailyNotification(context, atMs);
    }

    /** Alarm for the earliest note reminder not yet done. */
    public static void scheduleNextNoteAlarm(Context context) {
        EventNotifier.scheduleNextNoteAlarm(context);
    }

    /** Starts the daily birthday digest when notifications are on in the settings. */
    public static void startEventLookupIfEnabled(Context context) {
        EventNotifier.startEventLookupIfEnabled(context);
    }

    public static void showEventNotification(Context context, String title, String text, ArrayList<String> lines,
                                             Uri tone, int actionCode, int notificationId, DateRecord record, int daysToCheck) {
        EventNotifier.showEventNotification(context, title, text, lines, tone, actionCode, notificationId, record, daysToCheck);
    }

    /** The list under the calendar: one entry per day of the period. */
    public static CategoryDataSource buildDataSource(MonthGrid grid) {
        return new CategoryDataSource(grid);
    }
}
