/*
 * Posts the fields map to the URL in the first task parameter through
 * RequestUtil.postResponseStringNoCache. Apart from that call it matches DoPostCacheHandlerTask:
 * it turns the reply into a map, list or plain string and hands it to the Handler.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

import java.util.HashMap;

/**
 * 通过POST（不带缓存）提交字段并把结果传给handler
 */
public class DoPostHandlerTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    private HashMap<String, String> fields;
    private int type;

    public DoPostHandlerTask(Handler handler, HashMap<String, String> fields, int type) {
        this.handler = handler;
        this.fields = fields;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            result = RequestUtil.postResponseStringNoCache(params[0], fields);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the Handler learns of a failure only as
            // empty message 1, with no error detail.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (null != result) {
            Object o = null;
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
            // obtainMessage binds the message to this handler, so sendMessage delivers it to the
            // same Handler's handleMessage.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = o;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(1);
        }
    }
}
