package app.auth

import android.os.Looper
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.tasks.Task
import app.serializers.AuthRequest
import entity.AuthResponse
import holder.StoragesHolder
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.reflect.typeOf
import u.x_2
import u.y_2

/**
 * The type held in value depends on the constructor and on kind, and each method casts value to
 * the type it expects. Calling a method on a holder of another kind throws ClassCastException.
 */
class TaggedHolder : E1.v_2, u.f0_2<u.q_2>, i1.q_2 {
    val kind: Int
    var value: Any? = null

    override fun a(): Boolean {
        return false
    }

    override fun b(start: u.q_2, end: u.q_2, velocity: u.q_2): Long {
        return (value as G2.i_2<u.q_2>).b(start, end, velocity)
    }

    override fun c(anchorBounds: f1.k_2, windowSize: Long, layoutDirection: f1.m_2, popupContentSize: Long): Long {
        // Anchor position shifted by the provided offset, packed as x in the high and y in the low 32 bits
        val offset = ((value as () -> Any?).invoke() as f1.j).a
        val x = p3.b.h(
            anchorBounds.a + (offset shr 32).toInt(),
            (popupContentSize shr 32).toInt(),
            (windowSize shr 32).toInt(),
            layoutDirection == f1.m_2.Ltr
        )
        val y = p3.b.h(
            anchorBounds.b + (offset and 0xffffffffL).toInt(),
            (popupContentSize and 0xffffffffL).toInt(),
            (windowSize and 0xffffffffL).toInt(),
            true
        )
        // y is masked so that a negative y does not sign-extend over x. For example, x=3 and y=-1
        // pack to 0x00000003FFFFFFFF.
        return (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)
    }

    override fun e(v: View?, insets: E1.F0_2): E1.F0_2 {
        val csl: CoordinatorLayout = value as CoordinatorLayout
        return if (csl.o != insets) {
            csl.o = insets
            val isTopSet = insets.d() > 0
            csl.p = isTopSet
            csl.setWillNotDraw(!isTopSet && csl.getBackground() == null)
            val coreInsets: E1.B0_2 = insets.a
            if (!coreInsets.n()) {
                var i = 0
                val count = csl.childCount
                while (i < count) {
                    val child = csl.getChildAt(i)
                    if (child.getFitsSystemWindows()) {
                        val lp = child.layoutParams as r1.d_2
                        if (lp.a != null) {
                            if (!coreInsets.n()) {
                                i++
                            } else {
                                break
                            }
                        } else {
                            i++
                        }
                    } else {
                        i++
                    }
                }
            }
            csl.requestLayout()
            insets
        } else {
            insets
        }
    }

    override fun f(playTime: Long, start: u.q_2, end: u.q_2, velocity: u.q_2): u.q_2 {
        return (value as G2.i_2<u.q_2>).f(playTime, start, end, velocity)
    }

    override fun o(playTime: Long, start: u.q_2, end: u.q_2, velocity: u.q_2): u.q_2 {
        return (value as G2.i_2<u.q_2>).o(playTime, start, end, velocity)
    }

    override fun q(start: u.q_2, end: u.q_2, velocity: u.q_2): u.q_2 {
        return (value as G2.i_2<u.q_2>).q(start, end, velocity)
    }

    fun translate(x: Float, y: Float) {
        (value as b5.c_2).z().h(x, y)
    }

    fun resizeRect(xTl: Float, yTl: Float, xBr: Float, yBr: Float) {
        val rs: b5.c_2 = value as b5.c_2

        val graphicsLayer: q0.n_2 = rs.z()
        // The size is stored as two float bit patterns. Both insets on each axis are subtracted,
        // so a width of 100 with xTl=10 and xBr=5 gives 85.
        val width: Float = (java.lang.Float.intBitsToFloat((rs.E() shr 32).toInt())) - (xBr + xTl)
        val height: Float = (java.lang.Float.intBitsToFloat((rs.E() and 4294967295).toInt())) - (yBr + yTl)
        // The negated form also rejects NaN, because any comparison with NaN is false.
        if (!(width >= 0.0f && height >= 0.0f)) {
            q0.x_2.a("Width and height must be greater than or equal to zero")
        }

        rs.R(
            (java.lang.Float.floatToRawIntBits(width).toLong() shl 32) or
                (java.lang.Float.floatToRawIntBits(height).toLong() and 4294967295)
        )
        graphicsLayer.h(xTl, yTl)
    }

    suspend fun authorize(request: AuthRequest?): AuthResponse {
        // JSON request to the "auth" endpoint
        val builder = h5.c_2()
        builder.b_2 = l5.t_2.c
        l5.C_2.b(builder.a_5, "auth")
        val contentType = l5.c_2.a.toString()
        val headers = builder.c
        headers.l(contentType)
        val values = headers.e("Content-Type")
        values.clear()
        values.add(contentType)
        // A null request sends o5.b.a as the body instead.
        if (request == null) {
            builder.d = o5.b.a
        } else {
            builder.d = request
        }
        // typeOf can fail at runtime, so the type info falls back to null rather than aborting the
        // request.
        builder.a(F5.a_2(AuthRequest::class, try { typeOf<AuthRequest>() } catch (e: Throwable) { null }))
        val response = StoragesHolder(9, builder, value as V4.d_2).execute() as i5.b
        return response.c().a(
            F5.a_2(AuthResponse::class, try { typeOf<AuthResponse>() } catch (e: Throwable) { null })
        ) as AuthResponse
    }

