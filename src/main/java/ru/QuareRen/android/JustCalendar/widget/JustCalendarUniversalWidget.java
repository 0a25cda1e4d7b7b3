package ru.QuareRen.android.JustCalendar.widget;

/**
 * Header widget (weekday, date, month and year); JustCalendarWidgetService draws it from
 * R.layout.appwidget_header. All behaviour comes from JustClendarWidgetBase.
 */
public class JustCalendarUniversalWidget extends JustClendarWidgetBase {}
