package client.http

import io.ktor.client.utils.EmptyContent
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import io.ktor.util.Attributes
import io.ktor.util.appendAll
import io.ktor.util.putAll
import io.ktor.util.reflect.TypeInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * A class used to configure an HTTP request.
 *
 * @property url: an instance of [URLBuilder].
 * @property method: an instance of [HttpMethod] with a default value of [HttpMethod.Get].
 * @property headers: an instance of [HeadersBuilder].
 * @property body: an instance of [Any] the default is [EmptyContent].
 * @property executionContext an instance of [Job]
 */
public class HttpRequestBuilder {
    /**
     * Kept as a val so takeFrom copies into this same URLBuilder instead of replacing it.
     */
    public val url: URLBuilder = URLBuilder()
    public var method: HttpMethod = HttpMethod.Get

    public val headers: HeadersBuilder = HeadersBuilder()
    public var body: Any = EmptyContent
    /**
     * A new builder gets its own SupervisorJob as context; takeFrom overwrites it with the
     * source's context.
     */
    public var executionContext: Job = SupervisorJob()

    public val attributes: Attributes = Attributes()

    /**
     * Stores [bodyType] in [attributes], or removes the stored type when it is null.
     */
    public fun setBodyType(bodyType: TypeInfo?) {
        // Removing the key on null lets takeFrom clear a body type this builder already held when
        // the source has none.
        if (bodyType != null) {
            attributes.put(BodyTypeAttributeKeys.bodyTypeKey, bodyType)
        } else {
            attributes.remove(BodyTypeAttributeKeys.bodyTypeKey)
        }
    }

    /**
     * Copies the state of [builder] into this builder.
     */
    public fun takeFrom(builder: HttpRequestBuilder) {
        // The context, method and body are replaced outright, while headers and attributes below
        // are merged into what this builder already holds.
        this.executionContext = builder.executionContext
        this.method = builder.method
        this.body = builder.body
        // The body type is synced before the attribute merge, so a source without one still clears
        // it here.
        this.setBodyType(builder.attributes.getOrNull(BodyTypeAttributeKeys.bodyTypeKey))

        url.takeFrom(builder.url)
        // re-assigns the path segments through the setter
        url.encodedPathSegments = url.encodedPathSegments

        headers.appendAll(builder.headers)
        // Runs last; any key the source holds, the body type included, is written over the same
        // key here.
        attributes.putAll(builder.attributes)
    }
}
