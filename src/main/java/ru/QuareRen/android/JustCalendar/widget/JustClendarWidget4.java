/*
 * Declares nothing of its own, so it behaves exactly as JustClendarWidgetBase.
 */
package ru.QuareRen.android.JustCalendar.widget;

public class JustClendarWidget4 extends JustClendarWidgetBase {}
