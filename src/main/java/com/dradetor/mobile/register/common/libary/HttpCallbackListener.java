package com.dradetor.mobile.register.common.libary;

import com.dradetor.mobile.register.common.libary.data.TaskReturn;

/**
 * Result of NetworkHelper.sendPostRequest. Called on the worker thread.
 */
public interface HttpCallbackListener {

    void onFinish(TaskReturn taskReturn);

    void onError(Exception e);
}
