/*
 * Runs the same expand, save, load, staleness and cancel scenarios against each of the five
 * screen-specific playlist manager IntentServices, one parameterized run per screen name and
 * class. Static members of the manager are reached by reflection in call, and intents go straight
 * to onHandleIntent in handle, so the work runs on the test thread and its outcome is read from
 * the last recorded broadcast. Action and extra names are built from the package, the screen name
 * and fixed suffixes, and array resources are looked up by the name screen_track_suffix.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The five playlist managers, driven by the intents their screens send.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest
{
	private static final String PKG = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru";
	private static final String EXTRA = PKG + ".PlaylistManager.extra.";

	@Parameters(name = "{0}")
	public static List<Object[]> managers()
	{
		// The screen name is used as the test's display name and as the prefix of its actions,
		// asset path and array resource names.
		return Arrays.asList(new Object[][] {
				{ "Audio183467", Audio183467_PlaylistManager.class },
				{ "Audio183470", Audio183470_PlaylistManager.class },
				{ "Audio183474", Audio183474_PlaylistManager.class },
				{ "Audio183478", Audio183478_PlaylistManager.class },
				{ "Audio183479", Audio183479_PlaylistManager.class } });
	}

	private final String screen;
	private final Class<? extends IntentService> managerClass;
	private final Application app = RuntimeEnvironment.getApplication();

	public PlaylistManagerTest(String screen, Class<? extends IntentService> managerClass)
	{
		this.screen = screen;
		this.managerClass = managerClass;
	}

	private Object call(String method, Class<?> type, Object arg) throws Exception
	{
		// A null type selects the no-argument method; invoke gets null as its target because these
		// methods are static.
		return type == null ? managerClass.getDeclaredMethod(method).invoke(null)
				: managerClass.getDeclaredMethod(method, type).invoke(null, arg);
	}

	private static void handle(IntentService manager, Intent intent) throws Exception
	{
		// onHandleIntent is protected on IntentService; reflection on the base method still
		// dispatches to the subclass override, without the service's worker thread.
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(manager, intent);
	}

	private Intent action(String name)
	{
		return new Intent(PKG + "." + screen + ".PlaylistManager.action." + name, null, app, managerClass);
	}

	private Intent load(String filename, long maxAge)
	{
		return action("LOAD").putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
	}

	private Intent lastBroadcast()
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if nothing has been broadcast yet, so it is only used after an action has been
		// handled.
		return sent.get(sent.size() - 1);
	}

	private void assertBroadcast(String name, String status)
	{
		Intent b = lastBroadcast();
		assertEquals(PKG + "." + screen + ".PlaylistManager.broadcast." + name, b.getAction());
		// A null status skips the STATUS extra check for broadcasts that carry none.
		if (status != null)
			assertEquals(status, b.getStringExtra(EXTRA + "STATUS"));
	}

	private int array(String suffix)
	{
		// getIdentifier returns 0 when no array with that name exists for the screen.
		return app.getResources().getIdentifier(screen + "_track_" + suffix, "array", app.getPackageName());
	}

	/** EXPAND as a screen sends it: the skeleton from its expander, the four arrays, save after. */
	private IntentService expand(String filename) throws Exception
	{
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.assetPath = screen + "/playlist_657882_417767";
		// The skeleton is installed as the current playlist before EXPAND is handled, which is the
		// playlist the intent's arrays are then applied to.
		call("setCurrentPlaylist", Playlist.class, expander.build());
		Intent intent = action("EXPAND").putExtra(EXTRA + "FILES_RES_ID", array("files"))
				.putExtra(EXTRA + "TITLES_RES_ID", array("titles"))
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions"))
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("types"))
				.putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		// The service is only created, not started; handle delivers the intent itself.
		IntentService manager = Robolectric.buildService(managerClass).create().get();
		handle(manager, intent);
		return manager;
	}

	@Test
	public void expandsSavesAndLoadsBackFresh() throws Exception
	{
		String filename = screen + "_playlist.json";
		IntentService manager = expand(filename);
		assertBroadcast("PLAYLIST_SAVED", null);
		assertEquals(PlaylistStatus.SAVED, call("readStatus", ContextWrapper.class, app));
		Playlist expanded = (Playlist) call("getCurrentPlaylist", null, null);
		assertEquals(3, expanded.size());
		assertEquals(screen, expanded.audioFolder);
		assertEquals("belibis_2.mp3", expanded.getItem(1).uri);

		// Clearing the current playlist forces LOAD to rebuild it from the saved file instead of
		// reusing the expanded one.
		call("setCurrentPlaylist", Playlist.class, null);
		// 86400000 ms is one day, and the file was written moments ago, so it counts as fresh.
		handle(manager, load(filename, 86400000L));
		assertBroadcast("PLAYLIST_LOADED", null);
		assertEquals(PlaylistStatus.FRESH, call("readStatus", ContextWrapper.class, app));
		Playlist loaded = (Playlist) call("getCurrentPlaylist", null, null);
		assertTrue(loaded.isSamePlaylist(expanded));
		assertEquals("Suara Belibis 3", loaded.getItem(2).title);

		handle(manager, action("SAVE").putExtra(EXTRA + "FILENAME", "again.json"));
		assertBroadcast("PLAYLIST_SAVED", null);
		assertTrue(app.getFileStreamPath("again.json").exists());
	}

	@Test
	public void reportsStaleAndMissingPlaylists() throws Exception
	{
		IntentService manager = expand("old.json");
		File file = app.getFileStreamPath("old.json");
		// Backdating the file by two days puts it past the one-day limit, so LOAD is expected to
		// report STALE.
		long twoDays = 2 * 86400000L;
		assertTrue(file.setLastModified(System.currentTimeMillis() - twoDays));
		handle(manager, load("old.json", 86400000L));
		assertBroadcast("PLAYLIST_NOT_LOADED", "STALE");
		// A max age of 0 turns the age check off.
		handle(manager, load("old.json", 0L));
		assertBroadcast("PLAYLIST_LOADED", null);
		// none.json was never written, so the expected status is NOT_FOUND.
		handle(manager, load("none.json", 86400000L));
		assertBroadcast("PLAYLIST_NOT_LOADED", "NOT_FOUND");
	}

	@Test
	public void cancelStopsTheNextLoad() throws Exception
	{
		IntentService manager = expand("saved.json");
		// CANCEL goes through onStartCommand rather than handle, and the test expects the very
		// next handled LOAD to be refused with CANCELLED_LOADING.
		manager.onStartCommand(action("CANCEL"), 0, 2);
		handle(manager, load("saved.json", 0L));
		assertBroadcast("ERROR", "CANCELLED_LOADING");
	}
}
