/*
 * Drives the work-day calculator under Robolectric. The first test opens it from the main screen's
 * drawer, picks dates through the picker's popup lists, and reads back the counts, hour norms and
 * restriction snackbar. The second test calls the calculation engine directly to see how its
 * work-day modes widen their span and how the free limit cuts a long count. The third test checks
 * that the launch screen's loading fragment fills the month cache and animates its bar. Every
 * helper follows one pattern: act on a view, then drain the main looper with idle so posted work
 * and popups settle before the next read.
 */
package ru.QuareRen.android.JustCalendar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.calendar.db.CalendarDatabase
import cache.DataCache
import calendar.view.CycleLength
import calendar.view.RepeatCalculator
import com.google.android.material.snackbar.SnackbarContentLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.QuareRen.android.JustCalendar.Activities.CalculatorForm
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker
import ru.solnevio.android.your_calendar.presentation.LaunchActivity
import ru.solnevio.android.your_calendar.ui.LoadingFragment
import ru.solnevio.android.your_calendar.ui.calculator.CalculatorFragment
import ru.solnevio.android.your_calendar.ui.components.AtomarProgressBar
import java.time.Duration
import java.util.Calendar

/** J23 (calculator from the drawer) and J28 (LoadingFragment in LaunchActivity, CalculatorFragment in CalculatorForm). */
@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    /**
     * Runs the paused main looper forward by ms of fake time, executing every task due by then;
     * with the default 0 it runs only what is already queued.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Picks row [index] of the popup list a tap on [view] opens. */
    private fun pickFromPopup(view: View, index: Int) {
        view.performClick()
        idle()
        // The list is read from the last popup window the shadowed application recorded; some of
        // these popups wrap their list in a LinearLayout, so its first child is taken instead.
        var list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        if (list is LinearLayout) list = list.getChildAt(0)
        (list as ListView).performItemClick(null, index, list.adapter.getItemId(index))
        // Draining the looper again lets the selection's callbacks run before the caller reads any
        // field.
        idle()
    }

    private fun pickDate(picker: AtomarDatePicker, year: Int, month0: Int, day: Int) {
        // Year is chosen first so month and day are then picked within the right year; rows count
        // from the picker's first listed year, so a year equal to minListYear is row 0.
        pickFromPopup(picker.fields[2], year - picker.minListYear)
        pickFromPopup(picker.fields[1], month0)
        // Day rows start at the 1st, so day 31 is row 30.
        pickFromPopup(picker.fields[0], day - 1)
    }

    /**
     * %tF renders the picker's Calendar as year-month-day, the text form the assertions compare
     * against.
     */
    private fun date(picker: AtomarDatePicker) = String.format("%tF", picker.calendar)

    /**
     * Walks the view tree depth first and gathers every snackbar message, so the test need not
     * know where the snackbar was attached; views that are neither snackbar layouts nor groups add
     * nothing.
     */
    private fun snackbarTexts(view: View): List<String> = when (view) {
        is SnackbarContentLayout -> listOf(view.messageView.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { snackbarTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun drawerCalculatorCountsRangeAndWorkDays() {
        val main = Robolectric.buildActivity(CalendarForm::class.java).setup().get()
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_calculator, 0)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(9734, started.requestCode)
        // The calculator is built from the very intent the main screen started, so whatever that
        // intent carries reaches it.
        val controller = Robolectric.buildActivity(CalculatorForm::class.java, started.intent).setup()
        val calc = controller.get()
        // Lets the fragment transaction commit before the fragment is looked up.
        idle()
        assertTrue(calc.supportFragmentManager.findFragmentById(R.id.calc_fragment) is CalculatorFragment)

        // A date range (January 2025): 31 days, 17 work days (1-8 January are holidays), norm 136 / 122.4 / 81.6 h.
        pickDate(calc.dateFrom, 2025, Calendar.JANUARY, 1)
        pickDate(calc.dateTo, 2025, Calendar.JANUARY, 31)
        assertEquals(31, calc.mDayTotal.getValue())
        assertEquals(17, calc.mWorkDays.getValue())
        assertEquals(listOf("Рабочих дней: 17", "Из них сокращённых: 0", "Выходных и праздничных: 14", "Из них праздничных: 8"),
            calc.countTexts.map { it.text.toString() })
        // The rows' parent is found from the first caption so the next check can confirm the four
        // captions sit next to each other in caption order.
        val rows = calc.countTexts[0].parent as ViewGroup // on screen in the order of the captions
        assertEquals(calc.countTexts.toList(), (0..3).map { rows.getChildAt(rows.indexOfChild(calc.countTexts[0]) + it) })
        assertEquals(listOf("136.0", "122.4", "81.6"), calc.hourResults.map { it.text.toString() })

        // Unpaid: a range over 45 days is cut and the paid-feature snackbar says so.
        idle(5000)
        // Moving the end month forward stretches the range past 45 days; the unpaid mode pulls the
        // end back, so the end date lands on the last allowed day rather than the one picked.
        pickFromPopup(calc.dateTo.fields[1], Calendar.MARCH)
        assertEquals("2025-02-15", date(calc.dateTo))
        assertEquals(CalculatorForm.RESTRICTION_TEXT, calc.statusText.text.toString())
        assertTrue(snackbarTexts(calc.window.decorView).contains(CalculatorForm.RESTRICTION_TEXT))

        // A work-day count gives the end date: 3 work days from Sat 28.12.2024 (a working Saturday) end on 10.01.2025.
        pickFromPopup(calc.methodSpinner, 3)
        // Count rows start at minVal, so the value 3 is row 3 - minVal.
        pickFromPopup(calc.mWorkDays.valueText, 3 - calc.mWorkDays.minVal)
        pickDate(calc.dateFrom, 2024, Calendar.DECEMBER, 28)
        assertEquals("2025-01-10", date(calc.dateTo))
        assertEquals(14, calc.mDayTotal.getValue())
        assertEquals(3, calc.mWorkDays.getValue())
        // In this mode the end date is derived from the count, so its picker is disabled.
        assertFalse(calc.dateTo.isEnabled)

        // CalculatorFragment's view model keeps the state when the screen is re-created.
        val again = controller.recreate().get()
        // Matching end date and method after recreate show the state outlived the activity
        // instance.
        assertEquals("2025-01-10", date(again.dateTo))
        assertEquals(3, again.methodSpinner.getDropDownValueId())
    }

    /** Modes 3/4 across the New Year holidays must widen the fetched span (possibly twice); the free limit cuts at 45 work days. */
    @Test
    fun workDayModesAroundLongHolidays() {
        val db = CalendarDatabase.peekInstance()
        // clear() wipes every field first, so no hour or millisecond of the current time leaks
        // into the midnight timestamp; months are zero based, so 0 is January.
        fun at(y: Int, m: Int, d: Int) = Calendar.getInstance().apply { clear(); set(y, m, d) }.timeInMillis
        fun day(ms: Long) = String.format("%tF", ms)

        // Start and end begin equal; the mode decides which of them recalculate moves.
        val forward = RepeatCalculator(db, at(2025, 0, 1), at(2025, 0, 1))
        forward.mode = 3
        forward.workDays = 1
        assertTrue(forward.recalculate())
        assertEquals("2025-01-09", day(forward.endTime))
        // dayCount includes the holidays passed over: 9 days with 8 holidays leave the single work
        // day asked for.
        assertEquals(9, forward.dayCount)
        assertEquals(8, forward.holidayCount)

        val backward = RepeatCalculator(db, at(2025, 0, 8), at(2025, 0, 8))
        backward.mode = 4
        backward.workDays = 1
        assertTrue(backward.recalculate())
        assertEquals("2024-12-28", day(backward.startTime))
        assertEquals(12, backward.dayCount)

        val long = RepeatCalculator(db, at(2025, 0, 1), at(2025, 0, 1))
        long.mode = 4
        long.workDays = 60
        // 60 is above the free limit, so recalculate returns false and lowers workDays to 45.
        assertFalse(long.recalculate())
        assertEquals(45, long.workDays)
        long.workDays = 60
        long.fixed = true
        // With fixed set, the same request runs in full and the count is kept.
        assertTrue(long.recalculate())
        assertEquals(60, long.workDays)
    }

    @Test
    fun launchShowsLoadingFragmentThatWarmsTheMonth() {
        val db = CalendarDatabase.peekInstance()
        db.cache.reload(null)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().visible().get()
        idle()
        // The fragment is placed straight in the activity's content frame, so it is looked up by
        // android.R.id.content.
        val fragment = launch.supportFragmentManager.findFragmentById(android.R.id.content) as LoadingFragment
        val root = fragment.requireView()
        assertEquals(launch.getString(R.string.loading), root.findViewById<TextView>(R.id.fl_loadingMessage).text.toString())

        val today = Calendar.getInstance()
        // The key is built from the five-day week cycle and today's year and month, the month the
        // loading screen is expected to fill.
        val key = DataCache.key(CycleLength.FIVEDAYS.ordinal, today.get(Calendar.YEAR), today.get(Calendar.MONTH))
        idle(500)
        assertNotNull(db.cache.get(key))

        // The bar fills (2 % per 50 ms tick), then its start follows until it starts over from 0.
        val bar = root.findViewById<AtomarProgressBar>(R.id.fl_atomarProgressBar1)
        // An off-screen canvas gives draw somewhere to paint; each round draws once and then
        // advances one 50 ms tick.
        val canvas = Canvas(Bitmap.createBitmap(100, 8, Bitmap.Config.ARGB_8888))
        var wasFull = false
        var restarted = false
        // 100 ticks cover 5 s; at 2 % a tick the bar is full after 50, which leaves time to see it
        // restart.
        repeat(100) {
            bar.draw(canvas)
            idle(50)
            if (bar.endProgress == 100) wasFull = true
            // restarted is set only after a full bar has been seen, so a bar that simply has not
            // filled yet does not count.
            if (wasFull && bar.endProgress < 100) restarted = true
        }
        assertTrue(wasFull && restarted)
    }
}
