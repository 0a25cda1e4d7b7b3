/*
 * Implements DrawScope by turning each draw request into a single call on drawParams.canvas, using
 * a paint prepared here. Points and sizes arrive as Longs that pack two floats, x in the high 32
 * bits and y in the low 32, and are unpacked into left, top, right and bottom edges. Paints come
 * from two cached wrappers, one for fill and one for stroke, which getStylePaint creates on first
 * use. obtainPaint (solid color) and configureBrushPaint (brush or image) then overwrite only the
 * fields that differ. Because the same wrappers are reused across calls, each of these methods
 * sets shader state, color filter, blend mode and bitmap filtering itself.
 */
package draw

import drawcontext.CanvasDrawContext

import graphics.ColorFilterSpec
import graphics.ColorHelper
import graphics.GraphicsPath
import graphics.GraphicsUtils
import graphics.Image
import graphics.PaintBrush

import metrics.LayoutDirection

import paint.PaintWrapper

import transform.ContextTransform

class CanvasDrawScope : DrawScope {

    /**
     * Holds the canvas that every draw method writes to, plus the density and layout direction
     * read by the getters below. It starts with EmptyCanvas, the default density, Ltr and size 0L
     * until other values are assigned.
     */
    val drawParams = DrawParams().apply {
        density = DrawDefaults.defaultDensity
        layoutDirection = LayoutDirection.Ltr
        canvas = EmptyCanvas
        size = 0L
    }

    /**
     * The context keeps a back-reference to this scope, and its ContextTransform receives the
     * context itself. The inherited size property reads this context, so brush sizing in
     * configureBrushPaint follows the context's size, not drawParams.size.
     */
    private val drawContext = CanvasDrawContext().apply {
        scope = this@CanvasDrawScope
        transform = ContextTransform(3, this)
    }

    override fun getDrawContext(): CanvasDrawContext =
        drawContext
    override fun getLayoutDirection(): LayoutDirection =
        drawParams.layoutDirection
    /**
     * Density and font scale are both read from the current drawParams.density on every call.
     */
    override fun getDensity(): Float =
        drawParams.density.getDensity()
    override fun getFontScale(): Float =
        drawParams.density.getFontScale()

    override fun drawCircle
                (color: Long,
                 center: Long,
                 radius: Float
                ) {

            drawParams.canvas
                .drawCircle(
                    radius,
                    center,
                    obtainPaint(
                        Fill,
                        color
                    )
                )

    }

    /**
     * Converts the packed top-left and size into edges. For example, topLeft (2, 4) and size (6,
     * 8) give left 2, top 4, right 8 and bottom 12. cornerRadius unpacks the same way into its x
     * and y radii.
     */
    override fun drawRoundRect
                (color: Long,
                 topLeft: Long,
                 size: Long,
                 cornerRadius: Long,
                 style: DrawStyle
                ) {

            drawParams.canvas
                .drawRoundRect(
                    Float.fromBits((topLeft shr (Int.SIZE_BITS)).toInt()),
                    Float.fromBits((topLeft and 0xffffffffL).toInt()),
                    Float.fromBits((topLeft shr (Int.SIZE_BITS)).toInt()) + Float.fromBits((size shr (Int.SIZE_BITS)).toInt()),
                    Float.fromBits((topLeft and 0xffffffffL).toInt()) + Float.fromBits((size and 0xffffffffL).toInt()),
                    Float.fromBits((cornerRadius shr (Int.SIZE_BITS)).toInt()),
                    Float.fromBits((cornerRadius and 0xffffffffL).toInt()),
                    obtainPaint(
                        style,
                        color
                    )
                )

    }

    override fun drawRect(
                color: Long,
                topLeft: Long,
                size: Long,
                blendMode: Int
            ) {
            // size is added to topLeft as an extent, e.g. topLeft (5, 5) and size (10, 2) fill the rect
            // 5, 5, 15, 7.
            drawParams.canvas
                .drawRect(Float.fromBits((topLeft shr (Int.SIZE_BITS)).toInt()),
                                Float.fromBits((topLeft and 0xffffffffL).toInt()),
                                Float.fromBits((topLeft shr (Int.SIZE_BITS)).toInt()) + Float.fromBits((size shr (Int.SIZE_BITS)).toInt()),
                                Float.fromBits((topLeft and 0xffffffffL).toInt()) + Float.fromBits((size and 0xffffffffL).toInt()),
                                obtainPaint(
                                            Fill,
                                            color,
                                            blendMode
                                          )
                                )

    }

    override fun drawPathWithColor(path: GraphicsPath, color: Long, style: DrawStyle) {

            drawParams.canvas
                .drawPath(path,
                                obtainPaint(
                                        style,
                                        color
                                )
                    )

    }

    /**
     * Passes no color filter and filter quality 1, so bitmap filtering is switched on for
     * brush-drawn paths.
     */
    override fun drawPathWithBrush(
        path: GraphicsPath,
        brush: PaintBrush,
        alpha: Float,
        style: DrawStyle,
        blendMode: Int
    ) {

            drawParams.canvas.drawPath(
                path,
                configureBrushPaint(
                    brush = brush,
                    style = style,
                    alpha = alpha,
                    colorFilter = null,
                    blendMode = blendMode,
                    filterQuality = 1
                )
            )

    }

