/*
 * Gives the app one shared object that turns GET, POST and multipart upload requests into
 * background tasks. Each request method picks a task class (plain, cached or upload) and a result
 * type code, passes the Handler that receives the outcome, and starts the task with the URL. Tasks
 * started through executeOnExecutor share one static pool of three threads, so a fourth concurrent
 * request waits in the pool's queue. The HttpCache built by the constructor is also handed to
 * RequestUtil, and the clear, remove and limit methods here act on that same cache.
 */
package com.melvilio;

import android.app.ProgressDialog;
import android.os.Handler;

import com.melvilio.http.HttpCache;
import com.melvilio.http.RequestUtil;
import com.melvilio.http.task.DoGetCacheHandlerTask;
import com.melvilio.http.task.DoGetHandlerTask;
import com.melvilio.http.task.DoPostCacheHandlerTask;
import com.melvilio.http.task.DoPostHandlerTask;
import com.melvilio.http.task.DoPostProgressUploadHandlerTask;
import com.melvilio.http.task.DoPostUploadHandlerTask;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FinalHttp {
	/**
	 * Lazily created by getInstance: null until the first call, after which every caller gets the
	 * same object.
	 */
	private static FinalHttp finalHttp;
	private HttpCache httpCache;
	/**
	 * Read once, when the class initializes, to size the pool below; the pool does not resize
	 * afterwards.
	 */
	private static int httpThreadCount = 3;// 请求线程数量
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		// Starts at 1, so threads are named FinalHttp #1, #2, #3; the atomic increment keeps names
		// unique if threads are created concurrently.
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread tread = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
			// NORM_PRIORITY is 5, so request threads run at priority 4, one step below
			// normal-priority threads.
			tread.setPriority(Thread.NORM_PRIORITY - 1);
			return tread;
		}
	};

	/**
	 * Static, so it is shared by every task started through executeOnExecutor; built from the
	 * thread count and the factory above.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(httpThreadCount, sThreadFactory);

	private int maxSize = 20;

	/**
	 * Private, so instances only come from getInstance; registering the cache with RequestUtil
	 * here means the static helper and this object share one cache.
	 */
	private FinalHttp() {
		httpCache = new HttpCache(maxSize);
		RequestUtil.setHttpCache(httpCache);
	}

	/**
	 * Synchronized on the class so two threads calling at once cannot both see null and build two
	 * instances with two different caches.
	 */
	public synchronized static FinalHttp getInstance() {
		if(finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		return finalHttp;
	}
	
	// 结果类型: 0 = Map, 1 = List, 3 = String
	public void getMap(String url, Handler handler) {
		DoGetHandlerTask task = new DoGetHandlerTask(handler, 0); 
		task.executeOnExecutor(executor, url);
	}
	
	public void getList(String url, Handler handler) {
		DoGetHandlerTask task = new DoGetHandlerTask(handler, 1); 
		task.executeOnExecutor(executor, url);
	}
	
	public void getString(String url, Handler handler) {
		DoGetHandlerTask task = new DoGetHandlerTask(handler, 3); 
		task.execute(url);
	}
	
	public void getCacheMap(String url, Handler handler) {
		DoGetCacheHandlerTask task = new DoGetCacheHandlerTask(handler, 0); 
		task.executeOnExecutor(executor, url);
	}
	
	public void getCacheList(String url, Handler handler) {
		DoGetCacheHandlerTask task = new DoGetCacheHandlerTask(handler, 1); 
		task.executeOnExecutor(executor, url);
	}
	
	public void getCacheString(String url, Handler handler) {
		DoGetCacheHandlerTask task = new DoGetCacheHandlerTask(handler, 3); 
		task.executeOnExecutor(executor, url);
	}
	
	public void postMap(String url, HashMap<String, String> fields, Handler handler) {
		DoPostHandlerTask task = new DoPostHandlerTask(handler, fields, 0); 
		task.executeOnExecutor(executor, url);
	}
	
	public void postList(String url, HashMap<String, String> fields, Handler handler) {
		DoPostHandlerTask task = new DoPostHandlerTask(handler, fields, 1); 
		task.executeOnExecutor(executor, url);
	}
	
	public void postString(String url, HashMap<String, String> fields, Handler handler) {
		DoPostHandlerTask task = new DoPostHandlerTask(handler, fields, 3); 
		task.executeOnExecutor(executor, url);
	}
	
	public void postCacheMap(String url, HashMap<String, String> fields, Handler handler) {
		DoPostCacheHandlerTask task = new DoPostCacheHandlerTask(handler, fields, 0); 
		task.executeOnExecutor(executor, url);
	}
	
	public void postCacheList(String url, HashMap<String, String> fields, Handler handler) {
		DoPostCacheHandlerTask task = new DoPostCacheHandlerTask(handler, fields, 1); 
		task.executeOnExecutor(executor, url);
	}
	
	public void postCacheString(String url, HashMap<String, String> fields, Handler handler) {
		DoPostCacheHandlerTask task = new DoPostCacheHandlerTask(handler, fields, 3); 
		task.executeOnExecutor(executor, url);
	}
	
	public void uploadMap(String url, HashMap<String, String> fields, HashMap<String, File> files, Handler handler, int connTimeout) {
		DoPostUploadHandlerTask task = new DoPostUploadHandlerTask(handler, fields, files, connTimeout, 0);
		task.executeOnExecutor(executor, url);
	}
	
	public void uploadList(String url, HashMap<String, String> fields, HashMap<String, File> files, Handler handler, int connTimeout) {
		DoPostUploadHandlerTask task = new DoPostUploadHandlerTask(handler, fields, files, connTimeout, 1);
		task.executeOnExecutor(executor, url);
	}
	
	public void uploadString(String url, HashMap<String, String> fields, HashMap<String, File> files, Handler handler, int connTimeout) {
		DoPostUploadHandlerTask task = new DoPostUploadHandlerTask(handler, fields, files, connTimeout, 3);
		task.executeOnExecutor(executor, url);
	}
	
	public void uploadProgressMap(String url, HashMap<String, String> fields, HashMap<String, File> files, Handler handler, ProgressDialog progressDialog, int connTimeout) {
		// Adds up the byte length of every file so the progress task knows the full upload size:
		// files of 1000 and 500 bytes give 1500, and an empty map gives 0.
		long totalSize = 0;
		Set<String> keySet = files.keySet();
		for (Iterator<String> keyIter = keySet.iterator(); keyIter.hasNext();) { 
		    String key = keyIter.next();
		    File file = files.get(key);
		    // A null value in the map throws here; File.length() returns 0 for a path that does
		    // not exist, so a missing file adds nothing.
		    totalSize += file.length();
		}
		DoPostProgressUploadHandlerTask task = new DoPostProgressUploadHandlerTask(handler, fields, files, progressDialog, totalSize, connTimeout, 0);
		task.executeOnExecutor(executor, url);
	}
	
	public void uploadProgressList(String url, HashMap<String, String> fields, HashMap<String, File> files, Handler handler, ProgressDialog progressDialog, int connTimeout) {
		// Same size sum as uploadProgressMap; only the result type code passed to the task
		// differs.
		long totalSize = 0;
		Set<String> keySet = files.keySet();
		for (Iterator<String> keyIter = keySet.iterator(); keyIter.hasNext();) { 
		    String key = keyIter.next();
		    File file = files.get(key);
		    totalSize += file.length();
		}
		DoPostProgressUploadHandlerTask task = new DoPostProgressUploadHandlerTask(handler, fields, files, progressDialog, totalSize, connTimeout, 1);
		task.executeOnExecutor(executor, url);
	}
	
	public void uploadProgressString(String url, HashMap<String, String> fields, HashMap<String, File> files, Handler handler, ProgressDialog progressDialog, int connTimeout) {
		long totalSize = 0;
		Set<String> keySet = files.keySet();
		for (Iterator<String> keyIter = keySet.iterator(); keyIter.hasNext();) { 
		    String key = keyIter.next();
		    File file = files.get(key);
		    totalSize += file.length();
		}
		DoPostProgressUploadHandlerTask task = new DoPostProgressUploadHandlerTask(handler, fields, files, progressDialog, totalSize, connTimeout, 3);
		task.executeOnExecutor(executor, url);
	}
	
	public void clearCache() {
		httpCache.clear();
	}
	
	public void removeCache(String url) {
		httpCache.remove(url);
	}
	
	public void removeCache(String url, HashMap<String, String> fields) {
		httpCache.remove(url, fields);
	}
	
	public void setMaxSize(int maxSize) {
		// A negative value falls back to 20, while 0 and positive values are kept: setMaxSize(-5)
		// stores 20, setMaxSize(0) stores 0, and the stored value then becomes the cache limit.
		this.maxSize = maxSize < 0 ? 20 : maxSize;
		httpCache.setCacheLimit(this.maxSize);
	} 
}
