/*
 * Builds a feedback email from one of several pages that share a single set of views. Five
 * EventItemHolder objects act as page settings. showPage copies the chosen page's settings onto
 * the panels, title, date picker, intro button and submit button, and stores the page index in the
 * submit button's tag. onClick sends the category buttons to pages 1–3 and the intro button to
 * page 0. Submit either closes the form (page 4) or checks the text and starts an email chooser
 * carrying the category code, an optional date, the user's message and diagnostics. When the
 * chooser returns, onActivityResult shows the thank-you page and marks the result OK.
 */
package ru.QuareRen.android.JustCalendar.Activities

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.appset.AppSetManager
import app.calendar.ui.EventItemHolder
import info.AppInfoUtils
import calendar.view.NotificationChannels
import notifications.NotificationStateChecker
import java.util.Date
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import ru.QuareRen.android.JustCalendar.Components.AtomarDatePicker
import notifications.NotificationHelper
import theme.BaseActivity
import dialogs.DialogHelper
import utils.CalendarUtils

/**
 * The result stays RESULT_CANCELED unless an email chooser was opened and returned.
 */
open class FeedbackForm : BaseActivity(), View.OnClickListener {
    private lateinit var pages: Array<EventItemHolder>
    /**
     * Set by showPage. Since onCreate ends with showPage(0), it is non-null whenever onClick runs.
     */
    private var currentPage: EventItemHolder? = null
    private lateinit var titleView: TextView
    private lateinit var messageInput: EditText
    private lateinit var formView: View
    private lateinit var datePicker: AtomarDatePicker
    private lateinit var appErrorButton:Button
    private lateinit var wrongDataButton:Button
    private lateinit var otherButton:Button
    private lateinit var introButton:Button
    private lateinit var submitButton:Button
    private lateinit var topPanel:View
    private lateinit var bottomPanel:View

