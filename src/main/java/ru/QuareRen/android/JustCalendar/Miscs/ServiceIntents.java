/*
 * Builds the PendingIntent that starts a service from an intent, using a foreground-service start
 * on API 26 and later and a plain service start before that.
 */
package ru.QuareRen.android.JustCalendar.Miscs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.PendingIntentCompat;

/**
 * PendingIntents that start EventNotifier; from API 26 as a foreground service, since it calls
 * startForeground in onCreate.
 */
public final class ServiceIntents {
    public static PendingIntent getServiceIntent(Context context, int requestCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return PendingIntentCompat.getForegroundService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
        return PendingIntentCompat.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
    }
}
