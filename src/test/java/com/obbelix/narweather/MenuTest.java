/*
 * Exercises MainAct's left drawer, its four menu entries and the city manager page behind the
 * first entry. setUp starts MainAct before every test. open, answer, act and add are shared steps:
 * they click a menu row, fill and confirm the latest dialog's text field, pick from a row's
 * long-press menu, and add a city through the manager's picker. The manager test relies on the
 * three users saved on first start and on their stored order.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.db.UserProperty;
import com.rallanix.expand.views.CircleBackground;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MenuTest extends AppTest {

    private MainAct main;
    private ListView menu;

    @Before
    public void setUp() throws Exception {
        main = host.startMain();
        menu = (ListView) main.findViewById(R.id.menu_list_view);
    }

    /**
     * Opens the page of this menu entry.
     */
    public static void open(MainAct main, int entry) throws Exception {
        // The row is taken from the list's laid-out children, and the position and id passed are
        // both the entry index.
        ListView menu = (ListView) main.findViewById(R.id.menu_list_view);
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        AppHost.settle(1);
    }

    @Test
    public void theBurgerTogglesTheDrawerWhoseEntriesOpenTheirPages() throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.m_drawerlayout);
        View burger = main.findViewById(R.id.i_am_left_button);
        burger.performClick();
        // The drawer is checked only after the frames have carried its slide on.
        frames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        burger.performClick();
        frames(main.getWindow().getDecorView());
        // Closing is checked with isDrawerVisible, which stays true while any part of the drawer
        // is on screen, so this passes only once the slide has ended.
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));

        assertEquals(4, menu.getChildCount());
        assertEquals("城市管理", AppHost.text(menu.getChildAt(0), R.id.text));
        assertEquals("关于我们", AppHost.text(menu.getChildAt(3), R.id.text));
        // On first start only the first entry's icon carries the circle background; opening the
        // manager clears it.
        assertTrue(menu.getChildAt(0).findViewById(R.id.icon).getBackground() instanceof CircleBackground);
        assertNull(menu.getChildAt(1).findViewById(R.id.icon).getBackground());

        // Each entry's page is recognised by one view found on it, listed in the same order as the
        // entries 0 to 3.
        int[] pages = {R.id.manager_list, R.id.remind_switch_1, R.id.feedback_input, R.id.about_version};
        for (int entry = 0; entry < 4; entry++) {
            open(main, entry);
            assertTrue(main.findViewById(pages[entry]).isShown());
            assertFalse(main.findViewById(R.id.my_view_pager).isShown());
            // Back from a page returns to the pager, while back from the pager itself finishes the
            // activity.
            main.onBackPressed();
            AppHost.settle(1);
            assertTrue(main.findViewById(R.id.my_view_pager).isShown());
        }
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Draws frames, which move the drawer's slide on.
     */
    private static void frames(View view) {
        // Draws into an offscreen bitmap the size of the decor view. 60 frames at 16 ms each move
        // the main looper on by 960 ms.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            view.draw(canvas);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /**
     * The latest dialog's custom view must be an EditText; the name is typed there and confirmed
     * with the positive button.
     */
    private static void answer(String nickName) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(nickName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void act(ListView list, int position, int action) throws Exception {
        // Calls the long-click listener directly with no item view. The menu action index then
        // chooses: 0 renames, 1 moves the city up one place, 2 deletes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        AppHost.settle(1);
    }

    private void add(String city, String nickName) throws Exception {
        main.findViewById(R.id.manager_add).performClick();
        ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // indexOf gives -1 for a label that is not listed, so the city must appear in the picker's
        // items.
        cities.clickOnItem(Arrays.asList(cities.getItems()).indexOf(city));
        answer(nickName);
        AppHost.settle(3);
    }

    @Test
    public void theManagerAddsRenamesMovesDeletesAndShowsCities() throws Exception {
        open(main, 0);
        // Opening the manager hides the main page's dot and clears the first entry's circle.
        assertEquals(View.GONE, main.findViewById(R.id.circle_point).getVisibility());
        assertNull(menu.getChildAt(0).findViewById(R.id.icon).getBackground());
        ViewPager pager = (ViewPager) main.findViewById(R.id.my_view_pager);
        ListView list = (ListView) main.findViewById(R.id.manager_list);
        assertEquals(3, list.getAdapter().getCount());

        // An empty nickname is accepted, and the pager gains a fourth page.
        add("朝阳", "");
        assertEquals(4, pager.getAdapter().getCount());
        // 广州 is already saved, so the add is refused with the exists toast and the list stays at
        // four.
        add("广州", "又一个");
        assertEquals(main.getString(R.string.manager_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getAdapter().getCount());

        act(list, 3, 0);
        answer("公司");
        AppHost.settle(1);
        assertEquals("公司", UserProperty.getInstance(host.app).queryUser("朝阳").mNickName);

        // Moving 朝阳 from position 3 puts it at position 2 in the stored order.
        act(list, 3, 1);
        assertEquals("朝阳", UserProperty.getInstance(host.app).queryAllUsers().get(2).getLocation());
        // Clicking row 2 returns to the pager on that city's page, titled with its new nickname.
        list.performItemClick(null, 2, 2);
        AppHost.settle(1);
        assertTrue(pager.isShown());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("公司", AppHost.text(AppHost.page(main, "朝阳"), R.id.title_text));

        open(main, 0);
        // Deleting 上海 at row 1 removes both its user and its page, leaving three pages.
        act(list, 1, 2);
        assertNull(UserProperty.getInstance(host.app).queryUser("上海"));
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(AppHost.page(main, "上海"));
    }
}
