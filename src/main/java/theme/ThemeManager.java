/*
 * Keeps the app's theme catalogue and turns theme ids or codes into color palettes. A lookup by id
 * or code picks an enabled THEMES entry and falls back to THEMES[1] (id 1). getThemeInstance
 * builds each palette once through buildTheme and caches it in a slot indexed by id. buildTheme
 * fills 21 built-in colors and then applies rows stored for the theme's code in the calendar
 * database. The current theme is read lazily from preferences and reset to id 1 when its product
 * is unavailable; saveTheme writes the choice back, and applyThemeToViews paints a view tree with
 * it.
 */
package theme;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.appset.AppSetManager;
import app.calendar.db.CalendarDatabase;

import ru.QuareRen.android.JustCalendar.AppClass;

public abstract class ThemeManager {
    /**
     * Array position differs from id: id 10 sits before id 9, so the code indexes this array
     * directly only as THEMES[1] and finds other entries by id or code. Id 0 is disabled, so
     * lookups by id or code never return it.
     */
    public static final ThemeInfo[] THEMES =
            {
                    new ThemeInfo(0, "apptheme.classic", "не поддерживается", "ПОДДЕРЖКА ПРЕКРАЩЕНА, ТЕМА УДАЛЕНА С ВЕРСИИ 1.3.0", false),
                    new ThemeInfo(1, "apptheme.blue", "Синяя", "В этой теме преобладают оттенки синего.\nЭто основная бесплатная тема.", true),
                    new ThemeInfo(2, "v2.apptheme.mint.1", "Мятная", "Эта тема наполнена оттенками зеленого"),
                    new ThemeInfo(3, "v2.apptheme.lemon.1", "Лимонная", "Тема, с преобладанием оттенков оранжевого"),
                    new ThemeInfo(4, "v2.apptheme.gray.1", "Серая", "Это тема выполнена в оттенках серого"),
                    new ThemeInfo(5, "v2.apptheme.blackwhite.1", "Черно-белая", "В этой теме сочетаются черные и светло-серые тона"),
                    new ThemeInfo(6, "v2.apptheme.blackapple.1", "Черно-яблочная", "Серо чёрная тема с нотками зеленого"),
                    new ThemeInfo(7, "v2.apptheme.blackcoral.1", "Черно-коралловая", "Эта тема сочетает в себе черные и красные оттенки"),
                    new ThemeInfo(8, "v2.apptheme.notepad.1", "Записная книжка", "Легкая светлая тема в оттенках голубого"),
                    new ThemeInfo(10, "v2.apptheme.trueblack", "Чёрная тема", "Чёрная тема. Другие цвета тоже есть."),
                    new ThemeInfo(9, "apptheme.freeslot1", "Своя тема", "Это свободное место для создания своей темы.")
            };
    /**
     * 11 entries. Because the ids run from 0 to 10, every id fits as an index into a cache of this
     * size.
     */
    public static final int THEME_COUNT = THEMES.length;

    /**
     * Palettes indexed by theme id, not by position in THEMES, created on first use by
     * getThemeInstance.
     */
    public static ThemePalette[] themeCache;
    public static ThemePalette currentTheme;
    /**
     * Starts at -1. saveTheme sets it to -1 when it stores the given id and to 6 when it stores
     * the id of THEMES[1] instead. getCurrentTheme resets an unavailable theme only while this is
     * 0 or less.
     */
    public static int savedThemeId = -1;

    public static Typeface regularTypeface, boldTypeface;

    /**
     * Writes the palette of id 1, which is also the starting palette for id 9; every index from 0
     * to 20 is set. Index 19 copies index 12, so 12 must be assigned before it. Index 7 is fully
     * transparent.
     */
    public static void applyDefaultColors(ThemePalette theme) {
        theme.colors[0] = 0xffe0e0e0;
        theme.colors[18] = 0xffeceff1;
        theme.colors[1] = 0xff2196f3;
        theme.colors[2] = 0xff01579b;
        theme.colors[3] = 0xfffafafa;
        theme.colors[4] = 0xff0d47a1;
        theme.colors[5] = 0xff01579b;
        theme.colors[6] = 0xff0d47a1;
        theme.colors[7] = 0x00000000;
        theme.colors[8] = 0xff757575;
        theme.colors[9] = 0xfffffffe;
        theme.colors[10] = 0xff0d47a1;
        theme.colors[11] = 0xfffffffe;
        theme.colors[14] = 0xffaed581;
        theme.colors[12] = 0xff2196f3;
        theme.colors[13] = 0xffff5252;
        theme.colors[15] = 0xffffca28;
        theme.colors[16] = 0xff00e676;
        theme.colors[17] = 0xfff06292;
        theme.colors[19] = theme.colors[12];
        theme.colors[20] = 0xff9e9e9e;
    }

