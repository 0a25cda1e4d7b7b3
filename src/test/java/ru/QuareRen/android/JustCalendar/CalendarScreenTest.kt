/*
 * Exercises the main calendar screen under Robolectric at a fixed phone-sized configuration: the
 * month and year grids, the date-jump dialog, the day list beside the grid, the long-press day
 * menu, drawer navigation and the contacts birthday import. Before each test, reset clears the
 * static singletons and preferences that would otherwise carry from one test into the next, and
 * each test then opens a fresh CalendarForm. Input arrives as synthesised touch events and popup
 * clicks, each followed by idle so animations and posted work finish. Results are read back from
 * the grid drawables, the list controller, the database tables and the intents the screen starts,
 * and the recording canvas Rec exposes what a month drawable paints without inspecting pixels.
 */
package ru.QuareRen.android.JustCalendar

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.SCHEDULE_EXACT_ALARM
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.app.AlertDialog
import android.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.ActionKind
import adapter.DayEventHolder
import app.appset.AppSetManager
import app.calendar.colors.TreeNode
import app.calendar.db.CalendarDatabase
import app.calendar.ui.CalendarListener
import app.calendar.ui.DayTypeDialog
import app.calendar.ui.ProgressDialog2
import calendar.event.CategoryType
import calendar.event.DayStatus
import calendar.event.DayStatusResolver
import calendar.event.EventRecord
import calendar.view.CalendarMode
import calendar.view.MonthGridDrawable
import info.AppInfoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.QuareRen.android.JustCalendar.Activities.*
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker
import ru.QuareRen.android.services.ui.LoginActivity
import theme.ThemeManager
import java.time.Duration
import java.util.Calendar

