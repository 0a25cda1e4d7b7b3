/*
 * Keeps the calculator's data in a ViewModel across configuration changes; the field starts null.
 */
package calculator;

import androidx.lifecycle.ViewModel;

import calendar.view.RepeatCalculator;

/**
 * The calculator state (date range, day counts, mode), kept while the screen is re-created.
 */
public final class CalculatorViewModel extends ViewModel {
    public RepeatCalculator calcData;
}
