/*
 * A drop-down text view that keeps an id and shows the text of the adapter entry whose number
 * matches it. The id may be set before the adapter exists; setAdapter applies it again. Taps go to
 * ClickHandler 14, and a pick from the popup comes back through ItemClickListener, which sets the
 * id and calls the ResultListener.
 */
package ru.QuareRen.android.JustCalendar.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

import app.calendar.colors.SimpleListAdapter;
import app.ui.actions.ClickHandler;
import callbacks.ResultListener;
import theme.ThemeManager;
import theme.ThemePalette;

/**
 * Shows the chosen entry of a SimpleListAdapter; a tap opens the list in a popup.
 */
public class AtomarDropDown extends TextView {

    public Context hostContext;
    public DisplayMetrics displayMetrics;
    public ThemePalette theme;
    public SimpleListAdapter adapter;
    public ResultListener listener;
    /**
     * The value is -1 until set; if no entry is numbered -1, nothing is selected or shown.
     */
    public int valueId = -1;

    public AtomarDropDown(Context context) {
        super(context);
        init(context);
    }

    public AtomarDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        hostContext = context;
        displayMetrics = getResources().getDisplayMetrics();
        // In the layout editor theme 1 is used instead of the current theme.
        theme = isInEditMode() ? ThemeManager.getThemeById(1) : ThemeManager.getCurrentTheme();
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundDrawable(theme.buildButtonColors());
        setTextColor(theme.colors[8]);
        setOnClickListener(new ClickHandler(14, this));
    }

    public void setAdapter(SimpleListAdapter adapter) {
        this.adapter = adapter;
        setDropDownValueId(valueId);
    }

    public void setDropDownValueChangeListener(ResultListener listener) {
        this.listener = listener;
    }

    // Selects the entry whose number is id; the listener is told only of picks from the list.
    public void setDropDownValueId(int id) {
        // valueId is kept even without an adapter or a matching entry, so getDropDownValueId
        // returns it while the shown text stays as it was.
        valueId = id;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // If entry numbers repeat, the first match wins.
            if (adapter.getItem(i).number == id) {
                adapter.select(i);
                setText(adapter.getItem(i).text);
                return;
            }
        }
    }

    public int getDropDownValueId() {
        return valueId;
    }

    /**
     * Returns the same value as getDropDownValueId, widened to long.
     */
    public long getSelectedItemId() {
        return valueId;
    }
}
