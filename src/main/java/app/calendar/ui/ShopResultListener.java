/*
 * On a choice, closes the shop form with RESULT_OK when its filterCategory is 0. With any other
 * filterCategory, nothing happens whatever value arrives.
 */
package app.calendar.ui;

import android.app.Activity;

import calendar.view.OnChoiceListener;

import ru.QuareRen.android.JustCalendar.Activities.ShopForm;

public final class ShopResultListener implements OnChoiceListener {
    public final ShopForm activity;

    public ShopResultListener(ShopForm activity) {
        this.activity = activity;
    }

    @Override
    public void onChoice(int category) {
        ShopForm form = this.activity;
        if (form.filterCategory == 0) {
            form.setResult(Activity.RESULT_OK);
            form.finish();
        }
    }
}
