package calendar.view;

import java.util.Calendar;

import app.calendar.db.CalendarDatabase;
import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView;

/**
 * Type 0 is a delayed long-click check. Any other type is one scroll-animation step that reposts
 * itself every 20 ms.
 */
public final class ViewScrollRunnable implements Runnable {
    public final int type;
    public final JustCalendarView view;
    public final int value;

    public ViewScrollRunnable(JustCalendarView view, int value, int type) {
        this.type = type;
        this.view = view;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // long click only if the same touch is still being held
                if (value == view.touchCounter && view.gestureState == 2) {
                    view.performLongClick();
                }
                return;
            default:
                // value is the scroll direction; step towards the target offset
                int d = (int) (view.pressX - view.lastX);
                int step = (int) -Math.signum((float) value);
                // Stops stepping when within 10 px of the target, or when more than viewWidth - 10
                // away, then changes the month or year.
                if (Math.abs(d) < 10 || Math.abs(d) > view.viewWidth - 10) break;
                // Each step moves one eighth of the width. Example: width 800 gives 100 px per
                // step.
                view.lastX += (float) step * (float) view.viewWidth / 8f;
                view.gestureState = 4;
                view.layoutMonths();
                if (!view.dummyPeriod) view.invalidate();
                view.interactionState = 2;
                view.handler.postDelayed(new ViewScrollRunnable(view, value, 1), 20);
                return;
        }
        // scrolling finished: move the calendar by one month or year
        view.gestureState = 1;
        if (!view.dummyPeriod) {
            if (view.mode == CalendarMode.MODE_MONTH) {
                view.currentDate.add(Calendar.MONTH, value);
            } else {
                // Every mode other than month moves by years.
                view.currentDate.add(Calendar.YEAR, value);
            }
            CalendarDatabase db = view.database;
            if (db != null) {
                db.resetRange(true);
            }
            view.reloadEvents();
        }
        view.interactionState = 1;
        view.updateHeader();
    }
}
