/*
 * Declares the drawing operations a scope must provide, with size and center derived from its draw
 * context. A companion object adds static helpers that fill in default arguments. Each helper
 * tests bits of defaultsMask to choose, argument by argument, between the caller's value and a
 * fixed default. Most helpers then forward to the scope's draw method, while drawLineWithStroke
 * and drawRoundRectWithOffset draw directly on a NodeDrawScope's CanvasDrawScope canvas using its
 * shared paints.
 */
package draw

import drawcontext.CanvasDrawContext

import graphics.ColorFilterSpec
import graphics.CustomBrush
import graphics.GraphicsPath
import graphics.GraphicsUtils
import graphics.Image
import graphics.PaintBrush

import hexwriter.HexWriter

import metrics.LayoutDirection
import metrics.ThemeFactory

import node.NodeDrawScope

interface DrawScope : ThemeFactory {
    fun getDrawContext(): CanvasDrawContext
    /**
     * Both size and center are recomputed from the draw context on every read, so they follow its
     * current size.
     */
    val size: Long get() = getDrawContext().size
    fun getLayoutDirection(): LayoutDirection

    val center: Long get() = HexWriter.centerOf(getDrawContext().size)

    fun drawCircle(
        color: Long,
        center: Long,
        radius: Float
    )

    fun drawRoundRect(
        color: Long,
        topLeft: Long,
        size: Long,
        cornerRadius: Long,
        style: DrawStyle
    )

    fun drawRect(
        color: Long,
        topLeft: Long,
        size: Long,
        blendMode: Int
    )

    fun drawPathWithColor(
        path: GraphicsPath,
        color: Long,
        style: DrawStyle
    )

    fun drawPathWithBrush(
        path: GraphicsPath,
        brush: PaintBrush,
        alpha: Float,
        style: DrawStyle,
        blendMode: Int
    )

    fun drawImage(
        image: Image,
        srcOffset: Long,
        srcSize: Long,
        dstSize: Long,
        alpha: Float,
        colorFilter: ColorFilterSpec?,
        filterQuality: Int
    )

