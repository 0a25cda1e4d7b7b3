/*
 * Turns a CategoryDataSource of days into a flat row list for a RecyclerView: an optional summary
 * row, each shown day followed by its events, a footer, and extra header views inserted at their
 * stored positions. refreshItems rebuilds items and then visibleItems, and the filter, banner and
 * footer setters all end by calling it. getItemViewType maps each row's exact class to a number,
 * onCreateViewHolder turns that number into a holder, and onBindViewHolder restyles and binds it.
 * The constructor attaches the adapter to the given RecyclerView, so creating it is enough to show
 * the list.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.event.CategoryDataSource
import calendar.event.CategoryType
import calendar.event.DayStatus
import calendar.event.DayStatusResolver
import calendar.event.EventRecord
import calendar.event.SimpleDate
import theme.ThemeManager
import utils.CalendarUtils
import ru.QuareRen.android.JustCalendar.R

class CalendarAdapter(
    val recyclerView: RecyclerView,
    var days: CategoryDataSource,
    val showExtras: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ActionListener? = null

    val inflater: LayoutInflater = LayoutInflater.from(recyclerView.context)
    /**
     * Full row list rebuilt by refreshItems; scrollToDate searches it, but only visibleItems is
     * shown and counted.
     */
    val items: ArrayList<Any> = ArrayList<Any>()
    /**
     * Rows actually shown: items without events that have an empty label; every position
     * RecyclerView passes in indexes this list.
     */
    var visibleItems: ArrayList<Any> = ArrayList<Any>()
    /**
     * Extra header views, each paired with the index in items where refreshItems inserts it.
     */
    val extraViews = ArrayList<Pair<Int, View>>()

    @JvmField
    var filterType: CategoryType? = null
    /**
     * When true, refreshItems leaves out the summary row, and with the HOLIDAY filter plain days
     * are hidden as well.
     */
    var collapsed = false
// Конструктор
    init {
// Настраиваем список
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Attaching first means the refreshItems call below already notifies the list it feeds.
        recyclerView.adapter = this
        this.refreshItems()
    }
// Добавляем вид в начало списка
    fun addFooter(view: LinearLayout?) {
        // Queues the view as an extra row at index 0 and rebuilds; a null view only triggers the
        // rebuild.
        this.extraViews.sortWith(compareBy { it.first })
        if (view != null) this.extraViews.add(Pair<Int, View>(0, view))
        this.refreshItems()
    }
// Обновляем список
    fun refreshItems() {
        // Today is compared with each day so the current day is kept in every case.
        val today = SimpleDate(CalendarUtils.getCalendar(0, true))
        val items: ArrayList<Any> = this.items
        items.clear()
        // The data source itself becomes the first row; getItemViewType maps it to the summary
        // holder.
        if (!collapsed) items.add(days)
// Событий за день
        val eventsOfDay: ArrayList<EventRecord> = ArrayList<EventRecord>()
        // With one day in the source, that day is shown even if it has no events.
        val isSingleDay = days.size == 1
// Фильтруем выходные
        val freeDayFilter =
            (filterType != null) && (filterType == CategoryType.HOLIDAY)
        var showAllDays = true
        // Expanded view with the HOLIDAY filter shows every day; otherwise a day needs a reason to
        // appear.
        if (!collapsed && freeDayFilter) showAllDays = false
        val it = days.iterator()
        while (it.hasNext()) {
            val dayStatus = it.next()
            val records = dayStatus.records
            for (record in records.filterIsInstance<EventRecord>()) {
                // Only events of the selected category are kept; with no filter every event
                // passes.
                if ((filterType != null) && (record.category.type != filterType)) continue
                eventsOfDay.add(record)
            }
            // A day counts as free when it has a transfer record in either direction.
            val isFreeDay = (dayStatus.movedFromRecord != null) || (dayStatus.movedToRecord != null)
            val isShortDay = dayStatus.resolveStatus() == DayStatus.SHORTDAY
            val isToday = dayStatus.date.isSameDay(today)
// Если не выбрали конкретный день, фильтруем все, кроме сегодняшнего и выходных
            if (!isSingleDay && showAllDays && eventsOfDay
                    .isEmpty() && (!freeDayFilter || (!isFreeDay && !isShortDay)) && !isToday
            ) {
                continue
            }
// Добавляем день и его события
            items.add(dayStatus)
            items.addAll(eventsOfDay)
            // A skipped day always leaves eventsOfDay empty, so clearing only here is enough.
            eventsOfDay.clear()
        }
// Добавляем футер
        items.add(FooterItem())
// header
        if (extraViews.size > 1) extraViews.sortWith(compareBy { it.first })
        for (pair in extraViews) {
            val pos = pair.first
            val view = pair.second
            items.add(pos, HeaderViewHolder(view))
        }
// Видимые события
        val visible: ArrayList<Any> = ArrayList<Any>()
        for (obj in items) {
// Пропускаем события без названия
            if ((obj.javaClass == EventRecord::class.java) && ((obj as EventRecord).label == "")) continue
            visible.add(obj)
        }
        this.visibleItems = visible
        // Full rebind, since one rebuild can add, remove and reorder rows.
        this.notifyDataSetChanged()
    }
