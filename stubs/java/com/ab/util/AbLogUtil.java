// Stand-in for the AndBase library's AbLogUtil: error lines to android.util.Log, tagged with
// the given tag or the calling context's class name.
package com.ab.util;

import android.content.Context;
import android.util.Log;

public class AbLogUtil {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(Context context, String message) {
        e(context.getClass().getSimpleName(), message);
    }
}
