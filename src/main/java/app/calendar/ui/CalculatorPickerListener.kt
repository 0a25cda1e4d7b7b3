/*
 * Feeds a CalculatorForm's picker and mode callbacks into its calcData, then updates the form: a
 * snackbar after each picker change, a full refresh after a mode result.
 */
package app.calendar.ui

import callbacks.ResultListener
import pickers.NumberPickerListener
import ru.QuareRen.android.JustCalendar.Activities.CalculatorForm
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker

class CalculatorPickerListener(val form: CalculatorForm) : NumberPickerListener, ResultListener {

    override fun onNumberChanged(amountPicker: AtomarNumberPicker, value: Int?) {
        // A picker matching neither form field changes no data but still shows the snackbar.
        when (amountPicker) {
            form.mDayTotal -> form.calcData!!.dayCount = value!!
            form.mWorkDays -> form.calcData!!.workDays = value!!
        }

        form.showRestrictionSnackbar()
    }

    override fun onResult(value: Int?) {
        // A null mode counts as mode 0.
        form.calcData!!.mode = value ?: 0

        form.refreshUi()
    }
}
