/*
 * Runs the app's background reminders as a foreground intent service that AlarmManager wakes with
 * an integer action code in the extras, and onHandleIntent dispatches each code to its handler.
 * Birthday checks and note reminders each read the calendar database, post notifications and then
 * schedule their own next run, so each kind keeps a self-renewing chain of exact alarms. Alarm
 * clocks are recomputed once for the rest of the current day and again at each midnight. Snooze
 * and dismissal flow through the same service, using a shared tag and id for the ongoing
 * alarm-clock notification.
 */
package ru.QuareRen.android.JustCalendar.Miscs;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.Activities.AlarmClockAlertForm;
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm;
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm;
import ru.QuareRen.android.JustCalendar.Activities.EventListForm;
import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.data.DateRecord;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import calendar.view.Alarm;
import calendar.view.AlarmList;
import calendar.view.NotificationChannels;

import app.calendar.db.CalendarDatabase;
import app.calendar.db.DayInfo;
import app.calendar.db.MonthGrid;

import calendar.view.CycleLength;
import calendar.view.EventType;

import info.AppInfoUtils;
import utils.CalendarUtils;

import app.appset.AppSetManager;

import sounds.DelegateFactory;

import enums.AlarmTypeIds;

public class EventNotifier extends IntentService {
    /**
     * Cached lazily by ensureNotificationManager and shared by all static methods here, so any
     * code that reads it directly must call ensureNotificationManager first.
     */
    public static NotificationManager notificationManager;

    public EventNotifier() {
        super("EventNotifier");
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // чтобы запустить сервис на переднем плане (foreground service),
        // должно быть уведомление.
        String title = getString(R.string.str_notification_events_check);
        // The builder uses the application instance instead of the service context, and the
        // service channel is separate from the event channel used by the reminder notifications.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppClass.instance, NotificationChannels.service.id);
        builder.setSmallIcon(R.drawable.ic_app);
        builder.setContentTitle(title);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();

        // Foreground id 2 is not used by any tagged notification posted in this class, so the
        // service notification is not replaced by them.
        startForeground(2, notification);
    }

    /**
     * Запускается либо от AlarmManager, либо нами же.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        // IntentService calls this on a worker thread, one intent at a time, so the database reads
        // and alarm scheduling below do not block the UI thread.
        Log.d("ALARMS", "onHandleIntent()");

        Bundle extras = intent.getExtras();
        // Intents without extras are dropped silently, and a missing action code reads as 0, which
        // matches no branch and does nothing.
        if (extras == null) {
            return;
        }
        // Each action code is also used as the PendingIntent request code wherever that intent is
        // scheduled, so one code identifies both the alarm slot and the handler.
        int actionCode = extras.getInt("intent_action_code");
        if (actionCode == 8790) {
            notifyBirthdays();
        } else if (actionCode == 8792) {
            notifyNotes();
        } else if (actionCode == 8795) {
            String soundUri = extras.getString("ALARM_SOUND_URI_TEXT");
            handleAlarmClock(soundUri);
        } else if (actionCode == 8797) {
            handleAlarmClockSnooze();
        } else if (actionCode == 8796) {
            updateAlarmClockNotifications();
        }

    }

    /**
     * Finds the earliest enabled alarm that is still ahead today and whose day type fits today's
     * calendar background type, then sets one exact alarm for it. It also sets a midnight alarm
     * with code 8796 that calls this method again, keeping the daily chain alive.
     */
    public static void updateAlarmClockNotifications() {
        Log.d("ALARMS", "updateAlarmClocksNotifications()");

        // Clears any ringing notification, pending alarm and pending snooze before picking the
        // next alarm, so only the freshly chosen alarm remains scheduled.
        scheduleAlarmClock(-1, null);

        // определяем диапазон дат на месяц вперед
        AbstractCollection<Alarm> alarms = AlarmList.load();
        CalendarDatabase eventDB = CalendarDatabase.peekInstance();

        Calendar dayStart = CalendarUtils.getCalendar(Calendar.DATE, false);
        Calendar dayFinish = (Calendar) dayStart.clone();
        dayFinish.add(Calendar.MONTH, 1);
        dayFinish.add(Calendar.DATE, -1);
        // The work-week setting is stored as a string index into CycleLength; an index past the
        // end is clamped to the last entry.
        int weekMode = Integer.parseInt(((SharedPreferences) AppSetManager.getInstance().first).getString("WorkWeekMode", "0"));
        if (weekMode > CycleLength.values().length - 1) {
            weekMode = CycleLength.values().length - 1;
        }
        CycleLength dayRecordsMode = CycleLength.values()[weekMode];
        // A full month is loaded only so the cycle type for today can be computed; only today's
        // DayInfo is used below.
        MonthGrid eventSet = eventDB.getPeriodData(AppClass.instance, dayStart, dayFinish, dayRecordsMode, true);
        // берем только тот день, у которого сегодня.
        DayInfo today = eventSet.getDayInfo(CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, false), false);

