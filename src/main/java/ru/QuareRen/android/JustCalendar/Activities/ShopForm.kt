/*
 * Shows the shop screen: a list of two groups, a product list filtered by the chosen group, and a
 * rewarded-ad panel with the paid-version expiry time. onCreate builds the views and adapters,
 * then picks the starting group from the intent extras or from saved state. Every change to what
 * is visible goes through showGroup, which keeps groupIndex and the adapter filter in step.
 * groupIndex and filterCategory are saved in onSaveInstanceState and read back in onCreate under
 * the same keys. Between onStart and onStop the form is registered as the billing UI listener on
 * the shared app state.
 */
package ru.QuareRen.android.JustCalendar.Activities

import tasks.DelayedTask
import callbacks.ActionCallback
import promo.PromoCodeHandler
import billing.BillingListener
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.calendar.colors.ItemEntry
import app.calendar.colors.RowAdapter
import app.calendar.colors.ShopAdapter
import app.calendar.ui.ConfirmDialogListener
import app.calendar.ui.DialogCancelListener
import app.calendar.ui.LongPressListener
import app.calendar.ui.RewardedAdHolder
import app.calendar.ui.ShopClickListener
import app.calendar.ui.ShopResultListener
import app.calendar.ui.SoundItemClickListener
import java.util.Date
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import theme.BaseActivity
import theme.ThemePalette

class ShopForm : BaseActivity() {

    /**
     * -1 means the group list is shown; 0 and 1 are the rows added to groupAdapter, and 1 brings
     * up the rewarded-ad panel instead of the product list.
     */
    var groupIndex = -1
    /**
     * -1 means no fixed category; any other value makes showGroup show only the product list, and
     * Back then closes the form.
     */
    @JvmField
    var filterCategory = -1
    var outerSelect = false

    lateinit var mShopList: ListView
    lateinit var mGroupList: ListView
    var shopAdapter: ShopAdapter? = null
    var groupAdapter: RowAdapter? = null
    lateinit var mShopGroupPanel: View
    lateinit var mShopGroupCaption: TextView
    lateinit var groupCaptionImage: TextView
    lateinit var mGroupListSpacer: TextView

    lateinit var rewardedAdsLayout: View
    lateinit var showRewardedAd: Button
    lateinit var rewardedAd: RewardedAdHolder

    lateinit var promoCodeHandler: PromoCodeHandler

    override val layoutResId: Int
        get() = R.layout.shop_form_with_rewarded_ads

    override val logoResId: Int
        get() = R.drawable.text_ads

    /**
     * Falls back to the shop caption while the shared titleResId is still 0.
     */
    override val subtitleResId: Int
        get() = if (titleResId == 0) R.string.app_captionShopForm else titleResId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Инициализируем менеджер рекламы
        rewardedAd = RewardedAdHolder(this, "demo-rewarded-yandex") // no unit id of its own in the code: the Yandex demo unit
        
        // Closing without a purchase reports a cancel.
        setResult(RESULT_CANCELED)
        background = findViewById<View>(R.id.shopForm_background).parent as ViewGroup
        groupCaptionImage = findViewById(R.id.shopForm_groupCaptionImage)
        toolbar?.setOnLongClickListener(LongPressListener(1, this))

        mShopList = findViewById(R.id.shopForm_shopList)
        mGroupList = findViewById(R.id.shopForm_groupList)
        mShopGroupCaption = findViewById(R.id.shopForm_groupCaption)
        mShopGroupPanel = findViewById(R.id.shopForm_groupCaptionPanel)
        mShopGroupPanel.setOnClickListener(ShopClickListener(this,0))

        rewardedAdsLayout = findViewById<View>(R.id.shopForm_rewardedAdsLayout)
        showRewardedAd = findViewById(R.id.shopForm_showRewardedAdButton)
        showRewardedAd.setOnClickListener(ShopClickListener(this,1))

        val promoCode = getString(R.string.gm_promo_code)
        promoCodeHandler = PromoCodeHandler(this, promoCode, ActionCallback(22, this))

        mGroupListSpacer = findViewById(R.id.shopForm_groupListSpacer)

