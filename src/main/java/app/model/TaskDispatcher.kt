/*
 * One class serves many callback and factory interfaces. The kind number given at construction
 * decides which behaviour a method runs, and most methods branch on it with a when. The branches
 * cover clearing hidden contacts, consuming purchases, ending the process, reading transport
 * contexts from a database, fitting views to system bar insets, and building display labels. Some
 * methods ignore kind, so every instance answers them alike.
 */
package app.model

import android.app.Activity
import android.app.ActivityManager
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.telephony.SubscriptionManager
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import handlers.ConsumeListener
import app.calendar.colors.LabelProvider
import app.calendar.colors.SelectionFilter
import app.calendar.colors.TreeNode
import app.calendar.db.CalendarDatabase
import app.loading.Loader
import app.loading.LoaderFactory
import app.loading.LoaderOptions
import app.appset.AppSetManager
import app.priority.PriorityMapping
import params.ConsumeParams
import sounds.DelegateFactory
import app.sources.LoaderSource
import app.tasks.TaskCallback
import com.google.android.datatransport.runtime.TransportContext
import callbacks.ResultListener
import calendar.view.OnChoiceListener
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import theme.ThemeManager

import com.android.billingclient.api.Purchase
import com.yandex.div.internal.parser.ValueValidator

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.impl.B0_2
import io.appmetrica.analytics.impl.E6_2
import io.appmetrica.analytics.impl.G2_2
import io.appmetrica.analytics.impl.Xd
import io.appmetrica.analytics.impl.al
import io.appmetrica.analytics.impl.fn
import io.appmetrica.analytics.impl.ge
import io.appmetrica.analytics.impl.l2_2
import io.appmetrica.analytics.impl.ol
import io.appmetrica.analytics.impl.uo
import io.appmetrica.analytics.impl.wo

import java.util.ArrayList

import org.json.JSONObject

import ru.QuareRen.android.JustCalendar.AppClass

/**
 * kind never changes after construction. A value not listed in a method's when falls to that
 * method's else branch.
 */
