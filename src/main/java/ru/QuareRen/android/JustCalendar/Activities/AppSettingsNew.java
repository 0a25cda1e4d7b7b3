/*
 * Builds the app's general settings screen as an expandable list of groups and child nodes, each
 * tied to a preference key, a checkbox or number picker, and an action handler. onCreate must run
 * first, since it creates the adapter that every other method relies on. It fills the fixed groups
 * and appends a developer section only on emulators or when a key stored under "BirthdayHelp"
 * matches one derived from this device's ANDROID_ID. onActivityResult refreshes the list after
 * other screens return and starts the static ExportImportTask for backup or restore. The lifecycle
 * methods restart the event lookup and show or dismiss the progress dialog that ExportImportTask
 * holds statically.
 */
package ru.QuareRen.android.JustCalendar.Activities;

import notifications.NotificationHelper;

import app.model.TaskDispatcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.calendar.ui.LongPressListener;
import app.calendar.ui.SettingsActionHandler;

import app.calendar.colors.ExpandableAdapter;
import app.calendar.colors.TreeNode;

import app.ui.actions.ClickHandler;

import theme.BaseActivity;

import calendar.view.ExportImportTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.QuareRen.android.JustCalendar.AppClass;
import ru.QuareRen.android.JustCalendar.R;
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker;

import app.appset.AppSetManager;

/**
 * Settings activity on top of BaseActivity; it supplies the logo, subtitle and layout ids and
 * fills the list in onCreate.
 */
public class AppSettingsNew extends BaseActivity {

    public ExpandableListView listView;
    public ExpandableAdapter adapter;

    public AppSetManager prefs;

    public Long lastUpdate = (long) 0;

    public Boolean isInited = true;

    public int counter = 0;

    @Override
    public final void onThemeApplied() {
        findViewById(R.id.settings_background).setBackgroundDrawable(appTheme.backgroundDrawable());
    }

    @Override
    public final int getLogoResId() {
        return R.drawable.ic_purchases;
    }

