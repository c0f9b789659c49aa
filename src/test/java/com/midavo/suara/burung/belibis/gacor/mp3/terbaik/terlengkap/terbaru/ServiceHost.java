package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The part of the device that runs the app's services under Robolectric, which on its own only
 * records startService and hands bindService no binder: the manifest's bound services (those that
 * are not IntentServices) are created and their binders given to bindService; run() delivers each
 * started-service intent, parcelled as the system does, to its service (created on first use) and
 * waits for IntentServices' worker threads. Every media source plays for TRACK_MILLIS.
 * It also drives the screens for their tests: open, click, choose and grantStorage run the
 * services afterwards; the static helpers find, read or press views (longPress runs no services)
 * and serve what a test needs from 127.0.0.1.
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

	/** Starts the screen as the launcher does and runs what it started. */
	<T extends Activity> ActivityController<T> open(Class<T> type) throws Exception
	{
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		run();
		return controller;
	}

	void click(View view) throws Exception
	{
		view.performClick();
		run();
	}

	void click(Activity activity, int id) throws Exception
	{
		click(activity.findViewById(id));
	}

	/** Chooses the options menu item with that id. */
	void choose(Activity activity, int id) throws Exception
	{
		activity.onOptionsItemSelected(menu(activity).findItem(id));
		run();
	}

	/** Answers the screen's request for the storage permission, which must be what it asked for: granted. */
	void grantStorage(Activity activity) throws Exception
	{
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		run();
	}

	/** The options menu as the toolbar shows it, prepared. */
	static Menu menu(Activity activity)
	{
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The list, laid out so that its rows exist. */
	static RecyclerView list(Activity activity)
	{
		RecyclerView list = activity.findViewById(R.id.recycler);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	static View row(Activity activity, int position)
	{
		return list(activity).findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(Dialog dialog, int id)
	{
		return text(dialog.getWindow().getDecorView(), id);
	}

	static String title(Activity activity, int position)
	{
		return text(row(activity, position), R.id.row_title);
	}

	static List<String> titles(Activity activity)
	{
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++)
			titles.add(title(activity, i));
		return titles;
	}

	/** The context menu a long press on that row opens. */
	static ContextMenuBuilder contextMenu(Activity activity, int position)
	{
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		row(activity, position).createContextMenu(menu);
		return menu;
	}

	/** Long-presses a row and chooses the context menu entry with that title (runs no services). */
	static void longPress(Activity activity, int position, int title)
	{
		ContextMenuBuilder menu = contextMenu(activity, position);
		for (int i = 0; i < menu.size(); i++)
		{
			if (activity.getString(title).contentEquals(menu.getItem(i).getTitle()))
			{
				activity.onContextItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no context menu entry " + activity.getString(title));
	}

	/** Whether the app may write system settings (the system screen's switch). */
	static void writeSettings(Context context, int mode)
	{
		shadowOf(context.getSystemService(AppOpsManager.class))
				.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), mode);
	}

	/** An HTTP server on 127.0.0.1 (port 0: any free one) answering path with what body gives at that moment. */
	static HttpServer serve(int port, String path, Supplier<String> body) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, exchange -> {
			byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
