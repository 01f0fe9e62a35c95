/*
 * Lets ImageView measure as usual, then replaces the height with the measured width.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view as tall as it is wide. */
public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored, so a fixed layout height has no effect.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
