/*
 * Uploads fields and files to the URL in the first task parameter while a ProgressDialog shows the
 * percentage sent, then reports to a Handler as the other tasks do. The dialog is shown in
 * onPreExecute and dismissed in onPostExecute before the message goes out. Progress starts at the
 * listener built in the constructor, which RequestUtil.uploadProgressResponseString receives. It
 * passes through publishProgress into onProgressUpdate, which sets the dialog's progress.
 */
package com.melvilio.http.task;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.CustomMultipartEntity;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 上传post字段和文件，带有进度条对话框
 */
public class DoPostProgressUploadHandlerTask extends AsyncTask<String, Integer, String> {

    private Handler handler;
    private HashMap<String, String> fields;
    private HashMap<String, File> files;
    private int type;
    private ProgressDialog dialog;
    /**
     * The byte count treated as 100 percent. The listener reads the constructor argument, which
     * holds the same value.
     */
    private long totalSize;
    private CustomMultipartEntity.ProgressListener listener; //监听
    private int timeout;



    public DoPostProgressUploadHandlerTask(Handler handler,HashMap<String, String> fields, HashMap<String, File> files, ProgressDialog dialog, long totalSize, int timeout,int type) {
        this.handler = handler;
        this.fields = fields;
        this.files = files;
        this.dialog = dialog;
        this.totalSize = totalSize;
        this.timeout=timeout;
        this.type = type;
        listener = new CustomMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                System.out.println("publish progress:" + (int) (num / (float) totalSize * 100));
                // Percent is num over totalSize, scaled and truncated: 500 of 2000 bytes gives
                // (int)(0.25 * 100) = 25. Float division stops integer truncation to 0 before
                // scaling.
                publishProgress((int) ((num / (float) totalSize) * 100));
            }
        };
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            result = RequestUtil.uploadProgressResponseString(params[0], fields, files, listener,timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The isShowing check skips dismiss when the dialog is already closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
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


    @Override
    protected void onProgressUpdate(Integer... values) {
        System.out.println(values[0]);
        // values[0] is the percent the listener published, which matches the ProgressDialog
        // default maximum of 100.
        dialog.setProgress(values[0]);
    }
}