    fun mapAppSetIdError(taskObj: Task<*>): Task<*> {
        val task: G2.c_2 = value as G2.c_2
        // Only a failed, non-cancelled task whose exception is i3.d_2 is remapped. Any other task
        // is returned unchanged.
        if (taskObj.c()) {
            return taskObj
        }
        val isCanceled = (taskObj as A3.o_2<*>).d
        if (isCanceled) {
            return taskObj
        }
        val exception: Exception? = taskObj.a()
        if (exception is i3.d_2) {
            val statusCode: Int = exception.b.b_2
            // These codes are retried on the holder's executor, and the caller receives the
            // retry's task instead of the failed one.
            if (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) {
                val executorHolder = task.c as StoragesHolder
                val taskCompletionSource = A3.e_2<Any?>()
                (executorHolder.preferencesStorage as ExecutorService).execute(
                    A3.g_2(17, executorHolder, taskCompletionSource, false)
                )
                val appSetIdInfoTaskWithBackOff: Task<*> = taskCompletionSource.a

                return appSetIdInfoTaskWithBackOff
            } else if (statusCode == 43000) {
                val updatedException: java.lang.Exception =
                    Exception(
                        "Failed to get app set ID due to an internal error. Please try again later."
                    )

                val modifiedTaskWithError = A3.o_2<Any?>()
                modifiedTaskWithError.d(updatedException)
                return modifiedTaskWithError
            } else if (statusCode == 15) {
                val updatedException: java.lang.Exception =
                    Exception(
                        "The operation to get app set ID timed out. Please try again later."
                    )
                val modifiedTaskWithError = A3.o_2<Any?>()
                modifiedTaskWithError.d(updatedException)
                return modifiedTaskWithError
            }
        }
        return taskObj
    }

    fun completeAll() {
        val requestsQueue: Z.e_2<*> = value as Z.e_2<*>
        // Resume all suspended continuations here
        for (i in 0 until requestsQueue.d) {
            (requestsQueue.b[i] as y.f_2).b.resume(Unit)
        }
        // The queue is cleared only after every continuation has been resumed.
        requestsQueue.h()
    }

    fun applyTransform(pivotTLX: Float, pivotTLY: Float, size: Long) {
        val rs: b5.c_2 = value as b5.c_2

        val layer: q0.n_2 = rs.z()

        val pivotOffsetX: Float = java.lang.Float.intBitsToFloat((size shr 32).toInt())
        val pivotOffsetY: Float = java.lang.Float.intBitsToFloat((size and 4294967295).toInt())
        // d is applied about the offset point: translate to it, transform, then translate back.
        layer.h(pivotOffsetX, pivotOffsetY)
        layer.d(pivotTLX, pivotTLY)
        layer.h(-(pivotOffsetX), -(pivotOffsetY))
    }

    fun cancelRequests(e: CancellationException) {
        val requestsQueue: Z.e_2<*> = value as Z.e_2<*>
        val queueSize: Int = requestsQueue.d
        val continuations = arrayOfNulls<m6.j<*>>(queueSize)
        // Snapshot the continuations before cancelling them
        for (i in 0 until queueSize) {
            continuations[i] = ((requestsQueue.b[i] as y.f_2).b)
        }
        for (i in 0 until queueSize) {
            continuations[i]!!.a(e)
        }
        // After every continuation is cancelled the queue is expected to be empty, and anything
        // left is reported.
        if (requestsQueue.d != 0) {
            A.b.c("uncancelled requests present")
        }
    }

    operator fun get(localIndex: Int): x_2 {
        return when (kind) {
            // Kind 7 indexes the per-component array. Kind 8 returns its single y_2 whatever the
            // index.
            7 -> (value as Array<y_2>)[localIndex]
            8 -> this.value as y_2
            else -> this.value as x_2
        }
    }

    constructor(i: Int, value: Any?) : super() {
        this.kind = i
        this.value = value
    }

    constructor(density: f1.c_2) : super() {
        this.kind = 5
        val spec = I3.f_2(0)
        spec.a = t.g_2.a
        // The value scales linearly with density: a density of 2 gives about 103780.4.
        spec.b_2 = density.b() * 386.0878f * 160.0f * 0.84f
        this.value = spec
    }

    constructor(i: Int) : super() {
        this.kind = i
        when (i) {
            // Kind 11 leaves value null.
            11 -> return
            // The queue starts with 16 slots.
            15 -> this.value = Z.e_2(arrayOfNulls<y.f_2>(16))
            16 -> this.value = P6.d_2.n(Looper.getMainLooper())
            else -> this.value = (AtomicReference<Any?>(null))
        }
    }

    constructor(first: Float, second: Float, threshold: u.q_2?) : super() {
        kind = 10
        // With a threshold, each component gets its own y_2 (kind 7). Otherwise a single y_2 is
        // shared (kind 8).
        val animations = if (threshold != null) {
            TaggedHolder(threshold, first, second)
        } else {
            TaggedHolder(first, second)
        }
        this.value = G2.i_2<u.q_2>(animations)
    }

    constructor(vector: u.q_2, i: Float, length: Float) : super() {
        kind = 7
        // One y_2 per component of vector, with the threshold taken from that component.
        value = Array(vector.b()) { childIndex ->
            y_2(i, length, vector.a(childIndex))
        }
    }

    constructor(i: Float, length: Float) : super() {
        kind = 8
        // With no threshold given, a fixed 0.01 is used.
        value = y_2(i, length, 0.01f)
    }
}
