package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;

/**
 * The app's name for share texts: the screens look up its resource once and name the app with it
 * when nothing is playing.
 */
final class ThemeColors
{
	/**
	 * The string resource of the application's label, or 0 when the label is a plain text.
	 */
	static int getAppNameResId(Context context)
	{
		return context.getApplicationInfo().labelRes;
	}

	static String getAppName(Context context, int appNameResId)
	{
		if (appNameResId > 0)
			return context.getString(appNameResId);
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
