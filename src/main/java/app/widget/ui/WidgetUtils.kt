package app.widget.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import service.WidgetServiceBase
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Activities.EventListForm
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import ru.QuareRen.android.JustCalendar.widget.JustCalendarWidgetService
import ru.QuareRen.android.JustCalendar.widget.JustClendarWidgetBase

/**
 * Общие для виджетов поля и методы
 */
object WidgetUtils {

    //Массив идентификаторов элементов в ячейках с датами
    @JvmField
    val dayCellIds = intArrayOf(
        R.id.day_cell_0_0,
        R.id.day_cell_0_1,
        R.id.day_cell_0_2,
        R.id.day_cell_0_3,
        R.id.day_cell_0_4,
        R.id.day_cell_0_5,
        R.id.day_cell_0_6,
        R.id.day_cell_1_0,
        R.id.day_cell_1_1,
        R.id.day_cell_1_2,
        R.id.day_cell_1_3,
        R.id.day_cell_1_4,
        R.id.day_cell_1_5,
        R.id.day_cell_1_6,
        R.id.day_cell_2_0,
        R.id.day_cell_2_1,
        R.id.day_cell_2_2,
        R.id.day_cell_2_3,
        R.id.day_cell_2_4,
        R.id.day_cell_2_5,
        R.id.day_cell_2_6,
        R.id.day_cell_3_0,
        R.id.day_cell_3_1,
        R.id.day_cell_3_2,
        R.id.day_cell_3_3,
        R.id.day_cell_3_4,
        R.id.day_cell_3_5,
        R.id.day_cell_3_6,
        R.id.day_cell_4_0,
        R.id.day_cell_4_1,
        R.id.day_cell_4_2,
        R.id.day_cell_4_3,
        R.id.day_cell_4_4,
        R.id.day_cell_4_5,
        R.id.day_cell_4_6,
        R.id.day_cell_5_0,
        R.id.day_cell_5_1,
        R.id.day_cell_5_2,
        R.id.day_cell_5_3,
        R.id.day_cell_5_4,
        R.id.day_cell_5_5,
        R.id.day_cell_5_6
    )
    //Массив идентификаторов ячеек недель
    @JvmField
    val weekRowIds =
        intArrayOf(R.id.week_cell_0, R.id.week_cell_1, R.id.week_cell_2, R.id.week_cell_3, R.id.week_cell_4, R.id.week_cell_5)
    //Массив идентификаторов элементов виджета
    @JvmField
    val gridLineIds = intArrayOf(
        R.id.widget_vline_1,
        R.id.widget_vline_2,
        R.id.widget_vline_3,
        R.id.widget_vline_4,
        R.id.widget_vline_5,
        R.id.widget_vline_6,
        R.id.widget_vline_7,
        R.id.widget_row_line_0,
        R.id.widget_row_line_1,
        R.id.widget_row_line_2,
        R.id.widget_row_line_3,
        R.id.widget_row_line_4,
        R.id.widget_row_line_5,
        R.id.widget_week_line_0,
        R.id.widget_week_line_1,
        R.id.widget_week_line_2,
        R.id.widget_week_line_3,
        R.id.widget_week_line_4,
        R.id.widget_week_line_5
    )
    //Массив идентификаторов текстовых элементов в ячейках с датами
    @JvmField
    val dayTextIds = intArrayOf(
        R.id.day_text_0_0,
        R.id.day_text_0_1,
        R.id.day_text_0_2,
        R.id.day_text_0_3,
        R.id.day_text_0_4,
        R.id.day_text_0_5,
        R.id.day_text_0_6,
        R.id.day_text_1_0,
        R.id.day_text_1_1,
        R.id.day_text_1_2,
        R.id.day_text_1_3,
        R.id.day_text_1_4,
        R.id.day_text_1_5,
        R.id.day_text_1_6,
        R.id.day_text_2_0,
        R.id.day_text_2_1,
        R.id.day_text_2_2,
        R.id.day_text_2_3,
        R.id.day_text_2_4,
        R.id.day_text_2_5,
        R.id.day_text_2_6,
        R.id.day_text_3_0,
        R.id.day_text_3_1,
        R.id.day_text_3_2,
        R.id.day_text_3_3,
        R.id.day_text_3_4,
        R.id.day_text_3_5,
        R.id.day_text_3_6,
        R.id.day_text_4_0,
        R.id.day_text_4_1,
        R.id.day_text_4_2,
        R.id.day_text_4_3,
        R.id.day_text_4_4,
        R.id.day_text_4_5,
        R.id.day_text_4_6,
        R.id.day_text_5_0,
        R.id.day_text_5_1,
        R.id.day_text_5_2,
        R.id.day_text_5_3,
        R.id.day_text_5_4,
        R.id.day_text_5_5,
        R.id.day_text_5_6
    )

    //Массив идентификаторов ячеек с названиями дней недели
    @JvmField
    val weekdayCellIds = intArrayOf(
        R.id.weekday_cell_0,
        R.id.weekday_cell_1,
        R.id.weekday_cell_2,
        R.id.weekday_cell_3,
        R.id.weekday_cell_4,
        R.id.weekday_cell_5,
        R.id.weekday_cell_6
    )

