/*
 * Runs one numbered follow-up step of the backup task; ids other than 2 and 3 do nothing. Both
 * steps read static state of ExportImportTask, CalendarDatabase and ThemeManager, so they rely on
 * that state having been set up.
 */
package runners;

import android.widget.Toast;

import app.calendar.db.CalendarDatabase;
import calendar.view.ExportImportTask;
import ru.QuareRen.android.JustCalendar.AppClass;
import theme.ThemeManager;

/**
 * Follow-up steps of a backup task: 2 closes the progress and shows the result, 3 reloads the
 * data so imported records show.
 */
public final class IndexedRunnable implements Runnable {
    public final int id;

    public IndexedRunnable(int id) {
        this.id = id;
    }

    @Override
    public final void run() {
        if (id == 2) {
            // Passing null closes the progress.
            ExportImportTask.showProgress(null);
            // With no status message, the progress closes without a toast.
            if (ExportImportTask.statusMessage != null) {
                Toast.makeText(AppClass.instance, ExportImportTask.statusMessage, Toast.LENGTH_LONG).show();
            }
        } else if (id == 3) {
            CalendarDatabase db = CalendarDatabase.peekInstance();
            // The reload is skipped when the database or its cache is not open.
            if (db != null && db.cache != null) {
                db.cache.reload(null);
            }
            // imported theme colours: palettes are built again from the database
            ThemeManager.themeCache = null;
            // Both are cleared before refreshViews, so the redrawn views get palettes rebuilt from
            // the data just reloaded.
            ThemeManager.currentTheme = null;
            CalendarDatabase.refreshViews();
        }
    }
}
