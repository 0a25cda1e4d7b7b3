/*
 * Runs the main calendar screen: a month or year calendar view with previous, next and date-picker
 * header buttons, a category list, a side selection menu, a navigation drawer and toolbar actions
 * that open the other screens. onCreate calls loadBirthdaysWithPermissions first, because that
 * method assigns dataController, which the calendar view is then given. After that it finds the
 * views, builds the SelectionList, applies the theme and restores the saved or default state. The
 * selected side-menu type is saved in the "CRecordCat" bundle key as an enum ordinal, with -1
 * meaning nothing is selected. Coming back from most launched screens re-applies the theme and
 * reloads the work-week mode. onStop pushes updates to four widget classes whenever
 * CalendarDatabase.viewsRefreshed is set.
 */
package ru.QuareRen.android.JustCalendar.Activities

import appcontainer.AppContainer
import enums.AlarmTypeIds
import billing.BillingListener
import app.appset.AppSetManager
import app.calendar.db.CalendarDatabase
import app.calendar.ui.CalendarListener
import app.calendar.ui.ClickHandler
import app.model.TaskDispatcher
import app.tasks.TaskRunnable
import ru.QuareRen.android.JustCalendar.widget.JustClendarWidget4
import ru.QuareRen.android.JustCalendar.widget.JustClendarWidget4_2
import app.widget.ui.WidgetUtils
import ru.QuareRen.android.JustCalendar.widget.JustCalendarUniversalWidget
import adapter.CalendarAdapter
import calendar.event.CategoryDataSource
import calendar.event.CategoryType
import calendar.view.CalendarMode
import calendar.view.CycleLength
import calendar.view.EventType
import sidemenu.SelectionList
import androidx.appcompat.widget.AppCompatButton
import theme.BaseActivity
import theme.ThemeManager
import theme.ThemePalette
import dialogs.DialogHelper
import utils.CalendarUtils
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import java.util.Calendar
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker
import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView
import ru.QuareRen.android.JustCalendar.widget.JustClendarWidget3
import ru.QuareRen.android.services.ui.LoginActivity

