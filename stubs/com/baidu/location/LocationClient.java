// Stand-in for the Baidu location SDK's client (a device's location service). Its fix comes from
// the system property "baidu.location.fix": "type,province,city,district", such as
// "161,北京市,北京市,海淀区" (type 161 a network fix, 62 a failure). Once started it reports that
// fix to its listeners once on the main thread, as with no scan span set, unless stopped first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    BDLocation location = readFix();
                    for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }

    private static BDLocation readFix() {
        String[] parts = System.getProperty("baidu.location.fix", "62").split(",", -1);
        BDLocation location = new BDLocation();
        location.mLocType = Integer.parseInt(parts[0].trim());
        location.mProvince = parts.length > 1 ? parts[1] : null;
        location.mCity = parts.length > 2 ? parts[2] : null;
        location.mDistrict = parts.length > 3 ? parts[3] : null;
        return location;
    }
}
