package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Receives the tags that AssetDescriptorTask or FileMetadataTask read, on the main thread; null
 * when the track could not be read.
 */
interface TrackInfoCallback
{
	void onTrackInfoLoaded(TrackInfo info);
}
