/*
 * One listener class covers four unrelated callback roles, fixed by kind when it is built. Each
 * callback casts owner to the type its kind implies, so an instance must only be registered where
 * its own kind's callbacks arrive; any other cast throws ClassCastException. Banner results switch
 * the ad view's visibility, and a successful billing setup calls the manager's persistState.
 * onChanged applies the shop's filter again and refreshes its expiry text.
 */
package billing

import ads.BannerAdHolder
import android.view.View
import app.billing.BillingManager
import calendar.view.CalendarEventListener
import calendar.view.EventType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.common.AdRequestError
import ru.QuareRen.android.JustCalendar.Activities.ShopForm

/**
 * Shared listener; kind selects the role and the type of owner: 6 banner events (BannerAdHolder),
 * 9 calendar view (CalendarForm, which JustCalendarView reads through owner), 10 shop refresh
 * (ShopForm), 27 billing connection (BillingManager).
 */
class BillingListener(@JvmField val kind: Int, @JvmField val owner: Any?) :
    CalendarEventListener, BannerAdEventListener, BillingClientStateListener {

    // Kind 9: the side menu reports to CalendarListener; the calendar view only reads owner.
    override fun onViewModeChanged(mode: Int, type: EventType?) {}

    // Kind 10: the purchases changed while the shop is shown.
    fun onChanged() {
        val form = owner as ShopForm
        // An explicit category filter wins; -1 means none is set, and then the shop's current
        // group index is used as the filter.
        form.shopAdapter?.setFilter(if (form.filterCategory != -1) form.filterCategory else form.groupIndex)
        form.updateExpiryText()
    }

    // Kind 6: the banner takes its place only once an ad has loaded.
    override fun onAdLoaded() {
        (owner as BannerAdHolder).adView.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        (owner as BannerAdHolder).adView.visibility = View.GONE
    }

    // Kind 27: once connected, the owned purchases are queried again.
    override fun onBillingSetupFinished(result: BillingResult) {
        // Response code 0 is BillingClient's OK; any other code does nothing, so the manager's
        // state stays as it was.
        if (result.responseCode == 0) (owner as BillingManager).persistState()
    }

    override fun onBillingServiceDisconnected() {}
}
