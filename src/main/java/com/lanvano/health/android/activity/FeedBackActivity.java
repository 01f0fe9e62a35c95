/*
 * Takes the trimmed feedback text and, if it is not empty, hands it as the body of a mailto
 * intent, with the feedback title as subject, to a chooser.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;

/**
 * Feedback: the text the user writes is handed to an e-mail app of their choice.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar(R.string.feedback_title);
        etFeedback = (EditText) findViewById(R.id.feedback_et);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = etFeedback.getText().toString().trim();
        // Because of the trim, text made only of spaces counts as empty.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort(this, R.string.feedback_empty);
            return;
        }
        // SENDTO with a bare mailto URI offers only apps that handle mailto, and sets no
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks each time instead of using a default app.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_title)));
    }
}
