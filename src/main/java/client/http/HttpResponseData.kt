package client.http

import context.CallContext
import date.GMTDate
import date.gmtDate
import http.Headers
import http.HttpProtocolVersion
import http.HttpStatusCode

/**
 *
 *  Response data
 *
 * @property status is an instance of [HttpStatusCode].
 * @property requestTime is an instance of [GMTDate] of request
 * @property headers is an instance of [Headers].
 * @property version is an instance of [HttpProtocolVersion].
 * @property body is an instance of [Any].
 * @property callContext is an instance of [CallContext].
 */
public class HttpResponseData(
    public val status: HttpStatusCode,
    public val requestTime: GMTDate,
    public val headers: Headers,
    public val version: HttpProtocolVersion,
    public val body: Any,
    public val callContext: CallContext,
) {
    /**
     * Stamped once, when this object is constructed, and never updated afterwards.
     */
    public val responseTime: GMTDate = gmtDate(null)

    /**
     * Only the status is printed; headers and body are left out.
     */
    override fun toString(): String = "HttpResponseData=(statusCode=$status)"
}
