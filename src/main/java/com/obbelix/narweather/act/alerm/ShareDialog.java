/*
 * Shows a share panel over an activity for one IamViewItem. The share button hides the panel and
 * opens a chooser for the screenshot file of the item's location, exposed through the app's
 * FileProvider and started on the activity with request code 1. Cancel dismisses the dialog, and
 * showSharePanel makes the panel visible again.
 */
package com.obbelix.narweather.act.alerm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.obbelix.narweather.R;
import com.obbelix.narweather.utils.MUtils;
import com.rallanix.expand.views.IamViewItem;

import java.io.File;

/**
 * Offers the screenshot of an item's city to another app; the panel hides while that app is
 * open and shows again when the user comes back.
 */
public class ShareDialog extends Dialog {

    private final Activity mActivity;
    private final IamViewItem mItem;
    private final View mPanel;

    public ShareDialog(Activity activity, IamViewItem item) {
        super(activity);
        mActivity = activity;
        mItem = item;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog_layout);
        mPanel = findViewById(R.id.share_panel);
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void share() {
        // Hidden first so the panel is gone while the other app runs; the catch makes it visible
        // again when the share can't start.
        mPanel.setVisibility(View.GONE);
        try {
            File file = new File(MUtils.getScreenShotPath(mItem.getLocation()));
            // The authority is the package name plus ".fileprovider". getUriForFile throws when
            // the file lies outside that provider's paths, and the catch then shows the failure
            // toast.
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI for this share without needing a storage
            // permission of its own.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Request code 1 sends the result to the activity's onActivityResult, not to this
            // dialog.
            mActivity.startActivityForResult(Intent.createChooser(send, mActivity.getString(R.string.share_to)), 1);
        } catch (Exception e) {
            e.printStackTrace();
            mPanel.setVisibility(View.VISIBLE);
            Toast.makeText(mActivity, R.string.share_faile, Toast.LENGTH_SHORT).show();
        }
    }

    public void showSharePanel() {
        mPanel.setVisibility(View.VISIBLE);
    }
}
