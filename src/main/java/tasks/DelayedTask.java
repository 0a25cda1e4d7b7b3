/*
 * A Runnable whose action depends on kind. owner is cast to the type that kind expects, so kind 15
 * needs a ShopForm.
 */
package tasks;

import android.view.View;

import ru.QuareRen.android.JustCalendar.Activities.ShopForm;

/**
 * Delayed UI step; kind 15 shows the shop's background again after onResume hid it.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object owner;

    public DelayedTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any other kind does nothing.
        if (kind == 15) {
            ((ShopForm) owner).background.setVisibility(View.VISIBLE);
        }
    }
}
