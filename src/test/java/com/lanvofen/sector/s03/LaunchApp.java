package com.lanvofen.sector.s03;

import static com.lanvofen.sector.s03.BandTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.android.mltcode.blecorelib.FakeBand;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvano.health.android.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric: App (with the vendor server replacement and the data
 * server stand-in on 127.0.0.1, see HostedApp), the band stand-in within reach but not paired (a
 * first start), then the manifest's MAIN/LAUNCHER activity; writes the screen that a first start
 * shows (the login screen), logs in as a user would with an account that the server holds, and
 * writes a screenshot of each of the home screen's four tabs to target/run/.
 * Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    static final String ACCOUNT = "13800138000";
    static final String PASSWORD = "secret1";

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new FakeBand("C0:FF:EE:00:03:01", "SECTOR S-03").install(app);
        HostedApp.vendor.accounts.put(ACCOUNT, PASSWORD);
        Activity login = Robolectric.buildActivity(LoginActivity.class, start(app)).setup().get();
        idle();
        print(app, save(login, new File("target/run/LoginActivity.png")));
        ((EditText) login.findViewById(R.id.account_et)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.password_et)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) throw new IllegalStateException("the login did not open the home screen");
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        BottomNavigationView tabs = activity.findViewById(R.id.homeTabLayout);
        String[] names = {"home", "workout", "message", "device"};
        for (int i = 0; i < names.length; i++) {
            tabs.setSelectedItemId(tabs.getMenu().getItem(i).getItemId());
            idle();
            print(app, save(activity, new File("target/run/" + cls.getSimpleName() + "-" + names[i] + ".png")));
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity in a new task; the screen it opens. */
    static Intent start(Application app) throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void print(Application app, File png) {
        System.out.println("LaunchApp: " + app.getClass().getSuperclass().getName() + ": " + png.getAbsolutePath());
    }

    /** Draws the activity's window into a PNG. */
    private static File save(Activity activity, File out) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    public static void main(String[] args) {
        JUnitCore.main(LaunchApp.class.getName());
    }
}
