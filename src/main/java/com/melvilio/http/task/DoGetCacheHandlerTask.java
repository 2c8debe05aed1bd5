/*
 * Fetches the URL given as the task's first parameter through RequestUtil.getResponseString and
 * reports to a Handler. Message what 0 carries the reply shaped by type; empty message 1 signals a
 * null reply or a thrown exception.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

/**
 * 通过GET（带缓存）获取数据并把结果传给handler
 */
public class DoGetCacheHandlerTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    private int type;

    public DoGetCacheHandlerTask(Handler handler, int type) {
        this.handler = handler;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // An empty params array throws inside this try, so it also ends as a null result and
            // message 1.
            result = RequestUtil.getResponseString(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (null != result) {
            Object o = null;
            // Type 2, or any value other than 0, 1 and 3, leaves o null, yet message 0 is still
            // sent with a null obj.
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
