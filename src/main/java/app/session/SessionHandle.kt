/*
 * Holds an attribute key, a config and an optional client-plugin builder callback; close runs
 * onClose, which by default does nothing.
 */
package app.session

import io.ktor.client.plugins.api.ClientPluginBuilder
import io.ktor.util.AttributeKey
import java.io.Closeable

class SessionHandle(val key: AttributeKey<Any>, val config: Any, val callback: (ClientPluginBuilder<Any>.() -> Unit)?) : Closeable {

    var onClose: () -> Unit = {}

    override fun close() {
        onClose()
    }
}
