/*
 * Runs one of many small deferred jobs, chosen by an integer id, against a single untyped target
 * object, so that one Runnable class can be posted to handlers, choreographers and executors for
 * all of them. Each branch casts the target to the type it expects and works on it: requesting
 * layouts, stepping spring animations one frame at a time, loading emoji font metadata, applying
 * queued keyboard commands, driving lifecycle events and side-sheet settling, switching calendar
 * modes, or handing off to a static helper. Some branches keep work going by posting more work:
 * the animation branch posts a frame callback while animations remain, the clock branch reposts
 * itself every 500 ms, and one branch passes its item to an executor. The class holds no state
 * beyond the id and the target.
 */
package app.tasks

import activity.ActivityHost
import activity.PendingRunnableExecutor
import android.animation.ValueAnimator
import android.graphics.Typeface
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
import java.util.Calendar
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
import androidx.core.provider.FontsContractCompat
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
 * The taskId picks the branch in run and fixes the type the target must have. A target of the
 * wrong type fails with a ClassCastException when the task runs, not when it is built.
 */
class TaskRunnable(@JvmField val taskId: Int, @JvmField val target: Any?) : Runnable {

    override fun run() {
        // Any id outside 0 to 28, negative ones included, falls through to the final else branch.
        when (taskId) {
            0 -> (target as MaterialButton).requestLayout()
            1 -> (target as CarouselLayoutManager).requestLayout()
            2 -> {
                val hostView = target as ComposeHostView
                // The flag is cleared before the check below, so it is already false if the check
                // throws.
                hostView.hoverExitReceived = false
                // The stored event must exist (the !! throws otherwise) and must still be a
                // hover-exit; any other action raises an IllegalStateException instead of being
                // sent.
                val lastHoverEvent = hostView.previousMotionEvent!!
                if (lastHoverEvent.actionMasked != MotionEvent.ACTION_HOVER_EXIT) {
                    error("The ACTION_HOVER_EXIT event was not cleared.")
                }
                hostView.sendMotionEvent(lastHoverEvent)
            }
            3 -> {
                val delegate: SemanticsDelegate = target as SemanticsDelegate
                // Each step sits in its own trace section, and the finally blocks pair every
                // beginSection with an endSection even when a step throws.
                Trace.beginSection("measureAndLayout")
                try {
                    delegate.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    delegate.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // Reset only after layout and the semantics check have both returned, so the flag
                // stays set while this pass is in progress.
                delegate.checkingForSemanticsChanges = false
            }
            4 -> (target as ViewPagerFixedSizeLayout).requestLayout()
            5 -> {
                // Advances every registered animation by one frame
                val dispatcher = (target as AnimationDriver).callbackDispatcher
                // Every animation that steps in this frame gets this same timestamp; the separate
                // now below is used only to decide whether a delayed start has passed.
                val frameTime = SystemClock.uptimeMillis()
                val driver = dispatcher.wrapped as AnimationDriver
                val now = SystemClock.uptimeMillis()
                var i = 0
                val callbacks = driver.animationCallbacks as ArrayList<AnimatedValue?>
                // The size is read again on each pass because the loop nulls finished entries
                // rather than removing them, so indices stay valid while it iterates.
                while (i < callbacks.size) {
                    val animation = callbacks[i]
                    if (animation == null) {
                        i++
                        continue
                    }
                    // An animation with a delayed start is skipped until its start time is
                    // strictly earlier than now; after that its entry is removed and it steps
                    // normally from then on.
                    val lastTime = driver.delayedStartTimes.get(animation) as Long?
                    if (lastTime != null) {
                        if (lastTime >= now) {
                            i++
                            continue
                        }
                        driver.delayedStartTimes.remove(animation)
                    }
                    val lastFrameTime = animation.lastFrameTime
                    // A lastFrameTime of 0 marks the first frame: only the timestamp is recorded
                    // and the current value is pushed to the property, with no physics step.
                    if (lastFrameTime == 0L) {
                        animation.lastFrameTime = frameTime
                        animation.setPropertyValue(animation.value)
                    } else {
                        animation.lastFrameTime = frameTime
                        val durationScale = AnimatedValue.getAnimationHandler().durationScale
                        // A duration scale of 0 turns deltaT into Int.MAX_VALUE ms, so the spring
                        // reaches its end in one step. Otherwise elapsed time is divided by the
                        // scale: 16 ms at scale 0.5 gives deltaT 32.
                        val deltaT = if (durationScale == 0.0f) {
                            Int.MAX_VALUE.toLong()
                        } else {
                            ((frameTime - lastFrameTime) / durationScale).toLong()
                        }
                        var finished = 0
                        // An end request skips the physics: the value jumps to the final position
                        // (taking any pending position first), velocity becomes 0 and the
                        // animation counts as finished.
                        if (animation.endRequested) {
                            val pendingPosition = animation.pendingPosition
                            if (pendingPosition != Float.MAX_VALUE) {
                                animation.spring.finalPosition = pendingPosition.toDouble()
                                animation.pendingPosition = Float.MAX_VALUE
                            }
                            animation.value = animation.spring.finalPosition.toFloat()
                            animation.velocity = 0.0f
                            animation.endRequested = false
                            finished = 1
                        } else {
                            // A pending target splits the frame: half the time moves toward the
                            // old target, then the spring is retargeted and the second half starts
                            // from that result. With deltaT 33, halfDelta is 16, so integer
                            // division drops 1 ms.
                            if (animation.pendingPosition != Float.MAX_VALUE) {
                                val oldTargetSpring = animation.spring
                                val currentValue = animation.value
                                val halfDelta = deltaT / 2L
                                val firstHalf = oldTargetSpring.updateValues(currentValue.toDouble(), animation.velocity.toDouble(), halfDelta)
                                val newTargetSpring = animation.spring
                                newTargetSpring.finalPosition = animation.pendingPosition.toDouble()
                                animation.pendingPosition = Float.MAX_VALUE
                                val secondHalf = newTargetSpring.updateValues(firstHalf.value.toDouble(), firstHalf.velocity.toDouble(), halfDelta)
                                animation.value = secondHalf.value
                                animation.velocity = secondHalf.velocity
                            } else {
                                val step = animation.spring.updateValues(animation.value.toDouble(), animation.velocity.toDouble(), deltaT)
                                animation.value = step.value
                                animation.velocity = step.velocity
                            }
                            animation.value = Math.min(Math.max(animation.value, animation.minValue), animation.maxValue)
                            val newValue = animation.value
                            val newVelocity = animation.velocity
                            val spring = animation.spring
                            // Both velocity and distance to the final position must be under their
                            // thresholds before the value snaps to the end and the animation
                            // finishes; one alone is not enough.
                            if (Math.abs(newVelocity) < spring.velocityThreshold && Math.abs(newValue - spring.finalPosition.toFloat()) < spring.valueThreshold) {
                                animation.value = animation.spring.finalPosition.toFloat()
                                animation.velocity = 0.0f
                                finished = 1
                            }
                        }
                        // Clamped again after both paths so that an end request also keeps the
                        // value within minValue and maxValue before it reaches the property.
                        animation.value = Math.max(Math.min(animation.value, animation.maxValue), animation.minValue)
                        animation.setPropertyValue(animation.value)
                        if (finished != 0) {
                            animation.running = false
                            val animationHandler = AnimatedValue.getAnimationHandler()
                            val delayedStartTimes = animationHandler.delayedStartTimes
                            delayedStartTimes.remove(animation)
                            val handlerCallbacks = animationHandler.animationCallbacks as ArrayList<AnimatedValue?>
                            // The finished animation is nulled, not removed, in the handler's
                            // list, and listDirty asks for compaction after the main loop ends.
                            val index = handlerCallbacks.indexOf(animation)
                            if (index >= 0) {
                                handlerCallbacks[index] = null
                                animationHandler.listDirty = true
                            }
                            animation.lastFrameTime = 0L
                            animation.startValueIsSet = false
                            val endListenerList = animation.endListeners as ArrayList<Any?>
                            var j1 = 0
                            // Null listener slots are skipped while listeners are notified and
                            // then dropped in the backward pass below, so removals never shift
                            // slots that are still to be visited.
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
                // Compaction runs back to front for the same reason, so each removeAt leaves the
                // unvisited lower indices where they were.
                if (driver.listDirty) {
                    var k = callbacks.size - 1
                    while (k >= 0) {
                        if (callbacks[k] == null) {
                            callbacks.removeAt(k)
                        }
                        k--
                    }
                    // On API 33 and later the duration-scale listener is unregistered once no
                    // animations remain, and the holder's reference is cleared.
                    if (callbacks.size == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val scaleHolder = driver.durationScaleHolder
                        ValueAnimator.unregisterDurationScaleChangeListener(
                            scaleHolder.listener as DurationScaleListener?
                        )
                        scaleHolder.listener = null
                    }
                    driver.listDirty = false
                }
                // The next frame is requested only while animations remain; once the list is empty
                // the frame chain stops until something posts again.
                if (callbacks.size > 0) {
                    val frameScheduler = driver.frameScheduler
                    val frameCallback = FrameTickCallback(driver.frameRunnable, 0)
                    (frameScheduler.choreographer as Choreographer).postFrameCallback(frameCallback)
                }
            }
            6 -> {
                val loader = target as FontMetadataLoader
                synchronized(loader.lock) {
                    // A loader whose callback is already null has nobody to notify, so it returns
                    // before any font work.
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val fontInfo = loader.retrieveFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(loader.lock) {}
                    }
                    // Any result other than OK, unavailable fonts included, is thrown here and
                    // reaches onFailed through the catch below.
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val metadata = try {
                        val context = loader.context
                        val fonts = arrayOf(fontInfo)
                        Trace.beginSection("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceCompat.createFromFontInfo(context, null, fonts, Typeface.NORMAL)
                        } finally {
                            Trace.endSection()
                        }
                        // The font file is memory-mapped from the font's uri; metadata can only be
                        // built when both the typeface and this buffer exist.
                        val buffer = TypefaceCompatUtil.mmap(loader.context, null, fontInfo.uri)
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
                    // The callback is read again under the lock because it may have been cleared
                    // while fonts were fetched; when it is null the result is dropped, but cleanUp
                    // still runs.
                    synchronized(loader.lock) {
                        val callback = loader.callback
                        if (callback != null) {
                            callback.onLoaded(metadata)
                        }
                    }
                    loader.cleanUp()
                } catch (error: Throwable) {
                    synchronized(loader.lock) {
                        val callback = loader.callback
                        if (callback != null) {
                            callback.onFailed(error)
                        }
                    }
                    loader.cleanUp()
                }
            }
            7 -> {
                val selection = target as NavigationSelection
                // With no listener set, the selection is dropped silently.
                val navigationListener = selection.listener as NavigationListener?
                if (navigationListener != null) {
                    navigationListener.onItemSelected(
                        selection.item as NavigationItem,
                        selection.view as NavigationView,
                        true
                    )
                }
            }
            8 -> DeferredAction.perform(target as DeferredAction)
            9 -> {
                ReporterExtensionClientModuleEntryPoint.b(target as ClientContext)
            }
            10 -> {
                val fragment = target as HostFragment
                // Restores the view state saved earlier and then drops it, so the same bundle is
                // never applied twice.
                fragment.viewLifecycleOwner.savedStateController.performRestore(fragment.savedViewState)
                fragment.savedViewState = null
            }
            11 -> {
                val coordinator = target as FragmentCoordinator
                val iterator = coordinator.callbacks.iterator()
                // Only an empty callbacks collection passes; the first element found causes a
                // throw.
                if (iterator.hasNext()) {
                    throw Failures.unexpectedElement(iterator)
                }
            }
            12 -> {
                val tracker = target as SettlingTracker
                // Cleared first, so the tracker no longer reports a pending post while this tick
                // runs.
                tracker.settlingPosted = false
                val sideSheetBehavior = tracker.behavior as SideSheetBehavior<*>
                val sheetDragHelper = tracker.viewDragHelper
                // While the drag helper is still moving the sheet it keeps settling toward
                // targetState; once motion stops, a behavior still in STATE_SETTLING is set
                // directly to targetState.
                if (sheetDragHelper != null && sheetDragHelper.continueSettling(true)) {
                    val state = tracker.targetState
                    tracker.continueSettlingToState(state)
                } else if (sideSheetBehavior.state == SideSheetBehavior.STATE_SETTLING) {
                    val state = tracker.targetState
                    sideSheetBehavior.state = state
                }
            }
            13 -> {
                // Applies the queued keyboard commands in one pass
                val service = target as KeyboardInputService
                // Cleared at the start so that commands queued from now on need a new post.
                service.pendingRunnable = null
                val view = service.view
                val focused = view.isFocused
                val queue = service.commandQueue
                // When this view has lost focus to another text editor, the queued commands are
                // thrown away so they cannot take the keyboard from that editor.
                if (!focused) {
                    val focusedView = view.rootView.findFocus()
                    if (focusedView != null && focusedView.onCheckIsTextEditor()) {
                        queue.clear()
                        return
                    }
                }
                val commandList = queue.content
                val size = queue.size
                var startInput: Boolean? = null
                var showKeyboard: Boolean? = null
                // Commands are folded in order, and later ones override earlier ones. Ordinal 0
                // starts input and shows the keyboard, ordinal 1 stops input and hides it.
                // Ordinals 2 and 3 only change keyboard visibility, and are ignored once input has
                // been stopped.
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
                        // Example: ordinals [1, ShowKeyboard] leave startInput false and
                        // showKeyboard false, because the show command is skipped; the keyboard is
                        // hidden and input is restarted afterwards.
                        2, 3 -> if (startInput != false) {
                            showKeyboard = command == InputCommand.ShowKeyboard
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                queue.clear()
                // A start restarts input before the keyboard is shown or hidden, while a stop
                // restarts it only after the keyboard is hidden; a queue with only ordinals 2 and
                // 3 restarts nothing.
                val restart = startInput == true
                val session = service.inputSession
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
                val workItem = target as WorkItem
                // The item is wrapped in a SwitchRunnable with id 9 and handed to the item's own
                // executor instead of running on this thread.
                val switchRunnable = SwitchRunnable(9, workItem)
                (workItem.executor as TaskExecutor).execute(switchRunnable)
            }
            15 -> {
                val delegate = target as ClearTextIconDelegate
                // Always animates with true; this branch has no other input.
                delegate.animateIcon(true)
            }
            16 -> {
                val delegate = target as DropdownIconDelegate
                // The popup's current visibility is copied to both the icon's checked state and
                // the delegate's field, so the two agree after this runs.
                val popupShowing = delegate.autoCompleteView.isPopupShowing
                delegate.setIconChecked(popupShowing)
                delegate.popupShowing = popupShowing
            }
            17 -> {
                val layout = target as TextInputLayout
                // The !! throws if the layout has no edit text attached.
                layout.editText!!.requestLayout()
            }
            18 -> {
                val owner = target as androidx.lifecycle.G_2
                // Example: resumedCounter 0 and startedCounter 1 sends only ON_PAUSE;
                // resumedCounter 1 sends ON_STOP only if pauseSent is already true from an earlier
                // run.
                val noneResumed: Boolean = owner.resumedCounter == 0
                val registry = owner.registry
                // ON_PAUSE is always dispatched before ON_STOP within one run; ON_STOP needs pauseSent,
                // which the pause step sets.
                if (noneResumed) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            19 -> {
                val form = target as CalendarForm
                val calendarView = form.calendarView
                // Mode switching happens only in interaction state 1; any other state leaves the
                // view unchanged.
                if (calendarView.interactionState == 1) {
                    val mode = calendarView.mode
                    val monthMode = CalendarMode.MODE_MONTH
                    val yearMode = CalendarMode.MODE_YEAR
                    if (mode == monthMode) {
                        calendarView.animateToMode(yearMode)
                    } else if (mode == yearMode) {
                        // A highlightedMonth of -1 means none is chosen, so the current month is
                        // used. With currentDate in March, the month index 2 (Calendar months
                        // start at 0) is stored, written back and the view animates to month mode.
                        if (calendarView.highlightedMonth == -1) {
                            calendarView.highlightedMonth = calendarView.currentDate.get(Calendar.MONTH)
                        }
                        calendarView.currentDate.set(Calendar.MONTH, calendarView.highlightedMonth)
                        calendarView.setCurrentDate(calendarView.currentDate)
                        calendarView.animateToMode(monthMode)
                    }
                }
            }
            20 -> {
                val executor = target as PendingRunnableExecutor
                val runnable = executor.pendingRunnable
                // Runs the pending runnable at most once and clears it afterwards; with nothing
                // pending this does nothing.
                if (runnable != null) {
                    runnable.run()
                    executor.pendingRunnable = null
                }
            }
            21 -> ActivityHost.runTask(target as ActivityHost)
            22 -> com.monetization.ads.mediation.banner.e_2.b(target as com.monetization.ads.mediation.banner.d_2)
            23 -> {
                val clock = target as AtomarClock
                clock.updateTime()
                // Each run schedules a new TaskRunnable with id 23 half a second later on the
                // clock's handler; nothing in this branch ends the loop.
                clock.handler.postDelayed(TaskRunnable(23, clock), 500L)
            }
            24 -> {
                val settings = target as WidgetSettings
                settings.updatePreview()
            }
            25 -> {
                val vm6 = target as io.appmetrica.analytics.impl.e_2
                vm6.a()
            }
            26 -> j2_2.a(target as j2_2)
            27 -> {
                val args = target as Array<*>
                p1_2.a(args)
            }
            28 -> {
                val reporter = target as p1_2
                reporter.e()
            }
            else -> (target as t0_2).o()
        }
    }
}
