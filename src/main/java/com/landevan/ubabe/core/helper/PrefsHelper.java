/*
 * Static wrappers read and write int, long and String values in the app's private "ubabe"
 * preferences file, opened once through App.getInstance() when the class is first used. Each put
 * ends with apply(), so the next get sees the new value at once while the disk write finishes in
 * the background.
 */
package com.landevan.ubabe.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.landevan.ubabe.core.App;

/**
 * 本地保存偏好设置的工具类
 */
public class PrefsHelper {
    /**
     * Initialized when the class loads, so App.getInstance() must already return the application
     * before any method here is first called.
     */
    private static final SharedPreferences prefs = App.getInstance().getSharedPreferences("ubabe", Context.MODE_PRIVATE);

    private PrefsHelper() {

    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }
}
