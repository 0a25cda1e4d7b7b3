/*
 * A background thread that backs up and restores app data through a content URI. Export reads five
 * tables into one JSON object stamped with a date and a version. It encodes the text as UTF-8,
 * gzips it behind a 4-byte little-endian length of the uncompressed bytes, and writes the Base64
 * of the result to the URI. Import reads the text back, decodes it with BackupCodec, and gives the
 * JSON to the database's importBackup. The static handler, progress dialog, status message and
 * current task are shared with the UI. run clears current and posts two follow-up runnables when
 * it finishes.
 */
package calendar.view;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.calendar.db.CalendarDatabase;
import ru.QuareRen.android.JustCalendar.Activities.AppSettingsNew;
import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;
import runners.IndexedRunnable;
import utils.CalendarUtils;

public final class ExportImportTask extends Thread {

    public final String uri;
    public final int mode; // 0-Export 1-Import
    /**
     * A no-argument Handler binds to the Looper of the thread that initialises this class. The
     * runnables posted at the end of run therefore run there, not on this worker thread.
     */
    public static final Handler handler = new Handler();
    public static ProgressDialog progressDialog = null;
    /**
     * Set by run to the result text of the export or import. A run with an unknown mode leaves it
     * unchanged.
     */
    public static String statusMessage;
    public static ExportImportTask current = null;
    /**
     * Set true when run starts. showProgress checks it, so no dialog opens for a task that has not
     * started.
     */
    public boolean running = false;

    public ExportImportTask(int mode, String uri) {
        super();
        this.uri = uri;
        this.mode = mode;
    }

    /**
     * First dismisses any open dialog, so repeated calls never stack dialogs. It then shows a
     * cancelable, indeterminate dialog only if appSettings is non-null and current is a running
     * task; otherwise it leaves no dialog at all.
     */
    public static void showProgress(AppSettingsNew appSettings) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        ExportImportTask task = current;
        if (appSettings == null || task == null || !task.running) {
            return;
        }

        progressDialog = ProgressDialog.show(appSettings, appSettings.getString(R.string.text_wait),
                "Идет обработка запроса ...", true);
        progressDialog.setCancelable(true);
    }

    @Override
    public final void run() {
        this.running = true;
        final String decompressedData;
        String base64Encoded;

        switch (mode) {
            case 0:
                CalendarDatabase db = CalendarDatabase.peekInstance();
                JSONObject out = new JSONObject();
                try {
                    // Only birthday rows whose RawId is -1 are selected. The other four tables are
                    // exported whole, since their selection is null.
                    JSONArray birthdays = db.queryToJson(
                            "TableBirthday",
                            new String[]{"RawId", "PersonBirthDate", "PersonName", "Comment"},
                            "RawId= '-1'");

                    JSONArray notes = db.queryToJson(
                            "TableNote",
                            new String[]{"TableNoteId", "Caption", "DateStart", "DateEnd", "Detail", "AlarmMs", "AlarmDone", "IcoName"},
                            null);

                    JSONArray hiddenContacts = db.queryToJson(
                            "TableHidenContact",
                            new String[]{"RawId"},
                            null);

                    JSONArray userDayStatuses = db.queryToJson(
                            "TableUserDayStatus",
                            new String[]{"Dt", "Comment", "DayStatus"},
                            null);

                    JSONArray userThemes = db.queryToJson(
                            "TableAppTheme",
                            new String[]{"Code", "ElIdx", "Val"},
                            null);

                    out.put("birthdays", birthdays);
                    out.put("notes", notes);
                    out.put("hiddenContact", hiddenContacts);
                    out.put("userDayStatus", userDayStatuses);
                    out.put("userThemes", userThemes);
                    out.put("date", android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss",
                            CalendarUtils.getCalendar(0, true)).toString());
                    out.put("version", 34);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String json = out.toString();
                byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);
                byte[] packed = null;
                try {
                    // 4-byte little-endian length prefix + gzip payload
                    byte[] lengthPrefix = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt(jsonBytes.length).array();
                    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(jsonBytes.length);
                    java.util.zip.GZIPOutputStream zos = new java.util.zip.GZIPOutputStream(bos);
                    zos.write(jsonBytes);
                    // Closing the gzip stream writes its final block and trailer, so it must come
                    // before toByteArray is read or the payload would be cut short.
                    zos.close();
                    bos.close();
                    // The array is the gzip length plus 4. Example: 300 gzip bytes give a 304-byte
                    // array, with the prefix at 0–3 and the gzip at 4–303.
                    packed = new byte[bos.toByteArray().length + 4];
                    System.arraycopy(lengthPrefix, 0, packed, 0, 4);
                    System.arraycopy(bos.toByteArray(), 0, packed, 4, bos.toByteArray().length);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Base64.DEFAULT breaks the output into lines. The import loop joins lines without
                // separators, which removes those breaks again.
                base64Encoded = Base64.encodeToString(packed, Base64.DEFAULT);
                try {
                    // The URI is opened in write mode, and any failure to open or write sets the
                    // export error status.
                    ParcelFileDescriptor descriptor = AppClass.instance.getContentResolver()
                            .openFileDescriptor(Uri.parse(uri), "w");
                    FileOutputStream stream = new FileOutputStream(descriptor.getFileDescriptor());
                    // Base64 text is ASCII, so the default charset writes it byte for byte.
                    stream.write(base64Encoded.getBytes());
                    stream.close();
                    descriptor.close();
                    statusMessage = "Экспорт завершён успешно";
                } catch (Exception e) {
                    e.printStackTrace();
                    statusMessage = "Ошибка экспорта";
                }
                break;

            case 1:
                // Lines are appended with no newline between them, which rebuilds the single
                // Base64 string written by export.
                StringBuilder input = new StringBuilder();
                try {
                    final InputStream in = AppClass.instance.getContentResolver()
                            .openInputStream(Uri.parse(uri));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        input.append(line);
                    }
                    reader.close();

                    // Any exception from reading, decoding, JSON parsing or importBackup lands in
                    // the catch below and sets the import error status.
                    decompressedData = BackupCodec.decode(input.toString());
                    final JSONObject backupJson = new JSONObject(decompressedData);
                    CalendarDatabase.peekInstance().importBackup(backupJson);
                    statusMessage = "Импорт завершён успешно";
                } catch (Exception e) {
                    e.printStackTrace();
                    statusMessage = "Ошибка импорта";
                }
                break;

            default:
                break;
        }

        // Clearing current makes later showProgress calls only dismiss the dialog. The two
        // runnables, indexed 2 and 3, then run on the static handler 500 ms and 1000 ms later.
        current = null;
        handler.postDelayed(new IndexedRunnable(2), 500L);
        handler.postDelayed(new IndexedRunnable(3), 1000L);
    }
}
