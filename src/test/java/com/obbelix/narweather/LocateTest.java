/*
 * Checks how the fix in the system property baidu.location.fix becomes the default city. With the
 * host's fix, 海淀 becomes the first saved user, and two more cities are added on first use. A fix
 * is matched by district, then by city, then by province. A failed fix toasts its code and keeps
 * the previous default. A fix with no city toasts and hides the loading circle.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.UserProperty;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LocateTest extends AppTest {

    @Test
    public void theFixMakesTheDefaultPageAndFirstUseAddsTwoCities() throws Exception {
        MainAct main = host.startMain();
        assertEquals("海淀", host.settings.getStringProperties("settings_default_city", ""));
        List<MyUserBean> users = UserProperty.getInstance(host.app).queryAllUsers();
        assertEquals(3, users.size());
        assertEquals("海淀", users.get(0).getLocation());
        // Only the located city is marked as the default, through mDefault set to 1.
        assertEquals(1, users.get(0).mDefault);
        assertEquals("魔都那儿", users.get(1).mNickName);
        assertEquals("广州", users.get(2).getLocation());
        assertEquals("我在这儿", AppHost.text(AppHost.page(main, "海淀"), R.id.title_text));
        assertEquals("2", AppHost.text(AppHost.page(main, "海淀"), R.id.temperature_number));
    }

    /**
     * Sets the fix, runs a MainAct through its whole life so the fix is handled, and returns the
     * default city left in settings.
     */
    private String locate(String fix) throws Exception {
        System.setProperty("baidu.location.fix", fix);
        ActivityController<MainAct> main = host.openMain();
        main.pause().stop().destroy();
        return host.settings.getStringProperties("settings_default_city", "");
    }

    @Test
    public void matchingFallsBackFromDistrictToCityToProvinceAndAFailedFixReachesThePage() throws Exception {
        // 朝阳区 matches by district. 浦东新区 does not, so the city gives 上海. For the fix in 广东省,
        // neither 南山区 nor 深圳市 matches, so the province 广东 is used.
        assertEquals("朝阳", locate("161,北京市,北京市,朝阳区"));
        assertEquals("上海", locate("61,上海市,上海市,浦东新区"));
        assertEquals("广东", locate("66,广东省,深圳市,南山区"));
        // Type 62 with empty names is a failure: the default stays 广东 from the call before, and
        // the code is toasted in two wordings.
        assertEquals("广东", locate("62,,,"));
        assertEquals("Error: 62", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("GPS Location faile, Error code: 62"));
    }

    @Test
    public void aFixWithNoCityTellsTheUserAndEndsTheLoading() throws Exception {
        System.setProperty("baidu.location.fix", "161,,,");
        MainAct main = host.startMain();
        // Polls for up to 20 settles until the no-city toast has been shown; one more settle then
        // lets the loading end.
        for (int i = 0; i < 20 && !ShadowToast.showedToast(main.getString(R.string.i_am_location_no)); i++) {
            AppHost.settle(1);
        }
        AppHost.settle(1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progress_loadding).getVisibility());
    }
}
