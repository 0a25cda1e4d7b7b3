/*
 * Pairs a start intent with its service and start id, so the handler can end exactly that start.
 */
package service

import android.app.Service
import android.content.Intent

/**
 * One start request of a widget service; complete() lets the service stop once every request is
 * handled.
 */
class WorkItem(val intent: Intent, private val service: Service, private val startId: Int) {
    fun complete() {
        service.stopSelf(startId)
    }
}
