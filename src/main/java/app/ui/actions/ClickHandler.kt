/*
 * Dispatches one shared click listener across unrelated screens and widgets: the integer kind,
 * fixed at construction, picks one branch, and owner is cast to the type that branch expects. A
 * mismatch between kind and owner throws ClassCastException on the first click. Branches open
 * popup lists for a drop-down and a number picker, flip expand or password states, dismiss
 * dialogs, schedule a notification, clear inputs, and hide a banner and show it again later. Some
 * branches pass the owner and clicked view to static helpers of library widgets. A kind matched by
 * no branch falls through to the ErrorView handler at the end.
 */
package app.ui.actions

import callbacks.ChoiceListener

import textinput.PasswordBox
import textinput.Resettable
import textinput.SearchBox

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import app.calendar.colors.BranchNode
import app.calendar.colors.ColorSettingsAdapter
import app.calendar.colors.ExpandableAdapter
import app.calendar.colors.LeafNode
import app.calendar.colors.RowAdapter
import app.calendar.colors.RowHolder
import app.calendar.colors.TreeNode
import app.calendar.ui.SoundPickerDialog

import calendar.view.ImageGridAdapter

import com.google.android.material.datepicker.k_2
import com.yandex.div.core.view2.errors.ErrorView
import com.yandex.div.internal.widget.SelectView
import com.yandex.div.internal.widget.SwitchView
import com.yandex.div.internal.widget.menu.OverflowMenuWrapper
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity

import pickers.ItemClickListener

import banners.Banner

import notifications.NotificationHelper

import support.ShowBannerRunnable

import adapter.DaySummaryHolder

import ru.QuareRen.android.JustCalendar.Activities.AlarmClockEditForm
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Activities.EventListForm
import ru.QuareRen.android.JustCalendar.Components.AtomarDropDown
import ru.QuareRen.android.JustCalendar.Components.AtomarNumberPicker
import ru.QuareRen.android.JustCalendar.R
import ru.QuareRen.android.JustCalendar.widget.WidgetSettings
import ru.solnevio.android.your_calendar.misc.EventNotifier

