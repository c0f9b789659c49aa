package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * When InterstitialHelperBase runs its pending action, as returned by getAdState().
 */
public class ShowState
{
	/** Before tryShow. */
	public static final int BEFORE_SHOW = 0;
	/** Right after tryShow. */
	public static final int AFTER_SHOW = 1;
	/** When finishAd is called. */
	public static final int ON_FINISH = 2;
	/** When finishAd or finishPending is called. */
	public static final int ON_FINISH_OR_PENDING = 3;
}
