/*
 * Base for managers that fetch server data. getDataFromServer wraps the caller's callback and
 * request in a BaseHandler, passes that handler to a new BaseTask, and queues the task on the
 * ThreadPoolManager instance obtained at construction.
 */
package com.pelmedex.impression.net;

import android.content.Context;

public class BaseManager {

    protected final String TAG = this.getClass().getSimpleName();

    private ThreadPoolManager threadPoolManager;

    /**
     * 读取数据的回调接口
     */
    public interface DataCallback<T> {
        public void processData(T result, boolean success);
    }

    public BaseManager() {

        threadPoolManager = ThreadPoolManager.getInstance();
    }

    protected void getDataFromServer(Context mContext, RequestVo reqVo, DataCallback<?> callBack) {

        BaseHandler mHandler = new BaseHandler(mContext, callBack, reqVo);

        BaseTask taskThread = new BaseTask(mContext, reqVo, mHandler);

        threadPoolManager.addTask(taskThread);
    }
}
