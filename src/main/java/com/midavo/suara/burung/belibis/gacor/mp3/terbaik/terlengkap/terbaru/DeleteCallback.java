/*
 * Receives whether a background file deletion succeeded.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

public interface DeleteCallback
{
	void onDeleted(boolean success);
}
