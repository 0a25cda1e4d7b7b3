/*
 * Builds the background for one button state from a palette. The constructor fixes the fill and
 * edge colours from the slot and the state. draw() paints the fill and, for a raised button, an
 * edge strip under it. A pressed raised button drops the strip and fills its full height.
 */
package theme;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One state of a themed button: variant 0 is a raised button in the panel colour (slot 3) with a
 * darker bottom edge, variant 2 a flat button in the button colour (slot 1). stateAttr is 0,
 * state_pressed (darker) or -state_enabled (pale).
 */
public final class ThemeDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int fillColor, edgeColor;
    private final boolean raised;

    public ThemeDrawable(ThemePalette palette, int stateAttr, int variant) {
        // Any variant other than 0, not only 2, uses slot 1.
        int slot = variant == 0 ? 3 : 1;
        // Only variant 0 outside the pressed state is raised.
        raised = variant == 0 && stateAttr != android.R.attr.state_pressed;
        // Pressed shades the slot by -2 and the negated enabled attribute by 100. Any other
        // attribute uses the plain slot colour.
        if (stateAttr == android.R.attr.state_pressed)
            fillColor = palette.shadeColor(slot, -2);
        else if (stateAttr == -android.R.attr.state_enabled)
            fillColor = palette.shadeColor(slot, 100);
        else
            fillColor = palette.colors[slot];
        // The edge colour is computed for every state but drawn only when raised.
        edgeColor = palette.shadeColor(slot, -3);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The edge is 1/16 of the height and at least 2 px: 48 px gives 3 px, 20 px gives 1,
        // raised to 2. The fill stops above the edge so the two never overlap.
        int edge = raised ? Math.max(2, b.height() / 16) : 0;
        paint.setColor(fillColor);
        canvas.drawRect(b.left, b.top, b.right, b.bottom - edge, paint);
        if (raised) {
            paint.setColor(edgeColor);
            canvas.drawRect(b.left, b.bottom - edge, b.right, b.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
