/*
 * Tracks the current full-screen progress dialog in a static field. show dismisses the one it last
 * created before building and showing a new one.
 */
package app.calendar.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import ru.QuareRen.android.JustCalendar.R;

public final class ProgressDialog2 extends Dialog {
    public static ProgressDialog2 instance = null;
    public static Context context;

    public ProgressDialog2(Context context, int style) {
        super(context, style);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    // Replaces any shown progress dialog with a new full-screen one
    public static void show(Context context) {
        ProgressDialog2 dialog = instance;
        if (dialog != null) {
            // Dismiss failures are ignored, and the field is cleared either way, so the next call
            // starts fresh.
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            instance = null;
        }
        // The context is stored even when it is null. With null, no new dialog is made and the
        // call only closes the old one.
        ProgressDialog2.context = context;
        if (context != null) {
            try {
                dialog = new ProgressDialog2(context, R.style.FullScreenDialog);
                dialog.setCancelable(false);
                // The title feature is requested before setContentView, as Android requires. The
                // dialog cannot be cancelled by the back key.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_progress);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                instance = dialog;
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
