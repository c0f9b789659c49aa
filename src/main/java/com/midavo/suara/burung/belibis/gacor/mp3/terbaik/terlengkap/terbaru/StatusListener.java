package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.CacheItem.CacheStatus;

/**
 * Told of every status change of an audio cache entry.
 */
public interface StatusListener
{
	void onStatusChanged(String itemID, CacheStatus newStatus);
}
