/*
 * Robolectric tests for the shop activity, the feedback form, the about, thanks and help screens,
 * and the billing state held by AppClass.appState. reset() runs before and after every test and
 * clears the test purchases in BillingClient and the static theme and shop fields that activities
 * read at start. shop() builds a visible ShopForm from the extras a caller passes, then idles so
 * posted list work finishes before the rows are inspected. Rows are found by caption among the
 * list's current children, and texts() gathers only the visible text of a view tree. The promo
 * test points a preference at a local HTTP server and polls the UI until the reply shows.
 */
package ru.QuareRen.android.JustCalendar

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.appset.AppSetManager
import app.model.TaskDispatcher
import billingclient.BillingClient
import com.android.billingclient.api.Purchase
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ru.QuareRen.android.JustCalendar.Activities.AboutForm
import ru.QuareRen.android.JustCalendar.Activities.FeedbackForm
import ru.QuareRen.android.JustCalendar.Activities.HelpForm
import ru.QuareRen.android.JustCalendar.Activities.ShopForm
import theme.ThemeManager
import java.net.InetSocketAddress
import java.time.Duration

/** J20 shop (billing stand-in, rewarded ad, promo code), J21 feedback, J22 about/thanks/help; BillingManager rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class ShopTest {
    /**
     * Getters, so each access sees the current application and the preferences a fresh
     * AppSetManager provides.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = AppSetManager.getInstance().first as SharedPreferences

    @Before
    fun reset() {
        // Test purchases persist in BillingClient's static state, so they are cleared before each
        // test and again after it.
        BillingClient.clearTestPurchases()
        AppSetManager.sAppInstance = null
        ThemeManager.currentTheme = null
        // -1 leaves no saved theme id, so a preview started by an earlier test cannot carry over.
        ThemeManager.savedThemeId = -1
        ShopForm.chosenTheme = null
        ShopForm.titleResId = 0
    }

    @After
    fun clear() = reset() // shared statics go back for the next test class

    /**
     * The default 200 ms lets delayed UI work posted by the shop finish.
     */
    private fun idle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Builds purchase JSON with purchaseTime 1000 and token "tok-<sku>". extra is spliced in
     * before the closing brace, so ",\"acknowledged\":false" yields
     * {...,"purchaseToken":"tok-x","acknowledged":false}.
     */
    private fun purchase(sku: String, extra: String = "") =
        Purchase("{\"productId\":\"$sku\",\"purchaseTime\":1000,\"purchaseToken\":\"tok-$sku\"$extra}")

    /** The shop as CalendarForm's menu (filter -1) or WidgetSettings (filter 0) opens it. */
    private fun shop(filter: Int, group: Int = -1, outer: Boolean = false): ShopForm {
        // The shop reads these three extras: the category filter, the group to open at start and
        // the outer-selection flag.
        val intent = Intent(app, ShopForm::class.java).putExtra("OPENMODE_FILTERCAT", filter)
            .putExtra("OPENMODE_OPENRCAT", group).putExtra("INSTANCESTATE_OUTERSELECT", outer)
        // visible() attaches the window so the lists lay out and getChildAt() returns real rows.
        val form = Robolectric.buildActivity(ShopForm::class.java, intent).setup().visible().get()
        idle()
        return form
    }

    private fun clickGroup(form: ShopForm, index: Int) {
        // Passes the view currently at that index, so index must be a laid-out child of the group
        // list.
        form.mGroupList.performItemClick(form.mGroupList.getChildAt(index), index, index.toLong())
        idle()
    }

    /**
     * Searches only the rows currently laid out as children. first() throws NoSuchElementException
     * when no caption matches.
     */
    private fun row(form: ShopForm, caption: String): View = (0 until form.mShopList.childCount)
        .map { form.mShopList.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.shop_caption).text.toString() == caption }

    /**
     * Recurses depth-first. A view that is not VISIBLE contributes nothing, and neither does any
     * of its descendants.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test
    fun shopListsGroupsAndThemeProducts() {
        // Filter -1 opens on the group list with the product list hidden.
        val form = shop(-1)
        assertEquals(View.VISIBLE, form.mGroupList.visibility)
        assertEquals(View.GONE, form.mShopList.visibility)
        assertEquals(listOf("Все", "Без рекламы"), texts(form.mGroupList))

        // Tapping group 0 swaps to the product list and puts the group's name in the caption.
        clickGroup(form, 0)
        assertEquals(View.VISIBLE, form.mShopList.visibility)
        assertEquals("Все", form.mShopGroupCaption.text.toString())
        val blue = row(form, "Синяя")
        val mint = row(form, "Мятная")
        // each theme row is drawn in its own theme; the free one can be applied, a paid one only tried
        val mintColor = (mint.findViewById<View>(R.id.shop_number).background as ColorDrawable).color
        assertEquals(ThemeManager.getThemeByCode("v2.apptheme.mint.1").shadeColor(2, -2), mintColor)
        assertNotEquals((blue.findViewById<View>(R.id.shop_number).background as ColorDrawable).color, mintColor)
        // Without a purchase, only the blue row offers apply; the mint row offers only try.
        assertEquals(View.VISIBLE, blue.findViewById<View>(R.id.shop_apply).visibility)
        assertEquals(View.GONE, mint.findViewById<View>(R.id.shop_apply).visibility)
        assertEquals(View.VISIBLE, mint.findViewById<View>(R.id.shop_try).visibility)

        // The group panel leads back to the group list.
        form.mShopGroupPanel.performClick()
        assertEquals(View.VISIBLE, form.mGroupList.visibility)
    }

    @Test
    fun ownedThemeAppliesUnownedOnlyPreviews() {
        BillingClient.addTestPurchase(purchase("v2.apptheme.mint.1"))
        val form = shop(-1)
        clickGroup(form, 0)

        row(form, "Мятная").findViewById<View>(R.id.shop_apply).performClick()
        // Applying the owned mint theme stores id 2 and updates both the activity's theme and
        // ShopForm.chosenTheme.
        assertEquals(2, prefs.getInt("AppThemeId_new", -1))
        assertEquals("v2.apptheme.mint.1", form.appTheme.theme.code)
        assertEquals("v2.apptheme.mint.1", ShopForm.chosenTheme!!.theme.code)

        // Rows are fetched again after idling instead of reusing views from before the apply.
        idle()
        val lemon = row(form, "Лимонная")
        assertEquals(View.GONE, lemon.findViewById<View>(R.id.shop_apply).visibility)
        lemon.findViewById<View>(R.id.shop_try).performClick()
        // Trying an unowned theme changes only the current theme; the stored id stays 1 and a
        // preview countdown id is set.
        assertEquals("v2.apptheme.lemon.1", ThemeManager.getCurrentTheme().theme.code)
        assertEquals(1, prefs.getInt("AppThemeId_new", -1)) // stored: the free blue theme
        assertTrue(ThemeManager.savedThemeId > 0) // preview countdown running
        assertFalse(form.isFinishing)
    }

    @Test
    fun filterModeReturnsOk() {
        // Filter 0 with outer selection opens straight on the product list, and applying a theme
        // returns RESULT_OK and finishes.
        val form = shop(0, -1, true) // as WidgetSettings opens it
        assertEquals(View.VISIBLE, form.mShopList.visibility)
        assertEquals(View.GONE, form.mGroupList.visibility)
        row(form, "Синяя").findViewById<View>(R.id.shop_apply).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertTrue(form.isFinishing)
        assertEquals("apptheme.blue", ShopForm.chosenTheme!!.theme.code)
    }

    @Test
    fun rewardedButtonReportsNoAd() {
        val form = shop(-1)
        // Group 1 shows the rewarded-ad panel.
        clickGroup(form, 1)
        assertEquals(View.VISIBLE, form.rewardedAdsLayout.visibility)
        // the panel's text names the button the user sees
        assertTrue(form.findViewById<TextView>(R.id.shopForm_rewardedAdsText).text.contains("'${form.showRewardedAd.text}'"))
        form.showRewardedAd.performClick()
        // With no ad to show, the toast reports it, no reward expiry is set and the mint theme
        // stays unavailable.
        assertEquals("Нет рекламы для показа. Попробуйте позже.", ShadowToast.getTextOfLatestToast())
        assertNull(AppClass.rewardManager.expiryTime)
        assertFalse(AppClass.appState.isProductAvailable("v2.apptheme.mint.1"))
    }

    @Test
    fun promoCodeIsRefused() {
        val asked = ArrayList<String>()
        // Port 0 lets the system pick a free port, and the URL below is built from the port
        // actually bound.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/android/justcalendar/discounts/check.php") { ex ->
            asked.add(ex.requestURI.rawQuery)
            // Every request is answered 200 with the body "wrong_code\n", and its raw query is
            // recorded.
            val body = "wrong_code\n".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // commit() writes synchronously, so the shop already sees this base URL when it
            // starts.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("promo_base_url", "http://127.0.0.1:${server.address.port}").commit()
            val form = shop(-1)
            // A long press on the toolbar opens the promo-code dialog, whose view is the EditText.
            assertTrue(form.toolbar!!.performLongClick())
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            (shadowOf(dialog).view as EditText).setText("SPRING")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            var shown = false
            // The check runs off the main thread, so each round idles the looper for 20 ms, looks
            // for the message and sleeps 20 ms. That allows 250 rounds, about 10 s, before giving
            // up.
            for (i in 0 until 250) {
                idle(20)
                shown = "Неверный код акции" in texts(form.window.decorView)
                if (shown) break
                Thread.sleep(20)
            }
            // Exactly one request was made, with the query code=SPRING.
            assertEquals(listOf("code=SPRING"), asked)
            assertTrue(shown)
            assertFalse(AppClass.appState.isProductAvailable("v2.apptheme.mint.1"))
        } finally {
            // Stops the server even when an assertion fails, with no delay.
            server.stop(0)
        }
    }

    @Test
    fun feedbackSendsMailWithDiagnostics() {
        val form = Robolectric.buildActivity(FeedbackForm::class.java, Intent(app, FeedbackForm::class.java)).setup().visible().get()
        val title = form.findViewById<TextView>(R.id.feedbackTitle)
        val send = form.findViewById<View>(R.id.feedbackSendButton)
        // Choosing the app-error topic sets the form's title.
        form.findViewById<View>(R.id.feedbackAppError).performClick()
        assertEquals("Ошибка в приложении", title.text.toString())
        val input = form.findViewById<EditText>(R.id.feedbackTextMessage)
        input.setText("short")
        send.performClick()
        // The five-character message is refused and no activity is started.
        assertNull(shadowOf(form).nextStartedActivity) // too short: refused

        input.setText("Не открывается календарь")
        send.performClick()
        // A long enough message starts a chooser for result with request code 5547, wrapping an
        // ACTION_SEND mail intent.
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(5547, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val mail = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The mail text carries the message code, the user's text and a technical-information
        // block with the product version.
        assertTrue(text, "Код сообщения: APPERROR" in text && "Не открывается календарь" in text)
        assertTrue(text, "Техническая информация" in text && "Версия продукта: 1.0" in text)

        // After the chooser returns OK, the title thanks the user and the result is OK; the next
        // send tap finishes the form.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals("Спасибо за ваше сообщение!", title.text.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        send.performClick()
        assertTrue(form.isFinishing)
    }

    @Test
    fun aboutThanksAndHelpShowTheirTexts() {
        // Builds AboutForm with the given MODE_START_NAME; the two modes differ in title, text and
        // message visibility.
        fun about(mode: Int) = Robolectric.buildActivity(AboutForm::class.java,
            Intent(app, AboutForm::class.java).putExtra("MODE_START_NAME", mode)).setup().get()
        val about = about(9764)
        assertEquals("   О программе", about.supportActionBar!!.title.toString())
        assertEquals("Просто Календарь", about.titleView.text.toString())
        assertEquals(View.VISIBLE, about.messageView.visibility)
        val thanks = about(9765)
        assertEquals("   Благодарности", thanks.supportActionBar!!.title.toString())
        assertTrue(thanks.titleView.text.toString().startsWith("Благодарим:\n"))
        assertEquals(View.GONE, thanks.messageView.visibility)

        val help = Robolectric.buildActivity(HelpForm::class.java).setup().get()
        assertEquals("   Помощь", help.supportActionBar!!.title.toString())
        val web = help.findViewById<WebView>(R.id.webClickableHelp)
        // The help page is loaded from the bundled asset about.html.
        assertEquals("file:///android_asset/about.html", shadowOf(web).lastLoadedUrl)
        assertTrue(help.assets.open("about.html").reader().readText().contains("Просто Календарь"))
    }

    /** BillingManager: an unacknowledged purchase is acknowledged (kept), saved after the re-query; rewarded period. */
    @Test
    fun billingKeepsAndSavesOwnedState() {
        val billing = AppClass.appState
        // The preferences file where owned products are saved, keyed by sku with the purchase time
        // as the value.
        val saved = app.getSharedPreferences("some_pref_list", 0)
        assertFalse(billing.isProductPurchased("v2.apptheme.mint.1"))
        BillingClient.addTestPurchase(purchase("v2.pack.apptheme.1", ",\"acknowledged\":false"))
        // persistState() re-queries the purchases. The unacknowledged pack is acknowledged but not
        // consumed, so it stays in queryPurchases().
        billing.persistState()
        assertEquals(1, billing.billingClient.queryPurchases().size) // not consumed
        // Owning the pack makes its themes count as purchased, and lemon is saved with the
        // purchaseTime 1000 from purchase().
        assertTrue(billing.isProductPurchased("v2.apptheme.mint.1"))
        assertTrue(billing.isProductPurchased("v2.pack.apptheme.1"))
        assertFalse(billing.isProductPurchased("v2.function.calculator.1"))
        assertEquals(1000L, saved.getLong("v2.apptheme.lemon.1", 0L))

        // a tip grants nothing; voiding the purchases (developer settings, TaskDispatcher 16) consumes and forgets it
        BillingClient.addTestPurchase(purchase("v2.tys.one.1"))
        // A tip purchase is never reported as purchased.
        assertFalse(billing.isProductPurchased("v2.tys.one.1"))
        TaskDispatcher(16).onChoice(0)
        // After voiding, the tip is gone from purchasesBySku, but the pack still grants mint.
        assertFalse(billing.purchasesBySku.containsKey("v2.tys.one.1"))
        assertTrue(billing.isProductPurchased("v2.apptheme.mint.1"))

        // the store forgets the pack: the next re-query clears and unsaves it
        BillingClient.clearTestPurchases()
        // With the store empty, the re-query removes the pack, and the saved lemon entry reads
        // back as the default 0.
        billing.persistState()
        assertFalse(billing.isProductPurchased("v2.apptheme.mint.1"))
        assertEquals(0L, saved.getLong("v2.apptheme.lemon.1", 0L))

        // a running rewarded period opens paid features; an ended one does not
        val defaults = PreferenceManager.getDefaultSharedPreferences(app)
        // A RewardedUntil one minute ahead makes a paid feature available; one minute in the past
        // does not.
        defaults.edit().putLong("RewardedUntil", System.currentTimeMillis() + 60_000).commit()
        assertTrue(billing.isProductAvailable("v2.function.calculator.1"))
        defaults.edit().putLong("RewardedUntil", System.currentTimeMillis() - 60_000).commit()
        assertFalse(billing.isProductAvailable("v2.function.calculator.1"))
    }

    /** ShopForm navigation: back inside a group returns to the groups; in filter mode back cancels; the caller's title. */
    @Test
    fun shopBackAndTitleRules() {
        // Group 0 requested at start opens the product list, and back returns to the groups
        // without finishing.
        val form = shop(-1, 0) // a requested group opens it
        assertEquals(View.VISIBLE, form.mShopList.visibility)
        form.onBackPressed()
        assertEquals(View.VISIBLE, form.mGroupList.visibility)
        assertFalse(form.isFinishing)

        // Setting the static title before start makes the shop show that caller's title, with
        // three leading spaces.
        ShopForm.titleResId = R.string.gm_promo_code
        val filtered = shop(0, 0)
        assertEquals("   Промокод", filtered.supportActionBar!!.title.toString())
        // In filter mode, back cancels with RESULT_CANCELED and finishes.
        filtered.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filtered).resultCode)
        assertTrue(filtered.isFinishing)
    }
}
