/*
 * Builds the RemoteViews for one widget id, hands them to AppWidgetManager, and sets an alarm that
 * fires the widget's update broadcast one day and one second past the time from
 * CalendarUtils.getCalendar. onHandleBackgroundWork reads the id, calls updateWidget, then
 * scheduleRedraw. updateWidget draws one of two layouts. Instances of JustCalendarUniversalWidget
 * get a compact header with the weekday, date, month and year. All others get a six-week month
 * grid whose size, theme, menu layout, month shift and week format come from per-widget
 * preferences. The grid path shares mutable state in WidgetUtils across calls and ties every cell
 * and button to a PendingIntent whose request code is derived from the widget id.
 */
package ru.QuareRen.android.JustCalendar.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.content.SharedPreferences
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.calendar.db.CalendarDatabase
import app.calendar.db.MonthGrid
import info.AppInfoUtils
import enums.AlarmTypeIds
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import service.WidgetServiceBase
import app.appset.AppSetManager
import theme.ThemeManager
import utils.CalendarUtils
import calendar.view.CycleLength
import app.widget.ui.WidgetUtils

/**
 * Implements onHandleBackgroundWork of WidgetServiceBase; all drawing and alarm setup live in the
 * two public methods below, which take the widget id explicitly.
 */
class JustCalendarWidgetService : WidgetServiceBase() {
    companion object {
        /**
         * Used when the intent carries no EXTRA_WIDGET_ID; 0 still passes the widgetId > -1
         * checks, so click handlers are attached for it.
         */
        const val DEFAULT_WIDGET_ID = 0
    }

