package app.widget.ui

import android.content.Intent
import callbacks.ResultListener
import calendar.view.OnChoiceListener
import theme.ThemeManager
import ru.QuareRen.android.JustCalendar.Activities.ShopForm
import ru.QuareRen.android.JustCalendar.widget.WidgetSettings

/**
 * callMode is stored, but onResult treats every value the same way.
 */
class WidgetSettingsCallback (

    /** Ссылка на окно настройки виджета.*/
    private val master: WidgetSettings,

    /**Тип вызова обработчика события*/
    private val callMode: Int
) : ResultListener, OnChoiceListener {

    /**
     * Обработчик выбора пункта в нижней панели.
     *
     * @param key Индекс выбранного пункта: 0 - первый пункт, иначе - второй
     */
    override fun onChoice(key: Int) {
        // Key 0 opens the shop; any other key selects the theme with id 1.
        if (key == 0) { //первый пункт - открытие магазина
            val intent = Intent(master, ShopForm::class.java)
            intent.putExtra("OPENMODE_FILTERCAT", 0)
            intent.putExtra("OPENMODE_OPENRCAT", -1)
            // This static field is shared by every ShopForm instance and is reset before each
            // launch.
            ShopForm.titleResId = 0
            intent.putExtra("INSTANCESTATE_OUTERSELECT", true)
            // The result returns to master under request code 2349, so its handler must check
            // that same value.
            master.startActivityForResult(intent, 2349)
        } else {  //второй пункт - выбираем тему с идентификатором 1
            master.mAppThemeSelector.setDropDownValueId(ThemeManager.getThemeById(1).theme.id)
        }
    }

    /**
     * Обновляем предпросмотр виджета.
     */
    override fun onResult(key: Int?) {
        // Every callMode only schedules a preview update and returns.
        when (callMode) {
            0 -> {
                master.schedulePreviewUpdate()
                return
            }

            1 -> {
                master.schedulePreviewUpdate()
                return
            }
            else -> {
                master.schedulePreviewUpdate()
                return
            }
        }

    }

}
