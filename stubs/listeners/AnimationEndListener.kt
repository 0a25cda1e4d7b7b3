// Stand-in for androidx.dynamicanimation DynamicAnimation.OnAnimationEndListener (internal shape), not the real library.
package listeners

interface AnimationEndListener {
    fun onAnimationEnd(value: Float)
}
