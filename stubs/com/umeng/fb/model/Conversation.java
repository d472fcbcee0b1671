// Stand-in for the Umeng feedback service's conversation. The service's copy is the file
// umeng_feedback.json in the app's files folder: the user's messages and the staff's replies in
// order. A user message is sent, and a staff reply (addDevReply, the staff's side) arrives, on
// the next sync.
package com.umeng.fb.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {

        void onReceiveDevReply(List<Reply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    public static class Reply {

        public static final String TYPE_USER_REPLY = "user_reply";
        public static final String TYPE_DEV_REPLY = "dev_reply";

        public final String content;
        public final String type;

        Reply(String content, String type) {
            this.content = content;
            this.type = type;
        }
    }

    private final File mFile;

    public Conversation(Context context) {
        mFile = new File(context.getFilesDir(), "umeng_feedback.json");
    }

    /**
     * The user's messages and the replies that a sync brought, in order.
     */
    public synchronized List<Reply> getReplyList() {
        List<Reply> list = new ArrayList<>();
        JSONArray all = read();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (Reply.TYPE_USER_REPLY.equals(o.optString("type")) || o.optBoolean("synced")) {
                list.add(new Reply(o.optString("content"), o.optString("type")));
            }
        }
        return list;
    }

    public synchronized void addUserReply(String content) {
        add(content, Reply.TYPE_USER_REPLY);
    }

    /**
     * The staff's side: a reply placed on the service.
     */
    public static void addDevReply(Context context, String content) {
        new Conversation(context).add(content, Reply.TYPE_DEV_REPLY);
    }

    public synchronized void sync(SyncListener listener) {
        JSONArray all = read();
        List<Reply> sent = new ArrayList<>(), received = new ArrayList<>();
        try {
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (!o.optBoolean("synced")) {
                    o.put("synced", true);
                    Reply reply = new Reply(o.optString("content"), o.optString("type"));
                    (Reply.TYPE_USER_REPLY.equals(reply.type) ? sent : received).add(reply);
                }
            }
            write(all);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both listener calls run here on the caller's thread before sync returns, and no network
        // request is made, whereas the Umeng SDK syncs with its server over the network and calls
        // the listener back later.
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(received);
    }

    private synchronized void add(String content, String type) {
        JSONArray all = read();
        try {
            all.put(new JSONObject().put("content", content).put("type", type).put("synced", false));
            write(all);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONArray read() {
        try {
            if (mFile.exists()) {
                byte[] data = new byte[(int) mFile.length()];
                FileInputStream in = new FileInputStream(mFile);
                in.read(data);
                in.close();
                return new JSONArray(new String(data, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    private void write(JSONArray all) throws Exception {
        FileOutputStream out = new FileOutputStream(mFile);
        out.write(all.toString().getBytes("UTF-8"));
        out.close();
    }
}
