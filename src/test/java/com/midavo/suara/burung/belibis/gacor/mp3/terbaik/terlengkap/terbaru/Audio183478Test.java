/*
 * Robolectric tests for the Audio183478 screen opened through a ServiceHost. They cover the track
 * list, the player controls checked against the AudioService, shuffle and repeat across a restart,
 * track info read from tags, sharing, setting a notification sound and refreshing from a remote
 * m3u. Each test gets a fresh host and screen from setUp, and open() is called again after a
 * destroy so the screen field follows the new activity. Track info runs in the screen's
 * trackInfoTask, which tests wait on with a 20 s timeout before idling the main looper to show the
 * result. The last test feeds a stream that answers HTML and checks that the screen records it in
 * lastBadHtml and starts no second lookup.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.ServiceHost.*;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * The Audio183478 screen as the launcher starts it, with its services run by the ServiceHost.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio183478Test
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceHost host;
	private AudioService service;
	private ActivityController<Audio183478> controller;
	private Audio183478 screen;

	@Before
	public void setUp() throws Exception
	{
		host = new ServiceHost(app);
		service = host.get(AudioService.class);
		open();
	}

	private void open() throws Exception
	{
		controller = host.open(Audio183478.class);
		screen = controller.get();
	}

	/**
	 * Generic in the view type, so callers get the type they assign to without a cast.
	 */
	private <T extends View> T view(int id)
	{
		return screen.findViewById(id);
	}

	@Test
	public void listsItsTracksAfterRotationAndRestart() throws Exception
	{
		assertEquals(3, list(screen).getAdapter().getItemCount());
		assertEquals("Suara Belibis 2", title(screen, 1));
		// After recreate, the row description is checked on the new activity taken from the
		// controller.
		controller.recreate();
		screen = controller.get();
		host.run();
		assertEquals("Suara burung belibis 3", text(row(screen, 2), R.id.row_description));
		// A full pause-to-resume cycle must still leave the 3 rows in place.
		controller.pause().stop().restart().start().resume();
		host.run();
		assertEquals(3, list(screen).getAdapter().getItemCount());
	}

	@Test
	public void playsPausesSkipsSeeksAndStops() throws Exception
	{
		// Row 1 is the second track. Next then goes to 3, and the two prevs step back to 1.
		host.click(row(screen, 1));
		assertEquals("Suara Belibis 2", text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		assertEquals("0:02", text(screen, R.id.time_total));
		assertTrue(row(screen, 1).isActivated());

		host.click(screen, R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());

		host.click(screen, R.id.next);
		assertEquals("Suara Belibis 3", text(screen, R.id.track_title));
		host.click(screen, R.id.prev);
		host.click(screen, R.id.prev);
		assertEquals("Suara Belibis 1", text(screen, R.id.track_title));

		SeekBar seekBar = view(R.id.seekbar);
		// The seek is fed to the listener as a user drag to 1500. Dividing by 100 accepts 1500 to
		// 1599, and the label shows whole seconds, 0:01.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		ShadowLooper.idleMainLooper();
		assertEquals(15, service.getCurrentPosition() / 100);
		assertEquals("0:01", text(screen, R.id.time_current));

		host.choose(screen, R.id.stop);
		assertTrue(service.isStopped());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		// After stop the title is cleared to an empty string, not left on the last track.
		assertEquals("", text(screen, R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatToggleAndSurviveARestart() throws Exception
	{
		// The indicators are clicked with performClick directly rather than through the host.
		view(R.id.indicator_shuffle).performClick();
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		// Two clicks on repeat are needed to reach ALL_TRACKS, which the toast and the service
		// both show.
		view(R.id.indicator_repeat).performClick();
		view(R.id.indicator_repeat).performClick();
		assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());

		// After destroy and reopen, the menu must already show both modes as they were left.
		controller.pause().stop().destroy();
		open();
		Menu menu = menu(screen);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		// Selecting the menu items by hand turns both off again: repeat goes to OFF and shuffle
		// back to SEQUENTIAL.
		screen.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_off));
		screen.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
		assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
		assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
	}

	@Test
	public void trackInfoShowsTheTagsOrTellsOfAFailedLookup() throws Exception
	{
		// The host's tag reader holds the tags of the tracks in src/main/assets/Audio183478.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset track");
		// Using the same key as the transform ties the artist and year below to whatever asset is
		// read through a file descriptor.
		DataSource track = DataSource.toDataSource("asset track");
		ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Belibis");
		ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_YEAR, "2017");
		longPress(screen, 0, R.string.audio_context_menu_track_info);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// get(20, SECONDS) blocks until the background lookup ends, and idling the looper
		// afterwards lets the result dialog replace the waiting one.
		screen.trackInfoTask.get(20, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		assertEquals("Suara Belibis 1", text(info, R.id.title_text));
		assertEquals("Belibis", text(info, R.id.artist_text));
		assertEquals("2017", text(info, R.id.year_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		info.dismiss();

		// The track is gone by the time it is looked up.
		RoboMenuItem missing = new RoboMenuItem(5);
		// The item goes straight to onContextItemSelected, skipping the long press, so the screen
		// must answer with the toast instead of a dialog.
		missing.setGroupId(6);
		screen.onContextItemSelected(missing);
		ShadowLooper.idleMainLooper();
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesATrackAndWhatIsPlaying() throws Exception
	{
		longPress(screen, 2, R.string.audio_context_menu_share);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The share text here is compared as literal English rather than through the string
		// resource.
		assertEquals("Listening to Suara Belibis 3", sent.getStringExtra(Intent.EXTRA_TEXT));

		host.click(row(screen, 0));
		host.choose(screen, R.id.share);
		assertEquals("Listening to Suara Belibis 1", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void setsATrackAsNotificationSoundAfterThePermissionSteps() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeSettings(app, AppOpsManager.MODE_ERRORED);
		longPress(screen, 1, R.string.audio_context_menu_notification_sound);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		// The user allows it on the system screen.
		writeSettings(app, AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The permission is granted to the app first, and the result is then delivered by hand
		// with PERMISSION_GRANTED.
		screen.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		host.run();

		String setting = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
		assertNotNull(setting);
		// The notification sound setting must exist and agree with RingtoneManager's default
		// notification URI.
		assertEquals(setting, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).toString());
	}

	@Test
	public void refreshExpandsTheRemoteListThroughTheManagerAndARestartReloads() throws Exception
	{
		// The body sits in a one-element array so the lambda sees the second list set further
		// down.
		String[] m3u = { "http://localhost:13478/Audio183478/belibis_4.mp3\n" };
		HttpServer server = serve(13478, "/Audio183478/belibis.m3u", () -> m3u[0]);
		try
		{
			host.choose(screen, R.id.refresh);
			assertEquals(4, list(screen).getAdapter().getItemCount());
			assertEquals("Suara Belibis Online", title(screen, 3));
			assertEquals(PlaylistStatus.SAVED, Audio183478_PlaylistManager.readStatus(app));
			// Playing the new fourth row shows that the service got the m3u line as its URI,
			// without the trailing newline.
			host.click(row(screen, 3));
			assertEquals("http://localhost:13478/Audio183478/belibis_4.mp3", service.getCurrentItem().uri);

			// Back to the screen without its saved list: the restart expands the arrays again.
			controller.pause().stop();
			host.run();
			// Deleting the saved list forces the restart to expand again. The two-line body then
			// gives 3 + 2 = 5 rows, with Online 2 at index 4.
			assertTrue(app.getFileStreamPath("Audio183478_playlist.json").delete());
			m3u[0] = "http://localhost:13478/Audio183478/belibis_5.mp3\nhttp://localhost:13478/Audio183478/belibis_6.mp3\n";
			controller.restart().resume();
			host.run();
			assertEquals(5, list(screen).getAdapter().getItemCount());
			assertEquals("Suara Belibis Online 2", title(screen, 4));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void aStreamServerThatAnswersHtmlIsNotAskedAgain() throws Exception
	{
		// The port is read back from the server below to build the stream URL, since 0 is passed
		// here.
		HttpServer server = serve(0, "/", () -> "<html><body>Welcome</body></html>");
		String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
		// The one-entry playlist is expanded by hand and set on the manager. The broadcast with
		// the default category is then sent and delivered by idling the looper, and row 0 shows
		// the title Radio.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.assetPath = "Audio183478/playlist_657882_417767_183478";
		Audio183478_PlaylistManager.setCurrentPlaylist(expander.expand(new String[] { stream }, new String[] { "Radio" },
				new String[] { "" }, new String[] { "live_stream" }).build());
		app.sendBroadcast(new Intent(Audio183478_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED).addCategory(Intent.CATEGORY_DEFAULT));
		ShadowLooper.idleMainLooper();
		try
		{
			longPress(screen, 0, R.string.audio_context_menu_track_info);
			// The wait stays inside the try so the server is stopped even when the lookup times
			// out.
			screen.trackInfoTask.get(20, TimeUnit.SECONDS);
		}
		finally
		{
			server.stop(0);
		}
		ShadowLooper.idleMainLooper();
		// The URL that answered with an HTML page is kept in lastBadHtml.
		assertEquals(stream, screen.lastBadHtml);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		info.dismiss();

		// A second lookup of the same stream starts no background task, so trackInfoTask stays
		// null, yet a dialog still shows once the looper is idled.
		longPress(screen, 0, R.string.audio_context_menu_track_info);
		assertNull(screen.trackInfoTask);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