    override fun onThemeApplied() {
        appErrorButton.setBackgroundDrawable(appTheme.buildFlatButton())
        introButton.setBackgroundDrawable(appTheme.buildFlatButton())
        otherButton.setBackgroundDrawable(appTheme.buildFlatButton())
        submitButton.setBackgroundDrawable(appTheme.buildFlatButton())
        wrongDataButton.setBackgroundDrawable(appTheme.buildFlatButton())
        appErrorButton.setTextColor(appTheme.colors[9])
        introButton.setTextColor(appTheme.colors[9])
        otherButton.setTextColor(appTheme.colors[9])
        submitButton.setTextColor(appTheme.colors[9])
        wrongDataButton.setTextColor(appTheme.colors[9])
        topPanel.setBackgroundDrawable(appTheme.buildButtonColors())
        bottomPanel.setBackgroundDrawable(appTheme.buildButtonColors())
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 5547 is the request code used for the email chooser. resultCode is ignored, so any
        // return from the chooser counts as sent.
        if (requestCode == 5547) {
            showPage(4)
            setResult(Activity.RESULT_OK)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View) {
        if (view.equals(introButton)) showPage(0)
        else if (view.equals(appErrorButton)) showPage(1)
        else if (view.equals(wrongDataButton)) showPage(2)
        else if (view.equals(otherButton)) showPage(3)
        else if (view.equals(submitButton)) {
            // The tag holds the index that showPage stored, so on the thank-you page the submit
            // button just closes the form.
            if(submitButton.tag as Int==4) {
                this.finish()
                return
            }
            // Messages shorter than 10 characters, counting spaces, are refused with a dialog and
            // nothing is sent.
            if(messageInput.text.toString().length<10){
                DialogHelper.showConfirm(this, "Отсутствует текст сообщения", "Закрыть",
                    "Пожалуйста, добавьте описание", null, null)
                return
            }
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "plain/text"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            // The subject joins two resource strings with ": ". The body is built only when a page
            // is current.
            val subject = resources.getString(R.string.FEEDBACK) + ": " + resources.getString(R.string.PRIVACY_POLICY_SCREENSHOT)
            var msg = ""
            if (currentPage != null) {
                msg =
                    "Сообщение сформировано автоматически, пожалуйста, не меняйте его.\n" +
                            "====================================\n" +
                            "Код сообщения: " + currentPage!!.tag + "\n"
                // The date is added only when the picker is visible, which among the pages set up
                // in onCreate is only the wrong-data page (2).
                if (datePicker.visibility == View.VISIBLE) {
                    val dateStr = DateFormat.format("dd.MM.yyyy", Date(datePicker.getDate().timeInMillis)).toString()
                    msg += "Дата: $dateStr\n"
                }
                msg += "Сообщение пользователя:\n"
                msg += messageInput.text.toString() + "\n--------------------\n\n"
                //Diagnostics
                val appSet = AppSetManager.getInstance()
                val diagnostics = StringBuilder()
                diagnostics.append("Техническая информация для разработчика: \n")
                diagnostics.append("ПДПЗ: ")
                val firstStartText = StringBuilder()
                val firstStartDate = CalendarUtils.getCalendar(-1, true)
                // A stored FirstStart of 0, or no value at all, is written as "---" instead of a
                // date.
                val firstStart = (appSet.first as SharedPreferences).getLong("FirstStart", 0L)
                if (firstStart > 0) {
                    firstStartDate.timeInMillis = firstStart
                    firstStartText.append(AppInfoUtils.formatDate("--", firstStartDate))
                } else firstStartText.append("---")
                diagnostics.append(firstStartText).append("\n")
                val purchases = StringBuilder()
                for (p in AppClass.appState.purchasesBySku.values) {
                    // The first product id of each purchase, joined with ";". Base64.DEFAULT
                    // wraps lines and ends with a newline.
                    purchases.append(p.products.get(0)).append(";")
                }
                // The purchase list is sent Base64-encoded rather than as plain text.
                diagnostics.append(Base64.encodeToString(purchases.toString().toByteArray(), Base64.DEFAULT))
                diagnostics.append("\nРежим рабочей недели:").append((appSet.first as SharedPreferences).getString("WorkWeekMode", "0"))
                diagnostics.append("\nСистемные сведения:")
                diagnostics.append("\n Версия продукта: ").append(AppInfoUtils.getVersionName())
                diagnostics.append("\n Модель устройства: ")
                    .append(
                        if (Build.MODEL.startsWith(Build.MANUFACTURER)) Build.MODEL else Build.MANUFACTURER + " " + Build.MODEL
                    )
                diagnostics.append("\n Версия системы: ").append(Build.VERSION.RELEASE)
                    .append(" (API: ").append(Build.VERSION.SDK_INT).append(") ")
                diagnostics.append("\nEnergySavingMode (application): ").append(CalendarUtils.getEnergySavingMode(false).toString())
                diagnostics.append("\nEnergySavingMode (device): ").append(CalendarUtils.getEnergySavingMode(true).toString())

                diagnostics.append("\n").append("Notifications: ")
                val notificationHelper = NotificationHelper(AppClass.instance)
                // Both the app-wide notification permission and the event channel's state are
                // reported, because notifications can be blocked at either level.
                val appEnabled = notificationHelper.manager.areNotificationsEnabled()
                diagnostics.append(if (appEnabled) "Allowed" else "Blocked")
                diagnostics.append("\n").append("Event notification channel: ")
                val eventEnabled = NotificationStateChecker.isChannelEnabled(NotificationChannels.eventChannel)
                diagnostics.append(if (eventEnabled) "Normal" else "Blocked")
                msg += diagnostics.toString()
                msg += "\n====================================\n" +
                        "Сообщение сформировано автоматически, пожалуйста, не меняйте его.\n"
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, msg)
            // Launches the chooser so the user picks a mail app; the result arrives in
            // onActivityResult under the same request code.
            startActivityForResult(Intent.createChooser(emailIntent, "Выберите почтовую программу.."), 5547)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving the form without sending reports cancellation.
        setResult(Activity.RESULT_CANCELED)

        // Page fields are reused as settings: formVisibility is the form panel visibility,
        // introButtonVisibility the intro button visibility, datePickerVisibility the date picker
        // visibility, submitText the submit text, label the title and tag the message code.
        pages = Array(5) {
            val page = EventItemHolder()
            page.formVisibility = View.VISIBLE
            page.introButtonVisibility = View.VISIBLE
            page.datePickerVisibility = View.GONE
            page.submitText = null
            page
        }
        pages[0].view = findViewById(R.id.feedbackChoicePanel)
        pages[0].label = resources.getString(R.string.FEEDBACK_Intro)
        pages[0].formVisibility = View.GONE
        // Pages 1–3 share the same panel view and differ only in title, code, submit text and, for
        // page 2, the date picker.
        pages[1].view = findViewById(R.id.feedbackFormPanel)
        pages[1].label = resources.getString(R.string.APP_ERROR)
        pages[1].submitText = resources.getString(R.string.FEEDBACK_Submit)
        pages[1].tag = "APPERROR"
        pages[2].view = findViewById(R.id.feedbackFormPanel)
        pages[2].label = resources.getString(R.string.WRONG_DATA)
        pages[2].submitText = resources.getString(R.string.FEEDBACK_Submit)
        pages[2].tag = "WRONGDATA"
        pages[2].datePickerVisibility = View.VISIBLE
        pages[3].view = findViewById(R.id.feedbackFormPanel)
        pages[3].label = resources.getString(R.string.OTHER_ERROR)
        pages[3].submitText = resources.getString(R.string.FEEDBACK_Submit)
        pages[3].tag = "OTHER"
        // The thank-you page has no panel, so showPage hides every panel. It also hides the intro
        // button and relabels submit as exit.
        pages[4].view = null
        pages[4].label = resources.getString(R.string.DONATE_THANKS)
        pages[4].introButtonVisibility = View.GONE
        pages[4].submitText = resources.getString(R.string.FEEDBACK_Exit)
        appErrorButton = findViewById(R.id.feedbackAppError)
        wrongDataButton = findViewById(R.id.feedbackWrongData)
        otherButton = findViewById(R.id.feedbackOtherError)
        introButton = findViewById(R.id.feedbackIntro)
        submitButton = findViewById(R.id.feedbackSendButton)
        appErrorButton.setOnClickListener(this)
        wrongDataButton.setOnClickListener(this)
        otherButton.setOnClickListener(this)
        introButton.setOnClickListener(this)
        submitButton.setOnClickListener(this)
        messageInput = findViewById(R.id.feedbackTextMessage)
        formView = findViewById(R.id.feedbackInputPanel)
        background = findViewById(R.id.feedbackForm)
        titleView = findViewById(R.id.feedbackTitle)
        topPanel =  findViewById(R.id.feedback_top_panel)
        bottomPanel =  findViewById(R.id.feedback_bottom_panel)
        datePicker = findViewById<AtomarDatePicker>(R.id.feedbackErrorDatePicker)

        // Theming runs before showPage(0), once every view that onThemeApplied touches has been
        // assigned.
        setAppTheme(null)
        showPage(0)
    }

    override val logoResId: Int
        get() = R.drawable.ic_feedback

    override val subtitleResId: Int
        get() = R.string.FEEDBACK

    override val layoutResId: Int
        get() = R.layout.feedback_form

    private fun showPage(index: Int) {
        // Every panel is hidden before the current one is shown. Because pages 1–3 share one view,
        // showing first would let the loop hide it again.
        for (p in pages) if (p.view != null) p.view!!.visibility = View.GONE
        currentPage = pages[index]
        titleView.text = currentPage!!.label
        if (currentPage!!.view != null) currentPage!!.view!!.visibility = View.VISIBLE
        formView.visibility = currentPage!!.formVisibility
        introButton.visibility = currentPage!!.introButtonVisibility
        datePicker.visibility = currentPage!!.datePickerVisibility
        if (currentPage!!.submitText != null) submitButton.text = currentPage!!.submitText
        // The index is kept on the button so that onClick can tell the thank-you page (4) from the
        // form pages.
        submitButton.tag = index
    }
}
