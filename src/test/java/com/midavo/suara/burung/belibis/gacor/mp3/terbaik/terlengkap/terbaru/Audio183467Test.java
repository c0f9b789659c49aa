/*
 * Exercises the Audio183467 screen end to end: three asset tracks plus one remote track, the
 * playback controls, shuffle and repeat kept across a new screen, track info, sharing, setting a
 * ringtone through the permission steps, downloading and deleting a cached remote track, and
 * refreshing the list. setUp starts an HttpServer on port 18467 that answers with the current m3u
 * field, so a test can change the list before asking the screen to refresh; tearDown stops the
 * server so the next test can bind the port again. The host is run after actions that hand work
 * on, before anything is asserted.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.ServiceHost.*;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Audio183467 screen as the launcher opens it, with the services it starts and binds running
 * (ServiceHost) and its remote .m3u list served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio183467Test
{
	/**
	 * The served path; remote track URLs are this prefix plus a file name, and the cache is keyed
	 * by those full URLs.
	 */
	private static final String LIST = "http://localhost:18467/Audio183467/";
	private static final List<String> ASSETS = Arrays.asList("Suara Belibis 1", "Suara Belibis 2", "Suara Belibis 3");

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * volatile because the server's handler thread reads it while the test thread replaces it; it
	 * starts with one remote entry, which the screen titles Suara Belibis Online.
	 */
	private volatile String m3u = "#EXTM3U\n" + LIST + "belibis_4.mp3\n";
	private ServiceHost host;
	private AudioService player;

	@Before
	public void setUp() throws Exception
	{
		// Passed as a lambda so the value of m3u is read when the lambda is called, not fixed at
		// setUp.
		server = serve(18467, "/Audio183467/belibis.m3u", () -> m3u);
		host = new ServiceHost(app);
		// Taken before any screen opens and used for every playback, shuffle and repeat assertion.
		player = host.get(AudioService.class);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void listsTheTracksAndKeepsThemOverRotation() throws Exception
	{
		ActivityController<Audio183467> controller = host.open(Audio183467.class);
		List<String> expected = new ArrayList<String>(ASSETS);
		expected.add("Suara Belibis Online");
		assertEquals(expected, titles(controller.get()));
		// recreate builds a new activity; the main looper and the host are drained so the reloaded
		// list is in place before the titles are read again.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		host.run();
		assertEquals(expected, titles(controller.get()));
	}

	@Test
	public void playsPausesStepsSeeksAndStops() throws Exception
	{
		Audio183467 screen = host.open(Audio183467.class).get();
		host.click(row(screen, 1));
		assertEquals(AudioService.PlaybackState.Playing, player.getPlaybackState());
		assertEquals("Suara Belibis 2", text(screen, R.id.track_title));
		// Shown as m:ss with partial seconds dropped, so this asset lasts from 2000 to 2999 ms.
		assertEquals("0:02", text(screen, R.id.time_total));
		assertTrue(row(screen, 1).isActivated());

		host.click(screen, R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, player.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		host.click(screen, R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, player.getPlaybackState());

		host.click(screen, R.id.next);
		assertEquals("Suara Belibis 3", player.getCurrentItem().title);
		host.click(screen, R.id.prev);
		assertEquals("Suara Belibis 2", text(screen, R.id.track_title));

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Only a change marked fromUser is expected to seek; the upper bound of 1500 allows for
		// playback moving on, and 1000 ms shows as 0:01.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
		ShadowLooper.idleMainLooper();
		assertTrue(player.getCurrentPosition() >= 1000 && player.getCurrentPosition() < 1500);
		assertEquals("0:01", text(screen, R.id.time_current));

		// Stop, like share and refresh, is reached through choose rather than click.
		host.choose(screen, R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, player.getPlaybackState());
		assertEquals("0:00", text(screen, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatToggleAndSurviveARestart() throws Exception
	{
		ActivityController<Audio183467> controller = host.open(Audio183467.class);
		Audio183467 screen = controller.get();
		ImageButton shuffle = (ImageButton) screen.findViewById(R.id.indicator_shuffle);
		ColorFilter off = shuffle.getColorFilter();
		// Shuffle shows its state only through the color filter, so filters are compared; one tap
		// on repeat gives the repeat-one icon, and ALL_TRACKS is then picked from the menu.
		host.click(screen, R.id.indicator_shuffle);
		assertNotEquals(off, shuffle.getColorFilter());
		host.click(screen, R.id.indicator_repeat);
		ImageButton repeat = (ImageButton) screen.findViewById(R.id.indicator_repeat);
		assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		host.choose(screen, R.id.repeat_mode_all);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, player.getRepeatMode());
		// Destroying this screen and opening another on the same host checks that the modes
		// outlive the old activity's views.
		controller.pause().stop().destroy();

		Audio183467 again = host.open(Audio183467.class).get();
		Menu menu = menu(again);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertNotEquals(off, ((ImageButton) again.findViewById(R.id.indicator_shuffle)).getColorFilter());
		assertEquals(Playlist.ShuffleMode.SHUFFLE, player.getShuffleMode());
	}

	@Test
	public void trackInfoShowsTitleAndDescription() throws Exception
	{
		Audio183467 screen = host.open(Audio183467.class).get();
		longPress(screen, 0, R.string.audio_context_menu_track_info);
		// The fetch runs as an AsyncTask: waiting up to 20 seconds and then draining the main
		// looper lets its result reach the dialog before the dialog is read.
		screen.trackInfoTask.get(20, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Suara Belibis 1", text(dialog, R.id.title_text));
		assertEquals("Suara burung belibis 1", text(dialog, R.id.description_text));
	}

	@Test
	public void sharesATrackAndWhatIsPlaying() throws Exception
	{
		Audio183467 screen = host.open(Audio183467.class).get();
		longPress(screen, 0, R.string.audio_context_menu_share);
		ShadowLooper.idleMainLooper();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Suara Belibis 1", sent.getStringExtra(Intent.EXTRA_TEXT));

		host.click(row(screen, 2));
		// With row 2 playing, share from the menu names the playing track, not the one
		// long-pressed earlier.
		host.choose(screen, R.id.share);
		assertEquals("Listening to Suara Belibis 3", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void setsTheRingtoneAfterThePermissionSteps() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A GSM phone type keeps the ringtone entry in the context menu; Audio183470Test shows
		// that it is dropped without a phone.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		Audio183467 screen = host.open(Audio183467.class).get();
		// Write settings are denied first so the screen has to prompt; they are allowed again
		// before the result comes back so that the check on return passes.
		writeSettings(app, AppOpsManager.MODE_ERRORED);
		longPress(screen, 0, R.string.audio_context_menu_ringtone);
		ShadowLooper.idleMainLooper();
		// Write settings: the prompt, then the system screen.
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		writeSettings(app, AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		// Storage permission.
		host.grantStorage(screen);
		String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
		// The setting holds a media content URI, and the first insert into the resolver carries
		// the track's title.
		assertTrue(ringtone, ringtone != null && ringtone.startsWith("content://media/"));
		ContentValues track = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("Suara Belibis 1", track.getAsString(MediaStore.MediaColumns.TITLE));
	}

	@Test
	public void downloadsARemoteTrackIntoTheCacheAndDeletesIt() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] track = new byte[4096];
		Arrays.fill(track, (byte) 7);
		// 4096 bytes of the value 7 let the stored copy be compared byte for byte with what was
		// served.
		server.createContext("/Audio183467/belibis_4.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, track.length);
			exchange.getResponseBody().write(track);
			exchange.close();
		});
		Audio183467 screen = host.open(Audio183467.class).get();
		// Row 3 is the remote entry that follows the three assets.
		longPress(screen, 3, R.string.audio_context_menu_download);
		host.run();
		AudioCacheService cache = host.get(AudioCacheService.class);
		assertTrue(cache.isCached(LIST + "belibis_4.mp3"));
		File file = new File(cache.getPath(LIST + "belibis_4.mp3"));
		assertArrayEquals(track, Files.readAllBytes(file.toPath()));

		longPress(screen, 3, R.string.audio_context_menu_delete_download);
		host.run();
		// The file is deleted on a background thread; its outcome comes back on the main thread.
		for (int i = 0; i < 250 && cache.isCached(LIST + "belibis_4.mp3"); i++)
		{
			// Up to 250 waits of 20 ms, about five seconds, each followed by draining the main
			// looper so the result can arrive.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(cache.isCached(LIST + "belibis_4.mp3"));
		assertFalse(file.exists());
	}

	@Test
	public void refreshAndRestartExpandThroughTheManager() throws Exception
	{
		ActivityController<Audio183467> controller = host.open(Audio183467.class);
		// Two remote entries are numbered Online 1 and Online 2 and sit at indexes 3 and 4, after
		// the assets.
		m3u = LIST + "belibis_4.mp3\n" + LIST + "belibis_5.mp3\n";
		host.choose(controller.get(), R.id.refresh);
		assertEquals(Arrays.asList("Suara Belibis Online 1", "Suara Belibis Online 2"), titles(controller.get()).subList(3, 5));

		// Stopping saves the list; deleting the saved file before restart makes the screen rebuild
		// it from the m3u, now one entry, so the single Online title returns.
		controller.stop();
		host.run();
		assertEquals(PlaylistStatus.SAVED, Audio183467_PlaylistManager.readStatus(app));
		assertTrue(app.getFileStreamPath("Audio183467_playlist.json").delete());
		m3u = LIST + "belibis_6.mp3\n";
		controller.restart();
		ShadowLooper.idleMainLooper();
		host.run();
		List<String> expected = new ArrayList<String>(ASSETS);
		expected.add("Suara Belibis Online");
		assertEquals(expected, titles(controller.get()));
	}

	@Test
	public void upOpensTheLauncher() throws Exception
	{
		Audio183467 screen = host.open(Audio183467.class).get();
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
