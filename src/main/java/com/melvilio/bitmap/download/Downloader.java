/*
 * Contract that fetches whatever a URI points to as raw bytes.
 */
package com.melvilio.bitmap.download;

public interface Downloader {
	public byte[] download(String uri);
}
