/*
 * Exercises the calendar database end to end through the app's own entry points, checking day
 * types, counters, records and the holiday reload against the production calendar. The helpers
 * read the database the app opened at startup and turn 1-based dates into Calendar values. month
 * and period build a MonthGrid, which the tests read directly or wrap in a CategoryDataSource or a
 * CalendarAdapter. Records are saved by driving a real EventEditForm, so each save runs the
 * editor's own validation and write path. The tests change shared database rows, so their
 * assertions rely on the state each test sets up itself.
 */
package ru.QuareRen.android.JustCalendar

import adapter.CalendarAdapter
import adapter.DaySummaryHolder
import adapter.DayViewHolder
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.db.CalendarDatabase
import app.calendar.db.MonthGrid
import calendar.event.CategoryDataSource
import calendar.event.CategoryType
import calendar.event.DayStatus
import calendar.event.DayStatusResolver
import calendar.view.CycleLength
import calendar.view.EventType
import calendar.view.RepeatCalculator
import info.AppInfoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm
import ru.QuareRen.android.JustCalendar.data.DateRecord
import java.util.Calendar

/**
 * The core data layer (issue 3) as the app uses it: AppClass opens the database from
 * assets/production_calendar.txt; expectations are the official Russian production calendar.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * A getter, not a stored value: every use calls peekInstance again and gets the instance the
     * app opened, so the tests never open a database themselves.
     */
    private val db get() = CalendarDatabase.peekInstance()
    /**
     * Runs every task queued on the main looper, so work the editor or the loader posted has
     * finished before the test reads the database.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * clear() zeroes every field first, so seconds and milliseconds are 0 and timeInMillis can be
     * compared exactly. The month goes in as m - 1 because Calendar months are zero-based:
     * day(2026, 5, 1) is 1 May 2026, 00:00.
     */
    private fun day(y: Int, m: Int, d: Int, h: Int = 0, min: Int = 0): Calendar =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, min) }
    /**
     * Takes a 1-based month and passes m - 1 on. The work-week mode defaults to the five-day week.
     */
    private fun month(y: Int, m: Int, mode: CycleLength = CycleLength.FIVEDAYS): MonthGrid =
        db.getMonthData(AppClass.instance, m - 1, y, mode, true)
    /**
     * Both ends are inclusive: birthdaysAndNotesByPeriod shows a note late on the last day is
     * still counted.
     */
    private fun period(from: Calendar, to: Calendar): MonthGrid =
        db.getPeriodData(AppClass.instance, from, to, CycleLength.FIVEDAYS, false)
    /**
     * A fully set-up plain Activity that serves only as the launcher for the editor.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Saves the record with the editor's Check item, as the app does (MenuItemClickListener kind 4). */
    private fun saveInEditor(record: DateRecord, title: String, text: String, withYear: Boolean = false) {
        val host = host()
        // Starts the editor for a result. Under Robolectric this only records the intent; nothing
        // opens yet.
        EventEditForm.launchEditor(host, record, false)
        // Takes the intent the host tried to start, so the form is built with the same extras,
        // record included, that the app passes.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(EventEditForm::class.java, intent).setup().get()
        form.titleEdit.setText(title)
        form.noteEdit.setText(text)
        // The year box is only ticked when asked; left unticked, the birthday is stored with
        // birthYear -1.
        if (withYear) form.hasYearCheck.isChecked = true
        // Item id 1 is the Check item. The call returns true only when the menu has that item, so
        // a read-only form would fail here.
        assertTrue(form.toolbar!!.menu.performIdentifierAction(1, 0))
        // Lets the save's posted work finish before the caller queries the grid.
        idle()
    }

    /**
     * Covers three views of a day's type: bgType in the grid, the list's resolveStatus and labels,
     * and the user's own override.
     */
    @Test
    fun dayTypeOfADate() {
        // 2024: working Saturday 27 April gives its day off to Monday 29 April; Saturday 2 November to 30 April
        val spring = period(day(2024, 4, 26), day(2024, 5, 1))
        // bgType codes as these dates show them: 2 is a working day, 5 a day off, 4 a holiday. Fri
        // 26 Apr is 2, working Sat 27 Apr is 2, Sun 28 is 5, the moved days off 29 and 30 Apr are
        // 5, and 1 May is 4.
        assertEquals(listOf(2, 2, 5, 5, 5, 4), spring.days.map { it.bgType })
        // The working Saturday carries movedTo; the days that receive its day off carry movedFrom.
        assertEquals("2024-04-29", AppInfoUtils.formatDate(spring.days[1].movedTo!!))
        assertEquals("2024-04-27", AppInfoUtils.formatDate(spring.days[3].movedFrom!!))
        assertEquals("2024-11-02", AppInfoUtils.formatDate(spring.days[4].movedFrom!!))
        assertEquals("Праздник Весны и Труда", spring.days[5].events.single().title)
        // May 2026: 1 holiday, 8 shortened, 9 holiday on a Saturday, its day off moved to Monday 11
        val may = month(2026, 5)
        // Code 3 is the shortened 8 May. Saturday 9 May is a holiday (4), and Monday 11 May is 5
        // because it takes that day off.
        assertEquals(listOf(4, 5, 5, 2, 2, 2, 2, 3, 4, 5, 5, 2), may.days.take(12).map { it.bgType })
        assertEquals(1, may.days[0].flags)
        // what the list reads: the day's own type also where no record marks it (plain Saturday, short day)
        val list = CategoryDataSource(may)
        // Indices are zero-based offsets into May: 0 is 1 May, 1 is 2 May, 7 is 8 May, 8 is 9 May
        // and 10 is 11 May.
        assertEquals(listOf(DayStatus.HOLIDAY, DayStatus.WEEKEND, DayStatus.SHORTDAY, DayStatus.HOLIDAY, DayStatus.WEEKEND),
            listOf(0, 1, 7, 8, 10).map { list[it].resolveStatus() })
        // a transfer row says "Рабочий день" only on a working day: not under 9 May, a holiday
        assertEquals(listOf("День Победы", ""), list[8].records.map { (it as calendar.event.EventRecord).label })
        // Index 1 of the spring period is 27 April, a working Saturday, so its single transfer row
        // is labelled as a working day.
        assertEquals("Рабочий день", (CategoryDataSource(spring)[1].records.single() as calendar.event.EventRecord).label)
        // a six-day week works on Saturdays and knows no transfers
        assertEquals(listOf(2, 5, 2), listOf(15, 16, 10).map { month(2026, 5, CycleLength.SIXDAYS).days[it].bgType })

        // the user's status of a day (DayTypeDialog: code = ordinal + 1) overrides, code 1 removes it
        db.setUserDayStatus(day(2026, 5, 12), DayStatus.WEEKEND.ordinal + 1, "")
        // Marks the holiday of 1 May as a workday for the user.
        db.setUserDayStatus(day(2026, 5, 1), DayStatus.WORKDAY.ordinal + 1, "")
        val changed = month(2026, 5)
        // bgType follows the user's choice: 1 May becomes 2 and 12 May becomes 5.
        assertEquals(listOf(2, 5), listOf(0, 11).map { changed.days[it].bgType })
        // status holds different codes from bgType for the same days: 4 and 2 here, while bgType
        // reads 2 and 5.
        assertEquals(listOf(4, 2), listOf(0, 11).map { changed.days[it].status })
        assertEquals(DayStatus.WEEKEND, CategoryDataSource(changed)[11].resolveStatus())
        // Code 1 clears the override on 12 May, so the official type (2) comes back while 1 May
        // keeps its override.
        db.setUserDayStatus(day(2026, 5, 12), 1, "")
        assertEquals(2, month(2026, 5).days[11].bgType)
    }

    /**
     * Checks the month and year counters and the norm hours derived from them.
     */
    @Test
    fun monthCountersAndNormHours() {
        // May 2026 officially: 19 working days (1 shortened), 12 days off; 151 / 135.8 / 90.2 hours
        val may = month(2026, 5)
        // offDays is 1 here, the shortened 8 May, and holidayCount counts all 12 days off.
        assertEquals(listOf(31, 19, 1, 12, 2), listOf(may.dayCount, may.workDays, may.offDays, may.holidayCount, may.extraCount))
        val list = CategoryDataSource(may)
        // Shortened days also count as working days, so work is 19, not 18.
        val work = list.countStatus(setOf(DayStatus.WORKDAY, DayStatus.SHORTDAY))
        val short = list.countStatus(setOf(DayStatus.SHORTDAY))
        assertEquals(listOf(19, 1, 12), listOf(work, short, list.countStatus(setOf(DayStatus.WEEKEND, DayStatus.HOLIDAY))))
        // The results fit work × weekHours / 5 − short: 19 × 8 − 1 = 151, 19 × 7.2 − 1 = 135.8, 19
        // × 4.8 − 1 = 90.2.
        assertEquals(listOf(151.0f, 135.8f, 90.2f), listOf(40, 36, 24).map { RepeatCalculator.calculateDeviation(it, work, short) })
        // the year 2026 against the official totals: 247 working days, 4 shortened, 1972 hours at 40 h
        val year = period(day(2026, 1, 1), day(2026, 12, 31))
        // Over the year, offDays counts the 4 shortened days, and 247 + 118 = 365 covers every day
        // once.
        assertEquals(listOf(247, 4, 118), listOf(year.workDays, year.offDays, year.holidayCount))
        // 247 × 8 − 4 = 1972, compared with zero tolerance.
        assertEquals(1972.0f, RepeatCalculator.calculateDeviation(40, year.workDays, year.offDays), 0f)
    }

    /** The list under the calendar for December 2026: summary and day rows (weekday, type, transfer). */
    @Test
    fun listShowsWeekdayAndTypeOfEachDay() {
        // The RecyclerView only serves as the parent for the holders the test creates.
        val rv = RecyclerView(host())
        // Every list built here gets the same CategoryType.HOLIDAY filter, whichever grid it
        // wraps.
        fun list(grid: MonthGrid) = CalendarAdapter(rv, CategoryDataSource(grid), false).apply { setFilterType(CategoryType.HOLIDAY) }
        val adapter = list(month(2026, 12))
        // Creates a holder for the row's view type and binds it, as RecyclerView does during
        // layout, so the test can read a single row.
        fun bound(index: Int, on: CalendarAdapter = adapter) = on.onCreateViewHolder(rv, on.getItemViewType(index)).also { on.onBindViewHolder(it, index) }
        fun row(d: Int, on: CalendarAdapter = adapter): String {
            // Searches visibleItems by day of month, since position 0 is the summary row and
            // positions are not day offsets.
            val index = on.visibleItems.indexOfFirst { it is DayStatusResolver && it.date.day == d }
            return (bound(index, on) as DayViewHolder).descriptionView.text.toString()
        }
        // a day three days ahead says how far it is
        val ahead = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        val near = row(ahead.get(Calendar.DAY_OF_MONTH), list(month(ahead.get(Calendar.YEAR), ahead.get(Calendar.MONTH) + 1)))
        assertTrue(near, near.endsWith(" через 3 дня"))
        assertTrue(row(1), row(1).startsWith("Вторник, Рабочий день"))
        assertTrue(row(5), row(5).startsWith("Суббота, Выходной день"))
        // 31 December is a day off moved from 4 January 2026, and the row names the source date.
        assertTrue(row(31), row(31).startsWith("Четверг, Выходной день (перенос с 04.01.2026)"))
        // Position 0 is the month summary, and its figures live in the detailsText view.
        val summary = (bound(0) as DaySummaryHolder).detailsView.findViewById<TextView>(R.id.detailsText).text.toString()
        // 22 working days and no shortened ones: 22 × 8 = 176.0, 22 × 7.2 = 158.4, 22 × 4.8 =
        // 105.6.
        for (line in listOf("Всего дней: 31", "Рабочих дней: 22", "Выходных дней: 9", "Рабочих часов 40: 176.0",
                "Рабочих часов 36: 158.4", "Рабочих часов 24: 105.6")) assertTrue(summary, summary.contains(line))
    }

    /**
     * Saves records through the editor, then reads them back across a year boundary.
     */
    @Test
    fun birthdaysAndNotesByPeriod() {
        // Saved without the year box, so this birthday recurs every year with no birth year.
        saveInEditor(DateRecord(-9, EventType.birthday, day(2000, 1, 3)), "Иван", "друг")
        saveInEditor(DateRecord(-9, EventType.birthday, day(1990, 12, 30)), "Мария", "", withYear = true)
        saveInEditor(DateRecord(-9, EventType.note, day(2026, 12, 28, 0, 15)), "Ранняя", "")
        // 5 January at 23:30 lies outside the period ending 4 January.
        saveInEditor(DateRecord(-9, EventType.note, day(2027, 1, 5, 23, 30)), "Поздняя", "")
        // across the new year: both birthdays (every year), the note at 00:15 of the first day, not the 5th's
        val grid = period(day(2026, 12, 28), day(2027, 1, 4))
        // Both birthdays fall inside 28 Dec to 4 Jan whatever year they were entered in, and only
        // the 00:15 note is in range.
        assertEquals(listOf(2, 1), listOf(grid.countOf(EventType.birthday), grid.countOf(EventType.note)))
        val ivan = grid.getDayInfo(day(2027, 1, 3), false)!!.tasks.single()
        // A birthday with no year reads back as birthYear -1 and rawId "-1".
        assertEquals(listOf("Иван", "друг", -1, "-1"), listOf(ivan.title, ivan.description, ivan.birthYear, ivan.rawId))
        assertEquals(1990, grid.getDayInfo(day(2026, 12, 30), false)!!.tasks.single().birthYear)
        // Index 2 is 30 December, and the age is 2026 − 1990 = 36.
        val maria = CategoryDataSource(grid)[2].records.single() as calendar.event.EventRecord
        assertEquals(listOf<Any?>("Мария", 36), listOf(maria.label, maria.age))
        val early = grid.getDayInfo(day(2026, 12, 28), false)!!.notes.single()
        assertEquals(day(2026, 12, 28, 0, 15).timeInMillis, early.date.timeInMillis)
        // the last day of a period counts whole
        assertEquals("Поздняя", period(day(2027, 1, 5), day(2027, 1, 5)).days[0].notes.single().title)
        // deleted from the day popup: gone from the period
        db.deleteRecord(ivan)
        // Only Мария's birthday is left in the period.
        assertEquals(1, period(day(2026, 12, 28), day(2027, 1, 4)).countOf(EventType.birthday))
    }

    /**
     * Round-trips a DateRecord through a Parcel, then through a save and a re-edit.
     */
    @Test
    fun recordSaveAndLoadRoundTrip() {
        // the editor's "RECORD" extra (and its saved state) travels as a Parcel: every field must come back
        val rec = DateRecord(7, EventType.note, "Заголовок", "Текст", 3, day(2026, 5, 8, 9, 30), 3).apply {
            // Every field gets a non-default value, so any field the Parcel loses shows up as a
            // mismatch.
            alarmMs = 111; alarmDoneMs = 222; iconPath = "addicos/ico02_square.png"; birthYear = 1990
            contactId = 5; rawId = "42"; note = "n"; comment = "c"; sourceId = 9; createdAt = 1; updatedAt = 2
        }
        val parcel = Parcel.obtain()
        // Wrapped in a Bundle, as an intent extra or saved state would be.
        Bundle().apply { putParcelable("RECORD", rec) }.writeToParcel(parcel, 0)
        // Rewinds the parcel, since reading starts from the current position.
        parcel.setDataPosition(0)
        // The Bundle needs this class loader to rebuild the DateRecord when the value is read.
        val bundle = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = DateRecord::class.java.classLoader }
        val back = bundle.getParcelable<DateRecord>("RECORD")!!
        // Compares the fields as one ordered list, so a mismatch reports exactly which values
        // differ.
        fun fields(r: DateRecord) = listOf(r.group, r.type, r.title, r.description, r.colorIndex, r.date.timeInMillis, r.unit,
            r.alarmMs, r.alarmDoneMs, r.iconPath, r.birthYear, r.contactId, r.rawId, r.note, r.comment, r.sourceId, r.createdAt, r.updatedAt)
        assertEquals(fields(rec), fields(back))

        // a note saved, read back, opened again (by its stored id) and changed: one row, all fields kept
        val at = day(2026, 6, 1, 10, 0)
        saveInEditor(DateRecord(-9, EventType.note, at).apply { alarmMs = at.timeInMillis - 3600000; iconPath = "addicos/ico01_circle.png" },
            "Врач", "Кабинет 5")
        // single() proves exactly one note exists at that time.
        val stored = period(at, at).days[0].notes.single()
        assertEquals(listOf<Any>("Врач", "Кабинет 5", at.timeInMillis, at.timeInMillis - 3600000, 0L, "addicos/ico01_circle.png"),
            listOf(stored.title, stored.description, stored.date.timeInMillis, stored.alarmMs, stored.alarmDoneMs, stored.iconPath))
        // Saves the stored record again, carrying its group, so the row is updated rather than
        // added.
        saveInEditor(stored, "Стоматолог", "Кабинет 5")
        val edited = period(at, at).days[0].notes.single()
        // Only the title changed; the group, reminder and icon must all survive the second save.
        assertEquals(listOf<Any>(stored.group, "Стоматолог", at.timeInMillis - 3600000, "addicos/ico01_circle.png"),
            listOf(edited.group, edited.title, edited.alarmMs, edited.iconPath))
    }

    /**
     * Damages the holiday table, reloads it, and checks the user's own status survives the reload.
     */
    @Test
    fun reloadHolidayDbRestoresTheProductionCalendar() {
        // a damaged production calendar (1 May lost, a false holiday on 12 May) next to the user's own status
        synchronized(CalendarDatabase.lock) {
            // Writes straight to the tables while holding CalendarDatabase.lock, bypassing the
            // app's save path.
            val w = db.writableDatabase
            w.delete("TableHoliday", "Dt = ?", arrayOf("2026-05-01"))
            w.execSQL("INSERT INTO TableHoliday (Dt, Name, DayStatus) VALUES ('2026-05-12', 'x', 4)")
        }
        db.setUserDayStatus(day(2026, 5, 13), DayStatus.WEEKEND.ordinal + 1, "")
        // The damage shows: 1 May reads 2, 12 May reads 4, and 13 May reads 5 from the user's
        // status.
        assertEquals(listOf(2, 4, 5), listOf(0, 11, 12).map { month(2026, 5).days[it].bgType })
        // settings' "reload holiday DB": startLoad(settings, 1, 0, ...) runs BackgroundTask -> update()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        CalendarDatabase.startLoad(host(), 1, 0, null, null, null, null)
        // Runs what the task posted back to the main looper.
        idle()
        assertFalse(CalendarDatabase.loading)
        val may = month(2026, 5)
        // The production days are restored (1 May is 4, 12 May is 2), and the user's 13 May stays
        // 5.
        assertEquals(listOf(4, 2, 5), listOf(0, 11, 12).map { may.days[it].bgType })
        assertEquals("Праздник Весны и Труда", may.days[0].events.single().title)
        // each day once again: the official 247 working days less the user's day off on 13 May
        assertEquals(246, period(day(2026, 1, 1), day(2026, 12, 31)).workDays)
    }
}
