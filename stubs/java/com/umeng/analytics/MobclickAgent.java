// Stand-in for Umeng analytics' MobclickAgent: no analytics service here, so page starts and
// ends are not recorded anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
