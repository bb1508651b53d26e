package cn.evlarel.czlovestory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tabs as on a device. Robolectric's own shadows of TabActivity, TabHost and TabSpec only record
 * the tabs; the empty shadows here let the real classes run instead. A device's
 * LocalActivityManager starts each tab's activity through the system, which Robolectric lacks:
 * TabContents starts it with Robolectric, pausing the tab left and resuming the tab shown.
 * Registered in robolectric.properties.
 */
public class RealTabs {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabContents {
        private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
        private ActivityController<? extends Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> tab = tabs.get(id);
            if (tab != current && current != null) {
                current.pause();
            }
            if (tab == null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                tab = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
                tabs.put(id, tab);
            } else if (tab != current) {
                tab.resume();
            }
            current = tab;
            return tab.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return tabs.containsKey(id) ? tabs.get(id).get() : null;
        }
    }
}
