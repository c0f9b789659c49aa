package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The Audio183478 screen as the launcher starts it, with AudioService bound by the host.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio183478Test
{
	private static final String PKG = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru";

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private ActivityController<Audio183478> controller;
	private Audio183478 screen;

	@Before
	public void setUp()
	{
		// The host's player and tag reader: every asset track is 20 s long with the tags of the
		// tracks in src/main/assets/Audio183478.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 100));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset track");
		DataSource track = DataSource.toDataSource("asset track");
		ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Belibis");
		ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Suara Burung Belibis");
		ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_YEAR, "2017");
		Intent bind = new Intent(app, AudioService.class);
		service = Robolectric.buildService(AudioService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
		open();
	}

	private void open()
	{
		controller = Robolectric.buildActivity(Audio183478.class).setup();
		screen = controller.get();
		idle(0);
		// The bind intent is recorded among the started ones.
		shadowOf(app).clearStartedServices();
	}

	private void idle(int millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private <T extends View> T view(int id)
	{
		return screen.findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	private View row(int position)
	{
		RecyclerView list = view(R.id.recycler);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Hands the service the next intent the screen started, as the system would. */
	private void deliverToService()
	{
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AudioService.class.getName(), intent.getComponent().getClassName());
		service.onStartCommand(intent, 0, 1);
		idle(300);
	}

	private static void handle(IntentService intentService, Intent intent) throws Exception
	{
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(intentService, intent);
	}

	/** Long-presses a row and picks the context menu entry with this title. */
	private void contextMenu(int position, int title)
	{
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getTitle().toString().equals(screen.getString(title)))
			{
				screen.onContextItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no context menu entry " + screen.getString(title));
	}

	private Menu optionsMenu()
	{
		Menu menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void listsItsTracksAfterRotationAndRestart()
	{
		RecyclerView list = view(R.id.recycler);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Suara Belibis 2", ((TextView) row(1).findViewById(R.id.row_title)).getText().toString());
		controller.recreate();
		screen = controller.get();
		idle(0);
		assertEquals("Suara burung belibis 3", ((TextView) row(2).findViewById(R.id.row_description)).getText().toString());
		controller.pause().stop().restart().start().resume();
		idle(0);
		assertEquals(3, ((RecyclerView) view(R.id.recycler)).getAdapter().getItemCount());
	}

	@Test
	public void playsPausesSkipsSeeksAndStops()
	{
		row(1).performClick();
		deliverToService();
		assertEquals("Suara Belibis 2", text(R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		assertEquals("0:20", text(R.id.time_total));
		assertTrue(row(1).isActivated());

		view(R.id.pause).performClick();
		deliverToService();
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());

		view(R.id.next).performClick();
		deliverToService();
		assertEquals("Suara Belibis 3", text(R.id.track_title));
		view(R.id.prev).performClick();
		deliverToService();
		view(R.id.prev).performClick();
		deliverToService();
		assertEquals("Suara Belibis 1", text(R.id.track_title));

		SeekBar seekBar = view(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12000, true);
		idle(100);
		assertEquals(12, service.getCurrentPosition() / 1000);
		assertEquals("0:12", text(R.id.time_current));

		screen.onOptionsItemSelected(optionsMenu().findItem(R.id.stop));
		deliverToService();
		assertTrue(service.isStopped());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatToggleAndSurviveARestart()
	{
		view(R.id.indicator_shuffle).performClick();
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		view(R.id.indicator_repeat).performClick();
		view(R.id.indicator_repeat).performClick();
		assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());

		controller.pause().stop().destroy();
		open();
		Menu menu = optionsMenu();
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		screen.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_off));
		screen.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
		assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
		assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
	}

	@Test
	public void trackInfoShowsTheTagsOrTellsOfAFailedLookup() throws Exception
	{
		contextMenu(0, R.string.audio_context_menu_track_info);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		screen.trackInfoTask.get(20, TimeUnit.SECONDS);
		idle(0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		assertEquals("Suara Belibis 1", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Belibis", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("2017", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		info.dismiss();

		// The track is gone by the time it is looked up.
		RoboMenuItem missing = new RoboMenuItem(5);
		missing.setGroupId(6);
		screen.onContextItemSelected(missing);
		idle(0);
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesATrackAndWhatIsPlaying()
	{
		contextMenu(2, R.string.audio_context_menu_share);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Suara Belibis 3", sent.getStringExtra(Intent.EXTRA_TEXT));

		row(0).performClick();
		deliverToService();
		screen.onOptionsItemSelected(optionsMenu().findItem(R.id.share));
		assertEquals("Listening to Suara Belibis 1", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void setsATrackAsNotificationSoundAfterThePermissionSteps() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		contextMenu(1, R.string.audio_context_menu_notification_sound);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		// The user allows it on the system screen.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });

		Intent set = shadowOf(app).getNextStartedService();
		SetRingtoneService ringtoneService = Robolectric.buildService(SetRingtoneService.class, set).create().get();
		handle(ringtoneService, set);
		String setting = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
		assertNotNull(setting);
		assertEquals(setting, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).toString());
	}

	@Test
	public void takesThePlaylistTheManagerExpands() throws Exception
	{
		// A load that finds no saved playlist makes the screen ask for an expansion.
		IntentService manager = Robolectric.buildService(Audio183478_PlaylistManager.class).create().get();
		handle(manager, new Intent(Audio183478_PlaylistManager.ACTION_LOAD)
				.putExtra(Audio183478_PlaylistManager.EXTRA_FILENAME, "Audio183478_playlist.json"));
		idle(0);
		Intent expand = shadowOf(app).getNextStartedService();
		assertEquals(Audio183478_PlaylistManager.ACTION_EXPAND, expand.getAction());
		handle(manager, expand);
		idle(0);
		assertEquals(PlaylistStatus.SAVED, Audio183478_PlaylistManager.readStatus(app));
		Playlist expanded = Audio183478_PlaylistManager.getCurrentPlaylist();
		assertEquals("Audio183478", expanded.audioFolder);
		assertTrue(expanded.isIdentical(service.getPlaylist()));
		row(2).performClick();
		deliverToService();
		assertEquals("Suara Belibis 3", service.getCurrentItem().title);
	}

	@Test
	public void aStreamServerThatAnswersHtmlIsNotAskedAgain() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html><body>Welcome</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
		expander.assetPath = "Audio183478/playlist_657882_417767_183478";
		Audio183478_PlaylistManager.setCurrentPlaylist(expander.expand(new String[] { stream }, new String[] { "Radio" },
				new String[] { "" }, new String[] { "live_stream" }).build());
		app.sendBroadcast(new Intent(Audio183478_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED).addCategory(Intent.CATEGORY_DEFAULT));
		idle(0);
		try
		{
			contextMenu(0, R.string.audio_context_menu_track_info);
			screen.trackInfoTask.get(20, TimeUnit.SECONDS);
		}
		finally
		{
			server.stop(0);
		}
		idle(0);
		assertEquals(stream, screen.lastBadHtml);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		info.dismiss();

		contextMenu(0, R.string.audio_context_menu_track_info);
		assertNull(screen.trackInfoTask);
		idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
