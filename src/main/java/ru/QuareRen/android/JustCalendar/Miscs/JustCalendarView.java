/*
 * Draws a calendar as either one month grid or a twelve-month year grid, using a fixed pool of
 * twelve MonthGridDrawable objects that layoutMonths fills with month data and bounds before each
 * redraw. Month data comes from an attached CalendarDatabase when one is set, from a freshly built
 * MonthGrid otherwise, or from one fixed grid in dummy-period mode. Touch input drives a gesture
 * state machine: a press posts a delayed ViewScrollRunnable, moves become horizontal swipes or
 * vertical motion, and performClick turns the result into a month change, a day tap, a long-press
 * popup or a month choice in year mode. While interactionState is not 1, touch handling and date
 * changes return early, so scrolls and AnimateBoundsRunnable mode animations are not interrupted.
 * The owning CalendarForm, reached through the event listener, gets the title, year notice,
 * category list and side-menu updates.
 */
package ru.QuareRen.android.JustCalendar.Miscs;

import app.calendar.popup.EventPopup;

import billing.BillingListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import theme.ThemeManager;
import theme.ThemePalette;

import sidemenu.SelectionList;

import calendar.view.AnimateBoundsRunnable;
import calendar.view.CalendarEventListener;
import calendar.view.CalendarMode;
import calendar.view.CalendarViewRef;
import calendar.view.CycleLength;
import calendar.view.MonthGridDrawable;
import calendar.view.ViewScrollRunnable;

import app.calendar.db.CalendarDatabase;
import app.calendar.db.MonthGrid;

import java.util.ArrayList;
import java.util.Calendar;

import adapter.CalendarAdapter;

import calendar.event.CategoryDataSource;
import calendar.event.SimpleDate;

import notifications.NotificationHelper;

import text.DelimitedText;

import ru.QuareRen.android.JustCalendar.Activities.CalendarForm;
import ru.QuareRen.android.JustCalendar.R;

import info.AppInfoUtils;

import utils.CalendarUtils;

public class JustCalendarView extends View {
    /**
     * Theme id passed to ThemeManager when the view is shown inside a layout editor.
     */
    public static final int DEFAULT_VALUE = 0; // стандартное значение
    /**
     * Indexed by Calendar.MONTH, 0 to 11, to build the header title.
     */
    public final String[] monthNames;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the posted scroll
     * and animation runnables run on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Drawing paint for the error text that onDraw shows when no theme is set.
     */
    public final Paint paint;
    /**
     * Current day, or the fixed day of a dummy period, with weeks starting Monday and at least
     * four days in week one, the ISO 8601 week rule.
     */
    public final Calendar today;
    /**
     * Fixed pool of twelve drawables. In month mode only index 0, plus index 1 during a swipe, is
     * used. In year mode the index equals the month number.
     */
    public final MonthGridDrawable[] drawables;
    /**
     * Kept on day 1 of the shown month, so adding touchDay - 1 in performClick gives the tapped
     * date. Year mode uses only its year.
     */
    public final Calendar currentDate;
    /**
     * Null only until setAppTheme resolves a palette. onDraw draws an error text instead of the
     * calendar while it is null.
     */
    public ThemePalette palette;
    /**
     * Optional data source. When it is null, layoutMonths and reloadEvents build MonthGrid objects
     * directly.
     */
    public CalendarDatabase database;
    /**
     * Passed into every MonthGrid and every database query.
     */
    public CycleLength workWeekMode;
    /**
     * pressX/pressY hold the ACTION_DOWN point and lastX/lastY the latest pointer position. Their
     * difference decides swipe, tap and swipe offset.
     */
    public float pressX;
    public float pressY;
    public float lastX;
    public float lastY;
    /**
     * Period data for the shown month, loaded by reloadEvents, or the fixed dummy grid. The
     * category list and the long-press popup read it.
     */
    public MonthGrid monthGrid;
    //если true, то используется месяц для заданного периода
    public boolean dummyPeriod = false;
    /**
     * Set in onLayout and zero before the first layout pass.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * The object registered in database.listeners, added by setDataController and removed on
     * detach.
     */
    public CalendarViewRef viewRef;

    // смещение пальца, после которого касание считается свайпом
    public int swipeThreshold;
    // 1 - покой, 2 - листание месяцев, 3 - анимация смены режима
    public int interactionState = 1;
    /**
     * Incremented and captured for each press's ViewScrollRunnable. performClick increments it
     * again, so a value captured earlier no longer matches once the gesture ends.
     */
    public int touchCounter = 0;
    // 1 - покой, 2 - нажатие, 3 - долгое нажатие, 4 - горизонтальный свайп, 5 - вертикальное движение
    public int gestureState = 1;
    public CalendarMode mode;
    /**
     * Must be a BillingListener whose owner is a CalendarForm, otherwise the casts in the update
     * methods throw ClassCastException.
     */
    public CalendarEventListener eventListener;
    /**
     * Number of leading drawables that onDraw paints: 1 at rest or 2 while swiping in month mode,
     * 12 in year mode.
     */
    public int visibleCount;

