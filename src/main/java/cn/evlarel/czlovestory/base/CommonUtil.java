/*
 * Static helpers for request signing, screen changes, tap throttling, dp conversion and day
 * comparison, plus one instance method that needs the Activity given to the constructor.
 * sortingParams builds the signature string and hashes it with md5. The three gotoActivity
 * variants all go through gotoActivityWithDataForResult, with -1 standing for no result.
 * isFastDoubleClick keeps its last time in a static field shared by every caller.
 */
package cn.evlarel.czlovestory.base;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Helpers shared by the screens: request signing, screen changes, click and date checks.
 */
public class CommonUtil {

    /**
     * Being static, it is shared by every screen, so a tap on one screen counts against a tap on
     * another within 500 ms.
     */
    private static long lastClickTime;
    private Activity activity;

    public CommonUtil(Activity activity) {
        this.activity = activity;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0..255, so each byte becomes exactly two hex digits, e.g. byte -1
                // becomes 255, which prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The checked exceptions from getInstance and getBytes are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /** The request signature: MD5 of the parameters as key=value pairs joined by '&', in key order. */
    public static String sortingParams(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // For example, {b=2, a=1} gives "a=1&b=2". A null value is appended as the text
            // "null".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(sb.toString());
    }

    public static void gotoActivity(Activity from, Class<?> to, boolean finishCaller) {
        gotoActivityWithDataForResult(from, to, null, -1, finishCaller);
    }

    public static void gotoActivityForResult(Activity from, Class<?> to, int requestCode, boolean finishCaller) {
        gotoActivityWithDataForResult(from, to, null, requestCode, finishCaller);
    }

    public static void gotoActivityWithData(Activity from, Class<?> to, Bundle data, boolean finishCaller) {
        gotoActivityWithDataForResult(from, to, data, -1, finishCaller);
    }

    public static void gotoActivityWithDataForResult(Activity from, Class<?> to, Bundle data,
            int requestCode, boolean finishCaller) {
        Intent intent = new Intent(from, to);
        if (data != null) {
            intent.putExtras(data);
        }
        // A negative requestCode makes this behave like startActivity, with no result delivered
        // back.
        from.startActivityForResult(intent, requestCode);
        if (finishCaller) {
            // Runs after the start, so the caller leaves the back stack once the next screen is
            // launched.
            from.finish();
        }
    }

    /** True when called again within half a second of the last call. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Calls at 1000 and 1400 ms give 400 < 500, which is true. The time is updated on every
        // call, so a steady stream of quick taps keeps returning true.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values, e.g. 3dp at density 1.5 gives 4.5 +
        // 0.5, which truncates to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether two server times ("yyyy-MM-dd ...") fall on the same day. */
    public static boolean isToday(String date, String now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads only the leading "yyyy-MM-dd" and ignores the rest, and reformatting
            // compares just the calendar day. Unparseable input gives false.
            return format.format(format.parse(date)).equals(format.format(format.parse(now)));
        } catch (ParseException e) {
            return false;
        }
    }

    public boolean isOpenNetWork() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which returns false.
        return info != null && info.isConnected();
    }
}
