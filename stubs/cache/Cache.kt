// Stand-in for kotlinx-serialization internals (ClassValueParametrizedCache and its slots; not on the class path), not the real library.
package cache

import serial.ValueSerializer
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

interface Invoker {
    fun invokeCached(type: KClass<*>, typeArgs: ArrayList<KType>): Result<ValueSerializer?>
}

class ClassCache {
    private val slots = ConcurrentHashMap<Class<*>, CacheSlot>()

    fun get(type: Class<*>): Any? = slots.getOrPut(type) { CacheSlot() }
}

class CacheSlot {
    @JvmField var ref: SoftReference<Any?> = SoftReference(null)
}

class CacheStore {
    @JvmField val entries = ConcurrentHashMap<List<CacheKey>, Result<ValueSerializer?>>()
}

data class CacheKey(val type: KType)
