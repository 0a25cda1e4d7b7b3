/*
 * Runs one of three kinds of background work, chosen by the constructor used: a promo-code check
 * against a server, a reload of the calendar database, or draining a widget service's work queue.
 * The constructor fixes the mode and stores in data the object that receives the outcome.
 * doInBackground does the work off the main thread, and onPostExecute applies the result on the
 * main thread. In reload mode, data is reused to carry the birthday-update result into
 * onPostExecute. Widget mode releases its service both on completion and on cancellation.
 */
package app.calendar.ui

import android.content.SharedPreferences
import android.os.AsyncTask
import android.util.Log
import android.view.ViewGroup
import app.calendar.db.CalendarDatabase
import utils.CalendarUtils
import calendar.view.CycleLength
import com.google.android.material.snackbar.Snackbar
import service.WidgetServiceBase
import service.WorkItem
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.net.URLEncoder
import promo.PromoCodeHandler

class BackgroundTask : AsyncTask<Any, Any, Any> {
    /**
     * Fixed by the constructor: 0 checks a promo code, 1 reloads the database, and 2 drains the
     * widget queue. Any other value makes every callback take its default branch.
     */
    val mode: Int
    /**
     * Holds the view group in mode 0 and the service in mode 2. In mode 1 it starts null and may
     * be replaced by the return value of updateBirthdays, which onPostExecute compares with true.
     */
    var data: Any? = null

    constructor() : super() {
        mode = 1
    }

    constructor(button: ViewGroup) : super() {
        mode = 0
        data = button
    }

    constructor(service: WidgetServiceBase) : super() {
        mode = 2
        data = service
    }

    @Suppress("DEPRECATION")
    override fun doInBackground(vararg params: Any?): Any? {
        val result: Any?
        when (mode) {
            0 -> {
                val code = (params as Array<String?>)[0]
                result = try {
                    val discount_url = URL(PromoCodeHandler.serverUrl((data as ViewGroup).context) + "/android/justcalendar/discounts/check.php?code="
                            + URLEncoder.encode(code.toString(), "UTF-8"))
                    val urlCon = discount_url.openConnection()
                    val `in` = BufferedReader(InputStreamReader(urlCon.getInputStream()))
                    // Only the first line of the reply is used. A missing line throws at !! and
                    // lands in the catch below.
                    `in`.readLine()!!
                } catch (e: Exception) {
                    // Any failure, whether network, URL or empty reply, yields an empty string,
                    // which onPostExecute reports as a check that could not be done.
                    e.printStackTrace()
                    ""
                }
            }
            1 -> {
                // Parameters [0] == 1 reloads the main database and [1] == 1 reloads birthdays.
                // When more than two are passed, [2],[3] and [4],[5] are cached with the five-day
                // and six-day cycle lengths.
                val param = params as Array<Int>
                val currentTimeMillis = System.currentTimeMillis()
                Log.d("DCManager", "Загрузка данных начата " + currentTimeMillis)
                if (param[0] == 1) {
                    // если необходимо, то сначала перезагружаем основнуб базу
                    CalendarDatabase.instance.update()
                }
                if (param[1] == 1) {
                    // если необходимо, то перезагружаем базу с днями рождения
                    data = CalendarDatabase.instance.updateBirthdays()
                }
                // For example, (0, 1) reloads only birthdays, while (0, 0, a, b, c, d) skips both
                // reloads and only caches the two ranges.
                if (param.size > 2){
                    if (param[2] != null && param[3] != null )
                        CalendarDatabase.instance.cacheDates(param[2] as Int, param[3] as Int, CycleLength.FIVEDAYS)
                    if (param[4] != null && param[5] != null )
                        CalendarDatabase.instance.cacheDates(param[4] as Int, param[5] as Int, CycleLength.SIXDAYS)
                }
                result = "Загрузка завершена успешно"
                Log.d("DCManager", "Загрузка данных завершена успешно за " + (System.currentTimeMillis() - currentTimeMillis))
            }
            2 -> {
                // Loops until dequeueWork returns null. Each item is handed to the service and
                // then marked complete, so items queued while the loop runs are handled by this
                // same task.
                while (true) {
                    //check if there is work to do
                    val workItem: WorkItem = (data as WidgetServiceBase).dequeueWork() ?: break
                    //load parameters from work item
                    val intent = workItem.intent
                    (data as WidgetServiceBase).onHandleBackgroundWork(intent)
                    //complete work
                    workItem.complete()
                }
                result = null
            }
            else -> result = null
        }
        return result
    }

    /**
     * Both branches call the superclass, so no mode adds behaviour here.
     */
    override fun onPreExecute() {
        when (mode) {
            1 -> super.onPreExecute()
            else -> super.onPreExecute()
        }
    }

    override fun onPostExecute(result: Any?) {
        when (mode) {
            0 -> {
                // The reply "wrong_code" means rejected, null or empty means the check failed, and
                // any other text counts as accepted.
                val response = result as String?
                val text = if (response == "wrong_code") "Неверный код акции" else if (response.isNullOrEmpty()) "Не удалось проверить код акции" else "Код акции принят"
                Snackbar.make(data as ViewGroup, text, Snackbar.LENGTH_LONG).show()
                super.onPostExecute(response)
            }
            1 -> {
                super.onPostExecute(result as String?)
                // The loading flag is cleared first. The callback is consumed once and then set to
                // null, so a later task does not refresh the same form again.
                CalendarDatabase.loading = false
                val loadCallback = CalendarDatabase.loadCallback
                if (loadCallback != null) {
                    val form: CalendarForm = loadCallback.form
                    // This runs only when updateBirthdays returned true. The timestamp from
                    // CalendarUtils.getCalendar(-1, true) is then stored as BirthdaysLastLoaded.
                    if (data == true) {
                        val settings = form.preferenceStore
                        val lastLoadedTimeStamp = CalendarUtils.getCalendar(-1, true).timeInMillis
                        // The store's second slot holds an editor. One is created from the
                        // preferences in the first slot if it is absent, before writing and
                        // calling commitAndRelease.
                        if ((settings.second as SharedPreferences.Editor?) == null) {
                            settings.second = (settings.first as SharedPreferences).edit()
                        }
                        (settings.second as SharedPreferences.Editor).putLong("BirthdaysLastLoaded", lastLoadedTimeStamp)
                        form.preferenceStore.commitAndRelease()
                    }
                    // Reloads the form's cached data and resets the calendar view's date, so the
                    // form shows what was just loaded.
                    form.dataController.cache?.reload(null)
                    val calendarView: JustCalendarView? = form.calendarView
                    calendarView?.setCurrentDate(true)
                    CalendarDatabase.loadCallback = null
                }
                try {
                    // The dialog is dismissed only while it is still showing, and both static
                    // references are cleared. Any error is logged, and refreshViews still runs.
                    if (ProgressDialog2.context != null && ProgressDialog2.instance != null) {
                        if (ProgressDialog2.instance!!.isShowing) ProgressDialog2.instance!!.dismiss()
                        ProgressDialog2.instance = null
                        ProgressDialog2.context = null
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                CalendarDatabase.refreshViews()
            }
            else -> {
                (data as WidgetServiceBase).release()
            }
        }
    }

    /**
     * Mode 2 releases the service whether the task finishes or is cancelled. The other modes keep
     * the default cancellation.
     */
    override fun onCancelled(result: Any?) {
        when (mode) {
            2 -> {
                (data as WidgetServiceBase).release()
            }
            else -> super.onCancelled(result)
        }
    }
}
