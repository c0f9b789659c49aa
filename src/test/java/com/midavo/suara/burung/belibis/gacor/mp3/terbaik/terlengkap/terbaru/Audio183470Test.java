/*
 * Covers the Audio183470 screen, whose tracks sit in a RecyclerView: the list over rotation and
 * restart, the playback controls, shuffle and repeat kept in a new screen, the track info progress
 * and dialog, sharing, a notification sound set after the write settings and storage steps,
 * refusals without storage or phone, and a refresh that saves the playlist. setUp creates a fresh
 * ServiceHost and opens the screen through it. open is called again when a test destroys the
 * screen, replacing both the controller and the screen fields.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.ServiceHost.*;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The Audio183470 screen as the app starts it, with its services run by the ServiceHost.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio183470Test
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceHost host;
	private ActivityController<Audio183470> controller;
	private Audio183470 screen;

	@Before
	public void setUp() throws Exception
	{
		host = new ServiceHost(app);
		open();
	}

	private void open() throws Exception
	{
		controller = host.open(Audio183470.class);
		screen = controller.get();
	}

	/**
	 * Looked up on each call, so an assertion reads whatever service the host holds at that
	 * moment.
	 */
	private AudioService service()
	{
		return host.get(AudioService.class);
	}

	@Test
	public void listShowsTheScreensTracksAndSurvivesRotationAndRestart() throws Exception
	{
		assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
		assertEquals("Suara Belibis 1", title(screen, 0));
		assertEquals("Suara burung belibis 3", text(row(screen, 2), R.id.row_description));

		// recreate builds a new activity object, so the screen field is taken from the controller
		// again; the old one would hold stale views.
		controller.recreate();
		screen = controller.get();
		host.run();
		assertEquals("Suara Belibis 3", title(screen, 2));

		// A full stop and restart on the same activity, after which the host is run so the list
		// reloads before it is read.
		controller.pause().stop().restart().start().resume();
		host.run();
		assertEquals("Suara Belibis 2", title(screen, 1));
	}

	@Test
	public void rowTapPlaysAndTheControlsPauseSkipSeekAndStop() throws Exception
	{
		host.click(row(screen, 1));
		assertEquals(AudioService.PlaybackState.Playing, service().getPlaybackState());
		assertEquals("Suara Belibis 2", text(screen, R.id.track_title));
		assertEquals("0:02", text(screen, R.id.time_total));
		assertTrue(row(screen, 1).isActivated());

		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		// 1500 ms is shown as 0:01; the position is only bounded from below because playback may
		// have moved on.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		host.run();
		assertTrue(service().getCurrentPosition() >= 1500);
		assertEquals("0:01", text(screen, R.id.time_current));

		host.click(screen, R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, service().getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		host.click(screen, R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, service().getPlaybackState());
		// Play must continue from the paused position rather than from 0, so the position stays at
		// or past 1500.
		assertTrue("resumed where it paused", service().getCurrentPosition() >= 1500);

		host.click(screen, R.id.next);
		assertEquals("Suara Belibis 3", service().getCurrentItem().title);
		assertEquals("Suara Belibis 3", text(screen, R.id.track_title));
		host.click(screen, R.id.prev);
		assertEquals("Suara Belibis 2", service().getCurrentItem().title);
		assertEquals(AudioService.PlaybackState.Playing, service().getPlaybackState());

		host.choose(screen, R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, service().getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatToggleShowAndSurviveARestart() throws Exception
	{
		ImageButton shuffle = screen.findViewById(R.id.indicator_shuffle);
		ImageButton repeat = screen.findViewById(R.id.indicator_repeat);
		// An Object is enough here, since the filters are only compared for equality.
		Object shuffleOff = shuffle.getColorFilter();
		host.click(screen, R.id.indicator_shuffle);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertNotEquals(shuffleOff, shuffle.getColorFilter());
		host.click(screen, R.id.indicator_repeat);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		Object shuffleOn = shuffle.getColorFilter();

		// The new screen must show both modes again, and the first row tap proves the service
		// plays with SHUFFLE and ONE_TRACK.
		controller.pause().stop().destroy();
		open();
		assertEquals(shuffleOn, ((ImageButton) screen.findViewById(R.id.indicator_shuffle)).getColorFilter());
		assertEquals(R.drawable.ic_repeat_one_black_24dp,
				shadowOf(((ImageButton) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
		Menu menu = menu(screen);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());

		host.click(row(screen, 0));
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service().getShuffleMode());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
	}

	@Test
	public void trackInfoShowsTheProgressThenTheInfoDialog() throws Exception
	{
		longPress(screen, 1, R.string.audio_context_menu_track_info);
		host.run();
		// The progress dialog is the first one shown, before the fetch ends; trackInfoTask may
		// already be null by then, so it is waited on only when set.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		if (screen.trackInfoTask != null)
			screen.trackInfoTask.get(20, TimeUnit.SECONDS);
		host.run();

		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Suara Belibis 2", text(info, R.id.title_text));
		assertEquals("Suara burung belibis 2", text(info, R.id.description_text));
	}

	@Test
	public void shareSendsTheTracksTextAndWhatIsPlaying() throws Exception
	{
		longPress(screen, 0, R.string.audio_context_menu_share);
		host.run();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Suara Belibis 1", sent.getStringExtra(Intent.EXTRA_TEXT));

		host.click(row(screen, 2));
		host.choose(screen, R.id.share);
		assertEquals("Listening to Suara Belibis 3", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void notificationSoundIsSetAfterThePermissionSteps() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Denied first so the prompt appears; its positive button must lead to the system write
		// settings screen, started for a result.
		writeSettings(app, AppOpsManager.MODE_ERRORED);
		longPress(screen, 1, R.string.audio_context_menu_notification_sound);
		host.run();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run();
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

		writeSettings(app, AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		host.grantStorage(screen);

		String setting = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
		assertTrue(setting, setting != null && setting.startsWith("content://media/"));
		// Only the notification sound is set; the ringtone stays unset.
		assertEquals(null, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
	}

	@Test
	public void soundIsRefusedWithoutExternalStorageAndRingtoneWithoutAPhone() throws Exception
	{
		// Write settings and storage permission are both granted, so unmounted storage is the only
		// cause left for the refusal toast.
		writeSettings(app, AppOpsManager.MODE_ALLOWED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		longPress(screen, 0, R.string.audio_context_menu_alarm_sound);
		host.run();
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());

		// Without a phone the context menu for row 0 leaves out the ringtone entry, which leaves
		// four entries.
		shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		ContextMenuBuilder menu = contextMenu(screen, 0);
		for (int i = 0; i < menu.size(); i++)
			assertNotEquals(screen.getString(R.string.audio_context_menu_ringtone), menu.getItem(i).getTitle().toString());
		assertEquals(4, menu.size());
	}

	@Test
	public void refreshExpandsTheListThroughItsManagerWhichSavesIt() throws Exception
	{
		// A RoboMenuItem carrying the refresh id calls the handler directly, without building a
		// menu.
		screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.refresh));
		host.run();

		assertEquals(PlaylistStatus.SAVED, Audio183470_PlaylistManager.readStatus(screen));
		assertTrue(screen.getFileStreamPath("Audio183470_playlist.json").exists());
		AudioListAdapter adapter = (AudioListAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
		// assertSame shows the adapter holds the manager's current playlist items themselves, not
		// copies.
		assertSame(Audio183470_PlaylistManager.getCurrentPlaylist().getItem(0), adapter.getItem(0));
		assertEquals("Suara Belibis 1", title(screen, 0));
	}
}
