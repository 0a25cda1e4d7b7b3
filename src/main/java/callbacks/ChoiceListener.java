/*
 * Runs when a sound picker is confirmed. The selected item's hint is the sound id, which is stored
 * either on the alarm being edited or in the widget preferences. The owner's display is refreshed
 * after that, and nothing happens when no item is selected.
 */
package callbacks;

import app.appset.AppSetManager;
import app.calendar.colors.SimpleListAdapter;
import app.calendar.ui.SoundPickerDialog;
import ru.QuareRen.android.JustCalendar.Activities.AlarmClockEditForm;
import ru.QuareRen.android.JustCalendar.Activities.AppSettingsNew;

/**
 * OK action of a SoundPickerDialog: kind 4 sets the alarm's sound, kind 5 the birthday
 * notification sound.
 */
public final class ChoiceListener implements Runnable {
    public final int kind;
    public final Object owner;
    public final SoundPickerDialog dialog;

    public ChoiceListener(int kind, Object owner, SoundPickerDialog dialog) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        SimpleListAdapter adapter = dialog.adapter;
        // A negative selected means the user confirmed without picking, so the previous sound
        // stays.
        if (adapter.selected < 0) {
            return;
        }
        String soundId = adapter.getItem(adapter.selected).hint;
        // Every kind other than 4 takes the settings branch, so owner must then be an
        // AppSettingsNew.
        if (kind == 4) {
            AlarmClockEditForm.currentAlarm.soundUri = soundId;
            ((AlarmClockEditForm) owner).refreshTimeDisplay();
        } else {
            AppSettingsNew settings = (AppSettingsNew) owner;
            AppSetManager prefs = AppSetManager.getInstance();
            prefs.putWidgetString("NotificationsSoundId", soundId);
            // The write comes before the refresh, so the settings list shows the new id when it
            // redraws.
            prefs.commitAndRelease();
            settings.adapter.refresh();
        }
    }
}
