/*
 * Serializes an AudioCacheMap from an intent extra through its own write method onto a buffered
 * data stream, on the IntentService worker thread, one request at a time.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app-private file FILENAME and answers with a SAVED or ERROR
 * broadcast that names the file.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUDIO_CACHE");
		String result = "SAVED";

		try
		{
			// MODE_PRIVATE replaces any earlier content of the file instead of appending, so each
			// save holds only the latest map.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));

			try
			{
				cache.write(out);
			}
			finally
			{
				// Closing flushes the buffer, and close sits inside the outer try, so a failed
				// final write still turns the result into ERROR.
				out.close();
			}
		}
		catch (IOException e)
		{
			result = "ERROR";
		}
		Intent broadcast = new Intent();
		// The action ends in SAVED or ERROR, so a receiver must listen for each suffix separately.
		broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
