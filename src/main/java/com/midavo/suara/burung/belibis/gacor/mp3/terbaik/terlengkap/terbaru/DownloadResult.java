package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * A live stream's server status, as a SHOUTcast server reports it on its status page (7.html):
 * listeners, whether the stream is up, bitrate and the song now playing. empty() is the one
 * result that stands for "no status"; callers compare with it by reference.
 */
final class DownloadResult
{
	private static final DownloadResult EMPTY = new DownloadResult(0, 0, 0, 0, 0, 0, "");

	final int currentListeners;
	/** 0 while the server has no source for the stream, otherwise up. */
	final int streamStatus;
	final int peakListeners;
	final int maxListeners;
	final int uniqueListeners;
	/** In kbit/s. */
	final int bitrate;
	private final String songTitle;

	DownloadResult(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static DownloadResult empty()
	{
		return EMPTY;
	}

	/**
	 * The song now playing; never null, empty when the server names none.
	 */
	String getSongTitle()
	{
		return songTitle;
	}
}