        // A zero cache color hint keeps the list transparent while scrolling, so the themed
        // background shows through.
        mShopList.cacheColorHint = 0
        setAppTheme(null)

        var selectGroupIndex = -1

        if (shopAdapter == null) {
            shopAdapter = ShopAdapter(this)
            mShopList.adapter = shopAdapter
            mShopList.dividerHeight = 0
            shopAdapter!!.callback = ShopResultListener(this)
        }
        // The filter set here is replaced by the showGroup call at the end of onCreate.
        shopAdapter!!.allItems = AppClass.appState.products
        shopAdapter!!.setFilter(0)

        if (groupAdapter == null) {
            groupAdapter = RowAdapter(this, null as Int?)
            mGroupList.adapter = groupAdapter
            mGroupList.dividerHeight = 0
            // Rows are added in order 0 then 1, because showGroup looks up the caption by position
            // in items and treats position 1 as the ads group.
            groupAdapter!!.addItem(0, getString(R.string.shopForm_groupAll), R.drawable.text_calendar)
            groupAdapter!!.addItem(1, getString(R.string.shopForm_groupAds), R.drawable.text_ads)
            mGroupList.onItemClickListener = SoundItemClickListener(1, this)
        }
        groupAdapter!!.notifyDataSetChanged()

        updateExpiryText()

        outerSelect = false

        val extras: Bundle? = intent.extras
        if (extras != null) {
            // When an extras bundle exists, a missing key reads as 0, not -1: an intent carrying
            // only OPENMODE_OPENRCAT = 1 leaves filterCategory at 0, so the form opens on group 0
            // in filtered mode rather than on group 1.
            filterCategory = extras.getInt("OPENMODE_FILTERCAT")
            selectGroupIndex = extras.getInt("OPENMODE_OPENRCAT")
            outerSelect = extras.getBoolean("INSTANCESTATE_OUTERSELECT")
        }

        if (savedInstanceState == null) {
            // A requested group is used only when no category filter is set; with no extras both
            // values are -1 and the group list opens.
            if (filterCategory == -1 && selectGroupIndex != -1) showGroup(selectGroupIndex)
            else showGroup(filterCategory)
        } else {
            // This runs before filterCategory is restored from the bundle, so the layout choice
            // uses the value taken from the intent extras, or -1 without them.
            showGroup(savedInstanceState.getInt("INSTANCESTATE_GROUPINDEX"))
            filterCategory = savedInstanceState.getInt("OPENMODE_FILTERCAT")
            savedInstanceState.getString("EXTRA_OPENCAPTION")
        }
    }

    override fun onStart() {
        super.onStart()
        // Set here and cleared in onStop, so billing events reach this form only while it is
        // started.
        AppClass.appState.uiListener = BillingListener(10, this)
    }

    override fun onResume() {
        super.onResume()
        background.visibility = View.GONE
        // Posted to the main looper so the task runs on the UI thread 100 ms after resume.
        Handler(Looper.getMainLooper()).postDelayed(DelayedTask(15, this), 100L)
    }

