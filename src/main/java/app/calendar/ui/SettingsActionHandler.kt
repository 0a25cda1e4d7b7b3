/*
 * Serves the settings screen through one handler type whose behaviour is picked by the mode given
 * at construction. An instance can supply a row label, act on a tapped row, store a number picker
 * value or act on a confirm-dialog choice. Most row modes toggle a boolean preference, launch a
 * system or in-app screen, or open a confirm dialog. That dialog's callback is either a new
 * handler with mode 24, 25 or 16 or a TaskDispatcher. Most preference reads use
 * settings.prefs.first cast to SharedPreferences, and every write is followed by commitAndRelease.
 */
package app.calendar.ui

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import androidx.core.app.NotificationManagerCompat
import app.appset.AppSetManager
import app.calendar.colors.LabelProvider
import app.calendar.colors.SelectionFilter
import app.calendar.colors.TreeNode
import app.calendar.db.CalendarDatabase
import app.model.TaskDispatcher
import calendar.view.NotificationChannels
import calendar.view.OnChoiceListener
import dialogs.DialogHelper
import notifications.NotificationHelper
import notifications.NotificationStateChecker
import pickers.NumberPickerListener
import ru.QuareRen.android.JustCalendar.Activities.AppSettingsNew
import ru.QuareRen.android.JustCalendar.Activities.ShopForm
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker
import callbacks.ChoiceListener
import utils.CalendarUtils
import kotlin.system.exitProcess

/**
 * mode selects the branch in every overridden method. A mode with no branch in a method gets that
 * method's else result, so a handler built for one role still answers the other roles that way.
 */
