package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.os.Environment;

public final class CachePrefs
{
	/**
	 * The cache lives on external storage, so it can be used only while that is mounted.
	 */
	public static boolean isStorageReady()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
