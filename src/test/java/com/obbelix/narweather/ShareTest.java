/*
 * Checks MainAct's round share button. With storage, a click writes a screenshot of the current
 * city's page and shows one share dialog. That dialog's share button hides its panel and starts a
 * chooser for a PNG send. The panel returns once the chooser's result comes back. Without external
 * storage, the button only toasts and shows no dialog.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.utils.MUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Runs on a 360dp by 900dp screen, which gives the page a fixed size to capture.
 */
@Config(qualifiers = "w360dp-h900dp")
public class ShareTest extends AppTest {

    private MainAct main;

    @Before
    public void setUp() throws Exception {
        main = host.startMain();
    }

    @Test
    public void theRoundButtonSharesTheScreenshotOfThePage() throws Exception {
        View fab = main.findViewById(R.id.fab);
        fab.performClick();
        // A second click still leaves a single shown dialog, as the dialog count below checks.
        fab.performClick();
        AppHost.settle(1);
        // The screenshot path comes from the city name, and a length above zero shows the file was
        // written.
        File png = new File(MUtils.getScreenShotPath("海淀"));
        assertTrue(png.length() > 0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.share_button).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.share_panel).getVisibility());
        // The share is started for a result with request code 1, and the send intent is wrapped in
        // EXTRA_INTENT, the form a chooser takes.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream URI must end with the screenshot's own file name.
        assertEquals(png.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Feeding RESULT_OK back for that intent brings the panel back into view.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_panel).getVisibility());
    }

    @Test
    public void withoutStorageThereIsNoScreenshot() throws Exception {
        // With storage reported as removed, the click gives only the SD-path toast and no dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main.findViewById(R.id.fab).performClick();
        AppHost.settle(1);
        assertEquals(main.getString(R.string.i_am_sd_path), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
