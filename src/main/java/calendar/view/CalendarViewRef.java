/*
 * Holds one final JustCalendarView reference so it can be passed around as an object.
 */
package calendar.view;

import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView;

public final class CalendarViewRef {
    public final JustCalendarView view;

    public CalendarViewRef(JustCalendarView view) {
        this.view = view;
    }
}
