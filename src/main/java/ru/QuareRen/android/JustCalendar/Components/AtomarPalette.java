/*
 * Draws a light-gray panel with a row of 15 fully saturated, full-brightness colour squares whose
 * hues step evenly around the colour wheel.
 */
package ru.QuareRen.android.JustCalendar.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AtomarPalette extends View {
    public final int sectorCount;

    public final Paint paint;

    public final float[] hsv;

    public AtomarPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        sectorCount = 15;
        paint = new Paint();

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        hsv = new float[3];

        hsv[0] = 0;
        hsv[1] = 1;
        hsv[2] = 1;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        paint.setColor(Color.LTGRAY);
        canvas.drawRect(1, 1, width, height, paint);

        // Sector size comes from the width alone, and it also sets the square height; for width
        // 302 it is 20 and the hue step is 24 degrees.
        int sectorSize = (width-2) / sectorCount;

        float step = 360f / sectorCount;

        // The hue is kept in a field, so it is reset on every draw to start the row at 0 degrees.
        hsv[0] =0f;

        for (int i=0; i<sectorCount; i++){
            int color  = Color.HSVToColor(hsv);

            paint.setColor(color);

            canvas.drawRect(2+sectorSize *i, 2, sectorSize *(i+1)-2, sectorSize -2, paint);

            hsv[0]+=step;

            if(hsv[0]>360) hsv[0]-=360;
        }
    }
}
