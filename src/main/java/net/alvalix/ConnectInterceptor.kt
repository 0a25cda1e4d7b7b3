/*
 * Opens the connection for an HTTP call and hands the rest of the chain an exchange bound to it.
 * It first checks, under the call's lock, that the call still accepts exchanges and has no open
 * bodies. It then gets a healthy connection and codec from the call's ExchangeFinder, records any
 * failure there before rethrowing it, and stores a new CallExchange on the call. Finally it marks
 * both bodies open and proceeds with a chain copy that carries the exchange.
 */
package net.alvalix

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.http.ExchangeCodec
import okhttp3.internal.http.RealInterceptorChain
import shared.CallExchange
import java.io.IOException

/**
 * Opens a connection to the target server and proceeds to the next interceptor.
 */
object ConnectInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val call = realChain.call
        synchronized(call) {
            check(call.expectMoreExchanges) { "released" }
            check(!call.responseBodyOpen)
            check(!call.requestBodyOpen)
        }

        val exchangeFinder: ExchangeFinder = call.exchangeFinder!!
        val client: OkHttpClient = call.client

        val exchangeCodec: ExchangeCodec = try {
            exchangeFinder.findHealthyConnection(
                realChain.connectTimeoutMillis,
                realChain.readTimeoutMillis,
                realChain.writeTimeoutMillis,
                client.retryOnConnectionFailure,
                realChain.request.method != "GET"
            ).newCodec(client, realChain)
        } catch (e: RouteException) {
            exchangeFinder.trackFailure(e.lastConnectException)
            throw e
        } catch (e: IOException) {
            exchangeFinder.trackFailure(e)
            // A plain IOException is rethrown as a RouteException after the failure is recorded,
            // so callers see one exception type.
            throw RouteException(e)
        }

        val exchange = CallExchange()
        exchange.call = call
        exchange.finder = exchangeFinder
        exchange.codec = exchangeCodec
        exchange.connection = exchangeCodec.connection
        call.interceptorScopedExchange = exchange
        call.exchange = exchange

        synchronized(call) {
            call.requestBodyOpen = true
            call.responseBodyOpen = true
        }
        // Cancellation is checked only after the exchange is attached, so the call's cleanup finds
        // it.
        if (call.canceled) throw IOException("Canceled")

        return realChain.copy(
            exchange = exchange
        ).proceed(realChain.request)
    }
}
