package app.tasks

import activity.ActivityHost
import activity.PendingRunnableExecutor
import android.animation.ValueAnimator
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.yandex.div.internal.widget.tabs.ViewPagerFixedSizeLayout
import io.appmetrica.analytics.impl.j2_2
import io.appmetrica.analytics.impl.p1_2
import io.appmetrica.analytics.impl.t0_2
import io.appmetrica.analytics.modulesapi.internal.client.ClientContext
import io.appmetrica.analytics.reporterextension.internal.ReporterExtensionClientModuleEntryPoint
import java.util.ArrayList
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.JustCalendar.Components.AtomarClock
import ru.QuareRen.android.JustCalendar.widget.WidgetSettings
import animation.AnimatedValue
import animation.AnimationDriver
import animation.DurationScaleListener
import animation.FrameTickCallback
import calendar.view.CalendarMode
import compose.ComposeHostView
import compose.SemanticsDelegate
import core.Wrapper
import deferred.DeferredAction
import dispatch.SwitchRunnable
import emoji.FontMetadataLoader
import endicons.ClearTextIconDelegate
import endicons.DropdownIconDelegate
import errors.Failures
import executors.TaskExecutor
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import fragments.FragmentCoordinator
import fragments.HostFragment
import listeners.AnimationEndListener
import navigation.NavigationItem
import navigation.NavigationListener
import sheets.SettlingTracker
import androidx.emoji2.text.MetadataRepo
import support.NavigationSelection
import textinput.InputCommand
import textinput.KeyboardInputService
import work.WorkItem

/**
 * Runs one of many small actions chosen by taskId; target must be the type that id's branch casts
 * to, or run throws ClassCastException. Ids outside 0 to 28 fall to the last branch.
 */
