// Stand-in for the AndBase library's AbSharedUtil: ints in its own SharedPreferences file
// "ab_share" (the app stores screen_width there).
package com.ab.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AbSharedUtil {

    private static final String SHARED_PATH = "ab_share";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    /** The stored int, 0 when none is stored. */
    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }
}
