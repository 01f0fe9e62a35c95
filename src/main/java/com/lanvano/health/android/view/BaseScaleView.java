package com.lanvano.health.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvofen.sector.s03.R;

/**
 * A ruler of whole numbers from scaleMin to scaleMax (XML attributes), one tick every tick
 * spacing; the value under the centre mark starts at scaleValue. Dragging the ruler by n tick
 * spacings towards its start moves the value n up; each new value goes to the scroll listener.
 * Subclasses give the direction of the ruler and draw it.
 */
public abstract class BaseScaleView extends View {

    public interface OnScrollListener {
        void onScaleScroll(int value);
    }

    protected final int mMin;
    protected final int mMax;
    protected final float mSpacing;
    /** Distance of the centre mark from scaleMin, in pixels. */
    protected float mOffset;
    private float mLast;
    private int mValue;
    private OnScrollListener mListener;

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseScaleView);
        mMin = a.getInt(R.styleable.BaseScaleView_scaleMin, 0);
        mMax = a.getInt(R.styleable.BaseScaleView_scaleMax, 100);
        mValue = Math.max(mMin, Math.min(mMax, a.getInt(R.styleable.BaseScaleView_scaleValue, mMin)));
        a.recycle();
        mSpacing = 10 * getResources().getDisplayMetrics().density;
        mOffset = (mValue - mMin) * mSpacing;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    /** The coordinate of the event along the ruler. */
    protected abstract float along(MotionEvent event);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = along(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mOffset = Math.max(0, Math.min((mMax - mMin) * mSpacing, mOffset + mLast - position));
                int value = mMin + Math.round(mOffset / mSpacing);
                if (value != mValue) {
                    mValue = value;
                    if (mListener != null) {
                        mListener.onScaleScroll(value);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOffset = (mValue - mMin) * mSpacing;
                break;
        }
        mLast = position;
        invalidate();
        return true;
    }
}
