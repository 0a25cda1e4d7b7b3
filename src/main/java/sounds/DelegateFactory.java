/*
 * Holds a lazily built list of the four built-in sound choices and maps a stored sound id either
 * back to its entry or to a playable URI. resolve() fills the list on first use; toUri() works
 * without it.
 */
package sounds;

import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;

import calendar.view.OrderedItem;

/**
 * The app's sound catalogue: alarms and settings store sound ids, not URIs.
 */
public final class DelegateFactory {
    /**
     * Null until loadOrderedItems() or the first resolve(). Each load replaces the whole list
     * rather than appending to it.
     */
    public static ArrayList<OrderedItem> orderedItems = null;

    public static void loadOrderedItems() {
        ArrayList<OrderedItem> items = new ArrayList<>();
        items.add(new OrderedItem(0, 0, "Звук приложения", "this_app_default"));
        items.add(new OrderedItem(1, 0, "Системный звук уведомления", "sys_notification"));
        items.add(new OrderedItem(2, 0, "Системная мелодия звонка", "sys_ringtone"));
        items.add(new OrderedItem(3, 0, "Системный сигнал будильника", "sys_alarm"));
        orderedItems = items;
    }

    // Finds the catalogue entry whose description is the id; null when there is none.
    public static OrderedItem resolve(String id) {
        // Lazy fill, so resolve() works even if nothing loaded the catalogue first.
        if (orderedItems == null) {
            loadOrderedItems();
        }
        for (OrderedItem item : orderedItems) {
            // Matches are exact and case-sensitive and the first one wins. A null id matches
            // nothing, so the result is null.
            if (item.description.equals(id)) {
                return item;
            }
        }
        return null;
    }

    // A sound id gives the system default of its type; any other text is taken as a URI.
    public static Uri toUri(String id) {
        if (id == null || id.equals("this_app_default") || id.equals("sys_notification")) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (id.equals("sys_ringtone")) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        } else if (id.equals("sys_alarm")) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        return Uri.parse(id);
    }
}
