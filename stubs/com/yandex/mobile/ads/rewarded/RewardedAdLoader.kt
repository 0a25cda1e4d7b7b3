// Stand-in for the Yandex Mobile Ads SDK, not the real library: rewarded ads. There is no ad network here: every load fails with "no ad", so no ad is shown and no reward is ever granted.
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError

class RewardedAdLoader(context: Context) {
    private var listener: RewardedAdLoadListener? = null

    fun setAdLoadListener(listener: RewardedAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: AdRequestConfiguration) {
        // The failure reaches the listener before loadAd returns; the SDK reports a load later.
        listener?.onAdFailedToLoad(AdRequestError(4, "No ad to show"))
    }
}

interface RewardedAdLoadListener {
    fun onAdLoaded(rewardedAd: RewardedAd)

    fun onAdFailedToLoad(error: AdRequestError)
}

interface RewardedAd {
    fun setAdEventListener(listener: RewardedAdEventListener?)

    fun show(activity: Activity)
}

interface RewardedAdEventListener {
    fun onRewarded(reward: Reward)
}

interface Reward
