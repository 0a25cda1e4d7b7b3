/*
 * Paints a composite image into its bounds in three layers. First an optional solid background
 * fills the whole rectangle, then the icon is drawn inset on every side, then the label is drawn
 * centred horizontally with its baseline at the vertical midpoint. Alpha and colour filter
 * requests have no effect on the result.
 */
package calendar.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public final class LabeledIconDrawable extends Drawable {
    public final ColorDrawable background;
    public final Drawable icon;
    public final String label;
    public final Paint textPaint;

    public LabeledIconDrawable(Drawable icon, ColorDrawable background, String label, float density) {
        this.icon = icon;
        this.label = label;
        this.background = background;
        this.textPaint = new Paint();
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setColor(Color.BLACK);
        // Text size scales with screen density, so at density 2.0 the label is 24 pixels.
        this.textPaint.setTextSize(12.0f * density);
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (this.background != null) {
            this.background.setBounds(bounds);
            this.background.draw(canvas);
        }
        // The 8-pixel inset is not scaled by density; on 48x48 bounds the icon gets 32x32.
        int px = 8;
        int py = 8;
        // The label is drawn after the icon, so it sits on top of it.
        this.icon.setBounds(bounds.left + px, bounds.top + py, bounds.right - px, bounds.bottom - py);
        this.icon.draw(canvas);
        canvas.drawText(this.label, bounds.left + (bounds.width() / 2.0f), bounds.top + (bounds.height() / 2.0f), this.textPaint);
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter cf) {
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
