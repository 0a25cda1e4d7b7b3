// Stand-in for io.appmetrica.analytics:analytics-core-api FunctionWithThrowable (not on the class path), not the real library.
package io.appmetrica.analytics.coreapi.internal.backport

interface FunctionWithThrowable<T, R> {
    @Throws(Throwable::class)
    fun apply(input: T): R
}
