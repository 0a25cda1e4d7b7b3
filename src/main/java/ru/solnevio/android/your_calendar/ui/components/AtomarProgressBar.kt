package ru.solnevio.android.your_calendar.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

/**
 * An onDraw schedules the next frame 50 ms later unless one is pending, so the bar keeps animating
 * while it is drawn.
 */
class AtomarProgressBar(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {
    private val backgroundPaint = Paint()
    private val progressPaint = Paint()
    val density = this.resources.displayMetrics.density

    var startProgress = 0
    var endProgress = 0
    val step = 2

    init {
        progressPaint.color = 0xff1aa0f9.toInt()
        backgroundPaint.color = 0xffb0b6b9.toInt()
        backgroundPaint.setShadowLayer(1f, 0f, 1f, 0xffe2e9ed.toInt())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val correctedDensity = maxOf(density, 1.0f)
        // Height is 8 dp, with density clamped to at least 1 so it is never under 8 px. Width
        // takes the spec size as given.
        val desiredHeight = (8f * correctedDensity).toInt()
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(specWidth, desiredHeight)
    }

    var animating = false

    override fun onDraw(canvas: Canvas) {
        try {
            canvas.drawRect(0f,0f,this.width.toFloat(),(this.height-1).toFloat(), backgroundPaint)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        // The progress values are percentages of the width, e.g. width 400 with endProgress 50
        // ends at x = 200.
        canvas.drawRect((this.width*startProgress/100).toFloat(),0f,(this.width*endProgress/100).toFloat(),(this.height-1).toFloat(), progressPaint)

        // animation
        if (animating) return
        animating = true
        Handler(Looper.getMainLooper()).postDelayed({
            animating = false
            // Each tick adds 2 percent, so filling takes about 50 ticks, or 2.5 s. At 100 the end
            // is clamped and the start follows; when it reaches 100 the bar starts over from 0.
            endProgress += step
            if (endProgress >= 100) startProgress += step*2
            if (endProgress >= 100) endProgress = 100
            if (startProgress >= 100) {
                endProgress = 0
                startProgress = 0
            }
            invalidate()
        }, 50)
    }

}
