package app.widget.ui

import android.widget.SeekBar
import ru.QuareRen.android.JustCalendar.Activities.ColorPickerForm
import ru.QuareRen.android.JustCalendar.widget.WidgetSettings
import theme.BaseActivity

/** Обработчики событий для ползунка определения цвета из редактора
 * @param master        ссылка на класс-владельца
 * @param callMode      тип вызова обработчика события */
class ColorPickerSeekBarListener (
    private val master: BaseActivity,
    private val callMode: Int) : SeekBar.OnSeekBarChangeListener {

    /*** Ползунок помещен пользователем в другое положение */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Modes 0 and 1 require master to be a WidgetSettings; any other mode requires a
        // ColorPickerForm. A wrong type throws ClassCastException.
        when (callMode) {
            0 -> (master as WidgetSettings).updatePreview()
            1 -> (master as WidgetSettings).updatePreview()
            else ->
                if (fromUser) {
                    val cp = master as ColorPickerForm
                    // Hue progress is stored unchanged. Saturation and value progress in 0..100
                    // become 0..1, so 50 becomes 0.5.
                    if (seekBar === cp.hueBar) cp.hsv[0] = cp.hueBar!!.getProgress().toFloat()
                    else if (seekBar === cp.saturationBar) cp.hsv[1] = (cp.saturationBar!!.getProgress() / 100.0).toFloat()
                    else if (seekBar === cp.valueBar) cp.hsv[2] = (cp.valueBar!!.getProgress() / 100.0).toFloat()
                    cp.updateSliders()
                }
        }
    }

    /**  Пользователь кликнул на ползунок */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /** Пользователь отпустил ползунок */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
