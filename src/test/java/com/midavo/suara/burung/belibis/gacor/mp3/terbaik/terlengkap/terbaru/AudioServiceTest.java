/*
 * Drives AudioService through the bound and started paths the screens use, with ShadowMediaPlayer
 * standing in for playback, and checks play, pause, seek, skip, repeat, shuffle and error handling
 * from the broadcasts the service records. setUp registers each URI as a 10 s track, expands a
 * three-item playlist, binds with a START intent to get the live service from its binder, then
 * installs the playlist, clears errorCount and turns auto-resume off. Tests send action intents
 * through send, advance the main looper with run, and read back results with played and last.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AudioService driven as the screens drive it: bound for the playlist, started with its actions.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	private static final String PKG = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru";
	/**
	 * Loopback URIs are never fetched; the shadow player answers them from the media info
	 * registered in setUp.
	 */
	private static final String[] URIS = { "http://127.0.0.1/1.mp3", "http://127.0.0.1/2.mp3", "http://127.0.0.1/3.mp3" };
	private static final int TRACK_MILLIS = 10000;

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AudioService> controller;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp()
	{
		for (String uri : URIS)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 100));
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.assetPath = "Audio183467/playlist_657882_417767_183467";
		playlist = expander.expand(URIS, new String[] { "One", "Two", "Three" }, new String[3],
				new String[] { "remote", "remote", "remote" }).build();
		Intent bind = new Intent(PKG + ".audio.action.START", null, app, AudioService.class).putExtra(PKG + ".extra.PLAYER_TYPE", 0);
		controller = Robolectric.buildService(AudioService.class, bind).create();
		// The binder's serviceReference gives the same instance the controller created, so tests
		// call it directly.
		service = (AudioService) ((ServiceBinder<?>) controller.get().onBind(bind)).serviceReference.get();
		service.setPlaylist(playlist);
		// Cleared so the error count only reflects failures caused by the current test.
		service.errorCount = 0;
		service.setAutoResume(false);
	}

	private void send(String action, int trackIndex)
	{
		Intent intent = new Intent(action, null, app, service.getClass());
		// -2 means no TRACK_INDEX extra at all, which keeps -1 available as a real value to send.
		if (trackIndex != -2)
			intent.putExtra(PKG + ".extra.TRACK_INDEX", trackIndex);
		service.onStartCommand(intent, 0, 1);
	}

	private void run(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The titles of the tracks that reached Playing, from the STATE_CHANGED broadcasts. */
	private List<String> played()
	{
		List<String> titles = new ArrayList<String>();
		for (Intent b : shadowOf(app).getBroadcastIntents())
		{
			if ((PKG + ".broadcast.STATE_CHANGED").equals(b.getAction()) && "Playing".equals(b.getStringExtra(PKG + ".extra.STATE")))
				titles.add(((AudioItem) b.getParcelableExtra(PKG + ".extra.CURRENT_ITEM")).title);
		}
		return titles;
	}

	private Intent last(String broadcast)
	{
		// Every match overwrites the last, so the newest matching broadcast is returned, or null
		// when none was sent.
		Intent found = null;
		for (Intent b : shadowOf(app).getBroadcastIntents())
		{
			if ((PKG + ".broadcast." + broadcast).equals(b.getAction()))
				found = b;
		}
		return found;
	}

	@Test
	public void playsPausesSeeksAndStops()
	{
		send(service.getPlayAction(), 0);
		run(200);
		assertTrue(service.isPlaying());
		assertEquals("One", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(PKG + ".extra.NOW_PLAYING_TEXT"));
		assertEquals(TRACK_MILLIS, service.getDuration());

		send(service.getPauseAction(), -2);
		// Checked without idling the looper, so the Paused broadcast is expected to be sent
		// synchronously with the pause action.
		assertEquals("Paused", last("STATE_CHANGED").getStringExtra(PKG + ".extra.STATE"));
		service.seekTo(4000);
		run(100);
		assertEquals(4000, last("POSITION_CHANGED").getIntExtra(PKG + ".extra.SEEK_POSITION", -1));
		// The play button resumes the paused track where it is.
		send(service.getPlayAction(), playlist.getCurrentIndex());
		assertEquals("Playing", last("STATE_CHANGED").getStringExtra(PKG + ".extra.STATE"));
		assertEquals(4000, service.getCurrentPosition());

		send(service.getNextAction(), -2);
		run(200);
		// "One" appears twice because resuming after the pause broadcasts Playing again for the
		// same track.
		assertEquals(Arrays.asList("One", "One", "Two"), played());
		send(service.getStopAction(), -2);
		assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(PKG + ".extra.STATE"));
		assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
		assertEquals(AudioService.PlaybackState.Stopped, playlist.playbackState);
	}

	@Test
	public void playsThePlaylistInOrderThenStops()
	{
		send(service.getPlayAction(), 0);
		// 3 × (10000 + 200) = 30600 ms covers three 100 ms prepares and three full plays.
		run(3 * (TRACK_MILLIS + 200));
		assertEquals(Arrays.asList("One", "Two", "Three"), played());
		assertTrue(service.isStopped());
	}

	@Test
	public void repeatsAllTracksOrOneTrack()
	{
		service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 1);
		// Each track prepares in 100 ms and plays 10 s: the fourth would start at 30.4 s.
		run(3 * TRACK_MILLIS + 250);
		assertEquals(Arrays.asList("Two", "Three", "One"), played());

		service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
		// One was playing at 30.25 s; under ONE_TRACK it ends at about 30.3 s and restarts at 30.4
		// s and 40.5 s, so within 20.2 s it is heard twice more.
		run(2 * TRACK_MILLIS + 200);
		assertEquals(Arrays.asList("Two", "Three", "One", "One", "One"), played());
		// A user's next still moves on.
		send(service.getNextAction(), -2);
		run(200);
		assertEquals("Two", service.getCurrentItem().title);
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheChosenOne()
	{
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		// The current index is set before shuffling so the test can expect the shuffled order to
		// begin with the chosen track.
		playlist.setCurrentIndex(2);
		playlist.shuffle();
		send(service.getPlayAction(), 2);
		run(3 * (TRACK_MILLIS + 200));
		List<String> order = played();
		assertEquals("Three", order.get(0));
		assertEquals(3, order.size());
		assertTrue(order.containsAll(Arrays.asList("One", "Two", "Three")));
		assertTrue(service.isStopped());
	}

	@Test
	public void skipsBrokenTracksAndStopsWhenAllFail()
	{
		// The first track's source now throws when set, so playback is expected to report it and
		// move on.
		ShadowMediaPlayer.addException(DataSource.toDataSource(URIS[0]), new IOException("broken"));
		send(service.getPlayAction(), 0);
		run(200);
		assertEquals(app.getString(R.string.unable_to_play_track, "One"), last("ERROR").getStringExtra(PKG + ".extra.ERROR_MESSAGE"));
		assertEquals("Two", service.getCurrentItem().title);
		assertTrue(service.isPlaying());
		// After a track plays successfully the error count is expected to be back to zero.
		assertEquals(0, service.errorCount);

		ShadowMediaPlayer.addException(DataSource.toDataSource(URIS[1]), new IOException("broken"));
		ShadowMediaPlayer.addException(DataSource.toDataSource(URIS[2]), new IOException("broken"));
		service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		// With every track broken and repeat-all on, the test expects each track to fail once,
		// giving 3 errors, and playback to stop rather than cycle forever.
		send(service.getPreviousAction(), -2);
		run(200);
		assertEquals(3, service.errorCount);
		assertTrue(service.isStopped());
	}
}
