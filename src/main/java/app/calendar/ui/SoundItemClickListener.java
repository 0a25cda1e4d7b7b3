/*
 * Handles list taps for one of two owners, chosen by kind. In a SoundPickerDialog it selects the
 * tapped entry and previews its sound through the dialog's player; for a ShopForm it shows the
 * tapped group.
 */
package app.calendar.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;

import sounds.DelegateFactory;
import ru.QuareRen.android.JustCalendar.Activities.ShopForm;
import app.calendar.colors.SelectionEntry;
import app.calendar.colors.SimpleListAdapter;

public final class SoundItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public SoundItemClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Object owner = this.owner;
        switch (kind) {
            case 0:
                SoundPickerDialog dialog = (SoundPickerDialog) owner;
                // Selection goes to the adapter and the list first, and the hint is then read back
                // through adapter.selected.
                dialog.adapter.select(position);
                dialog.list.setSelection(position);
                MediaPlayer mediaPlayer = dialog.player;
                Context context = dialog.context;
                SimpleListAdapter adapter = dialog.adapter;
                String hint = ((SelectionEntry) adapter.items.get(adapter.selected)).hint;
                // Previews the selected sound once
                if (hint != null && !hint.equals("not_used")) {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                    }
                    try {
                        mediaPlayer.setDataSource(context, DelegateFactory.toUri(hint));
                        // Looping is off so the preview plays once.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setLooping(false);
                        // The stream type is set before prepare, which loads the sound
                        // synchronously on this thread.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // The player is stored back so the next tap reuses it and the dialog's onStop
                // releases it.
                dialog.player = mediaPlayer;
                dialog.list.invalidateViews();
                return;
            default:
                ((ShopForm) owner).showGroup(position);
                return;
        }
    }
}
