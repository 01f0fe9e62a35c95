/*
 * Wraps the "bracelet" SharedPreferences file. Each typed put goes through putObject, which
 * serializes the value with Java serialization and stores it as a Base64 string. Each typed get
 * decodes the value with getObject and checks its type. bracelet() hands out one shared instance
 * tied to the current application context.
 */
package com.lanvano.health.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanvano.health.android.utils.ActivityCollectorUtils;

import org.litepal.LitePalApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key/value store of the band settings, kept across restarts. Every value is stored as a
 * serialized object, so a key read with another type than it was written with gives the default.
 */
public class Settings {

    private static final String NAME = "bracelet";
    private static Settings bracelet;

    private final SharedPreferences prefs;
    private final Context context;

    private Settings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the LitePal application context and falls back to ActivityCollectorUtils. The instance
     * is rebuilt whenever its stored context differs from the current one.
     */
    public static synchronized Settings bracelet() {
        Context context = LitePalApplication.getContext();
        if (context == null) context = ActivityCollectorUtils.getContext();
        if (bracelet == null || bracelet.context != context) bracelet = new Settings(context);
        return bracelet;
    }

    public String getString(String key, String def) {
        Object value = getObject(key);
        // A missing key, an undecodable value or a value of another type all return def. For
        // example, after putInt(k, 5), getString(k, "x") returns "x".
        return value instanceof String ? (String) value : def;
    }

    public void putString(String key, String value) {
        putObject(key, value);
    }

    public int getInt(String key, int def) {
        Object value = getObject(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    public void putInt(String key, int value) {
        putObject(key, value);
    }

    public void putLong(String key, long value) {
        putObject(key, value);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = getObject(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** The stored object, or null when the key is absent. */
    public Object getObject(String key) {
        String text = prefs.getString(key, null);
        if (text == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putObject(String key, Object value) {
        // Storing null removes the key, so a later get returns the default.
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A value that is not Serializable fails either the cast or the write, and is reported
            // as an IllegalArgumentException naming the key.
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            throw new IllegalArgumentException("not serializable: " + key, e);
        }
        // apply writes to disk in the background, but this SharedPreferences sees the new value
        // immediately.
        prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
