package com.lanvofen.sector.s03;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.blankj.utilcode.util.Utils;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.manager.StepManager;
import com.lanvano.health.android.service.DataUploader;
import com.lanvano.health.android.service.MainService;
import com.lanvano.health.android.utils.ActivityCollectorUtils;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvano.health.android.network.VendorServer;
import com.lanvofen.commcenter.DataServerStandIn;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.usermanage.db.UserHelpDb;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * App with its servers on this machine: before App.onCreate builds the user manager, the vendor
 * server replacement and the data-upload server stand-in are started and the app's settings (the
 * saved gateway address, the comm center's server) point at them. The server knows the band's
 * model, as the vendor's does.
 */
public class HostedApp extends App {
    public static VendorServer vendor;
    public static DataServerStandIn dataServer;
    /** The vendor server's data folder (weather.json, ...). */
    public static File data;

    /** Robolectric makes a new App for each test in one JVM: the singletons that keep the last one go, as in a new process. */
    private static void freshProcess() throws ReflectiveOperationException {
        for (Object[] f : new Object[][]{{ActivityCollectorUtils.class, "sApplication"}, {UserBean.class, "userBean"},
                {DataUploader.class, "instance"}, {HoinIOT.class, "instance"}, {StepManager.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        ActivityCollectorUtils.getActivityList().clear();
        MainService.setLoginState(false);
        SoftwareManager.reSet();
    }

    @Override
    public void onCreate() {
        try {
            freshProcess();
            if (vendor != null) vendor.stop();
            if (dataServer != null) dataServer.close();
            data = Files.createTempDirectory("vendor").toFile();
            Files.write(new File(data, "models.json").toPath(),
                    "[{list:[{bloothname:'SECTOR S-03',code:'S03',suportwechatversion:'0'}]}]".getBytes(StandardCharsets.UTF_8));
            vendor = VendorServer.start(data);
            dataServer = new DataServerStandIn(vendor.accounts);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Utils.init(this);
        UserHelpDb.INSTANCE.saveWayAddress(vendor.url());
        // the write is asynchronous: wait until a read gives it back
        final String[] saved = {""};
        long end = System.currentTimeMillis() + 10_000;
        while (!vendor.url().equals(saved[0]) && System.currentTimeMillis() < end) {
            UserHelpDb.INSTANCE.getLastWayAddress(way -> {
                saved[0] = way;
                return kotlin.Unit.INSTANCE;
            });
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        SPUtils.setStringValue(this, CommCenterService.KEY_SERVER, dataServer.address());
        super.onCreate();
        // the system's part: each service the app starts is created and started, a bind (HoinIOT's
        // to CommCenterService) gets the bound service's binder
        System.setProperty("robolectric.bindRealServices", "true");
        Intent started;
        while ((started = shadowOf(this).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        System.clearProperty("robolectric.bindRealServices");
    }
}
