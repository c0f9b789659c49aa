package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Receives what a background task ends with, on the main thread. The track-info tasks report
 * their result through onP4ATaskComplete; the boolean and text forms are for tasks that end with
 * a flag or a text, and do nothing unless a listener needs them.
 */
interface AsyncTaskCompleteListener<T>
{
	default void onBooleanTaskComplete(boolean success)
	{
	}

	void onP4ATaskComplete(T result);

	default void onStringTaskComplete(String text)
	{
	}
}
