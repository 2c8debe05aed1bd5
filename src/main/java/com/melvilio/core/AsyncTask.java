package com.melvilio.core;

/**
 * Base of the framework's HTTP tasks. It is the platform AsyncTask: doInBackground runs on a
 * worker thread, onPreExecute, onProgressUpdate and onPostExecute on the UI thread, and
 * publishProgress hands values from the worker to onProgressUpdate.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
