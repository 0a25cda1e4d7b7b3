/*
 * Animates an indeterminate progress bar on a SurfaceView from a background thread. The view
 * creates a renderer thread bound to its surface holder. Surface callbacks start that thread when
 * the surface appears, pass it the surface size, and stop and join it when the surface goes away.
 * About every 150 ms the thread moves the bar's edges and repaints a grey track with a blue
 * segment over it. Width and height are shared under the holder's lock.
 */
package ru.QuareRen.android.JustCalendar.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class AtomarProgressBar extends SurfaceView implements SurfaceHolder.Callback {

    // Subclass for the thread that will do the animation
    public static class ProgressRenderer extends Thread {

        public final SurfaceHolder holder;

        public int width;
        public int height;

        public final Paint progressPaint, backgroundPaint;

        /**
         * Edges of the blue segment in percent of width: rightProgress is where it starts and
         * leftProgress where it ends.
         */
        public int leftProgress, rightProgress;

        public volatile boolean running;

        /**
         * Chooses which edge advance moves: the end while growing, the start while shrinking.
         */
        public boolean growing;

        public ProgressRenderer(SurfaceHolder holder) {
            super();
            this.holder = holder;

            // Progress paint
            progressPaint = new Paint();
            progressPaint.setColor(0xFF1AA0F9);

            // Background paint
            backgroundPaint = new Paint();
            backgroundPaint.setColor(0xFFB0B6B9);
            backgroundPaint.setShadowLayer(1.0f, 0.0f, 1.0f, 0xFFE2E9ED);

            leftProgress = rightProgress = 0;
            growing = true;
        }

        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;
                try {
                    // Sleeping before each step sets the pace: a full cycle of 50 growing and 50
                    // shrinking steps takes about 15 seconds.
                    Thread.sleep(150);
                    advance();
                    // If no canvas is available, skip this frame
                    if ((canvas = holder.lockCanvas()) == null) continue;
                    // Synchronize for holder
                    synchronized (holder) {
                        // Both sizes are read under the lock so a concurrent surfaceChanged can't
                        // mix an old width with a new height.
                        int w = width, h = height;
                        // Draw background
                        try {
                            canvas.drawRect(0, 0, w, h - 1, backgroundPaint);
                        } catch (Exception e) {e.printStackTrace();}
                        // Draw progress bar
                        canvas.drawRect(w * rightProgress / 100, 0,
                                        w * leftProgress / 100, h - 1, progressPaint);
                    }
                } catch (InterruptedException e1) {e1.printStackTrace();}
                finally	{
                    // Make sure we didn't leave canvas in read-only state
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Function to advance animation
         */
        public void advance() {
            // Both edges start at 0 and step by 2, so each lands exactly on 100: leftProgress
            // reaches 100 after 50 steps, then rightProgress catches up after 50 more, and both
            // reset.
            if (growing) leftProgress += 2;
            else rightProgress += 2;

            if (leftProgress >= 100) growing = false;	// grow complete, now shrink
            if (rightProgress >= 100) {					// shrink complete
                growing = true;
                leftProgress = rightProgress = 0;
            }
        }
    }

    public ProgressRenderer renderer;

    public AtomarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        renderer = new ProgressRenderer(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {
        // Writes under the same lock the renderer holds while drawing.
        synchronized (renderer.holder) {
            renderer.width = j;
            renderer.height = k;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A thread can be started only once, so a finished one is replaced by a new renderer.
        if (renderer.getState() == Thread.State.TERMINATED) {
            // The new thread keeps the last known size so it can draw before surfaceChanged
            // reports again.
            ProgressRenderer old = renderer;
            renderer = new ProgressRenderer(holder);
            renderer.width = old.width;
            renderer.height = old.height;
        }
        // The flag must be set before start, or the run loop would exit at once.
        renderer.running = true;
        if (renderer.getState() == Thread.State.NEW)
            renderer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderer.running = false;
        // Joining, and retrying after an interrupt, keeps this callback from returning until the
        // thread has stopped drawing on the surface.
        boolean retry = true;
        while (retry)
            try {
                renderer.join();
                retry = false;
            } catch (InterruptedException e) {}
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Eight density-scaled pixels and never under eight; at density 2 this gives 16 px, while
        // the width takes whatever the parent offers.
        final int desiredHeight = (int)(Math.max(metrics.density, 1) * 8);
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), desiredHeight);
    }
}
