/*
 * Handles a dialog button click for one of two dialogs, chosen by kind. One sends a code entered
 * on the shop screen to a background check. The other applies the icon picked in an image grid to
 * the edited event record.
 */
package app.calendar.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm;
import ru.QuareRen.android.JustCalendar.Activities.ShopForm;
import theme.BaseActivity;
import calendar.view.ImageGridAdapter;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object other;

    public ConfirmDialogListener(int kind, Object owner, Object other) {
        this.kind = kind;
        this.owner = owner;
        this.other = other;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object owner = this.owner;
        Object other = this.other;
        switch (kind) {
            case 0:
                // Checks the entered code in the background
                String[] values = {((EditText) owner).getText().toString()};
                // Kind 0 expects owner to be the EditText and other the ShopForm. The text goes to
                // BackgroundTask as a one-element array, after a short snackbar on the form's
                // background view.
                BaseActivity activity = (ShopForm) other;
                Snackbar.make(activity.getBackground(), "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043a\u043e\u0434\u0430...", Snackbar.LENGTH_SHORT).show();
                new BackgroundTask(activity.getBackground()).execute(values);
                return;
            default:
                // Here other must be the ImageGridAdapter, whose selectedIndex picks a path from
                // ImageUtils.iconPaths. Owner must be a DatePickedListener that supplies the edit
                // form. A null path leaves the icon unchanged.
                String iconPath = images.ImageUtils.iconPaths.get(((ImageGridAdapter) other).selectedIndex);
                EventEditForm form = ((DatePickedListener) owner).form;
                if (iconPath != null) {
                    form.record.iconPath = iconPath;
                    form.iconButton.setBackground(images.ImageUtils.loadIcon(iconPath));
                }
                return;
        }
    }
}
