/*
 * Animates a drawable's bounds towards a target size, one step per run. Each step moves the left
 * and top edges out by their deltas and the right and bottom edges by theirs, clamps them to the
 * view, redraws the view, and posts a fresh copy of itself 20 ms later on the view's handler. Once
 * month mode reaches the target width and height, or year mode comes down to it, the last run
 * resets the view's gesture and interaction states, reloads events and switches the view to the
 * mode.
 */
package calendar.view;

import android.graphics.Rect;

import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView;

public final class AnimateBoundsRunnable implements Runnable {

    public final JustCalendarView calendarView;
    public final MonthGridDrawable drawable;
    public final CalendarMode mode;
    /**
     * The target size is compared with the current bounds on every run. The deltas are the fixed
     * pixel moves per step for each edge.
     */
    public final int targetHeight;
    public final int targetWidth;
    public final int deltaLeft;
    public final int deltaRight;
    public final int deltaTop;
    public final int deltaBottom;

    public AnimateBoundsRunnable(JustCalendarView calendarView, MonthGridDrawable drawable, CalendarMode mode,
                                 int targetHeight, int targetWidth, int deltaLeft, int deltaRight,
                                 int deltaTop, int deltaBottom) {
        this.calendarView = calendarView;
        this.drawable = drawable;
        this.mode = mode;
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        this.deltaLeft = deltaLeft;
        this.deltaRight = deltaRight;
        this.deltaTop = deltaTop;
        this.deltaBottom = deltaBottom;
    }

    @Override
    public final void run() {
        Rect bounds = drawable.getBounds();
        // keep stepping until the drawable has grown (month) or shrunk (year) to the target size
        if ((mode != CalendarMode.MODE_MONTH
                    || bounds.height() < targetHeight
                    || bounds.width() < targetWidth)
                && (mode != CalendarMode.MODE_YEAR
                    || bounds.height() > targetHeight
                    || bounds.width() > targetWidth)) {
            // Each edge is clamped to the view: left and top stop at 0, and right and bottom stop
            // at viewWidth and viewHeight. Example: with left 100 and deltaLeft 30, four steps
            // give 70, 40, 10 and then 0, not -20.
            bounds.left = Math.max(0, bounds.left - deltaLeft);
            bounds.right = Math.min(bounds.right + deltaRight, calendarView.viewWidth);
            bounds.top = Math.max(0, bounds.top - deltaTop);
            bounds.bottom = Math.min(bounds.bottom + deltaBottom, calendarView.viewHeight);
            drawable.setBounds(bounds);
            calendarView.invalidate();
            // A new instance carrying the same fields is posted rather than looping here, so the
            // UI thread can draw each frame in between.
            calendarView.handler.postDelayed(new AnimateBoundsRunnable(
                    calendarView, drawable, mode, targetHeight, targetWidth,
                    deltaLeft, deltaRight, deltaTop, deltaBottom), 20);
        } else {
            // The end states are set before reloadEvents and setMode run, so the switch happens
            // with the gesture marked finished.
            calendarView.gestureState = 1;
            calendarView.interactionState = 1;
            calendarView.reloadEvents();
            calendarView.setMode(mode);
        }
    }
}