        // ищем на сегодня ближайший эвент
        long foundAlarmMs = Long.MAX_VALUE;
        String foundAlarmUri = null;

        Calendar now = CalendarUtils.getCalendar(-1, true);
        long nowMs = now.getTimeInMillis();
        // Maps Calendar.DAY_OF_WEEK onto a Monday-first index into alarm.days: Monday (2) gives 0,
        // Saturday (7) gives 5, and Sunday (1) gives -1, which is corrected to 6.
        int dayIndex = now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        if (dayIndex < 0) {
            dayIndex = 6;
        }

        for (Alarm alarm : alarms) {
            if (!alarm.enabled) {
                continue;
            }
            if (alarm.days[dayIndex]) {
                // The same Calendar is reused for each alarm; only hour, minute and second are
                // overwritten, so the date stays today.
                now.set(Calendar.HOUR_OF_DAY, alarm.hour);
                now.set(Calendar.MINUTE, alarm.minute);
                // An alarm set for 00:00 is placed at 00:00:05 instead of 00:00:00, a few seconds
                // after the start of the day.
                now.set(Calendar.SECOND, alarm.hour == 0 && alarm.minute == 0 ? 5 : 0);
                long alarmMs = now.getTimeInMillis();
                // Times already passed today are skipped, so an alarm for earlier today waits for
                // the midnight recomputation to be considered for tomorrow.
                if (alarmMs > nowMs) {
                    boolean foundRightRepeat = false;
                    if (AlarmTypeIds.matches(alarm.dayType, 1)) {
                        foundRightRepeat = true;
                    } else {
                        if (AlarmTypeIds.matches(alarm.dayType, today.bgType)) {
                            foundRightRepeat = true;
                        } else if (AlarmTypeIds.matches(alarm.dayType, 2) && AlarmTypeIds.matches(today.bgType, 3)) {
                            // будильник настроен на работу, а день сейчас рабочий.
                            foundRightRepeat = true;
                        } else if (AlarmTypeIds.matches(alarm.dayType, 5) && AlarmTypeIds.matches(today.bgType, 4)) {
                            // будильник настроен на праздники, а день сейчас праздничный.
                            foundRightRepeat = true;
                        }
                    }

                    // Keeps the minimum time among matching alarms; for alarms at 07:00 and 06:30
                    // that both match, 06:30 and its sound URI win.
                    if (foundRightRepeat && (alarmMs < foundAlarmMs)) {
                        foundAlarmMs = alarmMs;
                        foundAlarmUri = alarm.soundUri;
                    }
                }

            }
        }

        AlarmManager alarmMgr = (AlarmManager) AppClass.instance.getSystemService(Context.ALARM_SERVICE);
        if (foundAlarmMs < Long.MAX_VALUE) {
            // нашелся один.
            PendingIntent pendingIntent = createAlarmClockIntent(foundAlarmUri);
            // There is only one regular alarm slot (request code 8795), so setting it replaces
            // whatever time was scheduled before.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, foundAlarmMs, pendingIntent);
        } else {
            PendingIntent pendingIntent = createAlarmClockIntent(null);
            // Cancelling with a null sound URI still matches the scheduled alarm because
            // PendingIntent matching ignores extras and the request code is the same.
            alarmMgr.cancel(pendingIntent);
        }

