// Stand-in for Google Play Billing, not the real library: a BillingClient.Builder option (renamed callbacks.ExecutorConfig) that only keeps its kind.
package callbacks

class ExecutorConfig(val kind: Int)
