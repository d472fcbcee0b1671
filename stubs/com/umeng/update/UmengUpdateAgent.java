// Stand-in for the Umeng update service. The newest version that the service holds is the system
// property "umeng.update.version" (none: no version is held). A check compares it with the app's
// versionName, number by number, and answers on the main thread's next turn.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    public static void update(Context context, final UmengUpdateListener listener) {
        final String held = System.getProperty("umeng.update.version");
        String own;
        try {
            own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            own = "0";
        }
        final boolean newer = held != null && compare(held, own) > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(newer ? UpdateStatus.Yes : UpdateStatus.No,
                        newer ? new UpdateResponse(held) : null);
            }
        });
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
