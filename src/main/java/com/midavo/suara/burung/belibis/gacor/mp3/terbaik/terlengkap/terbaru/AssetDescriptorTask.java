/*
 * Reads a track's tags from an asset file descriptor in doInBackground and passes the resulting
 * TrackInfo to the callback in onPostExecute. Whatever happens, the retriever is released and the
 * descriptor closed in the finally block, so the caller gives up ownership of the descriptor when
 * it executes the task.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track stored in the app's assets, from its descriptor, which it closes.
 */
final class AssetDescriptorTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo>
{
	private final TrackInfoCallback callback;

	AssetDescriptorTask(TrackInfoCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... descriptors)
	{
		AssetFileDescriptor descriptor = descriptors[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			return TrackInfo.read(retriever);
		}
		catch (RuntimeException e)
		{
			// A RuntimeException from the retriever becomes a null result, and the callback gets
			// that null, so it has to accept one.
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
			try
			{
				descriptor.close();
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
