/*
 * Checks the reminder chain end to end under Robolectric: NotificationHelper schedules an alarm,
 * the test fires it through ShadowAlarmManager, the started EventNotifier service is run by hand,
 * and its run posts notifications, updates rows and schedules the next alarm. The tap intents of
 * the posted notifications are then used to build the activities they open. Rows are inserted
 * straight into CalendarDatabase tables and settings written to the shared preferences before
 * scheduling. Alarms are told apart by their intent_action_code extra and reminders by
 * notification tag, and freshManager must run before any service handles an intent.
 */
package ru.QuareRen.android.JustCalendar

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import app.appset.AppSetManager
import app.calendar.db.CalendarDatabase
import notifications.NotificationHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm
import ru.QuareRen.android.JustCalendar.Activities.EventListForm
import ru.QuareRen.android.JustCalendar.Miscs.EventNotifier
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** J11 (birthday digest) and J12 (note reminders): alarm -> EventNotifier service -> notification -> tap. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val prefs get() = AppSetManager.getInstance().first as SharedPreferences
    private val db get() = CalendarDatabase.peekInstance()
    /**
     * Locale.US keeps ASCII digits; every date column written here uses this layout.
     */
    private val dbFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    @Before
    fun freshManager() {
        // the cached manager belongs to the previous test's application
        EventNotifier.notificationManager = null
    }

    /**
     * Takes the last matching alarm so a rescheduled one is seen at its newest time; null when no
     * alarm carries that code.
     */
    private fun alarmFor(code: Int): ShadowAlarmManager.ScheduledAlarm? = alarms.scheduledAlarms
        .lastOrNull { shadowOf(it.operation).savedIntent.getIntExtra("intent_action_code", 0) == code }

    /** Fires the alarm as the system would: its PendingIntent starts the EventNotifier service. */
    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) {
        // fireAlarm only sends the PendingIntent; the service is not run by it, so the started
        // intent is taken and handled by hand through create, handleIntent and destroy.
        alarms.fireAlarm(alarm)
        val started = shadowOf(app).nextStartedService
        assertEquals(EventNotifier::class.java.name, started.component!!.className)
        Robolectric.buildIntentService(EventNotifier::class.java, started).create().handleIntent().destroy()
    }

    /**
     * Start of the given hour on the day `days` from today; for example, daysFromToday(1, 12) is
     * noon tomorrow.
     */
    private fun daysFromToday(days: Int, hour: Int = 0): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun insertBirthday(name: String, day: Calendar) {
        val cv = ContentValues()
        cv.put("PersonName", name); cv.put("Comment", ""); cv.put("PersonRefId", -1); cv.put("RawId", "-1")
        // The year is overwritten with 1985 so only month and day match today's calendar, giving a
        // text like 1985-MM-dd 00:00:00.
        cv.put("PersonBirthDate", dbFormat.format(day.time).replaceRange(0, 4, "1985"))
        db.writableDatabase.insert("TableBirthday", null, cv)
    }

    /**
     * The note is dated noon tomorrow, AlarmMs is the absolute reminder time in epoch
     * milliseconds, AlarmDone 0 marks it pending, and the new row id is returned.
     */
    private fun insertNote(caption: String, alarmMs: Long, icon: String = ""): Long {
        val cv = ContentValues()
        val date = dbFormat.format(daysFromToday(1, 12).time)
        cv.put("Caption", caption); cv.put("Detail", "$caption!"); cv.put("DateStart", date); cv.put("DateEnd", date)
        cv.put("AlarmMs", alarmMs); cv.put("AlarmDone", 0); cv.put("IcoName", icon)
        return db.writableDatabase.insert("TableNote", null, cv)
    }

    /** The reminders posted (tag "AN"), apart from the service's own foreground notification. */
    private fun reminders() = app.getSystemService(NotificationManager::class.java).activeNotifications.filter { it.tag == "AN" }

    /**
     * Digest lines are read from the text-lines extra; !! fails the test if it is absent.
     */
    private fun lines(n: Notification): List<String> =
        n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() }

    @Test
    fun j11_birthdayDigestAtTheSetHourListsTheNextDaysAndOpensTheEventList() {
        val now = Calendar.getInstance()
        // One hour past the current hour, wrapping 23 to 0, so the first digest falls within about
        // an hour.
        val hour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24
        prefs.edit().putBoolean("NotificationUsed", true).putString("NotificationsHour", "$hour")
            .putString("NotificationsDaysToCheck", "2").commit()
        insertBirthday("Анна", daysFromToday(0))
        insertBirthday("Борис", daysFromToday(2))
        insertBirthday("Вера", daysFromToday(3))
        // what the app does on start and after the settings change
        NotificationHelper.startEventLookupIfEnabled(app)
        // The expected trigger is that hour at second 1, moved to tomorrow if not after now: at
        // 23:40 the hour is 0 and today's 00:00:01 is past, so tomorrow's is expected.
        val expected = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 1); set(Calendar.MILLISECOND, 0)
            if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
        }
        val alarm = alarmFor(8790)!!
        assertEquals(expected.timeInMillis, alarm.triggerAtTime)

        fire(alarm)
        val digest = notifications.getNotification("BD", 10024)
        assertEquals("Дни рождения:", digest.extras.getString(Notification.EXTRA_TITLE))
        // One birthday today and one within the window; the one three days ahead is left out.
        assertEquals("Сегодня: 1; Скоро: 1", digest.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Сегодня: ", "Анна", "Скоро: ", "Борис"), lines(digest))
        // the chain goes on: the service schedules the next digest
        assertEquals(expected.timeInMillis, alarmFor(8790)!!.triggerAtTime)

        // tap: CalendarForm under the event list of the birthdays
        val tap = shadowOf(digest.contentIntent).savedIntents
        // The tap starts two activities, CalendarForm below EventListForm; only the last is built.
        assertEquals(listOf("CalendarForm", "EventListForm"), tap.map { it.component!!.shortClassName.substringAfterLast('.') })
        val list = Robolectric.buildActivity(EventListForm::class.java, tap.last()).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The event list opens on the birthday tab.
        assertEquals(calendar.view.EventType.birthday, list.tabs!!.selectedType)
        // the same days as the digest: Anna and Boris, not Vera
        assertEquals(2, list.eventCounts!!.countOf(calendar.view.EventType.birthday))
    }

    @Test
    fun j12_dueNoteReminderIsPostedMarkedDoneNextScheduledTapOpensEditor() {
        val now = System.currentTimeMillis()
        // Due in 10 seconds with a second note two hours later; only the earliest pending note
        // gets the alarm.
        val due = insertNote("Позвонить", now + 10000)
        insertNote("Забрать посылку", now + 7200000)
        // what the app does on start and after a note is saved
        NotificationHelper.scheduleNextNoteAlarm(app)
        val first = alarmFor(8792)!!
        // The trigger is second 1 of the due minute, compared in whole seconds: a due time of
        // 12:34:56.789 gives 12:34:01.000.
        val dueMinute = Calendar.getInstance().apply { timeInMillis = now + 10000; set(Calendar.SECOND, 1); set(Calendar.MILLISECOND, 0) }
        assertEquals(dueMinute.timeInMillis / 1000, first.triggerAtTime / 1000)

        fire(first)
        // Reminders are posted under tag AN with the row id as notification id.
        val posted = notifications.getNotification("AN", due.toInt())
        assertEquals("Позвонить", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Позвонить!", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(1, reminders().size)
        val done = db.readableDatabase.rawQuery("SELECT AlarmDone FROM TableNote WHERE TableNoteId = $due", null)
        done.moveToFirst()
        // AlarmDone holds the time the reminder was handled, not a flag, so it is at least the
        // test's start time.
        assertTrue(done.getLong(0) >= now)
        done.close()
        val nextMinute = Calendar.getInstance().apply { timeInMillis = now + 7200000; set(Calendar.SECOND, 1); set(Calendar.MILLISECOND, 0) }
        // After the first note is done, the note alarm moves on to the two-hour note.
        assertEquals(nextMinute.timeInMillis / 1000, alarmFor(8792)!!.triggerAtTime / 1000)

        // tap: CalendarForm under the editor of that note
        val tap = shadowOf(posted.contentIntent).savedIntents
        assertEquals(EventEditForm::class.java.name, tap.last().component!!.className)
        val form = Robolectric.buildActivity(EventEditForm::class.java, tap.last()).setup().get()
        assertEquals("Позвонить", form.titleEdit.text.toString())
        assertEquals("Позвонить!", form.noteEdit.text.toString())
    }

    @Test
    fun digestOffAndNoteRemindersOnlyOnce() {
        // notifications turned off after the start: the digest alarm set at the start posts nothing
        // and the chain stops
        prefs.edit().putBoolean("NotificationUsed", false).commit()
        insertBirthday("Анна", daysFromToday(0))
        NotificationHelper.startEventLookupIfEnabled(app)
        fire(alarmFor(8790)!!)
        assertNull(notifications.getNotification("BD", 10024))
        // With the setting off, the fired service schedules no new digest alarm.
        assertNull(alarmFor(8790))

        // a note reminder fires once: the second wake-up finds it done
        val now = System.currentTimeMillis()
        // A minute in the past, so the reminder is due at once.
        insertNote("Позвонить", now - 60000)
        // The same wake-up an alarm would deliver, built directly with the note alarm code.
        val wake = Intent(app, EventNotifier::class.java).putExtra("intent_action_code", 8792)
        Robolectric.buildIntentService(EventNotifier::class.java, wake).create().handleIntent().destroy()
        assertEquals(1, reminders().size)
        // Clearing first means a repeat post would show; 0 afterwards shows the done note was not
        // posted again.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        Robolectric.buildIntentService(EventNotifier::class.java, wake).create().handleIntent().destroy()
        assertEquals(0, reminders().size)
        // no later reminder: no note alarm left
        assertNull(alarmFor(8792))
    }

    @Test
    fun reminderTapKeepsTheNotesIcon() {
        // The icon path is stored in IcoName and must come back unchanged.
        val id = insertNote("Позвонить", System.currentTimeMillis() - 60000, "addicos/ico01_circle.png")
        val wake = Intent(app, EventNotifier::class.java).putExtra("intent_action_code", 8792)
        Robolectric.buildIntentService(EventNotifier::class.java, wake).create().handleIntent().destroy()
        val tap = shadowOf(notifications.getNotification("AN", id.toInt()).contentIntent).savedIntents.last()
        val form = Robolectric.buildActivity(EventEditForm::class.java, tap).setup().get()
        // Idling runs posted main-thread work before the loaded record is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("addicos/ico01_circle.png", form.record.iconPath)
        // saving the opened note keeps its icon
        assertTrue(form.toolbar!!.menu.performIdentifierAction(1, 0))
        val c = db.readableDatabase.rawQuery("SELECT IcoName, Caption FROM TableNote WHERE TableNoteId = $id", null)
        c.moveToFirst()
        assertEquals("addicos/ico01_circle.png", c.getString(0))
        c.close()
    }
}
