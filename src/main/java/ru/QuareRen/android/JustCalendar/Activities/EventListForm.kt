/*
 * Shows a windowed list of calendar events with tabs for switching between event types. onCreate
 * reads the launch extras (mode, day count, period and the find-best flag), sizes the window and
 * wires the close and launch buttons. It then builds the tab selector and the list adapter, picks
 * the first tab and, in birthday mode, adds a footer button. loadEvents turns the mode, period and
 * day count into a date range and stores per-type counts in eventCounts, which the start-up tab
 * choice reads. onThemeApplied force-unwraps mInfoControlPanel and tabs, so theming must not run
 * before onCreate has assigned them; onCreate calls setAppTheme only as its last step.
 */
package ru.QuareRen.android.JustCalendar.Activities

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calendar.db.CalendarDatabase
import app.calendar.db.MonthGrid
import app.calendar.ui.DayTypes
import app.calendar.ui.EventListActionListener
import app.ui.actions.ClickHandler
import adapter.CalendarAdapter
import calendar.event.CategoryDataSource
import calendar.view.CycleLength
import calendar.view.EventType
import info.AppInfoUtils
import sidemenu.SelectionList
import theme.BaseActivity
import utils.CalendarUtils
import ru.QuareRen.android.JustCalendar.R
import java.util.Calendar

/**
 * Opens the list screen and handles its two buttons; the list itself is driven by eventAdapter and
 * by tabs.
 */
class EventListForm : BaseActivity(), View.OnClickListener {
    lateinit var displayMetrics: DisplayMetrics
    private var header: View? = null
    var mInfoControlPanel: View? = null
    private var titleView: TextView? = null
    lateinit var mCloseButton: ImageButton
    lateinit var mLaunchButton: Button
    var tabs: SelectionList? = null
    lateinit var eventAdapter: CalendarAdapter
        private set
    private var findBestCatOnStart = false
    private var eventMode: EventType? = null
    /**
     * Days after the current day that loadEvents covers when a fixed mode is given. It defaults to
     * 3 when the extra is missing.
     */
    private var daysCount = 3
    private var period: String? = null
    /**
     * Per-type event counts for the last range loaded. It stays null until loadEvents finds a
     * database instance.
     */
    var eventCounts: MonthGrid? = null
    var viewMode: CycleLength? = null
    private var repeatButton: Button? = null
    override fun onThemeApplied() {
        // Оформление элементов по текущей теме
        if (titleView != null) titleView!!.setTextColor(appTheme.colors[9])
        if (header != null) header!!.setBackgroundDrawable(appTheme.buildTextColors())
        mCloseButton.setBackgroundDrawable(appTheme.buildToggleDrawable(false))
        mCloseButton.setImageResource(R.drawable.ic_menu_close_clear_cancel)
        mInfoControlPanel!!.setBackgroundDrawable(appTheme.buildTextColors())
        tabs!!.buttons[0].setBackgroundDrawable(appTheme.buildToggleDrawable(false))
        tabs!!.buttons[0].setImageResource(R.drawable.ic_shop)
        tabs!!.buttons[1].setBackgroundDrawable(appTheme.buildToggleDrawable(false))
        tabs!!.buttons[1].setImageResource(R.drawable.ic_holiday)
        tabs!!.buttons[2].setBackgroundDrawable(appTheme.buildToggleDrawable(false))
        tabs!!.buttons[2].setImageResource(R.drawable.ic_note)
        tabs!!.labels[0].setBackgroundColor(appTheme.colors[15])
        tabs!!.labels[1].setBackgroundColor(appTheme.colors[16])
        tabs!!.labels[2].setBackgroundColor(appTheme.colors[17])
        // The repeat button exists only when onCreate added it in birthday mode, so it is styled
        // only in that case.
        if (repeatButton != null) {
            repeatButton!!.setBackgroundDrawable(appTheme.buildFlatButton())
            repeatButton!!.setTextColor(appTheme.colors[9])
        }
    }

