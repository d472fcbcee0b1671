/*
 * Keeps the default feedback conversation in step: create fetches it and starts a main-thread loop
 * that syncs and reposts itself, and destroy stops the loop. When a sync delivers developer
 * replies, two settings flags are set to true. create must run before getReplyList or sendReply,
 * which use the conversation it sets.
 */
package com.obbelix.narweather.utils;

import android.os.Handler;
import android.os.Looper;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.db.SettingsProperty;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.util.List;

/**
 * The feedback conversation, synced every few seconds while MainAct lives. A sync that brings a
 * reply lights the menu's and the main page's message dots.
 */
public class UMConversationManager {

    private static final long SYNC_INTERVAL = 10000;

    private final MainAct mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Conversation mConversation;

    private final Conversation.SyncListener mSyncListener = new Conversation.SyncListener() {
        @Override
        public void onReceiveDevReply(List<Conversation.Reply> replies) {
            // An empty reply list leaves both flags as they are; this listener only ever turns
            // them on.
            if (!replies.isEmpty()) {
                SettingsProperty settings = SettingsProperty.getInstance(mActivity);
                settings.putBooleanProperties("settings_i_message_point", true);
                settings.putBooleanProperties("settings_i_am_back_point2", true);
            }
        }

        @Override
        public void onSendUserReply(List<Conversation.Reply> replies) {
        }
    };

    private final Runnable mSync = new Runnable() {
        @Override
        public void run() {
            sync();
            // Reposting after each sync repeats it every SYNC_INTERVAL milliseconds, ten seconds,
            // until destroy removes the pending run.
            mHandler.postDelayed(this, SYNC_INTERVAL);
        }
    };

    public UMConversationManager(MainAct activity) {
        mActivity = activity;
    }

    public void create() {
        mConversation = new FeedbackAgent(mActivity).getDefaultConversation();
        mHandler.post(mSync);
    }

    public void destroy() {
        mHandler.removeCallbacks(mSync);
    }

    public List<Conversation.Reply> getReplyList() {
        return mConversation.getReplyList();
    }

    public void sendReply(String content) {
        mConversation.addUserReply(content);
        // Syncs at once rather than waiting up to ten seconds for the loop.
        sync();
    }

    private void sync() {
        mConversation.sync(mSyncListener);
    }
}
