/*
 * Checks WelcomeAct's launch rules. The first launch stores a flag and the launch time in
 * settings. The splash then starts MainAct and finishes after more than 1300 and at most 1500 ms
 * of main-looper time. A later launch keeps the first stored time. A stored first time older than
 * fifteen days makes the splash toast and finish without starting MainAct.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.act.WelcomeAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchStoresItsTimeAndOpensMainAfterTheSplash() throws Exception {
        WelcomeAct welcome = (WelcomeAct) host.launch();
        assertTrue(host.settings.getBooleanProperties("settings_first_enter_app", false));
        long first = Long.parseLong(host.settings.getStringProperties("settings_first_enter_app_time", ""));
        // The stored time is epoch milliseconds kept as a string, so it must lie within a minute
        // of the current clock.
        assertTrue(Math.abs(System.currentTimeMillis() - first) < 60000);

        // Nothing has started after 1300 ms, but MainAct has started 200 ms later, which bounds
        // the splash delay to (1300, 1500] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The second launch turns the first-launch flag off but must not overwrite the time stored
        // by the first launch.
        host.launch();
        assertFalse(host.settings.getBooleanProperties("settings_first_enter_app", true));
        assertEquals(first, Long.parseLong(host.settings.getStringProperties("settings_first_enter_app_time", "")));
    }

    @Test
    public void pastFifteenDaysTheSplashToastsAndFinishesWithoutMain() throws Exception {
        // 16 × 24 × 60 × 60 × 1000 = 1,382,400,000 ms, one day past the fifteen-day limit.
        long sixteenDays = 16L * 24 * 60 * 60 * 1000;
        host.settings.putStringProperties("settings_first_enter_app_time", "" + (System.currentTimeMillis() - sixteenDays));
        WelcomeAct welcome = (WelcomeAct) host.launch();
        AppHost.settle(2);
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals("Please check the debug version ... ", ShadowToast.getTextOfLatestToast());
    }
}
