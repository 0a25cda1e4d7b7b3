/*
 * Holds one shared read-only list of all EventType constants in declaration order, built when the
 * class first loads.
 */
package app.calendar.ui;

import kotlin.enums.EnumEntries;

import calendar.view.EventType;

import kotlin.enums.EnumEntriesKt;

public abstract class DayTypes {
    public static final EnumEntries<EventType> dayTypes;

    static {
        dayTypes = EnumEntriesKt.enumEntries(EventType.values());
    }
}
