/*
 * Robolectric tests that drive the alarm screens through their views and check the scheduled
 * system alarms, the stored JSON and the notifications. Each test starts from cleared singletons
 * with the default time zone shifted so the wall clock reads 12:00. clockAt moves that clock and
 * restore() puts the real zone back. Scheduled alarms are told apart by the request codes of their
 * PendingIntents: 8795 is the next regular alarm, 8796 the midnight recompute and 8798 the snooze.
 * Times are compared with some slack, because the code keeps the milliseconds of the moment it
 * computed them.
 */
package ru.QuareRen.android.JustCalendar

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.appset.AppSetManager
import app.calendar.ui.SoundPickerDialog
import billingclient.BillingClient
import calendar.view.Alarm
import calendar.view.AlarmList
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockAlertForm
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockEditForm
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockForm
import ru.QuareRen.android.JustCalendar.Activities.ShopForm
import ru.QuareRen.android.JustCalendar.Miscs.EventNotifier
import sounds.DelegateFactory
import theme.ThemeManager
import java.io.File
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** J13 alarm list, J14 alarm editor, J15 the alarm rings; and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class AlarmClockTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Captured when the test object is built, before reset() moves the zone, so restore() can put
     * the real one back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun reset() {
        // Singletons and static fields outlive a test in the same JVM. Each one is cleared so that
        // purchases, settings, theme or alarms from one test cannot leak into the next.
        BillingClient.clearTestPurchases()
        AppSetManager.sAppInstance = null
        ThemeManager.currentTheme = null
        EventNotifier.notificationManager = null
        AlarmList.instance = null
        AlarmClockEditForm.initialAlarm = null
        // A UTC instance supplies today's UTC date; the clock then reads 12:00 on that date.
        clockAt(Calendar.getInstance(TimeZone.getTimeZone("UTC")), 12, 0)
        // the four sounds of the catalogue can be played
        for (id in listOf("this_app_default", "sys_notification", "sys_ringtone", "sys_alarm"))
            // Robolectric's MediaPlayer only prepares sources it has info for. Each entry gets a
            // 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, DelegateFactory.toUri(id)), ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    @After
    fun restore() {
        TimeZone.setDefault(zone)
        AlarmList.instance = null
    }

    /** The phone's clock shows [hour]:[minute] on [day]'s date: the default time zone is moved (reach: +-24 days). */
    private fun clockAt(day: Calendar, hour: Int, minute: Int, second: Int = 0) {
        // Builds the wanted wall time as if it were UTC. The zone offset is then that time minus
        // now, so local time now reads the wanted time. E.g. now 09:30 UTC and wanted 12:00 gives
        // an offset of +2h30m.
        val wall = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear(); set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute, second)
        }
        // The offset is in milliseconds and must fit an Int; Int.MAX_VALUE ms is about 24.8 days,
        // which limits the reach.
        TimeZone.setDefault(SimpleTimeZone((wall.timeInMillis - System.currentTimeMillis()).toInt(), "test"))
    }

    /**
     * Uses the shifted default zone, so it gives the instant at which the test clock reads
     * hour:minute on that date.
     */
    private fun localAt(day: Calendar, hour: Int, minute: Int): Long = Calendar.getInstance().apply {
        clear(); set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), hour, minute)
    }.timeInMillis

    /** Alarm times carry the milliseconds of the moment they were computed. */
    private fun assertAt(expected: Long, actual: Long, slack: Long = 1000) = assertTrue("$expected ~ $actual", Math.abs(actual - expected) < slack)

    /**
     * singleOrNull gives null both when no alarm has the code and when more than one shares it.
     */
    private fun regularAlarm() = alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).requestCode == 8795 }

    /** The user taps "add" in the list; the editor it starts opens. */
    private fun openEditor(list: AlarmClockForm): ActivityController<AlarmClockEditForm>? {
        list.addButton.performClick()
        // Null when the tap started no activity, as when the shop dialog shows instead.
        val started = shadowOf(list).nextStartedActivityForResult ?: return null
        assertEquals(AlarmClockEditForm::class.java.name, started.intent.component!!.className)
        // setup() takes the editor through create, start, resume and visible.
        return Robolectric.buildActivity(AlarmClockEditForm::class.java, started.intent).setup()
    }

    /** Repeat type from the drop-down's popup: 0 every day, 1 work days, 2 days off. */
    private fun pickRepeat(editor: AlarmClockEditForm, position: Int) {
        editor.alarmTypeDropDown.performClick()
        val popup = shadowOf(app).latestPopupWindow
        // The item list is the first child of the popup's content view.
        val list = (popup.contentView as ViewGroup).getChildAt(0) as ListView
        list.performItemClick(null, position, list.adapter.getItemId(position))
        // Choosing an item must also close the popup.
        assertFalse(popup.isShowing)
    }

    /** The toolbar's save item (MenuItemClickListener kind 1); the list then gets the editor's result. */
    private fun save(list: AlarmClockForm, editor: AlarmClockEditForm) {
        // Menu item id 1 is the save item. performIdentifierAction reports whether the item was
        // handled.
        assertTrue(editor.toolbar!!.menu.performIdentifierAction(1, 0))
        assertTrue(editor.isFinishing)
        // The two activities run in separate controllers, so the editor's result is handed to the
        // list here with request code 0.
        shadowOf(list).receiveResult(editor.intent, 0, null)
    }

    /**
     * Reads the saved alarm list straight from the settings store. With nothing stored, the empty
     * default makes JSONObject throw.
     */
    private fun stored(): JSONObject =
        JSONObject((AppSetManager.getInstance().first as SharedPreferences).getString("AlarmClockList", "")!!)

    @Test
    fun j13_alarmsAddedInTheListPersistAndTheFourthOpensTheShop() {
        val list = Robolectric.buildActivity(AlarmClockForm::class.java).setup().get()
        // the clock shows 12:00: a new alarm is set to 12:15
        for (repeat in listOf(0, 1)) {
            val editor = openEditor(list)!!.get()
            pickRepeat(editor, repeat)
            save(list, editor)
        }
        assertEquals(2, list.listView.adapter.count)
        // the list rescheduled: today's next alarm rings at 12:15 (the work-day one only on a work day)
        val today = Calendar.getInstance()
        // Both alarms are at 12:15 and the clock reads 12:00, so the regular alarm lands at 12:15
        // today.
        assertAt(localAt(today, 12, 15), regularAlarm()!!.triggerAtTime)

        // the process ends; the list opens again from the stored settings, work days first
        AlarmList.instance = null
        val again = Robolectric.buildActivity(AlarmClockForm::class.java).setup().get()
        val adapter = again.listView.adapter
        // The list comes back sorted by Alarm.compareTo, so the order is [2, 1] whichever alarm
        // was added first.
        assertEquals(listOf(2, 1), (0 until adapter.count).map { (adapter.getItem(it) as Alarm).dayType })
        assertTrue((0 until adapter.count).all { (adapter.getItem(it) as Alarm).let { a -> a.enabled && a.hour == 12 && a.minute == 15 } })

        // a tap on a row edits that alarm in place
        again.listView.performItemClick(null, 1, 0)
        val edit = Robolectric.buildActivity(AlarmClockEditForm::class.java, shadowOf(again).nextStartedActivityForResult.intent).setup().get()
        edit.hourUpButton.performClick()
        save(again, edit)
        // Still two rows: the edit changed the existing alarm and added none.
        assertEquals(listOf(12, 13), (0 until adapter.count).map { (adapter.getItem(it) as Alarm).hour })

        // the third is free too; the fourth shows the shop dialog instead of the editor
        save(again, openEditor(again)!!.get())
        // The third alarm saves without the shop.
        assertEquals(3, stored().getJSONArray("list").length())
        assertNull(openEditor(again))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Невозможно создать новый будильник", shadowOf(dialog).title.toString())
        // Clears the queue of started activities, so the next check sees only what the dialog
        // button starts.
        shadowOf(again).clearNextStartedActivities()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs anything the button click posted to the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ShopForm::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun j14_editorSetsTimeRepeatDaysAndRingtone() {
        val list = Robolectric.buildActivity(AlarmClockForm::class.java).setup().get()
        val editor = openEditor(list)!!.get()
        // A new alarm made at 12:00 starts at 12:15.
        assertEquals("12" to "15", editor.hourTextView.text.toString() to editor.minuteTextView.text.toString())
        editor.hourUpButton.performClick()
        editor.hourUpButton.performClick()
        editor.minuteDownButton.performClick()
        // Two hour ups and one minute down: 12:15 becomes 14:14.
        assertEquals("14" to "14", editor.hourTextView.text.toString() to editor.minuteTextView.text.toString())
        pickRepeat(editor, 2)
        assertEquals(app.getString(R.string.Str334), editor.alarmTypeDropDown.text.toString())
        // Saturday and Sunday off
        editor.dayTextViews[5].performClick()
        editor.dayTextViews[6].performClick()

        // the ringtone row opens the sound picker; a tap previews the sound, OK takes it
        editor.ringtoneTextView.performClick()
        val picker = ShadowDialog.getLatestDialog() as SoundPickerDialog
        assertTrue(picker.isShowing)
        assertEquals("Сигнал будильника", picker.headerView.text.toString())
        // For a new alarm the picker opens on the ringtone entry.
        assertEquals("sys_ringtone", picker.adapter.getItem(picker.adapter.selected).hint)
        // Position 3 in catalogue order is sys_alarm, as the player's source URI below confirms.
        picker.list.performItemClick(null, 3, 4)
        val row = picker.adapter.getView(picker.adapter.selected, null, picker.list)
        // The row gets a real 400x48 layout before its label is checked.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY))
        row.layout(0, 0, 400, 48)
        assertReadable(row.findViewById(R.id.simple_label)) // the chosen entry
        assertEquals(DelegateFactory.toUri("sys_alarm"), shadowOf(picker.player).sourceUri)
        // Selecting a row starts the preview at once.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(picker.player).state)
        picker.okButton.performClick()
        assertFalse(picker.isShowing)
        // OK writes the chosen entry's text into the editor.
        assertEquals("Системный сигнал будильника", editor.ringtoneTextView.text.toString())

        save(list, editor)
        val alarm = stored().getJSONArray("list").getJSONObject(0)
        // Repeat position 2 is stored as dayType 4. soundUri keeps the catalogue id rather than a
        // URI.
        assertEquals(listOf(14, 14, 4, "sys_alarm", true),
            listOf(alarm.getInt("hour"), alarm.getInt("minute"), alarm.getInt("dayType"), alarm.getString("soundUri"), alarm.getBoolean("enabled")))
        // day1..day7 follow dayTextViews[0..6].
        assertEquals(listOf(true, true, true, true, true, false, false), (1..7).map { alarm.getBoolean("day$it") })
    }

    /** yyyy-MM-dd days off of the production calendar file (holidays and moved days off). */
    private val daysOff: Set<String> by lazy {
        // The path is relative, so the test must run with the module directory as its working
        // directory.
        val lines = File("src/main/assets/production_calendar.txt").readLines().map { it.split(" ") }
        // The "years" line gives the range. Each "holiday" line holds an MM-dd that repeats in
        // every year of the range, and each "move" line holds a full date in its third field.
        val years = lines.first { it[0] == "years" }.let { it[1].toInt()..it[2].toInt() }
        (lines.filter { it[0] == "holiday" }.flatMap { h -> years.map { "$it-${h[1]}" } } +
            lines.filter { it[0] == "move" }.map { it[2] }).toSet()
    }

    /**
     * %tF formats the date as yyyy-MM-dd, the same form the set uses.
     */
    private fun dayOff(c: Calendar) = String.format("%tF", c) in daysOff

    @Test
    fun j15_nextMatchingAlarmRingsWithItsSoundAndSkipSnoozesFiveMinutes() {
        // load() returns the shared list. save() writes it, so the list activity built next reads
        // both alarms.
        AlarmList.load().addAlarm(Alarm().apply { hour = 8; minute = 0; dayType = 1; soundUri = "sys_alarm"; enabled = true })
        AlarmList.load().addAlarm(Alarm().apply { hour = 7; minute = 0; dayType = 2; soundUri = "sys_ringtone"; enabled = true })
        AlarmList.save()
        val list = Robolectric.buildActivity(AlarmClockForm::class.java).setup().get()
        // a holiday on a weekday and a work day near today, as the production calendar has them
        val near = (-20..20).map { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, it) } }
        val weekday = near.filter { it.get(Calendar.DAY_OF_WEEK) in Calendar.MONDAY..Calendar.FRIDAY }
        // If no weekday holiday falls in range, a Sunday is used; either way the day is a day off.
        val holiday = weekday.firstOrNull { dayOff(it) } ?: near.first { it.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY }
        val workDay = weekday.first { !dayOff(it) }

        clockAt(holiday, 6, 0)
        list.refreshAlarms()
        // On the day off only the 8:00 alarm is due, so the 7:00 dayType 2 alarm skips days off.
        assertAt(localAt(holiday, 8, 0), regularAlarm()!!.triggerAtTime)
        clockAt(workDay, 6, 0)
        list.refreshAlarms()
        val first = regularAlarm()!!
        // On the work day both alarms apply, and 7:00 comes first.
        assertAt(localAt(workDay, 7, 0), first.triggerAtTime)

        // 7:00: the alarm fires, the service opens the alert form and schedules the next one
        clockAt(workDay, 7, 0, 30)
        alarms.fireAlarm(first)
        val service = shadowOf(app).nextStartedService
        // fireAlarm sends the PendingIntent. The service intent it started is then run through an
        // IntentService controller.
        Robolectric.buildIntentService(EventNotifier::class.java, service).create().handleIntent()
        // After firing, the next regular alarm is the 8:00 one on the same day.
        assertAt(localAt(workDay, 8, 0), regularAlarm()!!.triggerAtTime)
        // and computes again at the next midnight
        val nextDay = (workDay.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        assertAt(localAt(nextDay, 0, 0), alarms.scheduledAlarms.single { shadowOf(it.operation).requestCode == 8796 }.triggerAtTime)
        val ring = shadowOf(app).nextStartedActivity
        assertEquals(AlarmClockAlertForm::class.java.name, ring.component!!.className)
        val alert = Robolectric.buildActivity(AlarmClockAlertForm::class.java, ring).setup()
        val player = shadowOf(alert.get().player)
        assertEquals(DelegateFactory.toUri("sys_ringtone"), player.sourceUri)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        // The sound loops until it is dismissed.
        assertTrue(alert.get().player.isLooping)
        // whichever of the two buttons shows, it dismisses and says so
        assertEquals(List(2) { app.getString(R.string.alarm_stop) }, listOf(alert.get().firstButton.text, alert.get().secondButton.text).map { it.toString() })

        // skip: the sound stops, a snooze rings in 5 minutes, the 8:00 alarm stays
        alert.get().skipView.performClick()
        alert.pause().stop()
        // The player state is checked after the alert is paused and stopped.
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.state)
        val snooze = alarms.scheduledAlarms.single { shadowOf(it.operation).requestCode == 8798 }
        // The alarm fired at 7:00:30, so the snooze is due at 7:05:30; the slack here is widened
        // to 20 s.
        assertAt(localAt(workDay, 7, 5) + 30000, snooze.triggerAtTime, 20000)
        assertAt(localAt(workDay, 8, 0), regularAlarm()!!.triggerAtTime)
        // The notification is posted under tag AC with id 8795.
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("AC", 8795)
        assertEquals("Будильник отложен", note.extras.getString(Notification.EXTRA_TITLE))
        alert.destroy()
        // swiping the notification away cancels the snooze; the 8:00 alarm stays
        Robolectric.buildIntentService(EventNotifier::class.java, shadowOf(note.deleteIntent).savedIntent).create().handleIntent()
        assertTrue(alarms.scheduledAlarms.none { shadowOf(it.operation).requestCode == 8798 })
        assertAt(localAt(workDay, 8, 0), regularAlarm()!!.triggerAtTime)
    }

    @Test
    fun alarmRules() {
        // work-day alarms first, then by time of day; the order is the same from both sides
        fun a(type: Int, h: Int, m: Int) = Alarm().apply { dayType = type; hour = h; minute = m }
        // Sort trace: dayType 2 comes before 1, and 1 before 5. Within a type the earlier time
        // comes first.
        val sorted = mutableListOf(a(1, 6, 45), a(5, 7, 30), a(2, 9, 0), a(1, 6, 30), a(2, 6, 0))
        sorted.sortWith { x, y -> x.compareTo(y) }
        assertEquals(listOf("2 6:0", "2 9:0", "1 6:30", "1 6:45", "5 7:30"), sorted.map { "${it.dayType} ${it.hour}:${it.minute}" })
        // compareTo gives the same answer from both sides, which a consistent sort needs.
        assertTrue(a(1, 6, 0) > a(2, 9, 0) && a(2, 9, 0) < a(1, 6, 0))
        // every repeat type and day survives the stored form
        val back = Alarm().apply { fromJson(a(5, 23, 59).apply { days[2] = false; soundUri = "content://x" }.toJson()) }
        assertEquals(listOf(5, 23, 59, false, "content://x"), listOf(back.dayType, back.hour, back.minute, back.days[2], back.soundUri))

        // "15 minutes from now" at 14:50 is 15:05, at 23:50 it is 00:05; minus a minute from 00:00 is 23:59
        val list = Robolectric.buildActivity(AlarmClockForm::class.java).setup().get()
        // Each pass moves the clock and opens a new editor from the same list. No editor is saved,
        // so the list stays empty and the shop limit is never reached.
        for ((time, expected) in listOf(14 to "15:05", 23 to "00:05")) {
            clockAt(Calendar.getInstance(TimeZone.getTimeZone("UTC")), time, 50)
            val editor = openEditor(list)!!.get()
            assertEquals(expected, "${editor.hourTextView.text}:${editor.minuteTextView.text}")
        }
        // At 23:45 a new alarm starts at 00:00, so one minute down wraps it to 23:59.
        clockAt(Calendar.getInstance(TimeZone.getTimeZone("UTC")), 23, 45)
        val editor = openEditor(list)!!.get()
        editor.minuteDownButton.performClick()
        assertEquals("23:59", "${editor.hourTextView.text}:${editor.minuteTextView.text}")
    }
}