//--- При этом внутри будет показ диалога для ввода кода.
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key opens the promo-code dialog and the event is consumed, so the default key
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPromoDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }


    override fun onStop() {
        AppClass.appState.uiListener = null
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones onCreate reads back from savedInstanceState.
        outState.putInt("INSTANCESTATE_GROUPINDEX", groupIndex)
        outState.putInt("OPENMODE_FILTERCAT", filterCategory)
        outState.putBoolean("INSTANCESTATE_OUTERSELECT", outerSelect)
    }

    /**
     * With a filter category the form closes with RESULT_CANCELED. On the group list it closes. Inside a
     * group it goes back to the group list.
     */
    override fun onBackPressed() {
        if (filterCategory != -1) {
            setResult(RESULT_CANCELED)
            super.onBackPressed()
        } else if (groupIndex == -1) {
            super.onBackPressed()
        } else {
            showGroup(-1)
        }
    }

    override fun onThemeApplied() {
        // Palette slot 9 colors both the caption text and the ad button text; the lists are
        // invalidated so their rows redraw with the new theme.
        mShopGroupPanel.background = appTheme.buildToggleDrawable(true)
        mShopGroupCaption.setTextColor(appTheme.colors[9])
        mGroupListSpacer.background = appTheme.buildTextColors()
        mGroupList.invalidateViews()
        mShopList.invalidateViews()
        showRewardedAd.background = appTheme.buildFlatButton()
        showRewardedAd.setTextColor(appTheme.colors[9])
    }

    /**
     * Показывает диалоговое окно для ввода промо-кода.
     */
    fun showPromoDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Введите код акции") // Задаем заголовок диалога

        val input = EditText(this)
        builder.setView(input) // Устанавливаем EditText в диалоге

        // Настраиваем кнопку "Купить"
        builder.setPositiveButton("Купить", ConfirmDialogListener(0, input, this))
        builder.setNegativeButton("Отмена", DialogCancelListener())

        builder.show()
    }

    fun showGroup(index: Int) {
        // groupIndex and the adapter filter always change together here, and the list is scrolled
        // to the top so a new group does not open mid-list.
        groupIndex = index
        shopAdapter!!.setFilter(index)
        mShopList.scrollTo(0, 0)
        // Any negative index shows the group list and hides the caption panel, product list and ad
        // panel.
        if (index < 0) {
            mShopGroupPanel.visibility = View.GONE
            mShopList.visibility = View.GONE
            mGroupList.visibility = View.VISIBLE
            mGroupListSpacer.visibility = View.VISIBLE
            rewardedAdsLayout.visibility = View.GONE
        } else {
            // With a category filter only the product list shows, and the early return leaves the
            // caption text and image untouched.
            if (filterCategory != -1) {
                mShopGroupPanel.visibility = View.GONE
                mShopList.visibility = View.VISIBLE
                mGroupList.visibility = View.GONE
                mGroupListSpacer.visibility = View.GONE
                rewardedAdsLayout.visibility = View.GONE
                return
            } else if (index == 1) {
                mShopGroupPanel.visibility = View.VISIBLE
                rewardedAdsLayout.visibility = View.VISIBLE
                mShopList.visibility = View.GONE
                mGroupList.visibility = View.GONE
                mGroupListSpacer.visibility = View.GONE
            } else {
                mShopGroupPanel.visibility = View.VISIBLE
                mShopList.visibility = View.VISIBLE
                mGroupList.visibility = View.GONE
                mGroupListSpacer.visibility = View.GONE
                rewardedAdsLayout.visibility = View.GONE
            }
            // Reached only without a category filter; index must be a row of groupAdapter (0 or 1
            // here), or the lookup goes out of range.
            mShopGroupCaption.text = (groupAdapter!!.items[index] as ItemEntry).title
            val item: ItemEntry? = groupAdapter!!.items[index] as ItemEntry?
            // iconRes is passed on as a drawable resource id; when it is null the image keeps its
            // previous background.
            val imageResId = item?.iconRes
            imageResId?.let { groupCaptionImage.setBackgroundResource(it) }
        }
    }

    fun updateExpiryText() {
        val expiryTextView: TextView = findViewById(R.id.shopForm_rewardedAdsText) // ID из XML
        val rewardManager = AppClass.rewardManager

        // The value is a millisecond timestamp; null selects the prompt text instead of a date.
        val expiryTimestamp = rewardManager.getExpiryTime()
        if (expiryTimestamp == null) {
            expiryTextView.text = "Нажмите 'Добавить время', после просмотра рекламы вам будет добавлено 3 дня"

        } else {
            // Formatted in the device time zone as zero-padded day.month.year with a 24-hour
            // hours:minutes time.
            val formattedDate = android.text.format.DateFormat.format("dd.MM.yyyy HH:mm", Date(expiryTimestamp)).toString()
            expiryTextView.text = "Полная версия до " + formattedDate

        }
    }

    companion object {
        /**
         * Shared across all instances of the form; while it is 0, subtitleResId uses the shop
         * caption.
         */
        var titleResId: Int = 0
        @JvmField
        var chosenTheme: ThemePalette? = null
    }
}
