/*
 * Drives the event editor and the event list screen under Robolectric, launching them the way the
 * app does and saving to the shared CalendarDatabase. openEditor goes through launchEditor so the
 * form receives the app's real intent. Saves go through the toolbar Check item, and notesOn reads
 * a single day back from the database. The list tests build EventListForm from intent extras and
 * lay out its RecyclerView by hand so its rows exist to inspect. Scheduled reminders are checked
 * on the shadow AlarmManager by their intent's action code.
 */
package ru.QuareRen.android.JustCalendar

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import androidx.core.graphics.ColorUtils
import android.app.AlarmManager
import android.content.ContentValues
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import ru.QuareRen.android.JustCalendar.Activities.EventListForm
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.calendar.db.CalendarDatabase
import calendar.view.CycleLength
import calendar.view.EventType
import calendar.view.ImageGridAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import ru.QuareRen.android.JustCalendar.Activities.EventEditForm
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker
import ru.QuareRen.android.JustCalendar.data.DateRecord
import java.util.Calendar

/** Fails unless [text] reads against what is drawn behind it: its own colour, a covering earlier sibling's or an ancestor's (else the white window). */
internal fun assertReadable(text: TextView) {
    // A width of zero means the view was never laid out, so the form must be made visible first.
    assertTrue(text.width > 0)
    var v: View = text
    // Starts with the text's own colour background; a non-colour drawable counts as no colour.
    var behind = (v.background as? ColorDrawable)?.color
    while (behind == null) {
        val parent = v.parent as? ViewGroup ?: break
        // Earlier siblings are drawn beneath v. lastOrNull takes the topmost colour-filled one
        // that fully covers v's bounds in the parent's coordinates.
        val under = (0 until parent.indexOfChild(v)).map { parent.getChildAt(it) }.lastOrNull {
            it.background is ColorDrawable && it.left <= v.left && it.right >= v.right && it.top <= v.top && it.bottom >= v.bottom }
        // If no sibling covers v, the parent's own colour background is tried.
        behind = ((under ?: parent).background as? ColorDrawable)?.color
        // Moves up one level, so the next pass compares the parent's bounds against its own
        // siblings. The loop ends at a colour or at the root.
        v = parent
    }
    // Falls back to white when nothing up the tree has a colour. A contrast ratio of 3.0 is the
    // pass mark.
    assertTrue("'${text.text}' unreadable", ColorUtils.calculateContrast(text.currentTextColor, behind ?: Color.WHITE) >= 3.0)
}

/** J9 (event editor) and J10 (event list screen). */
@RunWith(RobolectricTestRunner::class)
class EventEditorTest {
    /**
     * Drains the main looper's queue.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the editor for record the way the app does (launchEditor from an activity). */
    private fun openEditor(record: DateRecord, readOnly: Boolean): EventEditForm {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        EventEditForm.launchEditor(host, record, readOnly)
        val intent = shadowOf(host).nextStartedActivityForResult
        // The editor must be started for a result with request code 9734.
        assertEquals(9734, intent.requestCode)
        // visible() lays the form out, which assertReadable needs for its width check.
        val form = Robolectric.buildActivity(EventEditForm::class.java, intent.intent).setup().visible().get()
        idle()
        return form
    }

    /** Clicks the toolbar's Check item (id 1); false when the menu has none. */
    private fun clickCheck(form: EventEditForm): Boolean = form.toolbar!!.menu.performIdentifierAction(1, 0)

