package cn.evlarel.czlovestory.activity.other;

import android.app.Activity;

/**
 * Base of the screens that need no AndBase features (the splash).
 */
public class BaseActivity extends Activity {
}
