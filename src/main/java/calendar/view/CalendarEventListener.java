/*
 * Contract the side menu uses to report changes in list size and selected type.
 */
package calendar.view;

/**
 * Receives side-menu changes: the list size mode (1 collapsed, 2 normal, 3 full) and the chosen
 * record type (null when the selection is cleared).
 */
public interface CalendarEventListener {
    void onViewModeChanged(int mode, EventType type);
}
