package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset: a file path, or an http(s) address that the
 * retriever reads over the network.
 */
final class FileMetadataTask extends TrackInfoTask<String, TrackInfo>
{
	private final TrackInfoCallback callback;

	FileMetadataTask(TrackInfoCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... uris)
	{
		String uri = uris[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			if (uri.startsWith("http://") || uri.startsWith("https://"))
				retriever.setDataSource(uri, new HashMap<String, String>());
			else
				retriever.setDataSource(uri);
			return TrackInfo.read(retriever);
		}
		catch (RuntimeException e)
		{
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (IOException e)
			{
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info)
	{
		callback.onTrackInfoLoaded(info);
	}
}
