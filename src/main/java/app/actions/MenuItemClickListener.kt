/*
 * Dispatches a menu click by an integer kind, casting the target to the type that kind expects.
 * Kind 0 sends a text classification action's PendingIntent. Kinds 1 to 4 commit an edit form's
 * state to the alarm list, the theme table, a static flag or the note and birthday tables, then
 * finish the form. Kind 5 only finishes the activity, and every other kind saves widget settings.
 * Database writes run inside CalendarDatabase.lock and close the writable handle before views are
 * refreshed.
 */
package app.actions

import notifications.NotificationHelper
import android.app.Activity
import android.app.ActivityOptions
import android.app.PendingIntent
import android.app.RemoteAction
import android.appwidget.AppWidgetManager
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import android.view.MenuItem
import app.calendar.db.CalendarDatabase
import app.widget.ui.WidgetSettingsCallback
import app.widget.ui.WidgetUtils
import calendar.view.AlarmList
import calendar.view.EventType
import dialogs.DialogHelper
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockEditForm
import ru.QuareRen.android.JustCalendar.Activities.AppThemeTunerForm
import ru.QuareRen.android.JustCalendar.Activities.ColorPickerForm
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.widget.WidgetSettings
import ru.solnevio.android.your_calendar.misc.EventNotifier
import theme.BaseActivity
import theme.ThemeManager
import text.DelimitedText
import java.util.Calendar
import java.util.Collections

/**
 * A kind paired with a target of another type fails with ClassCastException only when the item is
 * clicked, not when the listener is built.
 */
