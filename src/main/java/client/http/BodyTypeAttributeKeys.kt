/*
 * Holds the attribute key HttpRequestBuilder.setBodyType uses to store the body's TypeInfo.
 */
package client.http

import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo

internal object BodyTypeAttributeKeys {
    val bodyTypeKey = AttributeKey<TypeInfo>("BodyTypeAttributeKey")
}