    /**
     * Index of the enlarged month in year mode, or -1 for none.
     */
    public int highlightedMonth;

    public JustCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mode = CalendarMode.MODE_MONTH;
        eventListener = null;
        workWeekMode = CycleLength.FIVEDAYS;
        dummyPeriod = false;
        highlightedMonth = -1;
        swipeThreshold = 50;
        visibleCount = 1;

        monthNames = AppInfoUtils.getMonthNames();// Инициализация массива месяцев
        viewRef = new CalendarViewRef(this);

        //загрузил шрифты
        if (isInEditMode()) {
            // The layout editor cannot load app assets, so the system default typefaces are used
            // and a preview theme is applied.
            if (ThemeManager.regularTypeface == null) {
                ThemeManager.regularTypeface = Typeface.DEFAULT;
            }
            if (ThemeManager.boldTypeface == null) {
                ThemeManager.boldTypeface = Typeface.DEFAULT_BOLD;
            }
            setAppTheme(ThemeManager.getThemeById(DEFAULT_VALUE));
        } else {
            // The typefaces are static on ThemeManager, so the font is read from assets once and
            // shared by all instances. Bold is derived from the regular font.
            if (ThemeManager.regularTypeface == null) {
                ThemeManager.regularTypeface =
                        Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            }
            if (ThemeManager.boldTypeface == null) {
                ThemeManager.boldTypeface = Typeface.create(
                        Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);
            }
        }

        mode = CalendarMode.MODE_MONTH;