    @Override
    public final int getSubtitleResId() {
        return R.string.category_create_title;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.general_settings;
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Refreshes for every result, before the request code is checked, so the rows reflect
        // whatever the returning screen or file picker changed.
        adapter.refresh();
        NotificationHelper.startEventLookupIfEnabled(this);

        // 7831 and 7832: backup and load from copy file selection
        if (requestCode != 7831 && requestCode != 7832) {

            if (resultCode == RESULT_OK) {
                adapter.refresh();
                // After a successful result from any other screen, the theme is applied again;
                // failed or cancelled results go to the base class instead.
                setAppTheme(null);
            } else
                super.onActivityResult(requestCode, resultCode, data);
        } else {

            // A cancelled picker or a result without data does nothing here; the refresh above has
            // already run.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (requestCode == 7831) {
                    String fileName = uri.toString();
                    // ExportImportTask.current is a single static slot, so a second backup or
                    // restore is ignored while one is registered; mode 0 goes with code 7831 and
                    // mode 1 with 7832.
                    if (ExportImportTask.current == null) {
                        ExportImportTask task = new ExportImportTask(0, fileName);
                        ExportImportTask.current = task;
                        task.running = true;
                        // running is set and the progress dialog shown before start(), so the task
                        // is already marked as running when its thread begins.
                        ExportImportTask.showProgress(this);
                        task.start();
                    }
                } else {
                    String fileName = uri.toString();
                    if (ExportImportTask.current == null) {
                        ExportImportTask task = new ExportImportTask(1, fileName);
                        ExportImportTask.current = task;
                        task.running = true;
                        ExportImportTask.showProgress(this);
                        task.start();
                    }
                }

            }
        }
    }

    /**
     * Display metrics cached in onCreate and used to size the number pickers in
     * density-independent units.
     */
    public DisplayMetrics metrics;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metrics = getResources().getDisplayMetrics();
        prefs = AppSetManager.getInstance();
        // Fills BaseActivity's background field with this layout's root view.
        background = (ViewGroup) findViewById(R.id.settings_root);
        listView = (ExpandableListView) findViewById(R.id.listView);
        toolbar.setOnLongClickListener(new LongPressListener(0, this));

        ExpandableListView list = listView;
        ExpandableAdapter newAdapter = new ExpandableAdapter();
        // Same density as metrics.density; the adapter stores it as its scale for its own sizing.
        float density = list.getContext().getResources().getDisplayMetrics().density;
        newAdapter.scale = density;
        newAdapter.prefs = AppSetManager.getInstance();
        newAdapter.listView = list;
        newAdapter.groups = new ArrayList<>();
        // The inflater comes from the application instance rather than from this activity.
        newAdapter.inflater = (LayoutInflater) AppClass.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list.setAdapter(newAdapter);
        list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // A zero cache colour hint makes the list's scroll cache transparent, so the themed
        // background stays visible while scrolling.
        list.setCacheColorHint(0);
        list.setDividerHeight(0);
        int indicatorStart = (int) (8.0F * density);
        // The group indicator spans 8dp to 56dp from the start edge; at density 2.0 that is 16px
        // to 96+16 = 112px.
        list.setIndicatorBoundsRelative(indicatorStart, (int) (density * 48.0F) + indicatorStart);
        newAdapter.clickListener = new ClickHandler(10, newAdapter);
        // The field is set only after the adapter is fully configured; every addGroup and addChild
        // call below goes through it.
        adapter = newAdapter;

        // node states: 1 - checkbox stored under the node key, 3 - number picker
        TreeNode group;
        TreeNode node;
        int pickerWidth, pickerHeight;

        group = adapter.addGroup(getString(R.string.general_settings_group_look_and_feel));

        node = adapter.addChild(group, getString(R.string.general_settings_app_theme));
        // No state is set, so this is a plain row; TaskDispatcher(12) supplies its label and
        // SettingsActionHandler code 2 handles it.
        node.prefKey = "AppThemeId_new";
        node.labelProvider = new TaskDispatcher(12);
        node.filter = new SettingsActionHandler(this, 2);
        node = adapter.addChild(group, getString(R.string.general_settings_feedback));
        node.prefKey = "HideFeedbackButtonFromActionPanel";
        node.state = 1;
        node.filter = new SettingsActionHandler(this, 6);

        group = adapter.addGroup(getString(R.string.general_settings_group_notifications));
        TreeNode notificationsNode, hourNode, daysToCheckNode;
        AtomarNumberPicker picker;

        notificationsNode = adapter.addChild(group, getString(R.string.general_settings_notifications_used));
        notificationsNode.prefKey = "NotificationUsed";
        notificationsNode.state = 1;
        notificationsNode.filter = new SettingsActionHandler(this, 7);

        // Pickers are 112dp by 36dp; at density 2.0 that is 224px by 72px.
        pickerHeight = (int) (metrics.density * 36);
        pickerWidth = (int) (metrics.density * 112);

        hourNode = adapter.addChild(group, getString(R.string.general_settings_notifications_hour));
        hourNode.prefKey = "NotificationsHour";
        // Links the hour row to the NotificationUsed checkbox node rather than to the group.
        hourNode.parent = notificationsNode;
        picker = new AtomarNumberPicker(listView.getContext());
        picker.setMinVal(0);
        picker.setMaxVal(23);
        // The hour is stored as a string, defaulting to "10", and the picker allows 0 to 23;
        // parseInt throws NumberFormatException if the stored text is not a decimal integer, which
        // ends onCreate.
        picker.setValue(Integer.parseInt(((SharedPreferences) prefs.first).getString(hourNode.prefKey, "10")));
        picker.setValueChangeListener(new SettingsActionHandler(this, 8));
        picker.setLayoutParams(new LinearLayout.LayoutParams(pickerWidth, pickerHeight));
        hourNode.state = 3;
        hourNode.picker = picker;
        hourNode.labelProvider = null;

        daysToCheckNode = adapter.addChild(group, getString(R.string.general_settings_notifications_days_to_check));
        daysToCheckNode.prefKey = "NotificationsDaysToCheck";
        daysToCheckNode.parent = notificationsNode;
        picker = new AtomarNumberPicker(listView.getContext());
        picker.setMinVal(0);
        picker.setMaxVal(7);
        // Stored as a string with default "3" and parsed the same way as the hour; the picker
        // range is 0 to 7.
        picker.setValue(Integer.parseInt(((SharedPreferences) prefs.first).getString(daysToCheckNode.prefKey, "3")));
        picker.setValueChangeListener(new SettingsActionHandler(this, 9));
        picker.setLayoutParams(new LinearLayout.LayoutParams(pickerWidth, pickerHeight));
        // Only this picker also gets minimum width and height equal to its layout size.
        picker.setMinimumHeight(pickerHeight);
        picker.setMinimumWidth(pickerWidth);
        // State 3 shows the attached picker, and the label provider is left null.
        daysToCheckNode.state = 3;
        daysToCheckNode.picker = picker;
        daysToCheckNode.labelProvider = null;

        node = adapter.addChild(group, getString(R.string.general_settings_alternative_status));
        node.parent = notificationsNode;
        node.labelProvider = new TaskDispatcher(13);
        node.filter = new SettingsActionHandler(this, 10);

        node = adapter.addChild(group, getString(R.string.general_settings_notifications));
        // Both the label and the action for this row come from SettingsActionHandler, with codes
        // 11 and 12.
        node.labelProvider = new SettingsActionHandler(this, 11);
        node.filter = new SettingsActionHandler(this, 12);

        group = adapter.addGroup(getString(R.string.general_settings_group_data));
        node = adapter.addChild(group, getString(R.string.general_settings_data));
        node.labelProvider = new SettingsActionHandler(this, 17);
        node.filter = new SettingsActionHandler(this, 18);
        node = adapter.addChild(group, getString(R.string.general_settings_interpret_overtime));
        // A checkbox stored under "Category12_day_status", with its explanatory summary set
        // directly in the code.
        node.prefKey = "Category12_day_status";
        node.summary = "Учитывать дни, объявленные нерабочими в связи с эпидемиологической ситуацией в 2020 и 2021 годах, как рабочие дни.";
        node.state = 1;
        node.filter = new SettingsActionHandler(this, 19);
        // Kept in a named variable because the read-contact-birthdays row in the next group uses
        // it as its parent.
        TreeNode loadBirthdaysNode = adapter.addChild(group, getString(R.string.general_settings_load_myholidays));
        loadBirthdaysNode.prefKey = "LoadBirthdays";
        loadBirthdaysNode.state = 1;
        loadBirthdaysNode.filter = new SettingsActionHandler(this, 20);
        // The backup and restore rows (codes 21 and 22) have no preference key; their file picks
        // come back through onActivityResult with codes 7831 and 7832.
        node = adapter.addChild(group, "Создать резервную копию");
        node.summary = "Создать файл с резервной копией пользовательских данных";
        node.filter = new SettingsActionHandler(this, 21);
        node = adapter.addChild(group, "Загрузить резервную копию");
        node.summary = "Выполнить загрузку данных из внешнего файла";
        node.filter = new SettingsActionHandler(this, 22);

        group = adapter.addGroup(getString(R.string.general_settings_group_developer));
        node = adapter.addChild(group, getString(R.string.general_settings_read_contact_birthdays));
        node.summary = "Немедленно выполнить загрузку дней рождения контактов";
        node.parent = loadBirthdaysNode;
        // This row, the restart row and the theme row's label use TaskDispatcher rather than
        // SettingsActionHandler.
        node.filter = new TaskDispatcher(17);
        node = adapter.addChild(group, getString(R.string.general_settings_show_hidden_contact_birthdays));
        node.summary = "Отобразить все скрытые в приложении контакты. Повторно скрыть контакты можно будет по одному.";
        node.filter = new SettingsActionHandler(this, 23);
        node = adapter.addChild(group, getString(R.string.general_settings_event_reload));
        node.summary = "Перезагрузить базу данных праздников";
        node.filter = new SettingsActionHandler(this, 0);
        node = adapter.addChild(group, getString(R.string.general_settings_event_reset));
        node.summary = "Полный сброс всех данных приложения";
        node.filter = new SettingsActionHandler(this, 1);
        node = adapter.addChild(group, getString(R.string.general_settings_restart));
        node.summary = "Перезапустить приложение";
        node.filter = new TaskDispatcher(11);
        node = adapter.addChild(group, getString(R.string.general_settings_dev_misc));
        node.labelProvider = new SettingsActionHandler(this, 3);
        node.filter = new SettingsActionHandler(this, 4);

        // The early-access group holds the BETA_ALARM checkbox, the only place that switches the
        // alarm clock on or off.
        {

            group = adapter.addGroup("Ранний доступ к функциям");
            // A child with an empty title, used only to carry a warning summary at the top of the
            // group.
            adapter.addChild(group, "").summary = "В данном разделе можно влкючить функции, находящиеся в разработке. " +
                    "Использование функций с ранним доступом может приводить к не стабильной работе приоложения или к возникновению ошибок. " +
                    "Включая такие функции Вы должны осознавать и принимать риск их использования.";
            node = adapter.addChild(group, "Будильник");
            node.prefKey = "BETA_ALARM";
            node.state = 1;
            node.filter = new SettingsActionHandler(this, 5);

        }
        // Stays empty if the MD5 algorithm is unavailable; the exception is only printed.
        String hash = "";
        String android_id = Settings.Secure.getString(AppClass.instance.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // ANDROID_ID can be null (an emulator without one), which hashes as the text "null".
            md.update(String.valueOf(android_id).getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : messageDigest) {
                // Each digest byte becomes two hex digits: byte -1 gives 0xFF and "ff", and byte
                // 10 gives "a", padded to "0a", so the 16-byte digest yields 32 characters.
                StringBuilder hex = new StringBuilder(Integer.toHexString(b & 0xFF));
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                sb.append(hex);
            }
            hash = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Upper case affects both the literal comparison below and the character codes used to
        // build the key.
        hash = hash.toUpperCase();
        // the developer section is shown on emulators or when the stored key matches this device's hash
        boolean add = hash.equals("AdRequest.DEVICE_ID_EMULATOR") || android.os.Build.MODEL.contains("Emulator");
        if (!add) {
            String savedHash = ((SharedPreferences) AppSetManager.getInstance().first).getString("BirthdayHelp", "0");
            StringBuilder keyToCompare = new StringBuilder();
            // Each character code is taken mod 21 and added to a running code, and the sum is
            // appended in decimal; for "A0": 65%21=2, 2+12=14, append "14", code=14; then 48%21=6,
            // 6+14=20, append "20", giving "1420".
            int code = 12;
            for (int i = 0; i < hash.length(); i++) {
                int c = hash.charAt(i) % 21 + code;
                code = c % 50;
                keyToCompare.append(c);
            }
            // The stored default "0" is a single digit, so it cannot equal the key of a
            // 32-character hash, which has at least 32 digits.
            add = savedHash.equals(keyToCompare.toString());

        }

        // The developer section is added before the final refresh, so it appears last, after the
        // early-access group.
        if (add)
            addDeveloperSection();
        adapter.refresh();
        // Applies the current theme once the list has been built.
        setAppTheme(null);
    }

    @Override
    public final void onStart() {
        super.onStart();
        NotificationHelper.startEventLookupIfEnabled(this);
        // Pairs with onStop: the dialog dismissed there is requested again for this activity each
        // time it starts.
        ExportImportTask.showProgress(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The dialog is static and shared with ExportImportTask; clearing it after dismissing
        // keeps a stopped activity from being shown again through a stale reference.
        Dialog progressDialog = ExportImportTask.progressDialog;
        if (progressDialog == null)
            return;
        progressDialog.dismiss();
        ExportImportTask.progressDialog = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // isInited starts true and is never reset here, so every pause restarts the event lookup.
        if (isInited)
            NotificationHelper.startEventLookupIfEnabled(this);
    }


    /**
     * Requires the adapter created in onCreate; it adds a warning row and three checkbox rows with
     * action codes 13, 14 and 15, then refreshes the list itself.
     */
    public final void addDeveloperSection() {
        TreeNode devSection = adapter.addGroup("Для разработчика");
        adapter.addChild(devSection, "").summary = "Действия, совершённые в этой секции могут иметь необратимые последствия, такие как аннулирование покупок.";
        TreeNode node = adapter.addChild(devSection, "Аннулировать покупки");
        node.state = 1;
        node.filter = new SettingsActionHandler(this, 13);

        node = adapter.addChild(devSection, "Показать уведомление о ДР");
        node.summary = "Показать уведомление о ДР через 5 секунд";
        node.state = 1;
        node.filter = new SettingsActionHandler(this, 14);
        // Same title as the row above; only the summary and action code 15 differ.
        node = adapter.addChild(devSection, "Показать уведомление о ДР");
        node.summary = "Показать уведомление о ДР через 15 секунд";
        node.state = 1;
        node.filter = new SettingsActionHandler(this, 15);
        adapter.refresh();
    }


}
