/*
 * One class serves two roles chosen by kind, and owner's type must match it. In run, kind 0 needs
 * an AlarmClockForm and refreshes its alarms; any other kind treats owner as a ShopForm and
 * updates its expiry text. onChoice ignores kind, casts owner to an Activity and opens the shop.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;

import calendar.view.OnChoiceListener;
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockForm;
import ru.QuareRen.android.JustCalendar.Activities.ShopForm;

/**
 * Kind 0: the alarm list (refresh, limit dialog opens the shop); kind 22: the shop's promo result.
 */
public final class ActionCallback implements Runnable, OnChoiceListener {
    public final int kind;
    public final Object owner;

    public ActionCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            ((AlarmClockForm) owner).refreshAlarms();
        } else {
            ((ShopForm) owner).updateExpiryText();
        }
    }

    // Choice 0 is the dialog's "go to the shop" button.
    @Override
    public final void onChoice(int choice) {
        if (choice == 0) {
            Activity activity = (Activity) owner;
            activity.startActivity(new Intent(activity, ShopForm.class));
        }
    }
}
