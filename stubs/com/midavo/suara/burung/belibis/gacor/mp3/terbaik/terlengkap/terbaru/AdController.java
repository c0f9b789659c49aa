// Stand-in for the ad network controller: no ad network is rebuilt here, so no ad is ever loaded or
// shown; the calls that the screens make do nothing.
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdController
{
	public static void init()
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void loadContentAd(Activity activity, LinearLayout container)
	{
	}

	public static void refresh()
	{
	}

	public static void onAdFinished()
	{
	}
}
