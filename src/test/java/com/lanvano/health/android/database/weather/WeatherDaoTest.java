/*
 * Checks that the app copies the bundled city database from its assets into its database path as
 * it starts, and that WeatherDao then reads countries and one country's cities from it. The test
 * does not start the copy itself. It waits for it by polling the file's length against the asset's
 * byte count, then compares each query's beans as flattened strings.
 */
package com.lanvano.health.android.database.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanvano.health.android.entity.CountryBean2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherDaoTest {

    /**
     * Joins each bean's id, nameen, namech and enfirst with spaces, so whole lists compare as
     * plain strings in order.
     */
    private static List<String> names(List<CountryBean2> list) {
        List<String> out = new ArrayList<>();
        for (CountryBean2 c : list) out.add(c.id + " " + c.nameen + " " + c.namech + " " + c.enfirst);
        return out;
    }

    @Test
    public void bundledDatabaseIsCopiedAndRead() throws Exception {
        // App copies the bundled database as it starts
        Context app = RuntimeEnvironment.getApplication();
        long size;
        try (InputStream in = app.getAssets().open("weather_city.db")) {
            // The asset's byte count is the length the copied file must reach.
            size = in.readAllBytes().length;
        }
        File db = app.getDatabasePath("weather_city.db");
        // Polls every 10 ms for up to ten seconds until the file reaches that length. If the copy
        // never finishes, the assertion after the loop fails.
        for (long end = System.currentTimeMillis() + 10_000; db.length() < size && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(size, db.length());

        WeatherDao dao = new WeatherDao(app);
        assertEquals(List.of("1 China 中国 C", "2 Germany 德国 G", "3 United Kingdom 英国 U", "5 Japan 日本 J"),
                names(dao.getCountryList()));
        // getCityList(2) returns the cities whose country id is 2, the second country listed
        // above.
        assertEquals(List.of("201 Berlin 柏林 B", "202 Munich 慕尼黑 M", "203 Hamburg 汉堡 H"), names(dao.getCityList(2)));
    }
}