/** J2-J8: the main calendar screen (CalendarForm) as the app joins it. J1 is in StartApp. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class CalendarScreenTest {
    /**
     * Read afresh on each use, since Robolectric gives each test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun reset() {
        // These statics live as long as the test JVM, so they are cleared before every test;
        // otherwise one test's app instance, theme, progress dialog or pending database load would
        // leak into the next.
        AppSetManager.sAppInstance = null
        ThemeManager.currentTheme = null
        ProgressDialog2.instance = null
        CalendarDatabase.loading = false
        CalendarDatabase.loadCallback = null
        // no contacts load unless a test asks for it; no exact-alarm request in between
        prefs.edit().putBoolean("LoadBirthdays", false).commit()
        shadowOf(app).grantPermissions(SCHEDULE_EXACT_ALARM, "android.permission.POST_NOTIFICATIONS")
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * setup drives the activity through to resumed; the trailing idle runs the startup work it
     * posted.
     */
    private fun open(): CalendarForm = Robolectric.buildActivity(CalendarForm::class.java).setup().visible().get().also { idle() }

    /** J4's way: title tap -> AtomarDatePicker dialog, OK jumps to the picked month. */
    private fun jump(form: CalendarForm, year: Int, month0: Int): android.app.Dialog {
        // The tap opens the picker dialog, which is then taken as the most recent dialog shown.
        form.titleView.performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.findViewById<AtomarDatePicker>(R.id.dpl_dpl)
        // Day 10 exists in every month, so setting it never rolls the date into the next month.
        val c = picker.date; c.set(year, month0, 10); picker.setDate(c.timeInMillis)
        // Two seconds of fake time let the month change finish before the title is read.
        dialog.findViewById<View>(R.id.spinnerOkButton).performClick(); idle(2000)
        return dialog
    }

    /**
     * Synthesises a tap, long press or swipe: a down at (x, y), an optional move, then an up after
     * upAfter ms; callers hold 50 ms for a tap and 800 ms for a long press.
     */
    private fun touch(v: View, x: Float, y: Float, upAfter: Long, upX: Float = x) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The move is sent only for swipes and lands halfway, so the view sees motion before the
        // finger lifts.
        if (upX != x) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + upX) / 2, y, 0))
        // Running the looper through the hold lets any timed callbacks due before the up fire as
        // they would on a device.
        idle(upAfter)
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + upAfter, MotionEvent.ACTION_UP, upX, y, 0))
        idle(2000)
    }

    private fun cell(d: MonthGridDrawable, day: Int): Pair<Float, Float> {
        // Cells are numbered from the grid's top-left, so the 1st sits at index firstDayOffset;
        // with an offset of 4, day 1 is index 4.
        val i = day + d.firstDayOffset - 1
        // Column is index % 7 and row index / 7, each plus half a cell to hit the middle; index 4
        // gives column 4 of row 0.
        return Pair(d.bounds.left + d.leftMargin + d.cellWidth * (i % 7 + 0.5f), d.bounds.top + d.topMargin + d.cellHeight * (i / 7 + 0.5f))
    }

    /** Records what a month drawable paints: texts and stroked (frame) rectangles. */
    class Rec : Canvas() {
        /**
         * Texts are kept in drawing order, which the week-number check relies on.
         */
        val texts = ArrayList<String>()
        val frames = ArrayList<RectF>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts.add(text) }
        override fun drawRect(l: Float, t: Float, r: Float, b: Float, paint: Paint) {
            // Only stroked rectangles are kept, so filled cell backgrounds drop out and frames
            // alone remain.
            if (paint.style == Paint.Style.STROKE) frames.add(RectF(l, t, r, b))
        }
    }

    private fun shown(form: CalendarForm): MonthGridDrawable {
        val c = form.calendarView.currentDate
        // The view holds several month drawables at once, so the shown one is matched on the
        // view's current month and year rather than taken by position.
        return form.calendarView.drawables.first { it.month == c[Calendar.MONTH] && it.year == c[Calendar.YEAR] }
    }

    @Test
    fun j2MonthView() {
        val form = open()
        val v = form.calendarView
        val now = Calendar.getInstance()
        // today frame around today's cell of the current month
        val cur = shown(form)
        val rec = Rec().also { cur.draw(it) }
        val i = now[Calendar.DAY_OF_MONTH] + cur.firstDayOffset - 1
        // Exactly one frame is expected, and its left edge must be the left of today's column:
        // bounds.left + leftMargin + column × cellWidth.
        assertEquals(listOf((cur.bounds.left + cur.leftMargin + i % 7 * cur.cellWidth).toFloat()), rec.frames.map { it.left })

        jump(form, 2021, Calendar.JANUARY)
        assertEquals("Январь 2021", form.titleView.text.toString())
        val jan = shown(form)
        assertEquals(4, jan.firstDayOffset) // Friday the 1st in a Monday-first grid
        val texts = Rec().also { jan.draw(it) }.texts
        // ISO week numbers: 28 Dec 2020 is week 53, then week 1; then the header starts with Monday
        assertEquals(listOf("53", "1", "2", "3", "4", "5"), texts.take(6))
        assertEquals(AppInfoUtils.getWeekdayNames()[Calendar.MONDAY].uppercase(), texts[6])
        // A month that does not contain today has no frame.
        assertTrue(Rec().also { jan.draw(it) }.frames.isEmpty())
        // production calendar: 1 Jan and 4 Jan holidays (4), 9 Jan Saturday (5), 11 Jan a work day (2)
        assertEquals(listOf(4, 4, 5, 2), listOf(1, 4, 9, 11).map { jan.monthGrid.days[it - 1].bgType })

        form.nextBtn.performClick(); idle(2000)
        assertEquals("Февраль 2021", form.titleView.text.toString())
        form.prevBtn.performClick(); idle(2000)
        form.prevBtn.performClick(); idle(2000)
        assertEquals("Декабрь 2020", form.titleView.text.toString())
        // Moving from x 700 to x 100 is a leftward swipe, which goes from December to January.
        touch(v, 700f, 400f, 50, upX = 100f) // swipe left: next month
        assertEquals("Январь 2021", form.titleView.text.toString())
    }

    @Test
    fun j3YearView() {
        val form = open()
        val v = form.calendarView
        jump(form, 2024, Calendar.MAY)
        // Calling the handler directly with the home item switches the month view to the year
        // view.
        form.onNavigationItemSelected(form.navigationView!!.menu.findItem(R.id.nav_home)); idle(1000)
        assertEquals(CalendarMode.MODE_YEAR, v.mode)
        assertEquals("2024", form.titleView.text.toString())
        // The year view holds the twelve months in order from index 0, so index 5 is June.
        val june = v.drawables[5].bounds
        touch(v, june.exactCenterX(), june.exactCenterY(), 50)
        assertEquals(CalendarMode.MODE_YEAR, v.mode)
        assertEquals(5, v.highlightedMonth)
        // A first tap on a month only highlights it; a second tap on the same month opens it.
        touch(v, june.exactCenterX(), june.exactCenterY(), 50)
        assertEquals(CalendarMode.MODE_MONTH, v.mode)
        assertEquals("Июнь 2024", form.titleView.text.toString())
        // the month/year item zooms into the highlighted month
        form.onNavigationItemSelected(form.navigationView!!.menu.findItem(R.id.nav_home)); idle(1000)
        touch(v, v.drawables[8].bounds.exactCenterX(), v.drawables[8].bounds.exactCenterY(), 50)
        // Selecting the item while a month is highlighted opens that month, here index 8,
        // September, with no second tap.
        form.onNavigationItemSelected(form.navigationView!!.menu.findItem(R.id.nav_home)); idle(1000)
        assertEquals("Сентябрь 2024", form.titleView.text.toString())
    }

    @Test
    fun j4JumpAndToday() {
        val form = open()
        val dialog = jump(form, 2024, Calendar.MAY)
        // OK closes the dialog as well as moving the grid.
        assertFalse(dialog.isShowing)
        assertEquals("Май 2024", form.titleView.text.toString())
        form.titleButton!!.performClick(); idle(2000)
        val now = Calendar.getInstance()
        // The expected title is built from the app's own month names and the current date, so it
        // holds whichever month the test runs in.
        assertEquals(AppInfoUtils.getMonthNames()[now[Calendar.MONTH]] + " " + now[Calendar.YEAR], form.titleView.text.toString())
    }

    /**
     * Writes a note row straight into the table without going through the screen; the date is
     * stored as text with a midnight time.
     */
    private fun note(caption: String, date: String) = CalendarDatabase.peekInstance().writableDatabase.insert("TableNote", null,
        ContentValues().apply { put("Caption", caption); put("Detail", ""); put("DateStart", "$date 00:00:00"); put("AlarmMs", 0); put("AlarmDone", 0) })

    /**
     * Day rows share the list with event rows, so only EventRecord items contribute labels.
     */
    private fun labels(form: CalendarForm) = form.catController.visibleItems.filterIsInstance<EventRecord>().map { it.label }

    @Test
    fun j5EventList() {
        note("Купить цветы", "2024-05-20")
        val form = open()
        jump(form, 2024, Calendar.MAY)
        // Extra fake time lets the list and its summary refill after the jump.
        idle(500)
        val root = form.catList
        assertEquals("Май, 2024", root.findViewById<TextView>(R.id.summaryText).text.toString())
        val details = root.findViewById<TextView>(R.id.detailsText).text.toString()
        // May 2024: 20 work days (8 May shortened), 11 days off; norms 159/143/95 hours
        for (s in listOf("Всего дней: 31", "Рабочих дней: 20", "сокращённых:  1", "Выходных дней: 11",
                "Рабочих часов 40: 159", "Рабочих часов 36: 143", "Рабочих часов 24: 95", "Заметок: 1"))
            // Each expected line is checked by containment, with the full text in the failure
            // message, so the order of lines and any other lines do not matter.
            assertTrue("$s in $details", details.contains(s))
        // One day row for each of May's 31 days.
        assertEquals(31, form.catController.visibleItems.count { it is DayStatusResolver })
        assertTrue(labels(form).contains("Праздник Весны и Труда"))
        // a day tap scrolls the list to that day
        val (x, y) = cell(form.calendarView.drawables[0], 28)
        touch(form.calendarView, x, y, 50)
        idle(2000)
        val target = form.catController.visibleItems.indexOfFirst { it is DayStatusResolver && it.date.day == 28 }
        val lm = form.catList.layoutManager as LinearLayoutManager
        assertTrue("$target in ${lm.findFirstVisibleItemPosition()}..${lm.findLastVisibleItemPosition()}",
            target in lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition())
        form.sideMenuController.buttons[2].performClick(); idle(1000) // notes tab
        assertEquals(CategoryType.NOTE, form.catController.filterType)
        assertEquals(listOf("Купить цветы"), labels(form))
    }

    private fun popupItems(): ListView = shadowOf(app).latestPopupWindow!!.contentView as ListView
    private fun pick(list: ListView, id: Long) {
        // Rows are found by item id rather than position, so the checks do not depend on the
        // menu's order.
        val pos = (0 until list.adapter.count).first { list.adapter.getItemId(it) == id }
        list.performItemClick(list, pos, id); idle()
    }

    @Test
    fun j6DayPopup() {
        note("Позвонить маме", "2024-05-21")
        val form = open()
        jump(form, 2024, Calendar.MAY)
        val v = form.calendarView
        val (x, y) = cell(v.drawables[0], 16)
        touch(v, x, y, 800) // long press
        assertEquals(listOf("Добавить день рождения", "Добавить заметку", "Статус дня"),
            popupItems().let { l -> (0 until l.adapter.count).map { l.adapter.getItem(it) } })
        // Id 2 starts the event editor, as the next assertion checks.
        pick(popupItems(), 2)
        val editor = shadowOf(form).nextStartedActivity
        assertEquals(EventEditForm::class.java.name, editor.component!!.className)

        touch(v, x, y, 800)
        // Id 3 opens the day-type dialog instead of starting an activity.
        pick(popupItems(), 3)
        val dialog = ShadowDialog.getLatestDialog() as DayTypeDialog
        assertEquals("16 МАЙ.", dialog.headerView.text.toString())
        assertEquals("Тип дня: Рабочий день", dialog.title.text.toString())
        dialog.dropDown.setDropDownValueId(4) // day off
        dialog.okButton.performClick(); idle()
        // Month data is read back from the database: months are zero based, so 4 is May, and
        // days[15] is the 16th.
        val may = CalendarDatabase.peekInstance().getMonthData(app, 4, 2024, v.workWeekMode, false)
        assertEquals(5, may.days[15].userStatus)
        assertEquals(5, may.days[15].bgType)
        // the list follows at once
        assertEquals(DayStatus.WEEKEND, form.catController.visibleItems.filterIsInstance<DayStatusResolver>().first { it.date.day == 16 }.resolveStatus())

        // delete from the row menu, with confirmation
        form.sideMenuController.buttons[2].performClick(); idle(1000)
        val row = form.catController.visibleItems.filterIsInstance<EventRecord>().first { it.label == "Позвонить маме" }
        // The row menu is opened through the list's own action listener, as a MENU action on that
        // row.
        form.catController.listener!!.onAction(form.catList, ActionKind.MENU, row); idle()
        // Id 11 asks for a confirmation dialog before the note is deleted.
        pick(popupItems(), 11)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // The remaining rows are counted straight from SQLite; use closes the cursor afterwards.
        val left = CalendarDatabase.peekInstance().readableDatabase.rawQuery("SELECT COUNT(*) FROM TableNote", null).use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, left)
        assertFalse(labels(form).contains("Позвонить маме"))
    }

    @Test
    fun j7MenuItems() {
        // The flag makes the alarm item visible, which the first assertion checks.
        prefs.edit().putBoolean("BETA_ALARM", true).commit()
        val form = open()
        val menu = form.navigationView!!.menu
        assertTrue(menu.findItem(R.id.nav_alarm).isVisible)
        // A linked map keeps the items in order, and each item's resource entry name is the
        // failure message, so a failure names the item.
        val expected = linkedMapOf(R.id.nav_feedback to FeedbackForm::class.java, R.id.nav_calculator to CalculatorForm::class.java,
            R.id.nav_settings to AppSettingsNew::class.java, R.id.nav_gallery to EventListForm::class.java,
            R.id.nav_alarm to AlarmClockForm::class.java, R.id.nav_slideshow to HelpForm::class.java,
            R.id.nav_tools to AboutForm::class.java, R.id.nav_support to AboutForm::class.java,
            R.id.nav_login to LoginActivity::class.java, R.id.nav_shop to ShopForm::class.java,
            R.id.nav_colorsch to AppThemeTunerForm::class.java)
        for ((id, cls) in expected) {
            form.onNavigationItemSelected(menu.findItem(id))
            assertEquals(app.resources.getResourceEntryName(id), cls.name, shadowOf(form).nextStartedActivity?.component?.className)
        }
        // nav_tools and nav_support both open AboutForm under different titles; nav_support is
        // then told apart by the extra its intent carries.
        assertEquals(listOf("Благодарности", "О программе"), listOf(R.id.nav_tools, R.id.nav_support).map { menu.findItem(it).title.toString() })
        form.onNavigationItemSelected(menu.findItem(R.id.nav_support))
        assertEquals(9764, shadowOf(form).nextStartedActivity.getIntExtra("MODE_START_NAME", 0))
        form.onNavigationItemSelected(menu.findItem(R.id.nav_share))
        // Sharing goes through a chooser rather than a named activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(form).nextStartedActivity.action)
        // the toolbar's own settings item
        form.onOptionsItemSelected(form.toolbar!!.menu.findItem(R.id.nav_settings))
        assertEquals(AppSettingsNew::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }

    /** Contacts' birthdays, as the contacts provider gives them. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p!!).apply { for ((i, row) in rows.withIndex()) addRow(arrayOf(i + 1, 100 + i, row.first, row.second)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * Kept in the companion so the test can change the rows between launches without holding
         * the provider.
         */
        companion object { val rows = ArrayList<Pair<String, String>>() }
    }

    private fun birthdays() = CalendarDatabase.peekInstance().readableDatabase
        .rawQuery("SELECT PersonName, PersonBirthDate FROM TableBirthday", null).use { c -> ArrayList<String>().also { while (c.moveToNext()) it.add(c.getString(0) + " " + c.getString(1)) } }

    @Test
    fun j8ContactsBirthdays() {
        // reset switched the import off; removing the key lets this launch decide for itself.
        prefs.edit().remove("LoadBirthdays").commit()
        Contacts.rows.clear(); Contacts.rows.add("Анна" to "1990-07-15")
        // Registered under the contacts authority, so the import's queries reach this provider.
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        shadowOf(app).grantPermissions(READ_CONTACTS)
        val first = open()
        // The import runs in the background, so the test polls: up to 200 rounds of 20 ms, about 4
        // s, draining the looper each round until the loading flag clears.
        for (k in 0 until 200) { if (!CalendarDatabase.loading) break; Thread.sleep(20); idle() }
        // The stored date gains a midnight time that the contact's date lacked.
        assertEquals(listOf("Анна 1990-07-15 00:00:00"), birthdays())
        assertTrue(prefs.getLong("BirthdaysLastLoaded", 0) > 0)
        // July of next year always lies ahead, whatever day the test runs.
        val year = Calendar.getInstance()[Calendar.YEAR] + 1
        jump(first, year, Calendar.JULY)
        first.sideMenuController.buttons[1].performClick(); idle(1000) // birthdays tab
        val a = first.catController
        val i = a.visibleItems.indexOfFirst { it is EventRecord && it.label == "Анна" }
        // The holder is created and bound by hand so its text can be read without any layout pass.
        val anna = a.onCreateViewHolder(first.catList, a.getItemViewType(i)).also { a.onBindViewHolder(it, i) } as DayEventHolder
        // Expected age is year − 1990, the age reached on that year's birthday.
        assertTrue(anna.dateButton.text.toString(), anna.dateButton.text.startsWith("Анна (будет ${year - 1990} "))

        // the 2020/21 non-working days: days off until chosen otherwise (dialog, then settings row), as the list counts them
        jump(first, 2020, Calendar.APRIL)
        fun details() = first.catList.findViewById<TextView>(R.id.detailsText).text.toString()
        assertTrue(details(), details().contains("Рабочих дней: 0"))
        CalendarListener(first).onChoice(1); idle(1000) // "Без изменений": work days
        assertTrue(details(), details().contains("Рабочих дней: 22"))
        first.onNavigationItemSelected(first.navigationView!!.menu.findItem(R.id.nav_settings))
        val started = shadowOf(first).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(AppSettingsNew::class.java, started.intent).setup().get()
        val s = settings.adapter
        // Every group and child pair is flattened and searched for the node captioned with the
        // overtime setting's name.
        val (g, c) = (0 until s.groupCount).flatMap { g -> (0 until s.getChildrenCount(g)).map { g to it } }
            .first { (s.getChild(it.first, it.second) as TreeNode).name == app.getString(R.string.general_settings_interpret_overtime) }
        // The group is expanded first so its child view can be built and clicked.
        settings.listView.expandGroup(g)
        s.getChildView(g, c, false, null, settings.listView).findViewById<View>(R.id.child_container).performClick()
        // The settings result is handed back as RESULT_OK, as if the settings screen had closed,
        // so the main screen takes up the changed setting.
        shadowOf(first).receiveResult(started.intent, android.app.Activity.RESULT_OK, null); idle(1000)
        // With the setting toggled, the same April counts no work days again.
        assertTrue(details(), details().contains("Рабочих дней: 0"))
        // once a day: a second start within the hour does not read the contacts again
        Contacts.rows.add("Борис" to "--03-02")
        open()
        // No load starts, because BirthdaysLastLoaded records an import less than an hour ago.
        assertFalse(CalendarDatabase.loading)
        idle(500)
        assertEquals(1, birthdays().size)

        // without the permission: it is requested (code 10); a denial stores LoadBirthdays=false
        shadowOf(app).denyPermissions(READ_CONTACTS)
        val form = open()
        val request = shadowOf(form).lastRequestedPermission
        assertEquals(10, request.requestCode)
        assertEquals(listOf(READ_CONTACTS), request.requestedPermissions.toList())
        form.onRequestPermissionsResult(10, arrayOf(READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(prefs.getBoolean("LoadBirthdays", true))
    }
}
