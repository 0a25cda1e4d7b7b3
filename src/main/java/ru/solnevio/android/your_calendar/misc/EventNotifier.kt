/*
 * Handles alarm broadcasts in two modes, chosen by the intent_action_code extra. Code 8790
 * collects birthdays from today through a configurable number of days ahead, shows one grouped
 * notification and reschedules the daily check. Code 8792 reads due note alarms, stamps them as
 * done under the database lock, shows one notification for each and schedules the next note alarm.
 * A missing context, intent or extras, or any other code, ends the call without work. Preferences
 * are read from AppSetManager's first element cast to SharedPreferences.
 */
package ru.solnevio.android.your_calendar.misc

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.util.Log

import info.AppInfoUtils

import app.calendar.db.CalendarDatabase
import ru.QuareRen.android.JustCalendar.data.DateRecord

import app.appset.AppSetManager

import calendar.view.EventType
import calendar.view.CycleLength

import utils.CalendarUtils

import notifications.NotificationHelper

import text.DelimitedText

import sounds.DelegateFactory

import java.util.ArrayList
import java.util.Calendar

class EventNotifier(): BroadcastReceiver() {
    companion object {
        val notificationManager: NotificationManager
            get() {
                // The getter calls ensureNotificationManager on the other EventNotifier before
                // reading its manager, so every read goes through that call first.
                ru.QuareRen.android.JustCalendar.Miscs.EventNotifier.ensureNotificationManager()
                return ru.QuareRen.android.JustCalendar.Miscs.EventNotifier.notificationManager
            }
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("ALARMS", "onHandleIntent()")
        // A null intent, a null context or missing extras each end the call silently, with nothing
        // rescheduled.
        if (intent == null) return
        if (context == null) return
        val extras = intent.extras
        if (extras == null) return
        when (extras.getInt("intent_action_code")) {
            8790 -> {
                val appSetManager = AppSetManager.getInstance()
                // When notifications are off or the flag was never stored, this returns before the
                // database is opened, so no daily check is rescheduled from here.
                if (!(appSetManager.first as SharedPreferences).getBoolean("NotificationUsed", false)) return
                // The days-ahead setting is stored as text with default "3"; a value that is not
                // an integer makes toInt throw.
                val checkDaysAhead = (appSetManager.first as SharedPreferences).getString("NotificationsDaysToCheck", "3")!!.toInt()

                val database = CalendarDatabase.peekInstance()

                // todayOfMonth is read before clearTime and written back after it, so the range starts
                // on today's date. It also marks the "today" entries below.
                val period = CalendarUtils.getCalendar(-1, false)
                val todayOfMonth = period.get(Calendar.DAY_OF_MONTH)
                AppInfoUtils.clearTime(period)
                period.set(Calendar.DAY_OF_MONTH, todayOfMonth)

                val periodTill = period.clone() as Calendar
                // The range ends checkDaysAhead days after today's start: if today is the 10th and
                // the setting is 3, the range ends on the 13th.
                periodTill.add(Calendar.DAY_OF_MONTH, checkDaysAhead)
                val data = database.getPeriodData(null, period, periodTill, CycleLength.FIVEDAYS, false)

                val notificationRingtoneUri = DelegateFactory.toUri(
                    (AppSetManager.getInstance().first as SharedPreferences).getString("NotificationsSoundId", "this_app_default"))

                // Headers ("today"/"soon") followed by the birthday captions
                val textList = ArrayList<String>()
                // A "Сегодня: " header goes before each day whose day of month equals todayOfMonth. A
                // single "Скоро: " header goes before the first other day that has birthdays.
                var soonAdded = false
                var todayCount = 0
                var soonCount = 0
                // Example: records on the 10th (today), the 12th and the 13th give "Сегодня: ",
                // the 10th's titles, "Скоро: ", then the 12th's and 13th's titles with no second
                // header.
                for (day in data.days) {
                    val records = day.tasks
                    if (records.size > 0 && day.date.get(Calendar.DAY_OF_MONTH) == todayOfMonth) {
                        textList.add("Сегодня: ")
                    } else if (records.size > 0 && !soonAdded) {
                        textList.add("Скоро: ")
                        soonAdded = true
                    }
                    for (record in records) {
                        textList.add(record.title)
                        // Counts use each record's own day of month, so the today and soon totals
                        // follow record dates, not the day the record was listed under.
                        if (record.date.get(Calendar.DAY_OF_MONTH) == todayOfMonth) {
                            todayCount++
                            continue
                        }
                        soonCount++
                    }
                }

                // textList only gains entries from days that have records, so an empty period
                // sends nothing.
                if (textList.size > 0) {
                    // With no records today but three soon, summary stays empty and the text
                    // becomes "Скоро: 3". With both, "; " is passed into DelimitedText.join with
                    // the today count and header, and the soon part is appended to the result.
                    var summary = ""
                    if (todayCount > 0) {
                        if (soonAdded) {
                            summary = "; "
                        }
                        summary = DelimitedText.join(todayCount, "Сегодня: ", summary)
                    }
                    NotificationHelper.showEventNotification(context, "Дни рождения:", if (soonAdded) summary + "Скоро: " + soonCount else summary, textList, notificationRingtoneUri, 8790, 10024, null, data.days.size)
                }

                // The database is closed and scheduleDailyNotification runs whether or not a notification
                // was sent.
                database.close()
                NotificationHelper.scheduleDailyNotification(context, null)
            }

            8792 -> {

                val nowMs = CalendarUtils.getCalendar(-1, false).timeInMillis
// background-time offset allowed                  -->
                val offsetRecall = 30_000L
                val dbHelper = CalendarDatabase.peekInstance()
                val alarmList = ArrayList<DateRecord>()
                // Reads due alarms and marks them as done in one step
                synchronized(CalendarDatabase.lock) {
                    val db = dbHelper.writableDatabase
                    // Selects rows whose alarm time is set, below that threshold and not yet done,
                    // ordered by AlarmMs so the notifications follow alarm order.
                    val cursor = db.query("TableNote", null,
                        "(ifnull(AlarmMs, 0) <> 0) and (ifnull(AlarmMs, 0) < " + (nowMs + offsetRecall).toString() + ") and (ifnull(AlarmDone, 0) = 0)",
                        null, null, null, "AlarmMs")
                    val idColumn = cursor.getColumnIndex("TableNoteId")
                    val captionColumn = cursor.getColumnIndex("Caption")
                    val detailColumn = cursor.getColumnIndex("Detail")
                    val dateStartColumn = cursor.getColumnIndex("DateStart")
                    val alarmMsColumn = cursor.getColumnIndex("AlarmMs")
                    val date = CalendarUtils.getCalendar(-1, false)
                    // On an empty result, moveToFirst leaves the cursor after the last row, so the
                    // loop is skipped and nothing is updated.
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // parseDate writes into the one reused Calendar, so each record gets a
                        // clone; without it, every record would share the last row's date.
                        AppInfoUtils.parseDate(cursor.getString(dateStartColumn), date)
                        val id = cursor.getInt(idColumn)
                        val caption = cursor.getString(captionColumn)
                        val detail = cursor.getString(detailColumn)
                        val alarmMs = cursor.getLong(alarmMsColumn)
                        val record = DateRecord(id, EventType.note, caption, detail, -1, date.clone() as Calendar, 1)
                        record.alarmMs = alarmMs
                        // The same nowMs is stored as the done time for every row in this batch.
                        record.alarmDoneMs = nowMs
                        alarmList.add(record)
                        cursor.moveToNext()
                    }
                    cursor.close()
                    // Writing a nonzero done time makes these rows fail the AlarmDone = 0 test, so
                    // later runs do not notify them again. Rows are matched by record.group
                    // against TableNoteId.
                    for (record in alarmList) {
                        val values = ContentValues()
                        values.put("AlarmDone", record.alarmDoneMs)
                        db.update("TableNote", values, "TableNoteId=" + record.group, null)
                    }
                    db.close()
                }
// background-time offset allowed                  <--

                alarmList.forEach {
                    val lines = ArrayList<String>()
                    lines.add(it.description)
                    NotificationHelper.showEventNotification(context, it.title, it.description, lines, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), 8792, it.group, it, -1)
                }

                // The next note alarm is scheduled even when no alarm was due.
                NotificationHelper.scheduleNextNoteAlarm(context)
            }
        }
        return
    }
}