    /** Redraws the widget of the intent's "jcAppWidgetId" and sets its midnight redraw. */
    override fun onHandleBackgroundWork(intent: Intent) {
        val widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, DEFAULT_WIDGET_ID)
        updateWidget(AppWidgetManager.getInstance(this), widgetId)
        // Runs after the draw, so each handled intent re-arms the next daily redraw as well.
        scheduleRedraw(widgetId)
    }

    /**
     * Arms one alarm per widget that sends the update broadcast from
     * WidgetUtils.createUpdateIntent, so each firing leads back into a redraw.
     */
    fun scheduleRedraw(widgetId: Int) {
        val intent = WidgetUtils.createUpdateIntent(this, widgetId)
        // Widget 7 gets 707; the same number ends the data URI, so the intents of different
        // widgets differ by data as well as by request code.
        val requestCode = widgetId * 101
        intent.data = Uri.parse("content://ru.QuareRen.android.JustCalendar.widget/redrawWidget/" + requestCode)
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and intent, overwriting its
        // extras instead of creating a second one.
        val pendingIntent = PendingIntent.getBroadcast(
            this, requestCode, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        Log.d("WIDGET_JC", "Scheduling")
        val cal = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true)
        // The day is added before the second, and Calendar.add carries month and year rollover,
        // e.g. the last day of December moves to the first of January.
        cal.add(Calendar.DAY_OF_MONTH, 1)
        cal.add(Calendar.SECOND, 1)
        val triggerTime = cal.timeInMillis
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // RTC does not wake the device, so a sleeping device gets the redraw when it next wakes.
        // Using the same request code and URI replaces the earlier alarm. Without the exact-alarm
        // permission (API 31+) an inexact alarm is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) alarmManager.setExact(
            AlarmManager.RTC,
            triggerTime, pendingIntent
        ) else alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent)
    }

    /**
     * Reads provider info, host options and preferences through a fresh AppWidgetManager instance,
     * but pushes the result through the manager passed in. The provider class alone decides which
     * of the two layouts is built.
     */
    fun updateWidget(manager: AppWidgetManager, widgetId: Int) {
        val widgetManager = AppWidgetManager.getInstance(this)
        // getAppWidgetInfo returns null for an id not bound to any provider; the branch below and
        // the fallback sizes both handle that case.
        val info = widgetManager.getAppWidgetInfo(widgetId)
        val rv: RemoteViews

        // Without provider info the header widget is known by its provider's ids.
        if (if (info != null) JustCalendarUniversalWidget::class.java.name == info.provider.className
            else widgetId in widgetManager.getAppWidgetIds(ComponentName(this, JustCalendarUniversalWidget::class.java))) {
            // Lock-screen hosts report WIDGET_CATEGORY_KEYGUARD; a missing category reads as -1
            // and is treated as the home screen.
            val isKeyguard = widgetManager
                .getAppWidgetOptions(widgetId)
                .getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) ==
                    AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD
            rv = RemoteViews(packageName, R.layout.appwidget_header)
            val now = CalendarUtils.getCalendar(Calendar.HOUR, true)
            val month = now.get(Calendar.MONTH)
            val year = now.get(Calendar.YEAR)
            // getWeekdayNames is indexed by DAY_OF_WEEK, which runs 1 (Sunday) to 7 (Saturday), so
            // its array needs at least 8 entries.
            rv.setTextViewText(R.id.appwidget_header_month,
                AppInfoUtils.getWeekdayNames()[now.get(Calendar.DAY_OF_WEEK)] + ", " + now.get(Calendar.DAY_OF_MONTH))
            // Calendar.MONTH is zero-based, so January reads entry 0 of the short month names.
            rv.setTextViewText(R.id.appwidget_header_period,
                AppInfoUtils.getShortMonthNames()[month] + ", " + year)
            // On the lock screen the header gets no click handler.
            if (!isKeyguard) {
                val intent = WidgetUtils.createUpdateIntent(this, widgetId)
                intent.putExtra("ru.QuareRen.android.JustCalendar.widget.STARTMAINACTIVITY", 1)
                // Header request code is widgetId×10 + 2, e.g. widget 7 gives 72.
                val pendingIntent = PendingIntent.getBroadcast(
                    this, widgetId * 10 + 2, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                rv.setOnClickPendingIntent(R.id.appwidget_header_area, pendingIntent)
            }
        } else {
            // The three indicator drawables are made once per process and kept in WidgetUtils.
            // Their literal colors only hold until the theme colors 15, 16 and 17 are applied
            // further down on every redraw.
            if (WidgetUtils.indicatorDrawables == null) {
                WidgetUtils.indicatorDrawables = arrayOfNulls<Drawable>(3)
                // All three drawables share this one RectShape; only their Paint objects differ.
                val rectShape = RectShape()
                val drawable0 = ShapeDrawable(rectShape)
                drawable0.paint.setColor(-210664)
                drawable0.paint.setStyle(Paint.Style.FILL)
                drawable0.paint.setStrokeWidth(0.0f)
                drawable0.paint.setAntiAlias(true)
                WidgetUtils.indicatorDrawables!![0] = drawable0

                val drawable1 = ShapeDrawable(rectShape)
                drawable1.paint.setColor(-16717458)
                drawable1.paint.setStyle(Paint.Style.FILL)
                drawable1.paint.setStrokeWidth(0.0f)
                drawable1.paint.setAntiAlias(true)
                WidgetUtils.indicatorDrawables!![1] = drawable1

                val drawable2 = ShapeDrawable(rectShape)
                drawable2.paint.setColor(-234611)
                drawable2.paint.setStyle(Paint.Style.FILL)
                drawable2.paint.setStrokeWidth(0.0f)
                drawable2.paint.setAntiAlias(true)
                WidgetUtils.indicatorDrawables!![2] = drawable2
            }

            // Density comes from the application's resources, falling back to 1 (dp treated as px)
            // when there are none.
            val resources = AppClass.instance.getResources()
            val density = if (resources == null) 1.0f else resources.getDisplayMetrics().density
            // The shared counter runs 1 to 10 and then resets: 9 becomes 10, which is stored back
            // as 0, and the next call gives 1.
            val updateCount: Int = ++WidgetUtils.updateCounter
            if (updateCount == 10) {
                WidgetUtils.updateCounter = 0
            }

            val displayMetrics = getResources().getDisplayMetrics()
            // Portrait means width < height on this service's display; a square display counts as
            // landscape.
            val isPortrait =
                displayMetrics != null && displayMetrics.widthPixels < displayMetrics.heightPixels

            // Fallback sizes when the host reports no usable options
            val defaultWidth = if (info != null) info.minWidth else 114
            val defaultHeight = if (info != null) info.minHeight else 114

            val options = widgetManager.getAppWidgetOptions(widgetId)

            var minWidth: Int
            var maxWidth: Int
            var minHeight: Int
            var maxHeight: Int

            // Host options are used only when a positive min width is reported and the device
            // maker is not HUAWEI. Otherwise all four bounds take the provider's minimum size.
            if (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0 &&
                !Build.MANUFACTURER.uppercase(Locale.getDefault()).contains("HUAWEI")
            ) {
                minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
                minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
            } else {
                minWidth = defaultWidth
                maxWidth = defaultWidth
                minHeight = defaultHeight
                maxHeight = defaultHeight
            }

            // Follows the AppWidgetManager convention that MIN_WIDTH and MAX_HEIGHT describe the
            // portrait size, while MAX_WIDTH and MIN_HEIGHT describe landscape.
            val size = Point()
            if (isPortrait) {
                size.x = minWidth
                size.y = maxHeight
            } else {
                size.x = maxWidth
                size.y = minHeight
            }

            // Sizes are in dp; at density 2, 180×110 dp becomes 360×220 px.
            val widthPx = (size.x * density).toInt()
            val heightPx = (size.y * density).toInt()
            val headerHeight = 45.0f * density
            val weekdayRowHeight = 32.0f * density
            val totalGridHeight = heightPx.toFloat() - headerHeight
            // The height left after a 45 dp header is split into 6 week rows; in the example, (220
            // − 90) / 6 = 21.67 px.
            val cellHeight = totalGridHeight / 6.0f
            // The width left after a 32 dp column is split into 7 days; in the example, (360 − 64)
            // / 7 = 42.29 px.
            val cellWidth = (widthPx.toFloat() - weekdayRowHeight) / 7.0f

            val prefs = AppSetManager.getInstance()
            // The key has no separator before the suffix, e.g. Widget_7TextScaleFactor; it
            // defaults to 1.0 when absent.
            val textScaleFactor = (prefs.first as SharedPreferences)
                .getFloat("Widget_" + widgetId + "TextScaleFactor", 1.0f)
            // Alpha is 0–255 and is applied to most backgrounds below; theme id 1 and week mode 0
            // are the defaults.
            val alpha = prefs.getWidgetInt("Alpha", widgetId, 255)
            val themeId = prefs.getWidgetInt("AppThemeId", widgetId, 1)
            val weekMode = prefs.getWidgetInt("WeekMode", widgetId, 0)
            // The stored WeekMode must be a valid CycleLength ordinal, or this index throws.
            var weekFormat = CycleLength.values()[weekMode]

            var theme = ThemeManager.getThemeById(themeId)
            // When the stored theme is not available, the widget's theme is reset to 1 and saved
            // before drawing, so later redraws read 1 directly.
            if (widgetId > -1 && !AppClass.appState.isProductAvailable(theme.theme.code)) {
                prefs.putWidgetIntWithId("AppThemeId", widgetId, 1)
                prefs.commitAndRelease()
                theme = ThemeManager.getThemeById(1)
            }

            (WidgetUtils.indicatorDrawables!![0] as ShapeDrawable).paint.setColor(theme.colors[15])
            (WidgetUtils.indicatorDrawables!![1] as ShapeDrawable).paint.setColor(theme.colors[16])
            (WidgetUtils.indicatorDrawables!![2] as ShapeDrawable).paint.setColor(theme.colors[17])

            // A wider-than-tall size gives menu 1, anything else menu 2; a stored WidgetMenuMode
            // above 0 overrides this.
            var menuType = if (size.x > size.y) 1 else 2
            val customMenuType = prefs.getWidgetInt("WidgetMenuMode", widgetId, 0)
            if (customMenuType > 0) {
                menuType = customMenuType
            }

            // Clearing all three builder slots before adding leaves exactly one menu view in the
            // layout.
            rv = RemoteViews(getPackageName(), R.layout.layout_widget)
            rv.removeAllViews(R.id.widget_builder_default)
            rv.removeAllViews(R.id.widget_builder_top)
            rv.removeAllViews(R.id.widget_builder_bottom)
            // Menu 1 hides both bottom panels.
            rv.setViewVisibility(R.id.appwidget_bottom_panel1, View.VISIBLE)
            rv.setViewVisibility(R.id.appwidget_bottom_panel2, View.VISIBLE)

            // Menu 1 puts the narrow bar in the bottom slot and menu 2 puts the wide bar in the
            // top slot. Any other stored value puts the wide bar in the default slot.
            if (menuType == 1) {
                rv.addView(R.id.widget_builder_bottom, RemoteViews(getPackageName(), R.layout.widget_bottom_narrow))
                rv.setViewVisibility(R.id.appwidget_bottom_panel1, View.GONE)
                rv.setViewVisibility(R.id.appwidget_bottom_panel2, View.GONE)
            } else if (menuType == 2) {
                rv.addView(R.id.widget_builder_top, RemoteViews(getPackageName(), R.layout.widget_bottom_wide))
            } else {
                rv.addView(R.id.widget_builder_default, RemoteViews(getPackageName(), R.layout.widget_bottom_wide))
            }

            // The offset is in months from the current month; negative values show earlier months.
            val monthOffset = prefs.getWidgetInt("PeriodShift", widgetId, 0)
            val cal = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true)
            val today = cal.get(Calendar.DAY_OF_MONTH)
            val currentMonth = cal.get(Calendar.MONTH)
            val currentYear = cal.get(Calendar.YEAR)
            // Anchored on day 1 before the shift, so cal holds the first of the displayed month.
            cal.set(Calendar.DAY_OF_MONTH, 1)
            // Calendar.add carries into the year, e.g. month 1 shifted by −3 gives month 10 of the
            // previous year.
            cal.add(Calendar.MONTH, monthOffset)
            val displayMonth = cal.get(Calendar.MONTH)
            val displayYear = cal.get(Calendar.YEAR)

            // Any throwable or null result from the database falls back to a MonthGrid built from
            // just the month, year and format, so a database failure does not stop the redraw.
            val monthGrid: MonthGrid = try {
                CalendarDatabase.peekInstance()
                    .getMonthData(null, displayMonth, displayYear, weekFormat, false)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            } ?: MonthGrid(displayMonth, displayYear, weekFormat)

            // These two backgrounds are forced opaque with 255; the others below use the widget's
            // alpha.
            rv.setInt(R.id.widget_background_1,       "setBackgroundColor", WidgetUtils.withAlpha(theme.colors[1], 255))
            rv.setInt(R.id.cal_wed_background_hor,    "setBackgroundColor", WidgetUtils.withAlpha(theme.colors[3], 255))
            rv.setInt(R.id.linearLayout4,             "setBackgroundColor", WidgetUtils.withAlpha(theme.colors[5], alpha))
            // One color serves three views, so they always match.
            val cellBgColor = WidgetUtils.withAlpha(theme.colors[4], alpha)
            rv.setInt(R.id.list_layout,               "setBackgroundColor", cellBgColor)
            rv.setInt(R.id.appwidget_bottom_panel2,   "setBackgroundColor", cellBgColor)
            rv.setInt(R.id.week_label,                "setBackgroundColor", cellBgColor)

            // From the example above: min(30, 42.29) = 30, halved to 15 px.
            var textSize = Math.min(15.0f * density, cellWidth)
            textSize *= 0.5f

            // All seven weekday labels get theme color 1 and the pixel text size computed above.
            val weekdayCellIds = WidgetUtils.weekdayCellIds
            for (index in 0 until 7) {
                val weekdayCellId = weekdayCellIds[index]
                rv.setTextColor(weekdayCellId, theme.colors[1])
                rv.setTextViewTextSize(weekdayCellId, TypedValue.COMPLEX_UNIT_PX, textSize)
            }

            // All 19 grid lines share theme color 6 at the widget's alpha.
            val headerColor = WidgetUtils.withAlpha(theme.colors[6], alpha)
            val gridLineIds = WidgetUtils.gridLineIds
            for (index in 0 until 19) {
                rv.setInt(gridLineIds[index], "setBackgroundColor", headerColor)
            }

            // The month label names the displayed month, which differs from the current month when
            // PeriodShift is not 0.
            rv.setTextViewText(R.id.cal_month_label,
                AppInfoUtils.getMonthNames()[displayMonth] + ", " + displayYear)
            rv.setTextColor(R.id.cal_month_label, theme.colors[9])

            // iterCal walks the grid cell by cell; nextCal is reused for the month's last day, the
            // first visible date and the week numbers.
            val iterCal = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true)
            val nextCal  = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true)

            val currentDateLabel: String
            // Widths above 170 px get the full genitive month name; narrower widgets get the short
            // name plus a dot.
            if (widthPx > 170) {
                // Month names in the genitive case are built once and cached
                if (AppInfoUtils.genitiveMonths == null) {
                    val symbols = DateFormatSymbols(Locale.getDefault())
                    // Russian uses a fixed list, while other languages take the month names of the
                    // default locale's DateFormatSymbols.
                    if (Locale.getDefault().getLanguage() == "ru") {
                        AppInfoUtils.genitiveMonths = arrayOf(
                            "Января", "Февраля", "Марта", "Апреля", "Мая", "Июня",
                            "Июля", "Августа", "Сентября", "Октября", "Ноября", "Декабря"
                        )
                    } else {
                        AppInfoUtils.genitiveMonths = symbols.getMonths()
                    }
                }
                // currentMonth is zero-based and indexes the cached array directly.
                currentDateLabel = AppInfoUtils.genitiveMonths[currentMonth]
            } else {
                currentDateLabel = AppInfoUtils.getShortMonthNames()[currentMonth] + "."
            }
            // This label always reports the real current date, whatever month the grid shows.
            rv.setTextViewText(R.id.cal_today_label,
                "Сегодня: " + today + " " + currentDateLabel + ", " + currentYear)
            rv.setTextColor(R.id.cal_today_label, theme.colors[1])

            // All three fields are set before any read, so a current day of 31 does not spill into
            // the next month when moving to a shorter month.
            iterCal.set(Calendar.YEAR, displayYear)
            iterCal.set(Calendar.MONTH, displayMonth)
            iterCal.set(Calendar.DAY_OF_MONTH, 1)

            // First of the next month minus one day gives the last day, e.g. 29 for February of a
            // leap year.
            nextCal.setTimeInMillis(iterCal.getTimeInMillis())
            nextCal.add(Calendar.MONTH, 1)
            nextCal.add(Calendar.DAY_OF_MONTH, -1)
            val daysInMonth = nextCal.get(Calendar.DAY_OF_MONTH)

            // startOffset counts the previous month's days in the first row and is kept in 1..7.
            // With Monday first, a month starting on Wednesday gives 4 − 2 = 2, and one starting
            // on Sunday gives 1 − 2 + 7 = 6. A 0 becomes 7, so a leading row of the previous month
            // always shows.
            val firstDayOfWeek = iterCal.getFirstDayOfWeek()
            var startOffset = iterCal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek
            if (startOffset <= 0) startOffset += 7

            nextCal.setTimeInMillis(iterCal.getTimeInMillis())
            // Stepping back startOffset days gives the first cell's date, e.g. 30 when the
            // previous month has 31 days and the offset is 2.
            nextCal.add(Calendar.DAY_OF_MONTH, -startOffset)
            val firstVisibleDay = nextCal.get(Calendar.DAY_OF_MONTH)

            // Each of the six rows shows the week number of its first cell, then the calendar
            // moves 7 days to the next row.
            for (i in 0..5) {
                // With four minimal days, week 1 is the first week that has at least four days in
                // the new year; the first day of the week stays the locale's.
                nextCal.setMinimalDaysInFirstWeek(4)
                val weekNumber = nextCal.get(Calendar.WEEK_OF_YEAR).toString()
                val cellId = WidgetUtils.weekRowIds[i]
                rv.setTextViewText(cellId, weekNumber)
                rv.setTextColor(cellId, theme.colors[1])
                nextCal.add(Calendar.DAY_OF_MONTH, 7)
            }

            rv.setInt(R.id.textView_lablesGrid, "setBackgroundColor", WidgetUtils.withAlpha(theme.colors[4], alpha))
            rv.setInt(R.id.widget_builder_default, "setBackgroundColor", WidgetUtils.withAlpha(theme.colors[4], alpha))

            rv.setImageViewBitmap(R.id.nextday_today, WidgetUtils.createIconBitmap(R.drawable.vector_am_arrow_up_float, theme.colors[1]))
            rv.setImageViewBitmap(R.id.nextday_day,   WidgetUtils.createIconBitmap(R.drawable.vector_am_arrow_right_drop, theme.colors[1]))

            rv.setImageViewBitmap(R.id.appwidget_plus,     WidgetUtils.createIconBitmap(R.drawable.ic_action_add_item, theme.colors[1]))
            rv.setImageViewBitmap(R.id.appwidget_settings, WidgetUtils.createIconBitmap(R.drawable.vector_am_settings, theme.colors[1]))
            rv.setImageViewBitmap(R.id.nextday_tomorrow,   WidgetUtils.createIconBitmap(R.drawable.vector_am_rotate_refresh, theme.colors[1]))
            rv.setImageViewBitmap(R.id.app_icon,           WidgetUtils.createIconBitmap(R.drawable.vector_am_applogo_small, theme.colors[1]))

            // A 1 px stroke paint in theme color 7 is made unless that color equals 255; in that
            // case no outline paint is passed on to any cell.
            val notWorkdayPaint: Paint? = if (theme.colors[7] != 255) {
                Paint().apply {
                    color = theme.colors[7]
                    style = Paint.Style.STROKE
                    strokeWidth = 1.0f
                }
            } else null

            // iterCal steps back to the first visible date and advances one day per cell, so its
            // date always matches the cell being drawn.
            iterCal.add(Calendar.DAY_OF_MONTH, -startOffset)
            // In the example, min(42.29 / 2.2, 21.67 / 2) = 10.83 px, which is later scaled by the
            // text scale factor.
            val smallTextSize = Math.min(cellWidth / 2.2f, cellHeight / 2.0f)

            // Keeps the previous cell's color when a day has no special category
            var textColor = 0
            // 42 cells form 6 rows of 7: cells up to startOffset show the previous month, the next
            // daysInMonth cells show the displayed month, and the rest count the next month from
            // 1.
            for (i in 1..42) {
                val cellTextId = WidgetUtils.dayCellIds[i - 1]
                val cellIndex = i - 1
                var imageBitmap: Bitmap? = null

                when {
                    // i % 7 == 6 holds only for cells 6, 13, 20, 27, 34 and 41, the sixth column
                    // of each row, which alone gets the outline.
                    i <= startOffset -> {
                        textColor = theme.colors[10]
                        rv.setTextViewText(cellTextId, (firstVisibleDay + i - 1).toString())
                        if (notWorkdayPaint != null && i % 7 == 6) {
                            imageBitmap = WidgetUtils.createIndicatorBitmap(
                                cellWidth.toInt(), cellHeight.toInt(),
                                false, false, false, false, theme.colors[19], density, notWorkdayPaint
                            )
                        }
                    }
                    i <= startOffset + daysInMonth -> {
                        // Returns the categories and the event, task and note lists for iterCal's
                        // date.
                        val dayInfo = monthGrid.getDayInfo(iterCal, false)
                        val dayCategory = dayInfo.bgType
                        // Checks run in the order 2, 3, 4, 5, and the first match picks the color.
                        when {
                            AlarmTypeIds.matches(dayCategory, 2) -> textColor = theme.colors[11]
                            AlarmTypeIds.matches(dayCategory, 3) -> textColor = theme.colors[14]
                            AlarmTypeIds.matches(dayCategory, 4) -> textColor = theme.colors[12]
                            AlarmTypeIds.matches(dayCategory, 5) -> textColor = theme.colors[13]
                        }
                        // Day numbers start at 1 for the first cell after the offset, e.g. i = 3
                        // with offset 2 shows 1.
                        rv.setTextViewText(cellTextId, (i - startOffset).toString())
                        val isNotWorkday = i % 7 == 6
                        val cellW = cellWidth.toInt()
                        val cellH = cellHeight.toInt()
                        // The four flags mean: any events, any tasks, any notes, and whether this
                        // cell is today in the current month and year.
                        imageBitmap = WidgetUtils.createIndicatorBitmap(
                            cellW, cellH,
                            dayInfo.events.size > 0,
                            dayInfo.tasks.size > 0,
                            dayInfo.notes.size > 0,
                            currentYear == displayYear && currentMonth == displayMonth && today == i - startOffset,
                            theme.colors[19], density,
                            if (isNotWorkday) notWorkdayPaint else null
                        )
                    }
                    else -> {
                        textColor = theme.colors[10]
                        // Next-month numbers restart at 1, e.g. with offset 2 and 30 days, cell 33
                        // shows 1.
                        rv.setTextViewText(cellTextId, (i - startOffset - daysInMonth).toString())
                        if (notWorkdayPaint != null && i % 7 == 6) {
                            val cellW = cellWidth.toInt()
                            val cellH = cellHeight.toInt()
                            imageBitmap = WidgetUtils.createIndicatorBitmap(
                                cellW, cellH, false, false, false, false,
                                theme.colors[19], density, notWorkdayPaint
                            )
                        }
                    }
                }

                // The final text size in px is the per-cell size times the widget's scale factor.
                rv.setTextColor(cellTextId, textColor)
                rv.setTextViewTextSize(cellTextId, TypedValue.COMPLEX_UNIT_PX, smallTextSize * textScaleFactor)
                // Cells with no indicator get a null bitmap.
                rv.setImageViewBitmap(WidgetUtils.dayTextIds[cellIndex], imageBitmap)

                // For widget 7, cells 1 to 42 get codes 751 to 792, which stay below 800, where
                // widget 8's codes start.
                if (widgetId > -1) {
                    // Day cells use widgetId×100 + 50 + i, apart from the buttons' codes, so each
                    // cell's date extra survives FLAG_UPDATE_CURRENT.
                    rv.setOnClickPendingIntent(cellTextId, WidgetUtils.createEventListPendingIntent(
                        this, widgetId * 100 + 50 + i,
                        AppInfoUtils.formatDate(iterCal), 0, true
                    ))
                }

                iterCal.add(Calendar.DAY_OF_MONTH, 1)
            }

            // Buttons use widgetId×100 plus 2, 3, 4, 6, 7, 8 or 9; widget 7 gets 702 to 709,
            // skipping 705.
            if (widgetId > -1) {
                // The activity receives the widget id in jcAppWidgetId and runs with
                // FLAG_ACTIVITY_NEW_TASK.
                val settingsIntent = Intent(this, WidgetSettings::class.java)
                settingsIntent.action = "ru.QuareRen.android.JustCalendar.WidgetSettings.WIDGET_INAPPSETTINGS"
                settingsIntent.putExtra("jcAppWidgetId", widgetId)
                settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val basePendingId = widgetId * 100
                rv.setOnClickPendingIntent(
                    R.id.appwidget_settings_button,
                    PendingIntent.getActivity(
                        this, basePendingId + 3, settingsIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                rv.setOnClickPendingIntent(R.id.appwidget_plus_button, WidgetUtils.createCalendarPendingIntent(this, basePendingId + 2, 1))
                rv.setOnClickPendingIntent(R.id.appwidget_calendar,    WidgetUtils.createCalendarPendingIntent(this, basePendingId + 4, 2))
                // Takes its date from a fresh calendar at draw time, not from the displayed month.
                rv.setOnClickPendingIntent(R.id.appwidget_today_button,
                    WidgetUtils.createEventListPendingIntent(this, basePendingId + 6, AppInfoUtils.formatDate(CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true)), -1, false))

                // The three update broadcasts carry MOVEWIDTETPERIOD −1, 0 and 1. Their distinct
                // request codes (+8, +7, +9) keep them apart, since FLAG_UPDATE_CURRENT would
                // otherwise overwrite one extra with another.
                val updateIntent = WidgetUtils.createUpdateIntent(this, widgetId)
                updateIntent.putExtra("ru.QuareRen.android.JustCalendar.widget.MOVEWIDTETPERIOD", -1)
                rv.setOnClickPendingIntent(R.id.nextday_prev_button,
                    PendingIntent.getBroadcast(this, basePendingId + 8, updateIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))

                val updateIntent2 = WidgetUtils.createUpdateIntent(this, widgetId)
                updateIntent2.putExtra("ru.QuareRen.android.JustCalendar.widget.MOVEWIDTETPERIOD", 0)
                val monthNavPending = PendingIntent.getBroadcast(this, basePendingId + 7, updateIntent2,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                // Both labels share one PendingIntent carrying 0.
                rv.setOnClickPendingIntent(R.id.cal_month_label, monthNavPending)
                rv.setOnClickPendingIntent(R.id.cal_today_label, monthNavPending)

                val updateIntent3 = WidgetUtils.createUpdateIntent(this, widgetId)
                updateIntent3.putExtra("ru.QuareRen.android.JustCalendar.widget.MOVEWIDTETPERIOD", 1)
                rv.setOnClickPendingIntent(R.id.nextday_next_button,
                    PendingIntent.getBroadcast(this, basePendingId + 9, updateIntent3,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            }
        }

        // Both branches end here with a fully built rv.
        manager.updateAppWidget(widgetId, rv)
    }
}
