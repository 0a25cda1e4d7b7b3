/*
 * Runs the work-day calculator screen. onCreate takes the view model from the embedded fragment,
 * creates a calculator for the current month if the view model has none, wires the views and
 * listeners, and draws once. Every later change, a picked date or a CalculatorPickerListener
 * event, ends in refreshUi. refreshUi writes the paid flag into the calculator, recalculates, then
 * pushes the results into the pickers and texts. The calculator lives in the view model, not in
 * the activity, so the views only mirror its state.
 */
package ru.QuareRen.android.JustCalendar.Activities

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.calendar.colors.SimpleListAdapter
import app.calendar.db.CalendarDatabase
import app.calendar.ui.CalculatorPickerListener
import calculator.CalculatorViewModel
import calendar.view.RepeatCalculator
import com.google.android.material.snackbar.Snackbar
import controls.DatePickListener
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker
import ru.QuareRen.android.JustCalendar.Components.AtomarDropDown
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker
import ru.QuareRen.android.JustCalendar.R
import ru.solnevio.android.your_calendar.ui.calculator.CalculatorFragment
import theme.BaseActivity
import utils.CalendarUtils
import java.util.Calendar

/**
 * Калькулятор рабочих дней: CalculatorFragment shows form_calculator, RepeatCalculator (kept in the
 * fragment's CalculatorViewModel) keeps the date range, day count and work-day count consistent in
 * the chosen mode, and the norm hours follow for three weekly hour counts. Without the paid
 * calculator a range over 45 days is cut and a snackbar says so.
 */
class CalculatorForm : BaseActivity(), DatePickListener {

    lateinit var viewModel: CalculatorViewModel
    lateinit var mDayTotal: AtomarNumberPicker
    lateinit var mWorkDays: AtomarNumberPicker
    lateinit var dateFrom: AtomarDatePicker
    lateinit var dateTo: AtomarDatePicker
    lateinit var methodSpinner: AtomarDropDown
    lateinit var hourPickers: Array<AtomarNumberPicker>
    lateinit var hourResults: Array<TextView>
    lateinit var countTexts: Array<TextView>
    lateinit var statusText: TextView

    /**
     * This is null only until onCreate fills the view model, and the !! uses below rely on that.
     */
    val calcData: RepeatCalculator?
        get() = viewModel.calcData

    override val layoutResId: Int
        get() = R.layout.form_calculator_host

    override val subtitleResId: Int
        get() = R.string.act_calculator

    override val logoResId: Int
        get() = R.drawable.ic_btnpixelcalculator_async

    override fun onThemeApplied() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout's <fragment> inflates form_calculator during setContentView, so the toolbar
        // and the views below exist once super.onCreate returns.
        super.onCreate(savedInstanceState)
        // The cast fails if the layout's fragment is not a CalculatorFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.calc_fragment) as CalculatorFragment
        viewModel = fragment.viewModel.value
        // background is the anchor view for the snackbar in showRestrictionSnackbar.
        background = fragment.requireView() as ViewGroup

        // A calculator is created only when the view model has none, so a range already chosen is
        // not reset.
        if (viewModel.calcData == null) {
            // Starts on the current month.
            val start = CalendarUtils.getCalendar(Calendar.DAY_OF_MONTH, true)
            // For any day of a month, for example the 17th, the start becomes the 1st of that
            // month.
            start.set(Calendar.DAY_OF_MONTH, 1)
            val end = start.clone() as Calendar
            end.add(Calendar.MONTH, 1)
            // One month forward and one day back gives the month's last day: the 1st of a 31-day
            // month goes to the 1st of the next month, then back to the 31st. For February the
            // result lands on the 28th or 29th.
            end.add(Calendar.DAY_OF_MONTH, -1)
            viewModel.calcData = RepeatCalculator(CalendarDatabase.peekInstance(), start.timeInMillis, end.timeInMillis)
        }

        mDayTotal = findViewById(R.id.calc_dayTotalPciker)
        mWorkDays = findViewById(R.id.calc_dayWorkPicker)
        dateFrom = findViewById(R.id.calc_dateFrom)
        dateTo = findViewById(R.id.calc_dateTo)
        methodSpinner = findViewById(R.id.calc_methodSpinner)
        // These are parallel arrays: refreshUi fills hourResults[i] from hourPickers[i].
        hourPickers = arrayOf(findViewById(R.id.calc_tvHour1sp), findViewById(R.id.calc_tvHour2sp), findViewById(R.id.calc_tvHour3sp))
        hourResults = arrayOf(findViewById(R.id.calc_tvHour1res), findViewById(R.id.calc_tvHour2res), findViewById(R.id.calc_tvHour3res))
        // The order must match COUNT_CAPTIONS and the counts array in refreshUi, index by index.
        countTexts = arrayOf(findViewById(R.id.caf_workDaysTotal), findViewById(R.id.calc_tvDayShort),
            findViewById(R.id.calc_tvDayHoli), findViewById(R.id.calc_shortDaysTotal))
        statusText = findViewById(R.id.calc_tvStatus)

