package calendar.view;

import android.graphics.Rect;

import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView;

/**
 * Animates the grid drawable's bounds in 20 ms steps, reposting a new copy with the same deltas
 * until month mode reaches at least the target size or year mode at most that size. After that it
 * switches the view to the mode.
 */
public final class AnimateBoundsRunnable implements Runnable {

    public final JustCalendarView calendarView;
    public final MonthGridDrawable bounds;
    public final CalendarMode mode;
    public final int targetHeight;
    public final int targetWidth;
    public final int deltaLeft;
    public final int deltaRight;
    public final int deltaTop;
    public final int deltaBottom;

    public AnimateBoundsRunnable(JustCalendarView calendarView, MonthGridDrawable bounds, CalendarMode mode,
                                 int targetHeight, int targetWidth, int deltaLeft, int deltaRight,
                                 int deltaTop, int deltaBottom) {
        this.calendarView = calendarView;
        this.bounds = bounds;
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
        JustCalendarView justCalendarView = this.calendarView;

        MonthGridDrawable monthGridDrawable = this.bounds;
        Rect bounds = monthGridDrawable.getBounds();
        CalendarMode calendarMode = this.mode;
        int targetHeight = this.targetHeight;
        int targetWidth = this.targetWidth;
        // keep stepping until the drawable has grown (month) or shrunk (year) to the target size
        if ((calendarMode != CalendarMode.MODE_MONTH
                    || bounds.height() < targetHeight
                    || bounds.width() < targetWidth)
                && (calendarMode != CalendarMode.MODE_YEAR
                    || bounds.height() > targetHeight
                    || bounds.width() > targetWidth)) {
            int left = bounds.left;
            int deltaLeft = this.deltaLeft;
            // Left and top are clamped at 0, and right and bottom at the view size, so growth
            // never leaves the view. Example: left 40 with deltaLeft 30 becomes 10, then 0.
            bounds.left = Math.max(0, left - deltaLeft);
            int right = bounds.right;
            int deltaRight = this.deltaRight;
            bounds.right = Math.min(right + deltaRight, justCalendarView.viewWidth);
            int top = bounds.top;
            int deltaTop = this.deltaTop;
            bounds.top = Math.max(0, top - deltaTop);
            int bottom = bounds.bottom;
            int deltaBottom = this.deltaBottom;
            int min = Math.min(bottom + deltaBottom, justCalendarView.viewHeight);
            bounds.bottom = min;
            monthGridDrawable.setBounds(bounds);
            justCalendarView.invalidate();
            justCalendarView.handler.postDelayed(new AnimateBoundsRunnable(
                    justCalendarView, monthGridDrawable, calendarMode, targetHeight, targetWidth,
                    deltaLeft, deltaRight, deltaTop, deltaBottom), 20);
        } else {
            // Final step restores idle touch and animation states, reloads the data, then applies
            // the new mode.
            justCalendarView.gestureState = 1;
            justCalendarView.interactionState = 1;
            justCalendarView.reloadEvents();
            justCalendarView.setMode(calendarMode);
        }
    }
}
