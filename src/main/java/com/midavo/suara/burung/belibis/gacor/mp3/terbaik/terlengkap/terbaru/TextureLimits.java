package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * The largest bitmap a hardware canvas takes, as MaxTextureSizeLinearLayout read it on its first
 * draw; 0 until then.
 */
public class TextureLimits
{
	public static int maxWidth;
	public static int maxHeight;
}