        val listener = CalculatorPickerListener(this)
        val methods = SimpleListAdapter(this)
        // Each entry's number is its index in METHODS, and that number is used as the calculator
        // mode.
        for (i in METHODS.indices) methods.addItem(i, METHODS[i])
        methodSpinner.setAdapter(methods)
        // This shows the stored mode. setDropDownValueId does not call the listener, and the
        // listener is only attached afterwards, so no recalculation starts here.
        methodSpinner.setDropDownValueId(calcData!!.mode)
        methodSpinner.setDropDownValueChangeListener(listener)

        // Every picker has a minimum of 1, so a zero day count or zero weekly hours cannot be
        // picked.
        for (picker in arrayOf(mDayTotal, mWorkDays) + hourPickers) {
            picker.setMinVal(1)
            picker.setValueChangeListener(listener)
        }
        for (i in hourPickers.indices) {
            // Weekly hours range from 1 to 40, starting at 40, 36 and 24.
            hourPickers[i].setMaxVal(40)
            hourPickers[i].setValue(WEEK_HOURS[i])
        }
        dateFrom.setAtomarDatePickerListener(this)
        dateTo.setAtomarDatePickerListener(this)

        // The first draw happens before the theme is applied.
        refreshUi()
        setAppTheme(null)
    }

    override fun onDatePicked(picker: AtomarDatePicker, calendar: Calendar) {
        // Any picker other than dateFrom is taken to be the end date.
        if (picker === dateFrom) calcData!!.startTime = calendar.timeInMillis
        else calcData!!.endTime = calendar.timeInMillis

        // The snackbar call also recalculates and redraws through refreshUi.
        showRestrictionSnackbar()
    }

    /** Recalculates and redraws; false when the free limit cut the result. */
    fun refreshUi(): Boolean {
        val calc = calcData!!
        // The flag is set on every refresh, so a purchase made while the screen is open takes
        // effect with the next change.
        calc.fixed = AppClass.appState.isProductAvailable(CALCULATOR_SKU)
        val isOk = calc.recalculate()

        // The values below are read after recalculate, so they show its result, including a
        // shortened range. setDate only redraws and never calls the listener, so writing back does
        // not loop into onDatePicked.
        dateFrom.setDate(calc.startTime)
        dateTo.setDate(calc.endTime)
        mDayTotal.setValue(calc.dayCount)
        mWorkDays.setValue(calc.workDays)

        // Only the inputs of the mode can be changed: 0 both dates, 1/3 the start, 2/4 the end,
        // 1/2 the day count, 3/4 the work-day count.
        dateFrom.isEnabled = calc.mode != 2 && calc.mode != 4
        // For example, in mode 3 dateFrom and mWorkDays are enabled, while dateTo and mDayTotal
        // are disabled.
        dateTo.isEnabled = calc.mode != 1 && calc.mode != 3
        mDayTotal.isEnabled = calc.mode == 1 || calc.mode == 2
        mWorkDays.isEnabled = calc.mode == 3 || calc.mode == 4

        // Each count is shown after the caption at the same index in COUNT_CAPTIONS.
        val counts = intArrayOf(calc.workDays, calc.offDays, calc.holidayCount, calc.extraCount)
        for (i in counts.indices) countTexts[i].text = COUNT_CAPTIONS[i] + counts[i]
        // Each result is getDeviation of that picker's weekly hours, by default 40, 36 and 24.
        for (i in hourPickers.indices) hourResults[i].text = calc.getDeviation(hourPickers[i].getValue()).toString()
        // The status line repeats the restriction text while the result is cut and is cleared
        // otherwise.
        statusText.text = if (isOk) "" else RESTRICTION_TEXT
        return isOk
    }

    /** Recalculates; a result cut by the free limit shows the paid-feature snackbar. */
    fun showRestrictionSnackbar() {
        // Nothing is shown when the free limit did not cut the result.
        if (refreshUi()) return

        // The snackbar's action opens ShopForm; after a purchase, the next refresh reads the new
        // availability through isProductAvailable.
        Snackbar.make(background, RESTRICTION_TEXT, Snackbar.LENGTH_LONG)
            .setAction("Магазин") { startActivity(Intent(this, ShopForm::class.java)) }
            .show()
    }

    companion object {
        /**
         * isProductAvailable checks this SKU on every refresh.
         */
        const val CALCULATOR_SKU = "v2.function.calculator.1"
        const val RESTRICTION_TEXT = "Без покупки «Калькулятор» расчёт ограничен 45 днями"
        /**
         * The index of each entry is its mode number, so the order must match the enable rules in
         * refreshUi.
         */
        val METHODS = arrayOf(
            "По датам начала и конца",
            "От даты начала на число дней",
            "До даты конца на число дней",
            "От даты начала на число рабочих дней",
            "До даты конца на число рабочих дней"
        )
        val COUNT_CAPTIONS = arrayOf("Рабочих дней: ", "Из них сокращённых: ", "Выходных и праздничных: ", "Из них праздничных: ")
        /**
         * These are the starting weekly hours of the three hour pickers, in order; each must lie
         * within the pickers' 1 to 40 range.
         */
        val WEEK_HOURS = intArrayOf(40, 36, 24)
    }
}
