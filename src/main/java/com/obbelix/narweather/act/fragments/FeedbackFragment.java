/*
 * Shows the conversation held by MainAct's conversation manager in a plain list. Each reply is
 * formatted with either the developer string or the user string. Sending passes the trimmed text
 * to the manager, clears the field and redraws. The list is also rebuilt when the page is shown
 * again and on every change MainAct passes on.
 */
package com.obbelix.narweather.act.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.obbelix.narweather.R;
import com.obbelix.narweather.utils.MUtils;
import com.umeng.fb.model.Conversation;

/**
 * The feedback conversation: the user's messages and the replies, and a field to write more.
 */
public class FeedbackFragment extends BaseFragment {

    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.feedback_layout, container, false);
        setRootViewBackgroundColor(MUtils.getBackgroundColorFromTime(mActivity), false);
        // Stays null until the view exists, which refresh checks before filling it.
        mAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1);
        ((ListView) mRootView.findViewById(R.id.feedback_list)).setAdapter(mAdapter);
        mInput = (EditText) mRootView.findViewById(R.id.feedback_input);
        mRootView.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString().trim();
                // Blank or whitespace-only text is refused with a toast, and nothing is sent.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(mActivity, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                } else {
                    mActivity.getUMConversationManager().sendReply(text);
                    mInput.setText("");
                    // Reloads the list so the reply just sent appears in it.
                    refresh();
                }
            }
        });
        refresh();
        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden and shown keeps its view without a new onCreateView, so the
        // list is reloaded here when it becomes visible.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Any forwarded change rebuilds the list, whichever URI it names.
        refresh();
    }

    private void refresh() {
        // onChange can arrive before onCreateView has made the adapter; in that case there is
        // nothing to fill.
        if (mAdapter != null) {
            // Cleared and refilled from the manager's full list, so nothing is duplicated.
            mAdapter.clear();
            for (Conversation.Reply reply : mActivity.getUMConversationManager().getReplyList()) {
                // Any reply whose type is not the developer type is shown as the user's.
                mAdapter.add(getString(Conversation.Reply.TYPE_DEV_REPLY.equals(reply.type)
                        ? R.string.feedback_dev : R.string.feedback_me, reply.content));
            }
        }
    }
}
