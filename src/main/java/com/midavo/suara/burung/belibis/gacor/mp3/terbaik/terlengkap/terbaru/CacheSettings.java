package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * The app's settings for the audio cache, as it was built: cached files are kept, and downloads
 * still queued when a screen reconciles its cache marks are started again.
 */
final class CacheSettings
{
	private static final boolean CACHING_ENABLED = true;
	private static final boolean RESUME_QUEUED = true;

	static boolean isCachingEnabled()
	{
		return CACHING_ENABLED;
	}

	static boolean isResumeQueuedEnabled()
	{
		return RESUME_QUEUED;
	}
}