    /**
     * Tomorrow at the given hour with seconds and milliseconds zeroed, so stored times compare
     * exactly.
     */
    private fun tomorrowAt(hour: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun notesOn(day: Calendar): ArrayList<DateRecord> {
        // A one-day period with a null context. The !! fails the test if the day is missing from
        // the grid.
        val grid = CalendarDatabase.peekInstance().getPeriodData(null, day, day, CycleLength.FIVEDAYS, false)
        return grid.getDayInfo(day, false)!!.notes
    }

    /**
     * Creates a note with a reminder and an icon, saves it, then reads it back along with its
     * scheduled alarm.
     */
    @Test
    fun j9_newNoteWithReminderAndIconIsSavedAndReadBack() {
        val day = tomorrowAt(10)
        val form = openEditor(DateRecord(-9, EventType.note, day), false)
        form.titleEdit.setText("Врач")
        form.noteEdit.setText("Кабинет 5")
        // reminder: the time dialog opens one hour before the note's time; OK keeps it
        form.dateButton.performClick()
        val timeDialog = ShadowDialog.getLatestDialog()
        // Idles so the dialog's picker fields are laid out before their readability is checked.
        idle()
        val fields = timeDialog.findViewById<AtomarDatePicker>(R.id.timeCalendar).fields
        (fields + timeDialog.findViewById<TextView>(R.id.tvwTimeDialogTitle)).forEach(::assertReadable)
        timeDialog.findViewById<ImageButton>(R.id.btnConfirmTime).performClick()
        // 3,600,000 ms is one hour, so the default reminder is 09:00 for a 10:00 note.
        assertEquals(day.timeInMillis - 3600000, form.record.alarmMs)
        assertFalse(timeDialog.isShowing)
        // icon: the picker dialog lists "" and the addicos/ assets; pick the second icon, then "Выбрать"
        form.iconButton.performClick()
        val iconDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val list = shadowOf(iconDialog).view as ListView
        val adapter = list.adapter as ImageGridAdapter
        // Row 0 of the icon grid. Its child 2 matches iconPaths[2], as the assertions below check.
        val row = adapter.getView(0, null, list) as LinearLayout
        row.getChildAt(2).performClick()
        iconDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val icon = images.ImageUtils.iconPaths[2]
        assertTrue(icon.startsWith("addicos/"))
        assertEquals(icon, form.record.iconPath)

        assertTrue(clickCheck(form))
        // Only a successful save closes the form.
        assertTrue(form.isFinishing)
        val saved = notesOn(day).single()
        assertEquals("Врач", saved.title)
        assertEquals("Кабинет 5", saved.description)
        assertEquals(day.timeInMillis, saved.date.timeInMillis)
        assertEquals(day.timeInMillis - 3600000, saved.alarmMs)
        // A new note starts with alarmDoneMs at 0.
        assertEquals(0L, saved.alarmDoneMs)
        assertEquals(icon, saved.iconPath)
        // the save schedules the note's reminder (one second into its minute)
        val alarm = shadowOf(form.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.getIntExtra("intent_action_code", 0) == 8792 }
        // Compared in whole seconds: a reminder at 09:00:00 triggers at 09:00:01.
        assertEquals(saved.alarmMs / 1000 + 1, alarm.triggerAtTime / 1000)
    }

    /**
     * Checks validation, in-place updates, reminder removal and year-less birthdays.
     */
    @Test
    fun editorRules() {
        // an empty title stops the save with a message and keeps the form open
        val day = tomorrowAt(10)
        val form = openEditor(DateRecord(-9, EventType.note, day), false)
        // The Check item exists, so the click returns true, but the empty title keeps the form
        // open.
        assertTrue(clickCheck(form))
        assertFalse(form.isFinishing)
        assertEquals("Необходимо задать заголовок", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        form.titleEdit.setText("Врач")
        form.dateButton.performClick()
        // Confirms the default time, which adds the reminder.
        ShadowDialog.getLatestDialog().findViewById<ImageButton>(R.id.btnConfirmTime).performClick()
        assertTrue(clickCheck(form))

        // a stored note opened again is updated in place; the time dialog's delete drops the reminder
        val edit = openEditor(notesOn(day).single(), false)
        assertEquals("Врач", edit.titleEdit.text.toString())
        edit.titleEdit.setText("Стоматолог")
        edit.dateButton.performClick()
        // The time dialog's delete button clears the reminder.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDeleteTime).performClick()
        assertEquals(getString(R.string.TimeNotSet), edit.dateText.text.toString())
        assertTrue(clickCheck(edit))
        // single() shows the edit replaced the row instead of adding a second one.
        val again = notesOn(day).single()
        assertEquals("Стоматолог", again.title)
        assertEquals(0L, again.alarmMs)

        // a birthday without the year box is stored without a year: no age
        val bday = openEditor(DateRecord(-9, EventType.birthday, day), false)
        bday.titleEdit.setText("Ольга")
        assertTrue(clickCheck(bday))
        val grid = CalendarDatabase.peekInstance().getPeriodData(null, day, day, CycleLength.FIVEDAYS, false)
        assertEquals(-1, grid.days[0].tasks.single().birthYear)
    }

    private fun getString(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Collects non-blank text depth-first and skips any view that is not VISIBLE along with its
     * subtree.
     */
    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun listTexts(form: EventListForm): List<String> {
        idle()
        val list = form.findViewById<RecyclerView>(R.id.eventListRecycler)
        // A RecyclerView creates and binds rows only during layout, so it is measured and laid out
        // at 1000×4000 to hold every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return texts(list)
    }

    /**
     * Saves a birthday with a year, then checks its age in the list and the editor's read-only
     * mode.
     */
    @Test
    fun j9_birthdayWithYearShowsAgeAndReadOnlyCannotSave() {
        val day = tomorrowAt(0)
        val form = openEditor(DateRecord(-9, EventType.birthday, day), false)
        form.titleEdit.setText("Иван Петров")
        // the year box (on screen) shows the year field; the year list starts at 1901
        assertTrue(form.hasYearCheck.isShown)
        form.hasYearCheck.performClick()
        // fields[2] is the year field; clicking it opens a popup list of years.
        form.datePicker.fields[2].performClick()
        val years = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // The list starts at 1901, so 1990 is at position 89.
        years.performItemClick(null, 1990 - 1901, 0)
        assertTrue(clickCheck(form))
        assertTrue(form.isFinishing)

        // the list of the next days shows the birthday with its age
        val intent = Intent(form, EventListForm::class.java).putExtra("EventListMode", 1).putExtra("EventListDaysCount", 3)
        val list = Robolectric.buildActivity(EventListForm::class.java, intent).setup().visible().get()
        // The expected age uses the birthday's own year: in 2026 it is 36.
        val age = day.get(Calendar.YEAR) - 1990
        assertTrue(listTexts(list).toString(), listTexts(list).any { it.startsWith("Иван Петров") && it.contains("$age") })

        // read-only: values shown, input disabled, no Check item
        val saved = CalendarDatabase.peekInstance().getPeriodData(null, day, day, CycleLength.FIVEDAYS, false).days[0].tasks.single()
        assertEquals(1990, saved.birthYear)
        val view = openEditor(saved, true)
        assertEquals("Иван Петров", view.titleEdit.text.toString())
        assertTrue(view.hasYearCheck.isChecked)
        assertFalse(view.titleEdit.isEnabled)
        // Returns false because the read-only menu has no Check item, and the form stays open.
        assertFalse(clickCheck(view))
        assertFalse(view.isFinishing)
    }

    /**
     * Covers opening the list from a widget day tap, switching tabs, and the digest's remind-later
     * button.
     */
    @Test
    fun j10_eventListPeriodTabsBestTabAndRemindInOneHour() {
        // a widget day tap: one day (12 March 2025, no holiday) with a note only -> the notes tab
        insertNote("Позвонить маме", "2025-03-12 10:00:00")
        val app = RuntimeEnvironment.getApplication()
        // A days count of 0 with a period date shows one day, and FindBestCatOnStart 1 makes the
        // screen choose the starting tab.
        val dayTap = Intent(app, EventListForm::class.java).putExtra("EventListDaysCount", 0)
            .putExtra("EventListFindBestCatOnStart", 1).putExtra("EventListPeriod", "2025-03-12")
        val form = Robolectric.buildActivity(EventListForm::class.java, dayTap).setup().visible().get()
        // The note tab is chosen because 12 March 2025 has a note and no holiday.
        assertEquals(EventType.note, form.tabs!!.selectedType)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.infoControlPanel).visibility)
        assertTrue(listTexts(form).toString(), listTexts(form).contains("Позвонить маме"))
        // the birthdays tab filters the note out
        form.tabs!!.buttons[1].performClick()
        assertEquals(EventType.birthday, form.tabs!!.selectedType)
        assertFalse(listTexts(form).contains("Позвонить маме"))

        // the digest's list (birthdays of the next days): "close and remind in 1 hour"
        val digest = Intent(app, EventListForm::class.java).putExtra("EventListDaysCount", 4).putExtra("EventListMode", 1)
        val list = Robolectric.buildActivity(EventListForm::class.java, digest).setup().visible().get()
        // The control panel is hidden in this list mode.
        assertEquals(View.GONE, list.findViewById<View>(R.id.infoControlPanel).visibility)
        // Taken before the click, so the alarm's one-hour window can be bounded from both sides.
        val before = System.currentTimeMillis()
        listButton(list, "Закрыть и Повторить через 1 час").performClick()
        assertTrue(list.isFinishing)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.getIntExtra("intent_action_code", 0) == 8790 }
        // The trigger time must fall between before + 1 h and now + 1 h.
        assertTrue(alarm.triggerAtTime >= before + 3600000 && alarm.triggerAtTime <= System.currentTimeMillis() + 3600000)
    }

