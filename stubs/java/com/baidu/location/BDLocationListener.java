// Stand-in for Baidu location's BDLocationListener: receives the positions a LocationClient finds.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
