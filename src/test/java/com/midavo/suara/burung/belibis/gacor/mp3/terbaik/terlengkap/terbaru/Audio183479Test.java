/*
 * Robolectric tests for the Audio183479 screen with a fresh ServiceHost per test. setUp opens
 * nothing: each test opens the screen itself, so some can change settings first. The host supplies
 * the AudioService, whose PlaybackState and modes are compared with the views after each click or
 * menu choice. The list test builds the activity with Robolectric directly and checks it before
 * and after a recreate. Track info is polled until the ProgressDialog gives way, and the refresh
 * test reads an m3u from a local HttpServer that a finally block stops.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.ServiceHost.*;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The Audio183479 screen as the launcher opens it, with its services run as the device runs them:
 * AudioService bound and started, the IntentServices handling what the screen sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio183479Test
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceHost host;
	private AudioService service;

	@Before
	public void setUp() throws Exception
	{
		host = new ServiceHost(app);
		service = host.get(AudioService.class);
	}

	/**
	 * Returns only the activity. Tests that need to restart or destroy the screen keep the
	 * controller from host.open instead.
	 */
	private Audio183479 open() throws Exception
	{
		return host.open(Audio183479.class).get();
	}

	@Test
	public void listsTheScreensTracksAndKeepsThemAcrossRotation() throws Exception
	{
		// Built with Robolectric rather than the host, so host.run() comes before every check.
		// Turn 0 checks the first activity and turn 1 the one after recreate, each with the same 3
		// rows.
		ActivityController<Audio183479> controller = Robolectric.buildActivity(Audio183479.class).setup();
		for (int turn = 0; turn < 2; turn++)
		{
			if (turn == 1)
				controller.recreate();
			host.run();
			RecyclerView list = list(controller.get());
			assertEquals(3, list.getAdapter().getItemCount());
			assertEquals("Suara Belibis 3", title(controller.get(), 2));
			assertEquals("Suara burung belibis 1", text(row(controller.get(), 0), R.id.row_description));
		}
	}

	@Test
	public void aTapPlaysAndTheControlsPauseSkipSeekAndStop() throws Exception
	{
		Audio183479 screen = open();
		host.click(row(screen, 1));
		assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
		assertEquals("Suara Belibis 2", text(screen, R.id.track_title));
		assertEquals("0:02", text(screen, R.id.time_total));
		assertTrue(row(screen, 1).isActivated());

		host.click(screen, R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, service.getPlaybackState());
		assertTrue(screen.findViewById(R.id.play).isShown());
		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		// idleFor runs the main looper tasks due within 100 ms so the seek reaches the service.
		// The position is then exactly 1500, and the label shows whole seconds, 0:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1500, service.getCurrentPosition());
		assertEquals("0:01", text(screen, R.id.time_current));

		// The skips start from a paused track: next goes from 2 to 3, one prev goes back to 2, and
		// the service ends up Playing again.
		host.click(screen, R.id.next);
		assertEquals("Suara Belibis 3", text(screen, R.id.track_title));
		host.click(screen, R.id.prev);
		assertEquals("Suara Belibis 2", text(screen, R.id.track_title));
		assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());

		host.choose(screen, R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
	}

	@Test
	public void shuffleAndRepeatToggleShowAndSurviveARestart() throws Exception
	{
		ActivityController<Audio183479> controller = host.open(Audio183479.class);
		Audio183479 screen = controller.get();
		ImageView play = screen.findViewById(R.id.play);
		ImageView shuffle = screen.findViewById(R.id.indicator_shuffle);
		// The shuffle tint is compared with the play button's: it differs while shuffle is off and
		// matches once it is on.
		assertNotEquals(play.getColorFilter(), shuffle.getColorFilter());
		host.click(screen, R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(play.getColorFilter(), shuffle.getColorFilter());
		host.click(screen, R.id.indicator_repeat);
		host.click(screen, R.id.indicator_repeat);
		assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// After destroy, the reopened screen must show both indicators with the play tint and have
		// on and all checked in the submenus.
		controller.pause().stop().destroy();

		screen = open();
		play = screen.findViewById(R.id.play);
		assertEquals(play.getColorFilter(), ((ImageView) screen.findViewById(R.id.indicator_shuffle)).getColorFilter());
		assertEquals(play.getColorFilter(), ((ImageView) screen.findViewById(R.id.indicator_repeat)).getColorFilter());
		Menu menu = menu(screen);
		assertTrue(menu.findItem(R.id.shuffle_mode).getSubMenu().findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void trackInfoShowsTheProgressThenTheInfoDialog() throws Exception
	{
		Audio183479 screen = open();
		longPress(screen, 0, R.string.audio_context_menu_track_info);
		// The loop below sleeps 50 ms and idles the looper up to 400 times (about 20 s) while the
		// latest dialog is still the ProgressDialog.
		host.run();
		// The tags are read in the background while the progress dialog shows.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The first dialog shown must be the progress dialog, and the latest one the info dialog.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Suara Belibis 1", text(info, R.id.title_text));
		assertEquals("Suara burung belibis 1", text(info, R.id.description_text));
	}

	@Test
	public void sharesATrackAndWhatIsPlaying() throws Exception
	{
		Audio183479 screen = open();
		longPress(screen, 2, R.string.audio_context_menu_share);
		host.run();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The long-press share text is checked only by its start, while the menu share below must
		// match exactly.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Suara Belibis 3"));

		host.click(row(screen, 0));
		// The share item is selected on the menu directly, after row 0 has started playing.
		screen.onOptionsItemSelected(menu(screen).findItem(R.id.share));
		assertEquals("Listening to Suara Belibis 1", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void setsATrackAsRingtoneAfterThePermissionSteps() throws Exception
	{
		// Storage and the refused write-settings op are set before the screen opens, so it starts
		// in that state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeSettings(app, AppOpsManager.MODE_ERRORED);
		Audio183479 screen = open();
		longPress(screen, 1, R.string.audio_context_menu_ringtone);
		host.run();
		// First the write-settings step: the app's page of the system screen.
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent writeSettings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
		writeSettings(app, AppOpsManager.MODE_ALLOWED);
		// The result code 0 is RESULT_CANCELED, yet the test still expects the ringtone to be set
		// after the storage step.
		shadowOf(screen).receiveResult(writeSettings, 0, null);
		// Then the storage permission.
		host.grantStorage(screen);
		String setting = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
		assertTrue(setting, setting != null && setting.startsWith("content://media/"));
		assertEquals(setting, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());
	}

	@Test
	public void refreshExpandsTheRemoteListThroughTheManagerAndARestartReloads() throws Exception
	{
		// The body sits in a one-element array so the lambda reads the second list set further
		// down.
		String[] m3u = { "http://localhost:13479/Audio183479/belibis_4.mp3\n" };
		HttpServer server = serve(13479, "/Audio183479/belibis.m3u", () -> m3u[0]);
		try
		{
			ActivityController<Audio183479> controller = host.open(Audio183479.class);
			Audio183479 screen = controller.get();
			host.choose(screen, R.id.refresh);
			assertEquals(4, list(screen).getAdapter().getItemCount());
			assertEquals("Suara Belibis Online", title(screen, 3));
			assertEquals(PlaylistStatus.SAVED, Audio183479_PlaylistManager.readStatus(screen));
			// The manager's playlist and the service's are compared with isSamePlaylist here, not
			// by identity.
			assertTrue(Audio183479_PlaylistManager.getCurrentPlaylist().isSamePlaylist(service.getPlaylist()));

			// Back to the screen without its saved list: the restart expands the arrays again.
			controller.pause().stop();
			host.run();
			// Deleting the saved list forces the restart to expand again from the two-line body.
			assertTrue(app.getFileStreamPath("Audio183479_playlist.json").delete());
			m3u[0] = "http://localhost:13479/Audio183479/belibis_5.mp3\nhttp://localhost:13479/Audio183479/belibis_6.mp3\n";
			controller.restart().resume();
			host.run();
			// The list then holds 3 + 2 = 5 rows, with Online 2 at index 4.
			assertEquals(5, list(screen).getAdapter().getItemCount());
			assertEquals("Suara Belibis Online 2", title(screen, 4));
		}
		finally
		{
			// stop(0) frees the port at once, also when an assertion fails.
			server.stop(0);
		}
	}
}
