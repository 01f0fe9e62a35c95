package com.android.mltcode.blecorelib.bracelet.d3;

import static org.junit.Assert.assertArrayEquals;

import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherPackTest {

    @Test
    public void forecastIsPackedForAtMostFourDays() {
        // the server's "content" list as MainFragment and CityListActivity decode it
        List<WeatherBean> days = new Gson().fromJson("[{wthType:1,minTemp:'-3',maxTemp:'5'},{wthType:2,minTemp:'--',maxTemp:'8'},"
                + "{wthType:3,minTemp:'0',maxTemp:'9'},{wthType:4,minTemp:'1',maxTemp:'10'},{wthType:5,minTemp:'2',maxTemp:'11'}]",
                new TypeToken<List<WeatherBean>>() {}.getType());
        // the callers pass (city, current temperature, PM2.5, days)
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (byte[] piece : new BandD3Pack().getWriteWeatherBytes("Berlin", 12, 300, days)) {
            frame.write(piece, 0, piece.length);
        }
        byte[] f = frame.toByteArray();
        // name length, name, day count, then per day: type, PM2.5 LE, current temperature, low, high;
        // a low that is no number falls back to the current temperature
        assertArrayEquals(new byte[]{6, 'B', 'e', 'r', 'l', 'i', 'n', 4,
                1, 0x2C, 1, 12, -3, 5,
                2, 0x2C, 1, 12, 12, 8,
                3, 0x2C, 1, 12, 0, 9,
                4, 0x2C, 1, 12, 1, 10}, Arrays.copyOfRange(f, 6, f.length));
        assertArrayEquals(new byte[]{0x2B, 32, 0}, Arrays.copyOfRange(f, 3, 6));
    }
}
