/*
 * Calls each lambda-dispatch class directly by its integer id and checks the behaviour that id
 * selects: clock ticks, layout requests, labels, insets, preferences, clicks, popup placement and
 * billing. Each class takes an id and a target in its constructor and picks its behaviour from the
 * id, so every test builds one with the id under test. reset clears the AppSetManager singleton,
 * the current theme and the test purchases before each test, so shared state never leaks between
 * them. idle advances the main looper's clock, which the timed checks rely on.
 */
package ru.QuareRen.android.JustCalendar

import android.app.Activity
import android.app.PendingIntent
import android.app.RemoteAction
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Icon
import android.os.Looper
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.ViewPager
import animation.AnimatedValue
import animation.AnimationDriver
import app.actions.MenuItemClickListener
import app.appset.AppSetManager
import app.auth.TaggedHolder
import app.calendar.db.CalendarDatabase
import app.model.TaskDispatcher
import app.tasks.TaskRunnable
import com.google.android.datatransport.runtime.TransportContext
import app.ui.actions.ClickHandler
import billing.BillingListener
import billingclient.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import ru.QuareRen.android.JustCalendar.Activities.HelpForm
import ru.QuareRen.android.JustCalendar.Components.AtomarClock
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker
import com.google.android.material.datepicker.k_2
import textinput.PasswordBox
import theme.ThemeManager
import com.google.android.datatransport.Priority
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** J34: the lambda groups — one app id through the app and one library id on its real target type per group. */
@RunWith(RobolectricTestRunner::class)
class LambdaGroupsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Part first of the store instance holds the SharedPreferences; getInstance rebuilds the
     * singleton after reset clears it.
     */
    private val prefs get() = AppSetManager.getInstance().first as SharedPreferences
    /**
     * Advances the paused main looper's clock by ms and runs everything that has fallen due;
     * idle() runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun insets(l: Int, t: Int, r: Int, b: Int) =
        WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(l, t, r, b)).build()

    /**
     * Runs before each test so none inherits the store singleton, a theme, or test purchases from
     * another.
     */
    @Before
    fun reset() {
        AppSetManager.sAppInstance = null
        ThemeManager.currentTheme = null
        BillingClient.clearTestPurchases()
    }

    /** 23: AtomarClock ticks every 500 ms while attached, stops when detached; 17: TextInputLayout re-lays out its EditText; 5: spring frame. */
    @Test
    fun taskRunnableClockAndTextInput() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val host = controller.get()
        val clock = AtomarClock(host, null)
        host.setContentView(clock)
        controller.visible()
        val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // Lets the clock's first tick run, so its text shows the current second.
        idle()
        assertEquals(format.format(Date()), clock.text.toString())
        // After a simulated second the text still matches the current time, so the clock keeps
        // ticking while attached.
        idle(1000)
        assertEquals(format.format(Date()), clock.text.toString())
        val shown = clock.text.toString()
        // Replacing the content view detaches the clock.
        host.setContentView(View(host))
        idle(2000)
        // Two seconds later the text is unchanged, so detaching stopped the ticks.
        assertEquals(shown, clock.text.toString())

        // TextInputLayout needs a Material theme, so the context is wrapped in one.
        val input = TextInputLayout(android.view.ContextThemeWrapper(host, com.google.android.material.R.style.Theme_MaterialComponents_Light))
        input.addView(EditText(input.context))
        // Measuring and laying out clears the pending layout request, so the later assert shows
        // TaskRunnable 17 set it.
        input.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
        input.layout(0, 0, 300, input.measuredHeight)
        assertFalse(input.editText!!.isLayoutRequested)
        TaskRunnable(17, input).run()
        assertTrue(input.editText!!.isLayoutRequested)

        // 5: a 16 ms frame moves a spring from 0 toward 100 by one step, not to its end
        val spring = AnimatedValue().apply { spring.finalPosition = 100.0; lastFrameTime = SystemClock.uptimeMillis() - 16 }
        TaskRunnable(5, AnimationDriver().apply { animationCallbacks.add(spring) }).run()
        // One frame moves the value to 15.30 (±0.01), well short of 100.
        assertEquals(15.30f, spring.value, 0.01f)
    }

    /** Settings labels (12, 13), hidden-contacts reset (14), insets (20); 9 reads transport contexts. */
    @Test
    fun taskDispatcherSettingsAndTransportContexts() {
        assertEquals("Текущая схема: Синяя", TaskDispatcher(12).label)
        // commit() writes synchronously, so the label built next reads the new sound id.
        prefs.edit().putString("NotificationsSoundId", "sys_alarm").commit()
        assertEquals("Системный сигнал будильника", TaskDispatcher(13).label)
        prefs.edit().putString("NotificationsSoundId", "not_used").commit()
        assertEquals("Звук уведомлений отключен", TaskDispatcher(13).label)

        val db = CalendarDatabase.peekInstance()
        db.writableDatabase.insert("TableHidenContact", null, ContentValues().apply { put("RawId", "42") })
        // Counts the hidden-contact rows straight from the table.
        fun hidden() = db.readableDatabase.rawQuery("SELECT count(*) FROM TableHidenContact", null).use { it.moveToFirst(); it.getInt(0) }
        // Choice 1 leaves the hidden contacts in place; choice 0 deletes them.
        TaskDispatcher(14).onChoice(1)
        assertEquals(1, hidden())
        TaskDispatcher(14).onChoice(0)
        assertEquals(0, hidden())

        val root = FrameLayout(app)
        val content = View(app).also { root.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        val given = insets(1, 2, 3, 4)
        // Id 20 returns the same insets object and applies it to the view as margins: left 1, top
        // 2, right 3, bottom 4.
        assertSame(given, TaskDispatcher(20).onApplyWindowInsets(content, given))
        val margins = content.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(1, 2, 3, 4), listOf(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin))

        // A throwaway in-memory database holding only the two tables that id 9 reads.
        val transport = SQLiteDatabase.create(null)
        transport.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT)")
        transport.execSQL("CREATE TABLE events (context_id INTEGER)")
        transport.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 2, 'AQI='), (2, 'log', 0, NULL), (3, 'unused', 1, NULL)")
        // Contexts 1 and 2 have events; context 3 has none.
        transport.execSQL("INSERT INTO events VALUES (1), (1), (2)")
        @Suppress("UNCHECKED_CAST")
        val contexts = (TaskDispatcher(9).apply(transport) as List<TransportContext>).sortedBy { it.backendName }
        // The context with no events is left out.
        assertEquals(listOf("cct", "log"), contexts.map { it.backendName })
        // The stored priorities 2 and 0 map to HIGHEST and DEFAULT.
        assertEquals(listOf(Priority.HIGHEST, Priority.DEFAULT), contexts.map { it.priority })
        // A non-null extras column comes back as bytes, and a NULL one as null.
        assertArrayEquals(byteArrayOf(1, 2), contexts[0].extras)
        assertNull(contexts[1].extras)
        transport.close()
    }

    /** 8: the preferences store batches puts in one editor until commitAndRelease; 12: ViewPager insets keep each side's smallest child value. */
    @Test
    fun appSetManagerPreferencesAndPagerInsets() {
        val store = AppSetManager.getInstance()
        // Startup has already written these defaults before the test runs.
        assertFalse(prefs.getBoolean("FirstRun", true))
        assertEquals("0", prefs.getString("WorkWeekMode", null))
        // Opens one editor that the puts below share.
        store.reopenEditor()
        store.putWidgetIntWithId("Alpha", 5, 70)
        store.putWidgetBoolean("LoadBirthdays", false)
        store.putWidgetString("NotificationsHour", "8")
        // Batched puts stay invisible until they are committed, so this read still returns the
        // default 0.
        assertEquals(0, store.getWidgetInt("Alpha", 5, 0))
        // Commits everything at once and drops the editor, which the null second confirms.
        store.commitAndRelease()
        assertNull(store.second)
        assertEquals(70, store.getWidgetInt("Alpha", 5, 0))
        assertFalse(prefs.getBoolean("LoadBirthdays", true))
        assertEquals("8", prefs.getString("NotificationsHour", null))

        val pager = ViewPager(app)
        pager.addView(View(app))
        val pagerInsets = AppSetManager(pager)
        // With no child consuming insets, the pager returns them unchanged.
        val open = pagerInsets.onApplyWindowInsets(pager, insets(1, 48, 3, 4))
        assertEquals(Insets.of(1, 48, 3, 4), open.systemWindowInsets)
        val child = View(app).also { pager.addView(it) }
        // This child's listener returns a top inset of 0.
        ViewCompat.setOnApplyWindowInsetsListener(child) { _, _ -> insets(1, 0, 3, 4) } // this child takes the top
        val taken = pagerInsets.onApplyWindowInsets(pager, insets(1, 48, 3, 4))
        // Each side takes the smallest value any child returns, so only the top drops to 0.
        assertEquals(Insets.of(1, 0, 3, 4), taken.systemWindowInsets)
    }

    /** 2-arg group: library id 5, the password toggle on a real EditText keeps the cursor; id 12 dismisses; id 15 on an empty picker (the 3-arg group's app ids run in the J4/J9 tests; its library id is a DivKit stand-in). */
    @Test
    fun clickHandlerPasswordToggle() {
        val box = PasswordBox().apply { textView = EditText(app) }
        box.textView.setText("secret")
        box.textView.transformationMethod = PasswordTransformationMethod.getInstance()
        // Puts the cursor at 3 so the test can check the toggle keeps it there.
        box.textView.setSelection(3)
        val toggle = ClickHandler(5, box)
        toggle.onClick(box.textView)
        // The first click shows the text by removing the transformation, and the cursor stays at
        // 3.
        assertNull(box.textView.transformationMethod)
        assertEquals(3, box.textView.selectionEnd)
        toggle.onClick(box.textView)
        // A second click masks the text again.
        assertTrue(box.textView.transformationMethod is PasswordTransformationMethod)
        // id 12 dismisses the date picker dialog and the click ends there
        ClickHandler(12, k_2()).onClick(box.textView)
        // id 15: a tap on the value of a picker still empty lists its values
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A picker with the range 1..12 and no value chosen yet.
        val picker = AtomarNumberPicker(host).apply { minVal = 1; maxVal = 12 }
        host.setContentView(picker)
        picker.valueText.performClick()
        // The popup lists all 12 values in the range.
        assertEquals(12, (shadowOf(app).latestPopupWindow.contentView as android.widget.ListView).adapter.count)
    }

    /** Library id 0: a text-classification RemoteAction sends its PendingIntent (here: opens HelpForm). */
    @Test
    fun menuItemSendsRemoteAction() {
        val pending = PendingIntent.getActivity(app, 0, Intent(app, HelpForm::class.java), PendingIntent.FLAG_IMMUTABLE)
        val action = RemoteAction(Icon.createWithResource(app, R.drawable.ic_btnpixelo), "Справка", "Справка", pending)
        // true means the click was handled; the action then sends its PendingIntent.
        assertTrue(MenuItemClickListener(0, action).onMenuItemClick(RoboMenuItem()))
        assertEquals(HelpForm::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Popup placement (offset from the anchor, mirrored for RTL) and CoordinatorLayout insets (kept as its last insets). */
    @Test
    fun taggedHolderPopupAndInsets() {
        // The offset provider always returns (5, 10).
        val popup = TaggedHolder(0, { IntOffset(5, 10) })
        val anchor = IntRect(100, 200, 150, 220)
        val window = IntSize(400, 800)
        // In left-to-right layout the offset is added to the anchor's top-left: 100 + 5 = 105 and
        // 200 + 10 = 210.
        assertEquals(IntOffset(105, 210), popup.calculatePosition(anchor, window, LayoutDirection.Ltr, IntSize(80, 40)))
        // The right-to-left x fits anchor.left + 5 − popup width 80 = 25; y is unchanged.
        assertEquals(IntOffset(25, 210), popup.calculatePosition(anchor, window, LayoutDirection.Rtl, IntSize(80, 40)))

        val layout = CoordinatorLayout(android.view.ContextThemeWrapper(app, com.google.android.material.R.style.Theme_MaterialComponents_Light))
        val holder = TaggedHolder(0, layout)
        val top = insets(0, 24, 0, 0)
        // The handler returns the same insets object and the layout stores it as its last insets.
        assertSame(top, holder.onApplyWindowInsets(layout, top))
        assertSame(top, layout.lastWindowInsets)
        // With a top inset of 24 the layout draws; once the insets are all zero, willNotDraw
        // becomes true.
        assertFalse(layout.willNotDraw())
        holder.onApplyWindowInsets(layout, insets(0, 0, 0, 0))
        assertTrue(layout.willNotDraw())
    }

    /** 27: a failed billing connection does not re-read the owned purchases (a finished one does: ShopTest). */
    @Test
    fun billingListenerFailedConnection() {
        val billing = AppClass.appState
        // A test purchase makes the product count as owned.
        BillingClient.addTestPurchase(Purchase("{\"productId\":\"v2.apptheme.mint.1\",\"purchaseTime\":1000,\"purchaseToken\":\"t\"}"))
        assertTrue(billing.isProductPurchased("v2.apptheme.mint.1"))
        // The owned state checked below comes from the earlier query, since the store no longer
        // holds the purchase.
        BillingClient.clearTestPurchases() // the store forgets it; only a re-query shows that
        val connection = BillingListener(27, billing)
        connection.onBillingSetupFinished(BillingResult(3))
        // Still owned: the failed connection did not re-query, so the earlier result stands.
        assertTrue(billing.isProductPurchased("v2.apptheme.mint.1"))
    }
}