    /**
     * Returns the palette of the first enabled entry with this id. An unknown or disabled id, such
     * as 0 or 42, gets the palette of THEMES[1], id 1.
     */
    public static ThemePalette getThemeById(int themeId) {
        ThemeInfo theme = THEMES[1];
        for (ThemeInfo finder : THEMES) {
            if (finder.enabled && finder.id == themeId) {
                theme = finder;
                break;
            }
        }
        return getThemeInstance(theme);
    }

    public static ThemePalette getThemeInstance(ThemeInfo theme) {
        // The cache is created on the first call, with one slot per catalogue entry.
        if (themeCache == null) {
            themeCache = new ThemePalette[THEME_COUNT];
        }

        int themeId = theme.id;
        // An id past the end of the cache cannot be stored, so the current theme is returned
        // instead; no id in the shown catalogue reaches this.
        if (themeId > (themeCache.length - 1))
            return getCurrentTheme();

        ThemePalette instance = themeCache[themeId];
        if (instance != null)
            return instance;

        // The database overlay is enabled here, so the cached palette holds the stored overrides
        // as they were at first use. Later calls return this same object without reading the
        // database again.
        instance = buildTheme(themeId, false);
        themeCache[themeId] = instance;
        return instance;
    }

    /**
     * Matches the code exactly and only among enabled entries. Any other code, including that of
     * the disabled id 0, resolves to id 1.
     */
    public static ThemePalette getThemeByCode(String themeCode) {
        for (ThemeInfo finder : THEMES) {
            if (finder.enabled && finder.code.equals(themeCode))
                return getThemeInstance(finder);
        }
        return getThemeById(1);
    }

    /**
     * Loads the theme id from the preference AppThemeId_new, default 1, on the first call only.
     * The result is kept in currentTheme, so later calls skip preferences.
     */
    public static ThemePalette getCurrentTheme() {
        if (currentTheme == null) {
            SharedPreferences sp = (SharedPreferences) AppSetManager.getInstance().first;
            int themeId = sp.getInt("AppThemeId_new", 1);
            currentTheme = getThemeById(themeId);

            // If the stored theme's code is not an available product and savedThemeId is 0 or
            // less, the palette of id 1 is saved. That is true on the first call, since
            // savedThemeId starts at -1, and saveTheme also replaces currentTheme.
            if (!AppClass.appState.isProductAvailable(currentTheme.theme.code)) {
                if (savedThemeId <= 0) {
                    ThemePalette newTheme = getThemeById(1);
                    saveTheme(newTheme);
                }
            }
        }
        return currentTheme;
    }

