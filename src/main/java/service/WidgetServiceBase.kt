/*
 * Queues each start request with its start id and handles the queue on a BackgroundTask, taking
 * items through dequeueWork. release lets the task hand back control and starts a new task if
 * items arrived in the meantime. At most one task is started per pass: onStartCommand starts one
 * only when task is null. The companion handles the app's widget broadcasts: handleUpdate stores
 * the month shift per widget, may open CalendarForm, and then renders through startService.
 */
package service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.appset.AppSetManager
import app.calendar.ui.BackgroundTask
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.widget.JustCalendarWidgetService

/**
 * Base of the widget renderer. Start requests are queued and handled one by one on a
 * BackgroundTask; the app's own update broadcasts come through handleUpdate.
 */
abstract class WidgetServiceBase : Service() {
    /**
     * Every access is wrapped in synchronized(queue), because items are taken off the queue by the
     * task.
     */
    private val queue = ArrayDeque<WorkItem>()
    /**
     * Null while no task is draining the queue.
     */
    private var task: BackgroundTask? = null

    /** Redraws the widget named by the intent's "jcAppWidgetId". Runs off the main thread when started as a service. */
    abstract fun onHandleBackgroundWork(intent: Intent)

    /** Gives a renderer built outside the system its context. */
    fun attach(base: Context) {
        attachBaseContext(base)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent becomes an empty one, so the renderer always gets an intent; the startId
        // is kept with it.
        synchronized(queue) { queue.addLast(WorkItem(intent ?: Intent(), this, startId)) }
        if (task == null) {
            task = BackgroundTask(this)
            task!!.execute()
        }
        // With START_NOT_STICKY, the system does not restart the service for queued work after the
        // process is killed.
        return START_NOT_STICKY
    }

    /**
     * Returns null once the queue is empty.
     */
    fun dequeueWork(): WorkItem? = synchronized(queue) { queue.removeFirstOrNull() }

    /** Called when the task has drained the queue; work that came in meanwhile gets a new task. */
    fun release() {
        // task is cleared first and the queue checked afterwards, so an item added just before the
        // check still gets a new task here.
        task = null
        if (synchronized(queue) { queue.isNotEmpty() }) {
            task = BackgroundTask(this)
            task!!.execute()
        }
    }

    companion object {
        const val EXTRA_WIDGET_ID = "jcAppWidgetId"
        const val EXTRA_MOVE_PERIOD = "ru.QuareRen.android.JustCalendar.widget.MOVEWIDTETPERIOD"
        const val EXTRA_START_APP = "ru.QuareRen.android.JustCalendar.widget.STARTMAINACTIVITY"

        /**
         * Starts JustCalendarWidgetService with the intent's extras; it redraws off the main thread.
         * A background app may not start a service on API 26+ (IllegalStateException): then the
         * renderer is built here and draws at once.
         */
        @JvmStatic
        fun startService(context: Context, intent: Intent) {
            try {
                // The intent is copied and pointed at JustCalendarWidgetService, so the caller's
                // intent is left unchanged.
                context.startService(Intent(intent).setClass(context, JustCalendarWidgetService::class.java))
            } catch (e: IllegalStateException) {
                // The fallback renderer runs on the calling thread and is never started as a
                // service.
                val renderer = JustCalendarWidgetService()
                // The application context is preferred; if it is null, the given context is used.
                renderer.attach(context.applicationContext ?: context)
                renderer.onHandleBackgroundWork(intent)
            }
        }

        /**
         * The app's update broadcast: moves the shown month (-1/+1, 0 = back to the current one),
         * opens the app for the header widget, then redraws.
         */
        @JvmStatic
        fun handleUpdate(context: Context, intent: Intent) {
            val widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, 0)
            if (intent.hasExtra(EXTRA_MOVE_PERIOD)) {
                val move = intent.getIntExtra(EXTRA_MOVE_PERIOD, 0)
                val prefs = AppSetManager.getInstance()
                // For example, a stored shift of 2 with a move of -1 stores 1, and a move of 0
                // resets the shift to 0 whatever was stored.
                val shift = if (move == 0) 0 else prefs.getWidgetInt("PeriodShift", widgetId, 0) + move
                prefs.putWidgetIntWithId("PeriodShift", widgetId, shift)
                // The change is committed before startService, so the redraw reads the new shift.
                prefs.commitAndRelease()
            }
            if (intent.hasExtra(EXTRA_START_APP)) {
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // activity.
                context.startActivity(Intent(context, CalendarForm::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            // The widget is always redrawn, also when the only request was to open the app.
            startService(context, intent)
        }
    }
}
