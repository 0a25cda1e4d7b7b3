package app.calendar.ui

import pickers.DaysChangeListener
import pickers.NumberPickerListener
import ru.QuareRen.android.JustCalendar.Activities.CalculatorForm
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker

/**
 * Only the total-days and work-days pickers update calcData, and a null value throws; the snackbar
 * check runs for any picker.
 */
class CalculatorPickerListener(val form: CalculatorForm) : NumberPickerListener, DaysChangeListener {

    override fun onNumberChanged(amountPicker: AtomarNumberPicker, value: Int?) {
        when (amountPicker) {
            form.mDayTotal -> form.calcData!!.dayCount = value!!
            form.mWorkDays -> form.calcData!!.workDays = value!!
        }

        form.showRestrictionSnackbar()
    }

    override fun onDaysChanged(value: Int?) {
        // A null mode is stored as is.
        form.calcData!!.mode = value

        form.refreshUi()
    }
}
