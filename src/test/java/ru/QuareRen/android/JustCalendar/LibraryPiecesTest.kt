/*
 * Exercises small library pieces under Robolectric, each test building its inputs directly and
 * checking the results with JUnit assertions, with no state shared between tests. Sequence
 * helpers, Uuid, an observable delegate, ktor request and response data, a Binder proxy and stub
 * pair, a priority mapping, a view-model store and a styleable attribute array are each driven
 * only through their public calls. Only the Binder test passes data between objects: the proxy
 * writes a Parcel that the stub's onTransact reads and answers in the same process.
 */
package ru.QuareRen.android.JustCalendar

import android.os.Bundle
import android.os.Parcel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.observable.ObservableProperty
import app.priority.PriorityMapping
import app.state.ResolverState
import app.viewmodel.StoreViewModel
import attrs.StyleableAttrs
import client.http.HttpRequestBuilder
import client.http.HttpRequestData
import client.http.HttpResponseData
import engine.CLIENT_CAPABILITIES_KEY
import io.ktor.client.engine.HttpClientEngineCapability
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.http.headersOf
import io.ktor.http.takeFrom
import io.ktor.util.AttributeKey
import io.ktor.util.Attributes
import io.ktor.util.date.GMTDate
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import referrer.InstallReferrerProxy
import referrer.InstallReferrerStub
import com.google.android.datatransport.Priority
import util.sequence.MatchSequence
import util.sequence.asSequence
import util.sequence.drop
import util.sequence.filter
import util.sequence.flatMap
import util.sequence.joinToString
import util.sequence.map
import util.sequence.mapNotNull
import util.sequence.toList
import util.sequence.toSet
import uuid.Uuid
import java.io.InputStream
import kotlin.reflect.KProperty

