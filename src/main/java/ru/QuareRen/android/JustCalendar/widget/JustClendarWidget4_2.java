/*
 * Declares nothing of its own and is final, so it behaves exactly as JustClendarWidgetBase.
 */
package ru.QuareRen.android.JustCalendar.widget;

public final class JustClendarWidget4_2 extends JustClendarWidgetBase {}
