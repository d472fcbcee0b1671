// Stand-in for the Baidu location SDK: the listener of fixes.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
