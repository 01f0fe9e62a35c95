/*
 * Checks the weather that reaches a FakeBand, fed from a weather.json that setUp writes into
 * HostedApp's vendor-server data folder. setUp saves the band as the last connected one, grants
 * the location permissions and starts HomeActivity. It then waits until the band is bonded, the
 * user has an access key and weather_city.db has content, so each test begins with a bound band
 * and a filled city database. One test feeds a position fix. One picks a city through the country
 * and city lists, then picks again with the band disconnected. One exercises the city list's
 * search box and letter bar. weather() reads back the latest 0x2B payload.
 */
package com.lanvofen.sector.s03;

import static com.lanvofen.sector.s03.BandTest.await;
import static com.lanvofen.sector.s03.BandTest.idle;
import static com.lanvofen.sector.s03.BandTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.activity.CityListActivity;
import com.lanvano.health.android.activity.CountryListActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.weather.WeatherDao;
import com.lanvano.health.android.utils.ContextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The weather on the band: by the phone's position and by a chosen city, from the vendor server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class WeatherTest {
    private static final String MAC = "C0:FF:EE:00:03:14";
    private Application app;
    private FakeBand band;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the server's weather: the city ids are those of the weather database
        Files.write(HostedApp.data.toPath().resolve("weather.json"), ("["
                + "{id:201,countryId:2,name:'Berlin',provinceName:'Berlin',lat:52.52,lon:13.40,pm25:300,currTemp:-2,"
                + "forecastDate:'2026-01-10 08:00:00',content:[{wthType:3,minTemp:'-5',maxTemp:'1'},{wthType:1,minTemp:'-4',maxTemp:'2'}]},"
                + "{id:202,countryId:2,name:'Munich',provinceName:'Bavaria',lat:48.14,lon:11.58,pm25:20,currTemp:4,"
                + "forecastDate:'2026-01-10 08:00:00',content:[{wthType:2,minTemp:'0',maxTemp:'6'}]},"
                + "{id:203,countryId:2,name:'Hamburg',provinceName:'Hamburg',lat:53.55,lon:9.99,pm25:15,currTemp:3,"
                + "forecastDate:'2026-01-10 08:00:00',content:[{wthType:4,minTemp:'1',maxTemp:'5'}]}]").getBytes(StandardCharsets.UTF_8));
        // the saved band, bound at the start with the weather feature (bit 5)
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        band = new FakeBand(MAC, "SECTOR S-03");
        band.install(app);
        BandTest.acceptsBind(band);
        // The permissions are granted before the activity starts, so the location test's
        // startLocation can read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // The three conditions are awaited together. The file length stays at zero until
        // weather_city.db has been written.
        await(() -> BraceletManager.getManager().isBonded() && !App.getUserManager().onGatUserAccessKey().isEmpty()
                && app.getDatabasePath("weather_city.db").length() > 0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The payload of the weather frame (0x2B) the band got last. */
    private byte[] weather() {
        byte[] found = null;
        // Later matches overwrite earlier ones, so the last 0x2B frame wins. Its payload starts at
        // byte 6, as in the other band tests.
        for (byte[] f : band.frames()) if ((f[3] & 0xff) == 0x2B) found = f;
        return found == null ? null : Arrays.copyOfRange(found, 6, found.length);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convertView and read as a TextView, so every row
            // view must be a single TextView.
            out.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return out;
    }

    @Test
    public void thePhonesPositionBringsItsWeatherToTheBand() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 52.51, 13.39 lies closest to the Berlin entry (52.52, 13.40) of the three server cities.
        fix.setLatitude(52.51);
        fix.setLongitude(13.39);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        controller.get().startLocation();
        // Expected payload: length 6 and the name, 2 days, then per day the type (3, then 1),
        // PM2.5 300 as 44, 1 (300 = 256 + 44), the current temperature -2, then low and high (-5,
        // 1, then -4, 2).
        await(() -> weather() != null);
        // the nearest city, its PM2.5 (LE) and temperature with each day's type, low and high
        assertArrayEquals(new byte[]{6, 'B', 'e', 'r', 'l', 'i', 'n', 2, 3, 44, 1, -2, -5, 1, 1, 44, 1, -2, -4, 2}, weather());
    }

    @Test
    public void aChosenCitysWeatherGoesToTheBandAndIsKept() throws Exception {
        HomeActivity home = controller.get();
        // Tab index 3 is the device tab, whose weather_rl row opens the country list.
        BandTest.showTab(home, 3);
        BandTest.deviceTab(home).findViewById(R.id.weather_rl).performClick();

        // the countries of the weather database, then a country's cities from the server
        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, started(home, CountryListActivity.class))
                .setup().get();
        ListView list = countries.findViewById(R.id.listview);
        // The four countries come from the weather database. Row 1, Germany, is the country whose
        // cities the server holds.
        assertEquals(Arrays.asList("China", "Germany", "Japan", "United Kingdom"), rows(list));
        shadowOf(list).performItemClick(1);
        Intent cityIntent = started(countries, CityListActivity.class);
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, cityIntent).setup().get();
        ListView cityList = cities.findViewById(R.id.listview);
        // The cities load asynchronously. The test waits for the server's three, then idles so the
        // list settles.
        await(() -> cityList.getAdapter().getCount() == 3);
        idle();
        // The list is sorted by name, unlike the server's order of Berlin, Munich, Hamburg, so
        // position 2 is Munich.
        assertEquals(Arrays.asList("Berlin", "Hamburg", "Munich"), rows(cityList));

        shadowOf(cityList).performItemClick(2);
        await(() -> weather() != null);
        // Munich's payload: 6 and the name, 1 day, type 2, PM2.5 20 as 20, 0, temperature 4, low
        // 0, high 6.
        assertArrayEquals(new byte[]{6, 'M', 'u', 'n', 'i', 'c', 'h', 1, 2, 20, 0, 4, 0, 6}, weather());
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // The city list's RESULT_OK is handed to the country list by hand, and the country list
        // then finishes too.
        shadowOf(countries).receiveResult(cityIntent, Activity.RESULT_OK, null);
        assertTrue(countries.isFinishing());
        assertEquals("Munich", ContextUtil.getCity(app));

        // with the band gone a city is chosen all the same; its weather's answer has nowhere to go
        BraceletManager.getManager().disconnect();
        idle();
        CityListActivity again = Robolectric.buildActivity(CityListActivity.class, cityIntent).setup().get();
        ListView againList = again.findViewById(R.id.listview);
        await(() -> againList.getAdapter().getCount() == 3);
        shadowOf(againList).performItemClick(0);
        // With no frame to await, 50 rounds of a 20 ms sleep and an idle give the choice about a
        // second to finish.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
        // The city is saved even though its weather had no band to go to.
        assertEquals("Berlin", ContextUtil.getCity(app));
    }

    @Test
    public void citiesAreFoundByNameAndByFirstLetter() throws Exception {
        // The city list opens directly, without the country list, with the database's country at
        // index 1 as its CountryBean.
        Intent intent = new Intent(app, CityListActivity.class).putExtra("CountryBean", new WeatherDao(app).getCountryList().get(1));
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
        ListView list = cities.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 3);

        // the search box: the weather database's cities whose name holds the text; empty: the list again
        EditText search = cities.findViewById(R.id.find_city_edt);
        // Of the three cities, only Hamburg's name holds "bur". Clearing the text brings back the
        // full sorted list.
        search.setText("bur");
        idle();
        assertEquals(Arrays.asList("Hamburg"), rows(list));
        search.setText("");
        idle();
        assertEquals(Arrays.asList("Berlin", "Hamburg", "Munich"), rows(list));

        // the letter bar: a letter goes to its first city, a letter without a city changes nothing
        View bar = cities.findViewById(R.id.sidrbar);
        for (String letter : new String[]{"M", "Z"}) {
            // The bar is split evenly into 27 slots, A to Z and #, and the touch lands in the
            // middle of the letter's slot. For example, M has index 12, so y = 12.5 × height / 27.
            float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
            idle();
            // M selects Munich at position 2. Z has no city, so the selection stays at 2 from the
            // previous touch.
            assertEquals(2, list.getSelectedItemPosition());
        }
    }
}
