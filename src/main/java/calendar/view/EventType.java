/*
 * Three constants whose declaration order sets their ordinal values.
 */
package calendar.view;

public enum EventType {
	holiday,
	birthday,
	note
}
