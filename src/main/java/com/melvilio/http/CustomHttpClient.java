package com.melvilio.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds the HTTP client the request helpers use.
 */
public class CustomHttpClient {

	/**
	 * Returns a client whose connect, socket-read and connection-pool waits all end after
	 * timeout milliseconds.
	 */
	public static HttpClient getHttpClient(int timeout) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(timeout)
				.setSocketTimeout(timeout)
				.setConnectionRequestTimeout(timeout)
				.build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
