package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Formats a play position or duration for the music controls.
 */
final class TimeFormat
{
	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on: 0 gives "0:00", 65000 gives "1:05",
	 * 3723000 gives "1:02:03". Partial seconds are dropped.
	 */
	static String format(int millis)
	{
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		StringBuilder text = new StringBuilder();
		if (hours > 0)
		{
			text.append(hours).append(':');
			if (minutes < 10)
				text.append('0');
		}
		text.append(minutes).append(':');
		if (seconds % 60 < 10)
			text.append('0');
		return text.append(seconds % 60).toString();
	}
}
