package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The Audio183479 screen as the launcher opens it, with its services run as a device runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio183479Test
{
	private static final String PKG = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru";

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private int startId;

	@Before
	public void setUp()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
		service = controller.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
	}

	/** Delivers the intents the screen started to their services, as the system would. */
	private void runServices() throws Exception
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle())
		{
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (type == AudioService.class)
				service.onStartCommand(intent, 0, ++startId);
			else
			{
				Service s = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(s, intent);
			}
		}
	}

	private void run(int millis) throws Exception
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		runServices();
	}

	private Audio183479 open() throws Exception
	{
		Audio183479 screen = Robolectric.buildActivity(Audio183479.class).setup().get();
		runServices();
		return screen;
	}

	private String text(Audio183479 screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listsAndPlays() throws Exception
	{
		Audio183479 screen = open();
		RecyclerView list = screen.findViewById(R.id.recycler);
		assertEquals(3, list.getAdapter().getItemCount());
		list.getChildAt(1).performClick();
		run(300);
		System.out.println(service.getPlaybackState() + " " + text(screen, R.id.track_title) + " " + text(screen, R.id.time_total));
	}
}
