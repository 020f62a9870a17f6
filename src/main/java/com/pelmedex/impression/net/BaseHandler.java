/*
 * One handler is built per request with the caller's callback. BaseTask sends its result as
 * msg.obj, and handleMessage passes it on.
 */
package com.pelmedex.impression.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a task's result to its callback on the main thread: processData(result, true), or
 * processData(null, false) when the task got nothing.
 */
public class BaseHandler extends Handler {

    private BaseManager.DataCallback<Object> callBack;

    @SuppressWarnings("unchecked")
    public BaseHandler(Context context, BaseManager.DataCallback<?> callBack, RequestVo reqVo) {
        // The main looper makes callbacks run on the UI thread, whichever thread built the
        // handler.
        super(Looper.getMainLooper());
        // This cast is unchecked. The parser's result type has to match the callback's type, or
        // processData fails at runtime.
        this.callBack = (BaseManager.DataCallback<Object>) callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        callBack.processData(msg.obj, msg.obj != null);
    }
}
