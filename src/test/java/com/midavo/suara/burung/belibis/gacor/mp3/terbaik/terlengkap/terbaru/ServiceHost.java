package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of the device that runs the app's services under Robolectric, which on its own only
 * records startService and hands bindService no binder: the manifest's bound services (those that
 * are not IntentServices) are created and their binders given to bindService; run() delivers each
 * started-service intent, parcelled as the system does, to its service (created on first use) and
 * waits for IntentServices' worker threads. Every media source plays for TRACK_MILLIS.
 */
final class ServiceHost
{
	static final int TRACK_MILLIS = 2000;

	private final Application app;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	ServiceHost(Application app) throws Exception
	{
		this.app = app;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services)
		{
			Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
			if (!IntentService.class.isAssignableFrom(type))
			{
				Intent intent = new Intent(app, type);
				ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
				services.put(info.name, controller);
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), controller.get().onBind(intent));
			}
		}
	}

	/** The service of that class once it has been created. */
	<T extends Service> T get(Class<T> type)
	{
		return type.cast(services.get(type.getName()).get());
	}

	void run() throws Exception
	{
		ShadowLooper.idleMainLooper();
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
		{
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			intent = Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			intent.setExtrasClassLoader(AudioItem.class.getClassLoader());
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			Service service = services.get(name).withIntent(intent).startCommand(0, ++startId).get();
			if (service instanceof IntentService)
			{
				Field looper = IntentService.class.getDeclaredField("mServiceLooper");
				looper.setAccessible(true);
				shadowOf((Looper) looper.get(service)).idle();
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
