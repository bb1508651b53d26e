// Stand-in for xUtils 2's ViewUtils: inject fills fields marked @ViewInject; this app's code
// marks none, so there is nothing to fill.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

    public static void inject(Activity activity) {
        // No field of this app carries @ViewInject.
    }
}
