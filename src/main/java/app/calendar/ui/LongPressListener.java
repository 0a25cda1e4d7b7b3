/*
 * Handles long presses for three targets, chosen by kind. The settings screen counts presses to
 * add a developer section, the shop screen opens its promo dialog, and any other kind passes a
 * LongClickAction to DivActionBinder.d and returns its result.
 */
package app.calendar.ui;

import actions.LongClickAction;

import android.view.View;

import com.yandex.div.core.view2.divs.DivActionBinder;

import ru.QuareRen.android.JustCalendar.Activities.AppSettingsNew;
import ru.QuareRen.android.JustCalendar.Activities.ShopForm;

public final class LongPressListener implements View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public LongPressListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                AppSettingsNew settingsForm = (AppSettingsNew) target;
                // Repeated long presses within five seconds open the developer section once
                if (settingsForm.counter != 4) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - settingsForm.lastUpdate > 5000) {
                        settingsForm.counter = 0;
                        settingsForm.lastUpdate = currentTimeMillis;
                    } else {
                        int counter = settingsForm.counter;
                        if (counter == 3) {
                            settingsForm.addDeveloperSection();
                            settingsForm.counter++;
                        } else {
                            settingsForm.counter = counter + 1;
                        }
                    }
                }
                // Returning false leaves the long press unconsumed; the shop case returns true.
                return false;
            case 1:
                ((ShopForm) target).showPromoDialog();
                return true;
            default:
                return DivActionBinder.d((LongClickAction) target, view);
        }
    }
}
