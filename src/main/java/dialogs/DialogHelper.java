/*
 * Builds and shows an AlertDialog whose buttons report to one OnChoiceListener through
 * ButtonClickListener, each with its choice number. A null negative label leaves a single-button
 * dialog. The dialog comes back already showing, so a caller can keep it and dismiss it later.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import calendar.view.ButtonClickListener;
import calendar.view.OnChoiceListener;

/**
 * Message and confirmation dialogs. The positive button reports choice 0, the negative one 1.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static AlertDialog showConfirm(Activity activity, String title, String positive, String message,
                                          String negative, OnChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new ButtonClickListener(listener, 0));
        if (negative != null) {
            builder.setNegativeButton(negative, new ButtonClickListener(listener, 1));
        }
        return builder.show();
    }
}
