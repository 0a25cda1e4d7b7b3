/*
 * An activity that edits the settings of one home-screen widget and shows a live preview of them.
 * It reads the widget id from the launch extras and loads that widget's stored alpha, text scale,
 * theme, week mode and menu mode into seek bars and drop-downs. It then draws the values into a
 * JustCalendarView. Each control gets a listener built with this activity and a numeric tag, and
 * schedulePreviewUpdate defers a redraw by 100 ms. While updatesPaused is true, neither preview
 * method does anything, so setting the initial control values in onCreate cannot touch views that
 * are not yet assigned.
 */
package ru.QuareRen.android.JustCalendar.widget

import text.DelimitedText
import androidx.core.content.ContextCompat
import android.Manifest
import android.app.WallpaperManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.actions.MenuItemClickListener
import app.appset.AppSetManager
import app.calendar.colors.SimpleListAdapter
import app.calendar.db.CalendarDatabase
import app.tasks.TaskRunnable
import app.ui.actions.ClickHandler
import app.widget.ui.ColorPickerSeekBarListener
import app.widget.ui.WidgetSettingsCallback
import calendar.view.CycleLength
import ru.QuareRen.android.JustCalendar.R
import ru.QuareRen.android.JustCalendar.Activities.ShopForm
import ru.QuareRen.android.JustCalendar.Components.AtomarDropDown
import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView
import theme.BaseActivity
import theme.ThemeManager
import ru.QuareRen.android.JustCalendar.AppClass

class WidgetSettings : BaseActivity() {

    /**
     * These three adapters back the theme, week-mode and menu-mode drop-downs, and their item ids
     * are the values the selectors report.
     */
    lateinit var mAppThemeAdapter: SimpleListAdapter
    lateinit var mDataLayerAdapter: SimpleListAdapter
    lateinit var mMenuModeAdapter: SimpleListAdapter

    lateinit var mPreviewLayout: LinearLayout
    /**
     * This flag is true from the start of onCreate until every view field is assigned.
     */
    var updatesPaused: Boolean = false
    /**
     * This holds the id of the widget being edited; it keeps 0 if the launch intent has no extras.
     */
    var appWidgetId: Int = 0
    lateinit var mAlpha: SeekBar
    lateinit var mTextScale: SeekBar
    lateinit var mTextScaleLabel: TextView
    lateinit var mJustCalendarView: JustCalendarView
    lateinit var mAppPreference: AppSetManager
    lateinit var mAppThemeSelector: AtomarDropDown
    lateinit var mDataLayerSelector: AtomarDropDown
    lateinit var mMenuModeSelector: AtomarDropDown

    /**
     * Rebuilds the theme list from the first THEME_COUNT entries of ThemeManager.THEMES, skipping
     * disabled themes, and keys each item by the theme id.
     */
    fun refreshAppThemes() {
        mAppThemeAdapter.items.clear()
        for (i in 0 until ThemeManager.THEME_COUNT) {
            val theme = ThemeManager.THEMES[i]
            if (theme.enabled) {
                var title = theme.title
                // themes that are not purchased can only be previewed
                if (!AppClass.appState.isProductPurchased(theme.code)) title += " - ТОЛЬКО ПРОСМОТР"
                mAppThemeAdapter.addItem(theme.id, title);
            }
        }
        mAppThemeAdapter.notifyDataSetChanged()
        // The first call comes from onCreate before the selector field is assigned, so this check
        // prevents an uninitialized-property exception.
        if (this::mAppThemeSelector.isInitialized) mAppThemeSelector.invalidate()
    }

    fun updatePreview() {
        // Setting seek bar progress during onCreate can run this before mTextScaleLabel or the
        // selectors exist, and this early return prevents that.
        if (updatesPaused) return

        // Clamps the alpha to the valid 0–255 range, so a progress of 300 becomes 255.
        val alpha = Math.min(255, Math.max(0, mAlpha.progress))
        for (i in 0 until 12) {
            mJustCalendarView.drawables[i].setAlpha(alpha)
        }
        mJustCalendarView.setAppTheme(mJustCalendarView.palette)
        mJustCalendarView.invalidate()
        // The label shows the raw progress, so a progress of 125 stands for the stored scale
        // factor 1.25f.
        mTextScaleLabel.text = String.format(getString(R.string.widget_text_scale), mTextScale.progress)
        mJustCalendarView.setAppTheme(ThemeManager.getThemeById(mAppThemeSelector.selectedItemId.toInt()));
        // The data-layer item id is used directly as an index into CycleLength.values(), and the
        // adapter only holds ids 0 and 1.
        mJustCalendarView.setWorkWeekMode(CycleLength.values()[mDataLayerSelector.selectedItemId.toInt()])
        mJustCalendarView.invalidate();
    }

