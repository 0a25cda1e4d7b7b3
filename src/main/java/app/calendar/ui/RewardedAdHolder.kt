/*
 * Loads a rewarded ad and shows it on the shop screen as soon as it arrives. The same holder
 * listens to the loader for load results and to the shown ad for its events. A reward pushes the
 * "RewardedUntil" preference three days past the later of now and the current end, then the shop
 * redraws its expiry text. A failed load only shows a long toast.
 */
package app.calendar.ui

import android.preference.PreferenceManager
import android.widget.Toast
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import ru.QuareRen.android.JustCalendar.Activities.ShopForm
import ru.QuareRen.android.JustCalendar.AppClass

/**
 * The shop's rewarded ad (ShopClickListener 1 loads it): a loaded ad is shown, and its reward adds
 * 3 days to the rewarded period ("RewardedUntil", read by AppCalendarConfig).
 */
class RewardedAdHolder(val form: ShopForm, val adUnitId: String) : RewardedAdLoadListener, RewardedAdEventListener {
    val loader = RewardedAdLoader(form)

    init {
        // Registering the holder here sends onAdLoaded and onAdFailedToLoad for every load started
        // on loader to this holder.
        loader.setAdLoadListener(this)
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        rewardedAd.setAdEventListener(this)
        rewardedAd.show(form)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        Toast.makeText(form, "Нет рекламы для показа. Попробуйте позже.", Toast.LENGTH_LONG).show()
    }

    @Suppress("DEPRECATION")
    override fun onRewarded(reward: Reward) {
        // Starting from the later of now and the stored end keeps unused time: with 2 days left
        // the new end is 5 days away. An absent period (null, taken as 0) or an expired one starts
        // from now.
        val from = maxOf(System.currentTimeMillis(), AppClass.rewardManager.expiryTime ?: 0L)
        // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which is three days; the last factor is a
        // Long, so the multiplication finishes in Long.
        PreferenceManager.getDefaultSharedPreferences(form).edit()
            .putLong("RewardedUntil", from + 3 * 24 * 60 * 60 * 1000L).apply()
        form.updateExpiryText()
    }
}
