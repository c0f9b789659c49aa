/*
 * Opens a store page for a link path read from string resources. It picks an Amazon app-store
 * link, a custom market URL, or a Google Play market link with a web fallback, and passes the
 * chosen URLs to MarketUtils.openUrl.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.widget.Toast;

public class Market129237{
  public void runIntent(Context aContext){    	  	 	
    // Only the resource lookup uses the application context; openUrl and the toast get the
    // caller's context.
    Context context = aContext.getApplicationContext();
 	
    String sublink = context.getResources().getString(R.string.Market129237_sublink);
 	
 	if (MarketUtils.isAmazonMarket()) {
 		String assetPackageName = MarketUtils.extractPackageName(sublink);
 		
 		if (assetPackageName.length() > 0) {
 			MarketUtils.openUrl(aContext, "amzn://apps/" + assetPackageName, "http://www.amazon.com/gp/mas/dl/" + assetPackageName);
 		} else {
 			Toast.makeText(aContext, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
 		}
 	} else if (MarketUtils.isCustomMarket()) {
 		String customUrl = MarketUtils.getCustomMarketUrl(aContext, sublink);
 		
 		// A null or empty custom URL opens nothing and shows no message, unlike the Amazon branch.
 		if (customUrl != null && !customUrl.equals("")) {
 			MarketUtils.openUrl(aContext, customUrl, customUrl);
 		}
 	} else {
 		String innerUrl = "market://" + sublink;
 		String outerUrl;
 		
 		if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
 			outerUrl = "http://play.google.com/store/apps/" + sublink;
 		} else {
 			outerUrl = "http://play.google.com/store/" + sublink;
 		}
 		
 		MarketUtils.openUrl(aContext, innerUrl, outerUrl);
 	}
  }
}
