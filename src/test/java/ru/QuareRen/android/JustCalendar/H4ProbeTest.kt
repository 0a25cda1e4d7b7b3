package ru.QuareRen.android.JustCalendar

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ListView
import android.widget.PopupWindow
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupWindow
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker
import calendar.view.CalendarMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class H4ProbeTest {
    @Test
    fun probe() {
        val form = Robolectric.buildActivity(CalendarForm::class.java).setup().visible().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val out = StringBuilder()
        out.append("title=" + form.Ltitle.text + " day=" + form.titleButton?.text + "\n")
        form.nextBtn.performClick(); looper.idleFor(Duration.ofSeconds(2))
        out.append("next=" + form.Ltitle.text + "\n")
        form.prevBtn.performClick(); looper.idleFor(Duration.ofSeconds(2))
        form.prevBtn.performClick(); looper.idleFor(Duration.ofSeconds(2))
        out.append("prev2=" + form.Ltitle.text + "\n")
        form.titleButton!!.performClick(); looper.idleFor(Duration.ofSeconds(2))
        out.append("today=" + form.Ltitle.text + "\n")
        // swipe left
        val v = form.calendarView
        out.append("size=" + v.width + "x" + v.height + "\n")
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700f, 400f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300f, 400f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 400f, 0))
        looper.idleFor(Duration.ofSeconds(2))
        out.append("swipe=" + form.Ltitle.text + "\n")
        // date picker
        form.Ltitle.performClick(); looper.idle()
        val dlg = ShadowDialog.getLatestDialog()
        val picker = dlg.findViewById<AtomarDatePicker>(R.id.dpl_dpl)
        val c = picker.date; c.set(2024, 4, 10); picker.setDate(c.timeInMillis)
        dlg.findViewById<android.view.View>(R.id.spinnerOkButton).performClick(); looper.idle()
        out.append("picked=" + form.Ltitle.text + " showing=" + dlg.isShowing + "\n")
        // field popup of the picker
        form.Ltitle.performClick(); looper.idle()
        val dlg2 = ShadowDialog.getLatestDialog()
        val p2 = dlg2.findViewById<AtomarDatePicker>(R.id.dpl_dpl)
        p2.fields[1].performClick(); looper.idle()
        val pw = ShadowPopupWindow::class.java
        val popup: PopupWindow? = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        val lv = popup!!.contentView as ListView
        lv.performItemClick(lv, 0, lv.adapter.getItemId(0))
        looper.idle()
        out.append("monthpick=" + p2.date.get(2) + "\n")
        dlg2.dismiss()
        // long press on day 15 -> popup
        val d0 = v.drawables[0]
        val x = d0.bounds.left + d0.leftMargin + d0.cellWidth * 3.5f
        val y = d0.bounds.top + d0.topMargin + d0.cellHeight * 2.5f
        val t2 = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, x, y, 0))
        looper.idleFor(Duration.ofMillis(800))
        val popup2 = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        val lv2 = popup2!!.contentView as ListView
        val items = (0 until lv2.adapter.count).map { lv2.adapter.getItem(it).toString() + "#" + lv2.adapter.getItemId(it) }
        out.append("popup=" + items + "\n")
        v.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 900, MotionEvent.ACTION_UP, x, y, 0))
        // day type dialog
        lv2.performItemClick(lv2, 2, 3L); looper.idle()
        val dd = ShadowDialog.getLatestDialog()
        out.append("daytype=" + dd.javaClass.simpleName + " " + (dd as app.calendar.ui.DayTypeDialog).headerView.text + "\n")
        dd.dismiss()
        // tabs
        form.sideMenuController.buttons[1].performClick(); looper.idleFor(Duration.ofSeconds(1))
        out.append("filter=" + form.catController.filterType + " h=" + form.catList.layoutParams.height + "\n")
        form.sideMenuController.modeButton!!.performClick(); looper.idleFor(Duration.ofSeconds(1))
        out.append("mode=" + form.sideMenuController.mode + " h=" + form.catList.layoutParams.height + "\n")
        // year mode via home
        val home = org.robolectric.fakes.RoboMenuItem(R.id.nav_home)
        form.onNavigationItemSelected(home)
        for (k in 0..15) {
            looper.idleFor(Duration.ofMillis(200))
            val b = v.drawables[if (v.highlightedMonth >= 0) v.highlightedMonth else 0].bounds
            out.append("k=$k mode=" + v.mode + " st=" + v.interactionState + " hl=" + v.highlightedMonth + " b=" + b + " title=" + form.Ltitle.text + "\n")
        }
        // settings item
        form.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.nav_settings))
        out.append("settings=" + shadowOf(form).nextStartedActivity?.component?.className + "\n")
        form.onNavigationItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.nav_alarm))
        out.append("alarm=" + shadowOf(form).nextStartedActivity?.component?.className + "\n")
        form.onNavigationItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.nav_colorsch))
        out.append("tuner=" + shadowOf(form).nextStartedActivity?.component?.className + "\n")
        java.io.File("/tmp/h4probe/out.txt").writeText(out.toString())
    }
}
