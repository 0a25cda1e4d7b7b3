package calendar.view;

import java.util.List;

import collections.ArrayUtils;

/**
 * eventChannel is public on its own. The service channel is reachable only through channels.
 */
public abstract class NotificationChannels {

	public static final ChannelInfo eventChannel = new ChannelInfo(
			"ru.quareren.android.yourcalendar.event_notifications",
			"Event Notifications",
			"Event Notification Channel"
	);

	public static final List channels;
	
    static {

        final ChannelInfo progressChannel = new ChannelInfo(
                "ru.quareren.android.yourcalendar.service_notification",
                "Your Calendar Service Notification",
                "Your Calendar Service Notification channel"
        );

        // The list order is event channel first, then service channel.
        channels = ArrayUtils.listOf(new ChannelInfo[] {
                eventChannel,
                progressChannel
        });

    }

}
