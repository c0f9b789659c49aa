package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * A pending load of a screen's cache index; the screens only hold it and drop it when the cache
 * service goes away.
 */
final class CacheHandle
{
}
