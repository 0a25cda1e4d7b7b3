/*
 * Receives a broadcast and only prints a fixed marker line; the intent is ignored.
 */
package ru.solnevio.android.your_calendar.misc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class EventAlarmReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        println("!!! EventAlarmReceiver.onReceive")
    }
}
