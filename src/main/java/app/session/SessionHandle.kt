package app.session

import callbacks.SessionCallback
import keys.AttributeKey
import java.io.Closeable

/**
 * close() only runs onClose, which is a no-op until assigned; closing twice runs it twice.
 */
class SessionHandle(val key: AttributeKey<Any>, val config: Any, val callback: SessionCallback?) : Closeable {

    var onClose: () -> Unit = {}

    override fun close() {
        onClose()
    }
}