        // Only year, month and day are copied from calToday, so today keeps the time fields of the
        // second calendar. refreshToday compares its millis to detect a day change.
        Calendar calToday = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true);
        today = CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, false);
        today.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
        today.set(Calendar.MONTH, calToday.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, calToday.get(Calendar.DAY_OF_MONTH));
        today.setFirstDayOfWeek(Calendar.MONDAY);
        today.setMinimalDaysInFirstWeek(4);
        // Starts as a copy of today. setCurrentDate(true) below moves it to day 1 and midnight.
        currentDate = (Calendar) today.clone();

        int m = currentDate.get(Calendar.MONTH);
        int y = currentDate.get(Calendar.YEAR);
        // One grid for the current month seeds all twelve drawables. layoutMonths replaces their
        // data later.
        final MonthGrid monthGrid = new MonthGrid(m, y, workWeekMode);

        // Инициализация массива MonthGridDrawable
        drawables = new MonthGridDrawable[12];
        for (int i = 0; i < 12; i++) {
            // Outside the layout editor palette is still null here. setAppTheme below gives every
            // drawable the theme.
            drawables[i] = new MonthGridDrawable(getContext(), palette, monthGrid, m, y);
        }
        // задаём минимальное число дней первой недели и пересчитываем сетку
        for (int i = 0; i < 12; i++) {
            MonthGridDrawable drawable = drawables[i];
            // The four-day first-week rule is set on both drawable calendars, and setData then
            // recomputes the grid under it.
            drawable.minDaysInFirstWeek = 4;
            drawable.displayCalendar.setMinimalDaysInFirstWeek(4);
            drawable.workCalendar.setMinimalDaysInFirstWeek(drawable.minDaysInFirstWeek);
            drawable.setData(drawable.monthGrid, drawable.month, drawable.year);
        }
        // Refreshes today, moves currentDate to the first of the month and reloads events. The
        // header update does nothing until a listener is set.
        setCurrentDate(true);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTypeface(ThemeManager.boldTypeface);
        // Null selects theme id 1 and pushes it to all drawables, which exist by now.
        setAppTheme(null);
        layoutMonths();
        invalidate();
    }

    /**
     * Loads monthGrid for the range from currentDate to the day before the same date one month
     * later. For example, a start on day 1 of a 30-day month ends on day 30.
     */
    public final void reloadEvents() {
        // A dummy period keeps its fixed today.
        if (!dummyPeriod) {
            refreshToday();
        }

        Calendar start = (Calendar) currentDate.clone();

        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);

        // With a database the grid is always fetched again. Without one, an existing grid is
        // re-ranged only outside dummy mode, so a dummy grid stays as given.
        if (database != null) {
            monthGrid = database.getPeriodData(getContext(), start, end, workWeekMode, true);
        } else {
            if (monthGrid == null) {
                monthGrid = new MonthGrid(start, end, workWeekMode);
            } else {
                if (!dummyPeriod) {
                    monthGrid.setPeriod(start, end, workWeekMode);
                }
            }
        }
        // layoutMonths then reads month data for each visible drawable.
        layoutMonths();
        invalidate();
    }

    // запоминает точку касания и подсвечиваемый день первого месяца
    public final void updateTouch(float x, float y, boolean enable) {
        if (drawables != null) {
            MonthGridDrawable target = drawables[0];
            if (target != null) {
                target.touchX = x;
                target.touchY = y;
                Rect rect = target.bounds;
                // The hit test needs the point inside the bounds, right of the left margin, left
                // of the right border and below the top margin. The day is row * 7 + column -
                // firstDayOffset + 1. Example: bounds at 0, leftMargin 0, topMargin 40, cell
                // 100x80, offset 2, and a tap at (250, 210) give column 2, row 2, and day 14 + 2 -
                // 2 + 1 = 15.
                if (enable && !(x < rect.left || x > rect.right || y < rect.top || y > rect.bottom
                        || x < rect.left + target.leftMargin || x > rect.right - target.borderWidth
                        || y < rect.top + target.topMargin)) {
                    int column = (int) Math.floor((x - rect.left - target.leftMargin) / target.cellWidth);
                    target.touchState = (int) Math.floor((y - rect.top - target.topMargin) / target.cellHeight) * 7
                            + column - target.firstDayOffset + 1;
                    // Cells before day 1 or after the last day give 0, which means no highlighted
                    // day.
                    if (target.touchState < 1 || target.touchState > target.daysInMonth) {
                        target.touchState = 0;
                    }
                } else {
                    target.touchState = 0;
                }
            }
        }

        layoutMonths();
        invalidate();
    }

    /**
     * Builds "month year" in month mode and the year alone in year mode, then refreshes the
     * owner's title, year notice and category list.
     */
    public final void updateHeader() {

        if (eventListener != null) {
            String title = String.valueOf(currentDate.get(Calendar.YEAR));
            if (mode == CalendarMode.MODE_MONTH) {
                title = monthNames[currentDate.get(Calendar.MONTH)] + " " + title;
            }

            CalendarForm form = (CalendarForm) ((BillingListener) eventListener).owner;
            form.titleView.setText(title);
            int year = currentDate.get(Calendar.YEAR);
            // Years after the cutoff show a notice, with the preliminary text for the first such
            // year and the future text for later ones. Earlier years hide it.
            if (year > 2025) {
                form.yearNoticeView.setVisibility(View.VISIBLE);
                if (year == 2026) {
                    form.yearNoticeView.setText(R.string.year_notice_preliminary);
                } else {
                    form.yearNoticeView.setText(R.string.year_notice_future);
                }
            } else {
                form.yearNoticeView.setVisibility(View.GONE);
            }
            // The category list is rebuilt from the current monthGrid each time the header
            // updates.
            CategoryDataSource dataSource = NotificationHelper.buildDataSource(monthGrid);
            CalendarAdapter adapter = form.catController;
            adapter.setDays(dataSource);
            adapter.refreshItems();
            adapter.notifyItemRangeChanged(0, adapter.getVisibleItems().size());
            Calendar shownMonth = form.shownMonth;
            // The list scrolls to the top only when the month or year differs from the last one
            // shown, so refreshing the same month keeps the scroll position.
            if (shownMonth == null || shownMonth.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH)
                    || form.shownMonth.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR)) {
                form.catList.scrollToPosition(0);
                form.shownMonth = (Calendar) currentDate.clone();
            }
        }
    }

    /**
     * Year mode hides the side menu and category list and resets the side-menu selection. It
     * always ends with updateHeader, which does nothing without a listener.
     */
    public final void updateModeViews() {
        if (eventListener != null) {
            CalendarForm form = (CalendarForm) ((BillingListener) eventListener).owner;
            if (mode == CalendarMode.MODE_YEAR) {
                form.sideMenu.setVisibility(View.GONE);
                form.catList.setVisibility(View.GONE);
                SelectionList selectionList = form.sideMenuController;
                selectionList.select(0, null);
                selectionList.bind(null);
            } else {
                form.sideMenu.setVisibility(View.VISIBLE);
                form.catList.setVisibility(View.VISIBLE);
            }
        }
        updateHeader();
    }

    public final void updateDayTitle() {
        if (eventListener != null) {
            String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
            CalendarForm form = (CalendarForm) ((BillingListener) eventListener).owner;
            DisplayMetrics metrics = form.displayMetrics;
            // на широком экране полное название месяца, иначе сокращённое
            String monthPart = metrics.widthPixels / metrics.density - 55.0F - 200.0F > 170.0F
                    ? ", " + AppInfoUtils.getMonthNames()[today.get(Calendar.MONTH)]
                    : DelimitedText.join(new StringBuilder(" "),
                            AppInfoUtils.getShortMonthNames()[today.get(Calendar.MONTH)], ".");
            TextView dayTitle = form.titleButton;
            if (dayTitle != null) {
                // Only the month part is upper-cased, and the day digits come first.
                dayTitle.setText(day + monthPart.toUpperCase());
            }
        }
    }

    // запускает анимацию перехода между режимами месяца и года
    public final void animateToMode(CalendarMode to) {
        // Asking for the current mode starts no animation.
        if (to == mode) {
            return;
        }

        int dLeft;
        int dTop;
        int dRight;
        int dBottom;
        int targetW;
        int targetH;

        // State 3 makes onTouchEvent and setCurrentDate return early.
        interactionState = 3;

        // highlightedMonth must be a valid index here. Each delta is a quarter of the gap between
        // an edge of the month's bounds and the view edge. Example: width 1000 and bounds 200 to
        // 450 give dLeft 50, dRight 137 and targetW 1000 - 50 - 137 = 813.
        if (to == CalendarMode.MODE_MONTH) {
            final Rect monthBounds = drawables[highlightedMonth].getBounds();

            dLeft = monthBounds.left / 4;
            dTop = monthBounds.top / 4;
            dRight = (viewWidth - monthBounds.right) / 4;
            dBottom = (viewHeight - monthBounds.bottom) / 4;
            targetW = viewWidth - dLeft - dRight;
            targetH = viewHeight - dTop - dBottom;
        } else {
            // The mode is switched and laid out without a highlight first, so the current month
            // gets its plain grid-cell bounds. The deltas are then negative quarters, and the
            // drawable is stretched to the full view as the first frame.
            this.mode = to;
            highlightedMonth = -1;
            layoutMonths();
            highlightedMonth = currentDate.get(Calendar.MONTH);
            final Rect monthBounds = drawables[highlightedMonth].getBounds();
            dLeft = monthBounds.left / -4;
            dTop = monthBounds.top / -4;
            dRight = (viewWidth - monthBounds.right) / -4;
            dBottom = (viewHeight - monthBounds.bottom) / -4;
            targetW = monthBounds.width() - dLeft - dRight;
            targetH = monthBounds.height() - dTop - dBottom;
            drawables[highlightedMonth].setBounds(0, 0, viewWidth, viewHeight);
        }

        // The runnable starts after 20 ms with the target size and the per-edge deltas.
        drawables[highlightedMonth].showRightBorder = true;
        handler.postDelayed(
                new AnimateBoundsRunnable(
                        this, drawables[highlightedMonth], to,
                        targetH, targetW,
                        dLeft, dRight, dTop, dBottom), 20
        );
    }


    /**
     * -1 when no palette is set.
     */
    public int getAppThemeId() {
        return palette == null
                ? -1
                : palette.theme.id;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public CalendarMode getMode() {
        return mode;
    }

    public ThemePalette getAppTheme() {
        return palette;
    }

    public CycleLength getWorkWeekMode() {
        return workWeekMode;
    }

    /**
     * Copies today's date into today. The twelve drawables and the day title are updated only when
     * the stored millis change, which happens when the day rolls over.
     */
    public final void refreshToday() {
        Calendar calToday
                =
                CalendarUtils.getCalendar(Calendar.HOUR_OF_DAY, true);
        long todayStamp = today.getTimeInMillis();
        today.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
        today.set(Calendar.MONTH, calToday.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, calToday.get(Calendar.DAY_OF_MONTH));

        if (todayStamp != today.getTimeInMillis()) {
            for (int i = 0; i < 12; i++) {
                MonthGridDrawable drawable = drawables[i];
                drawable.todayDay = today.get(Calendar.DAY_OF_MONTH);
                drawable.todayMonth = today.get(Calendar.MONTH);
                drawable.todayYear = today.get(Calendar.YEAR);
            }

            updateDayTitle();
        }
    }

    // раскладывает видимые месяцы по области вида
    public final void layoutMonths() {
        // With no drawables nothing is drawn.
        if (drawables == null) {
            visibleCount = 0;
            return;
        }

        if (mode == CalendarMode.MODE_MONTH) {
            int m;
            int y;
            MonthGrid monthGrid;

            // During a swipe, dX is the finger offset, positive when moving right and clamped to
            // the view width. drawables[0] shows the neighbouring month one width away and
            // drawables[1] the current month shifted by dX. Example: width 1000, finger moved left
            // 300, so dX -300 and signum -1. The next month is at 700 to 1700 and the current
            // month at -300 to 700.
            if (gestureState == 4) {
                int dX = (int) -(pressX - lastX);
                int signum = (int) Math.signum(dX);
                dX = Math.min(viewWidth, Math.max(-viewWidth, dX));
                // currentDate is moved to the neighbour here and back by signum below. Because it
                // sits on day 1, it returns exactly to the same month.
                currentDate.add(Calendar.MONTH, -signum);

                m = currentDate.get(Calendar.MONTH);
                y = currentDate.get(Calendar.YEAR);
                // A dummy period uses its single fixed grid for any month.
                if (dummyPeriod) {
                    monthGrid = this.monthGrid;
                } else {
                    monthGrid =
                            database != null ?
                                    database.getMonthData(
                                            getContext(),
                                            m,
                                            y,
                                            workWeekMode,
                                            true
                                    ) :
                                    new MonthGrid(m, y, workWeekMode);
                }

                drawables[0].showRightBorder = true;
                drawables[0].showMonthTitle = false;
                drawables[0].setData(monthGrid, m, y);

                drawables[0].setBounds(dX - signum * viewWidth, 0, dX - signum * viewWidth + viewWidth, viewHeight);

                currentDate.add(Calendar.MONTH, signum);
                m = currentDate.get(Calendar.MONTH);
                y = currentDate.get(Calendar.YEAR);

                if (dummyPeriod) {
                    monthGrid = this.monthGrid;
                } else {
                    monthGrid =
                            database != null ?
                                    database.getMonthData(
                                            getContext(),
                                            m,
                                            y,
                                            workWeekMode,
                                            true
                                    ) :
                                    new MonthGrid(m, y, workWeekMode);
                }

                drawables[1].showRightBorder = true;
                drawables[1].showMonthTitle = false;
                drawables[1].setData(monthGrid, m, y);
                drawables[1].setBounds(dX, 0, viewWidth + dX, viewHeight);
                visibleCount = 2;
            } else {
                m = currentDate.get(Calendar.MONTH);
                y = currentDate.get(Calendar.YEAR);

                if (dummyPeriod) {
                    monthGrid = this.monthGrid;
                } else {
                    monthGrid =
                            database != null ?
                                    database.getMonthData(
                                            getContext(),
                                            m,
                                            y,
                                            workWeekMode,
                                            true
                                    ) :
                                    new MonthGrid(m, y, workWeekMode);
                }

                drawables[0].showRightBorder = true;
                drawables[0].showMonthTitle = false;
                drawables[0].setData(monthGrid, m, y);
                drawables[0].setBounds(0, 0, viewWidth, viewHeight);

                visibleCount = 1;
            }
        } else if (mode == CalendarMode.MODE_YEAR) {
            final double gridScale = 1.0;
            // A view taller than wide gets 4 rows of 3, otherwise 3 rows of 4. gridScale 1.0
            // leaves the comparison unchanged. Example: 1080x1800 gives cells of 360x450, and
            // month index 4 sits at column 1, row 1.
            int rowCount = (int) (viewHeight * gridScale) > (int) (viewWidth * gridScale) ? 4 : 3;
            int columnCount = rowCount == 4 ? 3 : 4;
            int y = currentDate.get(Calendar.YEAR);

            final int cellWidth = viewWidth / columnCount;
            final int cellHeight = viewHeight / rowCount;

            int col;
            int row;

            for (int i = 0; i < 12; i++) {
                col = i % columnCount;
                row = i / columnCount;
                // Year mode ignores dummyPeriod and fetches or builds each month separately.
                MonthGrid baseMonthGrid =
                        database != null ?
                                database.getMonthData(getContext(), i, y, workWeekMode, true) :
                                new MonthGrid(i, y, workWeekMode);

                int l = col * cellWidth;
                int t = row * cellHeight;
                int r = (col + 1) * cellWidth;
                int b = (row + 1) * cellHeight;

                // The highlighted month grows by a fifth of a cell on each side, 1.4 times its
                // size, then shifts back inside the view at that size. Example: a 360-wide cell in
                // column 0 gets l = -72, and the shift makes it 0 to 504.
                int offsetW = cellWidth / 5;
                int offsetH = cellHeight / 5;

                // выделенный месяц увеличивается, не выходя за границы вида
                if (i == highlightedMonth) {
                    l -= offsetW;
                    t -= offsetH;
                    r += offsetW;
                    b += offsetH;
                    if (l < 0) {
                        r += -l;
                        l = 0;
                    }
                    if (t < 0) {
                        b += -t;
                        t = 0;
                    }
                    if (r > viewWidth) {
                        l -= r - viewWidth;
                        r = viewWidth;
                    }
                    if (b > viewHeight) {
                        t -= b - viewHeight;
                        b = viewHeight;
                    }
                }

                // Only the highlighted month gets a right border, and all months show titles.
                drawables[i].showRightBorder = i == highlightedMonth;
                drawables[i].showMonthTitle = true;
                drawables[i].setData(baseMonthGrid, i, y);
                drawables[i].setBounds(l, t, r, b);
            }

            visibleCount = 12;
        } else {
            // Any other mode draws nothing.
            visibleCount = 0;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (database != null) {
            // Removing this view's ref stops database notifications to it.
            ArrayList listeners = database.listeners;
            // setDataController adds viewRef at most once, so removing the first match removes it.
            int index = listeners.indexOf(viewRef);
            if (index != -1) {
                listeners.remove(index);
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Without a palette, only a red error text at (15, 15) is drawn.
        if (palette == null) {
            paint.setColor(Color.RED);
            canvas.drawText("Ошибка: не установлена тема!!!", 15f, 15f, paint);
            return;
        }

        long t = System.currentTimeMillis();

        // Drawables are painted in index order, so later months overlap earlier ones.
        for (int i = 0; i < visibleCount; i++) {
            drawables[i].draw(canvas);
        }

        // выделенный месяц рисуется поверх остальных
        if (highlightedMonth > -1 && highlightedMonth < visibleCount) {
            drawables[highlightedMonth].draw(canvas);
        }

        // Debug log of the draw time in milliseconds.
        Log.d("performance", "Redrawed in " + (System.currentTimeMillis() - t));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        viewHeight = bottom - top;
        super.onLayout(changed, left, top, right, bottom);

        // A swipe needs a ninth of the width, for example 120 px on a 1080 px view.
        swipeThreshold = viewWidth / 9;
        layoutMonths();
        invalidate();
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        // The state must be the Bundle built by onSaveInstanceState. The enums are stored as
        // ordinals and mapped back through values().
        mode = CalendarMode.values()[bundle.getInt("mMode")];
        currentDate.setTimeInMillis(bundle.getLong("mCurrentDate"));
        setAppTheme(ThemeManager.getThemeById(bundle.getInt("AppThemeId")));
        workWeekMode = CycleLength.values()[bundle.getInt("WeekMode")];
        super.onRestoreInstanceState(bundle.getParcelable("ViewParentParcelable"));

        // Data is reloaded for the restored date and week mode before the header and mode views
        // refresh. updateModeViews calls updateHeader again.
        reloadEvents();
        updateHeader();
        updateModeViews();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt("mMode", mode.ordinal());
        bundle.putLong("mCurrentDate", currentDate.getTimeInMillis());
        bundle.putInt("AppThemeId", palette.theme.id);
        bundle.putInt("WeekMode", workWeekMode.ordinal());
        // The parent's own state is nested under its key and handed back in
        // onRestoreInstanceState.
        bundle.putParcelable("ViewParentParcelable", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // Events are ignored while a scroll or mode animation runs. Returning true even then keeps
        // the framework sending this view the rest of the gesture.
        if (interactionState == 1) {
            lastX = event.getX();
            lastY = event.getY();
            // A press enters state 2 and posts a check 750 ms later tagged with a fresh counter
            // value. It then highlights the pressed day.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressX = event.getX();
                pressY = event.getY();
                gestureState = 2;

                final int localCounter = ++touchCounter;
                // Подождём немного и понаблюдаем
                handler.postDelayed(
                        new ViewScrollRunnable(this, localCounter, 0), 750
                );
                updateTouch(pressX, pressY, true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release with no active gesture is consumed without a click.
                if (gestureState == 1) {
                    return true;
                }

                lastX = event.getX();
                lastY = event.getY();

                performClick();
            } else if (gestureState != 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
                if (Math.abs(pressX - lastX) > swipeThreshold) {
                    gestureState = 4;
                    updateTouch(pressX, pressY, false);
                } else if (gestureState == 4 || Math.abs(pressY - lastY) > swipeThreshold) {
                    gestureState = 5;
                }

                // Relayout on each move makes the swiped months follow the finger.
                layoutMonths();
                invalidate();
            }
        }

        return true;
    }


    @Override
    public final boolean performClick() {


        // States 1 and 5 go straight to the reset below.
        if (gestureState == 1 || gestureState == 5) { // Ничего не произошло
            // Пускай родитель обработает
        } else if (gestureState == 4) { // Сменяем месяцы
            // A finger that moved left gives +1, the next month, and one that moved right gives
            // -1. The early return skips the reset below, so gestureState stays 4 and touchCounter
            // is not advanced.
            int diff = (int) Math.signum(pressX - lastX);
            setCurrentDate(diff);
            return true;
        } else if (
                Math.abs(pressX - lastX) < 10f
                        &&
                        Math.abs(pressY - lastY) < 10f
        ) {

            if (mode == CalendarMode.MODE_MONTH) { // Нажали на день в месяце

                MonthGridDrawable target = drawables[0];
                Rect rect = target.bounds;
                int touchDay = 0;
                // Same cell arithmetic as updateTouch, using the press point.
                if (!(pressX < rect.left || pressX > rect.right || pressY < rect.top || pressY > rect.bottom
                        || pressX < rect.left + target.leftMargin || pressX > rect.right - target.borderWidth
                        || pressY < rect.top + target.topMargin)) {
                    int column = (int) Math.floor((pressX - rect.left - target.leftMargin) / target.cellWidth);
                    touchDay = (int) Math.floor((pressY - rect.top - target.topMargin) / target.cellHeight) * 7
                            + column - target.firstDayOffset + 1;
                    if (touchDay < 1 || touchDay > target.daysInMonth) {
                        touchDay = 0;
                    }
                }
                if (touchDay > 0) {
                    Calendar pickedDate = (Calendar) currentDate.clone();
                    // currentDate is day 1, so adding touchDay - 1 gives the tapped date.
                    pickedDate.add(Calendar.DAY_OF_MONTH, touchDay - 1);

                    boolean longClick = gestureState == 3;
                    layoutMonths();
                    invalidate();

                    if (eventListener != null) {
                        CalendarForm form = (CalendarForm) ((BillingListener) eventListener).owner;
                        if (longClick) {
                            // всплывающее окно над ячейкой выбранного дня
                            MonthGridDrawable drawable = form.calendarView.drawables[0];
                            // The popup anchors at the cell's top-left: index = day +
                            // firstDayOffset - 1, x = index % 7 * cellWidth plus margins, y = row
                            // * cellHeight plus margins. Example: offset 2 and day 15 give index
                            // 16, column 2, row 2. The view height is then subtracted from y.
                            int cellIndex = pickedDate.get(Calendar.DAY_OF_MONTH) + drawable.firstDayOffset - 1;
                            int cellX = cellIndex % 7 * drawable.cellWidth + drawable.leftMargin + drawable.bounds.left;
                            int cellY = (int) Math.floor(cellIndex / 7.0) * drawable.cellHeight + drawable.topMargin
                                    + drawable.bounds.top;
                            Point point = new Point(cellX, cellY);
                            int popupY = point.y -= form.calendarView.getHeight();
                            int popupX = point.x;
                            Object dayInfo = monthGrid.days.get(pickedDate.get(Calendar.DAY_OF_MONTH) - 1);
                            new EventPopup(form, form.appTheme, form.calendarView.getWorkWeekMode(), false)
                                    .show(popupX, popupY, dayInfo, null, form.calendarView);
                        } else {
                            // A short tap scrolls the category list to the tapped date.
                            form.catController.scrollToDate(new SimpleDate(pickedDate));
                        }
                    }
                }
            } else if (mode == CalendarMode.MODE_YEAR) { // Нажали на месяц
                int tappedMonth = -1;
                int highlightedMonthBeforeChanges = highlightedMonth;

                float touchX = lastX;
                float touchY = lastY;
                Rect bounds;

                // The result is the highlighted month if it contains the point, because it
                // overlaps its neighbours when enlarged. Otherwise it is the first month that
                // contains the point.
                for (int i = 0; i < visibleCount; i++) {
                    bounds = drawables[i].getBounds();
                    if (touchX > bounds.left &&
                            touchX < bounds.right &&
                            touchY > bounds.top &&
                            touchY < bounds.bottom &&
                            (tappedMonth == -1 || highlightedMonth == i)) {

                        if (highlightedMonth == i) {
                            tappedMonth = i;
                            break;
                        }
                        else {
                            tappedMonth = i;
                            continue;
                        }

                    }
                }

                // A second tap on the month highlighted before this tap moves currentDate there
                // and animates into month mode.
                if (tappedMonth != -1 && highlightedMonthBeforeChanges == tappedMonth) {
                    // повторное нажатие на выделенный месяц открывает его
                    currentDate.set(Calendar.MONTH, highlightedMonth);
                    setCurrentDate(currentDate);
                    animateToMode(CalendarMode.MODE_MONTH);
                } else {
                    // Otherwise the first month under the point becomes highlighted. A tap outside
                    // all months keeps the old highlight.
                    for (int i = 0; i < visibleCount; i++) {
                        bounds = drawables[i].getBounds();
                        if (touchX > bounds.left && touchX < bounds.right && touchY > bounds.top && touchY < bounds.bottom) {
                            highlightedMonth = i;
                            break;
                        }
                    }
                }
            }
        }

        // The gesture ends by returning to idle, advancing the counter and clearing the day
        // highlight. super.performClick then lets the framework run any click listener.
        gestureState = 1;
        touchCounter++;
        updateTouch(0, 0, false);
        return super.performClick();
    }

    @Override
    public final boolean performLongClick() {
        // Only a still-pressed gesture becomes a long press. Setting the last point to the press
        // point passes the 10 px tap check in performClick.
        if (gestureState == 2) {
            gestureState = 3;
            lastX = pressX;
            lastY = pressY;
            performClick();
        }

        return super.performLongClick();
    }

    /**
     * Null selects theme id 1. The palette reaches the drawables only once they exist, so the
     * constructor's layout-editor call just stores it.
     */
    public void setAppTheme(ThemePalette palette) {
        this.palette = palette;
        if (palette == null) {
            this.palette = ThemeManager.getThemeById(1);
        }

        if (this.palette == null || drawables == null) {
            return;
        }

        for (MonthGridDrawable drawable : drawables) {
            drawable.setTheme(this.palette);
        }

        invalidate();
    }

    //Показать месяц
    public void setCurrentDate(int delta) {

        // Ignored while a scroll or animation runs.
        if (interactionState != 1) {
            return;
        }

        if (mode == CalendarMode.MODE_MONTH) {
            // Outside a gesture this builds a 10 px swipe from one edge. Example: width 1000 and
            // delta +1 give pressX 1000 and lastX 990, so layoutMonths sees dX -10 and places the
            // next month. Delta -1 gives pressX 0 and lastX 10.
            if (gestureState == 1) {
                gestureState = 4;
                pressX = (Math.signum(delta) * viewWidth + viewWidth) / 2;
                lastX = pressX - Math.signum(delta) * 10;
            }

            // State 2 blocks touch input while the runnable scrolls by delta.
            interactionState = 2;
            handler.postDelayed(new ViewScrollRunnable(this, delta, 1), 20);
        } else {
            // Year mode steps whole years at once. In dummy mode nothing changes.
            if (!dummyPeriod) {
                currentDate.add(Calendar.YEAR, delta);
                database.resetRange(true);
                reloadEvents();
                updateHeader();
            }
        }
    }

    public void setDataController(CalendarDatabase dataController) {
        // Data is reloaded from the new controller before viewRef is registered. The contains
        // check keeps it from being added twice.
        this.database = dataController;
        reloadEvents();
        ArrayList listeners = database.listeners;
        if (!listeners.contains(viewRef)) {
            listeners.add(viewRef);
        }
    }

    public void setDummyPeriodInfo(MonthGrid monthGrid) {
        Calendar firstDate = monthGrid.startDate;
        int year = firstDate.get(Calendar.YEAR);
        int month = firstDate.get(Calendar.MONTH);

        today.set(Calendar.YEAR, year);
        today.set(Calendar.MONTH, month);
        // today is put on day 17 of the period's first month, and dummyPeriod stops refreshToday
        // from replacing that date; currentDate stays on the 1st, as setCurrentDate keeps it.
        today.set(Calendar.DAY_OF_MONTH, 17);

        currentDate.set(Calendar.YEAR, year);
        currentDate.set(Calendar.MONTH, month);
        currentDate.set(Calendar.DAY_OF_MONTH, 1);

        // The flag stops refreshToday in reloadEvents and keeps setCurrentDate(Calendar) and
        // layoutMonths on this grid.
        dummyPeriod = true;
        this.monthGrid = monthGrid;

        for (int i = 0; i < 12; i++) {
            MonthGridDrawable drawable = drawables[i];
            drawable.todayDay = today.get(Calendar.DAY_OF_MONTH);
            drawable.todayMonth = today.get(Calendar.MONTH);
            drawable.todayYear = today.get(Calendar.YEAR);
            drawables[i].setData(this.monthGrid, month, year);
        }

        reloadEvents();
    }

    /**
     * The header is refreshed at once, because updateHeader does nothing without a listener.
     */
    public void setEventListener(CalendarEventListener listener) {
        eventListener = listener;
        updateHeader();
    }

    /**
     * Switches without animation, clears the highlight and updates the side menu and list.
     */
    public void setMode(CalendarMode mode) {
        highlightedMonth = -1;
        this.mode = mode;
        layoutMonths();
        invalidate();
        updateModeViews();
    }

    /**
     * Reloads so the grids are rebuilt with the new cycle length.
     */
    public void setWorkWeekMode(CycleLength workWeekMode) {
        this.workWeekMode = workWeekMode;

        reloadEvents();
    }

    public void setCurrentDate(Calendar date) {
        // A null date, or a dummy period, keeps currentDate as it is but still reloads and updates
        // the header.
        if (date != null && !dummyPeriod) {
            if (interactionState != 1) {
                return;
            }
            currentDate.setTimeInMillis(date.getTimeInMillis());
            // Any date is normalized to midnight on day 1 of its month. For example, day 20 at
            // 15:30 becomes day 1 at 00:00.
            currentDate.set(Calendar.DAY_OF_MONTH, 1);
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
        }

        reloadEvents();
        updateHeader();
    }

    /**
     * Refreshes today, and when the flag is true also shows today's month.
     */
    public void setCurrentDate(boolean todayToCurrent) {
        refreshToday();
        if (todayToCurrent) {
            setCurrentDate(today);
        }
    }
}