class TaskRunnable(@JvmField val taskId: Int, @JvmField val target: Any?) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> (target as MaterialButton).requestLayout()
            1 -> (target as CarouselLayoutManager).requestLayout()
            2 -> {
                val vm = target as ComposeHostView
                vm.hoverExitReceived = false
                // previousMotionEvent must be non-null and must still be the hover exit; anything
                // else throws instead of resending.
                val lastHoverEvent = vm.previousMotionEvent!!
                if (lastHoverEvent.actionMasked != MotionEvent.ACTION_HOVER_EXIT) {
                    error("The ACTION_HOVER_EXIT event was not cleared.")
                }
                vm.sendMotionEvent(lastHoverEvent)
            }
            3 -> {
                val vm: SemanticsDelegate = target as SemanticsDelegate
                // Each trace section sits in try/finally so begin and end stay paired even if the
                // step throws; in that case checkingForSemanticsChanges is not reset.
                Trace.beginSection("measureAndLayout")
                try {
                    vm.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    vm.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                vm.checkingForSemanticsChanges = false
            }
            4 -> (target as ViewPagerFixedSizeLayout).requestLayout()
            5 -> {
                // Advances every registered animation by one frame
                val dispatcher = (target as AnimationDriver).callbackDispatcher
                val aNOWTIME0 = SystemClock.uptimeMillis()
                val vm90 = dispatcher.wrapped as AnimationDriver
                val aNOWTIME = SystemClock.uptimeMillis()
                var i = 0
                // Finished animations are nulled in place rather than removed, so the indices of
                // this loop stay valid; the list is compacted after the pass.
                val l = vm90.animationCallbacks as ArrayList<AnimatedValue?>
                while (i < l.size) {
                    val animation = l[i]
                    if (animation == null) {
                        i++
                        continue
                    }
                    // A delayed animation is skipped until its start time is strictly before now;
                    // once it is due, its entry is dropped so the check is not repeated.
                    val lastTime = vm90.delayedStartTimes.get(animation) as Long?
                    if (lastTime != null) {
                        if (lastTime >= aNOWTIME) {
                            i++
                            continue
                        }
                        vm90.delayedStartTimes.remove(animation)
                    }
                    val j = animation.lastFrameTime
                    // A lastFrameTime of 0 marks the first frame: it only records the time and
                    // pushes the current value, without any spring step.
                    if (j == 0L) {
                        animation.lastFrameTime = aNOWTIME0
                        animation.setPropertyValue(animation.value)
                    } else {
                        animation.lastFrameTime = aNOWTIME0
                        val durationScale = AnimatedValue.getAnimationHandler().durationScale
                        // Elapsed time is divided by the duration scale, e.g. 16 ms at scale 0.5
                        // gives a 32 ms step. Scale 0 would divide by zero, so Int.MAX_VALUE ms is
                        // used instead.
                        val multiplier = if (durationScale == 0.0f) {
                            Int.MAX_VALUE.toLong()
                        } else {
                            ((aNOWTIME0 - j) / durationScale).toLong()
                        }
                        var cff = 0
                        // An end request snaps to the final position, first applying any pending
                        // target, and finishes the animation this frame.
                        if (animation.endRequested) {
                            val animatedFloat = animation.pendingPosition
                            if (animatedFloat != Float.MAX_VALUE) {
                                animation.spring.finalPosition = animatedFloat.toDouble()
                                animation.pendingPosition = Float.MAX_VALUE
                            }
                            animation.value = animation.spring.finalPosition.toFloat()
                            animation.velocity = 0.0f
                            animation.endRequested = false
                            cff = 1
                        } else {
                            // Float.MAX_VALUE means no pending target. With one, half the step
                            // runs toward the old target and half toward the new. A 16 ms step
                            // becomes two 8 ms halves; 15 ms becomes two 7 ms halves because of
                            // integer division.
                            if (animation.pendingPosition != Float.MAX_VALUE) {
                                val value = animation.spring
                                val endPosition = animation.value
                                val halfDelta = multiplier / 2L
                                val pairX = value.updateValues(endPosition.toDouble(), animation.velocity.toDouble(), halfDelta)
                                val value2 = animation.spring
                                value2.finalPosition = animation.pendingPosition.toDouble()
                                animation.pendingPosition = Float.MAX_VALUE
                                val pair2 = value2.updateValues(pairX.value.toDouble(), pairX.velocity.toDouble(), halfDelta)
                                animation.value = pair2.value
                                animation.velocity = pair2.velocity
                            } else {
                                val pair3 = animation.spring.updateValues(animation.value.toDouble(), animation.velocity.toDouble(), multiplier)
                                animation.value = pair3.value
                                animation.velocity = pair3.velocity
                            }
                            animation.value = Math.min(Math.max(animation.value, animation.minValue), animation.maxValue)
                            val a = animation.value
                            val v = animation.velocity
                            val spring = animation.spring
                            // It counts as settled only when both speed and distance to the target
                            // are under their thresholds; then it snaps exactly to the target.
                            if (Math.abs(v) < spring.velocityThreshold && Math.abs(a - spring.finalPosition.toFloat()) < spring.valueThreshold) {
                                animation.value = animation.spring.finalPosition.toFloat()
                                animation.velocity = 0.0f
                                cff = 1
                            }
                        }
                        // Clamped again so the end-request path, which skips the clamp above, also
                        // stays within minValue and maxValue.
                        animation.value = Math.max(Math.min(animation.value, animation.maxValue), animation.minValue)
                        animation.setPropertyValue(animation.value)
                        if (cff != 0) {
                            animation.running = false
                            val animationHandler = AnimatedValue.getAnimationHandler()
                            val activatedList = animationHandler.delayedStartTimes
                            activatedList.remove(animation)
                            val repeatCount = animationHandler.animationCallbacks as ArrayList<AnimatedValue?>
                            val indexOf = repeatCount.indexOf(animation)
                            if (indexOf >= 0) {
                                repeatCount[indexOf] = null
                                animationHandler.listDirty = true
                            }
                            // Reset to 0 so a restarted animation takes the first-frame path.
                            animation.lastFrameTime = 0L
                            animation.startValueIsSet = false
                            val endListenerList = animation.endListeners as ArrayList<Any?>
                            var j1 = 0
                            // End listeners get the final value. Null entries are skipped, then
                            // removed from the back so removal does not shift the unvisited
                            // indices.
                            while (j1 < endListenerList.size) {
                                if (endListenerList[j1] != null) {
                                    (endListenerList[j1] as AnimationEndListener).onAnimationEnd(animation.value)
                                }
                                j1++
                            }
                            var k1 = endListenerList.size - 1
                            while (k1 >= 0) {
                                if (endListenerList[k1] == null) {
                                    endListenerList.removeAt(k1)
                                }
                                k1--
                            }
                        }
                    }
                    i++
                }
                // The compaction runs only when some slot was nulled during this pass.
                if (vm90.listDirty) {
                    var k = l.size - 1
                    while (k >= 0) {
                        if (l[k] == null) {
                            l.removeAt(k)
                        }
                        k--
                    }
                    // The duration-scale listener is unregistered once no animations remain; the
                    // registering call exists only from API 33.
                    if (l.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val duration = vm90.durationScaleHolder
                        ValueAnimator.unregisterDurationScaleChangeListener(
                            duration.listener as DurationScaleListener?
                        )
                        duration.listener = null
                    }
                    vm90.listDirty = false
                }
                // The next frame is posted only while animations remain, so the loop stops by
                // itself when all have finished.
                if (l.size > 0) {
                    val activateList = vm90.frameScheduler
                    val timeCallback = FrameTickCallback(vm90.frameRunnable, 0)
                    (activateList.choreographer as Choreographer).postFrameCallback(timeCallback)
                }
            }
            6 -> {
                val vm62 = target as FontMetadataLoader
                // With no callback, the load is abandoned before any font work starts; this return
                // leaves run entirely.
                synchronized(vm62.lock) {
                    if (vm62.callback == null) {
                        return
                    }
                }
                try {
                    val instance = vm62.retrieveFontInfo()
                    val a1 = instance.resultCode
                    if (a1 == 2) {
                        synchronized(vm62.lock) {}
                    }
                    // A non-zero result code is thrown and lands in the catch below, which reports
                    // it through onFailed.
                    if (a1 != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($a1)")
                    }
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val metadata = try {
                        val context = vm62.context
                        val fonts = arrayOf(instance)
                        Trace.beginSection("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceCompat.createFromFontInfo(context, null, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = TypefaceCompatUtil.mmap(vm62.context, null, instance.uri)
                        // A missing buffer or typeface is also reported through onFailed.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            MetadataRepo.create(typeface, buffer)
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock, so one cleared while loading gets
                    // nothing. cleanUp runs on both the success and the failure path.
                    synchronized(vm62.lock) {
                        val callback = vm62.callback
                        if (callback != null) {
                            callback.onLoaded(metadata)
                        }
                    }
                    vm62.cleanUp()
                } catch (v_61: Throwable) {
                    synchronized(vm62.lock) {
                        val vm61 = vm62.callback
                        if (vm61 != null) {
                            vm61.onFailed(v_61)
                        }
                    }
                    vm62.cleanUp()
                }
            }
            7 -> {
                val m1 = target as NavigationSelection
                val navigationListener = m1.listener as NavigationListener?
                if (navigationListener != null) {
                    navigationListener.onItemSelected(
                        m1.item as NavigationItem,
                        m1.view as NavigationView,
                        true
                    )
                }
            }
            8 -> DeferredAction.perform(target as DeferredAction)
            9 -> {
                ReporterExtensionClientModuleEntryPoint.b(target as ClientContext)
            }
            10 -> {
                val vm10 = target as HostFragment
                vm10.viewLifecycleOwner.savedStateController.performRestore(vm10.savedViewState)
                // Cleared after restoring, so the saved state is applied once.
                vm10.savedViewState = null
            }
            11 -> {
                val vm5 = target as FragmentCoordinator
                val k2 = vm5.callbacks.iterator()
                // callbacks must be empty here; any element is reported as unexpected.
                if (k2.hasNext()) {
                    throw Failures.unexpectedElement(k2)
                }
            }
            12 -> {
                val vm3 = target as SettlingTracker
                // The posted flag is cleared first, since this run consumes the posted request.
                vm3.settlingPosted = false
                val sideSheetBehavior = vm3.behavior as SideSheetBehavior<*>
                val sheetDragHelper = vm3.viewDragHelper
                if (sheetDragHelper != null && sheetDragHelper.continueSettling(true)) {
                    val i = vm3.targetState
                    vm3.continueSettlingToState(i)
                } else if (sideSheetBehavior.state == 2) {
                    val i = vm3.targetState
                    sideSheetBehavior.state = i
                }
            }
            13 -> {
                // Applies the queued keyboard commands in one pass
                val vm2 = target as KeyboardInputService
                // Cleared first so commands queued from now on schedule a fresh run.
                vm2.pendingRunnable = null
                val view = vm2.view
                val focused = view.isFocused
                val soft = vm2.commandQueue
                // When another view holds focus and is a text editor, the whole queue is dropped
                // so this view does not take the keyboard from it.
                if (!focused) {
                    val focusedView = view.rootView.findFocus()
                    if (focusedView != null && focusedView.onCheckIsTextEditor()) {
                        soft.clear()
                        return
                    }
                }
                val commandList = soft.content
                val size = soft.size
                var startInput: Boolean? = null
                var showKeyboard: Boolean? = null
                // Commands fold into one outcome. Ordinal 0 starts input and shows the keyboard; 1
                // stops input and hides it. 2 and 3 set show or hide only if input was not stopped
                // earlier in the batch. For example, [0, 3] restarts input and then hides; [1, 2]
                // ignores the show, hides, then restarts.
                for (i1 in 0 until size) {
                    val command = commandList[i1] as InputCommand
                    when (command.ordinal) {
                        0 -> {
                            startInput = true
                            showKeyboard = startInput
                        }
                        1 -> {
                            startInput = false
                            showKeyboard = startInput
                        }
                        2, 3 -> if (startInput != false) {
                            showKeyboard = command == InputCommand.ShowKeyboard
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                soft.clear()
                val restart = startInput == true
                val session = vm2.inputSession
                // When starting, input restarts before the keyboard is shown; when stopping, the
                // keyboard is hidden first and input restarts afterwards.
                if (restart) {
                    ((session.inputMethodManager as Lazy<*>).value as InputMethodManager).restartInput(session.view as View)
                }
                if (showKeyboard != null) {
                    if (showKeyboard) {
                        ((session.keyboardController as Wrapper).wrapped as Wrapper).showSoftInput()
                    } else {
                        ((session.keyboardController as Wrapper).wrapped as Wrapper).hideSoftInput()
                    }
                }
                if (startInput == false) {
                    ((session.inputMethodManager as Lazy<*>).value as InputMethodManager).restartInput(session.view as View)
                }
            }
            14 -> {
                val vm = target as WorkItem
                val obj41 = SwitchRunnable(9, vm)
                (vm.executor as TaskExecutor).execute(obj41)
            }
            15 -> {
                val vm = target as ClearTextIconDelegate
                vm.animateIcon(true)
            }
            16 -> {
                val vm = target as DropdownIconDelegate
                // The icon follows the popup's actual visibility rather than toggling, so it
                // cannot drift out of step.
                val popupShowing = vm.autoCompleteView.isPopupShowing
                vm.setIconChecked(popupShowing)
                vm.popupShowing = popupShowing
            }
            17 -> {
                val vm = target as TextInputLayout
                vm.editText!!.requestLayout()
            }
            18 -> {
                val vm = target as androidx.lifecycle.G_2
                val d: Boolean = vm.c == 0
                val registry = vm.g
                // ON_PAUSE is always dispatched before ON_STOP within one run; ON_STOP needs d,
                // which the pause step sets.
                if (d) {
                    vm.d = true
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
                }
                if (vm.b == 0 && vm.d) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
                    vm.e = true
                }
            }
            19 -> {
                val vm = target as CalendarForm
                val calendarView = vm.calendarView
                if (calendarView.interactionState == 1) {
                    val mode = calendarView.mode
                    val monthMode = CalendarMode.MODE_MONTH
                    val yearMode = CalendarMode.MODE_YEAR
                    if (mode == monthMode) {
                        calendarView.animateToMode(yearMode)
                    } else if (mode == yearMode) {
                        // -1 means no month is chosen yet, so one is taken from calendar before
                        // switching to month mode.
                        if (calendarView.highlightedMonth == -1) {
                            calendarView.highlightedMonth = calendarView.currentDate.get(2)
                        }
                        calendarView.currentDate.set(2, calendarView.highlightedMonth)
                        calendarView.setCurrentDate(calendarView.currentDate)
                        calendarView.animateToMode(monthMode)
                    }
                }
            }
            20 -> {
                val vm = target as PendingRunnableExecutor
                val vm2 = vm.pendingRunnable
                if (vm2 != null) {
                    // Only the one stored runnable runs, and the slot is emptied afterwards.
                    vm2.run()
                    vm.pendingRunnable = null
                }
            }
            21 -> ActivityHost.runTask(target as ActivityHost)
            22 -> com.monetization.ads.mediation.banner.e_2.b(target as com.monetization.ads.mediation.banner.d_2)
            23 -> {
                val vm8 = target as AtomarClock
                vm8.updateTime()
                // Each run posts a new instance 500 ms later, so the clock keeps updating on
                // handler for as long as the chain is left queued.
                vm8.handler.postDelayed(TaskRunnable(23, vm8), 500L)
            }
            24 -> {
                val vm9 = target as WidgetSettings
                vm9.updatePreview()
            }
            25 -> {
                val vm6 = target as io.appmetrica.analytics.impl.e_2
                vm6.a()
            }
            26 -> j2_2.a(target as j2_2)
            27 -> {
                val vm3 = target as Array<*>
                p1_2.a(vm3)
            }
            28 -> {
                val reporter = target as p1_2
                reporter.e()
            }
            else -> (target as t0_2).o()
        }
    }
}
