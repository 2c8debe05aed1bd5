/*
 * Static helpers that send GET, form POST and multipart upload requests through CustomHttpClient
 * and turn the response bodies into strings. Each request method returns the response only on HTTP
 * 200 and otherwise aborts the request and throws; the retry wrappers call GET or POST up to three
 * times, and the string helpers build on those wrappers. Once an HttpCache is set through
 * setHttpCache, the cached GET and POST string helpers check it before going to the network and
 * store fresh bodies afterwards. Every failure reaches the caller as a plain Exception; the
 * original cause is printed, not chained.
 */
package com.melvilio.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class RequestUtil{

	/**
	 * 编码
	 */
	public static final String CHARSET = HTTP.UTF_8;
	
	/**
	 * 重试次数
	 */
	private static final int retryCount = 3;
	
	/**
	 * 缓存实例
	 */
	private static HttpCache httpCache;
	
	/**
	 * 
	 * doGet:Http Get请求. 返回Http请求响应对象.
	 * 
	 * @param url
	 * @return
	 * @throws Exception HttpResponse
	 *
	 */
	public static HttpResponse doGet(String url) throws Exception {
		// The request is created outside the try block so that the catch block can still abort it.
		HttpGet request = new HttpGet(url);
		try {
			// Fixed value of 10 * 1000 passed as the timeout, whereas the upload methods let the
			// caller choose it.
			HttpClient client = CustomHttpClient.getHttpClient(10 * 1000);
			HttpResponse response = client.execute(request);
			// Only status 200 counts as success; any other code, including other 2xx codes, leads
			// to an abort and a throw.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return response;
			} else {
				request.abort();
				// This throw is caught by the catch below and replaced, so callers always see the
				// 网络异常 message instead.
				throw new Exception("请求不成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Runs both for network errors and for the non-200 throw above, so a request that got
			// a non-200 response is aborted twice.
			request.abort();
			throw new Exception("网络异常");
		}
	}
	
	/**
	 * 
	 * doPost:Http Post请求. 返回Http请求响应对象.<br/>
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception HttpResponse
	 *
	 */
	@SuppressWarnings("rawtypes")
	public static HttpResponse doPost(String url, Map params) throws Exception {
		// Same flow as doGet: fixed timeout, success only on 200, and every failure rethrown as
		// 网络异常.
		HttpPost request = new HttpPost(url);
		try {
			HttpClient client = CustomHttpClient.getHttpClient(10 * 1000);
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Because the map is raw, each key and value is cast to String when read, so a
			// non-String entry throws ClassCastException, which the catch turns into 网络异常.
			Iterator iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				postParameters.add(new BasicNameValuePair(key, value));
				// key 是参数名称
				// value是参数值
			}
			// The pairs are sent as a URL-encoded form body encoded with CHARSET; an empty map
			// sends an empty form.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, CHARSET);
			request.setEntity(formEntity);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return response;
			} else {
				request.abort();
				// The status code is added to this message, but the catch below still replaces it
				// with 网络异常.
				throw new Exception("请求不成功" + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.abort();
			throw new Exception("网络异常");
		}
	}
	
	/**
	 * 
	 * upload:(上传文件).<br/>
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @param timeout
	 * @return
	 * @throws Exception HttpResponse
	 */
	public static HttpResponse upload(String url, Map<String, String> params, Map<String, File> files, int timeout) throws Exception {
		HttpPost request = new HttpPost(url);
		try {
			// Unlike doGet and doPost, the timeout comes from the caller.
			HttpClient client = CustomHttpClient.getHttpClient(timeout);
			
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
			// 设置普通参数  
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();  
			while (iter.hasNext()) {  
				Map.Entry<String, String> entry = iter.next();  
				String key = entry.getKey();  
				String value = entry.getValue();  
				// Text parts are encoded as UTF-8, and each one is named by its map key.
				StringBody sitem = new StringBody(value,Charset.forName(HTTP.UTF_8));
				mpEntity.addPart(key, sitem);
			}  
	
			// 设置二进制参数  
			Iterator<Map.Entry<String, File>> fileIter = files.entrySet().iterator();  
			while (fileIter.hasNext()) {  
				Map.Entry<String, File> entry = fileIter.next();  
				String key = entry.getKey();  
				File file = entry.getValue();  
				// Each file becomes a part named by its map key; params and files must both be
				// non-null, and an empty map simply adds no parts.
				FileBody fitem = new FileBody(file);  
				mpEntity.addPart(key, fitem);  
			}  
	
			request.setEntity(mpEntity);// 一个读取request的Stream方法  
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return response;
			} else {
				request.abort();
				throw new Exception("请求不成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.abort();
			throw new Exception("网络异常");
		}
	}
	
	/**
	 * 
	 * upload:(上传文件.带进度). <br/>
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @param listener
	 * @param timeout
	 * @return
	 * @throws Exception HttpResponse
	 */
	public static HttpResponse upload(String url, Map<String, String> params, Map<String, File> files, CustomMultipartEntity.ProgressListener listener, int timeout) throws Exception {
		// Same as the other upload, except that the listener is handed to CustomMultipartEntity
		// along with the multipart mode.
		HttpPost request = new HttpPost(url);
		
		try {
			HttpClient client = CustomHttpClient.getHttpClient(timeout);
			CustomMultipartEntity mpEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, listener);  
			// 设置普通参数  
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();  
			while (iter.hasNext()) {  
				Map.Entry<String, String> entry = iter.next();  
				String key = entry.getKey();  
				String value = entry.getValue();  
				StringBody sitem = new StringBody(value,Charset.forName(HTTP.UTF_8));
				mpEntity.addPart(key, sitem);
			}
			// 设置二进制参数  
			Iterator<Map.Entry<String, File>> fileIter = files.entrySet().iterator();  
			while (fileIter.hasNext()) {  
				Map.Entry<String, File> entry = fileIter.next();  
				String key = entry.getKey();  
				File file = entry.getValue();  
				FileBody fitem = new FileBody(file);  
				mpEntity.addPart(key, fitem);  
			}  
	
			request.setEntity(mpEntity);// 一个读取request的Stream方法  
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return response;
			} else {
				request.abort();
				throw new Exception("请求不成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.abort();
			throw new Exception("网络异常");
		}
	}
	
	/**
	 * 
	 * doGetWithRetry:Get请求添加重连机制. 返回请求的响应对象.<br/>
	 * 
	 * @param url
	 * @return
	 * @throws Exception HttpResponse
	 *
	 */
	public static HttpResponse doGetWithRetry(String url) throws Exception {
		// With retryCount 3, failures on attempts 1 and 2 are swallowed and attempt 3 throws 连接失败;
		// the attempts run back to back with no pause between them.
		int count = 0;
		while (count < retryCount) {
			count++;
			try {
				return doGet(url);
			} catch (Exception e) {
				if (count >= retryCount) {
					throw new Exception("连接失败");
				}
			}
		}
		// Reached only if the loop never runs, which would need retryCount below 1.
		return null;
	}
	
	/**
	 * 
	 * doPostWithRetry:(Post请求添加重连机制. 返回请求的响应对象.<br/>
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception HttpResponse
	 *
	 */
	@SuppressWarnings("rawtypes")
	public static HttpResponse doPostWithRetry(String url, Map params) throws Exception {
		int count = 0;
		// A local copy of retryCount, so this wrapper behaves exactly like doGetWithRetry.
		int retry = retryCount;
		while (count < retry) {
			count++;
			try {
				return doPost(url, params);
			} catch (Exception e) {
				if (count >= retry) {
					throw new Exception("连接失败");
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * getResponseStringNoCache:(获取Get请求返回的字符串.<br/>
	 * 
	 * @param url
	 * @return
	 * @throws Exception String
	 *
	 */
	public static String getResponseStringNoCache(String url) throws Exception{
		// Goes straight to the network and never reads or writes httpCache, even when one is set.
		HttpResponse response = doGetWithRetry(url);
        return convertStreamToString(response.getEntity().getContent());
	}
	
	/**
	 * 
	 * getResponseString:(获取Get请求返回的字符串.).<br/>
	 * 
	 * @param url
	 * @return
	 * @throws Exception String
	 *
	 */
	public static String getResponseString(String url) throws Exception{
		String data = null;
		// A cache hit returns the stored body without any network call.
		if(httpCache!=null){
			data = httpCache.get(url);
			if(data!=null){
				return data;
			}
		}
		// Reached on a cache miss or when no cache is set; the new body is then stored under the
		// bare URL.
		HttpResponse response = doGetWithRetry(url);
        data = convertStreamToString(response.getEntity().getContent());
        if(httpCache!=null){
        	httpCache.put(url, data);
        }
        return data;
	}
	
	/**
	 * 
	 * postResponseStringNoCache:(获得Post请求返回的字符串).
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception String
	 *
	 */
	public static String postResponseStringNoCache(String url, Map<String, String> params) throws Exception {
		HttpResponse response = doPostWithRetry(url, params);
        return convertStreamToString(response.getEntity().getContent());
	}
	
	/**
	 * 
	 * postResponseString:(获得Post请求返回的字符串).<br/>
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception String
	 *
	 */
	public static String postResponseString(String url, Map<String, String> params) throws Exception {
		String data = null;
		if(httpCache!=null){
			// The cache key is built from the sorted params, so params must be non-null whenever a
			// cache is set, and the same URL with different parameters is cached separately.
			data = httpCache.get(url, params);
			if(data!=null){
				return data;
			}
		}
		HttpResponse response = doPostWithRetry(url, params);
        data = convertStreamToString(response.getEntity().getContent());
        if(httpCache!=null){
        	// Stored through the params overload, so only postResponseString can find this entry
        	// again; a plain get on the URL will not.
        	httpCache.put(url, params, data);
        }
        return data;
	}
	
	/**
	 * 
	 * uploadResponseString:(获取文件上传请求返回的字符串).<br/>
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @param timeout
	 * @return
	 * @throws Exception String
	 */
	public static String uploadResponseString(String url, Map<String, String> params, Map<String, File> files, int timeout) throws Exception {
		// Upload results are never cached, whether or not httpCache is set.
		HttpResponse response = upload(url, params, files,  timeout);
        return convertStreamToString(response.getEntity().getContent());
	}
	
	/**
	 * 
	 * uploadProgressResponseString:(获取文件上传请求返回的字符串.带进度).<br/>
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @param listener
	 * @param timeout
	 * @return
	 * @throws Exception String
	 */
	public static String uploadProgressResponseString(String url, Map<String, String> params, Map<String, File> files, CustomMultipartEntity.ProgressListener listener, int timeout) throws Exception {
		HttpResponse response = upload(url, params, files, listener, timeout);
        return convertStreamToString(response.getEntity().getContent());
	}
	
	/**
	 * 
	 * convertStreamToString:流转字符串.<br/>
	 * 
	 * @param is
	 * @return
	 * @throws Exception String
	 *
	 */
	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = null;
		try {
			// No charset is passed, so the body is decoded with the platform default charset
			// rather than CHARSET.
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer("");
			String line = null;
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				// Every line gets the system line separator appended, so the result always ends
				// with one and any original CR LF endings are normalised.
				sb.append(line + NL);
			}
			// The reader is closed here on success and again in finally, which covers a read that
			// fails part-way; closing it a second time has no effect.
			reader.close();
			return sb.toString();
		} finally {
			if (reader != null) {
				reader.close();
				reader = null;
			}
		}
	}

	/**
	 * 
	 * setHttpCache:(设置缓存实例).<br/>
	 * 
	 * @param httpCache void
	 *
	 */
	public static void setHttpCache(HttpCache httpCache) {
		// Shared by all callers because the field is static; passing null turns caching off for
		// the cached helpers.
		RequestUtil.httpCache = httpCache;
	}
}
