/*
 * Stand-in for the Google Play services client (com.google.android.gms.common.api), used by the
 * unserved App Indexing API. It does nothing remote: connect and disconnect only change its state.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final Context context;
	private final List<Object> apis;
	private boolean connected = false;

	private GoogleApiClient(Context context, List<Object> apis) {
		this.context = context;
		this.apis = apis;
	}

	/**
	 * Connects at once with no callback, while the library's connect is asynchronous and reports
	 * through connection callbacks.
	 */
	public synchronized void connect() {
		connected = true;
	}

	public synchronized void disconnect() {
		connected = false;
	}

	public static final class Builder {
		private final Context context;
		private final List<Object> apis = new ArrayList<Object>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Object api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, apis);
		}
	}
}
