/*
 * Stand-in for the Google Play services App Indexing API (com.google.android.gms.appindexing),
 * which no registry here serves. It does nothing remote: start and end only note, per client, the
 * action in progress.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class AppIndex {
	/** The API to add to a GoogleApiClient. */
	public static final Object API = new Object();
	public static final Indexer AppIndexApi = new Indexer();

	private AppIndex() {
	}

	/**
	 * Records which action a client has started and not yet ended.
	 */
	public static final class Indexer {
		private final Map<GoogleApiClient, Action> started = new WeakHashMap<GoogleApiClient, Action>();

		private Indexer() {
		}

		public synchronized void start(GoogleApiClient client, Action action) {
			started.put(client, action);
		}

		/**
		 * The action argument is ignored and nothing is returned, while the library's end returns
		 * a PendingResult.
		 */
		public synchronized void end(GoogleApiClient client, Action action) {
			started.remove(client);
		}
	}
}