    // Variants with default arguments; set bits of defaultsMask select the default values.
    companion object {

        // Subtracts two packed (x, y) float pairs.
        @JvmStatic
        fun minusOffset(size: Long, offset: Long): Long {
            // For example, size (100, 50) minus offset (10, 20) gives (90, 30). An offset of 0L
            // unpacks to (0, 0), so minusOffset(s, 0L) returns the values of s unchanged.
            val x = Float.fromBits((size shr (Int.SIZE_BITS)).toInt()) - Float.fromBits((offset shr (Int.SIZE_BITS)).toInt())
            val y = Float.fromBits((size and 0xffffffffL).toInt()) - Float.fromBits((offset and 0xffffffffL).toInt())
            // The low half is masked to 32 bits so that a negative raw int for y does not fill the
            // high half with ones.
            return (x.toRawBits().toLong() shl (Int.SIZE_BITS)) or (y.toRawBits().toLong() and 0xffffffffL)
        }

        // Draws a line with the scope's cached stroke paint, bypassing getStylePaint, so it sets
        // each stroke field itself: width from the argument, miter 4, cap 0, join 0, blend mode 3,
        // no color filter and bitmap filtering on. Mask bit 0x40 replaces alpha with 1.
        @JvmStatic
        fun drawLineWithStroke(
            nodeScope: NodeDrawScope,
            brush: CustomBrush,
            start: Long,
            end: Long,
            strokeWidth: Float,
            alpha: Float,
            defaultsMask: Int
        ) {
            val brushAlpha = if ((defaultsMask and 0x40) != 0) 1.0F else alpha
            val scope = nodeScope.canvasDrawScope
            val canvas = scope.drawParams.canvas
            // Shares the stroke cache with CanvasDrawScope; a paint created here is stored there
            // too, and later Stroke draws reuse and readjust it.
            val paint = scope.strokePaint ?: GraphicsUtils.createPaint().apply {
                style = 1
                scope.strokePaint = this
            }
            brush.applyTo(brushAlpha, scope.size, paint)
            if (paint.colorFilter != null) {
                paint.colorFilter = null
            }
            if (paint.blendMode != 3) {
                paint.blendMode = 3
            }
            val androidPaint = paint.paint
            if (androidPaint.strokeWidth != strokeWidth) {
                paint.paint.strokeWidth = strokeWidth
            }
            if (androidPaint.strokeMiter != 4F) {
                paint.paint.strokeMiter = 4F
            }
            if (paint.strokeCap != 0) {
                paint.strokeCap = 0
            }
            if (paint.strokeJoin != 0) {
                paint.strokeJoin = 0
            }
            if (!androidPaint.isFilterBitmap) {
                paint.paint.isFilterBitmap = true
            }
            canvas.drawLine(start, end, paint)
        }

        // srcOffset is always 0L. Bit 0x10 makes dstSize equal srcSize, bit 0x20 sets alpha to 1,
        // and bit 0x200 sets filter quality to 1. For example, mask 0x30 draws the source at its
        // own size, fully opaque.
        @JvmStatic
        fun drawImageDefault(
            scope: DrawScope,
            image: Image,
            srcSize: Long,
            dstSize: Long,
            alpha: Float,
            colorFilter: ColorFilterSpec?,
            filterQuality: Int,
            defaultsMask: Int
        ) = scope.drawImage(
            image,
            0L,
            srcSize,
            if ((defaultsMask and 0x10) != 0) srcSize else dstSize,
            if ((defaultsMask and 0x20) != 0) 1.0F else alpha,
            colorFilter,
            if ((defaultsMask and 0x200) != 0) 1 else filterQuality
        )

        // Bit 4 sets alpha to 1 and bit 8 replaces the stroke with Fill. The blend mode is 3 when
        // bit 0x20 is set and 0 otherwise, since there is no blend mode argument.
        @JvmStatic
        fun drawPathDefault(
            scope: DrawScope,
            path: GraphicsPath,
            brush: PaintBrush,
            alpha: Float,
            style: Stroke,
            defaultsMask: Int
        ) = scope.drawPathWithBrush(
            path,
            brush,
            if ((defaultsMask and 4) != 0) 1.0F else alpha,
            if ((defaultsMask and 8) != 0) Fill else style,
            if ((defaultsMask and 0x20) != 0) 3 else 0
        )

        // topLeft is always 0L. Bit 4 makes the rect cover the whole scope size, and bit 0x40
        // picks blend mode 3 instead of 0.
        @JvmStatic
        fun drawRectDefault(
            scope: DrawScope,
            color: Long,
            size: Long,
            defaultsMask: Int
        ) = scope.drawRect(
            color,
            0L,
            if ((defaultsMask and 4) != 0) minusOffset(scope.size, 0L) else size,
            if ((defaultsMask and 0x40) != 0) 3 else 0
        )

        // Bit 4 centers the circle on the scope's center instead of the passed point.
        @JvmStatic
        fun drawCircleDefault(
            scope: DrawScope,
            color: Long,
            radius: Float,
            center: Long,
            defaultsMask: Int
        ) = scope.drawCircle(
            color,
            if ((defaultsMask and 4) != 0) scope.center else center,
            radius
        )

        // Bit 2 moves topLeft to the origin; size, radius and style always come from the caller.
        @JvmStatic
        fun drawRoundRectDefault(
            scope: DrawScope,
            color: Long,
            topLeft: Long,
            size: Long,
            cornerRadius: Long,
            style: DrawStyle,
            defaultsMask: Int
        ) = scope.drawRoundRect(
            color,
            if ((defaultsMask and 2) != 0) 0L else topLeft,
            size,
            cornerRadius,
            style
        )

        // Bit 2 zeroes the offset, bit 4 sizes the rect to reach the scope's far corner, and bit
        // 0x20 selects Fill. The brush is always applied at alpha 1.
        @JvmStatic
        fun drawRoundRectWithOffset(
            nodeScope: NodeDrawScope,
            brush: CustomBrush,
            topLeft: Long,
            size: Long,
            cornerRadius: Long,
            style: DrawStyle,
            defaultsMask: Int
        ) {
            val offset = if ((defaultsMask and 2) != 0) 0L else topLeft
            // The size is computed from the chosen offset so the rect ends at the scope's
            // bottom-right corner. For example, scope (200, 100) with offset (20, 10) gives size
            // (180, 90) and edges 20, 10, 200, 100.
            val rectSize = if ((defaultsMask and 4) != 0) minusOffset(nodeScope.canvasDrawScope.size, offset) else size
            val drawStyle = if ((defaultsMask and 0x20) != 0) Fill else style
            val scope = nodeScope.canvasDrawScope

            scope.drawParams.canvas
                .drawRoundRect(
                    Float.fromBits((offset shr (Int.SIZE_BITS)).toInt()),
                    Float.fromBits((offset and 0xffffffffL).toInt()),
                    Float.fromBits((offset shr (Int.SIZE_BITS)).toInt()) + Float.fromBits((rectSize shr (Int.SIZE_BITS)).toInt()),
                    Float.fromBits((offset and 0xffffffffL).toInt()) + Float.fromBits((rectSize and 0xffffffffL).toInt()),
                    Float.fromBits((cornerRadius shr (Int.SIZE_BITS)).toInt()),
                    Float.fromBits((cornerRadius and 0xffffffffL).toInt()),
                    scope.configureBrushPaint(
                        brush = brush,
                        style = drawStyle,
                        alpha = 1.0F,
                        colorFilter = null,
                        blendMode = 3,
                        filterQuality = 1
                    )
                )
        }
    }
}
