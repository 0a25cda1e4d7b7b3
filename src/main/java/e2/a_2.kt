package e2

import G2.r_2
import P6.l_2
import android.content.res.AssetManager
import android.os.Build
import c.i_2
import f1.q_2
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign
import m6.C_2
import x2.A_2
import y.C0_2
import y.O_2
import y.P_2
import y.U_2
import y.W_2
import y.Y_2
import y.a0_2
import y.b0_2
import y.z0_2

/**
 * Holds either drag-fling state (first constructor) or profile-writing state
 * (second constructor); both share the same fields.
 */
class a_2 {
    /** True while [h] runs a fling. */
    @JvmField
    var a: Boolean = false

    /** Scroll logic, or the executor for profile writing. */
    @JvmField
    val b: Any?

    @JvmField
    val c: Any?

    @JvmField
    var g: Any? = null

    /** Channel of drag events, or the profile file. */
    @JvmField
    val f: Any?

    /** Callback run when a fling stops, or the profile version bytes. */
    @JvmField
    val d: Serializable?

    @JvmField
    var e: Any? = null

    /** Velocity tracker for drag events. */
    @JvmField
    var h: Any? = null

    constructor(logic: C0_2, state: q7.c_2, onStopped: f0.d_2, config: f1.c_2) {
        this.b = logic
        this.c = state
        this.d = onStopped
        this.e = config
        f = A_2.a(Int.MAX_VALUE, 6, null)
        h = r_2(13)
    }

    /**
     * This constructor leaves e and h null, so g and the companion fling methods need an instance
     * built with the first constructor.
     */
    constructor(assets: AssetManager, executor: Executor, diagnostics: c_2, name: String, file: File) {
        a = false
        this.b = executor
        this.c = diagnostics
        this.g = name
        this.f = file
        val sdk = Build.VERSION.SDK_INT
        // Version bytes depend on the platform version
        val version: ByteArray? = if (sdk >= 31) {
            d_2.d
        } else {
            when (sdk) {
                24, 25 -> d_2.h
                26 -> d_2.g
                27 -> d_2.f
                28, 29, 30 -> d_2.e
                else -> null
            }
        }
        this.d = version
    }

    /** Converts a velocity through the scroll logic of [scrollScope]. */
    fun c(scrollScope: z0_2, velocity: Float): Float {
        val logic = b as C0_2
        val delta = logic.h(logic.d(velocity))
        val scrollLogic = scrollScope.a
        return logic.g(logic.e(scrollLogic.c(scrollLogic.k, delta, 1)))
    }

    @Throws(IOException::class)
    fun d(assets: AssetManager, fileName: String): FileInputStream? {
        // Only FileNotFoundException is caught and turned into null. Other IOExceptions reach the
        // caller.
        try {
            return assets.openFd(fileName).createInputStream()
        } catch (ex: FileNotFoundException) {
            val msg = ex.message
            // A "compressed" message is reported to diagnostics before returning null. Other
            // missing-file cases return null silently.
            if (msg != null && msg.contains("compressed")) {
                (c as c_2).g()
            }
            return null
        }
    }

    /** Posts a result code with its data to the executor. */
    fun e(code: Int, data: Serializable?) {
        (b as Executor).execute(i_2(code, 2, this, data))
    }

    /** Adds the position of [event] to the velocity tracker. */
    fun g(event: P_2) {
        val time = event.b
        val tracker = h as r_2
        val position = event.a
        // The position packs two floats into one long: x in the high 32 bits, y in the low. For
        // example, x = 1.0f and y = 2.0f give 0x3F80000040000000.
        val x = Float.fromBits((position shr 32).toInt())
        (tracker.b_2 as D0.c_2).a(time, x)
        val y = Float.fromBits((position and 0xffffffffL).toInt())
        (tracker.c as D0.c_2).a(time, y)
    }

