/*
 * Holds one untyped value and acts as whichever helper that value supports: an animation spec, a
 * popup position provider, a window-insets listener, drawing helpers, an HTTP auth call, an app
 * set ID task mapper, or a queue of suspended requests. Each method casts value to the type it
 * needs, so the caller must build the holder with a matching constructor or value, or the cast
 * throws ClassCastException. The constructors set kind and value together, and get() reads kind to
 * decide how to read value. The class keeps no other state, so the methods do not depend on being
 * called in any order.
 */
@file:OptIn(io.ktor.utils.io.InternalAPI::class)

package app.auth

import android.os.Looper
import android.view.View
import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.AnimationVector3D
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.FloatSpringSpec
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec
import androidx.compose.animation.core.VectorizedSpringSpec
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.HandlerCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.appset.AppSetManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import app.serializers.AuthRequest
import entity.AuthResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.appendPathSegments
import io.ktor.http.content.NullBody
import io.ktor.util.reflect.TypeInfo
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.reflect.typeOf

class TaggedHolder : OnApplyWindowInsetsListener, VectorizedFiniteAnimationSpec<AnimationVector>, PopupPositionProvider {
    /**
     * Set once by a constructor and read only by get(): 7 means value is a FloatSpringSpec array,
     * 8 a single FloatSpringSpec, and every other number leaves value to be cast directly.
     */
    val kind: Int
    /**
     * Mutable and untyped; every method below casts it, so replacing it with an object of another
     * type breaks whichever methods expect the old type.
     */
    var value: Any? = null

    /**
     * Fixed at false whatever spec is wrapped, since the interface is the finite variant.
     */
    override val isInfinite: Boolean
        get() = false

