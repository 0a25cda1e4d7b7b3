/*
 * ItemClickListener calls this after a list pick, passing the picker and its new value.
 */
package pickers;

import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker;

/**
 * Told of every value change of an AtomarNumberPicker.
 */
public interface NumberPickerListener {
    void onNumberChanged(AtomarNumberPicker picker, Integer value);
}
