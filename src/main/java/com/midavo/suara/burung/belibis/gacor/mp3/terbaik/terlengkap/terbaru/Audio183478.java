/*
 * Drives a list of tracks and a fixed pane of player controls that follow AudioService, which is
 * bound in onStart, unbound in onStop, and reported on through AudioServiceReceiver broadcasts.
 * The playlist is built here from resource arrays, or, when it is expandable, loaded, expanded and
 * saved by Audio183478_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns into a new
 * playlist shared with the service. Shuffle and repeat modes live in shared preferences and are
 * copied to both this playlist and the service's. The item context menu leads to track info in
 * dialogs 2 and 3, to sharing, or to setting a sound, which first asks for WRITE_SETTINGS (result
 * code 50) and then for storage, with the pending request kept in pendingRequestCode and
 * pendingIndex.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Shows a list of tracks with player controls in a fixed pane. The track info is fetched by its
 * own pieces: TrackLoadCallback (live stream), PlaylistInfoLoadCallback (tags), TrackResetTask
 * (an unreadable asset) and TrackInfoErrorTask (no track to look up).
 */
public class Audio183478 extends AndromoActivity implements View.OnClickListener,
		AudioListAdapter.PlaylistItemClickListener,
		AudioListAdapter.PlaylistItemContextListener
{
	/**
	 * Prefix of the broadcast actions, extras and the mode preferences name exchanged with the
	 * services, so the sender and this receiver must build the same strings from it.
	 */
	private static final String PKG = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru";
	private static final String ASSET_PATH = "Audio183478/playlist_657882_417767_183478";
	/**
	 * File name that the load, expand and save requests to the playlist manager all pass, so they
	 * work on one stored playlist.
	 */
	private static final String PLAYLIST_FILE = "Audio183478_playlist.json";
	/**
	 * Maximum age passed to an ordinary playlist load; onCreate passes 0 instead when track info
	 * was showing or pending.
	 */
	private static final long ONE_DAY_MILLIS = 86400000L;
	/**
	 * Static, so all instances share it; isParentReachable asks it whether the app theme's name
	 * contains "material".
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	/**
	 * Stays -1 until onCreate looks up the app name resource, which the share fallback uses.
	 */
	int appNameId = -1;
	/**
	 * Together with pendingIndex, this holds a sound request waiting on a dialog, a settings
	 * screen or a permission answer: the request code (1 to 3) and the list position, with -1 in
	 * both when none is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingIndex = -1;
	private PlayMode playerType = PlayMode.STREAM;
	private ImageButton playButton, pauseButton;
	private Toast toast = null;
	/**
	 * Colour of the controls and of the active shuffle and repeat indicators; applyThemeColors
	 * replaces it.
	 */
	private int accentColor = 0xDFFFFFFF;
	/**
	 * Colour of the inactive indicators; applyThemeColors sets it.
	 */
	private int tintColor = 0xDFFFFFFF;
	private TextView trackTitleView, currentTimeView, totalTimeView;
	private SeekBar seekBar;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set only once the connection arrives; serviceBinding is set as soon as bindService is
	 * called, and onStart checks both so that it never binds twice.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean blinkOn = false;
	/**
	 * Created with the activity, on the main thread, so work posted to it (the track info results
	 * and errors) runs there.
	 */
	private final Handler handler = new Handler();
	private Playlist playlist;
	/**
	 * True when the playlist goes through the playlist manager; it decides saving in onStop,
	 * reloading in onRestart, and is kept across recreation.
	 */
	private boolean playlistExpandable;
	private String statusText;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * Progress asked for before the refresh menu item existed; onCreateOptionsMenu shows it once
	 * the item is there.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; it is set only for an expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * True while dialog 2 shows track info; it is saved across recreation, and it makes onCreate
	 * load the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being looked up; it is set from the context menu, cleared by
	 * dismissTrackInfoLoading, and saved in the instance state.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the stream whose status lookup last got HTML back; isDifferentFromLastBad skips the
	 * lookup for that uri, and the value survives recreation.
	 */
	volatile String lastBadHtml;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog and null before that; the fill-in,
	 * scroll restore and scroll save all read it.
	 */
	View trackInfoView;

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The service is taken from the reference that its ServiceBinder holds.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;
			updateSeekBar();
			// A service that is already paused when the binding arrives starts the blinking time
			// at once.
			if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
			{
				statusBlinker.start();
			}
			// The service's playlist is adopted when it is this one, so both share the current
			// index and order; a service without a playlist gets this one.
			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					if (playlist.isSamePlaylist(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.errorCount = 0;
						audioService.setAutoResume(false);
						((AudioListAdapter) recyclerView.getAdapter()).setPlaylist(servicePlaylist);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					audioService.setAutoResume(false);
				}
			}
			// The indicators follow the stored modes, not the service's playlist.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag drops here; audioService keeps its value until onDestroy clears it.
			serviceBound = false;
		}
	};

	/**
	 * Copies the player position into the bar and the time text, every second while playing.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null && seekBar != null)
			{
				int currentTime = audioService.getCurrentPosition();
				seekBar.setProgress(currentTime);
				// A position of -1 from the service shows as 0:00.
				setCurrentTimeText(currentTime != -1 ? TimeFormat.format(currentTime) : "0:00");
				if (audioService.isPlaying())
				{
					// It reposts itself only while playing, so the updates end by themselves after
					// a pause or a stop.
					seekBar.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * While paused, the current time blinks.
	 */
	private BlinkTimer statusBlinker = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				// Each run flips the time between visible and hidden; blinkOn remembers which
				// comes next.
				currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	/**
	 * "Listening to Title (Artist, Album, Year)", with the uri appended for a remote track.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		// With no title, the uri is used, and with neither (or no item) the listening_to text gets
		// an empty title. For example, title Song, artist A, no album and year 2001 give "Song (A,
		// 2001)", followed by the uri for a remote track.
		String title = "";
		if (item != null && item.title != null && item.title.length() > 0)
		{
			title = item.title;
			String details = "";
			for (String part : new String[] { item.artist, item.album, item.year })
			{
				if (part != null && part.length() > 0)
				{
					// The comma goes only between non-empty parts, so "A" then "2001" give "A,
					// 2001".
					details += (details.length() > 0 ? ", " : "") + part;
				}
			}
			if (details.length() > 0)
			{
				title += " (" + details + ")";
			}
			if (item.isRemote())
			{
				title += " " + item.uri;
			}
		}
		else if (item != null && item.uri != null)
		{
			title = item.uri;
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Codes 1, 2 and 3 stand for ringtone, notification and alarm, as the context menu groups.
	 */
	private void requestStoragePermissionAndSet(int requestCode, int position)
	{
		// Stored first because the dialog and the permission result only carry the request code,
		// not the position.
		pendingRequestCode = requestCode;
		pendingIndex = position;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// When the user already refused once, a rationale dialog comes first; choosing cancel
			// there clears the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Audio183478.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
						}
						else
						{
							clearPendingRequest();
						}
					}
				});
			}
			else
			{
				// The answer comes back in onRequestPermissionsResult under the same code (1 to
				// 3).
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
			}
		}
		else
		{
			// With the permission already granted, the sound is set at once and nothing stays
			// pending.
			setAsRingtoneOrSound(position, getRingtoneType(requestCode));
			clearPendingRequest();
		}
	}

	/**
	 * Opens the system screen for WRITE_SETTINGS; its result comes back with request code 50.
	 */
	private void requestWriteSettingsAndSet(final int requestCode, final int position)
	{
		// Kept so that onActivityResult can carry on with the storage step after the settings
		// screen closes.
		pendingRequestCode = requestCode;
		pendingIndex = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// A package: uri opens the settings screen on this app's own entry.
					intent.setData(Uri.parse("package:" + PKG));
					startActivityForResult(intent, 50);
				}
				else
				{
					clearPendingRequest();
				}
			}
		});
	}

	private void clearPendingRequest()
	{
		pendingRequestCode = -1;
		pendingIndex = -1;
	}

	private void showConfirmDialog(String prompt, final DialogInterface.OnClickListener onClickListener)
	{
		// Both buttons call the same listener, which tells them apart by the which argument;
		// dismissing with back runs the cancel listener, which clears the pending request.
		new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						clearPendingRequest();
					}
				}).create().show();
	}

	private static int getRingtoneType(int requestCode)
	{
		// Any code other than 1 or 2 gives the alarm type, as 3 does.
		return requestCode == 1 ? RingtoneManager.TYPE_RINGTONE
				: requestCode == 2 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM;
	}

	private String getRingtoneTypeName(int ringtoneType)
	{
		return getString(ringtoneType == RingtoneManager.TYPE_RINGTONE ? R.string.ringtone
				: ringtoneType == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.alarm_sound);
	}

	/**
	 * Checks external storage, the item, a live stream and a phone for a ringtone, then hands the
	 * work to SetRingtoneService; each failure shows a long toast.
	 */
	private void setAsRingtoneOrSound(int position, int ringtoneType)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Each check that fails shows its reason, naming the sound type where the message
			// takes it.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		else if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
		{
			AudioItem item = playlist.getItem(position);
			if (item == null)
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else if (item.type.isLiveStream())
			{
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			}
			else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
			{
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			}
			else
			{
				// The item, its folder and the type go to SetRingtoneService as extras whose names
				// are built from PKG.
				Intent setIntent = new Intent(this, SetRingtoneService.class);
				setIntent.putExtra(PKG + ".SetRingtoneService.AUDIO_ITEM", item);
				setIntent.putExtra(PKG + ".SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
				setIntent.putExtra(PKG + ".SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(setIntent);
			}
		}
	}

	private boolean canWriteSettings()
	{
		// Below API 23 (M) there is no WRITE_SETTINGS grant to ask for, so the right counts as
		// given.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
	}

	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing telephony service counts as a phone; only PHONE_TYPE_NONE means there is none.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Asks the playlist manager to load the saved playlist; the outcome comes back by broadcast.
	 */
	private void startPlaylistLoad(long maxAgeMillis)
	{
		Intent intent = new Intent(Audio183478_PlaylistManager.ACTION_LOAD, null, this, Audio183478_PlaylistManager.class);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
		startService(intent);
	}

	private Playlist.PlaylistExpander newExpander()
	{
		// Each expander gets the stored shuffle and repeat modes, the asset path and this class's
		// name as its owner.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.assetPath = ASSET_PATH;
		expander.loadMode = Playlist.LoadMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.ownerClassName = getClass().getName();
		return expander;
	}

	/**
	 * The manager rebuilds the playlist from the arrays and saves it; the refresh progress shows
	 * until PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent(Audio183478_PlaylistManager.ACTION_EXPAND, null, getApplicationContext(), Audio183478_PlaylistManager.class);
		// The playlist to expand goes through the manager's static current playlist and is set
		// before the intent is sent.
		Audio183478_PlaylistManager.setCurrentPlaylist(newExpander().build());
		// The manager gets the track arrays as resource ids, not as their contents.
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio183478_track_files);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio183478_track_titles);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio183478_track_descriptions);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio183478_track_types);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
		startService(intent);
		// The refresh item shows progress until PlaylistManagerReceiver hears of success or of an
		// expansion error.
		showProgress();
	}

	private void savePlaylist()
	{
		Intent intent = new Intent(Audio183478_PlaylistManager.ACTION_SAVE, null, this, Audio183478_PlaylistManager.class);
		intent.putExtra(Audio183478_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
		// The playlist to save travels through the manager's static current playlist; the intent
		// only names the file.
		Audio183478_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The manager's playlist replaces this one, with the stored modes, and goes to the service
	 * when the service was on this playlist or had none.
	 */
	private void adoptManagerPlaylist()
	{
		// This is worked out before playlist is replaced, because it compares the service with the
		// old list; a service with no playlist counts as playing it.
		boolean wasPlayingThisPlaylist = false;
		if (audioService != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			wasPlayingThisPlaylist = servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist);
		}
		Playlist newPlaylist = Audio183478_PlaylistManager.getCurrentPlaylist();
		if (newPlaylist != null)
		{
			// The stored modes override whatever modes the loaded or expanded playlist carried.
			newPlaylist.repeatMode = getRepeatMode();
			newPlaylist.shuffleMode = getShuffleMode();
			playlist = newPlaylist;
			syncServicePlaylist(playlist);
			refreshList();
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
			if (wasPlayingThisPlaylist)
			{
				// wasPlayingThisPlaylist can only be true when a service was bound, so
				// audioService is set here.
				audioService.setPlaylist(playlist);
				audioService.errorCount = 0;
			}
		}
	}

	/**
	 * Hands a new playlist to the service, keeping the service's current track where the new
	 * playlist has it.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.ensureInitialized();
				// When the service already holds the very object that is this activity's playlist,
				// its cursor is not matched; only the playback state is copied over.
				if (!servicePlaylist.isIdentical(playlist))
				{
					// A service that is playing some other playlist keeps it, and the new list is
					// not handed over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					AudioItem current = audioService.getCurrentItem();
					if (current != null)
					{
						int index = newPlaylist.indexOf(current);
						// The playing item is found with indexOf, and with indexOfUri when that
						// gives -1, so the new list's cursor lands on the track the service is
						// playing.
						newPlaylist.setCurrentIndex(index != -1 ? index : newPlaylist.indexOfUri(current.uri));
					}
				}
				// The new list takes over the service's playback state before it replaces the
				// service's playlist.
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.errorCount = 0;
		}
	}

	private void refreshList()
	{
		// The adapter is created once; later playlists are swapped into it, so the item listeners
		// stay in place.
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio183478));
		}
		else
		{
			((AudioListAdapter) recyclerView.getAdapter()).setPlaylist(playlist);
		}
		// Returns to the first fully visible row saved by savePlaylistState, or to the top when
		// nothing was saved.
		layoutManager.scrollToPosition(getPreferences(MODE_PRIVATE).getInt("listIndex", 0));
	}

	private void savePlaylistState()
	{
		int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
		// When no row is fully visible, NO_POSITION is stored as 0; commit writes the value before
		// it returns.
		getPreferences(MODE_PRIVATE).edit().putInt("listIndex", firstVisibleItem != RecyclerView.NO_POSITION ? firstVisibleItem : 0).commit();
	}

	private boolean isPlayingThisPlaylist()
	{
		// Same means isSamePlaylist, not the same object; the controls react to the service only
		// when this holds.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private SharedPreferences getModePreferences()
	{
		return getSharedPreferences(PKG + ".AudioActivity", MODE_PRIVATE);
	}

	private Playlist.RepeatMode getRepeatMode()
	{
		// The stored text is a constant name written by setRepeatMode; with nothing stored, the
		// mode is OFF.
		return Playlist.RepeatMode.valueOf(getModePreferences().getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		// Same rule for shuffle under PLAYLIST_MODE, with SEQUENTIAL as the default.
		return Playlist.ShuffleMode.valueOf(getModePreferences().getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
	}

	/**
	 * Sets the mode on this playlist and the service's (reshuffled unless it already shares this
	 * order) and stores it under PLAYLIST_MODE.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null)
		{
			serviceList.shuffleMode = mode;
			// The service's list is reshuffled only when it doesn't already share this playlist's
			// order, so a shared list isn't shuffled twice.
			if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !serviceList.sharesOrderWith(playlist)))
			{
				serviceList.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		getModePreferences().edit().putString("PLAYLIST_MODE", mode.name()).commit();
		// The menu path passes null here, which shows no toast.
		showToast(toastMessage);
	}

	private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
	{
		if (audioService != null)
		{
			// The service gets the mode through its setter, while this playlist only has its field
			// set.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		getModePreferences().edit().putString("REPEAT_MODE", mode.name()).commit();
		showToast(toastMessage);
	}

	private void updateShuffleIndicator(Playlist.ShuffleMode mode)
	{
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
		{
			// SRC_IN recolours the icon's shape: accent when shuffle is on, tint when it is off.
			shuffleButton.setColorFilter(mode == Playlist.ShuffleMode.SHUFFLE ? accentColor : tintColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * ONE_TRACK shows the repeat-one icon; OFF and ALL_TRACKS the repeat icon, inactive or accent.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			repeatIndicator.setImageResource(mode == Playlist.RepeatMode.ONE_TRACK ? R.drawable.ic_repeat_one_black_24dp : R.drawable.ic_repeat_black_24dp);
			repeatIndicator.setColorFilter(mode == Playlist.RepeatMode.OFF ? tintColor : accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * A single Toast is reused, so a new message replaces the one on screen.
	 */
	private void showToast(String message)
	{
		// A null or empty message shows nothing, so callers pass null to stay silent.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Pause shows only while this playlist plays; play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean playing = isPlaying && isPlayingThisPlaylist();
		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	/**
	 * False for a null uri, or the stream whose server last answered with HTML.
	 */
	private boolean isDifferentFromLastBad(String uri)
	{
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * swatch is an accent colour, or -1 to take it from the toolbar theme.
	 */
	private void applyThemeColors(int swatch)
	{
		// An id of 0 counts as no toolbar theme: with -1 the accent then keeps its value, and the
		// tint equals the accent.
		int toolbarTheme = ThemeAttributes.resolveResourceId(this, R.attr.toolbar_theme);
		if (swatch != -1)
		{
			accentColor = swatch;
		}
		else if (toolbarTheme != 0)
		{
			accentColor = ThemeAttributes.getForegroundColor(ThemeAttributes.wrapTheme(this, toolbarTheme));
		}
		tintColor = toolbarTheme != 0 ? ThemeAttributes.getSecondaryColor(ThemeAttributes.wrapTheme(this, toolbarTheme), accentColor) : accentColor;
		// These four views must exist in the inflated controls, since each is cast and tinted
		// without a null check.
		for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next })
		{
			((ImageView) findViewById(id)).setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		for (int id : new int[] { R.id.track_title, R.id.time_current, R.id.time_total })
		{
			((TextView) findViewById(id)).setTextColor(accentColor);
		}
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void setCurrentTimeText(String timeText)
	{
		// The view is looked up lazily the first time and cached after that.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		currentTimeView.setText(timeText);
	}

	private void setTotalTimeText(String timeText)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		totalTimeView.setText(timeText);
	}

	private void setTrackTitle(String title)
	{
		// statusText keeps the text for the stopped-state checks in the receiver and for saving
		// across recreation.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		trackTitleView.setText(title);
	}

	/**
	 * Moves the cursor, then asks the service to play that index.
	 */
	private void playTrackAt(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		// The item is read from the adapter; without an item or a bound service, only the cursor
		// moves.
		AudioItem item = (AudioItem) ((AudioListAdapter) recyclerView.getAdapter()).getItem(position);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setAutoResume(false);
			// The play action comes from the service, and the chosen index goes along as
			// TRACK_INDEX.
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra(PKG + ".extra.TRACK_INDEX", position);
			startService(serviceIntent);
			// Cleared so the next update shows the new track's now-playing text.
			trackTitleView = null;
			updateSeekBar();
		}
	}

	/**
	 * Before the options menu exists, the request is kept in startProgressWhenReady.
	 */
	private void showProgress()
	{
		if (refreshMenuItem != null)
		{
			// The refresh icon is swapped for an indeterminate progress layout.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}

	private void hideProgress()
	{
		if (refreshMenuItem != null)
		{
			// A null action view brings back the plain refresh icon.
			refreshMenuItem.setActionView((View) null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The bar is enabled only while the service is on this playlist; its maximum is the track's
	 * duration.
	 */
	private void updateSeekBar()
	{
		// Looked up again on each call, since onStop clears seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (isPlayingThisPlaylist())
		{
			seekBar.setEnabled(true);
			if (audioService.isPrepared())
			{
				seekBar.setMax(audioService.getDuration());
				// A null trackTitleView, after onStop or playTrackAt, is the cue to take the title
				// from the service again.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTime = audioService.getCurrentPosition();
				// A position of -1 is clamped to 0 for the bar, while the text shows 0:00.
				seekBar.setProgress(Math.max(currentTime, 0));
				setCurrentTimeText(currentTime != -1 ? TimeFormat.format(currentTime) : "0:00");
				int totalTime = audioService.getDuration();
				setTotalTimeText(totalTime != -1 ? TimeFormat.format(totalTime) : "0:00");
				if (audioService.isPlaying())
				{
					// Starts the once-a-second updates, which stop by themselves when playback
					// ends.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only a drag seeks; setProgress from the updates comes with fromUser false.
					if (fromUser && isPlayingThisPlaylist())
					{
						audioService.seekTo(progress);
						setCurrentTimeText(TimeFormat.format(progress));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			// Called only here, in the playing-this-playlist branch, so the buttons never reflect
			// another playlist.
			updatePlayPauseButtons(audioService.isPlaying());
		}
		else
		{
			seekBar.setEnabled(false);
		}
	}

	/**
	 * Shows a live stream's status from TrackLoadCallback: the song title under the item's title
	 * and a status block, or the title alone for an empty result.
	 */
	void showTrackInfo(final AudioItem item, final DownloadResult info)
	{
		// The fetch state is cleared at once, while the dialog work waits for the handler.
		dismissTrackInfoLoading();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The progress dialog 3 is removed before dialog 2 opens with the result.
				removeDialog(3);
				trackInfoTitle = item.title;
				trackInfoShoutcast = "";
				// The empty result is recognised by identity; with it, only the item's title and
				// description show.
				if (info != null && info != DownloadResult.empty())
				{
					final String EOL = System.getProperty("line.separator");
					if (info.getSongTitle().length() > 0)
					{
						// For example, item title Radio and song Tune give "Radio", a blank line,
						// then "Tune".
						trackInfoTitle = item.title + EOL + EOL + info.getSongTitle();
					}
					// A streamStatus of 0 reads as offline and any other value as online; the
					// listener counts and the bitrate follow, one per line.
					trackInfoShoutcast = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + EOL
							+ getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + EOL
							+ getString(R.string.metadata_peak_listeners, info.peakListeners) + EOL
							+ getString(R.string.metadata_max_listeners, info.maxListeners) + EOL
							+ getString(R.string.metadata_bitrate, info.bitrate);
				}
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				clearTrackInfo();
				// Set before showDialog so that onPrepareDialog fills the views.
				showingTrackInfo = true;
				showDialog(2);
			}
		});
	}

	/**
	 * Ends the loading state: no fetch is running or pending any more.
	 */
	void dismissTrackInfoLoading()
	{
		trackInfoTask = null;
		pendingTrackItem = null;
	}

	/**
	 * Forgets the place in the previous track's info, so new info shows from its top.
	 */
	void clearTrackInfo()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Fills the info dialog's views from the trackInfo fields; a section with no text is hidden.
	 */
	void updateTrackInfoViews()
	{
		if (showingTrackInfo && trackInfoView != null)
		{
			TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
			// An empty or missing title shows track_has_no_title instead.
			titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
			showTrackInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showTrackInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
		}
	}

	private void showTrackInfoSection(int headingId, int lineId, int textId, String text)
	{
		// Heading, divider and text share one visibility: all three show only for non-empty text.
		int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView detail = (TextView) trackInfoView.findViewById(textId);
		detail.setText(text);
		detail.setVisibility(visibility);
	}

	/**
	 * Starts the lookup for the pending item: a live stream's status (unless its server last
	 * answered with HTML), an asset's or a file's tags. Without an item, the lookup failed.
	 */
	private void startTrackInfoTask()
	{
		final AudioItem item = pendingTrackItem;
		if (item == null)
		{
			// Posted on the handler, so the error is handled on the main thread after this call
			// returns.
			handler.post(new TrackInfoErrorTask(this));
		}
		else if (item.type.isLiveStream())
		{
			if (isDifferentFromLastBad(item.uri))
			{
				// Kept in trackInfoTask so that cancelling dialog 3 or onDestroy can cancel the
				// running lookup.
				LoaderCallbacks shoutcastTask = new LoaderCallbacks(new TrackLoadCallback(this, item));
				trackInfoTask = shoutcastTask;
				shoutcastTask.execute(item.uri);
			}
			else
			{
				// A stream whose server last answered with HTML isn't asked again; the empty
				// result shows the title and description alone.
				showTrackInfo(item, DownloadResult.empty());
			}
		}
		else if (item.isAsset())
		{
			try
			{
				// For example, folder birds and uri a.mp3 give birds/a.mp3; with no folder the uri
				// alone is the asset name.
				String assetName = playlist.audioFolder != null && playlist.audioFolder.length() > 0 ? playlist.audioFolder + "/" + item.uri : item.uri;
				AssetDescriptorTask assetTask = new AssetDescriptorTask(new PlaylistInfoLoadCallback(this, item));
				trackInfoTask = assetTask;
				// openFd runs inside the try, so an asset that can't be opened lands in the catch;
				// once opened, the descriptor belongs to the task, which closes it.
				assetTask.execute(getAssets().openFd(assetName));
			}
			catch (IOException e)
			{
				// An unreadable asset still shows its title and description.
				trackInfoTask = null;
				handler.post(new TrackResetTask(this, item));
			}
		}
		else
		{
			// Any item that is neither a live stream nor an asset is treated as a file and read
			// through its uri.
			FileMetadataTask fileTask = new FileMetadataTask(new PlaylistInfoLoadCallback(this, item));
			trackInfoTask = fileTask;
			fileTask.execute(item.uri);
		}
	}

	@Override
	public void onPlaylistItemClick(int position)
	{
		// A negative position, such as -1 for no row, is ignored.
		if (position >= 0)
		{
			playTrackAt(position);
		}
	}

	/**
	 * The group id is the action and the item id the position. The ringtone entry needs a phone.
	 */
	@Override
	public void onCreatePlaylistItemContextMenu(ContextMenu menu, int position)
	{
		AudioItem item = playlist != null ? playlist.getItem(position) : null;
		if (item != null)
		{
			menu.setHeaderTitle(item.title);
			// Group 6 opens the track info; groups 1 to 3 set a sound, and group 4 shares.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			if (hasPhoneService())
			{
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The first class in this array is where Up leads in the base activity.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Up is offered only when the app's theme name contains "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Back from the write-settings screen (50): the storage step follows when it was granted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 50)
		{
			// Both halves of the request must still be pending, since a cancelled dialog clears
			// them.
			if (canWriteSettings() && pendingRequestCode != -1 && pendingIndex != -1)
			{
				// Whether the right is now granted is checked directly, not through resultCode.
				requestStoragePermissionAndSet(pendingRequestCode, pendingIndex);
			}
			else
			{
				clearPendingRequest();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Only codes 1 to 3 are the sound requests made here.
		if (requestCode >= 1 && requestCode <= 3)
		{
			// An empty result array, as after an interrupted request, counts as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				setAsRingtoneOrSound(pendingIndex, getRingtoneType(requestCode));
			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// The pending request is cleared in every case, granted or not.
		clearPendingRequest();
	}

	/**
	 * Prev and next go to the service when it is on this playlist, else they move the cursor.
	 */
	@Override
	public void onClick(View view)
	{
		final int id = view.getId();
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				// Play first hands the service this playlist, so it starts from this list's
				// current index (0 without a playlist).
				audioService.setPlaylist(playlist);
				audioService.errorCount = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra(PKG + ".extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra(PKG + ".extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.prev || id == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				String action = id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction();
				startService(new Intent(action, null, this, audioService.getClass()));
			}
			else if (playlist != null)
			{
				if (id == R.id.prev)
				{
					// With the service on another list, prev and next only move this playlist's
					// cursor, and the list redraws to show it.
					playlist.previous();
				}
				else
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
				}
				recyclerView.getAdapter().notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle)
		{
			// The shuffle indicator flips between the two modes.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat)
		{
			// OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
			switch (getRepeatMode())
			{
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int position = item.getItemId();
		final int groupId = item.getGroupId();
		// Codes 1 to 3 flow on as the permission request codes and through getRingtoneType.
		if (groupId >= 1 && groupId <= 3)
		{
			// A sound needs WRITE_SETTINGS first, then the storage permission.
			if (canWriteSettings())
			{
				requestStoragePermissionAndSet(groupId, position);
			}
			else
			{
				requestWriteSettingsAndSet(groupId, position);
			}
		}
		else if (groupId == 4)
		{
			AudioItem shareItem = playlist != null ? playlist.getItem(position) : null;
			if (shareItem != null)
			{
				share(buildNowPlayingText(shareItem));
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else if (groupId == 6)
		{
			// onPrepareDialog of dialog 3 starts the lookup of pendingTrackItem.
			pendingTrackItem = playlist != null ? playlist.getItem(position) : null;
			showDialog(3);
		}
		else
		{
			// Other groups go to the base class.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	private void share(String shareText)
	{
		// Plain text shared through the system's send chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base onCreate has already set the layout and the toolbar, so the views below can be
		// found.
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Audio183478_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// With NO_ID, the inflated controls keep the ids from their own layout, which the lookups
		// below depend on.
		stub.setLayoutResource(R.layout.music_controls);
		stub.setInflatedId(View.NO_ID);
		stub.inflate();
		playButton = (ImageButton) findViewById(R.id.play);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle, R.id.indicator_repeat })
		{
			// One listener serves all six controls, and onClick tells them apart by id.
			findViewById(id).setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appNameId == -1)
		{
			appNameId = ThemeColors.getAppNameResId(this);
		}
		boolean pendingInfoGetter = false;
		// A recreated activity takes back the dialog, title and menu state saved in
		// onSaveInstanceState.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The key must match the one that onSaveInstanceState writes.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item shows that a lookup was running, which affects the load age below.
			pendingInfoGetter = pendingTrackItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// The saved title shows at once, before the service connects.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// An expandable playlist comes from the manager (loaded, or expanded when not loaded);
		// any other is built here from the arrays.
		if (!Audio183478_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio183478_track_types, R.array.Audio183478_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// A maximum age of 0 is passed when track info was showing or pending; otherwise a
				// day.
				startPlaylistLoad(showingTrackInfo || pendingInfoGetter ? 0L : ONE_DAY_MILLIS);
			}
			else
			{
				// A playlist that isn't expandable is built straight from the four arrays, with no
				// manager involved.
				playlist = newExpander().fromResources(this, R.array.Audio183478_track_files, R.array.Audio183478_track_titles,
						R.array.Audio183478_track_descriptions, R.array.Audio183478_track_types).build();
				refreshList();
			}
		}
		else
		{
			// While the manager is busy, a fresh start only works out whether the playlist is
			// expandable, and a recreated activity keeps its saved flags; the result arrives by
			// broadcast.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio183478_track_types, R.array.Audio183478_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio183478_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdController.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// -1 takes the accent from the toolbar theme; onToolbarSwatchReady applies the colours
		// again after onPostCreate.
		applyThemeColors(-1);
	}

	/**
	 * Dialog 2 shows the track info, dialog 3 the progress of its lookup; cancelling dialog 3
	 * cancels the lookup.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		if (id == 2)
		{
			// Inflated once per dialog creation and kept so later code can fill it in and save its
			// scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Clearing the flag means a closed dialog isn't brought back after
							// recreation.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					}).create();
		}
		else if (id == 3)
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Only a running lookup is cancelled; the error and unreadable-asset paths
					// leave trackInfoTask null.
					if (trackInfoTask != null)
					{
						trackInfoTask.cancel(true);
						dismissTrackInfoLoading();
						removeDialog(3);
					}
				}
			});
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// The views are filled each time the dialog shows, so reopening it shows the latest
			// info.
			updateTrackInfoViews();
			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			// Posted so it runs once the new text is laid out.
			scrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Restores the scroll kept across recreation; clearTrackInfo sets it to 0 for
					// new info.
					scrollView.scrollTo(0, trackInfoScrollY);
				}
			});
		}
		else if (id == 3)
		{
			// Each showing of dialog 3 starts a lookup for pendingTrackItem.
			startTrackInfoTask();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem shareItem = menu.findItem(R.id.share);
		// Share always sits in the toolbar with its own icon.
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareItem.setIcon(R.drawable.ic_share_black_24dp);
		// The refresh action exists only for an expandable playlist.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Progress asked for before the menu existed shows now.
			if (startProgressWhenReady)
			{
				showProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		// The base adds its About and Preferences items to the same menu.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Checks the sub-menu entries of the stored modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		SubMenu shuffleMenu = menu.findItem(R.id.shuffle_mode).getSubMenu();
		// The checked sub-menu entries always come from the stored modes, not from the playlists.
		shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SHUFFLE ? R.id.shuffle_mode_on : R.id.shuffle_mode_off).setChecked(true);
		SubMenu repeatMenu = menu.findItem(R.id.repeat_mode).getSubMenu();
		Playlist.RepeatMode mode = getRepeatMode();
		repeatMenu.findItem(mode == Playlist.RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
				: mode == Playlist.RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off).setChecked(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();
		if (id == R.id.share)
		{
			// What plays, from the service; else the playlist's current item; else the app.
			String shareText = "";
			if (audioService != null && audioService.isPrepared())
			{
				String trackTitle = audioService.getNowPlayingText();
				// The no_track placeholder isn't shared as a title.
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				{
					shareText = getString(R.string.listening_to, trackTitle);
				}
				AudioItem audioItem = audioService.getCurrentItem();
				if (audioItem != null && audioItem.isRemote())
				{
					// For example, a remote stream gives the listening_to text, a space, and the
					// stream's uri.
					shareText += (shareText.length() > 0 ? " " : "") + audioItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				shareText = buildNowPlayingText(playlist.getCurrentItem());
			}
			// With nothing to share, the app's name fills the listening_to text.
			share(shareText.length() > 0 ? shareText : getString(R.string.listening_to, ThemeColors.getAppName(this, appNameId)));
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		}
		else if (id == R.id.refresh)
		{
			// The list position is saved first, so refreshList returns to it after the expansion.
			savePlaylistState();
			expandPlaylist();
		}
		else if (id == R.id.shuffle_mode_on || id == R.id.shuffle_mode_off)
		{
			// A null message means a menu choice shows no toast.
			setShuffleMode(id == R.id.shuffle_mode_on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off || id == R.id.repeat_mode_single || id == R.id.repeat_mode_all)
		{
			setRepeatMode(id == R.id.repeat_mode_single ? Playlist.RepeatMode.ONE_TRACK
					: id == R.id.repeat_mode_all ? Playlist.RepeatMode.ALL_TRACKS : Playlist.RepeatMode.OFF, null);
		}
		else if (id == R.id.goto_current_track)
		{
			// This item always shows the no_current_track message.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The first fully visible row is kept each time the screen pauses.
		savePlaylistState();
	}

	/**
	 * An expandable playlist is expanded again, or loaded again when it was saved.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdController.refresh();
			PlaylistStatus playlistStatus = Audio183478_PlaylistManager.readStatus(this);
			// An expanded playlist is expanded again, a saved one reloaded with a day's maximum
			// age; any other status does nothing.
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				startPlaylistLoad(ONE_DAY_MILLIS);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (pendingTrackItem != null)
		{
			// Only a pending item is saved, so a missing key restores as null.
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			// The scroll is saved only while dialog 2 is showing.
			savedInstanceState.putInt("TrackInfoScrollY", trackInfoView.findViewById(R.id.scrollview).getScrollY());
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// RECEIVER_NOT_EXPORTED (API 33) keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			// Older versions have no export flag.
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !serviceBinding)
		{
			// Set before bindService so that another onStart before the connection arrives doesn't
			// bind again.
			serviceBinding = true;
			Intent intent = new Intent(AudioService.ACTION_START, null, this, AudioService.class);
			intent.putExtra(PKG + ".extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
		{
			// The four service broadcasts that AudioServiceReceiver handles, named from PKG.
			IntentFilter filter = new IntentFilter(PKG + ".broadcast.STATE_CHANGED");
			filter.addAction(PKG + ".broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction(PKG + ".broadcast.POSITION_CHANGED");
			filter.addAction(PKG + ".broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			registerLocalReceiver(audioServiceReceiver, filter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(Audio183478_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			filter.addAction(Audio183478_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(Audio183478_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(Audio183478_PlaylistManager.BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			registerLocalReceiver(playlistManagerReceiver, filter);
		}
		// Without a service yet, the bar stays disabled until onServiceConnected updates it.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio183478_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (serviceBinding)
		{
			// Keyed on serviceBinding, so a binding that hasn't connected yet is undone as well.
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Clearing these makes the next updateSeekBar look them up and refill the title.
		trackTitleView = null;
		seekBar = null;
		// Any refresh progress is dropped; onStop doesn't keep it for later.
		hideProgress();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (trackInfoTask != null)
		{
			// A lookup still running is cancelled, so its result doesn't come back to a finished
			// screen.
			trackInfoTask.cancel(true);
		}
		dismissTrackInfoLoading();
		audioService = null;
	}

	@Override
	protected void onToolbarSwatchReady(final int swatch, final int accent)
	{
		if (swatch != -1)
		{
			// The controls pane takes the toolbar's colour when the toolbar has one.
			findViewById(R.id.music_controls).setBackgroundColor(swatch);
		}
		applyThemeColors(accent);
	}

	/**
	 * The controls follow the service while it plays this playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// Broadcasts are ignored unless the service is on this playlist.
			if (!isPlayingThisPlaylist())
			{
				return;
			}
			if ((PKG + ".broadcast.STATE_CHANGED").equals(action))
			{
				// The STATE extra must be a PlaybackState name.
				switch (AudioService.PlaybackState.valueOf(intent.getStringExtra(PKG + ".extra.STATE")))
				{
					case Preparing:
						setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopBlinking();
						// A preparing track starts from zero on the bar and in the time.
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						statusBlinker.start();
						break;
					case Stopped:
						seekBar = (SeekBar) findViewById(R.id.seekbar);
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						// The title is blanked, unless it shows no_track.
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;
				}
				// The list redraws on every state change.
				recyclerView.getAdapter().notifyDataSetChanged();
			}
			else if ((PKG + ".broadcast.POSITION_CHANGED").equals(action))
			{
				int seekPosition = intent.getIntExtra(PKG + ".extra.SEEK_POSITION", 0);
				seekBar.setProgress(seekPosition);
				setCurrentTimeText(TimeFormat.format(seekPosition));
			}
			else if ((PKG + ".broadcast.NOW_PLAYING_TEXT_CHANGED").equals(action))
			{
				String text = intent.getStringExtra(PKG + ".extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0)
				{
					// An empty text shows no_track. A non-empty one turns blank while stopped,
					// unless no_track is already showing.
					text = getString(R.string.no_track);
				}
				else if (audioService.isStopped() && statusText != null && !statusText.equals(getString(R.string.no_track)))
				{
					text = "";
				}
				setTrackTitle(text);
			}
			else if ((PKG + ".broadcast.ERROR").equals(action))
			{
				String errorMessage = intent.getStringExtra(PKG + ".extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					// An error message replaces the title; a broadcast without one changes
					// nothing.
					setTrackTitle(errorMessage);
				}
			}
		}

		private void stopBlinking()
		{
			// Once blinking stops, the time is left visible.
			statusBlinker.stop();
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A loaded playlist is adopted and saved back, one not loaded is expanded, an expanded one
	 * is adopted; the refresh progress ends with the expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (Audio183478_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action))
			{
				// A loaded playlist is adopted, saved back, and the bar updated; a paused service
				// restarts the blinking.
				adoptManagerPlaylist();
				savePlaylist();
				updateSeekBar();
				if (isPlayingThisPlaylist() && audioService.isPaused())
				{
					statusBlinker.start();
				}
			}
			else if (Audio183478_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action))
			{
				// A playlist that wasn't loaded is expanded from the arrays instead.
				expandPlaylist();
			}
			else if (Audio183478_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action))
			{
				adoptManagerPlaylist();
				hideProgress();
			}
			else if (Audio183478_PlaylistManager.BROADCAST_ERROR.equals(action)
					&& PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra(Audio183478_PlaylistManager.EXTRA_STATUS)))
			{
				// Only an ERROR_EXPANDING status ends the refresh progress; other errors leave it.
				hideProgress();
			}
		}
	}
}
