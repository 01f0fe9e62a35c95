package com.lanvano.health.android.view;

import android.app.Dialog;
import android.content.Context;

import com.lanvofen.sector.s03.R;

/** A dialog without a title or window frame: the content view the caller sets is all it shows. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