    /**
     * Creates a new, uncached palette each call. ti is the enabled entry with this id or else
     * THEMES[1], but the color branch is chosen by the requested id. So for id 0 the palette
     * carries THEMES[1]'s info and reads THEMES[1]'s stored rows, while its colors come from the
     * id 0 branch.
     */
    public static ThemePalette buildTheme(final int themeId, boolean noDatabase) {
        ThemeInfo ti = THEMES[1];

        for (ThemeInfo enumItem : THEMES) {
            if (enumItem.enabled && enumItem.id == themeId) {
                ti = enumItem;
                break;
            }
        }

        ThemePalette theme = new ThemePalette(ti);
        // An id outside 0 to 10 matches no branch and leaves every color 0 unless rows are stored.
        // The id 0 branch only copies index 12, still 0, into 19.
        if (themeId == 0) {
            // Classic theme is no longer supported
            theme.colors[19] = theme.colors[12];
        } else if (themeId == 1) {
            applyDefaultColors(theme);
        } else if (themeId == 2) {

            theme.colors[0] = 0xffe8f5e9;
            theme.colors[18] = 0xfff9fbe7;
            theme.colors[1] = 0xff14c987;
            theme.colors[2] = 0xff0fbe77;
            theme.colors[3] = 0xffc8e6c9;
            theme.colors[4] = 0xffeefaf6;
            theme.colors[5] = 0xfffcfcfc;
            theme.colors[6] = 0xffdcfdf1;
            theme.colors[7] = 0x00000000;
            theme.colors[8] = 0xff757575;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xffe3e8e6;
            theme.colors[11] = 0xff7f8589;
            theme.colors[14] = 0xff2196f3;
            theme.colors[12] = 0xff14c987;
            theme.colors[13] = 0xffff5252;
            theme.colors[15] = 0xffffca28;
            theme.colors[16] = 0xff00e676;
            theme.colors[17] = 0xfff06292;
            // Here index 19 copies index 1 rather than 12; in this palette both hold the same
            // value.
            theme.colors[19] = theme.colors[1];
            theme.colors[20] = 0xff9e9e9e;
        } else if (themeId == 3) {

            theme.colors[0] = 0xfffcf1d1;
            theme.colors[18] = 0xfffffde7;
            theme.colors[1] = 0xffffc80c;
            theme.colors[2] = 0xffffbd09;
            theme.colors[3] = 0xffffebb2;
            theme.colors[4] = 0xfffefaee;
            theme.colors[5] = 0xfffcfcfc;
            theme.colors[6] = 0xffdcfdf1;
            theme.colors[7] = 0x00000000;
            theme.colors[8] = 0xff757575;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xffe3e8e6;
            theme.colors[11] = 0xff7f8589;
            theme.colors[14] = 0xff2196f3;
            theme.colors[12] = 0xffffbd09;
            theme.colors[13] = 0xffff5252;
            theme.colors[15] = 0xffffca28;
            theme.colors[16] = 0xff00e676;
            theme.colors[17] = 0xfff06292;
            theme.colors[19] = theme.colors[12];
            theme.colors[20] = 0xff9e9e9e;
        } else if (themeId == 4) {
            theme.colors[0] = 0xffe5e9eb;
            theme.colors[18] = 0xffeceff1;
            theme.colors[1] = 0xff8e9499;
            theme.colors[2] = 0xff858c91;
            theme.colors[3] = 0xffd4dadd;
            theme.colors[4] = 0xffedf2f3;
            theme.colors[5] = 0xfff3f8f9;
            theme.colors[6] = 0xffe5e9eb;
            theme.colors[7] = 0x00000000;
            theme.colors[8] = 0xff757575;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xffe5e9eb;
            theme.colors[11] = 0xff7f8589;
            theme.colors[14] = 0xffa6d4fb;
            theme.colors[12] = 0xff8870ff;
            theme.colors[13] = 0xffff5252;
            theme.colors[15] = 0xffffca28;
            theme.colors[16] = 0xff00e676;
            theme.colors[17] = 0xfff06292;
            theme.colors[19] = theme.colors[12];
            theme.colors[20] = 0xff9e9e9e;
        } else if (themeId == 5) {
            theme.colors[0] = 0xffe5e9eb;
            theme.colors[18] = 0xffeceff1;
            theme.colors[1] = 0xff3b4046;
            theme.colors[2] = 0xff303439;
            theme.colors[3] = 0xffc9cfd3;
            theme.colors[4] = 0xfffbfbfb;
            theme.colors[5] = 0xfffffffe;
            theme.colors[6] = 0xfff2f3f3;
            theme.colors[7] = 0x00000000;
            theme.colors[8] = 0xff757575;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xfff1f3f4;
            theme.colors[11] = 0xff7f8589;
            theme.colors[14] = 0xffa6d4fb;
            theme.colors[12] = 0xffff5252;
            theme.colors[13] = 0xffffbd09;
            theme.colors[15] = 0xffffca28;
            theme.colors[16] = 0xff00e676;
            theme.colors[17] = 0xfff06292;
            theme.colors[19] = theme.colors[12];
            theme.colors[20] = 0xff9e9e9e;
        } else if (themeId == 6) {
            theme.colors[0] = 0xff484b51;
            theme.colors[18] = 0xff5f7053;
            theme.colors[1] = 0xff1c1c1a;
            theme.colors[2] = 0xff4b9219;
            theme.colors[3] = 0xff70757b;
            theme.colors[4] = 0xff454a51;
            theme.colors[5] = 0xff3b4046;
            theme.colors[6] = 0xff42484d;
            theme.colors[7] = 0x00000000;
            theme.colors[8] = 0xffb9c0c5;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xff2d3136;
            theme.colors[11] = 0xfffffffe;
            theme.colors[14] = 0xff91d1fb;
            theme.colors[12] = 0xff60a623;
            theme.colors[13] = 0xffffde00;
            theme.colors[15] = 0xffffca28;
            theme.colors[16] = 0xff00e676;
            theme.colors[17] = 0xfff06292;
            theme.colors[19] = theme.colors[12];
            theme.colors[20] = 0xff9e9e9e;
        } else if (themeId == 7) {
            theme.colors[0] = 0xff424242;
            theme.colors[18] = 0xffeceff1;
            theme.colors[1] = 0xffff5252;
            theme.colors[2] = 0xfff55a5b;
            theme.colors[3] = 0xff37393d;
            theme.colors[4] = 0xff363a40;
            theme.colors[5] = 0xff3b4046;
            theme.colors[6] = 0xff42484d;
            theme.colors[7] = 0x00000000;
            theme.colors[8] = 0xff7f8589;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xff2d3136;
            theme.colors[11] = 0xfffffffe;
            theme.colors[14] = 0xff60a623;
            theme.colors[12] = 0xffff5252;
            theme.colors[13] = 0xfffac138;
            theme.colors[15] = 0xffffca28;
            theme.colors[16] = 0xff00e676;
            theme.colors[17] = 0xfff06292;
            theme.colors[19] = theme.colors[12];
            theme.colors[20] = 0xff9e9e9e;
        } else if (themeId == 8) {
            theme.colors[0] = 0xffeafbff;
            theme.colors[18] = 0xfff7fdff;
            theme.colors[1] = 0xff54cdf2;
            theme.colors[2] = 0xff62b6f9;
            theme.colors[3] = 0xffd2eef7;
            theme.colors[4] = 0xfff2f9fd;
            theme.colors[5] = 0xfff7fbfd;
            theme.colors[6] = 0xffccedf9;
            // Only this palette gives index 7 an opaque color; the others leave it 0.
            theme.colors[7] = 0xfffb7d8b;
            theme.colors[8] = 0xff757575;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xffd9f0f8;
            theme.colors[11] = 0xff2ea8f4;
            theme.colors[14] = 0xff29f2b5;
            theme.colors[12] = 0xff1e88a0;
            theme.colors[13] = 0xff9360f2;
            theme.colors[15] = 0xffffca28;
            theme.colors[16] = 0xff00e676;
            theme.colors[17] = 0xfff06292;
            theme.colors[19] = theme.colors[12];
            theme.colors[20] = 0xff9e9e9e;
        } else if (themeId == 9) {
            // Starts from the same colors as id 1; only rows stored under this entry's code can
            // make it differ.
            applyDefaultColors(theme);
        } else if (themeId == 10) {
            // Index 7 is not set here and keeps the array default of 0, the value most other
            // palettes assign explicitly.
            theme.colors[0] = 0xff242424;
            theme.colors[1] = 0xff404040;
            theme.colors[2] = 0xff121212;
            theme.colors[3] = 0xff000000;
            theme.colors[18] = 0xff000000;
            theme.colors[4] = 0xff050505;
            theme.colors[5] = 0xff050505;
            theme.colors[6] = 0xff404040;
            theme.colors[8] = 0xffb9c0c5;
            theme.colors[9] = 0xfffffffe;
            theme.colors[10] = 0xff404040;
            theme.colors[11] = 0xfffffffe;
            theme.colors[14] = 0xff8fcef7;
            theme.colors[12] = 0xff0249ce;
            theme.colors[13] = 0xffa3000b;
            theme.colors[15] = 0xff82680c;
            theme.colors[16] = 0xff008c42;
            theme.colors[17] = 0xff913e51;
            // Index 19 copies index 9 rather than 12.
            theme.colors[19] = theme.colors[9];
            theme.colors[20] = 0xff636769;
        }

        // Stored per-theme color overrides replace the built-in values
        if (!noDatabase && AppClass.instance != null) {
            // The helper is only looked up, not created. Without one the built-in colors are
            // returned with a warning, and getThemeInstance still caches that palette, so later
            // calls through it also lack the overrides.
            SQLiteOpenHelper helper = CalendarDatabase.peekInstance();
            if (helper == null) {
                Log.w("DataController", "DataController.loadTheme():No DataController instance available");
                return theme;
            }
            // Reads are serialized with other users of CalendarDatabase.lock. The
            // try-with-resources closes the database when the block ends.
            synchronized (CalendarDatabase.lock) {
                try (SQLiteDatabase db = helper.getWritableDatabase()) {
                    // Selects every stored override for the theme's code, sorted by ElIdx, so for
                    // a repeated ElIdx the row that comes last in that order wins. The code is
                    // joined into the selection string from ti.code, which always comes from the
                    // THEMES constants.
                    Cursor c = db.query("TableAppTheme", new String[]{"ElIdx", "Val"},
                            "Code = '" + ti.code + "'", null, null, null, "ElIdx");
                    int pos = 0;
                    if (c.getCount() != 0){
                        int elidx, val;
                        elidx = c.getColumnIndex("ElIdx");
                        val = c.getColumnIndex("Val");
                        c.moveToFirst();
                        while (!c.isAfterLast()){
                            // ElIdx is used directly as the palette index, so a stored index
                            // outside 0 to 20 throws ArrayIndexOutOfBoundsException. Example: a
                            // row with ElIdx 8 and Val 0xff000000 makes index 8, the color
                            // applyThemeToViews uses for text, opaque black.
                            pos = c.getInt(elidx);
                            theme.colors[pos] = c.getInt(val);
                            c.moveToNext();
                        }
                    }
                    c.close();
                }

            }
        }

        return theme;
    }

