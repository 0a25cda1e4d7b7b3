package theme

import ads.BannerAdHolder
import app.actions.MenuItemClickListener
import app.model.TaskDispatcher
import billing.BillingListener
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.MobileAds
import products.Product
import ru.QuareRen.android.JustCalendar.AppClass
import ru.QuareRen.android.JustCalendar.R
import app.appset.AppSetManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import utils.CalendarUtils
import kotlin.math.roundToInt
import java.util.Calendar

/**
 * Базовый класс Activity приложения: темы, тулбар, меню и баннерная реклама.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * setupEdgeToEdge fills this from ThemeManager when it is unset, but applyTheme reads it
     * directly and throws if it has never been assigned. The setter is renamed on the JVM so that
     * it does not clash with setAppTheme(ThemePalette?).
     */
    @set:JvmName("assignAppTheme")
    lateinit var appTheme: ThemePalette

    /**
     * Must be assigned before setupEdgeToEdge or applyTheme, since both use it without a check.
     */
    lateinit var background: ViewGroup

    /** Toolbar из layout (может отсутствовать) */
    @JvmField
    var toolbar: Toolbar? = null

    /** ActionBar, построенный на Toolbar */
    var mActionBar: ActionBar? = null

    /** Контейнер с баннерной рекламой */
    var bannerView: BannerAdHolder? = null

    /** Определяет, нужно ли создавать опции меню */
    val optionsMenuEnabled: Boolean = true

    /** Возвращает ID layout ресурса для текущей Activity */
    abstract val layoutResId: Int

    /** Возвращает ID строки, выводимой в ActionBar (0 — без строки) */
    abstract val subtitleResId: Int

    /** Возвращает ID логотипа для ActionBar (0 — без логотипа) */
    abstract val logoResId: Int

    /** Вызывается при применении новой темы */
    abstract fun onThemeApplied()

    /**
     * Настраивает edge-to-edge: прозрачные бары, режим выреза,
     * установка фона и отступов для корневого ViewGroup.
     */
    fun setupEdgeToEdge() {
        val window: Window = getWindow()
        val decorView: View = window.getDecorView()

        // Включаем edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Сначала задаём изначально прозрачные бары
        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(Color.TRANSPARENT)

        // Режим выреза / camera cutout (SDK 28+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val mode: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ (API 30)
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            } else {
                // Android 9 (API 28) — 10 (API 29)
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            val params: WindowManager.LayoutParams = window.getAttributes()
            // Attributes are written back only when the cutout mode actually differs, so repeated
            // calls do not touch the window layout.
            if (params.layoutInDisplayCutoutMode != mode) {
                params.layoutInDisplayCutoutMode = mode
                window.setAttributes(params)
            }
        }

        // Контраст системных панелей (SDK 29+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false)
            window.setStatusBarContrastEnforced(false)
            WindowInsetsControllerCompat(window, decorView).setAppearanceLightNavigationBars(true)
        }

        // Обработка отступов системных баров для фона
        val rootView: ViewGroup = this.background
        ViewCompat.setOnApplyWindowInsetsListener(rootView, TaskDispatcher(20))

        // setupEdgeToEdge can run before any setAppTheme call, so it falls back to the current
        // theme.
        if (!this::appTheme.isInitialized) {
            appTheme = ThemeManager.getCurrentTheme()
        }
        // Фон окна из темы
        val statusBarColor: Int = appTheme.shadeColor(2, 0)
        window.getDecorView().setBackgroundColor(statusBarColor)
    }

    /**
     * Инициализирует рекламный баннер, если прошёл срок с первого запуска и нет активной покупки.
     *
     * @param adId идентификатор блока рекламы
     */
    fun loadBannerAd(adId: String) {
        // Действует ли платежный пакет и прошло ли время от первого запуска

        // Время первого запуска
        val calendar = CalendarUtils.getCalendar(5, true)
        // A missing "FirstStart" reads as 0, so the five-day window ends five days after the epoch
        // and never delays ads.
        calendar.setTimeInMillis(
            (AppSetManager.getInstance().first as SharedPreferences).getLong(
                "FirstStart", 0
            )
        )
        // Реклама показывается не раньше чем через 5 дней после первого запуска
        calendar.add(Calendar.DATE, 5)
        val phNotAvlTime = calendar.getTimeInMillis()

        // Есть ли активная покупка (кроме fakesku), сделанная до заданного момента времени
        val phAvaiable = AppClass.appState.products.stream()
            .filter { t: Product -> t.active }
            .filter { ph: Product -> !ph.sku.contains("fakesku") }
            .filter { ph: Product -> ph.purchaseTime < 1548957501540L }
            .count() != 0L

        // Any one condition hides ads. The early return leaves bannerView null, so onDestroy has
        // no banner to destroy.
        if (phAvaiable || phNotAvlTime >= System.currentTimeMillis()
            || AppClass.appState.isProductPurchased("v2.pack.addfree.1")
        ) {
            // Реклама не показывается: скрываем контейнер
            findViewById<View?>(R.id.l_bar_holder)?.setVisibility(View.GONE)
            return
        }

        // Инициализация баннерной рекламы
        bannerView = BannerAdHolder(this, adId)

        // Баннер из контейнера
        val banner = bannerView?.adView as BannerAdView

        banner.setAdUnitId(adId)

        // Размер баннера
        var width = banner.getWidth()
        // Если ширина ещё не известна, берём ширину экрана
        if (width == 0) {
            // Before layout the view width is 0, so the full screen width is used instead.
            width = getResources().getDisplayMetrics().widthPixels
        }
        val density = getResources().getDisplayMetrics().density
        // Converts pixels to dp. For example, 1080 px at density 2.625 gives about 411.4 dp before
        // rounding.
        val adWidth = (width / density).roundToInt()

        // Параметры баннера
        val adSize: BannerAdSize = BannerAdSize.stickySize(this, adWidth)
        banner.setAdSize(adSize)

        // Индикатор ошибок отладки
        MobileAds.enableDebugErrorIndicator(true)


        // Отслеживание событий баннера
        banner.setBannerAdEventListener(BillingListener(6, bannerView))

        // Запрос баннера
        banner.loadAd(AdRequest.Builder().build())
    }

    // ────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ────────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before findViewById can locate the toolbar.
        setContentView(layoutResId)

        toolbar = findViewById<Toolbar?>(R.id.toolbar)
        // Without a toolbar in the layout, mActionBar stays null and no title or logo is set.
        if (this.toolbar != null) {
            // Настраиваем Toolbar
            toolbar!!.setTitleTextColor(Color.WHITE)
            setSupportActionBar(toolbar)

            // Получаем ActionBar
            mActionBar = supportActionBar

            // Строка для ActionBar — три пробела для отступа от логотипа
            val subtitleResId: Int = this.subtitleResId
            if (subtitleResId != 0) {
                // The title is built from the subtitle resource. A resource ID of 0 means no title
                // is set.
                val subtitle: String = "   " + getString(subtitleResId)
                mActionBar!!.setTitle(subtitle)
            }

            // Логотип
            val logoResId: Int = this.logoResId
            if (logoResId != 0) {
                mActionBar!!.setLogo(logoResId)
            }
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!optionsMenuEnabled) return true

        val configureItem: MenuItem = menu.add(
            100, 90, 100,
            getString(
                R.string.action_configure
            )
        )
        configureItem.setIcon(R.drawable.ic_settings_white_48dp)
        configureItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        configureItem.setOnMenuItemClickListener(
            MenuItemClickListener(
                5,
                this
            )
        )
        return true
    }

    /**
     * Subclasses that override this must call super, which destroys the banner before the
     * Activity is torn down.
     */
    override fun onDestroy() {
        if (bannerView != null) {
            (bannerView!!.adView as BannerAdView).destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Passing 0 and 0 disables the transition animation when leaving and when returning to the
        // Activity.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        overridePendingTransition(0, 0)
    }

    fun setAppTheme(theme: ThemePalette?) {
        // A null theme counts down a preview. For example, a saved value of 2 becomes 1, then 0,
        // then -1 over three calls. Only the third call saves theme 1 and shows the toast.
        // Negative values are left unchanged.
        if (theme == null) {
            // Тема не задана: уменьшаем счётчик, при нуле сохраняем тему по умолчанию, затем берём текущую тему
            val savedThemeId = ThemeManager.savedThemeId
            if (savedThemeId > 0) {
                ThemeManager.savedThemeId = savedThemeId - 1
            } else if (savedThemeId == 0) {
                ThemeManager.savedThemeId = savedThemeId - 1
                ThemeManager.saveTheme(
                    ThemeManager.getThemeById(
                        1
                    )
                )
                Toast.makeText(
                    this,
                    "Просмотр темы завершен. Установлена тема по умолчанию.",
                    Toast.LENGTH_LONG
                ).show()
            }

            // Read after the possible save, so the default theme applies at once. Throws if
            // ThemeManager returns null.
            this.appTheme = ThemeManager.getCurrentTheme()!!
        } else if (this::appTheme.isInitialized && theme === this.appTheme) {
            return
        } else {
            this.appTheme = theme
        }
        applyTheme()
    }

    /**
     * Применяет текущую тему к:
     * - фону
     * - Toolbar и его иконкам
     * - статус-бару
     * После этого вызывает onThemeApplied() и setupEdgeToEdge().
     */
    fun applyTheme() {
        // The root background is set after applyThemeToViews, so colors[0] wins over whatever that
        // call set on background.
        ThemeManager.applyThemeToViews(this.background, this.appTheme)
        val rootColor: Int = this.appTheme.colors[0]
        this.background.setBackgroundColor(rootColor)

        // Применяем тему к тулбару
        if (toolbar != null) {
            // Задаем базовые параметры тулбара
            toolbar!!.setBackgroundColor(this.appTheme.colors[2])
            val toolbarIconsColor = Color.WHITE

            // Проходимся по дочерним элементам тулбара
            for (i in 0..<toolbar!!.getChildCount()) {
                val v: View = toolbar!!.getChildAt(i)
                if (v is ImageButton) {
                    val colorBg: Drawable? = v.getDrawable()
                    if (colorBg != null) {
                        // Если иконка — меняем её цвет
                        colorBg.setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP)

                        // Меняем прозрачность иконки
                        colorBg.setAlpha(255)
                    }
                }
            }
            toolbar!!.setTitleTextColor(toolbarIconsColor)

            // Если есть иконка переполнения — также меняем её цвет
            val overflowIconBg: Drawable? = toolbar!!.getOverflowIcon()
            if (overflowIconBg != null) {
                overflowIconBg.setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP)
            }
        }

        // Изменение цвета статус-бара
        val statusBackColor: Int = this.appTheme.shadeColor(2, -2)
        getWindow().setStatusBarColor(statusBackColor)

        onThemeApplied()
        // Runs last, so the decor background in setupEdgeToEdge uses the theme that was just
        // applied.
        setupEdgeToEdge()
    }
}
