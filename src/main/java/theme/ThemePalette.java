/*
 * Stores 21 ARGB colors for one ThemeInfo and derives colors and drawables from them. shadeColor
 * reads a color by index and can change its brightness or make it pale. The builders combine such
 * shades into StateListDrawables, ColorDrawables and ColorTriples. The constructor leaves every
 * color 0 and ThemeManager fills them afterwards, so each builder reads the values present when it
 * is called.
 */
package theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import ru.QuareRen.android.JustCalendar.R;

/**
 * Holds the colors of a theme and builds drawables from them.
 */
public final class ThemePalette {
    public static final int[] ICON_IDS = {R.drawable.ic_sidemenu_mode1, R.drawable.ic_sidemenu_mode2, R.drawable.ic_sidemenu_mode3};

    public final ThemeInfo theme;
    public final int[] colors;

    public ThemePalette(ThemeInfo theme) {
        this.theme = theme;
        // 21 slots, indexes 0 to 20, all 0 until filled; any higher index throws.
        colors = new int[21];
    }

    // flag 0 returns the color as is; 100 and 101 give a pale variant (101 darker);
    // any other flag scales the brightness by 10% per step
    public final int shadeColor(int src, int flag) {
        // src is an index into colors, not a color value, and must be 0 to 20.
        int color = colors[src];

        if (flag == 0) return color;

        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);

        // Example: flag 100 sets saturation to 0.1 and turns V 0.3 into 0.7 and V 0.8 into 0.3.
        // Flag 101 scales V by 0.6, so 0.5 becomes 0.3.
        if (flag == 100 || flag == 101) {
            hsv[1] = 0.1f;

            if (flag != 101)
                hsv[2] = hsv[2] < 0.5f ? 1.0f - hsv[2] : hsv[2] - 0.5f;
            else
                hsv[2] *= 0.6f;
        } else {
            // The resulting brightness is clamped to 0..1. Flag -2 gives 0.8 of V, flag 2 gives
            // 1.2 of V (at most 1.0), and flag -10 or lower gives black.
            hsv[2] = (float) Math.min(1.0, Math.max(0.0, hsv[2] * (1 + flag * 0.1d)));
        }

        // HSVToColor without an alpha argument returns an opaque color, so any nonzero flag drops
        // the alpha. Index 7, which is 0 in most palettes, comes back as opaque black.
        return Color.HSVToColor(hsv);
    }

    /**
     * States are added in the order pressed, disabled, then the empty catch-all, and
     * StateListDrawable uses the first match. So a pressed view uses pressedBtn even when it is
     * disabled, and the catch-all must come last.
     */
    public final StateListDrawable buildPressedButton() {
        final ThemeDrawable regularBtn = new ThemeDrawable(this, 0, 0);
        final ThemeDrawable pressedBtn = new ThemeDrawable(this, android.R.attr.state_pressed, 0);
        final ThemeDrawable disabledBtn = new ThemeDrawable(this, -android.R.attr.state_enabled, 0);

        final StateListDrawable stateBtn = new StateListDrawable();
        stateBtn.addState(new int[]{android.R.attr.state_pressed}, pressedBtn);
        stateBtn.addState(new int[]{-android.R.attr.state_enabled}, disabledBtn);
        stateBtn.addState(new int[]{}, regularBtn);
        return stateBtn;
    }

    public final ColorDrawable backgroundDrawable() {
        return new ColorDrawable(colors[18]);
    }

    public final StateListDrawable buildCheckedDrawable() {
        // Pressed shows index 1 at 0.8 of its brightness, so V 0.5 becomes 0.4. The null default
        // leaves every other state without a drawable.
        ColorDrawable clicked = new ColorDrawable(shadeColor(1, -2));
        StateListDrawable result = new StateListDrawable();
        result.addState(new int[]{android.R.attr.state_pressed}, clicked);
        result.addState(new int[]{}, null);
        return result;
    }

    public final ColorDrawable primaryColorDrawable() {
        return new ColorDrawable(shadeColor(1, 0));
    }

    /**
     * Same state order as buildPressedButton, with each ThemeDrawable given 2 instead of 0 as its
     * last argument.
     */
    public final StateListDrawable buildFlatButton() {
        final ThemeDrawable regularBtn = new ThemeDrawable(this, 0, 2);
        final ThemeDrawable pressedBtn = new ThemeDrawable(this, android.R.attr.state_pressed, 2);
        final ThemeDrawable disabledBtn = new ThemeDrawable(this, -android.R.attr.state_enabled, 2);

        final StateListDrawable stateBtn = new StateListDrawable();
        stateBtn.addState(new int[]{android.R.attr.state_pressed}, pressedBtn);
        stateBtn.addState(new int[]{-android.R.attr.state_enabled}, disabledBtn);
        stateBtn.addState(new int[]{}, regularBtn);

        return stateBtn;
    }

    public final StateListDrawable buildTextButton() {
        // Works like buildCheckedDrawable but darkens index 3.
        ColorDrawable clicked = new ColorDrawable(shadeColor(3, -2));
        StateListDrawable result = new StateListDrawable();
        result.addState(new int[]{android.R.attr.state_pressed}, clicked);
        result.addState(new int[]{}, null);

        return result;
    }

    /**
     * Order is the base color, then V times 1.2 capped at 1, then V times 0.9. buildTextColors
     * puts the darker shade second and the brighter one third.
     */
    public final ColorTriple buildButtonColors() {
        return new ColorTriple(
                shadeColor(3, 0),
                shadeColor(3, 2),
                shadeColor(3, -1));
    }

    /**
     * When forCheckable is false the default state is null, so only the pressed state draws, using
     * index 2 at 0.8 of its brightness.
     */
    public final StateListDrawable buildToggleDrawable(boolean forCheckable) {
        int pressedColor = shadeColor(2, -2);
        int normalColor = shadeColor(2, 0);

        ColorDrawable resting = null;
        if (forCheckable)
            resting = new ColorDrawable(normalColor);

        ColorDrawable clicked = new ColorDrawable(pressedColor);
        StateListDrawable result = new StateListDrawable();
        result.addState(new int[]{android.R.attr.state_pressed}, clicked);
        result.addState(new int[]{}, resting);
        return result;
    }

    public final ColorTriple buildTextColors() {
        int normalColor = shadeColor(2, 0);
        int disabledColor = shadeColor(2, -1);
        int pressedColor = shadeColor(2, 2);
        return new ColorTriple(normalColor, disabledColor, pressedColor);
    }
}
