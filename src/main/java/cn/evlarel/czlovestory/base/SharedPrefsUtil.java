/*
 * Wraps one private preferences file with String and int getters and setters and a clear. Each put
 * commits synchronously, so the value is on disk when the call returns.
 */
package cn.evlarel.czlovestory.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences: the login fields, the Met counters and the cached ad URL.
 */
public class SharedPrefsUtil {

    private static final String PREFS_NAME = "czls_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * A key must be read with the type it was written with; reading a String key here throws
     * ClassCastException.
     */
    public static int getValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /**
     * Removes every key in this file, including userId and isRealName.
     */
    public static void clearValue(Context context) {
        prefs(context).edit().clear().commit();
    }
}
