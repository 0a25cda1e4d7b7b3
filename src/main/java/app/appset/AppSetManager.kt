/*
 * Bundles several unrelated roles into one class, and the constructor used decides the role: it
 * sets the integer kind and fills the two untyped slots, first and second. Each method then casts
 * those slots to the types it expects, so a method called on an instance built by a different
 * constructor fails with a ClassCastException. Some methods carry state from one call to the next
 * through the slots. The widget put methods gather changes in a lazily created editor that
 * commitAndRelease writes out, applySpan creates the holder that spannable later returns, and
 * applyEditCommands keeps the last EditState in first for the next batch.
 */
@file:OptIn(io.ktor.utils.io.InternalAPI::class)

package app.appset

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import cache.CacheKey
import cache.CacheSlot
import cache.CacheStore
import cache.ClassCache
import cache.Invoker
import io.ktor.client.call.HttpClientCall
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import editing.EditBuffer
import editing.EditCommandBase
import editing.EditState
import entries.EntrySource
import io.ktor.client.utils.unwrapCancellationException
import formatting.EditCommandFormatter
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import io.ktor.utils.io.cancel
import jobs.DailyTask
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import range.RangePacker
import range.SelectionRange
import range.TextSnapshot
import io.ktor.client.statement.HttpResponse
import ru.QuareRen.android.JustCalendar.AppClass
import androidx.work.impl.utils.StopWorkRunnable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.serialization.KSerializer
import spans.SpanFlags
import spans.SpanProvider
import spans.SpanWrapper
import spans.SpannableHolder
import state.StateValue
import text.DelimitedText
import io.ktor.client.call.save
import io.ktor.client.utils.HttpRequestCreated
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import text.CommandText
import theme.ThemeManager
import ui.StateOwner
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * The role follows from kind and which slot is set: preferences sit in first, with an optional
 * pending editor in second; an HTTP request builder sits in first with its client in second; an
 * edit state pairs with an edit buffer.
 */
