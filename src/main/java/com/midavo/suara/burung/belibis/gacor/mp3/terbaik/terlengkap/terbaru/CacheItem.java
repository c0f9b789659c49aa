package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * One entry of the audio cache.
 */
public class CacheItem
{
	public enum CacheStatus
	{
		NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
	}

	public CacheStatus status = CacheStatus.NONE;
	/**
	 * True when the file at path has been downloaded completely.
	 */
	public boolean available;
	public String path = "";
	/**
	 * The saved play position.
	 */
	public int progress;

	public static CacheItem empty()
	{
		return new CacheItem();
	}
}
