/*
 * Splits the view's height into 27 equal slots, one per letter, and maps a touch's y to a slot.
 * The slot under the finger is drawn green, and the listener hears a letter only when the finger
 * enters a new slot.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A column of the letters A to Z and #; touching or sliding over one reports that letter. */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private int touched = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.rgb(0x2E, 0xB8, 0x6B) : Color.DKGRAY);
            // Ascent is negative, so this puts the glyph's vertical centre at the centre of its
            // slot.
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + (slot - paint.ascent() - paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Height 540 and y 100 give 100 / 540 * 27 = 5, so "F". A y above or below the view gives
        // an index out of range, which is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Lifting or cancelling clears the highlight without telling the listener.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touched = -1;
        } else if (index != touched && index >= 0 && index < LETTERS.length) {
            touched = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // Returning true keeps the move events coming after the down.
        return true;
    }
}
