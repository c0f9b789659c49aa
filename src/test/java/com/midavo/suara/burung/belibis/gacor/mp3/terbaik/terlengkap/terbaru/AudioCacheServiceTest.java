/*
 * Robolectric tests for AudioCacheService against a local HttpServer that answers every path with
 * a fixed byte body. The body is typed text/html for .html paths and audio/mpeg otherwise, and
 * responses on /slow paths are held open on a latch. The service is created but not started:
 * commands go straight to onStartCommand, and runWorkers runs the worker services it asks for
 * after a parcel round trip. A receiver records every AudioCache broadcast, and events() turns
 * them into names that await polls for. Each test can therefore check both the order of broadcasts
 * and the cache state: the cached flag, the path, the status and the file on disk.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	private static final String PKG = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru";
	/**
	 * The body is compared byte for byte after a download, so any bytes will do.
	 */
	private static final byte[] AUDIO = "ID3 not really an mp3, but bytes all the same".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> received = new ArrayList<Intent>();
	/**
	 * Worker controllers are kept by class name, so a later intent for a worker that is already
	 * running reaches the same instance.
	 */
	private final Map<String, ServiceController<? extends Service>> workers = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Held until tearDown or the cancel test counts it down, keeping a /slow response open for up
	 * to 10 s.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private String accept;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back into base. A backlog of 0
		// takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			accept = exchange.getRequestHeaders().getFirst("Accept");
			String path = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(AUDIO);

			// A /slow path sends the first body and flushes, so the download reaches DOWNLOADING.
			// It then waits on the latch before sending a second copy.
			if (path.startsWith("/slow"))
			{
				out.flush();
				try
				{
					release.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
				}
				out.write(AUDIO);
			}
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		IntentFilter filter = new IntentFilter();
		// Every action is listened for under the package's AudioCache.broadcast prefix, with the
		// default category. RECEIVER_NOT_EXPORTED limits the receiver to this app's broadcasts.
		for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR"})
		{
			filter.addAction(PKG + ".AudioCache.broadcast." + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown()
	{
		// Counting down before stopping lets any /slow handler still blocked on the latch finish
		// its response.
		release.countDown();
		server.stop(0);
	}

	/** The broadcasts so far, a status change shown as its status. */
	private List<String> events()
	{
		List<String> events = new ArrayList<String>();
		for (Intent intent : received)
		{
			// The action name is the text after the last dot, so a name ending in
			// broadcast.DOWNLOADED becomes DOWNLOADED. A STATUS_CHANGE is replaced by its STATUS
			// extra.
			String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
			events.add(action.equals("STATUS_CHANGE") ? intent.getStringExtra(PKG + ".extra.STATUS") : action);
		}
		return events;
	}

	private void await(String event) throws InterruptedException
	{
		// Polls up to 500 times with 20 ms sleeps (about 10 s), idling the main looper each round
		// so the broadcasts get delivered. On failure the assert message lists the events seen.
		for (int i = 0; (i < 500) && !events().contains(event); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(events().toString(), events().contains(event));
	}

	private void command(String action, String extra, String value)
	{
		// Action and extra names are built on the package prefix, for example action DOWNLOAD with
		// extra FROM_URI.
		service.onStartCommand(new Intent(PKG + ".AudioCache.action." + action).putExtra(PKG + ".extra." + extra, value), 0, 1);
	}

	/**
	 * Starts the worker services that were asked for, with each intent parcelled as the system
	 * does; a worker already running gets the next intent for it.
	 */
	@SuppressWarnings("unchecked")
	private void runWorkers() throws Exception
	{
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
		{
			// Writing the intent to a Parcel and reading it back sends the extras through
			// serialization. The extras class loader is then set to the one that loaded
			// AudioCacheMap, so app types among the extras can be read.
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			intent = Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			intent.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
			String name = intent.getComponent().getClassName();

			// A worker is created once per class, and each further intent reaches it as a new
			// start command, with the count of known workers as its start id.
			if (!workers.containsKey(name))
			{
				workers.put(name, Robolectric.buildService((Class<? extends Service>)Class.forName(name), intent).create());
			}
			workers.get(name).withIntent(intent).startCommand(0, workers.size());
		}
	}

	@Test
	public void downloadPutsTheFileIntoTheCacheAndDeleteRemovesIt() throws Exception
	{
		String uri = base + "track.mp3";
		command("DOWNLOAD", "FROM_URI", uri);
		runWorkers();
		await("DOWNLOADED");

		// QUEUED appears once and each later stage twice, in this order.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADING", "DOWNLOADED", "DOWNLOADED"), events());
		assertEquals("audio/*", accept);
		assertTrue(service.isCached(uri));
		File file = new File(service.getPath(uri));
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));

		command("DELETE", "FROM_URI", uri);
		await("DELETED");
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		// After the delete the status goes back to READY rather than staying at the downloaded
		// state.
		assertEquals(CacheItem.CacheStatus.READY, service.getStatus(uri));
	}

	@Test
	public void savedCacheLoadsBackIntoANewService() throws Exception
	{
		String uri = base + "kept.mp3";
		// The entry is set by hand, with a path that is never created, so saving and loading only
		// carry the recorded path and flag.
		service.setPath(uri, "/sdcard/kept.mp3");
		service.setAvailable(uri, true);
		command("SAVE_CACHE", "FILENAME", "test_cache.dat");
		runWorkers();
		await("SAVED");

		controller.destroy();
		service = Robolectric.buildService(AudioCacheService.class).create().get();
		// The fresh service starts without the entry, so the checks after loading show it came
		// from the saved file.
		assertFalse(service.contains(uri));
		command("LOAD_CACHE", "FILENAME", "test_cache.dat");
		runWorkers();
		await("LOADED");
		assertTrue(service.isCached(uri));
		assertEquals("/sdcard/kept.mp3", service.getPath(uri));
	}

	@Test
	public void damagedCacheFileEndsInErrorAndKeepsTheCache() throws Exception
	{
		// A short file that the loader rejects. The entry made before loading must still be cached
		// after the ERROR.
		Files.write(new File(app.getFilesDir(), "bad_cache.dat").toPath(), new byte[] {0, 0, 0, 1, 0, 1, 'x'});
		service.setAvailable(base + "a.mp3", true);
		command("LOAD_CACHE", "FILENAME", "bad_cache.dat");
		runWorkers();
		await("ERROR");
		assertTrue(service.isCached(base + "a.mp3"));
	}

	@Test
	public void refusedMimeTypeEndsInError() throws Exception
	{
		String uri = base + "page.html";
		command("DOWNLOAD", "FROM_URI", uri);
		runWorkers();
		await("ERROR");

		// A text/html reply ends in ERROR twice. The fifth broadcast, at index 4, carries the URI
		// in FILE and a message naming the refused type.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADING", "ERROR", "ERROR"), events());
		Intent error = received.get(4);
		assertEquals(uri, error.getStringExtra(PKG + ".extra.FILE"));
		assertTrue(error.getStringExtra(PKG + ".extra.ERROR_MESSAGE").contains("text/html"));
		assertFalse(service.isCached(uri));
		// No partial file is left at the path the service would use for this URI.
		assertFalse(new File(service.getPath(uri)).exists());
	}

	@Test
	public void cancelStopsTheRunningDownload() throws Exception
	{
		String uri = base + "slow.mp3";
		command("DOWNLOAD", "FROM_URI", uri);
		runWorkers();
		await("DOWNLOADING");

		// Cancel is called while the /slow response is held open. The workers run for the cancel,
		// and only then is the latch released so the response can end.
		service.cancelDownload(uri);
		runWorkers();
		release.countDown();
		await("CANCELLED");
		assertFalse(service.isCached(uri));
		assertFalse(new File(service.getPath(uri)).exists());
	}

	@Test
	public void cachedFileIsFetchedAgainOnlyWithOverwrite() throws Exception
	{
		String uri = base + "old.mp3";
		// A one-byte file is placed at the path the service would create and marked available, so
		// the URI counts as cached.
		String path = service.createPath(uri);
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path))
		{
			out.write(1);
		}
		service.setPath(uri, path);
		service.setAvailable(uri, true);

		// Without overwrite, download still returns true, but it only sends READY and
		// ALREADY_IN_CACHE and starts no worker.
		assertTrue(service.download(uri, false, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("READY", "ALREADY_IN_CACHE"), events());
		runWorkers();
		assertTrue(workers.isEmpty());

		// With overwrite the file is fetched again, and its single byte is replaced by AUDIO.
		assertTrue(service.download(uri, true, false));
		runWorkers();
		await("DOWNLOADED");
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void nothingIsDownloadedWithoutStorage() throws Exception
	{
		// With storage removed, download returns false and starts no worker.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(service.download(base + "track.mp3", false, false));
		runWorkers();
		assertTrue(workers.isEmpty());
	}
}