/** J29 (ktor pieces), J31 (install referrer Binder), J32 (sequences, Uuid, observable, priority), J33 (StoreViewModel, StyleableAttrs). */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun sequences() {
        // The sequence is typed Any? so the same object can be passed to drop, and the zero-count
        // case expects that identical object back rather than a wrapper.
        val nums = sequenceOf<Any?>(1, 2, 3, 4, 5)
        assertEquals(listOf(3, 4, 5), drop(nums, 2).toList())
        assertSame(nums, drop(nums, 0))
        // A negative count is rejected with IllegalArgumentException instead of being treated as
        // zero.
        assertThrows(IllegalArgumentException::class.java) { drop(nums, -1) }
        // The empty string contributes no elements, so "ab", "", "c" flatten to exactly a, b, c.
        assertEquals(listOf('a', 'b', 'c'), flatMap(sequenceOf("ab", "", "c")) { (it as String).toList() }.toList())
        assertEquals(listOf(2, 4), filter(sequenceOf(1, 2, 3, 4)) { it % 2 == 0 }.toList())
        assertEquals(listOf(1, 3), mapNotNull(sequenceOf("1", "x", "3")) { it.toIntOrNull() }.toList())
        // toSet keeps first-seen order and drops later duplicates: 3, 1, 3, 2 becomes 3, 1, 2.
        assertEquals(listOf(3, 1, 2), sequenceOf(3, 1, 3, 2).toSet().toList())
        // With limit 2 only the first two elements are joined and the rest becomes "..." after the
        // default ", " separator; in the next line the limit equals the size, so all three print
        // with no marker.
        assertEquals("a, b, ...", sequenceOf("a", "b", "c").joinToString(limit = 2))
        assertEquals("<a|b|c>", sequenceOf("a", "b", "c").joinToString("|", "<", ">", limit = 3))
        assertEquals("2-4", map(sequenceOf(1, 2)) { it * 2 }.joinToString("-"))
        // split at ',' by a (text, from) -> (index, length) generator; the empty piece stays
        val text = "a,b,,c"
        // The generator returns the index and length of the next comma from a start offset, or
        // null when none remain; for "a,b,,c" the commas at 1, 3 and 4 yield ranges for a, b, an
        // empty piece and c, each read back as an IntRange over text.
        val parts = MatchSequence(text) { s, from -> s.indexOf(',', from).takeIf { it >= 0 }?.let { Pair(it, 1) } }
        assertEquals(listOf("a", "b", "", "c"), parts.toList().map { text.substring(it as IntRange) })
        val digits = Regex("\\d")
        // This form takes a seed giving the first match and a step giving the next, stopping when
        // the step yields null: in "a1b2" the seed finds 1, next() finds 2, then null ends it.
        assertEquals(listOf("1", "2"), MatchSequence({ digits.find("a1b2") }, { it.next() }).toList().map { (it as MatchResult).value })
        // A sequence over an iterator can be consumed only once; the second toList throws
        // IllegalStateException.
        val once = listOf(1).iterator().asSequence()
        assertEquals(listOf(1), once.toList())
        assertThrows(IllegalStateException::class.java) { once.toList() }
    }

    @Test
    fun uuidTextAndOrder() {
        // The unsigned literal is reinterpreted as a negative Long, yet toString still prints both
        // halves as unsigned hex in 8-4-4-4-12 groups.
        val id = Uuid(0x0123456789abcdefL, 0xfedcba9876543210uL.toLong())
        assertEquals("01234567-89ab-cdef-fedc-ba9876543210", id.toString())
        assertEquals("00000000-0000-0000-0000-000000000000", Uuid.NIL.toString())
        assertEquals(Uuid(0x0123456789abcdefL, 0xfedcba9876543210uL.toLong()), id)
        // Equal halves must give equal hash codes, so a Uuid rebuilt from mostSigBits and
        // leastSigBits hashes like the original.
        assertEquals(id.hashCode(), Uuid(id.mostSigBits, id.leastSigBits).hashCode())
        // halves compare unsigned: all ones sorts after 0, the high half first
        assertEquals(listOf(Uuid.NIL, Uuid(0, -1), Uuid(1, 0), Uuid(-1, 0)),
            listOf(Uuid(-1, 0), Uuid(1, 0), Uuid.NIL, Uuid(0, -1)).sorted())
    }

    @Test
    fun observablePropertyVetoesAndReports() {
        val log = ArrayList<String>()
        // beforeChange runs first; returning false vetoes the write and afterChange is then
        // skipped.
        val delegate = object : ObservableProperty<Int>(1) {
            override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = newValue >= 0
            override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
                log.add("${property.name}:$oldValue->$newValue")
            }
        }
        var count by delegate
        count = 5
        // -1 fails the newValue >= 0 check, so count stays 5 and no second log entry appears.
        count = -1
        assertEquals(5, count)
        assertEquals(listOf("count:1->5"), log)
    }

    @Test
    fun ktorRequestAndResponsePieces() {
        // The test expects a key of this name to reach the body type that setBodyType stored on
        // the builder.
        val bodyTypeKey = AttributeKey<TypeInfo>("BodyTypeAttributeKey")
        val source = HttpRequestBuilder()
        source.method = HttpMethod.Post
        source.url.takeFrom("http://127.0.0.1:8765/api/auth?x=1")
        source.headers.append("X-A", "1")
        source.body = "payload"
        source.setBodyType(typeInfo<String>())
        val copy = HttpRequestBuilder()
        copy.headers.append("X-B", "2")
        copy.setBodyType(typeInfo<Int>())
        // takeFrom replaces method, url, body and body type with the source's, but merges headers,
        // so X-B added to copy survives beside X-A.
        copy.takeFrom(source)
        assertEquals(HttpMethod.Post, copy.method)
        assertEquals("http://127.0.0.1:8765/api/auth?x=1", copy.url.buildString())
        assertEquals(listOf("1", "2"), listOf(copy.headers["X-A"], copy.headers["X-B"]))
        assertEquals("payload", copy.body)
        // The execution context is shared by reference, not copied, so both builders hold the same
        // Job.
        assertSame(source.executionContext, copy.executionContext)
        assertEquals(typeInfo<String>(), copy.attributes[bodyTypeKey])
        copy.takeFrom(HttpRequestBuilder()) // a source without a body type clears it
        assertNull(copy.attributes.getOrNull(bodyTypeKey))

        val attributes = Attributes()
        // Capabilities live in the request attributes under CLIENT_CAPABILITIES_KEY as a map from
        // capability to its configuration; getCapability reads a value and capabilities is the key
        // set.
        attributes.put(CLIENT_CAPABILITIES_KEY, mutableMapOf<HttpClientEngineCapability<*>, Any>(HttpTimeoutCapability to "timeouts"))
        val request = HttpRequestData(Url("http://127.0.0.1/x"), HttpMethod.Get, headersOf(), EmptyContent, Job(), attributes)
        assertEquals("timeouts", request.getCapability(HttpTimeoutCapability))
        assertEquals(setOf<Any>(HttpTimeoutCapability), request.capabilities)
        // Without that map in the attributes, capabilities is an empty set rather than an error.
        assertEquals(emptySet<Any>(), HttpRequestData(Url("http://h/"), HttpMethod.Get, headersOf(), EmptyContent, Job(), Attributes()).capabilities)
        assertTrue(request.toString().startsWith("HttpRequestData(url=http://127.0.0.1/x, method="))

        val start = GMTDate()
        val response = HttpResponseData(HttpStatusCode.OK, start, headersOf(), HttpProtocolVersion.HTTP_1_1, "body", Job())
        // toString shows only the status code, in exactly this form.
        assertEquals("HttpResponseData=(statusCode=200 OK)", response.toString())
        // The test requires only that responseTime does not precede the date taken before
        // construction.
        assertTrue(response.responseTime >= start)

        val ignored = ResolverState().ignoredTypes
        assertTrue(ignored.containsAll(listOf(String::class, ByteArray::class, HttpStatusCode::class, InputStream::class)))
    }

    @Test
    fun installReferrerProxyTalksToStub() {
        // The stub is its own Binder, so the proxy's transact reaches this onTransact in-process
        // and the proxy's parcel layout is checked against this hand-written reading.
        val service = object : InstallReferrerStub() {
            override fun getInstallReferrer(clientParams: Bundle): Bundle? =
                clientParams.getString("package_name")?.let { Bundle().apply { putString("install_referrer", "utm_source=$it") } }
            override fun asBinder() = this
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Other transaction codes go to the base class.
                if (code != TRANSACTION_getInstallReferrer) return super.onTransact(code, data, reply, flags)
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
                // A leading int flags whether a Bundle follows: 0 means none was sent and an empty
                // Bundle is used; the reply uses the same flag form.
                val params = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else Bundle()
                val result = getInstallReferrer(params)
                // writeNoException must come before the payload because the proxy reads the
                // exception header first.
                reply!!.writeNoException()
                if (result == null) reply.writeInt(0) else { reply.writeInt(1); result.writeToParcel(reply, 0) }
                return true
            }
        }
        val proxy = InstallReferrerProxy(service)
        assertSame(service, proxy.asBinder())
        val answer = proxy.getInstallReferrer(Bundle().apply { putString("package_name", "ru.QuareRen.android.JustCalendar") })
        assertEquals("utm_source=ru.QuareRen.android.JustCalendar", answer!!.getString("install_referrer"))
        // Without package_name the service returns null, sent as flag 0, which the proxy turns
        // back into null.
        assertNull(proxy.getInstallReferrer(Bundle()))
    }

    @Test
    fun priorityMappingBothWays() {
        // Values 0, 1 and 2 give DEFAULT, VERY_LOW and HIGHEST; toValue is the inverse, so the
        // constants in declaration order give 0, 1, 2.
        assertEquals(listOf(Priority.DEFAULT, Priority.VERY_LOW, Priority.HIGHEST), (0..2).map { PriorityMapping.fromValue(it) })
        assertEquals(listOf(0, 1, 2), Priority.values().map { PriorityMapping.toValue(it) })
        // An unmapped value throws with a message naming it; on the reverse side null fails with
        // IllegalStateException.
        assertEquals("Unknown Priority for value 3", assertThrows(IllegalArgumentException::class.java) { PriorityMapping.fromValue(3) }.message)
        assertThrows(IllegalStateException::class.java) { PriorityMapping.toValue(null) }
    }

    @Test
    fun storeViewModelLivesInItsStore() {
        val store = ViewModelStore()
        // The same store and factory return the cached instance; after clear the store forgets it
        // and the next get creates a new model.
        val model = ViewModelProvider(store, StoreViewModel.factory).get(StoreViewModel::class.java)
        assertSame(model, ViewModelProvider(store, StoreViewModel.factory).get(StoreViewModel::class.java))
        store.clear() // onCleared on an empty store
        // The model's own store is still empty after onCleared has run.
        assertEquals(0, model.store.size())
        assertNotSame(model, ViewModelProvider(store, StoreViewModel.factory).get(StoreViewModel::class.java))
    }

    @Test
    fun styleableAttrsReadRecyclerViewAttrs() {
        // Attribute values are given as strings and parsed by each attribute's declared format:
        // "3" as an integer, "true" as a boolean.
        val set = Robolectric.buildAttributeSet().addAttribute(R.attr.spanCount, "3").addAttribute(R.attr.stackFromEnd, "true").build()
        val read = RuntimeEnvironment.getApplication().obtainStyledAttributes(set, StyleableAttrs.attributes)
        // 10 and 11 are the positions of spanCount and stackFromEnd within
        // StyleableAttrs.attributes, so they must follow that array's order; the defaults -1 and
        // false would show an attribute that was not read.
        assertEquals(listOf(3, true), listOf(read.getInt(10, -1), read.getBoolean(11, false)))
        read.recycle()
    }
}
