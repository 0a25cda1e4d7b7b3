/*
 * RepeatCalculator passes the chosen constant to CalendarDatabase.getPeriodData with each range it
 * fetches.
 */
package calendar.view;

public enum CycleLength {
	FIVEDAYS,
	SIXDAYS;
}
