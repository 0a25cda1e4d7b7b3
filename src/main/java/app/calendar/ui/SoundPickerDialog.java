/*
 * Shows a list dialog for choosing a notification sound. Entries come from
 * DelegateFactory.orderedItems, optionally headed by a silent entry, and each entry's hint holds
 * the sound source. Taps go to SoundItemClickListener, which selects the entry and plays a preview
 * through the player field. selectSound preselects by hint, and onStop releases the player.
 */
package app.calendar.ui;

import app.model.TaskDispatcher;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.calendar.colors.SelectionEntry;
import app.calendar.colors.SimpleListAdapter;
import calendar.view.OrderedItem;
import ru.QuareRen.android.JustCalendar.Components.AtomarDropDown;
import ru.QuareRen.android.JustCalendar.R;
import theme.BaseDialog;
import theme.ThemeManager;

public final class SoundPickerDialog extends BaseDialog {
    public static final int DEFAULT_SOUND = 0;
    public AtomarDropDown dropDown;
    public SimpleListAdapter adapter;
    public TextView title;
    public ListView list;
    public MediaPlayer player;
    public DisplayMetrics metrics;

    /**
     * adapter must already be non-null when super(context) returns, since it is cleared right
     * after; in this class only setupViews assigns it.
     */
    public SoundPickerDialog(Context context, boolean addSilentOption) {
        super(context);
        this.adapter.items.clear();
        if (addSilentOption) {
            // The silent entry has number 0 and the hint "not_used", which the click listener
            // treats as no sound.
            SelectionEntry entry = new SelectionEntry();
            entry.number = 0;
            entry.text = "Отключить звук уведомления";
            entry.hint = "not_used";
            this.adapter.items.add(entry);
        }
        if (sounds.DelegateFactory.orderedItems == null) {
            sounds.DelegateFactory.loadOrderedItems();
        }
        // Sound numbers start at 1 whether or not the silent entry exists. With it and three
        // sounds the numbers are 0, 1, 2, 3; without it they are 1, 2, 3 at indexes 0 to 2.
        int number = 1;
        for (OrderedItem item : sounds.DelegateFactory.orderedItems) {
            SelectionEntry entry = new SelectionEntry();
            entry.number = number;
            entry.text = item.label;
            entry.hint = item.description;
            this.adapter.items.add(entry);
            number++;
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void setupViews() {
        this.metrics = getContext().getResources().getDisplayMetrics();
        setContentView(R.layout.dialog_choice);
        View view = findViewById(R.id.fullView);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        DisplayMetrics p = this.metrics;
        // The panel is as tall as the shorter screen side and 80% of the width. On a 1080 by 2340
        // portrait screen that is 1080 high and 864 wide.
        layoutParams.height = Math.min(p.heightPixels, p.widthPixels);
        layoutParams.width = (int) (this.metrics.widthPixels * 0.8);
        view.setLayoutParams(layoutParams);
        headerView = findViewById(R.id.headerView);
        backButton = (ImageButton) findViewById(R.id.back_button);
        okButton = (ImageButton) findViewById(R.id.ok_button);
        buttonContainer = (ViewGroup) findViewById(R.id.fullView);
        dropDown = (AtomarDropDown) findViewById(R.id.dayTypeDropDown);
        caption = (TextView) findViewById(R.id.captionView);
        title = (TextView) findViewById(R.id.titleView);
        dropDown.setDropDownValueChangeListener(new TaskDispatcher(19));
        dropDown.setVisibility(View.GONE);
        // initBaseViews runs only after the inherited header, button and caption fields are
        // assigned.
        initBaseViews();
        adapter = new SimpleListAdapter(context);
        (list = (ListView) findViewById(R.id.settingsListView)).setVisibility(View.VISIBLE);
        list.setBackgroundColor(ThemeManager.getCurrentTheme().colors[18]);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDividerHeight(1);
        list.setAdapter(adapter);
        // The list starts at the adapter's current selection and sends taps to the kind-0 sound
        // handler.
        list.setSelection(adapter.selected);
        list.setOnItemClickListener(new SoundItemClickListener(0, this));
    }

    // Selects the entry with the given sound, or the first entry for null
    public final void selectSound(String soundName) {
        // Matching is by hint, and the first match wins. If no hint matches, the previous
        // selection stays, and the list is still scrolled to it and redrawn.
        int index = 0;
        if (soundName != null) {
            SimpleListAdapter adapter = this.adapter;
            for (; index < adapter.items.size(); index++) {
                if (soundName.equals(adapter.getItem(index).hint)) {
                    adapter.select(index);
                    break;
                }
            }
        } else {
            this.adapter.select(0);
        }
        list.setSelection(this.adapter.selected);
        list.invalidateViews();
    }

    @Override
    public final void onStop() {
        super.onStop();
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