class CalendarForm : BaseActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    @JvmField
    var shownMonth: Calendar? = null
    var navigationView: NavigationView? = null
    lateinit var sideMenu: View

    lateinit var preferenceStore: AppSetManager
    @JvmField
    var datePickerDialog: Dialog? = null

    /**
     * Assigned in onCreate and used by onKeyUp and onNavigationItemSelected to open and close the
     * drawer.
     */
    lateinit var drawerLayout: DrawerLayout
    lateinit var calendarView: JustCalendarView
    /**
     * Adapter of the category RecyclerView. Its filter type follows the side menu's selected type,
     * mapped across by enum ordinal.
     */
    lateinit var catController: CalendarAdapter
    lateinit var displayMetrics: DisplayMetrics
    lateinit var prevBtn: ImageButton
    lateinit var nextBtn: ImageButton
    lateinit var titleView: TextView
    lateinit var yearNoticeView: TextView
    lateinit var calHolder: View
    /**
     * Assigned only inside loadBirthdaysWithPermissions, so that method must run before anything
     * reads this field.
     */
    lateinit var dataController: CalendarDatabase
    @JvmField
    var titleButton: AppCompatButton? = null
    lateinit var catList: RecyclerView
    /**
     * Built in onCreate after sideMenu is found. onThemeApplied, onBackPressed and the state save
     * and restore callbacks all read it, so none of them may run before onCreate reaches that
     * point.
     */
    lateinit var sideMenuController: SelectionList

    /**
     * Restyles every header, side-menu and drawer view with the current appTheme. The function
     * indexes buttons[0..2] and labels[0..2] directly, so SelectionList must expose at least three
     * of each. All views except catList are dereferenced without a check, so they must be assigned
     * first. catList alone is guarded with isInitialized.
     */
    override fun onThemeApplied() {
        calendarView.setAppTheme(appTheme)
        val button = titleButton
        // titleButton is created only in onCreateOptionsMenu, so a theme applied before the menu
        // exists skips it.
        if (button != null) {
            button.setBackgroundDrawable(appTheme.buildToggleDrawable(false))
            button.setTextColor(appTheme.colors[9])
        }
        calHolder.setBackgroundDrawable(appTheme.buildTextColors())
        prevBtn.setBackgroundDrawable(appTheme.buildToggleDrawable(false))
        prevBtn.setImageResource(R.drawable.ic_btnpixelprev_async)
        titleView.setBackgroundDrawable(appTheme.buildToggleDrawable(false))
        titleView.setTextColor(appTheme.colors[9])
        nextBtn.setBackgroundDrawable(appTheme.buildToggleDrawable(false))
        nextBtn.setImageResource(R.drawable.ic_btnpixelnext_async)
        sideMenu.setBackgroundDrawable(appTheme.buildTextColors())
        val list = sideMenuController
        val theme = appTheme
        val buttons = list.buttons
        buttons[0].setBackgroundDrawable(theme.buildToggleDrawable(false))
        buttons[0].setImageResource(R.drawable.ic_sidemenu_button1)
        buttons[1].setBackgroundDrawable(theme.buildToggleDrawable(false))
        buttons[1].setImageResource(R.drawable.ic_sidemenu_button2)
        buttons[2].setBackgroundDrawable(theme.buildToggleDrawable(false))
        buttons[2].setImageResource(R.drawable.ic_sidemenu_button3)
        val labels = list.labels
        labels[0].setBackgroundColor(theme.colors[15])
        labels[1].setBackgroundColor(theme.colors[16])
        labels[2].setBackgroundColor(theme.colors[17])
        val modeButton = list.modeButton
        if (modeButton != null) {
            modeButton.setBackgroundDrawable(theme.buildToggleDrawable(false))
            // Any mode other than 1 is first saved as previousMode, so mode 1 never overwrites the
            // remembered earlier mode.
            val mode = list.mode
            if (mode != 1) {
                list.previousMode = mode
            }
            list.mode = mode
            // The icon index comes from AlarmTypeIds.toIndex(mode) and must stay within
            // ThemePalette.ICON_IDS.
            list.modeButton?.setImageResource(ThemePalette.ICON_IDS[AlarmTypeIds.toIndex(mode)])
        }
        if (::catList.isInitialized) {
            catList.invalidate()
        }
        // navigationView!! throws if the theme is applied before onCreate finds the drawer's
        // navigation view. The header gets a bottom-left to top-right gradient between two shades
        // of the same palette slot.
        val header = navigationView!!.getHeaderView(0)
        if (header != null) {
            header.setBackgroundDrawable(
                GradientDrawable(
                    GradientDrawable.Orientation.BL_TR,
                    intArrayOf(appTheme.shadeColor(2, -2), appTheme.shadeColor(2, 2))
                )
            )
        }
    }

    /**
     * Any request code not listed below falls through to a full refresh. From handleMenuItem these
     * are 9734 (calculator, event list), 4122 (settings), 2349 (shop) and 9844 (theme tuner). The
     * refresh re-applies the theme and reloads the stored work-week mode.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results of share, feedback, help and about screens need no refresh
        if (requestCode == 20 || requestCode == 27 || requestCode == 9754 ||
            requestCode == 9764 || requestCode == 9765) {
            return
        }
        setAppTheme(null)
        val workWeekModeStore = (preferenceStore.first as SharedPreferences).getString("WorkWeekMode", "0")
        // The stored "WorkWeekMode" must be a numeric string that is a valid CycleLength index. A
        // non-number throws in toInt and an index out of range throws in values(). For example,
        // the default "0" picks the first CycleLength.
        val modeIndex = workWeekModeStore!!.toInt()
        calendarView.setWorkWeekMode(CycleLength.values()[modeIndex])
        // Passes a step of 0, where the previous and next buttons pass -1 and 1.
        calendarView.setCurrentDate(0)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back is handled in order. An open drawer is closed first. Otherwise an unlocked side menu
     * with a selection is reset to entry 0 and unbound. Only when neither applies does the
     * activity finish as usual. onCreate locks the menu when width is at least height, so in
     * landscape back skips the reset step.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers()
        } else {
            val menuController = sideMenuController
            if (menuController.selectedType != null && !menuController.locked) {
                menuController.select(0, null)
                menuController.bind(null)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * `when` compares v by equality. While titleButton is still null its branch only matches a
     * null view, so it never fires before onCreateOptionsMenu runs.
     */
    override fun onClick(v: View) {
        when (v) {
            titleView -> {
                val dialog = Dialog(this)
                // Kept in a field exposed to Java through @JvmField. Each tap on the title
                // replaces the previous reference with a newly built dialog.
                datePickerDialog = dialog
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.date_picker)
                val dplPicker = dialog.findViewById<AtomarDatePicker>(R.id.dpl_dpl)
                // The picker starts at the calendar view's current date, given in epoch
                // milliseconds.
                dplPicker.setDate(calendarView.currentDate.timeInMillis)
                val okButton = dialog.findViewById<ImageButton>(R.id.spinnerOkButton)
                okButton.setOnClickListener(ClickHandler(0, this, dplPicker))
                val cancelButton = dialog.findViewById<ImageButton>(R.id.spinnerCancelButton)
                cancelButton.setOnClickListener(app.ui.actions.ClickHandler(7, this))
                val dplHolder = dialog.findViewById<ViewGroup>(R.id.dlpHolder)
                ThemeManager.applyThemeToViews(dplHolder, appTheme)
                dplHolder.setBackgroundColor(appTheme.colors[0])
                val floatingTitle = dialog.findViewById<TextView>(R.id.qab_floatingtitle)
                floatingTitle.setTextColor(appTheme.colors[9])
                cancelButton.setBackgroundDrawable(appTheme.buildToggleDrawable(false))
                cancelButton.setImageResource(R.drawable.ic_btnpixelforward_async)
                okButton.setBackgroundDrawable(appTheme.buildToggleDrawable(false))
                okButton.setImageResource(R.drawable.ic_btnpixelo)
                dialog.findViewById<View>(R.id.dlpBorder).setBackgroundDrawable(appTheme.buildTextColors())
                dialog.show()
            }
            prevBtn -> calendarView.setCurrentDate(-1)
            nextBtn -> calendarView.setCurrentDate(1)
            titleButton -> calendarView.setCurrentDate(true)
        }
    }

    /**
     * The order matters. preferenceStore is set before super.onCreate, so it is already available
     * while the base class initialises. loadBirthdaysWithPermissions must run before
     * calendarView.setDataController, since it assigns dataController.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        preferenceStore = AppSetManager.getInstance()
        super.onCreate(savedInstanceState)
        displayMetrics = resources.displayMetrics
        drawerLayout = findViewById(R.id.drawer_layout)
        val drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        drawerLayout.setDrawerListener(drawerToggle)
        drawerToggle.syncState()
        navigationView = findViewById(R.id.nav_view)
        // The alarm entry is shown only when the "BETA_ALARM" preference is true, and it defaults
        // to hidden.
        navigationView!!.setNavigationItemSelectedListener(this)
        navigationView!!.menu.findItem(R.id.nav_alarm).isVisible =
            (AppSetManager.getInstance().first as SharedPreferences).getBoolean("BETA_ALARM", false)
        loadBirthdaysWithPermissions()
        val dataSource = CategoryDataSource()
        catList = findViewById(R.id.categoryViewEx)
        val calendarCatAdapter = CalendarAdapter(catList, dataSource, false)
        catController = calendarCatAdapter
        calendarCatAdapter.listener = CalendarListener(this)
        background = findViewById(R.id.release_calendar_background)
        calendarView = findViewById(R.id.calendarView)
        calendarView.setDataController(dataController)
        calHolder = findViewById(R.id.calendarheader)
        prevBtn = findViewById(R.id.previousButton)
        nextBtn = findViewById(R.id.nextButton)
        titleView = findViewById(R.id.currentDate)
        yearNoticeView = findViewById(R.id.currentWeek)
        prevBtn.setOnClickListener(this)
        nextBtn.setOnClickListener(this)
        titleView.setOnClickListener(this)
        sideMenu = findViewById<View>(R.id.sideMenu)
        sideMenuController =
            SelectionList(
                sideMenu,
                displayMetrics.widthPixels < displayMetrics.heightPixels,
                CalendarListener(this),
                true
            )
        val savedCategoryType = sideMenuController.selectedType
        // savedCategoryType!! throws if SelectionList starts with no selected type. The type is
        // mapped to CategoryType by ordinal, so the two enums must list their constants in the
        // same order.
        catController.setFilterType(CategoryType.values()[savedCategoryType!!.ordinal])
        if (displayMetrics.widthPixels >= displayMetrics.heightPixels) {
            sideMenuController.locked = true
        } else {
            // Portrait only. The list height is the screen height minus 90 dp, divided by 2.5. For
            // example, with 1920 px and density 3 this gives (1920 − 270) / 2.5 = 660 px.
            sideMenuController.listHeight = ((displayMetrics.heightPixels.toFloat() - 90 * displayMetrics.density) / 2.5).toInt()
            catList.layoutParams.height = sideMenuController.listHeight
        }
        // Placed after every view and sideMenuController are assigned, because onThemeApplied
        // dereferences them.
        setAppTheme(null)
        loadBannerAd(getString(R.string.BANNER_HOLDER))
        val eventListener = BillingListener(9, this)
        calendarView.setEventListener(eventListener)
        if (savedInstanceState != null) {
            // -1 is the "no selection" marker written by onSaveInstanceState. Any other value goes
            // through EventType and then to CategoryType by ordinal.
            val infoControlIndex = savedInstanceState.getInt("CRecordCat", -1)
            if (infoControlIndex != -1) {
                val restoredType = EventType.values()[infoControlIndex]
                catController.setFilterType(CategoryType.values()[restoredType.ordinal])
            }
        } else {
            // Only on a fresh start. A recreated activity keeps the mode and date from its
            // restored views, while a fresh start loads the mode and jumps to the date chosen by
            // setCurrentDate(true).
            val workWeekModeStore = (preferenceStore.first as SharedPreferences).getString("WorkWeekMode", "0")
            val modeIndex = workWeekModeStore!!.toInt()
            calendarView.setWorkWeekMode(CycleLength.values()[modeIndex])
            calendarView.setCurrentDate(true)
            if (catController.filterType == null) {
                catController.setFilterType(CategoryType.values()[0])
            }
        }
        // Launch mode 0, 1 or a missing extra gives month mode. Any other value gives year mode,
        // for example 2 leads to MODE_YEAR.
        val launchMode = intent?.extras?.getInt("CalendarLaunchMode", 0) ?: 0
        when (launchMode) {
            0 -> calendarView.setMode(CalendarMode.MODE_MONTH)
            1 -> calendarView.setMode(CalendarMode.MODE_MONTH)
            else -> calendarView.setMode(CalendarMode.MODE_YEAR)
        }
        // The cast picks the Calendar? overload of setCurrentDate for the null argument.
        calendarView.setCurrentDate(null as Calendar?)
        calendarView.updateDayTitle()
        // One-time prompt for the days declared non-working in 2020 and 2021
        if (!(preferenceStore.first as SharedPreferences).contains("Category12_day_status")) {
            val today = CalendarUtils.getCalendar(Calendar.DATE, true)
            val year = today[Calendar.YEAR]
            val month = today[Calendar.MONTH]
            // Calendar.MONTH is zero-based, so month <= 4 means January to May. The prompt appears
            // in 2020 up to May and in all of 2021, and never from 2022 on. For example, June 2020
            // (month 5) shows no prompt.
            if ((year != 2020 || month <= 4) && year <= 2021) {
                DialogHelper.showConfirm(
                    this,
                    "Статус дней Май 2021, Март-Май 2020",
                    "Выходные",
                    "Выберите режим дней, объявленных нерабочими в связи с эпидемиологической ситуацией. \n\nВы сможете изменить режим позднее в настройках приложения в разделе " +
                            "'данные'.",
                    "Без изменений",
                    CalendarListener(this)
                )
            }
        }
    }

    /**
     * A new titleButton is created and added to the toolbar each time the menu is built. toolbar!!
     * throws if the base activity has no toolbar.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        titleButton = AppCompatButton(this, null)
        titleButton!!.setOnClickListener(this)
        titleButton!!.setTextColor(Color.WHITE)
        titleButton!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        titleButton!!.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        titleButton!!.elevation = toolbar!!.elevation
        titleButton!!.background = ThemeManager.getCurrentTheme().buildToggleDrawable(false)
        titleButton!!.setSingleLine(false)
        titleButton!!.setPadding(8, 0, 0, 0)
        toolbar!!.addView(titleButton)
        toolbar!!.title = ""
        var item: MenuItem
        val preferences = preferenceStore.first as SharedPreferences
        // The feedback action is added only while the "HideFeedbackButtonFromActionPanel"
        // preference is false, and it is shown by default.
        if (!preferences.getBoolean("HideFeedbackButtonFromActionPanel", false)) {
            val feedbackItem =
                menu.add(10, R.id.nav_feedback, 1, R.string.act_feedback)
            feedbackItem.setIcon(R.drawable.ic_btnpixelemark_async)
            feedbackItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        item = menu.add(10, R.id.nav_settings, 2, R.string.act_settings)
        item.setIcon(R.drawable.ic_btnpixelsettings_async)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item = menu.add(10, R.id.nav_calculator, 3, R.string.act_calculator)
        item.setIcon(R.drawable.ic_btnpixelcalculator_async)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        // Order 0 places the shop first, ahead of feedback at order 1, even though the shop is
        // added later.
        item = menu.add(10, R.id.nav_shop, 0, R.string.act_shop)
        item.setIcon(R.drawable.ic_pixelcartone_async)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        // Share and theme editor get no setShowAsAction call, so they stay in the overflow menu.
        item = menu.add(10, R.id.nav_share, 10, R.string.act_share)
        item.setIcon(R.drawable.ic_btnpixelshare_async)
        item = menu.add(10, R.id.nav_colorsch, 10, R.string.act_uiselector)
        item.setIcon(R.drawable.ic_btnpixeleditor_async)
        // Called again now that titleButton exists. onCreate's earlier call ran before the button
        // was created.
        calendarView.updateDayTitle()
        return true
    }

    override val layoutResId: Int
        get() = R.layout.activity_main

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware menu key opens the drawer from the left instead of showing the options
        // menu.
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            drawerLayout.openDrawer(Gravity.LEFT)
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    override val subtitleResId: Int
        get() = 0

    override val logoResId: Int
        get() = 0

    /**
     * Drawer and toolbar selections share handleMenuItem. Only the drawer path also closes the
     * drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        handleMenuItem(item)
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Always returns true, so every toolbar item is reported as handled, even ids that
     * handleMenuItem does not match.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        handleMenuItem(item)
        return true
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only request code 10, the contacts request from loadBirthdaysWithPermissions, is handled
        // here. Results for 11 and 12 go straight to super.
        if (requestCode == 10 && grantResults.size == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadBirthdaysWithPermissions()
            } else {
                val store = preferenceStore
                // Storing false for "LoadBirthdays" stops loadBirthdaysWithPermissions from asking
                // for contacts again on later launches.
                store.putWidgetBoolean("LoadBirthdays", false)
                store.commitAndRelease()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val list: SelectionList = sideMenuController
        try {
            // getInt returns 0 when the key is missing, which selects the first EventType. A
            // stored ordinal outside EventType's range throws and is caught below, leaving the
            // selection unchanged.
            val typeOrdinal: Int = savedInstanceState.getInt("CRecordCat")
            if (typeOrdinal == -1) {
                list.select(0, null)
            } else {
                list.select(1, EventType.values()[typeOrdinal])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        calendarView.refreshToday()
        // Drop the banner once the ad-free pack has been bought
        if (bannerView != null && AppClass.appState.isProductPurchased("v2.pack.addfree.1")) {
            catController.setBannerView(null)
            bannerView = null
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val lastType = sideMenuController.selectedType
        // -1 stands for "nothing selected" and is read back by both onCreate and
        // onRestoreInstanceState.
        if (lastType == null) {
            outState.putInt("CRecordCat", -1)
        } else {
            outState.putInt("CRecordCat", lastType.ordinal)
        }
    }

    /**
     * CalendarDatabase.viewsRefreshed is a static flag. The four widget classes are updated only
     * when it is set. It is then cleared every time, so the next stop refreshes again only if it
     * has been set anew.
     */
    override fun onStop() {
        super.onStop()
        if (CalendarDatabase.viewsRefreshed) {
            WidgetUtils.updateAllWidgets(JustClendarWidget3::class.java)
            WidgetUtils.updateAllWidgets(JustCalendarUniversalWidget::class.java)
            WidgetUtils.updateAllWidgets(JustClendarWidget4::class.java)
            WidgetUtils.updateAllWidgets(JustClendarWidget4_2::class.java)
        }
        CalendarDatabase.viewsRefreshed = false
    }


    /**
     * Decides whether CalendarDatabase.getInstance should load birthdays, then assigns
     * dataController. It is called from onCreate and again after the contacts permission is
     * granted.
     */
    fun loadBirthdaysWithPermissions() {
        val listener = CalendarListener(this)
        val shouldLoadBirthdays = (preferenceStore.first as SharedPreferences).getBoolean("LoadBirthdays", true)
        var wouldLoad = shouldLoadBirthdays
        if (shouldLoadBirthdays) {
            // Without the contacts permission the request is sent with code 10 and this pass loads
            // nothing. The grant reaches onRequestPermissionsResult, which calls this method
            // again.
            if (checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf("android.permission.READ_CONTACTS"), 10)
                wouldLoad = false
            } else {
                val lastLoadTime = (preferenceStore.first as SharedPreferences).getLong("BirthdaysLastLoaded", 0L)
                val todayMidnightMillis = CalendarUtils.getCalendar(-1, true).timeInMillis
                // 3,600,000 ms is one hour. If "BirthdaysLastLoaded" lies within one hour before
                // the value returned by CalendarUtils.getCalendar(-1, true), the load is skipped.
                // The default 0 means a load always happens the first time.
                if (todayMidnightMillis - lastLoadTime <= 3600000L) {
                    wouldLoad = false
                }
            }
        }
        // The notification permission is requested only on API 33 or newer, and only when the
        // "NotificationUsed" preference is true.
        if ((preferenceStore.first as SharedPreferences).getBoolean("NotificationUsed", false)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 11)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission("android.permission.SCHEDULE_EXACT_ALARM") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.SCHEDULE_EXACT_ALARM"
                ), 12
            )
        }
        dataController = CalendarDatabase.getInstance(this, wouldLoad, listener)
    }

    /**
     * Each launched screen's request code decides what onActivityResult does on return. Codes 20,
     * 27, 9754, 9764 and 9765 return without a refresh, while the rest re-apply the theme.
     * AlarmClockForm and LoginActivity are started without a result, so they never reach
     * onActivityResult.
     */
    fun handleMenuItem(item: MenuItem) {
        when (item.itemId) {
            R.id.nav_feedback -> startActivityForResult(
                Intent(this, FeedbackForm::class.java),
                27
            )
            R.id.nav_calculator -> startActivityForResult(
                Intent(this, CalculatorForm::class.java),
                9734
            )
            R.id.nav_settings -> startActivityForResult(
                Intent(this, AppSettingsNew::class.java),
                4122
            )
            // Resets the side menu to entry 0 with no bound type, the same reset onBackPressed
            // does, then posts TaskRunnable(19, this) to run 20 ms later.
            R.id.nav_home -> {
                val listMenu = sideMenuController
                listMenu.select(0, null)
                listMenu.bind(null)
                Handler().postDelayed(TaskRunnable(19, this), 20)
            }
            R.id.nav_alarm -> startActivity(Intent(this, AlarmClockForm::class.java))
            R.id.nav_gallery -> {
                val intent = Intent(this, EventListForm::class.java)
                startActivityForResult(intent, 9734)
            }
            R.id.nav_slideshow -> startActivityForResult(
                Intent(this, HelpForm::class.java),
                9754
            )
            // The same code, 9765 here and 9764 below, is sent both as the MODE_START_NAME extra
            // and as the request code.
            R.id.nav_tools -> {
                val intent = Intent(this, AboutForm::class.java)
                intent.putExtra("MODE_START_NAME", 9765)
                startActivityForResult(intent, 9765)
            }
            R.id.nav_support -> {
                val intent = Intent(this, AboutForm::class.java)
                intent.putExtra("MODE_START_NAME", 9764)
                startActivityForResult(intent, 9764)
            }
            R.id.nav_login -> {
                // The AppContainer singleton is created from the application context only if none
                // exists yet, before the login screen opens.
                if (AppContainer.instance == null) AppContainer.instance =
                    AppContainer(applicationContext)
                startActivity(Intent(this, LoginActivity::class.java))
            }
            R.id.nav_shop -> {
                val intent = Intent(this, ShopForm::class.java)
                intent.putExtra("OPENMODE_FILTERCAT", -1)
                intent.putExtra("OPENMODE_OPENRCAT", -1)
                // ShopForm.titleResId is a static field, so it is reset to 0 before each launch to
                // clear any value left by another caller.
                ShopForm.titleResId = 0
                intent.putExtra("INSTANCESTATE_OUTERSELECT", false)
                startActivityForResult(intent, 2349)
            }
            R.id.nav_colorsch -> {
                val intent = Intent(this, AppThemeTunerForm::class.java)
                // The tuner reads its working theme from the static AppThemeTunerForm.tempTheme.
                // It is built from the current theme's id before the tuner starts. On return,
                // request code 9844 makes onActivityResult re-apply the theme.
                AppThemeTunerForm.tempTheme = ThemeManager.buildTheme(
                    ThemeManager.getCurrentTheme().theme.id, false
                )
                startActivityForResult(intent, 9844)
            }
            R.id.nav_share -> {
                // Shares a store link built from this app's package name as plain text, through a
                // system chooser.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + packageName
                )
                startActivityForResult(
                    Intent.createChooser(shareIntent, getString(R.string.share_via)),
                    20
                )
            }
        }
    }

    companion object {
        @JvmField
        val heightSetter = TaskDispatcher(18)
    }
}
