/*
 * Posts the fields map to the URL in the first task parameter through
 * RequestUtil.postResponseString. It then reports to a Handler with message 0 and the shaped
 * reply, or empty message 1 on a null result. The map is held by reference from construction until
 * the background step reads it, so the caller's edits made before then are what RequestUtil
 * receives.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

import java.util.HashMap;

public class DoPostCacheHandlerTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    private HashMap<String, String> fields;
    private int type;

    public DoPostCacheHandlerTask(Handler handler, HashMap<String, String> fields, int type) {
        this.handler = handler;
        this.fields = fields;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // Only params[0] is read, and any extra parameters are ignored.
            result = RequestUtil.postResponseString(params[0], fields);
        } catch (Exception e) {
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
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = o;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(1);
        }
    }
}
