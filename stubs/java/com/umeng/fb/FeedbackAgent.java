/*
 * Stand-in for the Umeng feedback SDK: FeedbackAgent. There is no feedback server: sync() only
 * remembers when it ran, and startFeedbackActivity() opens the plain ConversationActivity.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

    private final Context mContext;
    private long mLastSyncTime;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        mLastSyncTime = System.currentTimeMillis();
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
