/*
 * Builds a dialog that offers a day type through a drop-down of four labelled options. It reuses
 * the shared dialog_choice layout with its settings list hidden.
 */
package app.calendar.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.calendar.colors.SimpleListAdapter;
import ru.QuareRen.android.JustCalendar.Components.AtomarDropDown;
import ru.QuareRen.android.JustCalendar.R;
import theme.BaseDialog;

public final class DayTypeDialog extends BaseDialog {
    public AtomarDropDown dropDown;
    public SimpleListAdapter adapter;
    public TextView title;

    /**
     * Fills the header, button and caption fields inherited from BaseDialog, then sets the
     * drop-down's adapter. Option numbers are 0, 1, 2 and 4, so no option carries 3, and from the
     * fourth item on, list position and number differ.
     */
    @Override
    public final void setupViews() {
        setContentView(R.layout.dialog_choice);
        headerView = findViewById(R.id.headerView);
        backButton = (ImageButton) findViewById(R.id.back_button);
        okButton = (ImageButton) findViewById(R.id.ok_button);
        buttonContainer = (ViewGroup) findViewById(R.id.fullView);
        dropDown = (AtomarDropDown) findViewById(R.id.dayTypeDropDown);
        findViewById(R.id.settingsListView).setVisibility(View.GONE);
        caption = (TextView) findViewById(R.id.captionView);
        title = (TextView) findViewById(R.id.titleView);
        adapter = new SimpleListAdapter(context);
        adapter.addItem(0, "По умолчанию");
        adapter.addItem(1, "Рабочий");
        adapter.addItem(2, "Сокращенный");
        adapter.addItem(4, "Выходной");
        dropDown.setAdapter(adapter);
    }

    public DayTypeDialog(Context context) {
        super(context);
    }
}
