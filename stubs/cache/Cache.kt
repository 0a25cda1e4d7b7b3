// Stand-in for kotlinx-serialization internals (ClassValueParametrizedCache and its slots: internal in the served library), not the real library.
package cache

import kotlinx.serialization.KSerializer
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

interface Invoker {
    fun invokeCached(type: KClass<*>, typeArgs: ArrayList<KType>): Result<KSerializer<*>?>
}

class ClassCache {
    private val slots = ConcurrentHashMap<Class<*>, CacheSlot>()

    fun get(type: Class<*>): Any? = slots.getOrPut(type) { CacheSlot() }
}

class CacheSlot {
    @JvmField var ref: SoftReference<Any?> = SoftReference(null)
}

class CacheStore {
    @JvmField val entries = ConcurrentHashMap<List<CacheKey>, Result<KSerializer<*>?>>()
}

data class CacheKey(val type: KType)
