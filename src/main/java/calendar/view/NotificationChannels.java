/*
 * Declares the event and service notification channels as static ChannelInfo values, gathered into
 * a list. register creates each listed channel with the system at default importance, with its
 * description attached. Below Android O, which has no channels, register returns without doing
 * anything.
 */
package calendar.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The event and service notification channels; register creates them.
 */
public abstract class NotificationChannels {

	public static final ChannelInfo eventChannel = new ChannelInfo(
			"ru.quareren.android.yourcalendar.event_notifications",
			"Event Notifications",
			"Event Notification Channel"
	);

	public static final ChannelInfo service;

	public static final List<ChannelInfo> channels;
	
    static {

        service = new ChannelInfo(
                "ru.quareren.android.yourcalendar.service_notification",
                "Your Calendar Service Notification",
                "Your Calendar Service Notification channel"
        );

        // The list sets the registration order, and a new channel needs only an entry here to be
        // registered.
        channels = CollectionsKt.listOf(new ChannelInfo[] {
                eventChannel,
                service
        });

    }

	public static void register(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		for (ChannelInfo info : channels) {
			NotificationChannel channel = new NotificationChannel(info.id, info.name, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(info.description);
			// Creating a channel with an id that already exists does not add a duplicate, so
			// register can be called repeatedly.
			manager.createNotificationChannel(channel);
		}
	}

}