    /**
     * Writes an id to AppThemeId_new between reopenEditor and commitAndRelease, then makes the
     * given palette current. A theme with explicitEnabled set or with an available product is
     * stored as its own id. Example: saving id 3 while its product is unavailable stores 1 and
     * sets savedThemeId to 6. The lemon palette stays current until currentTheme is cleared, after
     * which id 1 is loaded.
     */
    public static void saveTheme(ThemePalette theme) {
        AppSetManager appSetManager = AppSetManager.getInstance();
        appSetManager.reopenEditor();

        if (theme.theme.explicitEnabled || AppClass.appState.isProductAvailable(theme.theme.code)) {
            savedThemeId = -1;
            appSetManager.putWidgetInt(theme.theme.id, "AppThemeId_new");
        }else{
            appSetManager.putWidgetInt(THEMES[1].id, "AppThemeId_new");
            savedThemeId = 6;
        }
        appSetManager.commitAndRelease();

        currentTheme = theme;
    }

    /**
     * Walks the direct children of v and recurses into nested groups, styling each child by its
     * class. A null theme is replaced by the current theme before v is checked, so getCurrentTheme
     * may run even when v is null.
     */
    public static void applyThemeToViews(ViewGroup v, ThemePalette theme) {

        if (theme == null) {
            theme = getCurrentTheme();
        }

        // Index 1 tints checkbox buttons and the backgrounds of edit fields and other checkboxes.
        final int checkColor = theme.colors[1];

        if (v == null) return;


        for (int cWalk = 0; cWalk < v.getChildCount(); cWalk++) {
            View cc = v.getChildAt(cWalk);
            // EditText and CheckBox both extend TextView, so they also get the regular typeface
            // and the index 8 text color here, plus a tint below.
            if (TextView.class.isAssignableFrom(cc.getClass())) {
                TextView tv = (TextView) cc;
                tv.setTypeface(regularTypeface);
                tv.setTextColor(theme.colors[8]);
            }
            // AppCompatCheckBox is itself a CheckBox, so it is tested first to get a button tint;
            // the else keeps it from also getting a background tint.
            if (AppCompatCheckBox.class.isAssignableFrom(cc.getClass())) {
                AppCompatCheckBox tv = (AppCompatCheckBox) cc;
                tv.setButtonTintList(ColorStateList.valueOf(checkColor));
            } else if (EditText.class.isAssignableFrom(cc.getClass()) || CheckBox.class.isAssignableFrom(cc.getClass())) {
                cc.setBackgroundTintList(ColorStateList.valueOf(checkColor));
            }
            // Nested groups receive the already resolved theme, so getCurrentTheme is not
            // consulted again during the walk.
            if (ViewGroup.class.isAssignableFrom(cc.getClass())) {
                ViewGroup tv = (ViewGroup) cc;
                applyThemeToViews(tv, theme);
            }
        }
    }
}
