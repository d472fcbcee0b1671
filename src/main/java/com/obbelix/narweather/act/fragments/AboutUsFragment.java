/*
 * Builds the about page. It inflates the layout, paints it with the time-of-day colour at once,
 * shows the version name, and starts an update check whenever the update view is tapped.
 */
package com.obbelix.narweather.act.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.narweather.R;
import com.obbelix.narweather.utils.MUtils;
import com.obbelix.narweather.utils.UMengUpdateUtils;

/**
 * The app's name and version, and an update check on demand.
 */
public class AboutUsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned to the inherited mRootView so that setRootViewBackgroundColor, which does
        // nothing while it is null, can paint it on the next line.
        mRootView = (ViewGroup) inflater.inflate(R.layout.about_layout, container, false);
        setRootViewBackgroundColor(MUtils.getBackgroundColorFromTime(mActivity), false);
        String version;
        try {
            // When the package info lookup throws, the unknown string is shown in place of the
            // version.
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = getString(R.string.i_am_unknow);
        }
        ((TextView) mRootView.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        mRootView.findViewById(R.id.about_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new checker is built on each tap rather than kept between taps.
                new UMengUpdateUtils(mActivity).check(true);
            }
        });
        return mRootView;
    }
}
