package client.http

import engine.CLIENT_CAPABILITIES_KEY
import io.ktor.client.engine.HttpClientEngineCapability
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import io.ktor.util.Attributes
import kotlinx.coroutines.Job

/**
 *
 *  Request data
 *
 * @property url an instance of [Url].
 * @property method an instance of [HttpMethod].
 * @property headers an instance of [Headers].
 * @property body an instance of [OutgoingContent].
 * @property executionContext an instance of [Job].
 * @property attributes an instance of [Attributes].
 */
public class HttpRequestData(
    public val url: Url,
    public val method: HttpMethod,
    public val headers: Headers,
    public val body: OutgoingContent,
    public val executionContext: Job,
    public val attributes: Attributes
) {
    /**
     * Client's capabilities used for the request.
     */
    val capabilities: Set<Any> = attributes.getOrNull(CLIENT_CAPABILITIES_KEY)?.keys ?: emptySet()

    /**
     * Returns the capability stored for [key] or null if such capability is not found.
     */
    public fun getCapability(key: HttpClientEngineCapability<*>): Any? =
        attributes.getOrNull(CLIENT_CAPABILITIES_KEY)?.get(key)

    /**
     * Only url and method are printed; headers, body and attributes stay out of the string.
     */
    override fun toString(): String = "HttpRequestData(url=$url, method=$method)"
}
