/*
 * Widget provider that sends every redraw trigger to WidgetUtils.updateWidget, one call per widget
 * id: the system update pass over all ids, or an options change for one. Broadcasts with this
 * package's APPWIDGET_UPDATE action go to WidgetServiceBase.handleUpdate and never reach the
 * default dispatch.
 */
package ru.QuareRen.android.JustCalendar.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import service.WidgetServiceBase
import app.widget.ui.WidgetUtils

/**
 * Subclasses may extend this class, but they cannot replace any of its three handlers.
 */
open class JustClendarWidgetBase : AppWidgetProvider() {
    final override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (widgetId in appWidgetIds) {
            WidgetUtils.updateWidget(context, widgetId)
        }
    }

    final override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        WidgetUtils.updateWidget(context, appWidgetId)
    }

    final override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "ru.QuareRen.android.JustCalendar.widget.APPWIDGET_UPDATE") {
            WidgetServiceBase.handleUpdate(context, intent)
        } else super.onReceive(context, intent)
    }
}
