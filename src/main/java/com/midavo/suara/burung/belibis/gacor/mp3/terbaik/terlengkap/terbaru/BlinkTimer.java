package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second between start() and stop(); the audio screens
 * use it to blink the elapsed time while playback is paused.
 */
final class BlinkTimer
{
	static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private boolean running;

	private final Runnable loop = new Runnable()
	{
		@Override
		public void run()
		{
			if (running)
			{
				tick.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		}
	};

	BlinkTimer(Runnable tick)
	{
		this.tick = tick;
	}

	/**
	 * Starts ticking; a timer that is already running keeps its one loop.
	 */
	void start()
	{
		if (!running)
		{
			running = true;
			handler.postDelayed(loop, INTERVAL_MILLIS);
		}
	}

	void stop()
	{
		running = false;
		handler.removeCallbacks(loop);
	}
}
