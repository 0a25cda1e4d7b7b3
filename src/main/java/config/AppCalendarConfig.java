/*
 * Reads the end of the rewarded period from the default shared preferences, where the rewarded
 * ad's reward stores it.
 */
package config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The rewarded period: the time until which paid features are open after a rewarded ad.
 */
public final class AppCalendarConfig {
    private final Context context;

    public AppCalendarConfig(Context context) {
        this.context = context;
    }

    /** Epoch milliseconds of the end of the rewarded period, or null when there is none. */
    public Long getExpiryTime() {
        long until = PreferenceManager.getDefaultSharedPreferences(context).getLong("RewardedUntil", 0L);
        // A missing key reads as 0; 0 or any negative value counts as no period.
        return until > 0 ? until : null;
    }
}
