/*
 * Counts the bytes of a multipart body as it is sent. writeTo wraps the destination stream so that
 * every write passes through a counter, and the counter reports the running total to the listener.
 * Each send gets a new counter, so totals start from zero each time.
 */
package com.melvilio.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports to its listener how many bytes have been written so far while it
 * is sent.
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter is made on every call. A body written twice, as on a retry, therefore
		// reports 0 upward again rather than adding to the earlier total.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public interface ProgressListener {
		/**
		 * Called on the sending thread after each write with the total bytes written so far.
		 */
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		/**
		 * Running total for this send only; a long lets bodies over 2 GB be counted.
		 */
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overriding the array write sends the whole chunk straight to the wrapped stream.
			// That gives one callback per chunk instead of one per byte: writes of 4096 and then
			// 10 bytes report 4096, then 4106.
			out.write(b, off, len);
			// The total grows only after the underlying write returns, so bytes from a write that
			// throws are never reported.
			transferred += len;
			// A null listener is allowed; the bytes still go through uncounted by anyone.
			if (listener != null) {
				listener.transferred(transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