    /**
     * Coalescing is not done here, so each call posts its own delayed task; mPreviewLayout is
     * assigned only late in onCreate, which the pause guard covers.
     */
    fun schedulePreviewUpdate() {
        if (this.updatesPaused) return
        mPreviewLayout.postDelayed(TaskRunnable(24, this), 100) //Delayed
    }

    override val layoutResId: Int
        get() = R.layout.activity_widget_settings

    override val logoResId: Int
        get() = 0

    override val subtitleResId: Int
        get() = R.string.settings_title

    /**
     * Uses the device wallpaper as the preview background, but only when storage read permission
     * is granted. Any failure is printed and ignored so that the button styling below still runs.
     */
    override fun onThemeApplied() {
        try {
            val wallpaperManager = WallpaperManager.getInstance(this)
            val wallpaperDrawable =
                if (wallpaperManager != null && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) wallpaperManager.drawable else null

            if (wallpaperDrawable != null) mPreviewLayout.background =
                wallpaperDrawable;

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        findViewById<View>(R.id.btnWidgetUpdate)
            .setBackground(appTheme.buildButtonColors())
        findViewById<View>(R.id.btnWidgetUpdateAction)
            .setBackground(appTheme.buildButtonColors())
        findViewById<View>(R.id.btnWidgetCancel).setBackground(appTheme.buildButtonColors())
        findViewById<View>(R.id.btnWidgetUpdatePrevious)
            .setBackground(appTheme.buildButtonColors())
        findViewById<View>(R.id.btnWidgetUpdateNext)
            .setBackground(appTheme.buildButtonColors())
    }

    /**
     * Request code 2349 returns from the theme shop. On RESULT_OK with a chosen theme, that theme
     * is selected, and the list is refreshed for any result so that purchase suffixes stay
     * current.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 2349) {
            if (resultCode == RESULT_OK) {
                val chosenTheme = ShopForm.chosenTheme
                if (chosenTheme != null) {
                    mAppThemeSelector.dropDownValueId = chosenTheme.theme.id
                }
            }
            refreshAppThemes()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // This is set before super.onCreate so that no preview work runs until all controls are
        // loaded.
        updatesPaused = true
        super.onCreate(savedInstanceState)
        // A canceled result is the default, so leaving the screen without confirming does not
        // count as a completed widget configuration.
        setResult(RESULT_CANCELED)

        val widgetEditExtras = intent.extras

        if (widgetEditExtras != null) {
            // The app's own "jcAppWidgetId" extra is tried first, and the standard
            // EXTRA_APPWIDGET_ID is the fallback.
            appWidgetId = widgetEditExtras.getInt(
                "jcAppWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID
            )
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) appWidgetId =
                widgetEditExtras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

            val resultValue = Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The canceled result carries the widget id so the caller can tell which widget it
            // belongs to.
            setResult(RESULT_CANCELED, resultValue);

        } else finish()

        background = findViewById<ViewGroup>(R.id.widget_settings_root)
        mAppPreference = AppSetManager.getInstance()
        findViewById<ImageView>(R.id.imgLogo).setVisibility(View.GONE)

        mJustCalendarView = findViewById<JustCalendarView>(R.id.widget_editor)
        mJustCalendarView.setDataController(CalendarDatabase.peekInstance());

        // The theme id defaults to 1 when this widget has no stored value.
        val appThemeId = mAppPreference.getWidgetInt("AppThemeId", appWidgetId, 1)

        // Настрой
        mAlpha = findViewById<SeekBar>(R.id.widget_seekbar_Alpha)
        mAlpha.setOnSeekBarChangeListener(
            ColorPickerSeekBarListener(
                this,
                0
            )
        )
        // The alpha defaults to 255, which is fully opaque.
        mAlpha.progress = mAppPreference.getWidgetInt("Alpha", appWidgetId, 255)


        mTextScale = findViewById<SeekBar>(R.id.widget_seekbar_TextScaleFactor)
        // The progress is the scale times 100, so a maximum of 250 allows a scale up to 2.5.
        mTextScale.max = 250
        mTextScaleLabel = findViewById<TextView>(R.id.widget_label_TextScaleFactor)
        mTextScaleLabel.setOnClickListener(ClickHandler(17, this))
        mTextScale.setOnSeekBarChangeListener(
            ColorPickerSeekBarListener(
                this,
                1
            )
        )
        // The scale is stored as a float under a per-widget key and multiplied by 100 with
        // truncation, so 1.255f becomes 125.
        mTextScale.progress =
            ((mAppPreference.first as SharedPreferences).getFloat(DelimitedText.join(appWidgetId, "Widget_", "TextScaleFactor"), 1.0f) * 100).toInt()

        mAppThemeAdapter = SimpleListAdapter(this)
        // This fills the adapter before the selector exists, which is why refreshAppThemes checks
        // isInitialized.
        refreshAppThemes()

        mAppThemeSelector = findViewById<AtomarDropDown>(R.id.widget_select_AppTheme)
        mAppThemeSelector.setDropDownValueChangeListener(
            WidgetSettingsCallback(
                this,
                0
            )
        )
        mAppThemeSelector.setAdapter(mAppThemeAdapter)
        // The selection is applied after setAdapter so the id can be matched against the loaded
        // items.
        mAppThemeSelector.dropDownValueId = appThemeId

        mDataLayerAdapter = SimpleListAdapter(this)
        mDataLayerAdapter.addItem(0, getString(R.string.widget_option_selector_show_work_days))
        mDataLayerAdapter.addItem(1, getString(R.string.widget_option_selector_show_all_days))
        mDataLayerSelector = findViewById<AtomarDropDown>(R.id.widget_select_DataLayer)
        mDataLayerSelector.setDropDownValueChangeListener(
            WidgetSettingsCallback(
                this,
                1
            )
        )
        mDataLayerSelector.setAdapter(mDataLayerAdapter)
        // Week mode 0 means show work days and 1 means show all days, matching the adapter ids
        // added above.
        mDataLayerSelector.dropDownValueId = mAppPreference.getWidgetInt("WeekMode", appWidgetId, 0)

        mMenuModeAdapter = SimpleListAdapter(this)
        mMenuModeAdapter.addItem(0, getString(R.string.menu_mode_hidden))
        mMenuModeAdapter.addItem(1, getString(R.string.menu_mode_show))
        mMenuModeAdapter.addItem(2, getString(R.string.menu_mode_gone))
        mMenuModeAdapter.addItem(3, getString(R.string.menu_mode_native))
        mMenuModeSelector = findViewById<AtomarDropDown>(R.id.widget_menu_display_mode)
        mMenuModeSelector.setDropDownValueChangeListener(
            WidgetSettingsCallback(
                this,
                2
            )
        )
        mMenuModeSelector.setAdapter(mMenuModeAdapter)
        // Menu mode ids run from 0 to 3, and this widget defaults to 0 (hidden) when nothing is
        // stored.
        mMenuModeSelector.dropDownValueId = mAppPreference.getWidgetInt("WidgetMenuMode", appWidgetId, 0)

        mPreviewLayout = findViewById<LinearLayout>(R.id.widget_preview_layout)

        // Once every field is set, updates are re-enabled and the theme and preview are each
        // applied once from the loaded values.
        this.updatesPaused = false
        setAppTheme(null)
        updatePreview()

        // Storage read access is needed for the wallpaper background in onThemeApplied.
        val storagePermission: Int = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE)
        }
        // On Android 12 and later, a missing exact-alarm permission triggers a second request that
        // asks for both permissions together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmPermission = checkSelfPermission(Manifest.permission.SCHEDULE_EXACT_ALARM)
            if (alarmPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SCHEDULE_EXACT_ALARM), PERMISSIONS_REQUEST_CODE)
            }
        }

        setupEdgeToEdge()
    }

    /**
     * Adds a theme button that is always shown in the action bar, and its clicks go to
     * MenuItemClickListener with tag 6.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        val themeMenu = menu.addSubMenu(10, 1, 1, R.string.app_settings_btn_theme);
        themeMenu.item.setIcon(R.drawable.ic_app_theme)
        themeMenu.item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        themeMenu.item.setOnMenuItemClickListener(MenuItemClickListener(6, this));
        return true;
    }

    /**
     * The theme is re-applied only when exactly one permission result comes back and it is
     * granted, so that the wallpaper can now be loaded; other request codes go to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray){
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if ((grantResults.size == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                onThemeApplied()
            }
            return
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /*************
     * CONSTANTS *
     */
    val PERMISSIONS_REQUEST_CODE: Int = 19736
}
