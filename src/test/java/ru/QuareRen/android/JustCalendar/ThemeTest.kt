package ru.QuareRen.android.JustCalendar

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import app.appset.AppSetManager
import app.calendar.colors.RowHolder
import billingclient.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ru.QuareRen.android.JustCalendar.Activities.AppThemeTunerForm
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Activities.ColorPickerForm
import ru.QuareRen.android.JustCalendar.Activities.FeedbackForm
import ru.QuareRen.android.JustCalendar.Activities.HelpForm
import ru.QuareRen.android.JustCalendar.Activities.ShopForm
import theme.BaseActivity
import theme.ThemeManager

/** J18 (themes on the forms, paid-theme preview) and J19 (theme tuner with the colour picker). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class ThemeTest {
    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun freshState() {
        ThemeManager.currentTheme = null
        ThemeManager.themeCache = null
        ThemeManager.savedThemeId = -1
        AppThemeTunerForm.tempTheme = null
        AppSetManager.sAppInstance = null
        // purchases left by an earlier test would be reported to this app's billing at start
        BillingClient.clearTestPurchases()
        AppClass.appState.persistState()
    }

    private fun buy(sku: String, time: Long) =
        BillingClient.addTestPurchase(Purchase("{\"productId\":\"$sku\",\"purchaseTime\":$time,\"purchaseToken\":\"t\"}"))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun color(v: View) = (v.background as ColorDrawable).color

    private fun help(): BaseActivity = Robolectric.buildActivity(HelpForm::class.java).setup().get()

    private fun clickCheck(form: BaseActivity) {
        idle()
        assertTrue(form.toolbar!!.menu.performIdentifierAction(1, 0))
    }

    /** J18: each saved theme id colours a form's toolbar and background with that theme. */
    @Test
    fun eachThemeAppliesToAForm() {
        buy("v2.pack.apptheme.1", 1600000000000L)
        val seen = HashSet<Pair<Int, Int>>()
        for (id in 0..10) {
            prefs.edit().putInt("AppThemeId_new", id).commit()
            ThemeManager.currentTheme = null
            val form = help()
            // id 0 (the retired classic theme) resolves to blue
            val want = ThemeManager.buildTheme(if (id == 0) 1 else id, true)
            assertEquals(want.theme.id, form.appTheme.theme.id)
            assertEquals(want.colors[2], color(form.toolbar!!))
            assertEquals(want.colors[0], color(form.background))
            seen.add(color(form.toolbar!!) to color(form.background))
        }
        // 9 looks: 0 is blue, and the custom slot 9 starts from the blue defaults
        assertEquals(9, seen.size)
    }

    /** J18/J21: a plain button shows the background the code gives it (mint: #14C987), not the Material tint. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun buttonsShowTheThemeColour() {
        buy("v2.apptheme.mint.1", 1600000000000L)
        prefs.edit().putInt("AppThemeId_new", 2).commit()
        val form = Robolectric.buildActivity(FeedbackForm::class.java).setup().visible().get()
        val button = form.findViewById<Button>(R.id.feedbackAppError)
        val bitmap = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888)
        button.draw(Canvas(bitmap))
        assertEquals(0xFF14C987.toInt(), bitmap.getPixel(2, 2))
    }

    /** J18: an unowned paid theme tried in the shop only previews: Blue is stored, and after six more forms Blue is back. */
    @Test
    fun triedPaidThemeCountsDownBackToBlue() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopForm::class.java).putExtra("OPENMODE_FILTERCAT", 0)
        val shop = Robolectric.buildActivity(ShopForm::class.java, intent).setup().get()
        val adapter = shop.shopAdapter!!
        val pos = adapter.visibleItems.indexOfFirst { it.id == "v2.apptheme.mint.1" }
        adapter.getView(pos, null, shop.mShopList).findViewById<View>(R.id.shop_try).performClick()
        assertEquals(2, shop.appTheme.theme.id)
        assertEquals(-1, shadowOf(shop).resultCode)
        assertEquals(1, prefs.getInt("AppThemeId_new", 0))

        repeat(6) { assertEquals(2, help().appTheme.theme.id) }
        val form = help()
        assertEquals(1, form.appTheme.theme.id)
        assertEquals(ThemeManager.getThemeById(1).colors[2], color(form.toolbar!!))
        assertEquals("Просмотр темы завершен. Установлена тема по умолчанию.", ShadowToast.getTextOfLatestToast())
    }

    /** J19: tap a colour row, pick a colour in ColorPickerForm, save with Check; the colour is read back after a reload. */
    @Test
    fun tunerEditsSlotThroughPickerAndSaves() {
        val tuner = Robolectric.buildActivity(AppThemeTunerForm::class.java).setup().visible().get()
        idle()
        val row = rowOf(tuner, 12, true)
        row.performClick()
        val started = shadowOf(tuner).nextStartedActivityForResult
        assertEquals(ColorPickerForm::class.java.name, started.intent.component!!.className)
        assertEquals(9749, started.requestCode)

        val picker = Robolectric.buildActivity(ColorPickerForm::class.java, started.intent).setup().get()
        val hsv = FloatArray(3).also { Color.colorToHSV(0xff2196f3.toInt(), it) }
        assertEquals(hsv[0].toInt(), picker.hueBar.progress)
        picker.hueBar.progress = 120
        shadowOf(picker.hueBar).onSeekBarChangeListener.onProgressChanged(picker.hueBar, 120, true)
        val picked = ColorPickerForm.pickedColor
        assertEquals(color(picker.previewView), picked)
        clickCheck(picker)
        assertTrue(picker.isFinishing)
        shadowOf(tuner).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        assertEquals(picked, tuner.appTheme.colors[12])
        // not saved yet: the live theme keeps its colour
        assertEquals(0xff2196f3.toInt(), ThemeManager.getCurrentTheme().colors[12])
        clickCheck(tuner)
        assertTrue(tuner.isFinishing)

        ThemeManager.currentTheme = null
        ThemeManager.themeCache = null
        assertEquals(picked, ThemeManager.getCurrentTheme().colors[12])
        assertEquals(picked, help().appTheme.colors[12])
    }

    /** The adapter's own row for a colour slot, under an open (unlocked) or closed (locked) group. */
    private fun rowOf(tuner: AppThemeTunerForm, slot: Int, open: Boolean): View {
        val adapter = tuner.themeAdapter
        for (g in adapter.groups.indices) {
            val group = adapter.groups[g]
            val c = group.children.indexOfFirst { it.colorIndex == slot }
            if (c >= 0 && group.expanded == open)
                return (adapter.getChildView(g, c, false, null, tuner.themeList).tag as RowHolder).container
        }
        throw AssertionError("no row for slot $slot")
    }

    /** Shades: positive flags lighten (up to white), negative darken (down to black); the raised panel's top edge is lighter than its fill. */
    @Test
    fun shadeColorClampsBothWays() {
        val blue = ThemeManager.buildTheme(1, true)
        val v = { c: Int -> FloatArray(3).also { Color.colorToHSV(c, it) }[2] }
        val base = v(blue.colors[2])
        assertEquals(base * 1.2f, v(blue.shadeColor(2, 2)), 0.01f)
        assertEquals(base * 0.8f, v(blue.shadeColor(2, -2)), 0.01f)
        assertEquals(1f, v(blue.shadeColor(3, 5)), 0.001f)
        assertEquals(Color.BLACK, blue.shadeColor(2, -12))
        assertEquals(blue.colors[2], blue.shadeColor(2, 0))
        // the raised panel's lighter top edge (flag 2) differs from its fill
        assertNotEquals(blue.shadeColor(3, 0), blue.shadeColor(3, 2))
    }

    /** Lookups by id, not by array place; disabled/unknown ids and codes fall back to blue; an unowned saved theme is reset to blue. */
    @Test
    fun lookupsAndPaidFallback() {
        assertEquals("apptheme.freeslot1", ThemeManager.getThemeById(9).theme.code)
        assertEquals("v2.apptheme.trueblack", ThemeManager.getThemeById(10).theme.code)
        assertEquals(1, ThemeManager.getThemeById(0).theme.id)
        assertEquals(1, ThemeManager.getThemeById(42).theme.id)
        assertEquals(1, ThemeManager.getThemeByCode(null).theme.id)
        assertEquals(7, ThemeManager.getThemeByCode("v2.apptheme.blackcoral.1").theme.id)

        prefs.edit().putInt("AppThemeId_new", 6).commit()
        assertEquals(1, help().appTheme.theme.id)
        assertEquals(1, prefs.getInt("AppThemeId_new", 0))
    }

    /** The tuner: locked rows (no tuner product) open nothing; the restore button has a real height and drops unsaved picks. */
    @Test
    fun tunerLockedRowsAndRestore() {
        val tuner = Robolectric.buildActivity(AppThemeTunerForm::class.java).setup().visible().get()
        idle()
        rowOf(tuner, 0, false).performClick()
        assertNull(shadowOf(tuner).nextStartedActivity)
        assertTrue(tuner.restoreButton.layoutParams.height >= 35)

        tuner.appTheme.colors[12] = Color.RED
        tuner.restoreButton.performClick()
        assertEquals(0xff2196f3.toInt(), tuner.appTheme.colors[12])
    }

    /** Banner: hidden in the first 5 days and for ad-free buyers; after that the banner slot gets an ad view. Hidden, the list still sits below the calendar. */
    @Test
    fun bannerRules() {
        var form = Robolectric.buildActivity(CalendarForm::class.java).setup().visible().get()
        idle()
        assertNull(form.bannerView)
        val list = form.findViewById<View>(R.id.categoryViewEx)
        assertTrue(list.top >= form.calendarView.bottom && form.calendarView.top >= form.toolbar!!.bottom)
        assertTrue(form.calendarView.height > 0)

        prefs.edit().putLong("FirstStart", 1L).commit()
        form = Robolectric.buildActivity(CalendarForm::class.java).setup().get()
        assertNotNull(form.bannerView)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.l_bar_holder).visibility)

        buy("v2.pack.addfree.1", 1600000000000L)
        form = Robolectric.buildActivity(CalendarForm::class.java).setup().get()
        assertNull(form.bannerView)
        assertEquals(View.GONE, form.findViewById<View>(R.id.l_bar_holder).visibility)
    }
}
