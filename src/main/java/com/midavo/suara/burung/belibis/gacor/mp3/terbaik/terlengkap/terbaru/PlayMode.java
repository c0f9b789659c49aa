package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * How a track is played by default: streamed, or downloaded into the cache first.
 */
public enum PlayMode
{
	STREAM,
	DOWNLOAD
}
