/*
 * Posts a visitor's question as an HTML-formatted message to a fixed web endpoint and reports the
 * outcome as a numeric code. askQuestion starts a StartAskAQuestion task. That task's
 * doInBackground builds the message, calls NetworkHelper.post and hands the resulting code to the
 * Context, which must implement GetInternetDataCallBack.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;

public class QAByMail {
    private final Context context;
    private final GetInternetDataCallBack parentFunction;

    public QAByMail(Context input_context) {
        context = input_context;
        // The cast throws ClassCastException at construction if the Context does not implement
        // GetInternetDataCallBack.
        parentFunction = (GetInternetDataCallBack) context;
    }

    /**
     * The list needs at least five entries, read in order as name, address, phone, email and
     * question. Fewer entries raise IndexOutOfBoundsException inside the task, before its try
     * block starts.
     */
    public void askQuestion(ArrayList<String> input_params) {
        StartAskAQuestion task = new StartAskAQuestion(input_params);
        task.execute();
    }

    public void nslog(String s) {
        if (s != null)
            Log.d(this.getClass().getSimpleName(), s);
    }

    private static String htmlText(String s) {
        // String.valueOf turns null into the text "null" before encoding, so a missing field never
        // throws here.
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    private class StartAskAQuestion extends AsyncTask<Void, Void, Void> {
        ArrayList<String> input;

        public StartAskAQuestion(ArrayList<String> input_params) {
            input = input_params;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://push01.example:11905/APNSupporter/sendMessageToSomeone");
            String memo =
                    "姓名：" + htmlText(input.get(0)) + "<br>" +
                            "地址：" + htmlText(input.get(1)) + "<br>" +
                            "手機/電話:" + htmlText(input.get(2)) + "<br>" +
                            "郵件:" + htmlText(input.get(3)) + "<br>" +
                            "諮詢內容：" + htmlText(input.get(4)) + "<br>";

            params.getParams().put("memo", memo);
            params.getParams().put("title", "來自App的詢問");
            params.getParams().put("hospitalID", "52");
            params.setTag(101);
            try {
                TaskReturn tr = NetworkHelper.post(params);
                // A 200 reply containing "Goood" gives 52019 and any other 200 reply gives 52014.
                // A non-200 status gives 52013, and an exception also gives 52014. The callback is
                // invoked from doInBackground itself.
                if (tr.getResponseCode() == 200) {
                    if (tr.getResponseMessage().indexOf("Goood") > -1) {
                        parentFunction.getMessageFromSubClass(52019);
                    } else {
                        parentFunction.getMessageFromSubClass(52014);
                    }
                } else {
                    parentFunction.getMessageFromSubClass(52013);
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
                parentFunction.getMessageFromSubClass(52014);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
        }
    }
}
