/*
 * Fetches the first task parameter with RequestUtil.getResponseStringNoCache and otherwise follows
 * DoGetCacheHandlerTask. The string is shaped by type into a map, a list or itself, and the
 * Handler gets message 0 with that object, or empty message 1 when nothing came back.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

public class DoGetHandlerTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    private int type;

    public DoGetHandlerTask(Handler handler, int type) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            result = RequestUtil.getResponseStringNoCache(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (null != result) {
            Object o = null;
            // Malformed JSON does not reach the null branch, because JsonUtil catches parse errors
            // and returns an empty or partly filled map or list.
            switch (type) {
                case JsonUtil.JSON_TO_MAP:
                    o = JsonUtil.parseJSON2Map(result);
                    break;
                case JsonUtil.JSON_TO_LIST:
                    o = JsonUtil.parseJSON2List(result);
                    break;
                case JsonUtil.STRING:
                    o = result;
                    break;
            }
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = o;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(1);
        }
    }
}
