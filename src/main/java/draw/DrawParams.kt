package draw

import androidx.compose.ui.geometry.Size

import androidx.compose.ui.graphics.Canvas

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * @property density default pixel density of current drawing environment
 * @property layoutDirection default layout direction of current drawing environment
 * @property canvas the target canvas
 * @property size the size of current drawing environment
 */
class DrawParams {
    /**
     * All three lateinit properties must be set before equals, hashCode or toString run, or they
     * throw UninitializedPropertyAccessException.
     */
    lateinit var density: Density
    lateinit var layoutDirection: LayoutDirection
    lateinit var canvas: Canvas
    var size: Size = Size.Zero

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrawParams) return false
        return density == other.density &&
                layoutDirection == other.layoutDirection &&
                canvas == other.canvas &&
                size == other.size
    }

    override fun hashCode(): Int {
        var result = density.hashCode()
        result = 31 * result + layoutDirection.hashCode()
        result = 31 * result + canvas.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    override fun toString(): String {
        return "DrawParams(" +
                "density=$density, " +
                "layoutDirection=$layoutDirection, " +
                "canvas=$canvas, " +
                "size=$size)"
    }
}