        // на следующий день надо переназначить будильники снова.
        Calendar midnight = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true);
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.SECOND, 0);

        Intent intent = new Intent(AppClass.instance, EventNotifier.class);
        intent.putExtra("intent_action_code", 8796);
        PendingIntent sender = ServiceIntents.getServiceIntent(AppClass.instance, 8796, intent);

        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), sender);

    }

    /**
     * Opens the ringing screen with the chosen sound, then recomputes alarms so the next one for
     * today, if any, is armed.
     */
    private void handleAlarmClock(String soundUri) {
        Log.d("ALARMS", "handleAlarmClock()");

        AlarmClockAlertForm.launch(soundUri);
        updateAlarmClockNotifications(); // надо перенастроить
    }

    /**
     * Runs when the alarm-clock notification is dismissed (code 8797); in both branches the alarm
     * and snooze are cancelled and the alarms recomputed.
     */
    private void handleAlarmClockSnooze() {
        AlarmClockAlertForm alertForm = AlarmClockAlertForm.instance;
        if (alertForm != null) {
            // The flag is set before stopAlarm and finish, so the alert form can tell that this
            // close came from a user action.
            AlarmClockAlertForm.actionTaken = true; // действие с будильником произошло.
            scheduleAlarmClock(-1, null); // отменяет.
            updateAlarmClockNotifications();
            // The form is stopped only after rescheduling, so the next alarm is already armed when
            // the ringing screen closes.
            alertForm.stopAlarm();
            alertForm.finish();
        } else {
            scheduleAlarmClock(-1, null);
            updateAlarmClockNotifications();
        }

    }

    public static void cancelAlarmClockNotification() {
        ensureNotificationManager();
        // Tag "AC" with id 8795 is the same pair that showSnoozeNotification posts, so this
        // removes that notification.
        notificationManager.cancel("AC", 8795);
    }

    public static void ensureNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppClass.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Переводит будильник на {timeMs} мс от текущего времени; -1 отменяет будильник.
     */
    public static void scheduleAlarmClock(long timeMs, String soundUri) {
        Context context = AppClass.instance;
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Computed in both branches but only read when scheduling a snooze; a value of 600000
        // fires ten minutes from now.
        long timeout = System.currentTimeMillis() + timeMs;

        if (timeMs == -1) {
            cancelAlarmClockNotification();
            alarmMgr.cancel(createAlarmClockIntent(null));
            // Both request codes 8795 and 8798 are cancelled, so -1 stops the regular alarm and
            // any pending snooze together.
            alarmMgr.cancel(createSnoozeIntent(null));
        } else {
            PendingIntent intent = createSnoozeIntent(soundUri);
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeout, intent);
        }
    }

    /**
     * Указанный будильник создается всегда один, и настраивается на желаемое время.
     */
    public static PendingIntent createAlarmClockIntent(String soundUri) {
        // Sends action 8795 with the sound URI to this service, which routes it to
        // handleAlarmClock.
        Intent intent = new Intent(AppClass.instance, EventNotifier.class);
        intent.putExtra("intent_action_code", 8795);
        intent.putExtra("ALARM_SOUND_URI_TEXT", soundUri);
        PendingIntent pendingIntent = ServiceIntents.getServiceIntent(AppClass.instance, 8795, intent);
        return pendingIntent;
    }

    /**
     * The snooze rings like an alarm (action 8795) but has its own request code 8798, so it does not
     * replace the next regular alarm.
     */
    public static PendingIntent createSnoozeIntent(String soundUri) {
        Intent intent = new Intent(AppClass.instance, EventNotifier.class);
        intent.putExtra("intent_action_code", 8795);
        intent.putExtra("ALARM_SOUND_URI_TEXT", soundUri);
        return ServiceIntents.getServiceIntent(AppClass.instance, 8798, intent);
    }

    /**
     * Posts a notification for every note whose reminder time has arrived, marks those notes done
     * in the database, then schedules the alarm for the next pending reminder.
     */
    private void notifyNotes() {
        Calendar now = CalendarUtils.getCalendar(-1, false);
        SQLiteOpenHelper eventDB = CalendarDatabase.peekInstance();
        long timeNow = now.getTimeInMillis();
        ArrayList<DateRecord> records = new ArrayList<>();

        // выбираем заметки, у которых подошло время напоминания, и помечаем их отработанными
        synchronized (CalendarDatabase.lock) {
            SQLiteDatabase db = eventDB.getWritableDatabase();
            // Matches notes with a nonzero AlarmMs less than 30 seconds ahead that are not marked
            // done, oldest first; with timeNow 1000000 any AlarmMs below 1030000 qualifies, so a
            // reminder due a few seconds from now is shown in this run.
            Cursor cursor = db.query("TableNote", null,
                    "(ifnull(AlarmMs, 0) <> 0) and (ifnull(AlarmMs, 0) < " + String.valueOf(30000L + timeNow)
                    + ") and (ifnull(AlarmDone, 0) = 0)", null, null, null, "AlarmMs");
            int idColumn = cursor.getColumnIndex("TableNoteId");
            int captionColumn = cursor.getColumnIndex("Caption");
            int detailColumn = cursor.getColumnIndex("Detail");
            int dateStartColumn = cursor.getColumnIndex("DateStart");
            int alarmMsColumn = cursor.getColumnIndex("AlarmMs");
            int iconColumn = cursor.getColumnIndex("IcoName");
            // One Calendar is parsed into for every row, so each record gets its own clone;
            // without the clone all records would share the last row's date.
            Calendar dateStart = CalendarUtils.getCalendar(-1, false);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppInfoUtils.parseDate(cursor.getString(dateStartColumn), dateStart);
                int id = cursor.getInt(idColumn);
                String caption = cursor.getString(captionColumn);
                String detail = cursor.getString(detailColumn);
                long alarmMs = cursor.getLong(alarmMsColumn);
                DateRecord record = new DateRecord(id, EventType.note, caption, detail, -1,
                        (Calendar) dateStart.clone(), 1);
                record.alarmMs = alarmMs;
                record.alarmDoneMs = timeNow;
                // the editor opened from the notification saves the icon back
                record.iconPath = cursor.isNull(iconColumn) ? "" : cursor.getString(iconColumn);
                records.add(record);
                cursor.moveToNext();
            }
            cursor.close();
            // Rows are marked after the cursor is closed but still under the same lock, storing
            // the handling time in AlarmDone so neither query here selects them again.
            for (DateRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("AlarmDone", Long.valueOf(record.alarmDoneMs));
                // record.group is used as the row key here and as the notification id below.
                db.update("TableNote", values, "TableNoteId=" + record.group, null);
            }
            db.close();
        }

        // Notifications are posted after the lock is released and the database closed, so building
        // them does not hold up other database users.
        for (DateRecord record : records) {
            ArrayList<String> texts = new ArrayList<>();
            texts.add(record.description);
            Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Tag "AN" plus each note's own id gives every note a separate notification, so
            // several due notes do not replace one another.
            showEventNotification(
                    getApplicationContext(),
                    record.title,
                    record.description,
                    texts,
                    tone,
                    8792, record.group, record, -1);
        }

        scheduleNextNoteAlarm(this);
    }

    /**
     * Posts the ongoing alarm-clock notification; swiping it away fires the delete intent with
     * code 8797, which runs handleAlarmClockSnooze.
     */
    public static void showSnoozeNotification(boolean ringing) {
        Context context = AppClass.instance;

        Intent snoozeIntent = new Intent(context, EventNotifier.class);
        snoozeIntent.putExtra("intent_action_code", 8797);
        PendingIntent snoozePendingIntent = ServiceIntents.getServiceIntent(context, 8797, snoozeIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.eventChannel.id);
        builder.setSmallIcon(R.drawable.ico38_alarm);
        builder.setContentTitle(ringing ? "Будильник звонит" : "Будильник отложен");
        // Auto-cancel is off so tapping does not remove it; only dismissing it fires the delete
        // intent.
        builder.setAutoCancel(false);
        builder.setDeleteIntent(snoozePendingIntent);
        Notification notification = builder.build();

        ensureNotificationManager();
        notificationManager.notify("AC", 8795, notification);
    }

    /**
     * Looks up the earliest undone note reminder strictly after now and sets one exact alarm with
     * code 8792 for it; with none pending it returns without scheduling anything.
     */
    public static void scheduleNextNoteAlarm(Context context) {
        Calendar now = CalendarUtils.getCalendar(-1, true);

        Intent notifyNotesIntent = new Intent(context, EventNotifier.class);
        notifyNotesIntent.putExtra("intent_action_code", 8792);
        PendingIntent sender = ServiceIntents.getServiceIntent(context, 8792, notifyNotesIntent);

        SQLiteOpenHelper eventDB = CalendarDatabase.peekInstance();
        long nowMs = now.getTimeInMillis();
        long nextAlarmMs;
        // ближайшее еще не отработанное напоминание
        synchronized (CalendarDatabase.lock) {
            SQLiteDatabase db = eventDB.getReadableDatabase();
            String nowText = String.valueOf(nowMs);
            Cursor cursor = db.query("TableNote", new String[]{"AlarmMs"},
                    "(ifnull(AlarmMs, 0) <> 0) and (ifnull(AlarmMs, 0) > " + nowText + ") and (ifnull(AlarmDone, 0) = 0)",
                    null, null, null, "AlarmMs");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                nextAlarmMs = cursor.getLong(0);
            } else {
                // Zero marks that no reminder was found; this works because the query already
                // excludes AlarmMs equal to 0.
                nextAlarmMs = 0L;
            }
            cursor.close();
            db.close();
        }
        if (nextAlarmMs == 0) {
            return;
        }
        // The alarm keeps the stored date, hour and minute but sets the second to 1; a reminder
        // stored at 10:15:00 fires at 10:15:01.
        Calendar alarmDate = CalendarUtils.getCalendar(-1, false);
        alarmDate.setTimeInMillis(nextAlarmMs);
        now.set(Calendar.YEAR, alarmDate.get(Calendar.YEAR));
        now.set(Calendar.MONTH, alarmDate.get(Calendar.MONTH));
        now.set(Calendar.DATE, alarmDate.get(Calendar.DATE));
        now.set(Calendar.HOUR_OF_DAY, alarmDate.get(Calendar.HOUR_OF_DAY));
        now.set(Calendar.MINUTE, alarmDate.get(Calendar.MINUTE));
        now.set(Calendar.SECOND, 1);
        long alarmTime = now.getTimeInMillis();

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On Android 6 and later the allow-while-idle variant is used so the reminder can still
        // fire while the device is in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, sender);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmTime, sender);
        }

    }

    /**
     * Does nothing and schedules no next run when birthday notifications are turned off, so the
     * daily chain stops until startEventLookupIfEnabled is called again.
     */
    private void notifyBirthdays() {
        EventType type = EventType.birthday;

        SharedPreferences settings = (SharedPreferences) AppSetManager.getInstance().first;
        boolean notificationOn = settings.getBoolean("NotificationUsed", false);
        if (!notificationOn) {
            return;
        }

        // The number of days ahead to scan is stored as a string and defaults to 3.
        int notificationDaysToCheck = Integer.parseInt(settings.getString("NotificationsDaysToCheck", "3"));

        CalendarDatabase eventDB = CalendarDatabase.peekInstance();
        Calendar month = CalendarUtils.getCalendar(-1, false);
        // The day of month is read before clearTime and written back after it, leaving the start
        // of today.
        int today = month.get(Calendar.DATE);
        AppInfoUtils.clearTime(month);
        month.set(Calendar.DATE, today);
        Calendar finishMonth = (Calendar) month.clone();
        // The range runs from today to today plus N days; with N = 3 on the 10th it covers the
        // 10th through the 13th.
        finishMonth.add(Calendar.DATE, notificationDaysToCheck);

        // Birthdays are loaded with a null context and a fixed cycle length because only the
        // record lists of each day are read here.
        MonthGrid grid = eventDB.getPeriodData(
                null,
                month,
                finishMonth,
                CycleLength.FIVEDAYS,
                false);

        Uri chosenTone = DelegateFactory.toUri(settings.getString("NotificationsSoundId", "this_app_default"));

        ArrayList<String> texts = new ArrayList<>();
        boolean soonLabelAdded = false;
        int todayCount = 0;
        int soonCount = 0;

        for (DayInfo dayInfo : grid.days) {
            ArrayList<DateRecord> dayRecords;
            // type is always birthday here, so only dayInfo.tasks is read.
            if (type.equals(EventType.holiday)) {
                dayRecords = dayInfo.events;
            } else if (type.equals(EventType.birthday)) {
                dayRecords = dayInfo.tasks;
            } else {
                dayRecords = dayInfo.notes;
            }
            // A "Сегодня" header is added for a day whose day of month equals today's, while
            // "Скоро" is added only once, before the first later day that has records.
            if ((dayRecords.size() > 0) && (dayInfo.date.get(Calendar.DAY_OF_MONTH) == today)) {
                texts.add("Сегодня: ");
            } else if ((dayRecords.size() > 0) && !soonLabelAdded) {
                texts.add("Скоро: ");
                soonLabelAdded = true;
            }
            for (DateRecord r : dayRecords) {
                texts.add(r.title);
                // Counts compare only the day of month, so each record is counted as either today
                // or soon.
                if (r.date.get(Calendar.DAY_OF_MONTH) == today) {
                    ++todayCount;
                } else {
                    ++soonCount;
                }
            }
        }

        // Texts is empty only when no day in the range had records, in which case no notification
        // is posted.
        if (texts.size() > 0) {
            String bigText = "";
            // With 2 birthdays today and 1 soon the summary is "Сегодня: 2; Скоро: 1"; with only
            // soon ones it is "Скоро: 1".
            if (todayCount > 0) {
                bigText = "Сегодня: " + todayCount + (soonLabelAdded ? "; " : "");
            }
            if (soonLabelAdded) {
                bigText += "Скоро: " + soonCount;
            }

            String notifyTitle = "Дни рождения:";

            showEventNotification(
                    this,
                    notifyTitle,
                    bigText,
                    texts,
                    chosenTone,
                    8790, 10024, null, notificationDaysToCheck);

        }

        eventDB.close();

        // A null time reschedules for the configured hour, keeping one birthday check per day.
        EventNotifier.scheduleDailyNotification(this, null);

    }

    /**
     * Builds and posts a reminder notification whose icon, tag and tap target depend on the action
     * code: the birthday code opens the event list for the checked days, and any other code opens
     * the editor for the given record. The tap target is given a back stack ending in
     * CalendarForm.
     */
    public static void showEventNotification(Context context, String title, String text, ArrayList<String> bigTextLines,
                                             Uri chosenTone, int actionCode, int notificationId, DateRecord record, int daysToCheck) {
        String notifyTag = "";
        int largeDrawableId = 0;
        int smallDrawableId = 0;
        if (actionCode == 8790) {
            smallDrawableId = R.drawable.ico06_birthday;
            notifyTag = "BD";
        } else if (actionCode == 8792) {
            largeDrawableId = R.drawable.ico07_notification;
            smallDrawableId = R.drawable.ico07_notification;
            notifyTag = "AN";
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.eventChannel.id);
        // For the birthday code largeDrawableId stays 0, so the bitmap may be null; the null check
        // skips scaling and no large icon is shown.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeDrawableId);
        // proportional scale for old devices:
        if ((bitmap != null) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources res = context.getResources();
            int targetWidth = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int targetHeight = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight) {
                // Scales by the smaller ratio to keep the aspect ratio; a 256x128 bitmap with a
                // 64x64 limit gives ratios 0.25 and 0.5, so it becomes 64x32. Math.max(1, ...)
                // avoids dividing by a zero size.
                double widthRatio = (double) targetWidth / Math.max(1, bitmap.getWidth());
                double heightRatio = (double) targetHeight / Math.max(1, bitmap.getHeight());
                double scaleRatio = Math.min(widthRatio, heightRatio);

                bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(scaleRatio * bitmap.getWidth()),
                        (int) Math.ceil(scaleRatio * bitmap.getHeight()), true);
            }
        }
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(smallDrawableId);

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        if (chosenTone != null) {
            // Plays on the default stream with sonification / notification audio attributes.
            builder.setSound(chosenTone);
        }

        Intent resultIntent;
        if (actionCode == 8790) {
            resultIntent = new Intent(context, EventListForm.class);
            resultIntent.putExtra("EventListDaysCount", daysToCheck);
            resultIntent.putExtra("EventListMode", 1);
        } else {
            resultIntent = new Intent(context, EventEditForm.class);
            resultIntent.putExtra("RECORD", record);

        }

        // строим правильный стек переходов между окнами, чтобы после нотификации, перейдя
        // к форме, по "назад" мы возвращались в CalendarForm.
        ArrayList<Intent> stackIntents = new ArrayList<>();
        ComponentName source = new ComponentName(context, CalendarForm.class);
        // The list is still empty, so this index is 0 and every parent found is inserted at the
        // front, leaving the top ancestor first.
        int insertAtIndex = stackIntents.size();

        Intent parentIntent;

        // Search and iterate through the hierarchy.
        try {
            while (true) {
                // Walks the parent-activity metadata declared for each activity, starting at
                // CalendarForm, until an activity has no parent.
                parentIntent = NavUtils.getParentActivityIntent(context, source);
                if (parentIntent == null) {
                    break;
                }

                stackIntents.add(insertAtIndex, parentIntent);
                source = parentIntent.getComponent();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // A component named in parent metadata that cannot be resolved aborts the notification
            // with an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        // CalendarForm itself goes under the result intent.
        stackIntents.add(new Intent().setComponent(new ComponentName(context, CalendarForm.class)));
        // теперь добавляем желаемый intent на самый верх:
        stackIntents.add(resultIntent);
        if (stackIntents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = stackIntents.toArray(new Intent[0]);
        // Only the first intent gets these flags, so tapping the notification clears the existing
        // task and rebuilds it from the root with the result form on top.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        PendingIntent pendingIntent;
        // The request code is the notification id, so each note keeps its own PendingIntent, while
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
        pendingIntent = PendingIntent.getActivities(context, notificationId, intents,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
        builder.setContentIntent(pendingIntent);

        // лист событий, текстом.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        for (String line : bigTextLines) {
            // Null lines, such as a note without a description, are skipped.
            if (line != null) {
                inboxStyle.addLine(line);
            }
        }

        builder.setStyle(inboxStyle);
        Notification notification = builder.build();


        ensureNotificationManager();
        notificationManager.notify(notifyTag, notificationId, notification);
    }

    /**
     * Schedules the birthday check (code 8790) at the given epoch time, or at the configured hour
     * when timeMs is null; the single request code means each call replaces the previous schedule.
     */
    public static void scheduleDailyNotification(Context context, Long timeMs) {

        Intent lookupIntent = new Intent(context, EventNotifier.class);
        lookupIntent.putExtra("intent_action_code", 8790);
        PendingIntent pendingIntent = ServiceIntents.getServiceIntent(context, 8790, lookupIntent);
        long timeout;
        SharedPreferences settings = (SharedPreferences) AppSetManager.getInstance().first;
        if (timeMs == null) {
            int notificationHour = Integer.parseInt(settings.getString("NotificationsHour", "12"));

            Calendar scheduled = CalendarUtils.getCalendar(-1, true);
            int hourNow = scheduled.get(Calendar.HOUR_OF_DAY);
            scheduled.set(Calendar.HOUR_OF_DAY, notificationHour);
            scheduled.set(Calendar.MINUTE, 0);
            scheduled.set(Calendar.SECOND, 1);
            scheduled.set(Calendar.MILLISECOND, 0);
            // The check runs at the next hh:00:01 that is still ahead: with the hour set to 12, at
            // 09:00 it fires today at 12:00:01, while at 12:30 or 14:30 it moves to tomorrow.
            if (hourNow >= notificationHour) {
                scheduled.add(Calendar.DAY_OF_MONTH, 1); // tomorrow
            }
            timeout = scheduled.getTimeInMillis();
        } else {
            timeout = timeMs.longValue();
        }
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeout, pendingIntent);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeout, pendingIntent);
        }
    }

    /**
     * Only schedules the next daily check; it does not run a check right away, and it does nothing
     * while notifications are turned off.
     */
    public static void startEventLookupIfEnabled(Context context) {
        SharedPreferences settings = (SharedPreferences) AppSetManager.getInstance().first;
        boolean notificationOn = settings.getBoolean("NotificationUsed", false);
        if (!notificationOn) {
            Log.d("", "Event lookup service is not in use...");
            return;
        }
        Log.d("", "Event lookup service starting...");
        scheduleDailyNotification(context, null);
    }
}
