// Stand-in for Google Play Billing, not the real library: ConsumeParams / AcknowledgePurchaseParams (renamed params.ConsumeParams; kind 1 acknowledge, 2 consume), the purchase token to settle.
package params

class ConsumeParams(val kind: Int) {
    var purchaseToken: String? = null
}