class TaskDispatcher(val kind: Int) : ValueValidator<Any?>, LoaderFactory, TaskCallback, SelectionFilter, LabelProvider, OnChoiceListener, ResultListener, OnApplyWindowInsetsListener,
    FunctionWithThrowable<Any?, Any?>, ge, E6_2, wo {

    /**
     * Each branch acts only when the choice index is 0.
     */
    override fun onChoice(i: Int) {
        when (kind) {
            14 -> {
                if (i == 0) {
                    val database = CalendarDatabase.peekInstance()
                    // The delete runs under CalendarDatabase.lock so it cannot interleave with
                    // other code that holds the same lock.
                    synchronized(CalendarDatabase.lock) {
                        // A null where clause deletes every row of TableHidenContact. use closes
                        // the writable handle when the block ends, and the cache reload lets
                        // readers see the emptied table.
                        database.writableDatabase.use { writableDatabase ->
                            writableDatabase.delete("TableHidenContact", null, null)
                            database.cache.reload(null)
                        }
                    }
                    database.cache.reload(null)
                }
            }
            15 -> {
                if (i == 0) {
                    System.exit(0)
                }
            }
            else -> {
                if (i == 0) {
                    // Only products that do not grant access and whose first sku is not "fakesku"
                    // are considered. A product with no recorded purchase is skipped by the
                    // continue.
                    for (billingSku in AppClass.appState.products) {
                        if (!billingSku.grantsAccess && billingSku.skus[0] != "fakesku") {
                            val billingManager = AppClass.appState
                            val sku = billingSku.getSku()
                            val purchase = billingManager.purchasesBySku.get(sku) as Purchase? ?: continue
                            val purchaseToken: String? = purchase.purchaseToken
                            // A purchase without a token throws. This stops the loop and leaves
                            // later products unconsumed.
                            if (purchaseToken == null) {
                                throw IllegalArgumentException("Purchase token must be set")
                            }
                            val request = ConsumeParams(2)
                            request.purchaseToken = purchaseToken
                            // The result goes to ConsumeListener, which gets the manager and the
                            // sku so it can match the answer to the product.
                            billingManager.billingClient.consumeAsync(request, ConsumeListener(9, billingManager, sku))
                        }
                    }
                }
            }
        }
    }

    /**
     * kind 9 expects an SQLiteDatabase and returns a list of TransportContext values. Kinds 22 and
     * 25, and any other kind, cast the argument to ActivityManager, Activity or
     * SubscriptionManager respectively, so a wrong argument type throws ClassCastException.
     */
    override fun apply(obj: Any): Any? {
        when (kind) {
            9 -> {
                obj as SQLiteDatabase

                // The join keeps only contexts that have at least one row in events. distinct
                // keeps a context with several events from appearing more than once.
                val cursorQuery = obj.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf<String>()
                )
                ArrayList<Any?>().let {
                    cursorQuery.use { cursor ->
                        obj.run {
                            while (cursor.moveToNext()) {
                                val builder = TransportContext.builder()
                                builder.setBackendName(cursor.getString(1))
                                // Column 2 holds the stored priority number, which PriorityMapping
                                // maps back. Column 3 holds Base64 text, and a null column gives
                                // null extras rather than an empty array.
                                builder.setPriority(PriorityMapping.fromValue(cursor.getInt(2)))
                                val extras = cursor.getString(3)
                                builder.setExtras(if (extras == null) null else Base64.decode(extras, Base64.DEFAULT))
                                obj.run {
                                    it.add(builder.build())
                                }
                            }
                        }
                    }
                    return it
                }
            }
            22 -> {
                return G2_2.c(obj as ActivityManager)
            }
            25 -> {
                return fn.b(obj as Activity)
            }
            else -> {
                return ol.b(obj as SubscriptionManager)
            }
        }
    }

    /**
     * Copies the system bar insets into the view's margins so the view sits clear of the bars; a
     * top inset of 63 px, for example, becomes topMargin 63. The view's layout params must be
     * MarginLayoutParams, or the cast throws. The insets are returned unchanged, so they are not
     * consumed.
     */
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val marginLayoutParams = view.getLayoutParams() as ViewGroup.MarginLayoutParams

        marginLayoutParams.topMargin = systemBarInsets.top
        marginLayoutParams.leftMargin = systemBarInsets.left
        marginLayoutParams.bottomMargin = systemBarInsets.bottom
        marginLayoutParams.rightMargin = systemBarInsets.right
        view.setLayoutParams(marginLayoutParams)
        return windowInsets
    }

    /**
     * Both branches call System.exit. The else branch first clears "BirthdaysLastLoaded" and calls
     * commitAndRelease, so the change is committed before the process stops.
     */
    override fun matches(treeNode: TreeNode): Boolean {
        when (kind) {
            11 -> {
                System.exit(0)
                return false
            }
            else -> {
                var preferences = AppSetManager.getInstance()
                preferences.reopenEditor()
                preferences.putWidgetString("BirthdaysLastLoaded", null)
                preferences.commitAndRelease()
                System.exit(0)
                return true
            }
        }
    }

    /**
     * kind 18 casts to RelativeLayout params and every other kind to LinearLayout params. A null
     * view, or params of another type, throws.
     */
    override fun setViewHeight(view: View?, height: Int) {
        when (kind) {
            18 -> {
                val layoutParams = view!!.getLayoutParams() as RelativeLayout.LayoutParams
                layoutParams.height = height
                view.setLayoutParams(layoutParams)
            }
            else -> {
                val layoutParams = view!!.getLayoutParams() as LinearLayout.LayoutParams
                layoutParams.height = height
                view.setLayoutParams(layoutParams)
            }
        }
    }

    override fun onResult(key: Int?) {
        // Nothing to do for this value.
    }

    /**
     * Accepts non-negative Long values: 0 passes and -1 fails. A null value throws
     * NullPointerException at the !!.
     */
    override fun isValid(t: Any?): Boolean {
        val value: Long? = t as Long?
        return value!! >= 0L
    }

    /**
     * kind 28 and every other kind pass both objects to different helpers and return what those
     * helpers give back.
     */
    override fun a(first: JSONObject, second: JSONObject): JSONObject? {
        return when (kind) {
            28 -> io.appmetrica.analytics.impl.to.a(first, second)
            else -> uo.a(first, second)
        }
    }

    override fun a(throwable: Throwable): Boolean {
        return l2_2.a(throwable)
    }

    override fun a(input: B0_2): al {
        return when (kind) {
            23 -> Xd.a(input)
            else -> Xd.b(input)
        }
    }

    /**
     * kind 12 puts the current theme's title after a Russian "Current scheme:" prefix. Other kinds
     * describe the notification sound instead.
     */
    override fun getLabel(): String? {
        when (kind) {
            12 -> {
                return "Текущая схема: " + ThemeManager.getCurrentTheme().theme.title
            }
            else -> {
                // The sound id falls back to "this_app_default" when the preference is unset. The
                // cast requires first to be a SharedPreferences.
                val notificationSound = DelegateFactory.resolve(
                    (AppSetManager.getInstance().first as SharedPreferences)
                        .getString("NotificationsSoundId", "this_app_default")
                )
                // Each of these three cases yields the Russian "notification sound disabled" text:
                // a sound that cannot be resolved, one with no description, or one whose
                // description is "not_used". Any other sound shows its label.
                return if (notificationSound == null || notificationSound.description == null || notificationSound.description
                        .equals("not_used")
                ) {
                    "Звук уведомлений отключен"
                } else {
                    notificationSound.label
                }
            }
        }
    }

    /**
     * Every loader gets LoaderOptions.DEFAULT, whatever the kind.
     */
    override fun create(source: LoaderSource): Loader {
        return Loader(source, LoaderOptions.DEFAULT)
    }
}
