package com.lanvofen.sector.s03;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.mltcode.blecorelib.FakeBand;
import com.google.android.material.bottomnavigation.BottomNavigationView;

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
 * first start), then the manifest's MAIN/LAUNCHER activity; writes a screenshot of each of its
 * four tabs to target/run/. Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new FakeBand("C0:FF:EE:00:03:01", "SECTOR S-03").install(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView tabs = activity.findViewById(R.id.homeTabLayout);
        String[] names = {"home", "workout", "message", "device"};
        for (int i = 0; i < names.length; i++) {
            tabs.setSelectedItemId(tabs.getMenu().getItem(i).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            File png = save(activity, new File("target/run/" + cls.getSimpleName() + "-" + names[i] + ".png"));
            System.out.println("LaunchApp: " + app.getClass().getSuperclass().getName() + " + " + cls.getName()
                    + ", tab " + names[i] + ": " + png.getAbsolutePath());
        }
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
