// Stand-in for the Umeng feedback service's push part: it records which page shows the
// conversation; replies arrive by syncing (com.umeng.fb.FeedbackAgent).
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

    private static FeedbackPush sInstance;

    private Class<?> mFeedbackClass;

    public static synchronized FeedbackPush getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FeedbackPush();
        }
        return sInstance;
    }

    public void init(Class<?> feedbackClass, boolean enable) {
        mFeedbackClass = enable ? feedbackClass : null;
    }
}
