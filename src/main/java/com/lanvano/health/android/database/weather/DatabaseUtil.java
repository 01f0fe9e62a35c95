/*
 * Puts the bundled weather_city.db asset into the app's databases folder, where WeatherDao's
 * helper opens it. Nothing is done if the file already exists. Otherwise the copy runs on a new
 * thread, so the caller returns before the file is written and the first query may run before it
 * is ready.
 */
package com.lanvano.health.android.database.weather;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 将指定数据库文件放到app中数据库对应的目录下
 */
public class DatabaseUtil {

    public static void packDataBase(final Context context) {
        final String DB_NAME = "weather_city.db";
        // the app's own databases folder, where WeatherDataHelper opens it
        final String DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        // This existence check is the only guard. A file left from an earlier start is kept even
        // if its contents differ from the asset.
        if(new File(DB_PATH+DB_NAME).exists()){
            return ;
        }
        new Thread(){
            public void run() {
                File file = new File(DB_PATH);
                if(!file.exists()){
                    // mkdir creates only the last folder level and its result is not checked. A
                    // failure shows up as an exception when the output stream is opened.
                    file.mkdir();
                }
                try {
                    InputStream is = context.getAssets().open(DB_NAME);
                    OutputStream os = new FileOutputStream(DB_PATH+DB_NAME);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                    while((len = is.read(buffer))>0){
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    os.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // a part copy is dropped, so the next start copies it again
                    new File(DB_PATH + DB_NAME).delete();
                }
            }
        }.start();
    }
}
