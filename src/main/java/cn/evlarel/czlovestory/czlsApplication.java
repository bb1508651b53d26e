/*
 * Sets up process-wide state when the app starts. onCreate fills the static Global context and
 * inflater, optionally overrides Global.serverPath from a system property, and saves the screen
 * size to shared preferences. It then creates the image loader and a location client whose
 * listener saves each fix, and starts the push and chat SDKs. Activities register through
 * addActivity and removeActivity so that finishActivitys can close them all together.
 */
package cn.evlarel.czlovestory;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.jpush.android.api.JPushInterface;

import com.ab.image.AbImageLoader;
import com.ab.util.AbSharedUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * The application: process-wide state (Global), the open screens, the image loader, the
 * location client and the outside services.
 */
public class czlsApplication extends Application {

    /** The setting that points the app at its server (a system property). */
    public static final String SERVER_PATH_PROPERTY = "czls.serverPath";

    public LocationClient mLocationClient;
    private List<Activity> activityList = new LinkedList<Activity>();
    private AbImageLoader mLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        Global.mContext = getApplicationContext();
        Global.mInflater = LayoutInflater.from(this);
        // When the property is unset, the existing Global.serverPath value is kept as the default.
        Global.serverPath = System.getProperty(SERVER_PATH_PROPERTY, Global.serverPath);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width and height are saved in pixels under the Global keys for screens that read them
        // back later.
        AbSharedUtil.putInt(this, Global.KEY_SCREEN_WIDTH, dm.widthPixels);
        AbSharedUtil.putInt(this, Global.KEY_SCREEN_HEIGHT, dm.heightPixels);

        mLoader = AbImageLoader.getInstance(this);

        mLocationClient = new LocationClient(this);
        // Each fix saves latitude and longitude as strings; nothing here starts the client, only
        // creates it and registers the listener.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                SharedPrefsUtil.putValue(Global.mContext, "pref_location_latitude", String.valueOf(location.getLatitude()));
                SharedPrefsUtil.putValue(Global.mContext, "pref_location_longitude", String.valueOf(location.getLongitude()));
            }
        });

        JPushInterface.init(this);
        EMClient.getInstance().init(this, new EMOptions());
    }

    public AbImageLoader getLoader() {
        return mLoader;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** Finishes every open screen that registered itself. */
    public void finishActivitys() {
        // The loop runs over a copy, so the list can change during it (for example through
        // removeActivity) without a ConcurrentModificationException. clear then drops any entries
        // that remain.
        for (Activity activity : new LinkedList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
