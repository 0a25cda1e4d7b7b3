package client.http

import util.AttributeKey

internal object ResponseAdapterAttributeKeys {
    /**
     * This one key instance is what every read and write of the response adapter must use.
     */
    val responseAdapterKey = AttributeKey<ResponseAdapter>("ResponseAdapterAttributeKey")
}
