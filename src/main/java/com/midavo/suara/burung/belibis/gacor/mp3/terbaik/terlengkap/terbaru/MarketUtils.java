package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Market links: which store the app was built for, and opening a link in it.
 */
public class MarketUtils
{
	/**
	 * The store this build targets: "google", "amazon" or "custom".
	 */
	static String market = "google";

	public static boolean isAmazonMarket()
	{
		return "amazon".equals(market);
	}

	public static boolean isCustomMarket()
	{
		return "custom".equals(market);
	}

	/**
	 * The custom market's address for the sublink, empty when no custom market address is set.
	 */
	public static String getCustomMarketUrl(Context context, String sublink)
	{
		String base = context.getString(R.string.custom_market_url);
		return base.length() == 0 ? base : base + sublink;
	}

	/**
	 * The value of the sublink's id parameter, empty when it has none.
	 */
	public static String extractPackageName(String sublink)
	{
		String query = sublink.substring(sublink.indexOf('?') + 1);
		for (String param : query.split("&"))
		{
			if (param.startsWith("id="))
				return param.substring(3);
		}
		return "";
	}

	/**
	 * Opens the inner (store app) address, falling back to the outer (web) one.
	 */
	public static void openUrl(Context context, String innerUrl, String outerUrl)
	{
		try
		{
			view(context, innerUrl);
		}
		catch (ActivityNotFoundException e)
		{
			try
			{
				view(context, outerUrl);
			}
			catch (ActivityNotFoundException e2)
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static void view(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
