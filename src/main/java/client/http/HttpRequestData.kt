package client.http

import capability.ClientCapability
import content.OutgoingContent
import coroutines.HttpClientCallContext
import engine.CLIENT_CAPABILITIES_KEY
import http.Headers
import http.HttpMethod
import http.Url
import util.Attributes

/**
 *
 *  Request data
 *
 * @property url an instance of [Url].
 * @property method an instance of [HttpMethod].
 * @property headers an instance of [Headers].
 * @property body an instance of [OutgoingContent].
 * @property executionContext an instance of [HttpClientCallContext].
 * @property attributes an instance of [Attributes].
 */
public class HttpRequestData(
    public val url: Url,
    public val method: HttpMethod,
    public val headers: Headers,
    public val body: OutgoingContent,
    public val executionContext: HttpClientCallContext,
    public val attributes: Attributes
) {
    /**
     * Client's capabilities used for the request.
     */
    val capabilities: Set<Any> = attributes.takeOrNull(CLIENT_CAPABILITIES_KEY)?.keys ?: emptySet()

    /**
     * Returns the capability stored for [ClientCapability] or null if such capability is not found.
     */
    public fun getCapability(): Any? =
        attributes.takeOrNull(CLIENT_CAPABILITIES_KEY)?.get(ClientCapability)

    /**
     * Only url and method are printed; headers, body and attributes stay out of the string.
     */
    override fun toString(): String = "HttpRequestData(url=$url, method=$method)"
}
