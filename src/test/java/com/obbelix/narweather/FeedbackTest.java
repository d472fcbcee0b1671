/*
 * Drives MainAct's feedback page through the drawer menu. It sends two messages and one blank
 * message, which is refused with a toast. It checks that the sent messages survive leaving and
 * reopening the page. It then adds a developer reply through Conversation and checks that the
 * reply reaches the list, the message flag in settings, the menu icon and the main page's dot.
 * Reopening the page must clear all of these again.
 */
package com.obbelix.narweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obbelix.narweather.act.MainAct;
import com.rallanix.expand.views.CircleBackground;
import com.umeng.fb.model.Conversation;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {

    /**
     * Fills the input and presses send, so the page itself decides whether the text is accepted.
     */
    private static void send(MainAct main, String text) {
        ((EditText) main.findViewById(R.id.feedback_input)).setText(text);
        main.findViewById(R.id.feedback_send).performClick();
    }

    @Test
    public void messagesAreSentAndAReplyLightsTheDots() throws Exception {
        MainAct main = host.startMain();
        // the manager dot and its back point are cleared, so the main page's dot now tells of messages
        MenuTest.open(main, 0);
        main.onBackPressed();
        MenuTest.open(main, 2);
        ListView list = (ListView) main.findViewById(R.id.feedback_list);
        send(main, "你好");
        // A message of only spaces is refused: it raises the empty-feedback toast, and the list
        // later holds just the two real messages.
        send(main, "  ");
        assertEquals(main.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        send(main, "再见");
        main.onBackPressed();
        AppHost.settle(1);
        MenuTest.open(main, 2);
        assertEquals(2, list.getAdapter().getCount());
        // Own messages are listed with the 我： prefix, in the order they were sent.
        assertEquals("我：你好", list.getAdapter().getItem(0));
        assertEquals("我：再见", list.getAdapter().getItem(1));

        // The reply is listed after the own messages with a 回复： prefix, so it takes position 2.
        Conversation.addDevReply(host.app, "谢谢");
        AppHost.settle(11);
        assertTrue(host.settings.getBooleanProperties("settings_i_message_point", false));
        assertEquals("回复：谢谢", list.getAdapter().getItem(2));
        ListView menu = (ListView) main.findViewById(R.id.menu_list_view);
        assertTrue(menu.getChildAt(2).findViewById(R.id.icon).getBackground() instanceof CircleBackground);
        assertEquals(View.VISIBLE, main.findViewById(R.id.circle_point).getVisibility());

        // Reopening the page clears both the message flag and the back-point flag, and removes the
        // circle background from the feedback entry's icon.
        main.onBackPressed();
        MenuTest.open(main, 2);
        assertFalse(host.settings.getBooleanProperties("settings_i_message_point", true));
        assertFalse(host.settings.getBooleanProperties("settings_i_am_back_point2", true));
        assertEquals(null, menu.getChildAt(2).findViewById(R.id.icon).getBackground());
    }
}
