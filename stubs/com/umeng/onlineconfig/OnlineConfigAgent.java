// Stand-in for the Umeng online config service. The config that the service holds is the JSON
// object in the system property "umeng.online.config" (none: no config is sent).
// updateOnlineConfig fetches it on the main thread's next turn and hands it to the listener.
package com.umeng.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();

    private JSONObject mConfig = new JSONObject();
    private UmengOnlineConfigureListener mListener;

    public static OnlineConfigAgent getInstance() {
        return sInstance;
    }

    public void updateOnlineConfig(Context context) {
        final String held = System.getProperty("umeng.online.config");
        if (held == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mConfig = new JSONObject(held);
                } catch (JSONException e) {
                    return;
                }
                if (mListener != null) {
                    mListener.onDataReceived(mConfig);
                }
            }
        });
    }

    public void setDebugMode(boolean debug) {
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        mListener = listener;
    }

    public void removeOnlineConfigListener() {
        mListener = null;
    }

    public String getConfigParams(Context context, String key) {
        return mConfig.optString(key, "");
    }
}
