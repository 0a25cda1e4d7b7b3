package app.calendar.ui;

import enums.EntryList;

import calendar.view.EventType;

import helpers.DialogHelper;

/**
 * Holds the list built once from every EventType constant, in declaration order.
 */
public abstract class DayTypes {
    public static final EntryList dayTypes;

    static {
        dayTypes = DialogHelper.toList(EventType.values());
    }
}
