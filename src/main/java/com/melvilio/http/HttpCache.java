/*
 * Keeps response strings in a Hashtable keyed by URL, while a LinkedList records insertion order
 * so the oldest key is evicted once the count passes a limit. Entries with parameters are keyed by
 * a canonical string built from the URL and sorted parameters, so a get must use the same overload
 * as the put that stored the value.
 */
package com.melvilio.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class HttpCache {
	// 最大缓存数
	private static int CACHE_LIMIT;

	private LinkedList<String> history; // 缓存历史List
	private Hashtable<String, String> cache; // 缓存Map

	public HttpCache(int maxSize) {
		CACHE_LIMIT = maxSize;
		history = new LinkedList<String>();
		cache = new Hashtable<String, String>();
	}

	public void put(String url, String data) {
		history.add(url);
		// With limit 2, putting u1, u2 and then u3 evicts u1; a URL put twice takes two history
		// slots.
		if (history.size() > CACHE_LIMIT) {
			String old_url = history.poll();
			cache.remove(old_url);
		}
		cache.put(url, data);
	}

	public void put(String url, Map<String, String> params, String data) {
		String cacheUrl = postUrl(url, params);
		history.add(cacheUrl);
		if (history.size() > CACHE_LIMIT) {
			String old_url = history.poll();
			cache.remove(old_url);
		}
		cache.put(cacheUrl, data);
	}

	public String get(String url) {
		return cache.get(url);
	}

	public String get(String url, Map<String, String> params) {
		String cacheUrl = postUrl(url, params);
		return cache.get(cacheUrl);
	}

	public void remove(String url) {
		cache.remove(url);
	}

	public void remove(String url, HashMap<String, String> params) {
		cache.remove(postUrl(url, params));
	}

	public void clear() {
		history.clear();
		cache.clear();
	}

	public void setCacheLimit(int maxSize) {
		CACHE_LIMIT = maxSize;
	}

	/**
	 * Sorting makes parameter order irrelevant: url with {b=2, a=1} gives url?a=1&b=2& with the
	 * trailing ampersand kept; params must be non-null.
	 */
	private String postUrl(String url, Map<String, String> params) {
		Set<String> keySet = params.keySet();
		Iterator<String> keyIter = keySet.iterator();
		String[] keys = new String[keySet.size()];
		int index = 0;
		while (keyIter.hasNext()) {
			keys[index++] = keyIter.next();
		}
		Arrays.sort(keys);
		StringBuffer queryStr = new StringBuffer(url + "?");
		for (int i = 0; i < keys.length; i++) {
			queryStr.append(keys[i] + "=" + params.get(keys[i]) + "&");
		}
		return queryStr.toString();
	}
}
