/*
 * Checks UserProperty and the settings store directly, then checks that a settings write reaches a
 * running MainAct. Users are read back sorted by mOrder, and in this case users with equal orders
 * keep their insert order. A second insert of a saved location is refused. Settings return the
 * given default until a key is written, and again after it is removed.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.UserProperty;

import org.junit.Test;

import java.util.List;

public class StoreTest extends AppTest {

    /**
     * Builds a user whose nickname is its location followed by 那, so each user's origin can be
     * checked later.
     */
    private static MyUserBean user(String location, int order) {
        MyUserBean bean = new MyUserBean(location);
        bean.mNickName = location + "那";
        bean.mOrder = order;
        return bean;
    }

    @Test
    public void usersKeepTheirOrderAndALocationIsSavedOnce() {
        UserProperty users = UserProperty.getInstance(host.app);
        assertTrue(users.insertUser(user("上海", 2)));
        assertTrue(users.insertUser(user("北京", 1)));
        // 广州 has the same order 2 as 上海 and is read back after it.
        assertTrue(users.insertUser(user("广州", 2)));
        // The second 上海 insert returns false, and the first insert's nickname 上海那 is kept.
        assertFalse(users.insertUser(user("上海", 3)));
        List<MyUserBean> all = users.queryAllUsers();
        assertEquals("北京", all.get(0).getLocation());
        assertEquals("上海", all.get(1).getLocation());
        assertEquals("广州", all.get(2).getLocation());
        assertEquals("上海那", users.queryUser("上海").mNickName);
        // Deleting the user taken from the query makes a later lookup by that location return
        // null.
        assertTrue(users.deleteUser(all.get(1)));
        assertEquals(null, users.queryUser("上海"));

        // checkHasEntry turns true only after a put, and removeProperties makes the default come
        // back.
        assertFalse(host.settings.checkHasEntry("a"));
        assertTrue(host.settings.getBooleanProperties("a", true));
        host.settings.putBooleanProperties("a", false);
        assertTrue(host.settings.checkHasEntry("a"));
        assertFalse(host.settings.getBooleanProperties("a", true));
        host.settings.removeProperties("a");
        assertEquals("none", host.settings.getStringProperties("a", "none"));
    }

    @Test
    public void aSettingsWriteReachesTheMainPage() throws Exception {
        MainAct main = host.startMain();
        View point = main.findViewById(R.id.circle_point);
        // Writing the back-point flag while the page is open toggles the circle dot both ways
        // without reopening anything.
        host.settings.putBooleanProperties("settings_i_am_back_point1", false);
        AppHost.settle(1);
        assertEquals(View.GONE, point.getVisibility());
        host.settings.putBooleanProperties("settings_i_am_back_point1", true);
        AppHost.settle(1);
        assertEquals(View.VISIBLE, point.getVisibility());
    }
}