    //Иконки индикаторов дат
    @JvmField
    var indicatorDrawables: Array<Drawable?>? = null

    @JvmField
    var updateCounter = 0

    /** Обновляем вид всех виджетов класса.*/
    @JvmStatic
    fun updateAllWidgets(widgetClass: Class<*>) {
        // Ids of every placed instance of widgetClass; when none is placed the array is empty and
        // nothing is updated.
        val appWidgetIds = AppWidgetManager.getInstance(AppClass.instance).getAppWidgetIds(
            ComponentName(AppClass.instance, widgetClass)
        )
        for (appWidgetId in appWidgetIds) {
            // Each instance gets its own update intent, so one id per request reaches the service.
            updateWidget(AppClass.instance, appWidgetId)
        }
    }

    @JvmStatic
    fun createUpdateIntent(context: Context, appWidgetId: Int): Intent {
        val intent = Intent(context, JustClendarWidgetBase::class.java)
        // The receiver is named explicitly, and setPackage limits delivery to that package.
        intent.action = "ru.QuareRen.android.JustCalendar.widget.APPWIDGET_UPDATE"
        intent.setPackage(context.packageName)
        // The receiver reads the target widget id from this extra.
        intent.putExtra("jcAppWidgetId", appWidgetId)
        return intent
    }

    /** Обновляем вид виджета*/
    @JvmStatic
    fun updateWidget(context: Context, appWidgetId: Int) {
        val updateIntent = createUpdateIntent(context, appWidgetId)
        // The redraw is delegated to the service rather than done on the caller's thread.
        WidgetServiceBase.startService(context, updateIntent)
    }

