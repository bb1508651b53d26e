// Stand-in for the AndBase library's AbViewUtil: pixel/dip conversion by the display density.
package com.ab.util;

import android.content.Context;

public class AbViewUtil {

    public static float px2dip(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().density;
    }
}