class SettingsActionHandler(val settings: AppSettingsNew, val mode: Int) : LabelProvider,
    SelectionFilter, NumberPickerListener, OnChoiceListener {

    /**
     * Any mode other than 3 and 11 describes the work week: the stored WorkWeekMode string
     * (default "0") is parsed to an index into the WorkWeekModes array, so "1" picks its second
     * entry.
     */
    override fun getLabel(): String = when (mode) {
            // Mode 3 maps the energy-saving ordinals 0 to 4 to the five energy_state strings; any
            // other ordinal shows a dash.
            3 -> when (CalendarUtils.getEnergySavingMode(false).ordinal) {
                0 -> settings.getString(R.string.energy_state_active)
                1 -> settings.getString(R.string.energy_state_working_set)
                2 -> settings.getString(R.string.energy_state_frequent)
                3 -> settings.getString(R.string.energy_state_rare)
                4 -> settings.getString(R.string.energy_state_restricted)
                else -> "-"
            }

            // Mode 11 checks two levels. App-wide notifications being off wins, then a disabled
            // event channel; only both enabled gives the allowed text.
            11 -> if (NotificationManagerCompat.from(AppClass.instance).areNotificationsEnabled()) {
                if (NotificationStateChecker.isChannelEnabled(NotificationChannels.eventChannel)) {
                    settings.getString(R.string.notifications_allowed)
                } else {
                    settings.getString(R.string.notifications_channel_blocked)
                }
            } else {
                settings.getString(R.string.notifications_app_blocked)
            }

            else -> "Текущий режим: " + settings.resources.getStringArray(R.array.WorkWeekModes)[
                Integer.parseInt((settings.prefs.first as SharedPreferences).getString("WorkWeekMode", "0"))
            ]
        }

    /**
     * Handlers for modes 16, 24 and 25 are built by matches as dialog callbacks; only position
     * 0 acts, and mode 25 lands in the else branch.
     */
    override fun onChoice(position: Int) {
        when (mode) {
            16 -> if (position == 0) {
                // Mode 16 asks the system picker for one openable binary document; the result
                // returns to settings under request code 7832.
                val requested = Intent("android.intent.action.OPEN_DOCUMENT")
                requested.addCategory("android.intent.category.OPENABLE")
                requested.setType("application/octet-stream")

                // If no activity can take the intent, the exception is printed and nothing else
                // happens.
                try {
                    settings.startActivityForResult(requested, 7832)
                } catch (ignore: java.lang.Exception) {
                    ignore.printStackTrace()
                }
            }

            24 -> if (position == 0) {
                // Mode 24 starts a database load with the arguments shown, then reloads the cache
                // of the instance from peekInstance. The !! requires that cache to exist at this
                // point.
                CalendarDatabase.startLoad(settings, 1, 0, null, null, null, null)
                CalendarDatabase.peekInstance().cache!!.reload(null)
            }

            else -> if (position == 0) {
                // The held instance is cleared before the database file is deleted, and the
                // process then exits, so nothing in this process touches the deleted database
                // afterwards.
                CalendarDatabase.instance = null
                settings.application.deleteDatabase("JustCalendarBase")
                exitProcess(0)
            }
        }
    }

    /**
     * The picker argument is ignored and only mode picks the key. Mode 8 writes NotificationsHour,
     * and any other mode writes NotificationsDaysToCheck. Both store the value as text, e.g. 9
     * becomes "9".
     */
    override fun onNumberChanged(amountPicker: AtomarNumberPicker, value: Int?) {
        when (mode) {
            8 -> {
                settings.prefs.putWidgetString("NotificationsHour", value.toString())
                settings.prefs.commitAndRelease()
            }

            else -> {
                settings.prefs.putWidgetString("NotificationsDaysToCheck", value.toString())
                settings.prefs.commitAndRelease()
            }
        }
    }

    /**
     * Performs the tapped row's action. It returns true for modes 2, 4, 6, 7, 10, 12 to 15 and 18
     * to 20. It returns false for 0, 1, 21, 22 and the else branch. Mode 5 never returns because
     * the process exits.
     */
    override fun matches(listItem: TreeNode): Boolean {
        when (mode) {
            0 -> {
                // The dialog gets a mode-24 handler, so the reload in onChoice runs only when the
                // dialog reports position 0.
                DialogHelper.showConfirm(
                    settings,
                    "Перезагрузка БД праздников",
                    "Продолжить",
                    "Будет произведена повторная загрузка базы данных по праздникам. Пожалуйста дождитесь полной загрузки.\nПродолжить?",
                    "Отмена", SettingsActionHandler(settings, 24)
                )

                return false
            }

            1 -> {
                // BirthdaysLastLoaded is cleared through the shared AppSetManager before the
                // dialog appears, so this write stays even if the dialog is cancelled.
                val manager = AppSetManager.getInstance()
                manager.reopenEditor()
                manager.putWidgetString("BirthdaysLastLoaded", null)
                manager.commitAndRelease()

                DialogHelper.showConfirm(
                    settings,
                    "Пересоздание БД",
                    "Продолжить",
                    "Внимание! Будут удалены ВСЕ данные приложения, включая пользовательские!!!\nПродолжить?",
                    "Отмена", SettingsActionHandler(settings, 25)
                )

                return false
            }

            2 -> {
                // Opens ShopForm for a result under code 2349. The title is passed through the
                // static ShopForm.titleResId set before launch, not as an extra.
                val requested = Intent(settings, ShopForm::class.java)
                requested.putExtra("OPENMODE_FILTERCAT", 0)
                requested.putExtra("OPENMODE_OPENRCAT", 0)

                ShopForm.titleResId = R.string.shop_title_themes

                requested.putExtra("INSTANCESTATE_OUTERSELECT", false)
                settings.startActivityForResult(requested, 2349)

                return true
            }

            4 -> {
                settings.startActivityForResult(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), 0)

                return true
            }

            5 -> {
                // Modes 5, 6, 7, 19 and 20 share this toggle. They read the row's prefKey with
                // default false and write the inverse, so a key never stored becomes true.
                val curState: Boolean =
                    (settings.prefs.first as SharedPreferences)
                        .getBoolean(listItem.prefKey, false)

                settings.prefs.putWidgetBoolean(listItem.prefKey, !curState)
                settings.prefs.commitAndRelease()

                // the changed setting only takes effect after a restart
                exitProcess(0)
            }

            6 -> {
                val curState: Boolean =
                    (settings.prefs.first as SharedPreferences)
                        .getBoolean(listItem.prefKey, false)

                settings.prefs.putWidgetBoolean(listItem.prefKey, !curState)
                settings.prefs.commitAndRelease()

                // The toggled value is already committed before this restart prompt, whichever
                // choice is made.
                DialogHelper.showConfirm(
                    settings,
                    "Перезапуск приложения",
                    "Продолжить",
                    "Для того, чтобы это изменение вступило в силу, необходимо перезапустить приложение.\nПродолжить?",
                    "Отмена", TaskDispatcher(15)
                )

                return true
            }

            7 -> {
                val curState: Boolean =
                    (settings.prefs.first as SharedPreferences)
                        .getBoolean(listItem.prefKey, false)

                settings.prefs.putWidgetBoolean(listItem.prefKey, !curState)
                settings.prefs.commitAndRelease()

                return true
            }

            10 -> {
                // Mode 10 reuses SoundPickerDialog with its title hidden and preselects the stored
                // NotificationsSoundId (default this_app_default). It hands the choice to a
                // ChoiceListener built with 5.
                val selectionDialog = SoundPickerDialog(settings, true)
                selectionDialog.headerView.setText("Звук для уведомлений о ДР")
                selectionDialog.title.setText("")
                selectionDialog.title.visibility = View.GONE

                selectionDialog.selectSound(
                    (AppSetManager.getInstance().first as SharedPreferences)
                        .getString("NotificationsSoundId", "this_app_default")
                )
                selectionDialog.listener = ChoiceListener(5, settings, selectionDialog)
                selectionDialog.show()

                return true
            }

            12 -> {
                // The package is sent both as the app_package/app_uid extras and as
                // EXTRA_APP_PACKAGE, so the one intent carries both forms the system notification
                // settings screen may read.
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("app_package", settings.packageName)
                intent.putExtra("app_uid", settings.applicationInfo.uid)
                intent.putExtra("android.provider.extra.APP_PACKAGE", settings.packageName)
                try {
                    settings.startActivityForResult(intent, 0)
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }

                return true
            }

            13 -> {
                DialogHelper.showConfirm(
                    settings,
                    "Точно аннулировать ВСЕ покупки?",
                    "АННУЛИРОВАТЬ!",
                    "Точно аннулировать? Отменить действие будет НИКАК НЕЛЬЗЯ!!!!",
                    "Отмена", TaskDispatcher(16)
                )

                return true
            }

            14 -> {
                // Modes 14 and 15 differ only in delay: both clear isInited and schedule the daily
                // notification 5 or 15 seconds from now.
                settings.isInited = false
                NotificationHelper.scheduleDailyNotification(AppClass.instance, System.currentTimeMillis() + 5000L)

                return true
            }

            15 -> {
                settings.isInited = false
                NotificationHelper.scheduleDailyNotification(AppClass.instance, System.currentTimeMillis() + 15000L)

                return true
            }

            18 -> {
                // Mode 18 flips WorkWeekMode. A stored "0" becomes "1", while "1" or any other
                // value becomes "0"; the adapter is then refreshed.
                val workWeekMode =
                    if ((settings.prefs.first as SharedPreferences).getString("WorkWeekMode", "0") == "0") "1" else "0"
                settings.prefs.putWidgetString("WorkWeekMode", workWeekMode)
                settings.prefs.commitAndRelease()
                settings.adapter.refresh()

                return true
            }

            19 -> {
                val curState: Boolean =
                    (settings.prefs.first as SharedPreferences)
                        .getBoolean(listItem.prefKey, false)

                settings.prefs.putWidgetBoolean(listItem.prefKey, !curState)
                settings.prefs.commitAndRelease()

                // The ?. skips the reload when the database instance has no cache.
                CalendarDatabase.peekInstance().cache?.reload(null)

                return true
            }

            20 -> {
                val curState: Boolean =
                    (settings.prefs.first as SharedPreferences)
                        .getBoolean(listItem.prefKey, false)

                settings.prefs.putWidgetBoolean(listItem.prefKey, !curState)
                settings.prefs.commitAndRelease()

                return true
            }

            21 -> {
                // Mode 21 asks the system to create a document named your_calendar.backup; the
                // chosen location returns to settings under request code 7831.
                val createDoc = Intent("android.intent.action.CREATE_DOCUMENT")
                createDoc.addCategory("android.intent.category.OPENABLE")
                createDoc.setType("application/octet-stream")
                createDoc.putExtra("android.intent.extra.TITLE", "your_calendar.backup")

                try {
                    settings.startActivityForResult(createDoc, 7831)
                } catch (ignore: java.lang.Exception) {
                    ignore.printStackTrace()
                }

                return false
            }

            22 -> {
                // Mode 22 only asks for confirmation; the file picker for the import opens from
                // the mode-16 handler's onChoice.
                val importHandler = SettingsActionHandler(settings, 16)

                DialogHelper.showConfirm(
                    settings,
                    "Выполнить импорт?",
                    "Продолжить",
                    "При импорте все текущие пользовательские данные будут удалены!!!\nПродолжить?",
                    "Отмена", importHandler
                )

                return false
            }

            else -> {
                // Every mode without its own branch, such as 3 or 11, ends here and shows this
                // dialog backed by TaskDispatcher(14).
                DialogHelper.showConfirm(
                    settings,
                    "Показать все скрытые контакты?",
                    "Продолжить",
                    "Все скрытые контакты будут показаны. Их можно будет повторно скрыть из списка дней рождения.\nПродолжить?",
                    "Отмена", TaskDispatcher(14)
                )

                return false
            }
        }
    }
}
