/*
 * Checks MainAct's weather pages against host.server. Each saved city gets a page filled from its
 * response. A restart with the server stopped shows cached data and a network-error toast. A
 * pull-down refresh shows the loading circle until its request fails, and the old values stay. A
 * city whose request ends in the parse-error toast gets the no-data overlay. Taps on that overlay
 * change the background colour and then add lines from R.array.no_data_eggshells, and a long press
 * resets it.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.UserProperty;
import com.rallanix.expand.views.CircleProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WeatherTest extends AppTest {

    @Test
    public void eachSavedCityHasAPageWithItsWeather() throws Exception {
        MainAct main = host.startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.my_view_pager);
        // There is one page per saved user: 海淀 plus the two cities added on first use.
        assertEquals(3, pager.getAdapter().getCount());
        View page = AppHost.page(main, "海淀");
        assertEquals("我在这儿", AppHost.text(page, R.id.title_text));
        assertEquals("2", AppHost.text(page, R.id.temperature_number));
        assertEquals("多云", AppHost.text(page, R.id.temperature_description));
        assertEquals("120", AppHost.text(page, R.id.air_quality_number));
        assertEquals("3", AppHost.text(page, R.id.air_grade_number));
        assertEquals("今天", AppHost.text(page, R.id.week_1));
        assertEquals("多云", AppHost.text(page, R.id.temperature_1));
        // The trend view is shown alongside the daily rows once data has arrived.
        assertEquals(View.VISIBLE, page.findViewById(R.id.trend_view).getVisibility());

        // The third page belongs to 广州, which is titled with its nickname rather than its
        // location.
        pager.setCurrentItem(2);
        AppHost.settle(1);
        assertEquals("羊城那儿", AppHost.text(AppHost.page(main, "广州"), R.id.title_text));
    }

    @Test
    public void aRestartShowsTheCachedWeatherAndAFailedRequestKeepsIt() throws Exception {
        // The first start fetches and stores the weather. Stopping the server before the second
        // start makes its request fail, so the value 2 there can only come from what was stored.
        host.startMain().finish();
        host.server.stop();
        MainAct main = host.openMain().get();
        assertEquals("2", AppHost.text(AppHost.page(main, "海淀"), R.id.temperature_number));
        assertEquals(main.getString(R.string.i_am_refresh_net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingDownRequestsAgainWithTheCircleShown() throws Exception {
        MainAct main = host.startMain();
        View pager = main.findViewById(R.id.my_view_pager);
        CircleProgressBar circle = (CircleProgressBar) main.findViewById(R.id.progress_loadding);
        assertFalse(circle.isRequesting());
        // The server is stopped first, so the refresh started by the drag is bound to fail.
        host.server.stop();
        // Drags from y 100 to 500 in 10-pixel steps, which is 40 moves, then releases at 500.
        AppHost.touch(pager, MotionEvent.ACTION_DOWN, 100);
        for (int y = 110; y <= 500; y += 10) {
            AppHost.touch(pager, MotionEvent.ACTION_MOVE, y);
        }
        AppHost.touch(pager, MotionEvent.ACTION_UP, 500);
        // The circle is requesting and visible as soon as the finger lifts. It stops after the
        // failed request, and the old temperature stays.
        assertTrue(circle.isRequesting());
        assertEquals(View.VISIBLE, circle.getVisibility());
        AppHost.settle(4);
        assertFalse(circle.isRequesting());
        assertEquals(main.getString(R.string.i_am_refresh_net_error), ShadowToast.getTextOfLatestToast());
        assertEquals("2", AppHost.text(AppHost.page(main, "海淀"), R.id.temperature_number));
    }

    @Test
    public void anUnknownCityShowsTheParseErrorAndTheNoDataOverlay() throws Exception {
        // 西城 is saved before MainAct starts. Its request ends in the analytic-error toast, as the
        // next assertion checks.
        MyUserBean unknown = new MyUserBean("西城");
        unknown.mNickName = "西城";
        UserProperty.getInstance(host.app).insertUser(unknown);
        MainAct main = host.startMain();
        assertEquals(main.getString(R.string.i_am_refresh_analytic_error), ShadowToast.getTextOfLatestToast());

        ViewGroup pager = (ViewGroup) main.findViewById(R.id.my_view_pager);
        // Takes the pager child whose has_data_view is not visible, and falls back to the last
        // child if every one shows data.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.has_data_view).getVisibility() != View.VISIBLE) {
                page = pager.getChildAt(i);
            }
        }
        View first = page.findViewById(R.id.no_data_view_first);
        ViewGroup lines = (ViewGroup) page.findViewById(R.id.no_data_view_second);
        View root = main.findViewById(R.id.main_layout);
        assertEquals(View.VISIBLE, first.getVisibility());

        // taps step the background colours, then add one eggshell line each
        String[] eggshells = main.getResources().getStringArray(R.array.no_data_eggshells);
        // Collects every background colour seen across the taps; at least five distinct ones must
        // appear.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        int taps = 0;
        // Taps go to the first overlay while it is visible and to the lines after it. Each tap
        // adds at most one line, the first line needs at least 14 taps, and 40 taps cap the loop.
        while (lines.getChildCount() < eggshells.length && taps < 40) {
            int shown = lines.getChildCount();
            View target = first.getVisibility() == View.VISIBLE ? first : lines;
            AppHost.touch(target, MotionEvent.ACTION_DOWN, 100);
            AppHost.touch(target, MotionEvent.ACTION_UP, 100);
            AppHost.settle(1);
            taps++;
            colours.add(((ColorDrawable) root.getBackground()).getColor());
            assertTrue(lines.getChildCount() == shown || lines.getChildCount() == shown + 1);
            if (lines.getChildCount() == 1 && shown == 0) {
                assertTrue(taps >= 14);
            }
        }
        assertTrue(colours.size() >= 5);
        // Lines are added in array order, so the first child shows the array's first entry.
        assertEquals(eggshells[0], ((android.widget.TextView) lines.getChildAt(0)).getText().toString());
        // A long press on the lines resets the overlay: the first view is shown again and no lines
        // remain.
        assertTrue(lines.performLongClick());
        AppHost.settle(1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(0, lines.getChildCount());
    }
}
