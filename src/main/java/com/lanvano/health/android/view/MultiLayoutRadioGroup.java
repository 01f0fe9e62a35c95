/*
 * Becomes the checked-change listener of every RadioButton at any depth once inflation ends, and
 * keeps a single choice by walking the whole tree again on each check. The chosen id is kept in
 * checkedId instead of being read back from the buttons.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/** A radio group whose RadioButtons may sit in nested layouts: one of them at most is checked. */
public class MultiLayoutRadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private int checkedId = View.NO_ID;

    public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons present when inflation finishes are listened to; if several start checked,
        // the last one in traversal order sets checkedId.
        listen(this);
    }

    private void listen(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(this);
                if (((RadioButton) child).isChecked()) {
                    checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                listen((ViewGroup) child);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The unchecks that mark fires are ignored. Checking the new button fires once more and
        // calls check again, and that pass stops because the button is already checked.
        if (isChecked) {
            check(button.getId());
        }
    }

    public void check(int id) {
        checkedId = id;
        mark(this, id);
    }

    private void mark(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                mark((ViewGroup) child, id);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}
