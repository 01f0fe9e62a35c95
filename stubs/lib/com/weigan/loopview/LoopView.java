// Stand-in for the wheel picker library com.weigan.loopview (not served): a vertical wheel of
// strings, seven rows high, with the selected item in the middle row.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Dragging moves the wheel; on release it settles on the item nearest the middle row and reports
 * that index. It wraps from the last item to the first unless setNotLoop() was called.
 */
public class LoopView extends View {
    private static final int ROWS = 7;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    /** Distance of the middle row from item 0, in pixels. */
    private float offset;
    private float lastY;
    private OnItemSelectedListener listener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        itemHeight = paint.getTextSize() * 2;
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        offset = 0;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the item at position in the middle row; a position outside the items is ignored. */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < items.size()) {
            offset = position * itemHeight;
            invalidate();
        }
    }

    public int getSelectedItem() {
        if (items.isEmpty()) {
            return 0;
        }
        int size = items.size();
        return (Math.round(offset / itemHeight) % size + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float middle = getHeight() / 2f;
        int centre = Math.round(offset / itemHeight);
        for (int i = centre - ROWS / 2; i <= centre + ROWS / 2; i++) {
            if (!loop && (i < 0 || i >= items.size())) {
                continue;
            }
            String text = items.get((i % items.size() + items.size()) % items.size());
            paint.setColor(i == centre ? Color.BLACK : Color.GRAY);
            float y = middle + i * itemHeight - offset;
            canvas.drawText(text, getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - itemHeight / 2, getWidth(), middle - itemHeight / 2, paint);
        canvas.drawLine(0, middle + itemHeight / 2, getWidth(), middle + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                if (!loop) {
                    offset = Math.max(0, Math.min((items.size() - 1) * itemHeight, offset));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = Math.round(offset / itemHeight) * itemHeight;
                if (listener != null && !items.isEmpty()) {
                    listener.onItemSelected(getSelectedItem());
                }
                break;
        }
        lastY = event.getY();
        invalidate();
        return true;
    }
}
