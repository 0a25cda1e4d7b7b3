// Stand-in for androidx.dynamicanimation internals (AnimationHandler, DynamicAnimation: no public API), not the real library; its spring steps through the served SpringForce.
package animation

import android.animation.ValueAnimator
import android.view.Choreographer
import androidx.dynamicanimation.animation.SpringForce
import androidx.dynamicanimation.animation.SpringSteps

class AnimationDriver {
    class Dispatcher(@JvmField val wrapped: Any?)
    class DurationScaleHolder { @JvmField var listener: Any? = null }
    class FrameScheduler { @JvmField val choreographer: Any = Choreographer.getInstance() }

    @JvmField val callbackDispatcher = Dispatcher(this)
    @JvmField val animationCallbacks = ArrayList<AnimatedValue?>()
    @JvmField val delayedStartTimes = HashMap<AnimatedValue, Long>()
    @JvmField var listDirty = false
    @JvmField var durationScale = 1.0f
    @JvmField val durationScaleHolder = DurationScaleHolder()
    @JvmField val frameScheduler = FrameScheduler()
    @JvmField val frameRunnable = Runnable { }
}

open class AnimatedValue {
    class State(@JvmField val value: Float, @JvmField val velocity: Float)

    class Spring {
        @JvmField var finalPosition = 0.0
        @JvmField var velocityThreshold = 0.0f
        @JvmField var valueThreshold = 0.0f

        private val force = SpringForce()

        // The served SpringForce (default stiffness and damping) does the step toward finalPosition.
        fun updateValues(value: Double, velocity: Double, deltaMs: Long) =
            SpringSteps.updateValues(force.setFinalPosition(finalPosition.toFloat()), value, velocity, deltaMs).let { State(it[0], it[1]) }
    }

    @JvmField var lastFrameTime = 0L
    @JvmField var value = 0.0f
    @JvmField var velocity = 0.0f
    @JvmField var pendingPosition = Float.MAX_VALUE
    @JvmField var endRequested = false
    @JvmField var running = false
    @JvmField var startValueIsSet = false
    @JvmField var minValue = -Float.MAX_VALUE
    @JvmField var maxValue = Float.MAX_VALUE
    @JvmField val spring = Spring()
    @JvmField val endListeners = ArrayList<Any?>()

    open fun setPropertyValue(value: Float) {}

    companion object {
        /**
         * One handler serves every thread here; androidx.dynamicanimation keeps one handler per
         * thread in a ThreadLocal.
         */
        private val handler = AnimationDriver()

        @JvmStatic
        fun getAnimationHandler() = handler
    }
}

class DurationScaleListener : ValueAnimator.DurationScaleChangeListener {
    override fun onChanged(scale: Float) {}
}

class FrameTickCallback(private val runnable: Runnable, private val kind: Int) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) = runnable.run()
}