// Shared click listener; kind selects the action performed on owner.
class ClickHandler(
    val kind: Int,
    val owner: Any
) : View.OnClickListener {

    /**
     * Kinds are tested one after another and each matching branch returns, so only one action runs
     * per click; any unmatched value, such as 20 or -1, reaches the final ErrorView branch.
     */
    override fun onClick(view: View) {

        if (kind == 13) {
            val activity = owner as IntegrationInspectorActivity

            IntegrationInspectorActivity.d(activity, view)

            return
        }

        // Builds a vertical list in a popup that is exactly as wide as the drop-down and is shown
        // under it.
        if (kind == 14) {
            val dropDown = owner as AtomarDropDown
            val popWin = PopupWindow(dropDown.hostContext)

            // Four density units in pixels, truncated: density 2.75 gives 11.
            val pad = (4 * dropDown.displayMetrics.density).toInt()
            val root = LinearLayout(dropDown.hostContext)

            root.setPadding(pad, pad, pad, pad)
            root.setBackground(dropDown.theme.backgroundDrawable())
            root.orientation = LinearLayout.VERTICAL

            val list = ListView(dropDown.hostContext)
            list.divider = ColorDrawable(dropDown.theme.colors.get(8))
            list.setDividerHeight(dropDown.displayMetrics.density.toInt())
            root.addView(list)
            list.adapter = dropDown.adapter
            list.setOnItemClickListener(ItemClickListener(dropDown, popWin, 0))
            list.setBackgroundColor(dropDown.theme.colors.get(18))
            list.cacheColorHint = Color.TRANSPARENT
            list.setDividerHeight(1)
            // Scrolls the list to the adapter's current selection when it opens.
            list.setSelection(dropDown.adapter.selected)

            // Shifts the popup up by one density unit so it overlaps the drop-down's bottom edge:
            // density 3 gives -3 pixels.
            val yOffset = (-1 * dropDown.displayMetrics.density).toInt()
            // Focus plus outside touch, with a background set, lets a tap outside close the popup.
            popWin.isFocusable = true
            popWin.setWidth(dropDown.width)
            popWin.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popWin.contentView = root
            popWin.setBackgroundDrawable(ColorDrawable(Color.GRAY))
            popWin.isOutsideTouchable = true
            popWin.showAsDropDown(dropDown, 0, yOffset)
            list.invalidateViews()

            return
        }

        if (kind == 15) {
            val picker = owner as AtomarNumberPicker
            // A null value starts at minVal before stepping, and the step stops at maxVal: minVal
            // 1 from null gives 2, and 5 with maxVal 5 stays 5.
            if (view == picker.increaseButton) {
                if (picker.value == null) picker.value = picker.minVal
                if (picker.value!! < picker.maxVal) picker.value = picker.value!! + 1
                picker.updateDisplay(true)
                // The listener is called on every press, even when the value did not move.
                picker.valueChangeListener?.onNumberChanged(picker, picker.value)
            } else if (view == picker.decreaseButton) {
                if (picker.value == null) picker.value = picker.minVal
                // Symmetric lower clamp: a null value becomes minVal and stays there, since it is
                // not above minVal.
                if (picker.value!! > picker.minVal) picker.value = picker.value!! - 1
                picker.updateDisplay(true)
                picker.valueChangeListener?.onNumberChanged(picker, picker.value)
            } else {
                val itemList = ArrayList<String>()
                // One text row per value from minVal to maxVal inclusive: 3..6 gives four rows;
                // the list is empty when minVal exceeds maxVal.
                for (i in picker.minVal..picker.maxVal) {
                    itemList.add(i.toString())
                }
                val popWin = PopupWindow(picker.hostContext)
                val list = ListView(picker.hostContext)
                val adapter = RowAdapter(picker.hostContext, itemList)
                list.setAdapter(adapter)
                list.setBackgroundDrawable(picker.colorScheme.backgroundDrawable())
                list.cacheColorHint = Color.TRANSPARENT
                // The row index is the value minus minVal; minVal 5 and value 7 select row 2.
                // An empty value selects the first row, as the buttons start from minVal.
                list.setSelection((picker.value ?: picker.minVal) - picker.minVal)
                adapter.layoutId = (picker.value ?: picker.minVal) - picker.minVal
                list.setOnItemClickListener(ItemClickListener(picker, popWin, 1))
                popWin.isFocusable = true
                // The value popup matches the clicked view's width and opens directly below it
                // with no offset.
                popWin.setWidth(view.width)
                popWin.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popWin.contentView = list
                popWin.setBackgroundDrawable(ColorDrawable(Color.LTGRAY))
                popWin.isOutsideTouchable = true
                popWin.showAsDropDown(view, 0, 0)
            }
            return
        }

        if (kind == 16) {
            val adapter = owner as ImageGridAdapter
            // A view without this tag makes selectedIndex -1, which clears the selection.
            adapter.selectedIndex = view.getTag(R.id.ImageGridFragment_ImageIndex) as Int? ?: -1
            // Redraws the rows so the new selection is shown.
            adapter.listView.invalidateViews()
            return
        }

        if (kind == 17) {
            val widgetSettings = owner as WidgetSettings
            widgetSettings.mTextScale.progress = 100
            return
        }

        if (kind == 18) {
            val holder = owner as DaySummaryHolder

            // XOR with true flips the flag, and updateVisibility then applies the new state.
            holder.expanded = holder.expanded xor true
            holder.updateVisibility()
            return
        }

        if (kind == 12) {
            val dialog = owner as k_2

            dialog.D()

            return
        }

        if (kind == 11) {
            val adapter = owner as ColorSettingsAdapter

            // Clicks are ignored while no colour listener is set or the view's tag is not a
            // RowHolder.
            if (adapter.colorListener == null) return

            val tag = view.tag ?: return

            if (tag !is RowHolder) return

            val holder = tag
            val group = holder.group

            // Only rows under an expanded branch forward the click, and their data must be a
            // LeafNode or the cast throws.
            if (group is BranchNode && group.expanded) {
                val child = holder.data as LeafNode

                // The leaf's colorIndex is the palette slot; the tuner's listener opens the picker.
                adapter.colorListener!!.onColorSelected(child.colorIndex)
            }

            return
        }

        if (kind == 10) {
            val exAdapter = owner as ExpandableAdapter

            // The view must carry a TreeNode tag; a missing or different tag makes this cast
            // throw.
            val tag = view.tag as TreeNode
            val filter = tag.filter

            // The adapter is refreshed only when the node has a filter and that filter matches it.
            if (filter != null && filter.matches(tag)) {
                exAdapter.notifyDataSetChanged()
            }
            return
        }

        if (kind == 9) {
            val form = owner as EventListForm

            val em = EventNotifier.notificationManager

            // One hour ahead: 60 * 60 * 1000 = 3,600,000 ms after now.
            val endtime = System.currentTimeMillis() + (60 * 60 * 1000)

            NotificationHelper.scheduleDailyNotification(form, endtime)

            // The form closes right after the notification is scheduled.
            form.finish()
            return
        }

        if (kind == 8) {
            val dialog = owner as Dialog

            dialog.dismiss()
            return
        }

        if (kind == 7) {
            val form = owner as CalendarForm
            // Requires the date picker dialog to exist; a null field throws here.
            form.datePickerDialog!!.dismiss()
            return
        }

        if (kind == 6) {
            val form = owner as AlarmClockEditForm
            val picker = SoundPickerDialog(form, false)

            picker.headerView.setText("Сигнал будильника")
            picker.title.setText("")
            picker.title.visibility = View.GONE

            val soundUri = AlarmClockEditForm.currentAlarm.soundUri

            // A null or empty sound URI preselects "sys_ringtone" instead of the alarm's own
            // sound.
            if (soundUri != null && !soundUri.equals("")) {
                picker.selectSound(AlarmClockEditForm.currentAlarm.soundUri)
            } else {
                picker.selectSound("sys_ringtone")
            }

            // The listener is attached before show, so the choice reaches the form.
            picker.listener = ChoiceListener(4, form, picker)
            picker.show()
            return
        }

        if (kind == 5) {
            val holder = owner as PasswordBox
            val tv = holder.textView

            if (tv != null) {
                // The cursor position is taken before the swap and put back afterwards; -1,
                // meaning no selection, skips the restore.
                val selectionEnd = tv.getSelectionEnd()
                val method = holder.textView?.getTransformationMethod()
                // Toggles masking: an active PasswordTransformationMethod is removed to show plain
                // text, and any other state gets masking applied.
                if (method != null && method is PasswordTransformationMethod) {
                    holder.textView.setTransformationMethod(null)
                } else {
                    holder.textView.setTransformationMethod(PasswordTransformationMethod.getInstance())
                }
                if (selectionEnd >= 0) {
                    holder.textView.setSelection(selectionEnd)
                }
                // onToggled runs only when a text view exists.
                holder.onToggled()
            }
            return
        }

        if (kind == 4) {
            val box = owner as Resettable
            box.reset()

            return
        }

        if (kind == 3) {
            val searchBox = owner as SearchBox

            // Clearing and the onCleared call both happen only when the search input is present.
            if (searchBox.input != null) {
                searchBox.input?.text?.clear()
                searchBox.onCleared()
            }
            return
        }

        if (kind == 19) {
            // The container must be a ViewGroup and the label a TextView, or the casts throw.
            val banner = owner as Banner

            (banner.container as ViewGroup).visibility = View.GONE
            // The banner stays hidden, and ShowBannerRunnable runs after 15 * 60 * 1000 = 900,000 ms on
            // the label's handler.
            val showRunnable = ShowBannerRunnable(banner, 1)
            (banner.label as TextView).postDelayed(showRunnable, 15 * 60 * 1000L)

            return
        }

        if (kind == 2) {
            val menu = owner as OverflowMenuWrapper
            // Hands the wrapper and the clicked view to the library's static handler.
            OverflowMenuWrapper.a(menu, view)

            return
        }

        if (kind == 1) {
            val switchView = owner as SwitchView
            // Same pattern: the switch and the clicked view go to its static handler.
            SwitchView.a(switchView, view)

            return
        }

        if (kind == 0) {
            val select = owner as SelectView
            // The select view and the clicked view go to its static handler.
            SelectView.e(select, view)

            return
        }

        // The fallback for every kind not matched above, so owner must be an ErrorView there.
        val errorView = owner as ErrorView
        ErrorView.a(errorView, view)
    }
}
