/*
 * Sets up process-wide static objects when the process starts, in a fixed order. The instance
 * comes first, then the config, then the database; the billing manager, which takes the config,
 * follows. Code that reads these static fields before onCreate runs sees null.
 */
package ru.QuareRen.android.JustCalendar;

import android.app.Application;

import app.billing.BillingManager;
import app.calendar.db.CalendarDatabase;
import calendar.view.NotificationChannels;
import config.AppCalendarConfig;
import notifications.NotificationHelper;

/**
 * The application: holds the app context, the rewarded-period config, the one billing manager
 * and opens the database (the production calendar is loaded on the first start).
 */
public class AppClass extends Application {
    public static AppClass instance;
    public static AppCalendarConfig rewardManager;
    public static BillingManager appState;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        rewardManager = new AppCalendarConfig(this);
        // The database is created and opened here, before the billing manager and the reminder
        // chains can use it.
        CalendarDatabase.instance = new CalendarDatabase(this);
        CalendarDatabase.instance.getWritableDatabase();
        appState = new BillingManager(this, rewardManager);
        // the reminder chains start here: the daily birthday digest and the next note reminder
        NotificationChannels.register(this);
        NotificationHelper.startEventLookupIfEnabled(this);
        NotificationHelper.scheduleNextNoteAlarm(this);
    }
}
