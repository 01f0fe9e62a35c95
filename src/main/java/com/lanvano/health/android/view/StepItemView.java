/*
 * Builds two TextViews in code and stacks them, centred, in a vertical layout; the setters only
 * change their text.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A value line above a caption line, both centred. */
public class StepItemView extends LinearLayout {
    private final TextView valueText;
    private final TextView typeText;

    public StepItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        valueText = new TextView(context);
        // TextView.setTextSize takes sp, so the value line is 18 sp and the caption 12 sp, and
        // both scale with the user's font setting.
        valueText.setTextSize(18);
        valueText.setTextColor(Color.BLACK);
        typeText = new TextView(context);
        typeText.setTextSize(12);
        typeText.setTextColor(Color.GRAY);
        addView(valueText);
        addView(typeText);
    }

    public void setValueText(CharSequence text) {
        valueText.setText(text);
    }

    public void setTypeText(String text) {
        typeText.setText(text);
    }
}
