/*
 * Draws one tick per whole value from mMin to mMax, mSpacing pixels apart and shifted left by
 * mOffset, with a green marker at the centre. The value under the marker is mMin + mOffset /
 * mSpacing, so mSpacing 10 and mOffset 50 centre mMin + 5. along gives BaseScaleView the touch
 * position along this ruler's axis.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A horizontal ruler: values grow to the right, a long tick and its number every 10. */
public class HorizontalScaleScrollView extends BaseScaleView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected float along(MotionEvent event) {
        return event.getX();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float tick = getHeight() / 4f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        for (int v = mMin; v <= mMax; v++) {
            float x = centre + (v - mMin) * mSpacing - mOffset;
            // Ticks that fall outside the view are skipped instead of drawn.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            boolean ten = v % 10 == 0;
            // Multiples of 10 get a tick half the view's height; all others get a quarter.
            canvas.drawLine(x, 0, x, ten ? tick * 2 : tick, paint);
            if (ten) {
                canvas.drawText(String.valueOf(v), x, getHeight() - paint.descent(), paint);
            }
        }
        paint.setColor(Color.rgb(0x2E, 0xB8, 0x6B));
        paint.setStrokeWidth(3);
        canvas.drawLine(centre, 0, centre, tick * 2.5f, paint);
    }
}
