// Stand-in for the push notification manager: no push service is reached; the singleton only exists.
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

public class PushManager
{
	public static class Holder
	{
		public static final PushManager INSTANCE = new PushManager();
	}
}
