/*
 * Builds a catalog of purchasable products, each listing the SKUs whose ownership unlocks it, and
 * tracks which products are active. The constructor fills and sorts the catalog, collects every
 * distinct SKU into ownedSkus, restores activation times from shared preferences and only then
 * starts the billing connection. handlePurchases turns store purchases into active flags and the
 * earliest purchase time. persistState resets the flags, queries purchases again through
 * handlePurchases, writes the result to the same preferences and tells uiListener.
 * isProductPurchased and isProductAvailable read the flags, and the latter also accepts an expiry
 * time that has not yet passed.
 */
package app.billing

import billingclient.BillingClient
import billingclient.BillingClientBuilder
import billing.BillingListener
import callbacks.ExecutorConfig
import config.AppCalendarConfig
import handlers.ConsumeListener
import listeners.ColorSelectListener
import params.ConsumeParams
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.Purchase
import products.Product
import products.ProductList
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import theme.ThemeManager
import java.util.Collections
import org.json.JSONObject

class BillingManager(
    val app: AppClass,
    val expiryClock: AppCalendarConfig
) {

    /**
     * Every distinct SKU named by any product except fakesku, in the order of first appearance in
     * the sorted catalog; it is filled once, in the constructor.
     */
    val ownedSkus = ArrayList<String>()
    /**
     * Keyed by the first SKU of each purchase, so a later purchase with the same SKU replaces the
     * earlier one.
     */
    val purchasesBySku = HashMap<String, Purchase>()
    val skuCache = HashMap<String, Any>()
    /**
     * persistState calls this after preferences are written; when it is null, nobody is notified.
     */
    var uiListener: BillingListener? = null
    val billingClient: BillingClient
    val products = ProductList()

    init {
        val listener = ColorSelectListener(17, this)
        val builder = BillingClientBuilder(app)
        builder.listener = listener
        builder.executorConfig = ExecutorConfig(3)
        this.billingClient = builder.build()
        Handler(Looper.getMainLooper())

        // --- Populate theme products ---
        for (i in 0 until ThemeManager.THEME_COUNT) {
            val theme = ThemeManager.THEMES[i]
            if (!theme.enabled) continue
            val themeSkus = ArrayList<String>()

            // Ids outside 0 to 10 add no SKU of their own here and rely only on the shared pack
            // SKUs.
            when (theme.id) {
                // fakesku is the marker that the later loops check to treat a product as active
                // without any purchase.
                0, 1 -> themeSkus.add("fakesku")
                2 -> {
                    themeSkus.add("v2.apptheme.mint.1")
                    themeSkus.add("color.white1")
                }
                3 -> {
                    themeSkus.add("v2.apptheme.lemon.1")
                    themeSkus.add("color.yellow1")
                }
                4 -> {
                    themeSkus.add("v2.apptheme.gray.1")
                    themeSkus.add("color.silver1")
                }
                5 -> {
                    themeSkus.add("v2.apptheme.blackwhite.1")
                    themeSkus.add("color.blackandwhite1")
                }
                6 -> {
                    themeSkus.add("v2.apptheme.blackapple.1")
                    themeSkus.add("color.dark1")
                }
                7 -> themeSkus.add("v2.apptheme.blackcoral.1")
                8 -> {
                    themeSkus.add("v2.apptheme.notepad.1")
                    themeSkus.add("color.light1")
                }
                9 -> {
                    themeSkus.add("apptheme.freeslot1")
                    themeSkus.add("v2.function.theme_tuner.1")
                }
                10 -> themeSkus.add("v2.apptheme.trueblack")
            }

            themeSkus.add("data.proversion")
            themeSkus.add("v2.pack.apptheme.1")
            themeSkus.add("v2.pack.full.1")
            themeSkus.add("v2.pack.full.2")
            themeSkus.add("v2.pack.full.3")
            themeSkus.add("v2s.pack.full.1")
            products.add(Product(theme.code, 0, theme.title, theme.description, themeSkus, true, false))
        }

        // Calculator product
        val calcSkus = ArrayList<String>()
        calcSkus.add("v2.function.calculator.1")
        calcSkus.add("data.calculator1")
        calcSkus.add("v2.pack.full.1")
        calcSkus.add("v2.pack.full.2")
        calcSkus.add("v2.pack.full.3")
        calcSkus.add("data.proversion")
        calcSkus.add("v2s.pack.full.1")
        // As with themes, this product is also unlocked by its older data SKU or by any of the
        // full packs.
        products.add(Product("v2.function.calculator.1", 2, "Калькулятор", "Полный доступ ко всем функциям калькулятора.", calcSkus, true, false))

        // Archive product
        val archiveSkus = ArrayList<String>()
        archiveSkus.add("v2.function.archivedata.1")
        archiveSkus.add("data.fivedays.2003_2009")
        archiveSkus.add("v2.pack.full.1")
        archiveSkus.add("v2.pack.full.2")
        archiveSkus.add("v2.pack.full.3")
        archiveSkus.add("data.proversion")
        archiveSkus.add("v2s.pack.full.1")
        products.add(Product("v2.function.archivedata.1", 2, "Архивные данные", "Доступ к архивным данным. В Архив попадают данные, старее начала прошлого года.", archiveSkus, true, false))

        // Insignia (featured)
        val insigniaSkus = ArrayList<String>()
        insigniaSkus.add("insignia.year.2013")
        // The list holds only its own SKU, so no pack unlocks it. The featured flag moves it ahead
        // of other products of equal type in the sort below.
        val insignia = Product("insignia.year.2013", 2, "Значёк", "Значёк это просто способ поддержки дальнийшей разработки. Спасибо за его приобретение!", insigniaSkus, true, false)
        insignia.featured = true
        products.add(insignia)

        // Theme tuner
        val tunerSkus = ArrayList<String>()
        tunerSkus.add("v2.function.theme_tuner.1")
        tunerSkus.add("v2.pack.full.1")
        tunerSkus.add("v2.pack.full.2")
        tunerSkus.add("v2.pack.full.3")
        tunerSkus.add("data.proversion")
        tunerSkus.add("v2s.pack.full.1")
        val tunerProduct = Product("v2.function.theme_tuner.1", 2, "Настройщик тем", "Доступ к настройке всех элементов тем.", tunerSkus, true, false)
        tunerProduct.categories.add(0)
        products.add(tunerProduct)

        // Tips one
        val tipOneSkus = ArrayList<String>()
        tipOneSkus.add("v2.tys.one.1")
        // Tip products list only their own SKU, so no pack covers them.
        products.add(Product("v2.tys.one.1", 3, app.resources.getString(R.string.getproducts_title_tip_one), app.resources.getString(R.string.getproducts_description_tip_one), tipOneSkus, false, false))

        // Tips big
        val tipBigSkus = ArrayList<String>()
        tipBigSkus.add("v2.tys.big.1")
        products.add(Product("v2.tys.big.1", 3, app.resources.getString(R.string.getproducts_title_tip_big), app.resources.getString(R.string.getproducts_description_tip_big), tipBigSkus, false, false))

        // Pack full 1
        val packFullSkus = ArrayList<String>()
        packFullSkus.add("v2.pack.full.1")
        packFullSkus.add("v2.pack.full.2")
        packFullSkus.add("v2.pack.full.3")
        packFullSkus.add("data.proversion")
        packFullSkus.add("v2s.pack.full.1")
        products.add(Product("v2.pack.full.1", 4, app.resources.getString(R.string.getproducts_title_pack_full), app.resources.getString(R.string.getproducts_description_pack_full), packFullSkus, true, false))

        // Pack apptheme
        val packThemeSkus = ArrayList<String>()
        packThemeSkus.add("v2.pack.apptheme.1")
        packThemeSkus.add("v2.pack.full.1")
        packThemeSkus.add("v2.pack.full.2")
        packThemeSkus.add("v2.pack.full.3")
        packThemeSkus.add("data.proversion")
        packThemeSkus.add("v2s.pack.full.1")
        val packThemeProduct = Product("v2.pack.apptheme.1", 4, app.resources.getString(R.string.getproducts_title_pack_apptheme), app.resources.getString(R.string.getproducts_description_pack_apptheme), packThemeSkus, true, false)
        packThemeProduct.categories.add(0)
        products.add(packThemeProduct)

        // Pack v2s full
        val packFull2Skus = ArrayList<String>()
        packFull2Skus.add("v2s.pack.full.1")
        packFull2Skus.add("v2.pack.full.1")
        packFull2Skus.add("v2.pack.full.2")
        packFull2Skus.add("v2.pack.full.3")
        packFull2Skus.add("data.proversion")
        products.add(Product("v2s.pack.full.1", 4, app.resources.getString(R.string.getproducts_title_pack_full2), app.resources.getString(R.string.getproducts_description_pack_full2), packFull2Skus, true, true))

        // Pack addfree
        val packAddFreeSkus = ArrayList<String>()
        // Same as a run of add calls, just written with a spread array.
        Collections.addAll(packAddFreeSkus, *arrayOf("v2.pack.addfree.1", "v2.pack.full.1", "v2.pack.full.2", "v2.pack.full.3", "data.proversion", "v2s.pack.full.1"))
        products.add(Product("v2.pack.addfree.1", 4, app.resources.getString(R.string.getproducts_title_addfree), app.resources.getString(R.string.getproducts_description_addfree), packAddFreeSkus, true, false))

        // Sort products
        if (products.size > 1) {
            // Sorts by type ascending, then featured first within a type, because a false value of
            // !featured sorts before true. Collections.sort is stable, so products that tie keep
            // the order in which they were added.
            Collections.sort(products, compareBy<Product>({ it.type }, { !it.featured }))
        }

        // Build ownedSkus list
        ownedSkus.clear()
        for (product in products) {
            for (sku in product.skus) {
                if (sku != "fakesku" && !ownedSkus.contains(sku)) {
                    ownedSkus.add(sku)
                }
            }
        }

        // Restore saved purchase state
        skuCache.clear()
        // Mode 0 is private mode. persistState writes the same file name, so the two names must
        // stay identical.
        val prefs = app.getSharedPreferences("some_pref_list", 0)
        for (product in products) {
            if (product.sku == "fakesku") {
                product.active = true
            } else {
                // The saved value is a purchase time keyed by product id; a missing key reads as 0
                // and leaves the product inactive.
                val time = prefs.getLong(product.id, 0L)
                if (time > 0L) {
                    product.purchaseTime = time
                    product.active = true
                }
            }
        }

        // Start billing connection
        this.billingClient.startConnection(BillingListener(27, this))
    }

    /**
     * Only ever sets products active and lowers their times; nothing is deactivated here, so a
     * caller wanting fresh state must reset the flags first, as persistState does.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // purchaseState is read from the raw JSON and defaults to 1 when absent. Purchases in
            // state 4 are skipped entirely: they are neither acknowledged nor recorded.
            val state = JSONObject(purchase.originalJson).optInt("purchaseState", 1)
            if (state == 4) continue

            val obj = JSONObject(purchase.originalJson)
            // Unacknowledged one-time purchases are acknowledged (consuming them would use them up).
            if (!obj.optBoolean("acknowledged", true)) {
                // The token key is tried first, with purchaseToken as the fallback.
                val token = obj.optString("token", obj.optString("purchaseToken"))
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val consumeParams = ConsumeParams(1)
                consumeParams.purchaseToken = token
                this.billingClient.acknowledgePurchase(consumeParams, ConsumeListener(3))
            }

            // Only the first product of a purchase is used to match catalog entries.
            val sku = purchase.products.get(0)
            purchasesBySku[sku] = purchase

            val matchingProducts = ArrayList<Product>()
            for (product in products) {
                // A product matches when its SKU list holds the purchased SKU and grantsAccess is
                // set; a fakesku purchase matches every product. Buying v2.pack.full.1 therefore
                // activates every product that lists it, such as themes, calculator and archive,
                // but never tips or the insignia.
                if ((product.skus.contains(sku) && product.grantsAccess) || sku == "fakesku") {
                    matchingProducts.add(product)
                }
            }

            for (product in matchingProducts) {
                product.active = true
                var time = product.purchaseTime
                // A time of 0 means none is recorded yet, so it becomes Long.MAX_VALUE before the
                // min. For example, a stored 0 and a purchase at 1700 give 1700, while a stored
                // 1500 keeps 1500. A purchase without purchaseTime yields 0 from optLong and sets
                // the time to 0.
                if (time == 0L) time = Long.MAX_VALUE
                product.purchaseTime = Math.min(time, obj.optLong("purchaseTime"))
            }
        }
    }

    /**
     * A purchased product is always available. Otherwise it is available only while
     * expiryClock.expiryTime lies in the future; a null expiry counts as 0 and so as already
     * expired.
     */
    fun isProductAvailable(productName: String): Boolean {
        if (!isProductPurchased(productName)) {
            val expiry = this.expiryClock.expiryTime
            if ((expiry ?: 0L) <= System.currentTimeMillis()) {
                return false
            }
        }
        return true
    }

    fun isProductPurchased(productName: String): Boolean {
        // Linear scan matched on product id; the first match decides, and an unknown id gives
        // false.
        for (product in products) {
            if (product.id == productName) {
                return product.active
            }
        }
        return false
    }

    fun persistState() {
        for (product in products) {
            // Only fakesku products stay active, so a product whose purchase is no longer returned
            // by the query drops out when handlePurchases runs.
            product.active = product.sku == "fakesku"
        }
        // The owned purchases are queried again, and saved only after that.
        handlePurchases(billingClient.queryPurchases())
        val prefs = app.getSharedPreferences("some_pref_list", 0)
        val editor = prefs.edit()
        for (product in products) {
            if (product.active) {
                editor.putLong(product.id, product.purchaseTime)
            } else {
                // Removing the key keeps a stale time from reactivating the product in the
                // constructor on the next start.
                editor.remove(product.id)
            }
        }
        // commit writes synchronously, so a listener that rereads preferences already sees the new
        // values.
        editor.commit()
        val listener = this.uiListener
        listener?.onChanged()
    }
}