    /**
     * This method and the three other spec methods below forward their arguments unchanged to
     * value, which must itself be a VectorizedFiniteAnimationSpec.
     */
    override fun getDurationNanos(start: AnimationVector, end: AnimationVector, velocity: AnimationVector): Long {
        return (value as VectorizedFiniteAnimationSpec<AnimationVector>).getDurationNanos(start, end, velocity)
    }

    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset {
        // Anchor position shifted by the provided offset
        val offset = ((value as () -> Any?).invoke() as IntOffset)
        // The horizontal call passes whether the layout is left-to-right, so the result can differ
        // between LTR and RTL layouts.
        val x = p3.b.popupStart(
            anchorBounds.left + offset.x,
            popupContentSize.width,
            windowSize.width,
            layoutDirection == LayoutDirection.Ltr
        )
        // The vertical call always passes true, because only the horizontal axis depends on layout
        // direction.
        val y = p3.b.popupStart(
            anchorBounds.top + offset.y,
            popupContentSize.height,
            windowSize.height,
            true
        )
        return IntOffset(x, y)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val csl: CoordinatorLayout = value as CoordinatorLayout
        // The last insets and the status bar flag are private fields of the served CoordinatorLayout.
        return if (csl.lastWindowInsets != insets) {
            // Reflection with isAccessible is needed because these fields are private; renaming
            // them in the library would make getDeclaredField throw NoSuchFieldException.
            CoordinatorLayout::class.java.getDeclaredField("mLastInsets").apply { isAccessible = true }.set(csl, insets)
            // The status bar background is drawn only when there is a positive top inset, for
            // example 24 gives true and 0 gives false.
            val isTopSet = insets.systemWindowInsetTop > 0
            CoordinatorLayout::class.java.getDeclaredField("mDrawStatusBarBackground").apply { isAccessible = true }.setBoolean(csl, isTopSet)
            // Drawing stays enabled when a status bar background must be drawn or the layout has
            // its own background; willNotDraw is set only when neither applies.
            csl.setWillNotDraw(!isTopSet && csl.getBackground() == null)
            if (!insets.isConsumed) {
                var i = 0
                val count = csl.childCount
                while (i < count) {
                    val child = csl.getChildAt(i)
                    if (child.getFitsSystemWindows()) {
                        val lp = child.layoutParams as CoordinatorLayout.LayoutParams
                        if (lp.behavior != null) {
                            if (!insets.isConsumed) {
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
            // A new layout pass is requested so that children can respond to the new insets; the
            // insets are returned unconsumed in both branches.
            csl.requestLayout()
            insets
        } else {
            insets
        }
    }

    override fun getValueFromNanos(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector {
        return (value as VectorizedFiniteAnimationSpec<AnimationVector>).getValueFromNanos(playTime, start, end, velocity)
    }

    override fun getVelocityFromNanos(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector {
        return (value as VectorizedFiniteAnimationSpec<AnimationVector>).getVelocityFromNanos(playTime, start, end, velocity)
    }

    override fun getEndVelocity(start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector {
        return (value as VectorizedFiniteAnimationSpec<AnimationVector>).getEndVelocity(start, end, velocity)
    }

    /**
     * Moves the canvas origin, so later drawing in this context is offset by (x, y).
     */
    fun translate(x: Float, y: Float) {
        (value as DrawContext).canvas.translate(x, y)
    }

    fun resizeRect(xTl: Float, yTl: Float, xBr: Float, yBr: Float) {
        val drawContext: DrawContext = value as DrawContext

        val canvas: Canvas = drawContext.canvas
        // Both insets on each axis are subtracted, so a width of 100 with xTl=10 and xBr=5
        // gives 85.
        val width: Float = drawContext.size.width - (xBr + xTl)
        val height: Float = drawContext.size.height - (yBr + yTl)
        // The check runs before anything is changed, so an inset larger than the size leaves the
        // context untouched and throws.
        if (!(width >= 0.0f && height >= 0.0f)) {
            throw IllegalArgumentException("Width and height must be greater than or equal to zero")
        }

        // The size is shrunk first and the origin is then moved to the top-left inset, so later
        // drawing at (0, 0) lands inside the inset area.
        drawContext.size = Size(width, height)
        canvas.translate(xTl, yTl)
    }

    suspend fun authorize(request: AuthRequest?): AuthResponse {
        // JSON request to the "auth" endpoint
        val builder = HttpRequestBuilder()
        // Builds a POST on the client's base URL with the "auth" segment appended and a JSON
        // Content-Type header.
        builder.method = HttpMethod.Post
        builder.url.appendPathSegments("auth")
        val contentType = ContentType.Application.Json.toString()
        val headers = builder.headers
        headers.set("Content-Type", contentType)
        // A null request sends NullBody as the body instead.
        if (request == null) {
            builder.body = NullBody
        } else {
            builder.body = request
        }
        // bodyType tells the client's serializer how to encode the body; if typeOf fails, the
        // Kotlin type is left null and only the class is used.
        builder.bodyType = TypeInfo(AuthRequest::class, try { typeOf<AuthRequest>() } catch (e: Throwable) { null })
        // value must be the HttpClient; execute() sends the request and suspends until the
        // response arrives.
        val response = HttpStatement(builder, value as HttpClient).execute()
        // The response body is decoded into AuthResponse; if decoding fails, the exception reaches
        // the caller of authorize.
        return response.call.body(
            TypeInfo(AuthResponse::class, try { typeOf<AuthResponse>() } catch (e: Throwable) { null })
        ) as AuthResponse
    }

    fun mapAppSetIdError(taskObj: Task<*>): Task<*> {
        // value must be a G2.c_2 whose executorHolder is an AppSetManager with an ExecutorService
        // in second.
        val client: G2.c_2 = value as G2.c_2
        // Only a failed, non-cancelled task whose exception is an ApiException is remapped. Any
        // other task is returned unchanged.
        if (taskObj.isSuccessful) {
            return taskObj
        }
        val isCanceled = taskObj.isCanceled
        if (isCanceled) {
            return taskObj
        }
        val exception: Exception? = taskObj.exception
        if (exception is ApiException) {
            val statusCode: Int = exception.statusCode
            // For these four codes, the original failure is replaced by a new task. Work built
            // from the manager and a fresh TaskCompletionSource runs on the executor, and the
            // returned task settles whenever that source is given a result or error.
            if (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) {
                val executorHolder = client.executorHolder as AppSetManager
                val taskCompletionSource = TaskCompletionSource<Any?>()
                (executorHolder.second as ExecutorService).execute(
                    A3.g_2(17, executorHolder, taskCompletionSource, false)
                )
                val appSetIdInfoTaskWithBackOff: Task<*> = taskCompletionSource.task

                return appSetIdInfoTaskWithBackOff
            } else if (statusCode == 43000) {
                // Status 43000 and status 15 each give a task that has already failed, with a
                // message in place of the original ApiException.
                val updatedException: java.lang.Exception =
                    Exception(
                        "Failed to get app set ID due to an internal error. Please try again later."
                    )

                val modifiedTaskWithError = TaskCompletionSource<Any?>()
                modifiedTaskWithError.setException(updatedException)
                return modifiedTaskWithError.task
            } else if (statusCode == 15) {
                val updatedException: java.lang.Exception =
                    Exception(
                        "The operation to get app set ID timed out. Please try again later."
                    )
                val modifiedTaskWithError = TaskCompletionSource<Any?>()
                modifiedTaskWithError.setException(updatedException)
                return modifiedTaskWithError.task
            }
        }
        // ApiExceptions with other codes, and failures of other exception types, reach the caller
        // unchanged.
        return taskObj
    }

    fun completeAll() {
        // value must be the MutableVector built by the kind 15 constructor.
        val requestsQueue: MutableVector<*> = value as MutableVector<*>
        // Resume all suspended continuations here
        for (i in 0 until requestsQueue.size) {
            (requestsQueue[i] as y.f_2).continuation.resume(Unit)
        }
        // The queue is cleared only after every continuation has been resumed, and the loop's
        // range is fixed from the size at its start.
        requestsQueue.clear()
    }

    fun applyTransform(scaleX: Float, scaleY: Float, pivot: Long) {
        val drawContext: DrawContext = value as DrawContext

        val canvas: Canvas = drawContext.canvas

        // The Long packs two float bit patterns: the high 32 bits give X and the low 32 bits give
        // Y. For example, 0x3F800000_40000000 gives a pivot of (1.0, 2.0).
        val pivotX: Float = java.lang.Float.intBitsToFloat((pivot shr 32).toInt())
        val pivotY: Float = java.lang.Float.intBitsToFloat((pivot and 4294967295).toInt())
        // The scale is applied about the offset point: translate to it, scale, then translate back.
        canvas.translate(pivotX, pivotY)
        canvas.scale(scaleX, scaleY)
        canvas.translate(-(pivotX), -(pivotY))
    }

    fun cancelRequests(e: CancellationException) {
        val requestsQueue: MutableVector<*> = value as MutableVector<*>
        val queueSize: Int = requestsQueue.size
        // Cancelling can shrink the queue, so reading entries by index during cancellation would
        // shift under the loop; the array fixes all of them first.
        val continuations = arrayOfNulls<CancellableContinuation<*>>(queueSize)
        // Snapshot the continuations before cancelling them
        for (i in 0 until queueSize) {
            continuations[i] = ((requestsQueue[i] as y.f_2).continuation)
        }
        for (i in 0 until queueSize) {
            continuations[i]!!.cancel(e)
        }
        // After all cancellations the queue is expected to be empty; any entry left causes
        // IllegalStateException.
        if (requestsQueue.size != 0) {
            throw IllegalStateException("uncancelled requests present")
        }
    }

    /**
     * For kind 7, an index beyond the number of components throws ArrayIndexOutOfBoundsException.
     */
    operator fun get(index: Int): FloatAnimationSpec {
        return when (kind) {
            // Kind 7 indexes the per-component array. Kind 8 returns its single spring whatever
            // the index.
            7 -> (value as Array<FloatSpringSpec>)[index]
            8 -> this.value as FloatSpringSpec
            else -> this.value as FloatAnimationSpec
        }
    }

    constructor(kind: Int, value: Any?) : super() {
        this.kind = kind
        this.value = value
    }

    constructor(density: Density) : super() {
        // Kind 5 holds a decay spec built for the given density.
        this.kind = 5
        // The fling deceleration scales linearly with density.
        this.value = SplineBasedFloatDecayAnimationSpec(density)
    }

    constructor(kind: Int) : super() {
        this.kind = kind
        // Kind 11 leaves value null. Kind 15 makes an empty request queue with capacity 16. Kind
        // 16 makes a main-thread Handler whose messages are asynchronous. Any other kind gets an
        // AtomicReference holding null.
        when (kind) {
            11 -> return
            15 -> this.value = MutableVector<y.f_2>(16)
            16 -> this.value = HandlerCompat.createAsync(Looper.getMainLooper())
            else -> this.value = (AtomicReference<Any?>(null))
        }
    }

    constructor(dampingRatio: Float, stiffness: Float, visibilityThreshold: AnimationVector?) : super() {
        kind = 10
        // With a threshold, each component gets its own spring (as kind 7). Otherwise a single
        // spring is shared (as kind 8).
        this.value = VectorizedSpringSpec(dampingRatio, stiffness, visibilityThreshold)
    }

    /**
     * For example, a 2D threshold of (0.5, 1.0) gives two springs, and get(1) returns the one with
     * threshold 1.0. Any vector that is not 1D, 2D or 3D is cast to 4D, which throws if it is some
     * other type.
     */
    constructor(visibilityThreshold: AnimationVector, dampingRatio: Float, stiffness: Float) : super() {
        kind = 7
        val parts = when (visibilityThreshold) {
            is AnimationVector1D -> floatArrayOf(visibilityThreshold.value)
            is AnimationVector2D -> floatArrayOf(visibilityThreshold.v1, visibilityThreshold.v2)
            is AnimationVector3D -> floatArrayOf(visibilityThreshold.v1, visibilityThreshold.v2, visibilityThreshold.v3)
            else -> (visibilityThreshold as AnimationVector4D).let { floatArrayOf(it.v1, it.v2, it.v3, it.v4) }
        }
        // One spring per component of vector, with the threshold taken from that component.
        value = Array(parts.size) { childIndex ->
            FloatSpringSpec(dampingRatio, stiffness, parts[childIndex])
        }
    }

    constructor(dampingRatio: Float, stiffness: Float) : super() {
        kind = 8
        // The visibility threshold is fixed at 0.01 for this single spring.
        value = FloatSpringSpec(dampingRatio, stiffness, 0.01f)
    }
}
