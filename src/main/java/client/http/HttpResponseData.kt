package client.http

import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.util.date.GMTDate
import kotlin.coroutines.CoroutineContext

/**
 *
 *  Response data
 *
 * @property status is an instance of [HttpStatusCode].
 * @property requestTime is an instance of [GMTDate] of request
 * @property headers is an instance of [Headers].
 * @property version is an instance of [HttpProtocolVersion].
 * @property body is an instance of [Any].
 * @property callContext is an instance of [CoroutineContext].
 */
public class HttpResponseData(
    public val status: HttpStatusCode,
    public val requestTime: GMTDate,
    public val headers: Headers,
    public val version: HttpProtocolVersion,
    public val body: Any,
    public val callContext: CoroutineContext,
) {
    /**
     * Stamped once, when this object is constructed, and never updated afterwards.
     */
    public val responseTime: GMTDate = GMTDate(null)

    /**
     * Only the status is printed; headers and body are left out.
     */
    override fun toString(): String = "HttpResponseData=(statusCode=$status)"
}
