package client.http

import reflect.TypeInfo
import util.AttributeKey

internal object BodyTypeAttributeKeys {
    /**
     * setBodyType and takeFrom in HttpRequestBuilder read and write the body type through this
     * key.
     */
    val bodyTypeKey = AttributeKey<TypeInfo>("BodyTypeAttributeKey")
}