    /** Метод возвращающий PendingIntent для календаря
     * @param context       контекст приложения */
    @JvmStatic
    fun createCalendarPendingIntent(context: JustCalendarWidgetService?, requestCode: Int, launchMode: Int): PendingIntent {
        // The intent is built on AppClass.instance; context is used only when creating the
        // PendingIntent.
        val intent = Intent(
            AppClass.instance,
            CalendarForm::class.java
        )
        intent.putExtra("CalendarLaunchMode", launchMode)
        // Launch mode 1 reuses the existing task; any other value clears the task so the form
        // opens fresh.
        if (launchMode == 1) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so distinct request
        // codes are needed to keep different extras apart. Android 12 and later require a
        // mutability flag.
        return PendingIntent.getActivity(
            context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** Заменяем альфа-канал цвета
     * @param color цвет
     * @param alpha новое значение альфа-канала */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int {
        // Only the low 8 bits of alpha survive the shift. Example: withAlpha(0x80FF0000, 0x40)
        // gives 0x40FF0000.
        return (color and 0xffffff) or (alpha shl 24)
    }

    /** Метод возвращающий PendingIntent для списка событий
     * @param context       контекст приложения
     * @param period      значение периода для списка событий
     * @param daysCount     масштаб показываемых дат
     * @param filterByCurrentCat флаг автоматического выбора категории при запуске */
    @JvmStatic
    fun createEventListPendingIntent(
        context: JustCalendarWidgetService, requestCode: Int, period: String,
        daysCount: Int, filterByCurrentCat: Boolean
    ): PendingIntent {
        val intent = Intent(
            context,
            EventListForm::class.java
        )
        // A negative daysCount leaves the extra absent.
        if (daysCount >= 0) intent.putExtra("EventListDaysCount", daysCount)
        if (filterByCurrentCat) {
            // The flag is passed as the int 1, not as a boolean.
            intent.putExtra("EventListFindBestCatOnStart", 1)
        }
        intent.putExtra("EventListPeriod", period)
        // NEW_TASK is required because the activity is started from outside an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(
            context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Создаем картинку с цветной иконкой.
     *
     * @param idIcon идентификатор иконки.
     * @param color цвет иконки.
     * @return картнука с цветной иконкой.
    */
    @JvmStatic
    fun createIconBitmap(idIcon: Int, color: Int): Bitmap{
        // A fixed 28x28 pixels, whatever the screen density.
        val bitmap = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // mutate() keeps the color filter from reaching other users of the same cached drawable.
        val icon = AppClass.instance.resources.getDrawable(idIcon).mutate()
        // SRC_ATOP tints only the icon's opaque pixels and keeps transparent ones clear.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        icon.setBounds(0, 0, canvas.width, canvas.height)
        icon.draw(canvas)
        return bitmap
    }

    /** Создаем bitmap для индикатора даты
     * @param width             ширина индикатора в пикселях
     * @param height            высота индикатора в пикселях
     * @param localEvents       индикатор наличия событий из локального календаря
     * @param externalEvents    индикатор наличия событий из внешнего календаря
     * @param calendarDayType   индикатор выходного дня
     * @param isCurrent         индикатор текущего дня
     * @param currentDayFrameColor  цвет рамки текущего дня
     * @param density           множитель ширины рамки текущего дня
     * @param addLinePaint      [Paint] для линии по левому краю или null, если ее не надо рисовать
     * */
    @JvmStatic
    fun createIndicatorBitmap(
        width: Int,
        height: Int,
        localEvents: Boolean,
        externalEvents: Boolean,
        calendarDayType: Boolean,
        isCurrent: Boolean,
        currentDayFrameColor: Int,
        density: Float,
        addLinePaint: Paint?
    ): Bitmap {
        // With nothing to draw, width and height are ignored and a transparent 1x1 bitmap is
        // returned.
        if (!localEvents && !externalEvents && !calendarDayType && !isCurrent && addLinePaint == null) return Bitmap.createBitmap(
            1,
            1,
            Bitmap.Config.ARGB_8888
        ) //создаем болванку для 1 пикселя
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val yDelta = height.toFloat()
        // For example, height 88 gives ceil(88 / 22) = 4 and height 90 gives 5.
        val indicatorHeight = Math.ceil((yDelta / 22f).toDouble()).toInt() //высота иконок
        // Integer division, so width 100 and height 88 give min(20, 17) = 17.
        val indicatorWidth = Math.min(width / 5, height / 5)
        //сколько индикаторов будет выведено
        val indicatorCount = ((if (localEvents) 1 else 0) + (if (externalEvents) 1 else 0)
                + (if (calendarDayType) 1 else 0))
        // For the example above, (100 - 17) / 2 = 41.
        var cPoint1 = (width - indicatorWidth) / 2 //позиция индикатора по центру
        // Truncated, so density 1.5 gives a frame 3 pixels wide.
        val currentDayFrameWidth = (2f * density).toInt()
        // Indicators sit above the bottom frame. With height 88, bottom = 88 - 4 - 3 = 81 and top
        // = 77.
        val indicatorBottom = height - indicatorHeight - currentDayFrameWidth //нижняя граница индикаторов
        val indicatorTop = indicatorBottom - indicatorHeight //верхняя граница индикаторов
        // Slot x positions for width 17: left 24, half-left 33, center 41, half-right 49, right
        // 58.
        var cPoint0 = cPoint1 - indicatorWidth
        val halfIndicatorWidth = indicatorWidth / 2
        var cPointLeftHalf = cPoint1 - halfIndicatorWidth
        val cPointRightHalf = halfIndicatorWidth + cPoint1
        val cPoint3 = cPoint1 + indicatorWidth
        var lastIndicatorX = 0 //позиция последнего выведенного индикатора
        val indicatorDrawables = this.indicatorDrawables!!
        // Local, external and day-type indicators are always ordered left to right. Three take
        // left, center and right; two take half-left and half-right; one is centered.
        if (localEvents) {
            if (indicatorCount != 3) {
                cPoint0 = if (indicatorCount == 2) cPointLeftHalf else cPoint1
            }
            // indicatorDrawables must hold three drawables before this runs.
            indicatorDrawables[0]!!.setBounds(cPoint0, indicatorTop, cPoint0 + indicatorWidth, indicatorBottom)
            indicatorDrawables[0]!!.draw(canvas)
            lastIndicatorX = cPoint0
        }
        if (externalEvents) {
            if (indicatorCount != 3) {
                if (indicatorCount != 2 || !calendarDayType) {
                    // When only local and external are shown, external takes the right half-slot.
                    if (indicatorCount == 2 && localEvents) cPointLeftHalf = cPointRightHalf
                    else if (indicatorCount != 1) cPointLeftHalf = lastIndicatorX
                    else cPointLeftHalf = cPoint1
                }
            } else {
                cPointLeftHalf = cPoint1
            }
            indicatorDrawables[1]!!.setBounds(cPointLeftHalf, indicatorTop, cPointLeftHalf + indicatorWidth, indicatorBottom)
            indicatorDrawables[1]!!.draw(canvas)
            lastIndicatorX = cPointLeftHalf
        }
        if (calendarDayType) {
            // The day-type indicator always goes rightmost, or centered when it is the only one.
            if (indicatorCount == 3) cPoint1 = cPoint3
            else if (indicatorCount == 2) cPoint1 = cPointRightHalf
            else if (indicatorCount != 1) cPoint1 = lastIndicatorX
            indicatorDrawables[2]!!.setBounds(cPoint1, indicatorTop, indicatorWidth + cPoint1, indicatorBottom)
            indicatorDrawables[2]!!.draw(canvas)
        }
        //рисуем линию разделяющую даты
        if (addLinePaint != null) canvas.drawLine(
            0f,
            0f,
            0f,
            yDelta,
            addLinePaint
        )
        //рисуем рамку текущей даты
        if (isCurrent) {
            val framePaint = Paint()
            framePaint.setColor(currentDayFrameColor)
            framePaint.setStrokeWidth(currentDayFrameWidth.toFloat())
            framePaint.setStyle(Paint.Style.STROKE)
            // The stroke is centered on the rectangle's edges, so insetting by half its width
            // keeps the frame inside the bitmap.
            val halfFrame = currentDayFrameWidth shr 1
            val halfFrameF = halfFrame.toFloat()
            canvas.drawRect(
                halfFrameF,
                halfFrameF,
                (width - halfFrame).toFloat(),
                (height - halfFrame).toFloat(),
                framePaint
            )
        }

        return bitmap
    }
}
