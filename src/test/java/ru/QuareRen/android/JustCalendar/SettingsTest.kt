/*
 * Robolectric tests that drive the settings activity through its expandable list and check what
 * each row changes: stored preferences, the scheduled birthday alarm, the sound picker, the
 * holiday reload and the backup export and import. Every test starts from reset(), which clears
 * the shared singletons and statics, so each activity builds its own preferences, theme and
 * database state. The row helpers find a child by its caption, expand its group and build its
 * view, so taps and summaries always see fresh state. The backup tests answer the document picker
 * through pickAndRun(), which holds the database lock while it captures the running task.
 */
package ru.QuareRen.android.JustCalendar

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.appset.AppSetManager
import app.calendar.colors.TreeNode
import app.calendar.db.CalendarDatabase
import app.calendar.ui.ProgressDialog2
import app.calendar.ui.SoundPickerDialog
import calendar.view.ExportImportTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ru.QuareRen.android.JustCalendar.Activities.AppSettingsNew
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Miscs.EventNotifier
import sounds.DelegateFactory
import theme.ThemeManager
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Base64
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.zip.GZIPInputStream

/** J16 settings screen, J17 backup export/import; and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter rather than a stored value, so every access asks Robolectric for the current
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read on each access because reset() drops AppSetManager's instance, and the next
     * getInstance() hands back a new pair whose first element is cast to SharedPreferences.
     */
    private val prefs get() = AppSetManager.getInstance().first as SharedPreferences
    /**
     * A getter, so every access goes through CalendarDatabase.peekInstance() again instead of
     * keeping an earlier object.
     */
    private val db get() = CalendarDatabase.peekInstance()
    /**
     * JUnit builds a new instance for each test, so this captures the real default zone before
     * reset() replaces it; restore() puts it back.
     */
    private val zone = TimeZone.getDefault()

    /**
     * The zone offset is 43_200_000 minus the UTC milliseconds since midnight, so local time comes
     * out at 12:00. For example, at 15:00 UTC (54_000_000 ms) the offset is -10_800_000 and local
     * time reads noon. Later date arithmetic then never sits near midnight.
     */
    @Before
    fun reset() {
        // Nulling these statics keeps anything a previous test left behind from reaching the next
        // activity.
        AppSetManager.sAppInstance = null
        ThemeManager.currentTheme = null
        ThemeManager.themeCache = null
        EventNotifier.notificationManager = null
        ExportImportTask.current = null
        ExportImportTask.progressDialog = null
        ExportImportTask.statusMessage = null
        ProgressDialog2.instance = null
        // the phone's clock reads about noon
        TimeZone.setDefault(SimpleTimeZone((43_200_000 - System.currentTimeMillis() % 86_400_000).toInt(), "noon"))
    }

    /**
     * TimeZone.setDefault is JVM-wide, so it must be undone after every test.
     */
    @After
    fun restore() = TimeZone.setDefault(zone)

    /**
     * Advances the main looper clock by ms and runs what falls due; with the default 0 only
     * already-due tasks run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun string(id: Int) = app.getString(id)

    /** The row of the child named [name], as the list builds it once its group is expanded. */
    private fun row(form: AppSettingsNew, name: String): View {
        // Scans every group and child and stops at the first child whose TreeNode name matches. It
        // throws if no child matches.
        val a = form.adapter
        for (g in 0 until a.groupCount) for (c in 0 until a.getChildrenCount(g))
            if ((a.getChild(g, c) as TreeNode).name == name) {
                // The group is expanded before the view is built, so the row reflects the expanded
                // state.
                form.listView.expandGroup(g)
                // The view is built anew with a null convertView, so it reflects the current
                // preferences instead of an older row.
                return a.getChildView(g, c, false, null, form.listView).findViewById(R.id.child_container)
            }
        throw AssertionError("no row $name")
    }

    /**
     * performClick() returns true only when a click listener handled the tap, so this also asserts
     * the row reacts.
     */
    private fun tap(form: AppSettingsNew, name: String) = assertTrue(row(form, name).performClick())

    private fun summary(form: AppSettingsNew, name: String) = row(form, name).findViewById<TextView>(R.id.child_summary).text.toString()

    /**
     * Taps the positive button of the most recent AlertDialog, then idles so the work it posts
     * runs.
     */
    private fun confirm() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun groups(form: AppSettingsNew) = (0 until form.adapter.groupCount).map { (form.adapter.getGroup(it) as TreeNode).name }

    @Test
    fun j16_settingsGroupsNotificationsSoundReloadAndDeveloperSection() {
        // setup() runs create, start and resume, so the list is populated before the rows are
        // looked up.
        val controller = Robolectric.buildActivity(AppSettingsNew::class.java).setup()
        val form = controller.get()
        // The group captions are compared in order, and the last caption is a literal string
        // rather than a resource.
        assertEquals(listOf(string(R.string.general_settings_group_look_and_feel), string(R.string.general_settings_group_notifications),
            string(R.string.general_settings_group_data), string(R.string.general_settings_group_developer), "Ранний доступ к функциям"), groups(form))

        // notifications are on from the first start; off, the hour row is off too
        val hourRow = string(R.string.general_settings_notifications_hour)
        val used = string(R.string.general_settings_notifications_used)
        // Tapping the row twice turns the setting off and on again, and each time the hour row's
        // enabled state follows the stored flag.
        tap(form, used)
        assertFalse(prefs.getBoolean("NotificationUsed", true))
        assertFalse(row(form, hourRow).isEnabled)
        tap(form, used)
        assertTrue(prefs.getBoolean("NotificationUsed", false))
        assertTrue(row(form, hourRow).isEnabled)
        // The number picker is the first child of the row's child_picker container.
        val picker = (row(form, hourRow).findViewById<View>(R.id.child_picker) as android.view.ViewGroup).getChildAt(0)
            as ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker
        // One press of the increase button is expected to store the hour as the string "11".
        picker.increaseButton.performClick()
        assertEquals("11", prefs.getString("NotificationsHour", null))
        // leaving the screen schedules the birthday digest at the new hour: tomorrow 11:00:01
        controller.pause()
        // single() fails if zero or several scheduled alarms carry request code 8790.
        val digest = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).requestCode == 8790 }
        // Because reset() makes local time about 12:00, today's 11:00:01 has already passed, so
        // the expected trigger is tomorrow at 11:00:01.000.
        val expected = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 11); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 1); set(Calendar.MILLISECOND, 0)
        }
        assertEquals(expected.timeInMillis, digest.triggerAtTime)
        controller.resume()

        // the sound row: the picker (with a silent entry) stores the chosen sound
        val soundRow = string(R.string.general_settings_alternative_status)
        assertEquals("Звук приложения", summary(form, soundRow))
        // Registers a 1000 ms clip with no preparation delay for the sys_ringtone URI, so the
        // shadow MediaPlayer can play that sound when it is picked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, DelegateFactory.toUri("sys_ringtone")), ShadowMediaPlayer.MediaInfo(1000, 0))
        tap(form, soundRow)
        val sounds = ShadowDialog.getLatestDialog() as SoundPickerDialog
        assertEquals("Звук для уведомлений о ДР", sounds.headerView.text.toString())
        // The first entry is the silent one ("not_used"), and the entry initially selected is
        // "this_app_default".
        assertEquals(listOf("not_used", "this_app_default"), listOf(sounds.adapter.getItem(0).hint, sounds.adapter.getItem(sounds.adapter.selected).hint))
        // Picks list position 3; after OK that choice is stored under the key "sys_ringtone".
        sounds.list.performItemClick(null, 3, 3)
        sounds.okButton.performClick()
        assertEquals("sys_ringtone", prefs.getString("NotificationsSoundId", null))
        assertEquals("Системная мелодия звонка", summary(form, soundRow))

        // reload of the holiday database: progress while it loads, the holidays are back after it
        val background = ArrayList<Runnable>()
        // AsyncTask background work is collected instead of run, so the progress dialog can be
        // checked while the reload is still pending.
        ShadowPausedAsyncTask.overrideExecutor { background.add(it) }
        // The holiday table is emptied first, so a non-empty table afterwards proves the reload
        // refilled it.
        db.writableDatabase.delete("TableHoliday", null, null)
        tap(form, string(R.string.general_settings_event_reload))
        confirm()
        assertTrue(ProgressDialog2.instance!!.isShowing)
        // Runs the collected background work, then idles so the completion step runs on the main
        // looper and dismisses the progress dialog.
        background.forEach { it.run() }
        idle()
        assertNull(ProgressDialog2.instance)
        assertTrue(android.database.DatabaseUtils.queryNumEntries(db.readableDatabase, "TableHoliday") > 0)

        // the developer section opens on the fifth long press on the toolbar
        repeat(4) { form.toolbar!!.performLongClick() }
        // After four long presses the group count is still 5; the fifth press is the one that
        // changes the list.
        assertEquals(5, form.adapter.groupCount)
        form.toolbar!!.performLongClick()
        assertEquals("Для разработчика", groups(form).last())
    }

    /**
     * For the birthday table only four named columns are compared; the other tables compare every
     * column.
     */
    private val tables = listOf(
        "TableBirthday" to "PersonName, PersonBirthDate, Comment, RawId", "TableNote" to "*",
        "TableHidenContact" to "*", "TableUserDayStatus" to "*", "TableAppTheme" to "*")

    /** The user's data, table by table. */
    private fun userData(): List<String> = tables.flatMap { (table, columns) ->
        db.readableDatabase.rawQuery("SELECT $columns FROM $table", null).use { c ->
            val rows = ArrayList<String>()
            // Each row becomes the table name followed by its column strings, for example
            // "TableHidenContact[7]".
            while (c.moveToNext()) rows.add(table + (0 until c.columnCount).map { c.getString(it) })
            rows
        }
    }

    private fun insert(table: String, vararg values: Pair<String, Any>) {
        val cv = ContentValues()
        // Strings are stored as text and every other value as a Long through Number, so Int flags
        // and colours go through the same path.
        for ((k, v) in values) if (v is String) cv.put(k, v) else cv.put(k, (v as Number).toLong())
        db.writableDatabase.insert(table, null, cv)
    }

    /** Answers the document picker the row started, then waits for the backup task and its toast. */
    private fun pickAndRun(form: AppSettingsNew, action: String, file: File): String {
        // Consumes the started picker intent, so a second call would see the next start, not this
        // one.
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(action, pick.intent.action)
        // the task waits for the database lock, so it cannot end before the test holds it
        val task = synchronized(CalendarDatabase.lock) {
            // Delivering the result starts the task. Reading current while the lock is still held
            // guarantees the task cannot have finished and cleared it yet.
            shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            ExportImportTask.current!!
        }
        // The progress dialog shows while the task runs. After join() and a second of idling, the
        // completion work has dismissed it.
        assertTrue(ExportImportTask.progressDialog!!.isShowing)
        task.join()
        idle(1000)
        assertNull(ExportImportTask.progressDialog)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun j17_backupExportsToThePickedFileAndImportRestoresIt() {
        // The main calendar activity is built first, so its theme can be checked before and after
        // the import.
        val main = Robolectric.buildActivity(CalendarForm::class.java).setup().get()
        assertEquals(0xFF2196F3.toInt(), main.appTheme.colors[1])
        // Opening settings from the navigation menu starts it for a result; that intent is reused
        // to build the settings activity and later to answer the main activity.
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_settings, 0)
        val settings = shadowOf(main).nextStartedActivityForResult
        insert("TableBirthday", "PersonName" to "Анна", "Comment" to "сестра", "PersonBirthDate" to "1990-03-14 00:00:00", "PersonRefId" to -1, "RawId" to "-1")
        insert("TableNote", "Caption" to "Отпуск", "Detail" to "море", "DateStart" to "2026-07-01 09:00:00",
            "DateEnd" to "2026-07-01 09:00:00", "AlarmMs" to 0, "AlarmDone" to 0, "IcoName" to "addicos/ico_sun.png")
        insert("TableHidenContact", "RawId" to "42")
        insert("TableUserDayStatus", "Dt" to "2026-07-03 00:00:00", "Comment" to "отгул", "DayStatus" to 5)
        insert("TableAppTheme", "Code" to "apptheme.blue", "ElIdx" to 1, "Val" to 0xFFC921F3.toInt())
        // Exactly one row per table is captured as the reference snapshot.
        val saved = userData()
        assertEquals(5, saved.size)

        val form = Robolectric.buildActivity(AppSettingsNew::class.java, settings.intent).setup().get()
        val file = File(app.cacheDir, "your_calendar.backup")
        tap(form, "Создать резервную копию")
        assertEquals("Экспорт завершён успешно", pickAndRun(form, Intent.ACTION_CREATE_DOCUMENT, file))
        // the file: Base64 of a 4-byte little-endian length (UTF-8 bytes of the JSON) and its gzip
        val packed = Base64.getMimeDecoder().decode(file.readText())
        // The first 4 bytes are the length header, so gzip decoding starts at offset 4.
        val json = GZIPInputStream(packed.inputStream(4, packed.size - 4)).readBytes()
        assertEquals(json.size, ByteBuffer.wrap(packed, 0, 4).order(ByteOrder.LITTLE_ENDIAN).int)
        // The Cyrillic test data takes two bytes per character in UTF-8, so the byte length must
        // differ from the character count; this shows the header counts bytes.
        assertNotEquals(json.size, String(json).length)

        // All five tables are emptied, so only the import can bring the rows back.
        for ((table, _) in tables) db.writableDatabase.delete(table, null, null)
        assertEquals(emptyList<String>(), userData())
        tap(form, "Загрузить резервную копию")
        // The import asks for confirmation before the document picker opens.
        confirm()
        assertEquals("Импорт завершён успешно", pickAndRun(form, Intent.ACTION_OPEN_DOCUMENT, file))
        // List equality also checks row order within each table.
        assertEquals(saved, userData())
        // back on the calendar the imported theme colours show at once
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        // Delivering the result is enough to make the main activity show the imported colour at
        // index 1.
        assertEquals(0xFFC921F3.toInt(), main.appTheme.colors[1])
    }

    @Test
    fun settingsRules() {
        // Each step of this test starts from the defaults that reset() restored.
        val form = Robolectric.buildActivity(AppSettingsNew::class.java).setup().get()
        // the work-week row flips the stored mode and its summary follows
        val week = string(R.string.general_settings_data)
        assertEquals("Текущий режим: пятидневная рабочая неделя", summary(form, week))
        tap(form, week)
        // One tap stores the mode as "1", and the rebuilt summary reads the new value.
        assertEquals("1", prefs.getString("WorkWeekMode", null))
        assertEquals("Текущий режим: шестидневная рабочая неделя", summary(form, week))

        // a file that is not a backup: the import reports the error and the data stays
        insert("TableHidenContact", "RawId" to "7")
        // A plain-text file that fails Base64 and gzip decoding.
        val broken = File(app.cacheDir, "broken.backup").apply { writeText("not a backup") }
        tap(form, "Загрузить резервную копию")
        confirm()
        assertEquals("Ошибка импорта", pickAndRun(form, Intent.ACTION_OPEN_DOCUMENT, broken))
        // The row inserted before the failed import is still the only user data, so the error path
        // changed nothing.
        assertEquals(listOf("TableHidenContact[7]"), userData())
    }
}
