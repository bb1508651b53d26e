// Stand-in for Baidu location's LocationClient: start() takes Android's
// LocationManager last known location (GPS, else network) and, when there is one, hands it to
// the registered listeners on the main thread. With a scan span of 1000 ms or more, start()
// repeats that every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private void deliver() {
        Location location = lastKnown(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return;
        }
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private Location lastKnown(String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // No location permission: no position to give.
            return null;
        } catch (IllegalArgumentException e) {
            // This device has no such provider.
            return null;
        }
    }
}
