/*
 * Checks the update flow on the main activity. After a start with no newer version, no dialog or
 * toast appears and the online config value is logged; a manual check from the about page gives
 * the no-update toast, and once a version is set in a property it gives a dialog instead. The
 * second test expects the quiet check at start to show that dialog by itself.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.obbelix.narweather.act.MainAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTest {

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        System.setProperty("umeng.online.config", "{\"Test\":\"on\"}");
        MainAct main = host.startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(ShadowLog.getLogsForTag("narweather").stream().anyMatch(l -> l.msg.endsWith("Online config: on")));

        MenuTest.open(main, 3);
        assertEquals("版本 1.0", ((TextView) main.findViewById(R.id.about_version)).getText().toString());
        main.findViewById(R.id.about_update).performClick();
        AppHost.settle(1);
        assertEquals(main.getString(R.string.update_none), ShadowToast.getTextOfLatestToast());

        // Only this property differs between the toast above and the dialog below.
        System.setProperty("umeng.update.version", "1.1");
        main.findViewById(R.id.about_update).performClick();
        AppHost.settle(1);
        assertEquals("新版本 1.1 可以更新了", dialogMessage());
    }

    @Test
    public void theQuietCheckAtStartShowsANewerVersion() throws Exception {
        System.setProperty("umeng.update.version", "2.0");
        host.startMain();
        assertEquals("新版本 2.0 可以更新了", dialogMessage());
    }
}
