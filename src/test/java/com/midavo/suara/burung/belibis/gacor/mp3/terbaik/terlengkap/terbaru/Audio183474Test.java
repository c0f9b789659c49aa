/*
 * Robolectric tests that drive the Audio183474 screen through a ServiceHost, which opens the
 * activity and supplies the AudioService that the clicks act on. Each test can therefore act on
 * views and then check both the screen and the service state. setUp builds a fresh host, takes the
 * service from it and opens the screen. Tests that destroy the screen call open() again, so the
 * activity field follows the new instance. The list, row, title, text, longPress, menu and serve
 * helpers come from the static ServiceHost import. The refresh test answers an m3u request from a
 * local HTTP server that a finally block stops.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.ServiceHost.*;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * The Audio183474 screen ("Suara Belibis 3") as the app starts it, with its services run by the
 * ServiceHost.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio183474Test
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The host and the service are set again in every setUp, so each test starts from its own host
	 * rather than one left by an earlier test.
	 */
	private ServiceHost host;
	private AudioService service;
	private ActivityController<Audio183474> controller;
	private Audio183474 activity;

	@Before
	public void setUp() throws Exception
	{
		host = new ServiceHost(app);
		service = host.get(AudioService.class);
		open();
	}

	/**
	 * Reassigns both controller and activity. After a destroy the old activity must not be used
	 * any more, so tests call this to get the new one.
	 */
	private void open() throws Exception
	{
		controller = host.open(Audio183474.class);
		activity = controller.get();
	}

	@Test
	public void listsTheScreensTracksAndKeepsThemOnRotation() throws Exception
	{
		assertEquals(3, list(activity).getAdapter().getItemCount());
		assertEquals("Suara Belibis 1", title(activity, 0));
		assertEquals("Suara burung belibis 3", text(row(activity, 2), R.id.row_description));
		assertEquals("Suara Belibis 3", activity.getSupportActionBar().getTitle());

		// recreate() replaces the activity as a rotation does, so the field is read again from the
		// controller, and host.run() comes before the list is checked again.
		controller.recreate();
		activity = controller.get();
		host.run();
		assertEquals(3, list(activity).getAdapter().getItemCount());
		assertEquals("Suara Belibis 2", title(activity, 1));
	}

	@Test
	public void tapPlaysAndTheControlsPauseSkipSeekAndStop() throws Exception
	{
		// Tapping row 1 starts the second track, and time_total shows its length as minutes and
		// seconds.
		host.click(row(activity, 1));
		assertTrue(service.isPlaying());
		assertEquals("Audio183474", service.getPlaylist().audioFolder);
		assertEquals("Suara Belibis 2", text(activity, R.id.track_title));
		assertEquals("0:02", text(activity, R.id.time_total));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertTrue(row(activity, 1).isActivated());

		host.click(activity, R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		host.click(activity, R.id.play);
		assertTrue(service.isPlaying());

		// From track 2, next goes to track 3, and the two prevs below step back to track 1.
		host.click(activity, R.id.next);
		assertEquals("Suara Belibis 3", text(activity, R.id.track_title));
		host.click(activity, R.id.prev);
		host.click(activity, R.id.prev);
		assertEquals("Suara Belibis 1", service.getCurrentItem().title);

		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		// Calling the listener with fromUser true stands for a drag to 1500. Idling the main
		// looper afterwards lets the seek reach the service.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		ShadowLooper.idleMainLooper();
		// Dividing by 100 accepts any position from 1500 to 1599. The label shows whole seconds,
		// so 1500 ms reads 0:01.
		assertEquals(15, service.getCurrentPosition() / 100);
		assertEquals("0:01", text(activity, R.id.time_current));

		host.choose(activity, R.id.stop);
		assertTrue(service.isStopped());
		assertEquals("0:00", text(activity, R.id.time_current));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatToggleShowAndSurviveARestart() throws Exception
	{
		ImageButton shuffle = activity.findViewById(R.id.indicator_shuffle);
		// The filter before the click is kept to show that turning shuffle on changes the
		// indicator's tint.
		Object off = shuffle.getColorFilter();
		host.click(activity, R.id.indicator_shuffle);
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertNotEquals(off, shuffle.getColorFilter());
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
		// The repeat mode changes with each click of the indicator, and the second click lands on
		// ALL_TRACKS.
		host.click(activity, R.id.indicator_repeat);
		host.click(activity, R.id.indicator_repeat);
		assertEquals(activity.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
		// Choosing the menu item sets ONE_TRACK directly, without stepping through the indicator's
		// modes.
		host.choose(activity, R.id.repeat_mode_single);
		assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
		Object on = shuffle.getColorFilter();

		// The screen is destroyed and reopened, so the checks below show that shuffle and repeat
		// are kept outside the activity: the new indicator has the on tint, and the menu checks
		// single repeat but not all.
		controller.pause().stop().destroy();
		open();
		assertEquals(on, ((ImageButton) activity.findViewById(R.id.indicator_shuffle)).getColorFilter());
		Menu menu = menu(activity);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
		assertFalse(menu.findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void trackInfoShowsProgressThenTheTrackDialog() throws Exception
	{
		longPress(activity, 1, R.string.audio_context_menu_track_info);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Polls up to 200 times, sleeping 10 ms and idling the main looper each time (about 2 s in
		// all), until the support AlertDialog replaces the progress dialog.
		for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Suara Belibis 2", text(dialog, R.id.title_text));
		assertEquals("Suara burung belibis 2", text(dialog, R.id.description_text));
		assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
	}

	@Test
	public void sharesATrackAndWhatIsPlaying() throws Exception
	{
		// Sharing row 0 sends ACTION_SEND with the listening_to string formatted with that row's
		// title. The second half shares the playing track through the options menu instead.
		longPress(activity, 0, R.string.audio_context_menu_share);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(activity.getString(R.string.listening_to, "Suara Belibis 1"), sent.getStringExtra(Intent.EXTRA_TEXT));

		host.click(row(activity, 2));
		host.choose(activity, R.id.share);
		assertEquals(activity.getString(R.string.listening_to, "Suara Belibis 3"),
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void setsTheAlarmSoundAfterThePermissionSteps() throws Exception
	{
		// Storage is mounted but the write-settings op is errored, so the flow must pass both the
		// write-settings step and the storage permission.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeSettings(app, AppOpsManager.MODE_ERRORED);
		longPress(activity, 2, R.string.audio_context_menu_alarm_sound);
		// Writing settings is not allowed yet: the screen asks, then opens the system setting.
		android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		// The op is allowed before the result arrives, as the user would allow it on the system
		// screen.
		writeSettings(app, AppOpsManager.MODE_ALLOWED);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		// Then the storage permission.
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", asked[0]);
		shadowOf(app).grantPermissions(asked);
		// The grant result 0 is PERMISSION_GRANTED. The request code is read back from the last
		// request, so it is the one the screen asked with.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[] { 0 });
		host.run();
		String alarm = Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT);
		assertTrue(alarm, alarm != null && alarm.startsWith("content://media/"));
		assertEquals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM).toString(), alarm);
	}

	@Test
	public void refreshExpandsTheRemoteListThroughTheManagerAndARestartReloads() throws Exception
	{
		// The body sits in a one-element array so the lambda can keep reading it while the test
		// swaps the text further down.
		String[] m3u = { "http://localhost:13474/Audio183474/belibis_4.mp3\n" };
		HttpServer server = serve(13474, "/Audio183474/belibis.m3u", () -> m3u[0]);
		try
		{
			host.choose(activity, R.id.refresh);
			// One m3u line adds one entry: the 3 built-in tracks plus 1 make 4, and the new one is
			// titled Suara Belibis Online.
			assertEquals(4, list(activity).getAdapter().getItemCount());
			assertEquals("Suara Belibis Online", title(activity, 3));
			assertEquals(PlaylistStatus.SAVED, Audio183474_PlaylistManager.readStatus(activity));
			// assertSame checks that the service holds the manager's own playlist object, not an
			// equal copy.
			assertSame(Audio183474_PlaylistManager.getCurrentPlaylist(), service.getPlaylist());

			// Back to the screen without its saved list: the restart expands the arrays again.
			controller.pause().stop();
			host.run();
			// Deleting the saved list, and asserting that it existed, forces the restart to expand
			// the arrays again.
			assertTrue(app.getFileStreamPath("Audio183474_playlist.json").delete());
			m3u[0] = "http://localhost:13474/Audio183474/belibis_5.mp3\nhttp://localhost:13474/Audio183474/belibis_6.mp3\n";
			controller.restart().resume();
			host.run();
			// The new body has two lines, so the list becomes 3 + 2 = 5, and index 4 is Online 2.
			assertEquals(5, list(activity).getAdapter().getItemCount());
			assertEquals("Suara Belibis Online 2", title(activity, 4));
		}
		finally
		{
			// stop(0) frees the port at once, also when an assertion above fails.
			server.stop(0);
		}
	}
}
