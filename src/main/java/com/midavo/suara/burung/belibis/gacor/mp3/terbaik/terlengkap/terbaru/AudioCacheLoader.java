package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app-private file FILENAME and answers with a LOADED broadcast that
 * carries it as AUDIO_CACHE, or with ERROR. A file that does not exist yet is an empty cache.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");
		Intent broadcast = new Intent();
		broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.LOADED");

		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));

			try
			{
				broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUDIO_CACHE", AudioCacheMap.read(in));
			}
			finally
			{
				in.close();
			}
		}
		catch (FileNotFoundException e)
		{
			broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUDIO_CACHE", new AudioCacheMap());
		}
		catch (IOException | IllegalArgumentException e)
		{
			// A damaged file: IllegalArgumentException comes from an unknown status name.
			broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.ERROR");
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
