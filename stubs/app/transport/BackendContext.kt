// Stand-in for com.google.android.datatransport.runtime.TransportContext (transport-runtime is not on the class path), not the real library.
package app.transport

import transport.Priority

class BackendContext(@JvmField val backendName: String?, @JvmField val extras: ByteArray?, @JvmField val priority: Priority?) {
    class Builder {
        private var backendName: String? = null
        var priority: Priority? = null
        var extras: ByteArray? = null

        fun setBackendName(name: String?): Builder {
            backendName = name
            return this
        }

        fun build() = BackendContext(backendName, extras, priority)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
