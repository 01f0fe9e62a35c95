// Stand-in for the LitePal ORM library (org.litepal, not served by any registry): the calls the
// project makes, over Android's SQLite. initialize() reads assets/litepal.xml (dbname, version,
// the mapped classes); each mapped class gets a table named after it in lower case, with a
// lower-case column per field and an "id" primary key.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null) sHelper.close();
        String name = "litepal.db";
        int version = 1;
        final List<String> mapping = new ArrayList<>();
        try (InputStream in = sContext.getAssets().open("litepal.xml")) {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("dbname".equals(p.getName())) name = p.getAttributeValue(null, "value") + ".db";
                else if ("version".equals(p.getName())) version = Integer.parseInt(p.getAttributeValue(null, "value"));
                else if ("mapping".equals(p.getName())) mapping.add(p.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml: " + e, e);
        }
        sHelper = new SQLiteOpenHelper(sContext, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onUpgrade(db, 0, 0);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // When the version rises, this only creates the tables that are missing, so an
                // existing table never gains columns for new fields. LitePal itself alters
                // existing tables on upgrade to match the mapped classes.
                for (String cls : mapping) {
                    try {
                        db.execSQL(createTable(Class.forName(cls)));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException("litepal.xml: " + e, e);
                    }
                }
            }
        };
    }

    /** The context given to initialize(). */
    static Context getContext() {
        return sContext;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) throw new IllegalStateException("LitePal.initialize was not called");
        return sHelper.getWritableDatabase();
    }

    public static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    /** The stored fields of a row class: non-static, non-transient, of a column type. */
    public static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != Object.class && c != org.litepal.crud.DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * A field of any other type gets no column and is neither stored nor read back, so a
     * java.util.Date field is dropped, whereas LitePal stores dates.
     */
    static String sqlType(Class<?> t) {
        if (t == String.class) return "text";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "real";
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "integer";
        }
        return null;
    }

    private static String createTable(Class<?> c) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(c))
                .append(" (id integer primary key autoincrement");
        for (Field f : columns(c)) {
            String col = f.getName().toLowerCase();
            if (!col.equals("id")) sb.append(", ").append(col).append(' ').append(sqlType(f.getType()));
        }
        return sb.append(')').toString();
    }
}
