/*
 * Paints a rectangle or rounded rectangle in one colour. When stroked, it also draws thin bands of
 * two more colours across the top and the bottom. Alpha and the colour filter go to the single
 * shared Paint, so they apply to the fill and the bands alike.
 */
package theme;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A panel background: filled with the first colour; when stroked, the second colour edges the
 * top and the third the bottom.
 */
public final class ColorTriple extends Drawable {
    public boolean rounded;
    /**
     * The radius is in pixels and is used only when rounded is set.
     */
    public int cornerRadius = 20;
    public boolean stroked = true;

    /**
     * Fixed at construction; a different colour set needs a new instance.
     */
    private final int fillColor, topColor, bottomColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorTriple(int fillColor, int topColor, int bottomColor) {
        this.fillColor = fillColor;
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setColor(fillColor);
        if (rounded)
            canvas.drawRoundRect(new RectF(b), cornerRadius, cornerRadius, paint);
        else
            canvas.drawRect(b, paint);
        if (stroked) {
            // Each band is 1/24 of the height and at least 1 px: a 48 px bound gives 2 px bands,
            // and a 20 px bound gives 0, raised to 1.
            int edge = Math.max(1, b.height() / 24);
            paint.setColor(topColor);
            // The bands are drawn as plain rectangles whether or not the fill is rounded.
            canvas.drawRect(b.left, b.top, b.right, b.top + edge, paint);
            paint.setColor(bottomColor);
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
        // TRANSLUCENT, because rounded corners and alpha can leave pixels uncovered or partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