class MenuItemClickListener(
    val kind: Int,
    val target: Any?,
) : MenuItem.OnMenuItemClickListener {
    /**
     * Every branch returns true, so the click always counts as handled, even when the save is
     * refused.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            // Sends the intent of a text classification action
            0 -> {
                val remoteAction = target as RemoteAction
                val actionIntent = remoteAction.actionIntent
                // From API 34 the intent is sent with background activity starts allowed. A
                // cancelled intent is only logged; the click still counts as handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        actionIntent.send(
                            ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED).toBundle()
                        )
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e("TextClassification", "error sending pendingIntent: " + actionIntent + " error: " + e)
                    }
                } else {
                    try {
                        actionIntent.send()
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e("TextClassification", "error sending pendingIntent: " + actionIntent + " error: " + e)
                    }
                }
                return true

            }
            // Saves the edited alarm
            1 -> {
                val form = target as AlarmClockEditForm
                // A null initialAlarm means a new alarm is being created; otherwise it is the
                // alarm object already stored in the list.
                val alarm = AlarmClockEditForm.initialAlarm
                val isFirstTime = (alarm == null)
                if (alarm == null) {
                    AlarmClockEditForm.initialAlarm = AlarmClockEditForm.currentAlarm
                } else {
                    // The existing alarm is updated in place through a JSON round trip, so the
                    // list keeps the same instance and needs no re-adding.
                    alarm.fromJson(AlarmClockEditForm.currentAlarm.toJson())
                }
                AlarmClockEditForm.initialAlarm!!.enabled = true
                // Only a new alarm is appended; adding an edited one again would duplicate it.
                if (isFirstTime) {AlarmList.load().addAlarm(AlarmClockEditForm.initialAlarm)}
                // The list is re-sorted before saving because editing or adding can break its
                // order.
                Collections.sort(AlarmList.load())
                AlarmList.save()
                // Clearing the static field means a later read of initialAlarm sees null, the same
                // state a new alarm starts from.
                AlarmClockEditForm.initialAlarm = null
                form.finish()
            }
            // Stores the tuned theme colors
            2 -> {
                val form = target as AppThemeTunerForm
                val tunedTheme = AppThemeTunerForm.tempTheme
                val dbHlp = CalendarDatabase.peekInstance()
                synchronized(CalendarDatabase.lock) {
                    val dbh = dbHlp.writableDatabase
                    val cv = ContentValues()
                    // The theme's old rows go first, so each save leaves one row per color.
                    dbh.delete("TableAppTheme", "Code = ?", arrayOf(tunedTheme.theme.code))
                    for (i in tunedTheme.colors.indices) {
                        cv.clear()
                        cv.put("Code", tunedTheme.theme.code)
                        cv.put("ElIdx", i)
                        cv.put("Val", tunedTheme.colors[i])
                        dbh.insert("TableAppTheme", null, cv)
                    }
                    // The handle is closed while the lock is still held, so no other writer sees
                    // it half used.
                    dbh.close()
                }
                CalendarDatabase.themeSaved = true
                val themeId = tunedTheme.theme.id
                // The cache gets the tuned object even when the theme is not active, so later
                // lookups by id return the new colors.
                ThemeManager.themeCache[themeId] = tunedTheme
                val currentTheme = ThemeManager.currentTheme
                // Only when the tuned theme is the one in use is it applied at once; other themes
                // just wait in the cache.
                if ((currentTheme != null) && (currentTheme.theme.id == themeId)) {ThemeManager.saveTheme(tunedTheme)}
                form.finish()
            }
            // Closes the color picker and marks the color as picked
            3 -> {
                val form = target as ColorPickerForm

                form.finish()
                // finish() only schedules the close, so this flag is still set before the form
                // goes away.
                ColorPickerForm.hasPickedColor = true
            }
            // Saves the edited note or birthday
            4 -> {
                val form = target as EventEditForm
                val rec = form.record
                val text = form.titleEdit.text.toString()
                // An empty title stops the save: a warning is shown, with a different message for
                // birthdays than for other types, focus returns to the title field, and the form
                // stays open.
                if (text == "") {
                    val message = if (rec.type == EventType.birthday) "Необходимо ввести ФИО" else "Необходимо задать заголовок"
                    DialogHelper.showConfirm(form, "Внимание", "Закрыть", message, null, null)
                    form.titleEdit.requestFocus()
                    return true
                }
                rec.description = form.noteEdit.text.toString()
                rec.title = form.titleEdit.text.toString()
                // This throws if the record has no date.
                rec.date!!.timeInMillis = form.datePicker.timeInMillis
                // birthYear -1 stands for an unknown year; only a birthday with the year box
                // checked takes the year from the picked date.
                if ((rec.type == EventType.birthday) && form.hasYearCheck.isChecked()) {
                    rec.birthYear = rec.date!!.get(Calendar.YEAR)
                } else {
                    rec.birthYear = -1
                }
                val database = CalendarDatabase.peekInstance()
                if (rec.type == EventType.note) {
                        synchronized(CalendarDatabase.lock) {
                        val dbh = database.writableDatabase
                        val cv = ContentValues()
                        cv.put("Caption", rec.title)
                        cv.put("Detail", rec.description)
                        cv.put("DateStart", rec.date?.let { DateFormat.format("yyyy-MM-dd kk:mm:ss", it).toString() })
                        // A note is stored as a single moment, so start and end get the same
                        // formatted value.
                        cv.put("DateEnd", rec.date?.let { DateFormat.format("yyyy-MM-dd kk:mm:ss", it).toString() })
                        cv.put("AlarmMs", rec.alarmMs)
                        cv.put("AlarmDone", rec.alarmDoneMs)
                        cv.put("IcoName", rec.iconPath)
                        // -9 marks a record that is not stored yet
                        if (rec.group == -9) {
                            dbh.insert("TableNote", null, cv)
                            // The insert passes the record's date to the cache reload, while the
                            // update passes null.
                            database.cache.reload(rec.date)
                        } else {
                            dbh.update("TableNote", cv, "TableNoteId=" + rec.group, null)
                            database.cache.reload(null)
                        }
                        dbh.close()
                    }
                    val notificationManager = EventNotifier.notificationManager
                    // The next note alarm is rescheduled after the write, because the saved alarm
                    // time may have changed.
                    NotificationHelper.scheduleNextNoteAlarm(database.context)
                    CalendarDatabase.refreshViews()
                } else if (rec.type == EventType.birthday) {
                    synchronized(CalendarDatabase.lock) {
                        val dbh = database.writableDatabase
                        // A copy is taken so changing the year does not alter the record's own
                        // date. A null date makes this cast throw.
                        val birthDate: Calendar = rec.date?.clone() as Calendar
                        // With an unknown year the date is stored with year 1900, for example 5
                        // March becomes 1900-03-05. Otherwise birthYear is used.
                        if (rec.birthYear == -1) {birthDate.set(Calendar.YEAR, 1900)} else {birthDate.set(Calendar.YEAR, rec.birthYear)}
                        val birthday = DateFormat.format("yyyy-MM-dd kk:mm:ss", birthDate).toString()
                        val cv = ContentValues()
                        cv.put("PersonName", rec.title)
                        cv.put("Comment", rec.description)
                        cv.put("PersonBirthDate", birthday)
                        cv.put("PersonRefId", -1)
                        cv.put("RawId", "-1")
                        // The same -9 marker as for notes chooses between insert and update by row
                        // id.
                        if (rec.group == -9) {
                            dbh.insert("TableBirthday", null, cv)
                            database.cache.reload(null)
                        } else {
                            dbh.update("TableBirthday", cv, "TableBirthdayId=" + rec.group, null)
                            database.cache.reload(null)
                        }
                        dbh.close()
                    }
                    CalendarDatabase.refreshViews()
                }
                form.finish()
            }
            5 -> {
                val form = target as BaseActivity
                form.finish()
            }
            // Saves the widget settings, or offers the store if the theme is not purchased
            else -> {
                val billMan = AppClass.appState
                val thm = target as WidgetSettings
                // The theme's code is checked as a product; the result is false when the theme is
                // not purchased.
                val advFree = billMan.isProductAvailable(ThemeManager.getThemeById(thm.mJustCalendarView.appThemeId).theme.code)
                val widgetId = thm.appWidgetId
                // The settings are saved only for a valid widget id and a purchased theme.
                // Otherwise the store dialog is offered and nothing is written.
                if ((widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) || !advFree) {
                    DialogHelper.showConfirm(
                        thm,
                        "Перейти в магазин?",
                        "Перейти в магазин", "Для использования этой темы, её необходимо приобрести. Перейти в магазин?", "Отмена", WidgetSettingsCallback(thm, 3))
                    return true
                }

                val alpha = thm.mAlpha.progress
                // Slider progress is a percentage with a floor of 0.1. For example, 150 gives 1.5,
                // and 5 gives 0.05, which is raised to 0.1.
                val textScale = Math.max(0.1f, thm.mTextScale.progress.toFloat() / 100f)

                val appPref = thm.mAppPreference
                appPref.putWidgetIntWithId("Alpha", widgetId, alpha)
                appPref.putWidgetIntWithId("AppThemeId", widgetId, thm.mJustCalendarView.appThemeId)
                appPref.putWidgetIntWithId("WeekMode", widgetId, thm.mJustCalendarView.workWeekMode.ordinal)
                appPref.putWidgetIntWithId("TypeId", widgetId, 0)
                val textScaleKey = DelimitedText.join(widgetId, "Widget_", "TextScaleFactor")
                // The float is written straight to the editor, opened lazily from the preferences
                // in first, since the helper calls here only store ints.
                if (appPref.second == null) {
                    appPref.second = (appPref.first as SharedPreferences).edit()
                }
                (appPref.second as SharedPreferences.Editor).putFloat(textScaleKey, textScale)
                val menuAdapter = thm.mMenuModeAdapter
                // The stored value is the number of the selected menu mode item, not its position
                // in the adapter.
                appPref.putWidgetIntWithId("WidgetMenuMode", widgetId, menuAdapter.getItem(menuAdapter.selected).number)
                // Nothing written above is persisted until this commit.
                appPref.commitAndRelease()

                // The widget is redrawn only after the commit, so it reads the new settings.
                WidgetUtils.updateWidget(thm, thm.appWidgetId)

                val resultIntent = Intent()
                resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, thm.appWidgetId)
                // As the App Widget configuration contract requires, RESULT_OK with the widget id
                // tells the host to keep the widget.
                thm.setResult(Activity.RESULT_OK, resultIntent)
                thm.finish()
            }
        }
        return true
    }
}