    /**
     * Clicks from any view other than the two buttons fall through and do nothing.
     */
    override fun onClick(v: View) {
        if (v.equals(mLaunchButton)) {
            //При запуске форм просмотра событий закрываем это окно
            val intent = Intent(this, CalendarForm::class.java)
            // The calendar form is started as a new task and this window then closes, so the list
            // does not stay behind it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            this.finish()
            return
        }
        if (v.equals(mCloseButton)) {
            this.finish()
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            // A missing extra leaves the mode null. An index at or above the size of
            // DayTypes.dayTypes also gives null, which makes the tabs visible further down.
            val eventModeValue = extras["EventListMode"] as Int?
            eventMode = if (eventModeValue != null) {
                if (eventModeValue < DayTypes.dayTypes.size) DayTypes.dayTypes[eventModeValue] as EventType else null
            } else {
                null
            }
            // The `as Int?` cast throws if the extra holds some other type.
            val daysVal = extras["EventListDaysCount"] as Int?
            daysCount = daysVal ?: 3
            period = extras["EventListPeriod"] as String?
            findBestCatOnStart = extras.getInt("EventListFindBestCatOnStart", 0)==1

        }
        // Set before loadEvents runs, which passes it to getPeriodData.
        viewMode = CycleLength.FIVEDAYS
        displayMetrics = getResources().displayMetrics
        background = findViewById(R.id.eventListFrame)
        header = findViewById(R.id.eventListHeader)
        titleView = findViewById(R.id.eventListTitle)
        loadBannerAd(getString(R.string.Banner_MainForm))
        // Задаем размер окна
        val params = background.layoutParams
        // The window is 328 dp wide and 100 dp shorter than the screen. At a density of 2.0 on a
        // 1600 px tall screen, that gives 656 × 1400 px.
        params.width = (328 * displayMetrics.density).toInt()
        params.height = (displayMetrics.heightPixels - 100 * displayMetrics.density).toInt()
        // Инициализируем внутренние переменные и кнопки
        mCloseButton = findViewById(R.id.eventListCloseButton)
        mCloseButton.setOnClickListener(this)
        //По нажатию открываем календарь и закрываемся
        mLaunchButton = findViewById(R.id.eventListLaunchCalendarButton)
        mLaunchButton.setOnClickListener(this)
        // Панель переключения типов событий
        mInfoControlPanel = findViewById(R.id.infoControlPanel)
        // The tabs and the adapter each get their own EventListActionListener, and each listener
        // is built around this activity.
        tabs = SelectionList(mInfoControlPanel!!, false, EventListActionListener(this), false)
        tabs!!.setSelectionEnabled(true)
        // Форма по списку и обрабатываем нажатия в списке событий
        val cs = CategoryDataSource()
        eventAdapter = CalendarAdapter(findViewById<RecyclerView>(R.id.eventListRecycler), cs, true)
        eventAdapter.collapsed = true
        eventAdapter.listener = EventListActionListener(this)
        var defaultMode = EventType.holiday
        // With no mode given, the tabs stay visible and start on holidays. The find-best flag can
        // switch that start to another type.
        if (eventMode == null) {
            if (findBestCatOnStart) {
                run {
                    // Loads the counts before the tab is chosen. If there is no database,
                    // eventCounts stays null and holidays remain the default.
                    loadEvents()
                    if (eventCounts != null) {
                        // без праздников выбираем дни рождения, иначе заметки
                        val holidays = eventCounts!!.countOf(EventType.holiday)
                        val bdays = eventCounts!!.countOf(EventType.birthday)
                        val notes = eventCounts!!.countOf(EventType.note)
                        // Another type is chosen only when there are no holidays, and birthdays
                        // win over notes. Counts of holidays 0, birthdays 0 and notes 2 pick
                        // notes; any holiday keeps the holiday tab.
                        if (bdays > 0 && holidays == 0) defaultMode = EventType.birthday
                        else if (notes > 0 && holidays == 0) defaultMode = EventType.note
                    }
                }
                tabs!!.select(index = 1, type = defaultMode)
                tabs!!.bind(type = defaultMode)
            }else {
                tabs!!.select(index = 1, type = defaultMode)
                tabs!!.bind(type = defaultMode)
            }
        }else {
            // eventMode is non-null in this branch, so the fixed type is selected. The tab panel
            // is then hidden so the user cannot switch away from it.
            tabs!!.select(index = 1, type = eventMode ?: tabs!!.selectedType)
            tabs!!.bind(type = eventMode ?: tabs!!.selectedType)
            findViewById<View>(R.id.infoControlPanel).visibility = View.GONE

            // The null check keeps a second footer from being added to the adapter.
            if(eventMode==EventType.birthday && repeatButton==null) {
                try {
                    val linearLayout = LinearLayout(this)
                    // Footer padding is 8 dp on the sides and 4 dp at the top and bottom,
                    // converted to pixels.
                    linearLayout.setPadding((8* displayMetrics.density).toInt(), (4* displayMetrics.density).toInt(), (8* displayMetrics.density).toInt(), (4* displayMetrics.density).toInt())
                    repeatButton = Button(this)
                    repeatButton!!.text = "Закрыть и Повторить через 1 час"
                    repeatButton!!.isAllCaps = false

                    linearLayout.addView(repeatButton)

                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,  // Ширина
                        LinearLayout.LayoutParams.WRAP_CONTENT   // Высота
                    )
                    repeatButton!!.layoutParams = params

                    val btnPadding=(8* displayMetrics.density).toInt()
                    repeatButton!!.setPadding(btnPadding,btnPadding,btnPadding,btnPadding)

                    // The button sits in the adapter footer, after the last event row.
                    eventAdapter.addFooter(linearLayout)
                    repeatButton!!.setOnClickListener(ClickHandler(9, this))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        setAppTheme(null)
    }

    override val logoResId: Int
        get() = 0

    override val subtitleResId: Int
        get() = 0

    override val layoutResId: Int
        get() = R.layout.activity_event_list

    /**
     * Returns without touching eventCounts when CalendarDatabase has no instance.
     */
    fun loadEvents() {
        val db = CalendarDatabase.peekInstance() ?: return
        var startDate: Calendar
        val endDate: Calendar
        if (eventMode == null) {
            startDate = CalendarUtils.getCalendar(-1, false)
            // Without a period, the range starts on the 1st of the month of the base date. With a
            // period, the parsed date is the start.
            if (period == null) {
                startDate[Calendar.DAY_OF_MONTH] = 1
            } else {
                startDate = AppInfoUtils.parseDate(period!!)
            }
            AppInfoUtils.clearTime(startDate)
            endDate = startDate.clone() as Calendar
            // A positive day count extends the end to the last day of the start month: set the day
            // to 1, add a month, then step back a day. A period of 15 Feb thus ends on 28 or 29
            // Feb. With zero or fewer days, the end equals the start.
            if (daysCount > 0) {
                endDate[Calendar.DAY_OF_MONTH] = 1
                endDate.add(Calendar.MONTH, 1)
                endDate.add(Calendar.DAY_OF_MONTH, -1)
            }
        } else {
            startDate = CalendarUtils.getCalendar(-1, false)
            val currDay = startDate[Calendar.DAY_OF_MONTH]
            AppInfoUtils.clearTime(startDate)
            endDate = startDate.clone() as Calendar
            // The end day is the current day plus daysCount, and Calendar's default lenient mode
            // rolls any overflow into the next month. Day 30 of a 31-day month plus 3 gives the
            // 2nd of the next month.
            endDate[Calendar.DAY_OF_MONTH] = currDay + daysCount
        }

        // Both ends have their time cleared before the query, so the range runs on whole days.
        AppInfoUtils.clearTime(endDate)
        eventCounts = db.getPeriodData(this, startDate, endDate, viewMode, false)
    }
}
