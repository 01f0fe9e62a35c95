/*
 * Checks under Robolectric that a BaseActivity subclass shows the given title in the title bar,
 * puts its class's simple name in the static BaseActivity.ACTIVITY_NAME while in front, empties it
 * on pause, and finishes when the back button is clicked.
 */
package com.lanvano.health.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvofen.sector.s03.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A minimal subclass: it sets the theme before super.onCreate and inflates title_bar before
     * initTitleBar, so title_tv and back_btn exist for the test to read and click.
     */
    public static class TitledActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.title_bar);
            initTitleBar("Sleep");
        }
    }

    @Test
    public void titleBarAndTheNameOfTheScreenInFront() {
        // setup() runs create, start and resume, so the activity is in front when the first checks
        // run.
        ActivityController<TitledActivity> controller = Robolectric.buildActivity(TitledActivity.class).setup();
        TitledActivity activity = controller.get();
        assertEquals("Sleep", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("TitledActivity", BaseActivity.ACTIVITY_NAME);

        controller.pause();
        assertEquals("", BaseActivity.ACTIVITY_NAME); // no BaseActivity in front any more
        controller.resume();
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
