// Stand-in for the AndBase library's AbActivity: a FragmentActivity whose setAbContentView
// shows just the given layout (every layout of this app carries its own title bar).
package com.ab.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class AbActivity extends FragmentActivity {

    public void setAbContentView(int layoutResID) {
        setContentView(layoutResID);
    }

    public void setAbContentView(View contentView) {
        setContentView(contentView);
    }
}