// Скролл на день
    fun scrollToDate(date: SimpleDate?) {
        if (date == null) return
        // Finds the day in items, then maps it to its visible position; the loop ends at the first
        // matching day.
        for (obj in this.items) {
            if (obj.javaClass != DayStatusResolver::class.java || !(obj as DayStatusResolver).date.isSameDay(
                    date
                )
            ) continue
            val index = visibleItems.indexOf(obj)
            if (index > -1) recyclerView.smoothScrollToPosition(index)
            break
        }
    }
    // The banner row: at most one, kept among extraViews; null removes it.
    private var banner: View? = null
    fun setBannerView(view: View?) {
        // The old banner's row is removed by equality before the field is overwritten; the new
        // view is placed at index 0 and the list rebuilt.
        extraViews.removeAll { it.second == banner }
        banner = view
        if (view != null) extraViews.add(Pair<Int, View>(0, view))
        refreshItems()
    }
// Установить тип события
    fun setFilterType(type: CategoryType) {
        filterType = type
        refreshItems()
        // Runs after refreshItems, so the range covers the rebuilt visible list.
        notifyItemRangeChanged(0, visibleItems.size)
    }
// Получение количества видимых событий
    override fun getItemCount(): Int {
        return visibleItems.size
    }
// Выбор нужного отображения события
    override fun getItemViewType(index: Int): Int {
        // An out-of-range index gives -1, which onCreateViewHolder sends to its default branch.
        // Matching uses exact classes, so a subclass of any listed type falls through to 4.
        val item: Any? = if (index >= visibleItems.size) null else visibleItems[index]
        if (item == null) return -1
        if (item.javaClass == CategoryDataSource::class.java) return 1
        if (item.javaClass == DayStatusResolver::class.java) return 2
        if (item.javaClass == EventRecord::class.java) return 3
        if (item.javaClass == HeaderViewHolder::class.java) return 5
        return 4
    }
// Обработка отображения событий
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // Every holder made by onCreateViewHolder is a BaseHolder, so this cast holds for rows
        // from this adapter.
        val baseHolder = holder as BaseHolder
        val item: Any? = if (index >= visibleItems.size) null else visibleItems[index]
        val theme = ThemeManager.getCurrentTheme()
        // Holders keep the palette they were styled with; comparing it with the current one
        // restyles recycled holders after a theme switch.
        if (theme != baseHolder.theme) {
            baseHolder.theme = theme
            baseHolder.applyTheme()
        }
        // A recycled holder may have been hidden for a missing item, so it is made visible first.
        holder.root.setVisibility(View.VISIBLE)
        if (item == null) {
            holder.root.setVisibility(View.GONE)
            return
        }
        baseHolder.bind(index, item)
    }
// Выбираем нужный шаблон для вывода события
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val holder: BaseHolder
        // Numbers match getItemViewType: 1 summary, 2 day, 3 event, 5 header view; 4 and -1 take
        // the default container.
        when (i) {
            0 -> {
                val v = inflater.inflate(R.layout.day_summary, parent, false)
                holder = DebugHolder(v)
            }

            1 -> {
                val v = inflater.inflate(R.layout.day_summary, parent, false)
                holder = DaySummaryHolder(v, inflater, showExtras)
            }

            2 -> {
                val v = inflater.inflate(R.layout.calendar_day, parent, false)
                holder = DayViewHolder(v, showExtras)
            }

            3 -> {
                val v = inflater.inflate(R.layout.calendar_event, parent, false)
                holder = DayEventHolder(v)
            }

            5 -> {
                val v = inflater.inflate(R.layout.calendar_header, parent, false)
                holder = ContainerViewHolder(v, 0)
            }

            else -> {
                val v = inflater.inflate(R.layout.calendar_header, parent, false)
                holder = ContainerViewHolder(v, 1)
            }
        }
        holder.applyTheme()
        // The listener is copied once at creation, so setting adapter.listener later reaches only
        // holders created afterwards.
        holder.listener = listener
        return holder
    }

}
