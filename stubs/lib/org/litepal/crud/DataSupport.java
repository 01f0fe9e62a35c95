// Stand-in for the LitePal ORM library (org.litepal, not served): the base class of the row
// classes, with the static queries and the instance save/update calls the project makes.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    /** The id of this object's row, 0 while it is not saved. */
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = new ClusterQuery().order("id desc").limit(1).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    /** sql[0] is the statement, the rest are its ? arguments. */
    public static Cursor findBySQL(String... sql) {
        return LitePal.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        return LitePal.getDatabase().delete(LitePal.tableName(modelClass), where, args);
    }

    /** Inserts this object, or writes it over its row when it was saved or found before. */
    public synchronized boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        // Only the object's own column fields are written. LitePal's save also stores the
        // associations a row class declares to other mapped classes, which this stub never
        // records.
        ContentValues values = values();
        if (isSaved() && db.update(LitePal.tableName(getClass()), values, "id=?",
                new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(LitePal.tableName(getClass()), null, values);
        if (id == -1) return false;
        setId(id);
        return true;
    }

    /** Updates the rows that match the conditions with this object, or saves it when none does. */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        List<? extends DataSupport> found = where(conditions).find(getClass());
        if (found.isEmpty()) return save();
        for (DataSupport row : found) {
            baseObjId = row.baseObjId;
            save();
        }
        setId(found.get(0).baseObjId);
        return true;
    }

    /** Writes this object's values over the row with the given id. */
    public int update(long id) {
        // Every column is written, including nulls, zeros and false. LitePal's update(id) instead
        // skips fields that hold their type's default value unless setToDefault names them.
        return LitePal.getDatabase().update(LitePal.tableName(getClass()), values(), "id=?",
                new String[]{String.valueOf(id)});
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : LitePal.columns(getClass())) {
                String col = f.getName().toLowerCase();
                if (col.equals("id")) continue;
                Object v = f.get(this);
                if (v == null) cv.putNull(col);
                else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) cv.put(col, ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(col, ((Number) v).longValue());
                else cv.put(col, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    void setId(long id) {
        baseObjId = id;
        try {
            for (Field f : LitePal.columns(getClass())) {
                if (!f.getName().equalsIgnoreCase("id")) continue;
                if (f.getType() == int.class || f.getType() == Integer.class) f.set(this, (int) id);
                else if (f.getType() == long.class || f.getType() == Long.class) f.set(this, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> List<T> read(Cursor cursor, Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<Field> fields = LitePal.columns(modelClass);
            while (cursor.moveToNext()) {
                T row = ctor.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName().toLowerCase());
                    if (i < 0 || cursor.isNull(i)) continue;
                    f.set(row, column(cursor, i, f.getType()));
                }
                ((DataSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object column(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }
}