    /**
     * A day with both a holiday and a note, checking which tab opens and where the list's buttons
     * lead.
     */
    @Test
    fun eventListRules() {
        // 8 March 2025: a holiday and a note; holidays stay the best tab, and a holiday row opens its article
        insertNote("Цветы", "2025-03-08 09:00:00")
        val app = RuntimeEnvironment.getApplication()
        val dayTap = Intent(app, EventListForm::class.java).putExtra("EventListDaysCount", 0)
            .putExtra("EventListFindBestCatOnStart", 1).putExtra("EventListPeriod", "2025-03-08")
        val form = Robolectric.buildActivity(EventListForm::class.java, dayTap).setup().visible().get()
        // The holiday tab wins over the note tab for 8 March.
        assertEquals(EventType.holiday, form.tabs!!.selectedType)
        listButton(form, "Международный женский день").performClick()
        val article = shadowOf(form).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, article.action)
        // The holiday row opens an article URL built from the holiday's encoded title.
        assertEquals("https://ru.m.wikipedia.org/wiki/" + Uri.encode("Международный женский день"), article.data.toString())
        // the calendar button opens the calendar and closes the list
        form.mLaunchButton.performClick()
        assertEquals(CalendarForm::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertTrue(form.isFinishing)
    }

    /**
     * Lays the list out first so its rows exist, then returns the first Button whose text matches.
     * first() throws if there is none.
     */
    private fun listButton(form: EventListForm, text: String): Button {
        listTexts(form)
        val found = ArrayList<View>()
        form.findViewById<View>(R.id.eventListRecycler).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.filterIsInstance<Button>().first()
    }

    /**
     * Writes a raw TableNote row with equal start and end times, then reloads the database's
     * cache, since the row bypasses the app's save path.
     */
    private fun insertNote(caption: String, date: String) {
        val cv = ContentValues()
        cv.put("Caption", caption); cv.put("Detail", ""); cv.put("DateStart", date); cv.put("DateEnd", date)
        CalendarDatabase.peekInstance().writableDatabase.insert("TableNote", null, cv)
        CalendarDatabase.peekInstance().cache.reload(null)
    }
}
