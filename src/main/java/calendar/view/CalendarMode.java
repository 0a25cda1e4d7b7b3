/*
 * Display modes of the calendar view: week, month, three-month and year.
 */
package calendar.view;

public enum CalendarMode {
    MODE_WEEK,
    MODE_MONTH,
    MODE_3MONTH,
    MODE_YEAR
}
