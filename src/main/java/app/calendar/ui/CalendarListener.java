/*
 * Routes user actions from the calendar screen back into the owning CalendarForm, and each handler
 * reads the form's side menu, calendar view, preferences or category list through the single form
 * reference. onAction handles add, popup-menu and content taps. onChoice stores a boolean
 * preference and refreshes data. onViewModeChanged sets the category filter and animates the
 * category list height.
 */
package app.calendar.ui;

import app.calendar.popup.EventPopup;

import app.model.TaskDispatcher;
import app.calendar.db.CalendarDatabase;
import ru.QuareRen.android.JustCalendar.data.DateRecord;

import calendar.event.CategoryType;
import calendar.event.DayStatusResolver;
import calendar.event.EventRecord;
import calendar.event.PrioritizedRecord;
import calendar.view.CycleLength;
import calendar.view.EventType;
import calendar.view.OnChoiceListener;

import adapter.ActionKind;
import adapter.ActionListener;

import cache.DataCache;

import calendar.view.CalendarEventListener;
import sidemenu.SelectionList;

import theme.ThemePalette;

import utils.CalendarUtils;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import ru.QuareRen.android.JustCalendar.Activities.CalendarForm;
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm;
import ru.QuareRen.android.JustCalendar.Miscs.JustCalendarView;

public final class CalendarListener implements CalendarEventListener, OnChoiceListener, ActionListener {
    public final CalendarForm form;

    public CalendarListener(CalendarForm form) {
        this.form = form;
    }

    /**
     * Only ADD, MENU and CONTENT do anything. MENU and CONTENT need a non-null target because they
     * call target.getClass().
     */
    @Override
    public void onAction(View view, ActionKind action, Object target) {
        CalendarForm form = this.form;
        if (action == ActionKind.ADD) {
            // A new record cannot be a holiday, so that type becomes note. The date comes from the
            // calendar view, or from CalendarUtils.getCalendar when no view exists yet.
            EventType eventType = form.sideMenuController.getSelectedType();
            if (eventType == EventType.holiday) {
                eventType = EventType.note;
            }
            JustCalendarView calendarView = form.calendarView;
            Calendar calendar;
            if (calendarView == null) {
                calendar = CalendarUtils.getCalendar(Calendar.SECOND, false);
            } else {
                calendar = calendarView.getCurrentDate();
            }
            DateRecord record = new DateRecord(-9, eventType, calendar);
            EventEditForm.launchEditor(form, record, false);
            return;
        }
        if (action == ActionKind.MENU) {
            // The match is by exact runtime class. A DayStatusResolver yields its parent and an
            // EventRecord yields its dateRecord. Anything else, including a subclass of either,
            // yields null.
            Object item = target.getClass().isAssignableFrom(DayStatusResolver.class) ? ((DayStatusResolver) target).parent : target.getClass().isAssignableFrom(EventRecord.class) ? ((PrioritizedRecord) target).dateRecord : null;
            // The vertical offset is the negated height of the tapped view, so a 120-pixel row
            // gives -120.
            int offset = -view.getHeight();
            EventType eventType = form.sideMenuController.getSelectedType();
            ThemePalette appTheme = form.appTheme;
            // Unlike the ADD branch, this reads form.calendarView without a null check, so the
            // view must exist here.
            CycleLength workWeekMode = form.calendarView.getWorkWeekMode();
            new EventPopup(form, appTheme, workWeekMode, false).show(0, offset, item, eventType, view);
            return;
        }
        if (action == ActionKind.CONTENT && target.getClass().isAssignableFrom(EventRecord.class)) {
            EventRecord record = (EventRecord) target;
            // Holidays open their Wikipedia article
            if (record.category.type.equals(CategoryType.HOLIDAY)) {
                String label = record.label;
                // Spaces and newlines become underscores before encoding, so a label "New Year"
                // gives the path segment "New_Year".
                String url = "http://ru.m.wikipedia.org/wiki/" + Uri.encode(label.replaceAll(" ", "_").replaceAll("\n", "_"));
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try {
                    form.startActivity(intent);
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            // Only notes, and birthdays whose reference is the string "-1", open the editor with
            // the flag true. Other categories do nothing.
            if (record.category.type.equals(CategoryType.NOTE) || (record.category.type.equals(CategoryType.BIRTHDAY) && record.reference.equals("-1"))) {
                EventEditForm.launchEditor(form, record.dateRecord, true);
            }
        }
    }

    /**
     * The preference is written between reopenEditor and commitAndRelease. Any nonzero value
     * stores true, so 1 and 2 both save true. The cache reloads only when the database instance
     * already holds one, and the calendar view then gets setCurrentDate(0).
     */
    @Override
    public void onChoice(int value) {
        CalendarForm form = this.form;
        form.preferenceStore.reopenEditor();
        form.preferenceStore.putWidgetBoolean("Category12_day_status", value != 0);
        form.preferenceStore.commitAndRelease();
        DataCache cache = CalendarDatabase.peekInstance().cache;
        if (cache != null) {
            cache.reload(null);
        }
        form.calendarView.setCurrentDate(0);
    }

    @Override
    public void onViewModeChanged(int mode, EventType eventType) {
        CalendarForm form = this.form;
        if (eventType != null) {
            // The mapping goes by ordinal, so CategoryType must have a constant at each EventType
            // position. A null eventType keeps the current filter.
            form.catController.setFilterType(CategoryType.values()[eventType.ordinal()]);
        }
        ViewGroup.LayoutParams layoutParams = form.catList.getLayoutParams();
        SelectionList sideMenu = form.sideMenuController;
        if (sideMenu != null && layoutParams != null) {
            int height = layoutParams.height;
            DisplayMetrics metrics = form.displayMetrics;
            // The list height is only animated in portrait orientation
            if (metrics != null && metrics.widthPixels < metrics.heightPixels) {
                TaskDispatcher dispatcher = CalendarForm.heightSetter;
                // Each mode animates from the current height. Mode 1 collapses the list to 0, mode
                // 2 sizes it to the side menu's list height, mode 3 grows it over the calendar,
                // and other modes leave it as is.
                if (mode == 1) {
                    SelectionList.animateViewHeight(form.catList, height, 0, dispatcher);
                    return;
                }
                if (mode == 2) {
                    SelectionList.animateViewHeight(form.catList, height, sideMenu.getListHeight(), dispatcher);
                    return;
                }
                if (mode == 3) {
                    // The target is the calendar height plus the current list height minus one.
                    // For example, a 900-pixel calendar and a 200-pixel list give 1099.
                    SelectionList.animateViewHeight(form.catList, height, form.calendarView.getHeight() + height - 1, dispatcher);
                }
            }
        }
    }
}
