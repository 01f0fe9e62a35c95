/*
 * Opens each activity that the app's manifest lists under Robolectric. HostedApp is the
 * application, so its local servers and settings are in place before any screen opens.
 * asCallersOpenIt builds one intent per screen that carries every extra the screens read, so a
 * screen that needs an extra does not fail only for lack of it. The first test takes each activity
 * through setup, a main-looper idle and pause-stop-destroy, and collects failures instead of
 * stopping at the first one. The second test checks a set of screens for a visible, non-empty
 * title and a back button, then checks one behaviour each of two screens.
 */
package com.lanvofen.sector.s03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.activity.AccountActivity;
import com.lanvano.health.android.activity.AccountBindActivity;
import com.lanvano.health.android.activity.AlldayHeartActivity;
import com.lanvano.health.android.activity.CompleteMaterialActivity;
import com.lanvano.health.android.activity.ContactsActivity;
import com.lanvano.health.android.activity.CountryListActivity;
import com.lanvano.health.android.activity.LongsitActivity;
import com.lanvano.health.android.activity.ManualActivity;
import com.lanvano.health.android.activity.MapSettingActivity;
import com.lanvano.health.android.activity.MyActivity;
import com.lanvano.health.android.entity.CountryBean2;
import com.lanvano.health.android.entity.SportBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Every activity the manifest names opens and closes without an exception. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class ManifestActivitiesTest {

    /** The extras that the screens' callers hand over. */
    private static Intent asCallersOpenIt(Application app, Class<?> cls) throws IOException {
        // Every class gets the same set of extras. The firmware file is a real temporary file with
        // four bytes, so a screen that reads "filePath" or "image_list" finds a file that exists.
        Intent intent = new Intent(app, cls);
        SportBean sport = new SportBean();
        sport.name = app.getString(R.string.sport_run);
        sport.icon = R.mipmap.ic_sport_run2;
        sport.mode = SportsMode.RUNNING;
        File firmware = File.createTempFile("firmware", ".bin");
        Files.write(firmware.toPath(), new byte[]{1, 2, 3, 4});
        return intent.putExtra("CountryBean", new CountryBean2()).putExtra("SportBean", sport)
                .putExtra("SportsResult", new SportsReult()).putExtra("registOrForget", 1)
                .putExtra("date", "2026-05-01").putExtra("filePath", firmware.getPath()).putExtra("versionCode", "V1.2.4")
                .putStringArrayListExtra("image_list", new ArrayList<>(Collections.singletonList(firmware.getPath())));
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES is needed for PackageInfo.activities to be filled in; without the flag
        // that array is null.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Requiring more than one activity keeps an empty manifest read from letting the loop pass
        // with nothing checked.
        assertTrue(activities.length > 1);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Class.forName sits outside the try, so a manifest entry with no class behind it
            // fails the whole test at once instead of being collected.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            try {
                // setup() runs create, start, post-create and resume and makes the window visible.
                // The intent comes from asCallersOpenIt, so the screen finds its extras.
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, asCallersOpenIt(app, cls)).setup();
                // Idling the main looper runs the work the screen posted during setup, so an
                // exception thrown from a posted task is caught here as well.
                shadowOf(Looper.getMainLooper()).idle();
                c.pause().stop().destroy();
            } catch (Throwable e) {
                // Throwable is caught, so an Error from one screen is recorded just like an
                // exception and the loop goes on to the remaining activities.
                e.printStackTrace();
                failed.add(cls.getSimpleName() + ": " + e);
            }
        }
        // All failures, one per line, form the assertion message, so a single run reports every
        // screen that broke.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void theScreensShowTheirTitleBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each listed screen must show title_tv on screen with some text and must have a back_btn.
        // The class name labels the failing assertion.
        for (Class<? extends Activity> cls : Arrays.asList(MyActivity.class, AccountActivity.class, AccountBindActivity.class,
                CompleteMaterialActivity.class, ManualActivity.class, AlldayHeartActivity.class, LongsitActivity.class,
                ContactsActivity.class, MapSettingActivity.class, CountryListActivity.class)) {
            Activity a = Robolectric.buildActivity(cls, asCallersOpenIt(app, cls)).setup().get();
            TextView title = a.findViewById(R.id.title_tv);
            assertTrue(cls.getSimpleName(), title.isShown() && title.getText().length() > 0);
            assertNotNull(cls.getSimpleName(), a.findViewById(R.id.back_btn));
        }
        // the form's back goes one step back; the countries have no search box (only the cities' list is searched)
        Activity form = Robolectric.buildActivity(CompleteMaterialActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.nick_name_et)).setText("Ann");
        // With a nickname entered, next moves the form past its first step. performClick returns
        // true only when a click listener ran. step1_layout being visible again shows that back
        // went one step instead of closing the screen.
        form.findViewById(R.id.next_btn).performClick();
        assertTrue(form.findViewById(R.id.back_btn).performClick());
        assertEquals(View.VISIBLE, form.findViewById(R.id.step1_layout).getVisibility());
        Activity countries = Robolectric.buildActivity(CountryListActivity.class).setup().get();
        // Built without extras, the country list must keep its find_city_edt search box GONE.
        assertEquals(View.GONE, countries.findViewById(R.id.find_city_edt).getVisibility());
    }
}