    /** Runs [block] within a new coroutine scope while [a] is set. */
    suspend fun h(logic: C0_2, block: U_2) {
        // Set before the scope starts and cleared once it returns, is cancelled or throws.
        a = true
        try {
            suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                val scope = m6.C0_2(cont.context, cont, 0)
                c6.a_2.S(scope, true, scope, a0_2(logic, block, null))
            }
        } finally {
            a = false
        }
    }

    companion object {
        /**
         * Flings from [start] (merged with pending drag events) and then
         * reports the final velocity to the stop callback.
         */
        @JvmStatic
        suspend fun a(animator: a_2, logic: C0_2, start: P_2, flingVelocity: Float, maxVelocity: Float) {
            val dragEvent = Ref.ObjectRef<P_2>()
            dragEvent.element = start
            animator.g(start)
            // Queued drag events are merged into the start event first, so the first remaining
            // offset covers all movement so far.
            val pending = f(animator.f as o6.g_2)
            if (pending != null) {
                animator.g(pending)
                dragEvent.element = dragEvent.element.a(pending)
            }
            val remaining = Ref.FloatRef()
            remaining.element = logic.g(logic.e(dragEvent.element.a))
            // Returning here skips both the fling and the stop callback.
            if (O_2.a(remaining.element)) {
                return
            }
            val animationState = Ref.ObjectRef<Any?>()
            animationState.element = u.d_2.a(0.0f, 30)
            animator.h(
                logic,
                U_2(remaining, animationState, dragEvent, flingVelocity, animator, maxVelocity, logic, null)
            )
            val tracker = animator.h as r_2
            var velocity = l_2.E(
                (tracker.b_2 as D0.c_2).b(Float.MAX_VALUE),
                (tracker.c as D0.c_2).b(Float.MAX_VALUE)
            )
            if (velocity == 0L) {
                // No tracked velocity: derive it from the remaining offset
                val speed = min(abs(remaining.element) / 100, maxVelocity)
                val directed = logic.d(sign(remaining.element)) * speed * 1000
                // A zero result stays 0. Otherwise the speed is placed on the single axis matching
                // the orientation in logic.d.
                velocity = if (directed == 0.0f) {
                    0L
                } else if (logic.d == b0_2.Horizontal) {
                    l_2.E(directed, 0.0f)
                } else {
                    l_2.E(0.0f, directed)
                }
            }
            val stopVelocity = q_2(velocity)
            suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                (animator.d as f0.d_2).invoke(stopVelocity, cont)
            }
        }

        /**
         * Waits up to [timeout] ms for the next drag event; when one arrives,
         * continues the drag with it and tells whether there is still an offset to move.
         */
        @JvmStatic
        suspend fun b(
            animator: a_2,
            dragEvent: Ref.ObjectRef<P_2>,
            remaining: Ref.FloatRef,
            logic: C0_2,
            animationState: Ref.ObjectRef<Any?>,
            timeout: Long,
        ): Boolean {
            // A negative timeout returns false at once without waiting for an event.
            if (timeout < 0L) return false
            val next = suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                C_2.K(timeout, W_2(animator, null), cont)
            } as P_2?
            return if (next != null) {
                val isStart = dragEvent.element.c
                val delta = next.a
                // The isStart flag of the current event is kept, while the delta and time come
                // from the new event.
                dragEvent.element = P_2(delta, next.b, isStart)
                remaining.element = logic.g(logic.e(delta))
                animationState.element = u.d_2.a(0.0f, 30)
                animator.g(next)
                !O_2.a(remaining.element)
            } else {
                false
            }
        }

        /** Merges all drag events already waiting in [channel]; null when there are none. */
        @JvmStatic
        fun f(channel: o6.g_2): P_2? {
            val receiveNext = j2.e_2(4, channel)
            var merged: P_2? = null
            val events = G2.f_2.G(Y_2(receiveNext, null))
            // Events are merged in arrival order, each one combined into the result so far through
            // P_2.a. An empty channel yields null.
            while (events.hasNext()) {
                var event = events.next() as P_2
                if (merged != null) {
                    event = merged.a(event)
                }
                merged = event
            }
            return merged
        }
    }
}
