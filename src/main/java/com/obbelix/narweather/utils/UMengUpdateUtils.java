/*
 * Runs one update check through the update agent and reacts on its callback: a newer version opens
 * a dialog naming it, and otherwise a toast appears only for a manual check, so passing false
 * keeps the check silent unless there is an update.
 */
package com.obbelix.narweather.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.obbelix.narweather.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * Asks the update service for a newer version: a dialog names one; none gives a toast only when
 * the user asked.
 */
public class UMengUpdateUtils {

    private final Context mContext;

    public UMengUpdateUtils(Context context) {
        mContext = context;
    }

    public void check(final boolean manual) {
        UmengUpdateAgent.update(mContext, new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse response) {
                // Every status other than Yes, failures included, falls through to the manual
                // branch.
                if (status == UpdateStatus.Yes) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.update_title)
                            .setMessage(mContext.getString(R.string.update_new_version, response.version))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else if (manual) {
                    Toast.makeText(mContext, R.string.update_none, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
