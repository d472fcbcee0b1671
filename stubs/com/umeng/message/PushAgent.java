// Stand-in for the Umeng push service. A message that the push server sends (deliver) reaches the
// service class given by setPushIntentServiceClass, as the intent extra "body", only while push
// is enabled.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private Class<?> mServiceClass;
    private boolean mEnabled;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        mServiceClass = serviceClass;
    }

    public void enable() {
        mEnabled = true;
    }

    /**
     * The push server's side: delivers a message; false when push is off or has no service.
     */
    public boolean deliver(String body) {
        if (!mEnabled || mServiceClass == null) {
            return false;
        }
        mContext.startService(new Intent(mContext, mServiceClass).putExtra("body", body));
        return true;
    }
}
