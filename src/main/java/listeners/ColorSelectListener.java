/*
 * One class for two unrelated callbacks, chosen by kind, with owner cast to match. Kind 11 handles
 * the alarm editor's drop-down result, and its owner is an AlarmClockEditForm. Kind 17 handles
 * billing's purchase updates, and its owner is a BillingManager. Each method does nothing for the
 * other kind.
 */
package listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import app.billing.BillingManager;
import callbacks.ResultListener;
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockEditForm;

/**
 * Kind 11: the alarm editor's repeat-type drop-down; kind 17: purchases reported by billing.
 */
public final class ColorSelectListener implements ResultListener, PurchasesUpdatedListener {
    public final int kind;
    public final Object owner;

    public ColorSelectListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    // Drop-down ids 0, 1 and 4 are the repeat codes 1, 2 and 5.
    @Override
    public final void onResult(Integer key) {
        if (kind == 11 && key != null) {
            // The edited alarm is the static currentAlarm, so the change is in place before the
            // form redraws its time text. A null key keeps the old type.
            AlarmClockEditForm.currentAlarm.dayType = key + 1;
            ((AlarmClockEditForm) owner).refreshTimeDisplay();
        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only the purchase list is checked, not the result code; a null list is skipped.
        if (kind == 17 && purchases != null) {
            ((BillingManager) owner).handlePurchases(purchases);
        }
    }
}
