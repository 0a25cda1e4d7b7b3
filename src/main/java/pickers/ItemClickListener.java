/*
 * Handles a row tap in the popup list of a drop-down or a number picker. It writes the picked
 * value back into the owning control, tells that control's listener, then closes the popup. The
 * owner is cast according to kind, so kind must match the class of the object passed in.
 */
package pickers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import ru.QuareRen.android.JustCalendar.Components.AtomarDropDown;
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker;

/**
 * Row pick in a popup list: kind 0 for an AtomarDropDown, 1 for an AtomarNumberPicker.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object owner;
    public final PopupWindow popup;
    public final int kind;

    public ItemClickListener(Object owner, PopupWindow popup, int kind) {
        this.owner = owner;
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any kind other than 0 is treated as a number picker; an owner of the wrong class fails
        // with a ClassCastException.
        if (kind == 0) {
            AtomarDropDown drop = (AtomarDropDown) owner;
            // The row's item id, not its position, becomes the value, so list order and ids may
            // differ.
            drop.setDropDownValueId((int) drop.adapter.getItemId(position));
            if (drop.listener != null) {
                drop.listener.onResult(drop.getDropDownValueId());
            }
        } else {
            AtomarNumberPicker np = (AtomarNumberPicker) owner;
            // Rows start at minVal, so row 0 picks minVal; with minVal 1 the third row (position
            // 2) gives 3.
            np.setValue(np.minVal + position);
            np.updateDisplay(true);
            if (np.valueChangeListener != null) {
                np.valueChangeListener.onNumberChanged(np, np.value);
            }
        }
        // The popup is dismissed in both branches, after the listener has run.
        popup.dismiss();
    }
}
