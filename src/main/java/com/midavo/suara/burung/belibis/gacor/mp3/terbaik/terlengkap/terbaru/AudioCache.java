package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.CacheItem.CacheStatus;

/**
 * The audio cache: one entry per remote uri, with its status, saved play position, file path and
 * whether that file is available.
 */
public interface AudioCache
{
	void setProgress(String itemID, int newProgress);

	void setProgress(String itemID, int newProgress, CacheStatus newStatus);

	void setStatus(String itemID, CacheStatus newStatus);

	void setPath(String itemID, String path);

	void setAvailable(String itemID, boolean available);

	String getDirectory();

	void setStatusListener(StatusListener listener);

	boolean contains(String fromURI);

	boolean isCached(String fromURI);

	CacheStatus getStatus(String fromURI);

	CacheItem getItem(String fromURI);

	String getPath(String fromURI);

	String getFileName(String fromURI);

	String createPath(String fromURI);
}
