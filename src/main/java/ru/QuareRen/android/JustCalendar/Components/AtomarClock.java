/*
 * A text view that shows the current time as hours, minutes and seconds. Attaching posts a
 * TaskRunnable on the clock's own main-looper handler, and detaching clears every pending message
 * on that handler, which ends the chain. getHandler is overridden so that code given this view
 * gets that same handler.
 */
package ru.QuareRen.android.JustCalendar.Components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.tasks.TaskRunnable;

/**
 * Live clock: shows the time and refreshes it every 500 ms (TaskRunnable 23) while attached.
 */
public class AtomarClock extends TextView {

    /**
     * The clock has its own handler rather than the view's, so removeCallbacksAndMessages(null)
     * touches only the clock's posts.
     */
    private final Handler clockHandler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public AtomarClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The tick reposts itself on this handler, so the view's detach can remove the whole chain.
    @Override
    public Handler getHandler() {
        return clockHandler;
    }

    /**
     * Sets the text to the time now, for example 09:05:07.
     */
    public void updateTime() {
        setText(format.format(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach posts a new chain; clearing the handler on detach keeps two chains from
        // running after the view is attached again.
        clockHandler.post(new TaskRunnable(23, this));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Callbacks are removed before super, so no tick is left pending once the view leaves the
        // window.
        clockHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