    override fun drawImage(
        image: Image,
        srcOffset: Long,
        srcSize: Long,
        dstSize: Long,
        alpha: Float,
        colorFilter: ColorFilterSpec?,
        filterQuality: Int
    ) {
            // srcOffset, srcSize and dstSize are passed through still packed. With no brush, the
            // paint becomes black at the given alpha, and the blend mode is fixed at 3.
            drawParams.canvas.drawImageRect(

                image,
                srcOffset,
                srcSize,
                dstSize,
                configureBrushPaint(
                    brush = null,
                    style = Fill,
                    alpha = alpha,
                    colorFilter = colorFilter,
                    blendMode = 3,
                    filterQuality = filterQuality
                )
            )

    }

    /**
     * Cached paint wrappers shared by every draw call; each stays null until the first fill or
     * stroke draw creates it. DrawScope.drawLineWithStroke also reads and fills strokePaint
     * directly.
     */
    var fillPaint: PaintWrapper? = null
    var strokePaint: PaintWrapper? = null
    /**
     * Returns the cached paint for the style, creating it on first use with style 0 for Fill and 1
     * for Stroke. For a Stroke, it copies width, cap, miter and join from the style, writing each
     * only when it differs. Repeated strokes with the same settings therefore change nothing.
     */
    private fun getStylePaint(style: DrawStyle): PaintWrapper {
        return when (style) {
            Fill -> {
                fillPaint ?: GraphicsUtils.createPaint().apply {
                    this.style = 0
                    fillPaint = this
                }
            }

            is Stroke -> {
                (strokePaint ?: GraphicsUtils.createPaint().apply {
                    this.style = 1
                    strokePaint = this
                }).also { strokeWrapper ->
                    val androidPaint = strokeWrapper.paint
                    val updatedStrokeWidth =
                        style.width
                    if (androidPaint.strokeWidth != updatedStrokeWidth) {
                        strokeWrapper.paint.strokeWidth = updatedStrokeWidth
                    }

                    val updatedStrokeCap = style.cap
                    if (strokeWrapper.strokeCap != updatedStrokeCap) {
                        strokeWrapper.strokeCap = updatedStrokeCap
                    }

                    val updatedStrokeMiter =
                        style.miter
                    if (androidPaint.strokeMiter != updatedStrokeMiter) {
                        strokeWrapper.paint.strokeMiter = updatedStrokeMiter
                    }

                    val updatedStrokeJoin = style.join
                    if (strokeWrapper.strokeJoin != updatedStrokeJoin) {
                        strokeWrapper.strokeJoin = updatedStrokeJoin
                    }
                }
            }
        }
    }

    /**
     * Draws the whole image at the canvas's own placement, using the fill paint with alpha 1, the
     * given color filter, blend mode 3 and filter quality 1.
     */
    fun drawImage(
        image: Image,
        colorFilter: ColorFilterSpec?
    ) {
        drawParams.canvas.drawImage(image, configureBrushPaint(
                null,
                Fill,
                1f,
                colorFilter,
                3,
                1
        ))
    }

    /**
     * Prepares the style paint for a solid color. It first clears any shader and color filter left
     * on the shared paint by an earlier brush or image draw, since those would change how the
     * color renders.
     */
    private fun obtainPaint(
        style: DrawStyle,
        color: Long,
        blendMode: Int = 3
    ): PaintWrapper = getStylePaint(style).apply {
        val updatedColor = color

        // The stored ARGB color is converted back before comparing, so the setter runs only on a
        // real change.
        if (!ColorHelper.areEqual(GraphicsUtils.colorFromArgb(paint.color), updatedColor)) {
            this.color = updatedColor
        }
        if (shader != null) {
            shader = null
            paint.shader = null
        }
        if (this.colorFilter != null) {
            this.colorFilter = null
        }

        val updatedBlendMode = blendMode
        if (this.blendMode != updatedBlendMode) {
            this.blendMode = updatedBlendMode
        }

        // bitmap filtering is always on for solid color paints
        if (!paint.isFilterBitmap) {
            paint.isFilterBitmap = true
        }
    }

    /**
     * Prepares the style paint for a brush or image draw. A non-null brush configures the paint
     * from alpha and the scope size. Without a brush, the shader is cleared, the color is set to
     * black, and then the given alpha is applied.
     */
    fun configureBrushPaint(
        brush: PaintBrush?,
        style: DrawStyle,
        alpha: Float,
        colorFilter: ColorFilterSpec?,
        blendMode: Int,
        filterQuality: Int
    ): PaintWrapper = getStylePaint(style).apply {
        if (brush != null) {
            brush.applyTo(alpha, this@CanvasDrawScope.size, this)
        } else {
            if (shader != null) {
                shader = null
                paint.shader = null
            }
            val black = ColorHelper.black
            if (!ColorHelper.areEqual(GraphicsUtils.colorFromArgb(paint.color), black)) {
                this.color = black
            }
            // paint.alpha runs from 0 to 255, so it is scaled before comparing. 255 gives 1.0, so
            // a requested alpha of 0.5 differs and is written.
            if (paint.alpha / 255.0f != alpha) {
                this.alpha = alpha
            }
        }

        if (this.colorFilter != colorFilter) {
            this.colorFilter = colorFilter
        }

        val updatedBlendMode = blendMode
        if (this.blendMode != updatedBlendMode) {
            this.blendMode = updatedBlendMode
        }

        // bitmap filtering follows the filter quality (0 disables it)
        if ((if (paint.isFilterBitmap) 1 else 0) != filterQuality) {
            paint.isFilterBitmap = filterQuality != 0
        }
    }
}
