package com.dradetor.mobile.register.common.libary;

import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * HTTP calls of the register screens. params go out form-encoded (UTF-8), header entries as
 * request headers. The answer comes back with its status, its body (UTF-8, lines joined with
 * "\n"), the first Set-Cookie as sent (null when none) and the tag of the params.
 */
public class NetworkHelper extends com.dradetor.mobile.library.network.NetworkHelper {

    /**
     * GET; non-empty params are appended as a query string.
     */
    public static TaskReturn get(TaskParams taskParams) throws IOException {
        String urlString = taskParams.getUrlString();
        String query = formEncode(taskParams.getParams());
        if (query.length() > 0) {
            urlString += (urlString.indexOf("?") > -1 ? "&" : "?") + query;
        }
        return toTaskReturn(taskParams, openConnection(urlString, "GET", taskParams.getHeader(), null, true), false);
    }

    public static TaskReturn post(TaskParams taskParams) throws IOException {
        return toTaskReturn(taskParams, openConnection(taskParams.getUrlString(), "POST", taskParams.getHeader(),
                formEncode(taskParams.getParams()), true), false);
    }

    /**
     * POST without following redirects. On a redirect the message is the Location header (the path
     * the page moved to), otherwise the body.
     */
    public static TaskReturn postAndGet302(TaskParams taskParams) throws IOException {
        return toTaskReturn(taskParams, openConnection(taskParams.getUrlString(), "POST", taskParams.getHeader(),
                formEncode(taskParams.getParams()), false), true);
    }

    /**
     * post, reported to the listener. With isAsync the call runs on its own thread and the
     * listener is called there; otherwise it runs on the calling thread.
     */
    public static void sendPostRequest(final TaskParams taskParams, boolean isAsync, final HttpCallbackListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TaskReturn taskReturn;
                try {
                    taskReturn = post(taskParams);
                } catch (Exception e) {
                    if (listener != null) listener.onError(e);
                    return;
                }
                if (listener != null) listener.onFinish(taskReturn);
            }
        };
        if (isAsync) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    private static TaskReturn toTaskReturn(TaskParams taskParams, HttpURLConnection connection, boolean locationOnRedirect) throws IOException {
        try {
            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(taskParams.getTag());
            int responseCode = connection.getResponseCode();
            taskReturn.setResponseCode(responseCode);
            taskReturn.setCookieString(firstHeader(connection, "Set-Cookie"));
            if (locationOnRedirect && responseCode >= 300 && responseCode < 400) {
                taskReturn.setResponseMessage(connection.getHeaderField("Location"));
            } else {
                taskReturn.setResponseMessage(readBody(connection));
            }
            return taskReturn;
        } finally {
            connection.disconnect();
        }
    }
}
