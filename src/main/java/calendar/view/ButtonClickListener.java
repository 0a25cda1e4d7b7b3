/*
 * Turns a dialog button click into an OnChoiceListener callback. The index fixed at construction
 * decides the choice, not the which argument the dialog passes: index 0 reports 0, and any other
 * index reports 1.
 */
package calendar.view;

import android.content.DialogInterface;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final int buttonIndex;
    public final OnChoiceListener listener;

    public ButtonClickListener(OnChoiceListener listener, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.listener = listener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        switch (this.buttonIndex) {
            case 0:
                // A null listener turns the click into a no-op.
                if (this.listener != null) {
                    this.listener.onChoice(0);
                    return;
                }
                return;
            default:
                if (this.listener != null) {
                    this.listener.onChoice(1);
                    return;
                }
                return;
        }
    }
}
