/*
 * Runs an audio player screen: a list of playlist tracks, a control bar and menus that drive a
 * separately running playback service. While the screen is started it binds AudioService and
 * registers receivers for player, ringtone and playlist-manager broadcasts. User actions become
 * intents started on the service, and the broadcasts that come back update the seek bar, title,
 * buttons and list. The playlist is built straight from resource arrays or, when expandable,
 * loaded, expanded and saved by a manager service that passes it through a static holder and
 * announces it by broadcast, after which it is merged into the service's playlist. Setting a track
 * as ringtone, notification or alarm goes through write-settings and storage permission steps
 * keyed by pendingType and pendingIndex, and a track-info dialog is filled by background metadata
 * tasks.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audio183474
  extends AndromoActivity
  implements View.OnClickListener, AudioListAdapter.PlaylistItemClickListener, AudioListAdapter.PlaylistItemContextListener
{
  private static boolean defaultEnabled = true;
  /**
   * Static, so one checker serves every instance; isParentReachable asks it about this activity
   * with the "material" argument.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  /**
   * Last toolbar swatch colour received in onToolbarSwatchReady; it is painted as the background
   * of the music controls bar.
   */
  private int swatchColor;
  /**
   * Text last passed to setStatusText, kept even when the title view is absent so
   * onSaveInstanceState can store it. The Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it
   * with the no_track string to decide whether to blank the title.
   */
  private String statusText;
  /**
   * Playback service, taken from the binder in onServiceConnected and set to null in onDestroy. It
   * stays null until the first connection, so nearly every use is guarded by a null check.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private boolean cacheServiceBound;
  /**
   * Cache service reference, filled only by cacheServiceConnection. When it is null, the download
   * and delete menu actions fall back to starting AudioCacheService with an intent instead of
   * calling it directly.
   */
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Background pass over the playlist's cache states; onStop cancels it and drops the reference.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Root view of track-info dialog 2, inflated in onCreateDialog. onPrepareDialog fills its
   * sections and onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Vertical scroll offset of the track-info scroll view. It is captured in onSaveInstanceState,
   * read back from the bundle in onCreate and applied by a posted scrollTo in onPrepareDialog;
   * each new fetch resets it to 0.
   */
  int trackInfoScrollY;
  /**
   * Texts shown by dialog 2. They are filled by fillShoutcastTrackInfo, the metadata listener or
   * the asset fallback, and any one that is null or empty hides its heading, line and text in
   * onPrepareDialog. They survive recreation through the bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details are being fetched, set before showDialog(3) and cleared when the result
   * arrives or the fetch is cancelled. onSaveInstanceState stores it under "GettingTrackInfo", and
   * a non-null value restored in onCreate counts as track info to restore.
   */
  AudioItem trackInfoItem;
  /**
   * Running metadata task behind progress dialog 3; cancelling that dialog or destroying the
   * activity cancels it with interruption allowed.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Stream address compared by isDifferentFromLastBad: a live stream whose uri equals it is shown
   * without fetching statistics. volatile makes a write from another thread visible to the main
   * thread. It is saved under the key "LastBad7Html".
   */
  volatile String lastBadHtml;
  /**
   * Set in onCreate from Playlist.isExpandable over the track type and file arrays. When true, the
   * playlist goes through Audio183474_PlaylistManager: onStop saves it to file and onRestart
   * reloads or re-expands it.
   */
  private boolean playlistExpandable;
  /**
   * When true, whichever of onServiceConnected or refreshTrackList first has both a playlist and
   * the service starts track 0 and clears the flag. onCreate resets it to false.
   */
  private boolean autoPlayPending;
  /**
   * True between onRetainCustomNonConfigurationInstance and the next onPause.
   */
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh action whose action view is swapped for an indeterminate progress layout while the
   * manager is busy. It is non-null only after onCreateOptionsMenu has run with needRefreshAction
   * set.
   */
  private MenuItem refreshMenuItem;
  /**
   * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu replays
   * it once refreshMenuItem is found, and the flag is carried across recreation in the bundle.
   */
  private boolean startProgressWhenActionReady;
  /**
   * Keeps the refresh item in the options menu; it is set for expandable playlists and saved in
   * the bundle.
   */
  private boolean needRefreshAction;
  /**
   * True while track-info dialog 2 is meant to be on screen; the dialog's OK button and cancel
   * clear it, and onPrepareDialog fills the dialog only when it is set.
   */
  boolean showingTrackInfo;
  /**
   * The playlist this screen shows. onServiceConnected may replace it with the service's own
   * object when both describe the same playlist, after which index changes made through either are
   * seen by both.
   */
  private Playlist playlist;
  /**
   * Cleared when the cache service disconnects.
   */
  private CacheHandle cacheHandle;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView statusTextView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * App name string resource id, resolved once in onCreate while it is still -1; the share actions
   * use it for the fallback text.
   */
  int appNameId = -1;
  /**
   * Ringtone request held across permission dialogs. The type is 1 for ringtone, 2 for
   * notification and 3 for alarm, matching the context-menu groups and the permission request
   * codes, and the index is the playlist position. Both are -1 when nothing is pending.
   */
  private int pendingType = -1;
  private int pendingIndex = -1;
  /**
   * Refreshed from PodcastPreferences each time onStart runs.
   */
  private PlayMode playMode = PlayMode.STREAM;
  private Toast toast = null;
  /**
   * Tint for the primary controls, and on the next line for the shuffle and repeat indicators in
   * their off state. Both are overwritten by applyThemeColors from onCreate and
   * onToolbarSwatchReady.
   */
  private int controlColor = -536870913;
  private int secondaryControlColor = -536870913;
  /**
   * serviceBound tracks a live connection. bindingService is set when bindService is called and
   * stays true after connecting, so onStop knows it must call unbindService.
   */
  private boolean serviceBound = false;
  private boolean bindingService = false;
  /**
   * Feature switches: the first four decide which entries onCreatePlaylistItemContextMenu adds and
   * which groups onContextItemSelected acts on; shareActionEnabled decides whether the toolbar
   * share action is kept.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;
  /**
   * Visibility that the next blinker tick applies to the current-time label; each tick flips it.
   */
  private boolean blinkVisible = false;
  /**
   * Created on the thread that constructs the activity, the main thread, so runnables posted from
   * background callbacks touch views and dialogs on that thread.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation read once in onCreate.
   */
  private int rotation = -1;
  /**
   * Connection to AudioService; it decides which playlist object the activity and the service
   * share once they meet.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder exposes the service through serviceReference, read once here.
      audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
      serviceBound = true;
      updateSeekBar();
      // A service already paused on this playlist gets the blinking time label at once, without
      // waiting for a Paused broadcast.
      if (isPlaylistPlaying() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
        startBlinking();
      }
      if ((playlist != null) && (audioService != null))
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        // The service has a non-empty playlist. If it is the same playlist, the activity adopts
        // the service's object so both share index and state, and the adapter is pointed at it. A
        // different non-empty playlist is left playing untouched.
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
        {
          if (playlist.isSamePlaylist(servicePlaylist))
          {
            playlist = servicePlaylist;
            audioService.errorCount = 0;
            audioService.setAutoResume(false);
            AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          // The service has no playlist or an empty one, so it receives ours; errorCount is reset
          // and auto-resume turned off, as playTrackAt also does.
          audioService.setPlaylist(playlist);
          audioService.errorCount = 0;
          audioService.setAutoResume(false);
        }
        // Auto-play waits for the service; it runs here only when a playlist already existed at
        // connection time.
        if (autoPlayPending)
        {
          playTrackAt(0);
          autoPlayPending = false;
        }
      }
      // Indicators are redrawn from the stored preferences, not from the service's modes.
      updateModeIndicators();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      serviceBound = false;
    }
  };
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
      cacheServiceBound = true;
      audioCacheService.requestCache("Audio183474_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheServiceBound = false;
      cacheHandle = null;
    }
  };
  // Toggles the current time display while playback is paused
  private BlinkTimer blinker = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (currentTimeView != null)
      {
        // The hidden label keeps its space, so the layout does not jump while blinking.
        if (blinkVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        } else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        blinkVisible = !blinkVisible;
      }
    }
  });
  /**
   * Seek bar updater loop. Each run copies the service position to the bar and label, then posts
   * itself again 1000 ms later only while the service reports playing. A pause ends the loop, and
   * updateSeekBar or a Playing broadcast must start it again.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService != null)
      {
        if (seekBar != null)
        {
          int position = audioService.getCurrentPosition();
          // -1 means no position is available; the label then reads 0:00.
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormat.format(position));
          }
          else
          {
            seekBar.setProgress(position);
            setCurrentTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };
  
  /**
   * Builds the share sentence for one item: the title with any of artist, album and year in
   * brackets, joined by ", ". For example title "Dawn", no artist, album "Birds" and year "2001"
   * give "Dawn (Birds, 2001)". A remote item has a space and its uri appended. With no title the
   * uri alone is used, and with neither an empty string. The result is always wrapped in the
   * listening_to string.
   */
  private String getShareText(AudioItem item)
  {
    String text;
    if (item != null)
    {
      text = item.title;
      if ((text != null) && (text.length() > 0))
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if (hasArtist || hasAlbum || hasYear)
        {
          String details = text + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasYear)
          {
            details = details + year;
          }
          text = details + ")";
        }
        // Reached only with a non-empty title; a titleless item already uses its uri as the whole
        // text.
        if (item.isRemote())
        {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + item.uri;
        }
      }
      else
      {
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0)) {
          text = item.uri;
        } else {
          text = "";
        }
      }
    }
    else
    {
      text = "";
    }
    return getString(R.string.listening_to, text);
  }
  
  /**
   * Storage step for setting a sound, reached after the write-settings check. The target is
   * recorded first, because the dialog and permission callbacks finish the work later from
   * pendingType and pendingIndex. Without the storage permission a rationale dialog or the system
   * request follows, using the type (1, 2 or 3) as request code so onRequestPermissionsResult can
   * map it back.
   */
  private void ensureStoragePermission(int type, int index)
  {
    pendingType = type;
    pendingIndex = index;
    // When the permission is already held, the ringtone is set at once and the pending target
    // is cleared.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // When the system says an explanation should come first, only the dialog's OK leads on to
      // the request.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only the positive button goes on to request the permission. Every other outcome
            // drops the pending target.
            switch (which)
            {
            case DialogInterface.BUTTON_NEGATIVE:
              pendingType = -1;
              pendingIndex = -1;
              break;
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Audio183474.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
              break;
            default:
              pendingType = -1;
              pendingIndex = -1;
              break;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingType = -1;
            pendingIndex = -1;
          }
        });
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
      }
    }
    else
    {
      // Types 1 to 3 map to the RingtoneManager constants; any other value only clears the pending
      // target.
      switch (type)
      {
      case 1:
        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
      }
      pendingType = -1;
      pendingIndex = -1;
    }
  }
  
  /**
   * Turns a RingtoneManager type into a display name for the error toasts. Only the ringtone,
   * notification and alarm constants are accepted; anything else throws IllegalArgumentException,
   * so callers must pass one of those three.
   */
  private String getTypeName(int type)
  {
    String name;
    switch (type)
    {
    case RingtoneManager.TYPE_RINGTONE:
      name = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      name = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      name = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }
  
  /**
   * True only for a non-null uri that differs from lastBadHtml; while lastBadHtml is null, every
   * non-null uri passes.
   */
  private boolean isDifferentFromLastBad(String uri)
  {
    return (uri != null) && (!uri.equals(lastBadHtml));
  }
  
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony, so the ringtone option is hidden
    // only on devices that report no phone radio.
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  /**
   * Removing the action view brings back the refresh icon; clearing the deferred flag stops
   * onCreateOptionsMenu from starting the spinner later.
   */
  private void hideProgressSpinner()
  {
    if (refreshMenuItem != null) {
      MenuItemCompat.setActionView(refreshMenuItem, null);
    }
    startProgressWhenActionReady = false;
  }
  
  /**
   * Means the service holds this screen's playlist by isSamePlaylist, not that audio is sounding.
   * The play/pause buttons, the seek bar and the broadcast handling all key on it, so a service
   * busy with another playlist leaves this UI idle.
   */
  private boolean isPlaylistPlaying()
  {
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }
  
  /**
   * Starts a full expansion of the playlist in Audio183474_PlaylistManager. The playlist
   * description, built from the asset path and the stored shuffle and repeat modes, is handed over
   * through the static setCurrentPlaylist before the EXPAND intent is started. The manager also
   * gets the resource arrays, the JSON file name and a request to save after expanding; its
   * PLAYLIST_EXPANDED broadcast, handled by PlaylistManagerReceiver, hides the spinner shown here.
   */
  private void openPlaylistManager()
  {
    Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio183474_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.assetPath = "Audio183474/playlist_657882_417767_183474";
    expander.loadMode = Playlist.LoadMode.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClassName = getClass().getName();
    Audio183474_PlaylistManager.setCurrentPlaylist(expander.build());
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio183474_track_files);
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio183474_track_titles);
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio183474_track_descriptions);
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio183474_track_types);
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", "Audio183474_playlist.json");
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    showProgressSpinner();
  }
  
  /**
   * Asks the user for the system write-settings grant needed to change sounds. On OK the settings
   * screen for this package opens with request code 50, and onActivityResult re-checks the grant
   * and, if given, continues with ensureStoragePermission for the recorded target. Any other
   * outcome drops the target.
   */
  private void requestWriteSettingsPermission(int type, int index)
  {
    pendingType = type;
    pendingIndex = index;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_NEGATIVE:
          pendingType = -1;
          pendingIndex = -1;
          break;
        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          intent.setData(Uri.parse("package:com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru"));
          startActivityForResult(intent, 50);
          break;
        default:
          pendingType = -1;
          pendingIndex = -1;
          break;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        pendingType = -1;
        pendingIndex = -1;
      }
    });
  }
  
  /**
   * Saves the scroll position and, when a playlist exists, its playback state name and current
   * index. Nothing is saved before layoutManager exists.
   */
  private void savePlaylistState()
  {
    if (layoutManager != null)
    {
      int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
      // NO_POSITION is returned when no row is fully visible. It is stored as 0.
      if (firstVisible == RecyclerView.NO_POSITION) {
        firstVisible = 0;
      }
      // Per-activity preferences. refreshTrackList reads listIndex back to
      // restore the scroll position.
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", firstVisible);
          if (playlist != null)
          {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          // commit writes synchronously, so the values are stored before this method returns.
          editor.commit();
        }
      }
    }
  }
  
  /**
   * Asks the manager to write the current playlist to Audio183474_playlist.json. The playlist
   * travels through the static setCurrentPlaylist, so it must be set before startService; the
   * resulting PLAYLIST_SAVED broadcast triggers no action in PlaylistManagerReceiver.
   */
  private void savePlaylistToFile()
  {
    Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.SAVE", null, this, Audio183474_PlaylistManager.class);
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", "Audio183474_playlist.json");
    Audio183474_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  /**
   * Last step before handing a track to SetRingtoneService. The checks run in order: a playlist, a
   * valid index, not a live stream, and for the ringtone type a phone radio; each failure shows
   * its own long toast. The service gets the item, the playlist's audio folder and the type, and
   * its RINGTONE_SET or ERROR broadcasts go to SetRingtoneReceiver.
   */
  private void setAsRingtone(int index, int type)
  {
    // Without external storage no sound type can be set.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem item;
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        } else {
          item = null;
        }
        if (item != null)
        {
          if (item.type.isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
          }
          else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * The label is looked up lazily and cached; a missing view makes the call do nothing.
   */
  private void setCurrentTime(String time)
  {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }
  
  /**
   * Applies a repeat mode everywhere it lives: the service, the local playlist, the indicator and
   * the shared preference REPEAT_MODE, which getRepeatMode reads first and which therefore decides
   * what the menus and indicators show later. A null or empty message, as the options menu passes,
   * skips the toast.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences sharedPreferences = getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * Shuffling reorders the local playlist at once. The service's playlist gets the mode too, but
   * is shuffled on its own only when there is no local playlist or sharesOrderWith says the two do
   * not share order, so a shared order is not reshuffled. Switching to SEQUENTIAL only sets the
   * mode and restores no earlier order. The mode is stored as PLAYLIST_MODE for getShuffleMode.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
  {
    if (playlist != null)
    {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null)
    {
      servicePlaylist.shuffleMode = shuffleMode;
      if ((shuffleMode == Playlist.ShuffleMode.SHUFFLE) && ((playlist == null) || (!servicePlaylist.sharesOrderWith(playlist)))) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(shuffleMode);
    SharedPreferences sharedPreferences = getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * statusText is stored before the view lookup, so the text is kept for saving even when
   * R.id.track_title is not in the layout.
   */
  private void setStatusText(String text)
  {
    statusText = text;
    if (statusTextView == null) {
      statusTextView = (TextView) findViewById(R.id.track_title);
    }
    if (statusTextView != null) {
      statusTextView.setText(text);
    }
  }
  
  private void setTotalTime(String time)
  {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(time);
    }
  }
  
  /**
   * OK and Cancel share one click listener, which tells them apart by which; back or a touch
   * outside reaches only cancelListener. The storage and write-settings flows rely on this to
   * clear the pending target on every way out.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }
  
  /**
   * Before onCreateOptionsMenu has found the refresh item there is nothing to swap, so the request
   * is only remembered.
   */
  private void showProgressSpinner()
  {
    if (refreshMenuItem != null)
    {
      MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
      startProgressWhenActionReady = false;
    }
    else
    {
      startProgressWhenActionReady = true;
    }
  }
  
  /**
   * Null or empty messages are ignored.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (toast == null) {
        // One toast is reused, so a new message replaces the one on screen instead of queueing.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }
  
  /**
   * Shows pause only when playing is true and the service holds this screen's playlist; every
   * other case shows play. The views are looked up lazily and cached in the fields.
   */
  private void updatePlayButtons(boolean playing)
  {
    boolean showPause = playing && isPlaylistPlaying();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (showPause) {
        // Only one of the two buttons takes space.
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * OFF and unknown modes show the plain repeat icon in the secondary colour; ONE_TRACK shows the
   * repeat-one icon and ALL_TRACKS the plain icon, both ending in the primary control colour.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
  {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null)
    {
      switch (repeatMode)
      {
      case OFF:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        indicator.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
        break;
      case ONE_TRACK:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        indicator.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        break;
      case ALL_TRACKS:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        indicator.setColorFilter(ThemeAttributes.resolveColor(this, R.attr.colorPrimary));
        indicator.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        indicator.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
        break;
      }
    }
  }
  
  /**
   * Resynchronises the seek bar with the service. The bar is looked up again on every call because
   * onStop nulls the field. It is enabled only while the service holds this playlist; once the
   * player is prepared the maximum becomes the track duration, the position and both time labels
   * are copied, and the progress loop starts if audio is playing. The play/pause buttons are
   * refreshed last.
   */
  private void updateSeekBar()
  {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      if ((audioService != null) && (isPlaylistPlaying()))
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          seekBar.setMax(audioService.getDuration());
          // statusTextView is null at first and after onStop or playTrackAt, so the now-playing
          // title is pulled only then; otherwise broadcasts keep it current.
          if (statusTextView == null) {
            setStatusText(audioService.getNowPlayingText());
          }
          int position = audioService.getCurrentPosition();
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormat.format(position));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormat.format(duration));
          } else {
            setTotalTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        // Only user drags reach the service, and only for this playlist; progress set from code
        // has fromUser false and is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
          {
            if (fromUser && (audioService != null))
            {
              if (isPlaylistPlaying()) {
                audioService.seekTo(progress);
              }
              setCurrentTime(TimeFormat.format(progress));
            }
          }
          
          @Override
          public final void onStartTrackingTouch(SeekBar bar) {}
          
          @Override
          public final void onStopTrackingTouch(SeekBar bar) {}
        });
        updatePlayButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }
  
  /**
   * SEQUENTIAL and unknown modes set the shuffle icon in the secondary colour; SHUFFLE only
   * retints the current drawable with the primary control colour.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
  {
    ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (indicator != null)
    {
      switch (shuffleMode)
      {
      case SEQUENTIAL:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        indicator.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
        break;
      case SHUFFLE:
        indicator.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        indicator.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
        break;
      }
    }
  }
  
  /**
   * Asks the manager to load Audio183474_playlist.json, passing maxAgeMillis as the
   * MAX_AGE_MILLISECS extra. The outcome arrives as PLAYLIST_LOADED, which installs the playlist,
   * or PLAYLIST_NOT_LOADED, which falls back to openPlaylistManager.
   */
  private void refreshPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.LOAD", null, this, Audio183474_PlaylistManager.class);
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", "Audio183474_playlist.json");
    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }
  
  /**
   * Fills the dialog texts for a live stream. With statistics, the title becomes the item title,
   * two line separators and the current song title when there is one, and the statistics block
   * lists online or offline (online when streamStatus is non-zero), current and unique listeners,
   * peak, maximum and bitrate, one per line. Without them only the item title is kept. Artist,
   * album and year are always cleared, so onPrepareDialog hides those sections.
   */
  private void fillShoutcastTrackInfo(AudioItem item, DownloadResult info)
  {
    if ((info != null) && (info != DownloadResult.empty()))
    {
      String separator = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        trackInfoTitle = item.title + separator + separator + info.getSongTitle();
      } else {
        trackInfoTitle = item.title;
      }
      trackInfoShoutcast = new StringBuilder()
        .append(info.streamStatus != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
        .append(separator)
        .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(separator)
        .append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(separator)
        .append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(separator)
        .append(getString(R.string.metadata_bitrate, info.bitrate)).toString();
    }
    else
    {
      trackInfoTitle = item.title;
      trackInfoShoutcast = "";
    }
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }
  
  /**
   * Takes a DownloadResult for a live stream; onPrepareDialog also calls it directly with
   * DownloadResult.empty(). The task fields are cleared at once, while the dialog work is posted
   * to handler so it runs on the main thread: the progress dialog is removed, the texts are
   * filled, the scroll is reset and dialog 2 is shown.
   */
  void showTrackInfo(final AudioItem item, final DownloadResult info)
  {
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(3);
          fillShoutcastTrackInfo(item, info);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isDifferentFromLastBad(item.uri);
        }
      });
    }
  }
  
  /**
   * True when the cache service is bound, the uri is non-empty and the file at the path the
   * service gives for it exists on disk.
   */
  private boolean isCachedFileAvailable(String uri)
  {
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(audioCacheService.getPath(uri)).exists());
  }
  
  /**
   * Hands a freshly loaded playlist to the service without losing the track it is playing. When
   * the service's playlist is not identical to the local one yet is the same playlist as
   * newPlaylist, the current position is carried over: the service's index is kept if its item
   * still matches getCurrentItem, otherwise the item is searched in newPlaylist, first as an item
   * and then by uri. A service on another playlist is left untouched; one with no playlist just
   * receives newPlaylist.
   */
  private void mergePlaylists(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.ensureInitialized();
        if (!servicePlaylist.isIdentical(playlist))
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Example: if the service reports index -1 while playing X, and X sits at position 5 of
          // newPlaylist, indexOf returns 5 and that becomes current. An index that is not valid in
          // newPlaylist leaves its current index alone.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.areSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())))
          {
            AudioItem current = audioService.getCurrentItem();
            if (current != null)
            {
              index = newPlaylist.indexOf(current);
              if (index == -1) {
                index = newPlaylist.indexOfUri(current.uri);
              }
            }
            else
            {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new playlist takes over the player's state so the list can show playing or paused;
        // with no service playlist this step is skipped.
        newPlaylist.playbackState = audioService.getPlaybackState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.errorCount = 0;
    }
  }
  
  /**
   * Plays the row at index. The local current index is set, and if the adapter has an item there
   * and the service exists, the playlist goes to the service and a play intent with TRACK_INDEX is
   * started. statusTextView is nulled so the next updateSeekBar pulls the new title. Without a
   * live connection the same intent is used to bind; otherwise the seek bar is resynchronised at
   * once. recyclerView must already be set, which onCreate does.
   */
  private void playTrackAt(int index)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
    if (((adapter != null) ? adapter.getItem(index) : null) != null && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.errorCount = 0;
      audioService.setAutoResume(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX", index);
      startService(intent);
      statusTextView = null;
      if (!serviceBound)
      {
        bindingService = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }
  
  /**
   * Tints the controls. A colour of -1 means none was supplied: the primary colour is then taken
   * from the toolbar theme, and left unchanged if that attribute is absent. The secondary colour
   * starts equal to the primary one and is replaced by the theme's secondary colour when a toolbar
   * theme exists. The indicators get the secondary colour here, and updateShuffleIndicator and
   * updateRepeatIndicator retint them per mode.
   */
  private void applyThemeColors(int color)
  {
    if (color == -1)
    {
      int toolbarTheme = ThemeAttributes.resolveResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        controlColor = ThemeAttributes.getForegroundColor(ThemeAttributes.wrapTheme(this, toolbarTheme));
      }
    }
    else
    {
      controlColor = color;
    }
    secondaryControlColor = controlColor;
    int toolbarTheme = ThemeAttributes.resolveResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      secondaryControlColor = ThemeAttributes.getSecondaryColor(ThemeAttributes.wrapTheme(this, toolbarTheme), controlColor);
    }
    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null) {
      play.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null) {
      pause.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if (trackTitle != null) {
      trackTitle.setTextColor(controlColor);
    }
    TextView timeCurrent = (TextView) findViewById(R.id.time_current);
    if (timeCurrent != null) {
      timeCurrent.setTextColor(controlColor);
    }
    ImageView prev = (ImageView) findViewById(R.id.prev);
    if (prev != null) {
      prev.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView next = (ImageView) findViewById(R.id.next);
    if (next != null) {
      next.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
    }
    TextView timeTotal = (TextView) findViewById(R.id.time_total);
    if (timeTotal != null) {
      timeTotal.setTextColor(controlColor);
    }
  }
  
  /**
   * Binds the playlist to the list: the adapter is created on the first call and afterwards only
   * given the new playlist. The scroll position saved by savePlaylistState is restored, then a
   * pending auto-play is resolved.
   */
  private void refreshTrackList()
  {
    if (recyclerView != null)
    {
      if (recyclerView.getAdapter() == null)
      {
        recyclerView.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio183474));
      }
      else
      {
        AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null)
      {
        int listIndex = preferences.getInt("listIndex", 0);
        if (layoutManager != null) {
          layoutManager.scrollToPosition(listIndex);
        }
      }
      if (autoPlayPending && (playlist != null) && (audioService != null))
      {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // && binds before ||, so this reads stopped, or paused on another playlist. For example a
        // service paused on this same playlist is not restarted at track 0. The flag is cleared
        // either way.
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
          playTrackAt(0);
        }
        autoPlayPending = false;
      }
    }
  }
  
  /**
   * The stored REPEAT_MODE wins, with OFF as its default, so the fallbacks to the playlist, the
   * service and OFF apply only when no preferences object is returned. An unknown stored name
   * makes valueOf throw IllegalArgumentException.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode repeatMode = null;
    SharedPreferences sharedPreferences = getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      repeatMode = Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }
    if (repeatMode == null)
    {
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }
    return repeatMode;
  }
  
  /**
   * Same order as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as its default.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode shuffleMode = null;
    SharedPreferences sharedPreferences = getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      shuffleMode = Playlist.ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
    }
    if (shuffleMode == null)
    {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }
  
  /**
   * Below API level M there is no runtime grant for changing system settings, so the answer is
   * true; from M on Settings.System.canWrite decides.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }
  
  /**
   * Stopping may leave the label in its hidden phase, so it is made visible again. Nothing happens
   * before the label has been looked up.
   */
  private void stopBlinking()
  {
    if ((blinker != null) && (currentTimeView != null))
    {
      blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
  
  private void resetSeekBar()
  {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }
  
  private void startBlinking()
  {
    if (blinker != null) {
      blinker.start();
    }
  }
  
  /**
   * Both indicators follow the stored preferences through getShuffleMode and getRepeatMode.
   */
  private void updateModeIndicators()
  {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }
  
  /**
   * Negative positions are ignored.
   */
  @Override
  public final void onPlaylistItemClick(int position)
  {
    if (position >= 0) {
      playTrackAt(position);
    }
  }
  
  /**
   * Builds the long-press menu for a row. The group id encodes the action and the item id carries
   * the position, which onContextItemSelected decodes: 6 track info (only when the row has an
   * item), 1 ringtone (which also needs a phone radio), 2 notification sound, 3 alarm sound, 4
   * share. Nothing is added for an invalid position or a missing playlist.
   */
  @Override
  public final void onCreatePlaylistItemContextMenu(ContextMenu menu, int position)
  {
    if ((playlist != null) && (playlist.isValidIndex(position)))
    {
      AudioItem item = playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundEnabled) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundEnabled) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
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
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  /**
   * Whether the parent screen can be reached is decided by the shared parentChecker.
   */
  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  /**
   * Request code 50 comes back from the write-settings screen opened by
   * requestWriteSettingsPermission. The grant is re-read with canWriteSettings rather than taken
   * from resultCode; if granted and a target is pending the storage step follows, otherwise the
   * target is dropped. Every result also reaches the superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if ((pendingType != -1) && (pendingIndex != -1)) {
          ensureStoragePermission(pendingType, pendingIndex);
        }
      }
      else
      {
        pendingType = -1;
        pendingIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * Routes the control bar buttons. Play gives the service the local playlist and starts its play
   * action at the current index, or 0 without a playlist; pause and stop only send the service's
   * actions. Previous and next go to the service when it holds this playlist, otherwise they just
   * move the local current index and redraw the list. Shuffle toggles SEQUENTIAL and SHUFFLE;
   * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.errorCount = 0;
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // PLAYER_TYPE 0 is the same value onStart sends when binding.
          intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        if (isPlaylistPlaying())
        {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlaylistPlaying())
        {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.next(Playlist.AdvanceReason.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle)
      {
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat)
      {
        Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
        {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }
  
  /**
   * Decodes the row menu: the item id is the playlist position and the group id the action. Groups
   * 1 to 3 need the write-settings grant and then storage; 4 shares; 6 opens the progress dialog
   * whose preparation starts the info fetch; 11 and 12 download to the cache with or without
   * auto-play; 13 cancels a download; 14 and 15 play; 16 and 17 pause or stop only the playing
   * row; 18 rewinds; 19 deletes the cached file. An id of -1 or another group goes to the
   * superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    boolean handled;
    if (itemId != -1)
    {
      switch (item.getGroupId())
      {
      case 1:
        if (ringtoneEnabled)
        {
          if (canWriteSettings())
          {
            // With the grant already held the storage step runs now; otherwise the write-settings
            // dialog records the target and onActivityResult resumes it.
            ensureStoragePermission(1, itemId);
            break;
          }
          requestWriteSettingsPermission(1, itemId);
        }
        break;
      case 2:
        if (notificationSoundEnabled)
        {
          if (canWriteSettings())
          {
            ensureStoragePermission(2, itemId);
            break;
          }
          requestWriteSettingsPermission(2, itemId);
        }
        break;
      case 3:
        if (alarmSoundEnabled)
        {
          if (canWriteSettings())
          {
            ensureStoragePermission(3, itemId);
            break;
          }
          requestWriteSettingsPermission(3, itemId);
        }
        break;
      case 4:
        if (shareEnabled)
        {
          Intent intent;
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(itemId);
            if (audioItem != null)
            {
              String text = getShareText(audioItem);
              // An empty share text falls back to the listening_to string with the app name.
              String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeColors.getAppName(this, appNameId)) : text;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              intent = null;
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            intent = null;
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 6:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null)
          {
            audioItem.type.isLiveStream();
            trackInfoItem = audioItem;
            showDialog(3);
          }
        }
        break;
      case 11:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(itemId);
          if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
          {
            if (audioCacheService != null)
            {
              // A bound cache service is called directly, its third argument true matching the
              // AUTOPLAY extra of the intent path; otherwise the download is requested by starting
              // AudioCacheService.
              audioCacheService.download(audioItem.uri, false, true);
              break;
            }
            Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", audioItem.uri);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY", true);
            startService(intent);
          }
        }
        break;
      case 12:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(itemId);
          if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
          {
            if (audioCacheService != null)
            {
              // Same as group 11 with auto-play off.
              audioCacheService.download(audioItem.uri, false, false);
              break;
            }
            Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", audioItem.uri);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY", false);
            startService(intent);
          }
        }
        break;
      case 13:
        if ((playlist != null) && (audioCacheService != null))
        {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;
      case 14:
        playTrackAt(itemId);
        break;
      case 15:
        playTrackAt(itemId);
        break;
      case 16:
        // Pausing applies only when the service holds this playlist and the row is its current
        // track; group 17 stops under the same rule.
        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)))
        {
          audioService.errorCount = 0;
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)))
        {
          audioService.errorCount = 0;
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      case 18:
        if ((audioService != null) && (playlist != null))
        {
          boolean changed;
          // Rewinding the current row seeks the player to 0; for any row a bound cache service has
          // its stored progress reset to 0. The list is redrawn only when something was reset.
          if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
          {
            audioService.errorCount = 0;
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
            }
            changed = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(itemId);
          if (audioItem != null)
          {
            if (audioCacheService != null)
            {
              audioCacheService.deleteItem(audioItem.uri);
              break;
            }
            Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", audioItem.uri);
            startService(intent);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }
  
  /**
   * Sets up the screen: inflates the controls bar, wires the buttons and the list, restores dialog
   * and status state from the bundle, then chooses where the playlist comes from. It ends with the
   * content ad, the display rotation and the default tints.
   */
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setToolbarTitle(R.string.Audio183474_activity_title);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      // With View.NO_ID the inflated controls keep the id from their own layout, which
      // onToolbarSwatchReady looks up.
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (appNameId == -1) {
      appNameId = ThemeColors.getAppNameResId(this);
    }
    // A track-info fetch or dialog present at save time counts as something to restore.
    boolean restoreTrackInfo;
    if (bundle != null)
    {
      showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      // These keys must match the ones written by onSaveInstanceState.
      lastBadHtml = bundle.getString("LastBad7Html");
      trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
      restoreTrackInfo = (trackInfoItem != null) || showingTrackInfo;
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      if (statusText != null) {
        setStatusText(statusText);
      }
      startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoreTrackInfo = false;
    }
    autoPlayPending = false;
    // With the manager idle, an expandable playlist is loaded through the manager, whose broadcast
    // is handled once onStart has registered playlistManagerReceiver; otherwise the playlist is
    // built at once from the resource arrays with the stored modes and shown. If the manager is
    // already busy, no second job is started.
    if (!Audio183474_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio183474_track_types, R.array.Audio183474_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // The maximum age is one day. When the track info dialog is showing or being restored, 0
        // is passed instead.
        refreshPlaylist(!showingTrackInfo && !restoreTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
      }
      else
      {
        // Built from the four resource arrays, with the same asset path, load mode and owner name
        // that openPlaylistManager uses.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.assetPath = "Audio183474/playlist_657882_417767_183474";
        Playlist.PlaylistExpander loaded = expander.fromResources(this, R.array.Audio183474_track_files, R.array.Audio183474_track_titles, R.array.Audio183474_track_descriptions, R.array.Audio183474_track_types);
        loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
        loaded.shuffleMode = getShuffleMode();
        loaded.repeatMode = getRepeatMode();
        loaded.ownerClassName = getClass().getName();
        playlist = loaded.build();
        refreshTrackList();
      }
    }
    else
    {
      // On a fresh start during a running job the flags are recomputed; a recreated activity
      // already took them from the bundle. The spinner is shown only while expanding.
      if (bundle == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio183474_track_types, R.array.Audio183474_track_files);
      }
      if (Audio183474_PlaylistManager.isExpanding(this)) {
        showProgressSpinner();
      }
    }
    // The volume keys adjust media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdController.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      rotation = defaultDisplay.getRotation();
    }
    // -1 asks applyThemeColors to derive the colours from the toolbar theme; onToolbarSwatchReady
    // calls it again with its text colour.
    applyThemeColors(-1);
  }
  
  /**
   * Builds the two managed dialogs. 2 is the track-info dialog, created once and refilled by
   * onPrepareDialog on every showDialog(2); OK or cancel clears showingTrackInfo. 3 is an
   * indeterminate progress dialog whose preparation starts the fetch; cancelling it stops a
   * running task and removes the dialog so it is built afresh next time.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 2:
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          showingTrackInfo = false;
        }
      }).create();
      break;
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialogInterface)
        {
          if (trackInfoTask != null)
          {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            trackInfoItem = null;
            removeDialog(3);
          }
        }
      });
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  /**
   * When sharing is enabled, the share item is forced into the toolbar with its icon. The refresh
   * item is kept only when needRefreshAction is set, and a spinner requested earlier is started
   * now that refreshMenuItem exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenActionReady) {
        showProgressSpinner();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater, menu, false);
  }
  
  /**
   * The running fetch is cancelled and the service reference dropped.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
  }
  
  /**
   * Toolbar actions. Share builds its text from the player when it is prepared: listening_to with
   * the now-playing text unless that equals no_track, plus a remote item's uri; otherwise from the
   * playlist's current item; with neither, from the app name. Refresh saves the scroll position
   * and re-expands. The shuffle items return false so the superclass also sees them, and the
   * repeat items are handled only with a playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    switch (item.getItemId())
    {
    case R.id.share:
      {
        String text = "";
        if ((audioService != null) && audioService.isPrepared())
        {
          String nowPlaying = audioService.getNowPlayingText();
          if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
            text = getString(R.string.listening_to, nowPlaying);
          }
          AudioItem current = audioService.getCurrentItem();
          if ((current != null) && current.isRemote())
          {
            if (text.length() > 0) {
              text = text + " ";
            }
            text = text + current.uri;
          }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
          text = getShareText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeColors.getAppName(this, appNameId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(intent);
        handled = true;
        break;
      }
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh:
      savePlaylistState();
      openPlaylistManager();
      handled = true;
      break;
    case R.id.shuffle_mode_on:
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off:
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single:
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all:
      if (playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.goto_current_track:
      // This action only shows a toast.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default:
      handled = false;
      break;
    }
    return handled || super.onOptionsItemSelected(item);
  }
  
  /**
   * Scroll position and playback state are saved each time the screen leaves the foreground.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    savePlaylistState();
    retainingInstance = false;
  }
  
  /**
   * Runs before every display of a managed dialog. For dialog 2 the stored texts fill the
   * sections; for dialog 3 the fetch for trackInfoItem starts, so each showDialog(3) starts a new
   * one.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // Each section's heading, line and text are shown together when its value is non-empty and
      // set to GONE otherwise. A missing title shows track_has_no_title instead.
      if (showingTrackInfo && (trackInfoView != null))
      {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll happens after the newly set description has been laid out.
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        }
        else
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      // Three sources: a live stream fetches stream statistics, an asset reads metadata through
      // its file descriptor, and anything else reads metadata from its uri.
      final AudioItem item = trackInfoItem;
      if (item != null)
      {
        if (item.type.isLiveStream())
        {
          // For a live stream, stream info is only fetched when isDifferentFromLastBad passes. That requires a
          // non-null uri that differs from lastBadHtml. Otherwise the dialog is shown with
          // DownloadResult.empty(), which fills it from the playlist item alone.
          if (isDifferentFromLastBad(item.uri))
          {
            trackInfoItem = item;
            // The listener keeps a server that answers HTML in lastBadHtml.
            LoaderCallbacks shoutcastTask = new LoaderCallbacks(new Audio183474$16(this, item));
            trackInfoTask = shoutcastTask;
            shoutcastTask.execute(item.uri);
          }
          else
          {
            showTrackInfo(item, DownloadResult.empty());
          }
        }
        else
        {
          trackInfoItem = item;
          // Runs when the asset or file task reports. The title falls back to the playlist title
          // when info is null or its title is empty, and artist, album and year become empty
          // without info. The progress dialog is then replaced by dialog 2.
          TrackInfoCallback listener = new TrackInfoCallback()
          {
            @Override
            public void onTrackInfoLoaded(TrackInfo info)
            {
              trackInfoTask = null;
              trackInfoItem = null;
              removeDialog(3);
              trackInfoTitle = ((info != null) && (info.title.length() > 0)) ? info.title : item.title;
              trackInfoAlbum = (info != null) ? info.album : "";
              trackInfoArtist = (info != null) ? info.artist : "";
              trackInfoYear = (info != null) ? info.year : "";
              trackInfoShoutcast = "";
              trackInfoDescription = item.description;
              trackInfoScrollY = 0;
              showingTrackInfo = true;
              showDialog(2);
            }
          };
          if (item.isAsset())
          {
            AssetDescriptorTask assetTask = new AssetDescriptorTask(listener);
            trackInfoTask = assetTask;
            try
            {
              String uri = item.uri;
              String folder = playlist.audioFolder;
              // Example: folder "birds" and uri "a.mp3" open "birds/a.mp3"; a null or empty folder
              // opens the uri as it is.
              String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
              assetTask.execute(getAssets().openFd(path));
            }
            catch (IOException e)
            {
              // openFd failed, so no task runs; the fields are cleared here and the dialog change
              // is posted to handler.
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new Runnable()
                {
                  @Override
                  public final void run()
                  {
                    // Fall back to the details stored in the playlist
                    removeDialog(3);
                    trackInfoTitle = item.title;
                    trackInfoAlbum = "";
                    trackInfoArtist = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                  }
                });
              }
            }
          }
          else
          {
            FileMetadataTask fileTask = new FileMetadataTask(listener);
            trackInfoTask = fileTask;
            fileTask.execute(item.uri);
          }
        }
      }
      else if (handler != null)
      {
        // No item to fetch: the progress dialog is removed on a later handler turn rather than
        // during its own preparation.
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
          }
        });
      }
    }
  }
  
  /**
   * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
   * is shown; an unknown repeat mode checks OFF.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null)
      {
        MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null)
      {
        Playlist.RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        switch (repeatMode)
        {
        case OFF:
          checkedId = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          checkedId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          checkedId = R.id.repeat_mode_all;
          break;
        default:
          checkedId = R.id.repeat_mode_off;
          break;
        }
        MenuItem checkedItem = subMenu.findItem(checkedId);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Request codes 1 to 3 are the pending types sent by ensureStoragePermission; on a grant the
   * sound is set for pendingIndex. The pending target is cleared afterwards in every case, granted
   * or not.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 1:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
    pendingType = -1;
    pendingIndex = -1;
  }
  
  /**
   * Returning to the screen refreshes the ad and re-syncs an expandable playlist from the
   * manager's stored status: EXPANDED starts a new expansion, SAVED a reload, and any other status
   * does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable)
    {
      AdController.refresh();
      PlaylistStatus status = Audio183474_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        openPlaylistManager();
      } else if (status == PlaylistStatus.SAVED) {
        // The same one-day age limit as the first load in onCreate.
        refreshPlaylist(DateUtils.DAY_IN_MILLIS);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle bundle)
  {
    super.onRestoreInstanceState(bundle);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  /**
   * Stores the dialog and status state that onCreate reads back under the same keys. The scroll
   * offset is captured only while dialog 2 is showing; otherwise no TrackInfoScrollY is stored and
   * onCreate reads 0.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    if (trackInfoItem != null) {
      bundle.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    bundle.putString("LastBad7Html", lastBadHtml);
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && (trackInfoView != null))
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        trackInfoScrollY = scrollView.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    bundle.putString("StatusText", statusText);
  }
  
  /**
   * Connects to the player and listens for broadcasts while visible. The START intent with
   * PLAYER_TYPE 0 is used here only to bind. Each receiver is registered only when its field is
   * null, and onStop unregisters and nulls them, so registrations pair up across start and stop.
   * The seek bar is synchronised last.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    playMode = PodcastPreferences.getDefaultPlayMode(this);
    // bindingService guards against a second bindService while the first connection is still
    // pending.
    if ((!serviceBound) && (!bindingService))
    {
      bindingService = true;
      Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updateSeekBar();
  }
  
  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * cache pass, unbinds when a bind was made and unregisters the three receivers. The cached seek
   * bar and title views are dropped so updateSeekBar and setStatusText look them up again, and the
   * spinner is hidden.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (playlistExpandable && (!Audio183474_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylistToFile();
    }
    if (cacheSyncTask != null)
    {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    if (bindingService)
    {
      unbindService(audioServiceConnection);
      serviceBound = false;
      bindingService = false;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    statusTextView = null;
    seekBar = null;
    hideProgressSpinner();
  }
  
  /**
   * A swatch of -1 leaves the controls background alone; the text colour goes to applyThemeColors,
   * where -1 again means derive from the theme.
   */
  @Override
  protected void onToolbarSwatchReady(int swatch, int textColor)
  {
    if (swatch != -1)
    {
      swatchColor = swatch;
      LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(swatchColor);
      }
    }
    applyThemeColors(textColor);
  }
  
  @Override
  protected void onUserLeaveHint() {}
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
  
  /**
   * Applies the manager's results. LOADED and EXPANDED install the new playlist with the stored
   * modes, merge it into the service, redraw the list and indicators, and push it to the service
   * when allowed; LOADED also saves it and resyncs the seek bar, while EXPANDED hides the spinner.
   * NOT_LOADED falls back to expanding. ERROR hides the spinner only for ERROR_EXPANDING, and
   * SAVED is ignored.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      boolean updateService = true;
      String action = intent.getAction();
      if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Decided before playlist is replaced: the service may get the new playlist only if it
        // exists and has either no playlist or the same playlist as the old local one. && binds
        // before ||, so a null service or one on another playlist blocks the push.
        if ((audioService == null) || (audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSamePlaylist(playlist))) {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loaded = Audio183474_PlaylistManager.getCurrentPlaylist();
        if (loaded != null)
        {
          playlist = loaded;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          mergePlaylists(playlist);
          refreshTrackList();
          updateModeIndicators();
          // Writes the loaded playlist, now carrying the stored modes and the merged current
          // index, back to the file.
          savePlaylistToFile();
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
          }
          updateSeekBar();
          if ((audioService != null) && isPlaylistPlaying() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
            startBlinking();
          }
        }
      }
      else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        openPlaylistManager();
      }
      else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if ((audioService == null) || (audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSamePlaylist(playlist))) {
          updateService = false;
        }
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loaded = Audio183474_PlaylistManager.getCurrentPlaylist();
        if (loaded != null)
        {
          playlist = loaded;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          mergePlaylists(playlist);
          refreshTrackList();
          updateModeIndicators();
          // No save here: the expansion intent already asked the manager to save after expanding.
          if (updateService)
          {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
          }
        }
        hideProgressSpinner();
      }
      else if ((!"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        && ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String status = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          // valueOf throws for a status name that is not a PlaylistStatus constant.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus)
          {
          case ERROR_EXPANDING:
            hideProgressSpinner();
            break;
          default:
            break;
          }
        }
      }
    }
  }
  
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent) {}
  }
  
  /**
   * Reflects player broadcasts in the controls, but only while the service holds this screen's
   * playlist; every other broadcast is ignored.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (isPlaylistPlaying())
      {
        if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED".equals(action))
        {
          String state = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.STATE");
          intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE", 0);
          // The STATE extra is a PlaybackState name; a missing or unknown value makes valueOf
          // throw.
          switch (AudioService.PlaybackState.valueOf(state))
          {
          // Preparing shows the pause button at once and zeroes the bar; Stopped resets the bar
          // and blanks the title unless it already reads no_track; Playing resyncs the seek bar,
          // which restarts the progress loop; Paused shows play and starts the blinking label.
          case Preparing:
            if (audioService != null) {
              setStatusText(audioService.getNowPlayingText());
            }
            updatePlayButtons(true);
            stopBlinking();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          case Stopped:
            resetSeekBar();
            updatePlayButtons(false);
            stopBlinking();
            if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
              setStatusText("");
            }
            break;
          case Playing:
            updateSeekBar();
            updatePlayButtons(true);
            stopBlinking();
            break;
          case Paused:
            updatePlayButtons(false);
            startBlinking();
            break;
          default:
            break;
          }
          // The list is redrawn after every state change so the rows can show the new state.
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED".equals(action))
        {
          if (seekBar != null)
          {
            int position = intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.SEEK_POSITION", 0);
            seekBar.setProgress(position);
            setCurrentTime(TimeFormat.format(position));
          }
        }
        else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
          // An empty text becomes the no_track string. While the player is stopped and the title
          // shows something other than no_track, an incoming text is blanked instead.
          String nowPlaying = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.NOW_PLAYING_TEXT");
          if ((nowPlaying != null) && (nowPlaying.length() != 0))
          {
            if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
              && (statusText != null)
              && (!statusText.equals(getString(R.string.no_track)))) {
              nowPlaying = "";
            }
          }
          else
          {
            nowPlaying = getString(R.string.no_track);
          }
          setStatusText(nowPlaying);
        }
        else if ((!"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED".equals(action))
          && ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR".equals(action)))
        {
          // The ERROR broadcast's message replaces the title; TRACK_CHANGED triggers no action.
          String errorMessage = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE");
          if (errorMessage != null) {
            setStatusText(errorMessage);
          }
        }
      }
    }
  }
  
  // Brings the cache states of the playlist items in line with the player and the files on disk
  final class CacheSyncTask
    extends AsyncTask
  {
    /**
     * Activity whose playlist and services the pass reads; it must be set before execute, since
     * doInBackground dereferences it at once.
     */
    Audio183474 activity;
    
    /**
     * Walks the playlist off the main thread and reports whether any cache entry changed. For each
     * entry the cache knows, an available flag is cleared when caching is off or the file is gone;
     * with resume-queued on, a QUEUED cacheable non-live item starts downloading; otherwise a
     * PLAYING or STREAMING entry that is not the current track becomes STOPPED. The current track
     * is then marked STREAMING, PLAYING or PAUSED from the player. Without a service only the
     * availability check runs, and cancellation stops the loop between items.
     */
    @Override
    protected final Object doInBackground(Object[] params)
    {
      boolean changed;
      if ((activity.playlist != null) && (activity.audioCacheService != null))
      {
        boolean cachingEnabled = CacheSettings.isCachingEnabled();
        boolean autoDownload = CacheSettings.isResumeQueuedEnabled();
        if (activity.audioService != null)
        {
          boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          // Outside this playlist, AudioItem.empty() is compared against instead, and isCurrent
          // only counts together with playingThisPlaylist.
          AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          for (int index = 0; (index < count) && (!isCancelled()); index++)
          {
            AudioItem item = activity.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              boolean isCurrent = item.isSameTrack(currentItem);
              if (activity.audioCacheService.contains(uri))
              {
                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                // Example: with caching disabled the inner test is false, so any entry marked
                // available is set unavailable even if its file exists.
                if (cacheItem.available && !(cachingEnabled && activity.isCachedFileAvailable(uri)))
                {
                  activity.audioCacheService.setAvailable(uri, false);
                  changed = true;
                }
                CacheItem.CacheStatus status = cacheItem.status;
                if (autoDownload && (status == CacheItem.CacheStatus.QUEUED))
                {
                  if (item.isCacheable() && !item.type.isLiveStream()) {
                    activity.audioCacheService.download(item.uri, false, false);
                  }
                }
                else if (((status == CacheItem.CacheStatus.PLAYING) || (status == CacheItem.CacheStatus.STREAMING)) && (!playingThisPlaylist || !isCurrent))
                {
                  activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                  changed = true;
                }
              }
              if (playingThisPlaylist && isCurrent)
              {
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                    changed = true;
                  }
                  else
                  {
                    activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                    changed = true;
                  }
                }
                else if (activity.audioService.isPaused())
                {
                  activity.audioCacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }
        else
        {
          int count = activity.playlist.size();
          changed = false;
          for (int index = 0; (index < count) && (!isCancelled()); index++)
          {
            AudioItem item = activity.playlist.getItem(index);
            if (item != null)
            {
              String uri = item.uri;
              if (activity.audioCacheService.contains(uri) && activity.audioCacheService.getItem(uri).available && !(cachingEnabled && activity.isCachedFileAvailable(uri)))
              {
                activity.audioCacheService.setAvailable(uri, false);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        changed = false;
      }
      return changed;
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object result)
    {
      Boolean changed = (Boolean) result;
      // The list is redrawn only when the pass finished uncancelled and changed something.
      if ((!isCancelled()) && changed && (activity.recyclerView != null))
      {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
