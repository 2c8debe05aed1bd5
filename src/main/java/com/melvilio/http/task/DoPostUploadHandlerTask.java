/*
 * Sends fields and files to the URL in the first task parameter through
 * RequestUtil.uploadResponseString with the given timeout, with no progress reporting. It then
 * hands the reply to a Handler: message 0 with obj as a map, list or string according to type, or
 * empty message 1 when the result is null.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 含有post字段和文件传输
 */
public class DoPostUploadHandlerTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    private HashMap<String, String> fields;
    private HashMap<String, File> files;
    private int timeout;
    private int type;

    public DoPostUploadHandlerTask(Handler handler, HashMap<String, String> fields, HashMap<String, File> files, int timeout, int type) {
        this.handler = handler;
        this.fields = fields;
        this.files = files;
        this.timeout = timeout;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // Both maps are read here, at execution time, not copied at construction, so edits
            // made to them before this point are included.
            result = RequestUtil.uploadResponseString(params[0], fields, files, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Callers tell outcomes apart only by what. 0 means a reply arrived, even if parsing
        // yielded an empty map, and 1 means none did.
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
