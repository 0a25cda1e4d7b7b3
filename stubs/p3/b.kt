// Stand-in for an R8-renamed Compose popup positioning helper (p3.b.h), not the real library: keeps the popup inside the window.
package p3

object b {
    /** Start of a popup of [size] anchored at [position]: placed after it when [forward], else ending there; clamped to [0, window - size]. */
    @JvmStatic
    fun popupStart(position: Int, size: Int, window: Int, forward: Boolean): Int {
        val start = if (forward) position else position - size
        return start.coerceIn(0, maxOf(0, window - size))
    }
}
