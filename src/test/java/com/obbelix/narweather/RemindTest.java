/*
 * Checks the three ways a reminder opens AlermAct: tapping the bottom toast, a daily alarm set by
 * the first reminder switch, and a push message handled by MyPushIntentService. Each intent must
 * name AlermAct and carry the city, a which extra of 1 and an isClick flag. The flag is true only
 * for the tap.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.obbelix.narweather.act.AlermAct;
import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.act.alerm.MyPushIntentService;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class RemindTest extends AppTest {

    private MainAct main;

    @Before
    public void setUp() throws Exception {
        main = host.startMain();
    }

    private static void assertOpensAlerm(Intent intent, String city, boolean isClick) {
        assertEquals(AlermAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(city, intent.getStringExtra("city"));
        assertEquals(1, intent.getIntExtra("which", 0));
        // The default given for isClick is the opposite of the expected value, so a missing extra
        // fails the check.
        assertEquals(isClick, intent.getBooleanExtra("isClick", !isClick));
    }

    @Test
    public void remindersBottomToastAndPushOpenAlermAct() throws Exception {
        main.findViewById(R.id.toast_text).performClick();
        Intent clicked = shadowOf(main).getNextStartedActivity();
        assertOpensAlerm(clicked, "海淀", true);
        // The tap also hides the bottom toast layout.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_toast_layout).getVisibility());
        // Robolectric records the started activity without launching it, so AlermAct is built from
        // the captured intent; its content then shows 海淀's temperature.
        AlermAct alerm = Robolectric.buildActivity(AlermAct.class, clicked).setup().get();
        AppHost.settle(2);
        assertEquals("2", AppHost.text(alerm.findViewById(R.id.alerm_content), R.id.temperature_number));

        MenuTest.open(main, 1);
        // Checking the switch schedules a repeating alarm with a one-day interval, whose pending
        // intent opens AlermAct for the default city with isClick false. Unchecking the switch
        // cancels it, leaving no alarm scheduled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ((CompoundButton) main.findViewById(R.id.remind_switch_1)).setChecked(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertOpensAlerm(shadowOf(alarm.operation).getSavedIntent(), "海淀", false);
        ((CompoundButton) main.findViewById(R.id.remind_switch_1)).setChecked(false);
        assertNull(alarms.getNextScheduledAlarm());

        PushAgent push = PushAgent.getInstance(main);
        // A body naming 上海 targets that city, and an empty object falls back to the default city
        // 海淀. body.length() > 2 tells the two apart because "{}" has length 2.
        for (String body : new String[]{"{\"city\":\"上海\"}", "{}"}) {
            assertTrue(push.deliver(body));
            Intent service = shadowOf(host.app).getNextStartedService();
            // The delivered push starts the service. It is then created and given one start
            // command, with flags 0 and startId 1, which opens AlermAct.
            Robolectric.buildService(MyPushIntentService.class, service).create().startCommand(0, 1);
            assertOpensAlerm(shadowOf(host.app).getNextStartedActivity(), body.length() > 2 ? "上海" : "海淀", false);
        }
    }
}
