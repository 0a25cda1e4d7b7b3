/*
 * Receives billing's consume and acknowledge results. Only a successful consume (code 0) with kind
 * 9 changes anything. The sku's entry is removed from the manager's map before persistState, so
 * the saved state no longer holds it. A failed consume leaves the purchase recorded.
 */
package handlers

import app.billing.BillingManager
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener

/**
 * Play Billing answers: kind 3 = a purchase was acknowledged (nothing more to do); kind 9 = the
 * purchase of sku was consumed, so it is forgotten and the owned state saved again.
 */
class ConsumeListener(val kind: Int, val manager: BillingManager? = null, val sku: String? = null) :
    ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
        if (kind == 9 && result.responseCode == 0) {
            manager!!.purchasesBySku.remove(sku)
            manager.persistState()
        }
    }

    override fun onAcknowledgePurchaseResponse(result: BillingResult) {}
}
