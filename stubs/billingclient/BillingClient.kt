// Stand-in for Google Play Billing, not the real library: BillingClient and its Builder (renamed billingclient.*). There is no Play store: it connects at once and answers unpaid (no purchases); only a test's own call to addTestPurchase puts a purchase in its store.
package billingclient

import android.content.Context
import callbacks.ExecutorConfig
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import params.ConsumeParams

class BillingClient(val context: Context, val listener: PurchasesUpdatedListener?) {
    init {
        live = this
    }

    /**
     * The OK reaches the listener before startConnection returns; Play Billing answers later, once
     * its service is bound.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        stateListener.onBillingSetupFinished(BillingResult(0))
    }

    /** The owned purchases (as the old queryPurchases(INAPP)): only those a test added. */
    fun queryPurchases(): List<Purchase> = ArrayList(store)

    fun acknowledgePurchase(params: ConsumeParams, ackListener: AcknowledgePurchaseResponseListener) {
        ackListener.onAcknowledgePurchaseResponse(BillingResult(0))
    }

    /**
     * An unknown token still gets OK here; Play Billing answers ITEM_NOT_OWNED instead.
     */
    fun consumeAsync(params: ConsumeParams, consumeListener: ConsumeResponseListener) {
        store.removeAll { it.purchaseToken == params.purchaseToken }
        consumeListener.onConsumeResponse(BillingResult(0), params.purchaseToken ?: "")
    }

    companion object {
        private val store = ArrayList<Purchase>()
        private var live: BillingClient? = null

        /** TEST HOOK, for tests only: the store now holds this purchase and the live client reports it. */
        @JvmStatic
        fun addTestPurchase(purchase: Purchase) {
            store.add(purchase)
            live?.listener?.onPurchasesUpdated(BillingResult(0), listOf(purchase))
        }

        /** TEST HOOK, for tests only: the store is empty again. */
        @JvmStatic
        fun clearTestPurchases() {
            store.clear()
        }
    }
}

class BillingClientBuilder(val context: Context) {
    var listener: PurchasesUpdatedListener? = null
    var executorConfig: ExecutorConfig? = null

    fun build(): BillingClient = BillingClient(context, listener)
}
