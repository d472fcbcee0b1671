// Stand-in for the Umeng online config service: the listener of a fetched config.
package com.umeng.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject config);
}
