// Stand-in for the analytics service: nothing is recorded or sent; the singleton only exists.
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

public class AnalyticsHandler
{
	public static class Holder
	{
		public static final AnalyticsHandler INSTANCE = new AnalyticsHandler();
	}
}
