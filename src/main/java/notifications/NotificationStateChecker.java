/*
 * Reports whether notifications of one app channel can reach the user. It reads the channel's
 * importance from the system NotificationManager, which it gets through the application instance
 * held in AppClass.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import calendar.view.ChannelInfo;
import ru.QuareRen.android.JustCalendar.AppClass;

/**
 * Tells whether the user has blocked one of the app's notification channels.
 */
public final class NotificationStateChecker {

    // Before Android 8 there are no channels; a channel not created yet counts as enabled.
    public static boolean isChannelEnabled(ChannelInfo channel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        // This uses AppClass.instance, so it must only be called after the application's onCreate
        // has set it.
        NotificationManager manager = (NotificationManager) AppClass.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel info = manager.getNotificationChannel(channel.id);
        // Only IMPORTANCE_NONE counts as disabled; any other importance, however low, still counts
        // as enabled.
        return info == null || info.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
