/*
 * Turns one timeout into a configured Apache HttpClient. Each call builds a new client with its
 * own connection pool, so separate callers share no pooled connections.
 */
package com.melvilio.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Builds the HTTP client the request helpers use.
 */
public class CustomHttpClient {

	/**
	 * Returns a client whose connect, socket-read and connection-pool waits all end after
	 * timeout milliseconds. The phone's platform keeps old copies of some org.apache.http.conn.ssl
	 * classes, which break the builder's default TLS set-up (SSLConnectionSocketFactory), so the
	 * client is given a plain-HTTP connection manager.
	 */
	public static HttpClient getHttpClient(int timeout) {
		// One value drives all three waits. getHttpClient(15000) gives up after 15 s spent
		// connecting, after 15 s with no data on an open socket, or after 15 s waiting for a free
		// pooled connection.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(timeout)
				.setSocketTimeout(timeout)
				.setConnectionRequestTimeout(timeout)
				.build();
		// The registry holds only the http scheme. A request to an https URL finds no socket
		// factory and fails; it does not fall back to TLS.
		return HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}
}