class AppSetManager(@JvmField val kind: Int, @JvmField var first: Any?, @JvmField var second: Any?) :
    Invoker, SpanProvider, OnApplyWindowInsetsListener {

    constructor() : this(7, null, null)

    constructor(source: EntrySource, list: ArrayList<*>) : this(4, list, source)

    /**
     * Keeps the context in first and a single-thread executor in second; the scheduled executor
     * made below is held only by its own scheduled task.
     */
    constructor(context: Context) : this(0, context, Executors.newSingleThreadExecutor()) {
        val service = Executors.newSingleThreadScheduledExecutor()
        // Runs the task right away and then once a day.
        service.scheduleAtFixedRate(DailyTask(22, this), 0L, 86400L, TimeUnit.SECONDS)
    }

    /**
     * Starts with an empty entry list that addEntry fills and toString prints, with owner
     * supplying the class name shown before the braces.
     */
    constructor(owner: Any) : this(10, ArrayList<String>(), owner)

    constructor(stateOwner: StateOwner, value: StateValue) : this(2, stateOwner, mutableStateOf(value))

    constructor(processor: Processor, workTaskExecutor: TaskExecutor) : this(13, processor, workTaskExecutor)

    /**
     * Writes first-run defaults once, then records the first start time separately, so FirstStart
     * is filled even when FirstRun was already false.
     */
    constructor(app: AppClass) : this(8, PreferenceManager.getDefaultSharedPreferences(app), null) {
        val defaultSharedPreferences = first as SharedPreferences
        if (defaultSharedPreferences.getBoolean("FirstRun", true)) {
            val editor = defaultSharedPreferences.edit()
            editor.putBoolean("FirstRun", false)
            editor.putString("AppThemeCode", ThemeManager.getThemeById(1).theme.code)
            editor.putString("WorkWeekMode", "0")
            editor.putBoolean("NotificationUsed", true)
            editor.putString("NotificationsHour", "10")
            editor.putString("NotificationsDaysToCheck", "3")
            editor.putBoolean("Golden", false)
            editor.putBoolean("data.fivedays.2003_2009", false)
            editor.putBoolean("LoadBirthdays", true)
            // commit writes synchronously, so later reads in this constructor and elsewhere see
            // the defaults at once.
            editor.commit()
        }
        // A stored value of 0, or no value at all, means the time was never recorded.
        if (defaultSharedPreferences.getLong("FirstStart", 0L) == 0L) {
            val editor = defaultSharedPreferences.edit()
            editor.putLong("FirstStart", System.currentTimeMillis())
            editor.commit()
        }
    }

    constructor(factory: (KClass<*>, ArrayList<KType>) -> Any?) : this(1, factory, ClassCache())

    constructor(animation: Animation) : this(6, animation, null)

    /**
     * Both Animation and Animator instances use kind 6; they differ only in which slot is
     * non-null.
     */
    constructor(animator: Animator) : this(6, null, AnimatorSet()) {
        (second as AnimatorSet).play(animator)
    }

    constructor(container: ViewPager) : this(12, Rect(), container)

    /**
     * Stays null until the first applySpan call creates the holder.
     */
    override val spannable: Any?
        get() = first as SpannableHolder?

    override fun applySpan(text: CharSequence, start: Int, end: Int, flags: SpanFlags): Boolean {
        if ((flags.state and 4) > 0) {
            // Bit 4 of the state marks items that get no span.
            return true
        }
        // The holder is made from the text of the first call only; later calls add spans to that
        // same holder and ignore their own text argument.
        if (first == null) {
            // Text that is already Spannable is used as is; other text is copied into a
            // SpannableString.
            first = SpannableHolder(if (text is Spannable) text else SpannableString(text))
        }
        // Every span is set as exclusive at both ends, so text inserted at either edge is not
        // covered by it.
        val wrapper = SpanWrapper(flags)
        (first as SpannableHolder).setSpan(wrapper, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    /**
     * Caches one result per class and list of type arguments, and stores failures too, so a
     * factory that throws is not called again for the same key.
     */
    override fun invokeCached(type: KClass<*>, typeArgs: ArrayList<KType>): Result<KSerializer<*>?> {
        val slot = (second as ClassCache).get(type.java) as CacheSlot
        // The store sits behind a SoftReference, so it can be cleared under memory pressure and is
        // then rebuilt empty here.
        var maybeStore: Any? = slot.ref.get()
        if (maybeStore == null) {
            // The reference is read again under the slot lock, so two threads that both saw null
            // end up sharing one new store.
            synchronized(slot) {
                maybeStore = slot.ref.get()
                if (maybeStore == null) {
                    val fresh = CacheStore()
                    slot.ref = SoftReference(fresh)
                    maybeStore = fresh
                }
            }
        }
        val cacheStore = maybeStore as CacheStore
        // Entries are keyed by the wrapped type arguments.
        val keyParts = typeArgs.map { CacheKey(it) }
        val cacheMap = cacheStore.entries
        var existing: Any? = cacheMap.get(keyParts)
        if (existing == null) {
            // runCatching turns any exception from the factory, or from the cast of its result,
            // into a failed Result that is cached like a success.
            val computed = runCatching {
                (first as (KClass<*>, ArrayList<KType>) -> Any?)(type, typeArgs) as KSerializer<*>?
            }
            // If another thread stored a value first, putIfAbsent returns that value and it wins;
            // the value computed here is used only when the key was still absent.
            existing = cacheMap.putIfAbsent(keyParts, computed)
            if (existing == null) {
                existing = computed
            }
        }
        return existing as Result<KSerializer<*>?>
    }

    /**
     * The list in first receives the joined text; a null value is added as the text null, because
     * toString on a null reference gives that.
     */
    fun addEntry(value: Any?, prefix: String) {
        val meta = DelimitedText.join(prefix, "=", value.toString())
        (first as ArrayList<String>).add(meta)
    }

    /**
     * Hands the insets to the view first and only spreads them to the children when the view did
     * not consume them.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val compat = ViewCompat.onApplyWindowInsets(view, insets)
        if (compat.isConsumed) {
            return compat
        }

        // The Rect field is reused across calls and reset here to the parent's insets each time.
        val rect = first as Rect
        rect.left = compat.systemWindowInsetLeft
        rect.top = compat.systemWindowInsetTop
        rect.right = compat.systemWindowInsetRight
        rect.bottom = compat.systemWindowInsetBottom

        val container: ViewGroup = second as ViewPager
        val count = container.childCount
        // Each child gets the same unmodified insets, and each side keeps the smallest value seen.
        // For example, a top inset of 48 where one child reports 48 and another reports 0 gives 0.
        for (index in 0 until count) {
            val childCompat = ViewCompat.dispatchApplyWindowInsets(container.getChildAt(index), compat)
            rect.left = Math.min(childCompat.systemWindowInsetLeft, rect.left)
            rect.top = Math.min(childCompat.systemWindowInsetTop, rect.top)
            rect.right = Math.min(childCompat.systemWindowInsetRight, rect.right)
            rect.bottom = Math.min(childCompat.systemWindowInsetBottom, rect.bottom)
        }

        // With no children the returned insets equal the parent's own.
        return compat.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Applies the commands in order to the buffer in second and returns the resulting state, which
     * is also stored in first as the previous state for the next call.
     */
    fun applyEditCommands(commands: List<Any?>): EditState {
        var currentCommand: Any? = null
        try {
            for (command in commands) {
                currentCommand = command
                (command as EditCommandBase).applyTo(second as EditBuffer)
            }
        } catch (error: Exception) {
            // Commands applied before the failing one stay applied; the message records the
            // buffer's length, composition and selection at the moment of failure, followed by
            // every command, one per line.
            val message = StringBuilder().apply {
                val length = ((second as EditBuffer).text as CommandText).length()
                val composition: String? = (second as EditBuffer).composition().toString()
                val buffer = second as EditBuffer
                val value = RangePacker.pack(buffer.selectionStart, buffer.selectionEnd)
                append("Error while applying EditCommand batch to buffer (length=")
                append(length)
                append(", composition=")
                append(composition)
                append(", selection=")
                append(SelectionRange.describe(value))
                append("):")
                append('\n')
                commands.joinTo(
                    buffer = this,
                    separator = "\n",
                    transform = EditCommandFormatter(11, currentCommand, this@AppSetManager)
                )
            }.toString()
            // The original exception is kept as the cause.
            throw RuntimeException(message, error)
        }

        val editBuffer = second as EditBuffer
        val finalText = TextSnapshot(editBuffer.text.toString())
        val selectionRange = SelectionRange(
            RangePacker.pack(editBuffer.selectionStart, editBuffer.selectionEnd)
        )
        // When the previous state's selection counts as reversed, the new selection is packed with
        // end and start swapped. With the buffer at start 2 and end 5 it is packed as (5, 2), so
        // the direction carries over.
        val selectionOverride = if (SelectionRange.isReversed((first as EditState).selection)) null else selectionRange
        val sel = selectionOverride?.packedValue ?: RangePacker.pack(
            SelectionRange.endOf(selectionRange.packedValue),
            SelectionRange.startOf(selectionRange.packedValue)
        )
        val composition = (second as EditBuffer).composition()
        val result = EditState(finalText, sel, composition)
        first = result
        return result
    }

    /**
     * Releases a response: the job is marked complete, the body channel is cancelled, and join
     * then waits until any child coroutines of that job finish.
     */
    suspend fun execute(response: HttpResponse) {
        // Requires a CompletableJob in the response's context; otherwise the !! or the cast
        // throws.
        val job = response.coroutineContext[Job]!! as CompletableJob
        job.complete()
        try {
            response.rawContent.cancel()
        } catch (ignored: Throwable) {
            // Failures while cancelling the content are ignored.
        }
        job.join()
    }

    /**
     * commit writes synchronously; clearing the editor makes the next put method start a new
     * batch.
     */
    fun commitAndRelease() {
        (second as SharedPreferences.Editor).commit()
        second = null
    }

    /**
     * Runs the request once and returns a saved copy of the response, whose body Ktor's save reads
     * into memory, so it stays readable after the live response is released below.
     */
    suspend fun awaitResult(): HttpResponse {
        try {
            val builder = HttpRequestBuilder()
            // Copies the stored builder, execution context included, so the stored builder itself
            // is left unchanged.
            builder.takeFromWithExecutionContext(first as HttpRequestBuilder)
            val client = second as HttpClient
            // Tells monitor subscribers about the request before it enters the pipeline.
            client.monitor.raise(HttpRequestCreated, builder)
            val call = client.requestPipeline.execute(builder, builder.body) as HttpClientCall
            val savedCall = call.save()
            val result = savedCall.response
            execute(call.response)
            return result
        } catch (error: CancellationException) {
            // Rethrows the cancellation in the unwrapped form that Ktor's helper gives.
            throw error.unwrapCancellationException()
        }
    }

    fun getState(): StateValue {
        return (second as MutableState<*>).value as StateValue
    }

    /**
     * A null defValue throws a NullPointerException at the !!.
     */
    fun getWidgetInt(key: String, id: Int, defValue: Int?): Int {
        val resolvedKey = DelimitedText.join(id, "Widget_", key)
        return (first as SharedPreferences).getInt(resolvedKey, defValue!!)
    }

    /**
     * Changes are only gathered in the pending editor and are not written until commitAndRelease
     * runs; a null value throws at the !!.
     */
    fun putWidgetInt(value: Int?, key: String) {
        if (second as SharedPreferences.Editor? == null) {
            second = (first as SharedPreferences).edit()
        }
        (second as SharedPreferences.Editor).putInt(key, value!!)
    }

    fun putWidgetBoolean(key: String, value: Boolean?) {
        if (second as SharedPreferences.Editor? == null) {
            second = (first as SharedPreferences).edit()
        }
        (second as SharedPreferences.Editor).putBoolean(key, value!!)
    }

    /**
     * A null value is allowed here; Android treats putString with null as removing the key.
     */
    fun putWidgetString(key: String, value: String?) {
        if (second as SharedPreferences.Editor? == null) {
            second = (first as SharedPreferences).edit()
        }
        (second as SharedPreferences.Editor).putString(key, value)
    }

    /**
     * The key is built by plain concatenation: id 7 and key Color give Widget_7Color.
     */
    fun putWidgetIntWithId(key: String, id: Int, value: Int?) {
        putWidgetInt(value, "Widget_" + id + key)
    }

    /**
     * Any pending editor is dropped without a commit, so its uncommitted changes are lost before a
     * new editor is opened.
     */
    fun reopenEditor() {
        if (second as SharedPreferences.Editor? != null) {
            second = null
        }
        second = (first as SharedPreferences).edit()
    }

    /**
     * The stop work does not run on the calling thread; it is handed to the executor's task
     * thread.
     */
    fun stopWork(token: StartStopToken, reason: Int) {
        val runnable = StopWorkRunnable(first as Processor, token, false, reason)
        (second as TaskExecutor).executeOnTaskThread(runnable)
    }

    override fun toString(): String {
        return when (kind) {
            9 -> "HttpStatement[" + (first as HttpRequestBuilder).url + "]"
            // Prints the owner's simple class name, then the entries in braces separated by
            // commas, so entries x and y for an owner of class Foo give Foo{x, y}.
            10 -> {
                val output = StringBuilder(100).apply {
                    append(second!!::class.java.simpleName)
                    append('{')
                    val list = first as ArrayList<String>
                    val size = list.size
                    for (index in 0 until size) {
                        append(list[index])
                        if (index < size - 1) {
                            append(", ")
                        }
                    }
                    append('}')
                }
                output.toString()
            }
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var sInstance: AppSetManager? = null

        @JvmField
        var sAppInstance: AppSetManager? = null

        /**
         * Creates the shared instance from AppClass.instance on the first call and returns that
         * same object afterwards.
         */
        @JvmStatic
        fun getInstance(): AppSetManager {
            if (sAppInstance == null) {
                sAppInstance = AppSetManager(AppClass.instance)
            }
            return sAppInstance!!
        }

        @JvmStatic
        fun getAppSetPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE)
        }

        @JvmStatic
        @Throws(AppSetStorageException::class)
        fun recordLastUsedTime(context: Context) {
            val prefs = getAppSetPreferences(context)
            val now = System.currentTimeMillis()
            // commit reports a failed write as false; the failure is logged with the package name
            // and then raised as an AppSetStorageException.
            if (!prefs.edit().putLong("app_set_id_last_used_time", now).commit()) {
                val error = String.format("Failed to store app set ID last used time for App %s", context.packageName)
                Log.e("AppSet", error)
                throw AppSetStorageException("Failed to store the app set ID last used time.")
            }
        }
    }
}
