/*
 * Runs a playlist screen for audio tracks: it builds or loads a playlist, lists it in a
 * RecyclerView and drives a bound AudioService by sending it play, pause, stop, previous and next
 * intents. Results come back through three broadcast receivers that onStart registers and onStop
 * unregisters: playback state and position, ringtone results, and playlist manager results. When
 * the track arrays are expandable, Audio183479_PlaylistManager loads a saved JSON playlist or
 * expands one, and the activity passes the result to the service through syncServicePlaylist.
 * Shuffle and repeat modes persist in shared preferences and are copied onto both the activity's
 * playlist and the service's. Per-track context actions set sounds after permission steps, share
 * text, show track info dialogs, or send cache requests to AudioCacheService.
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
import android.content.res.AssetFileDescriptor;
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

import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioService.PlaybackState;
import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Playlist.RepeatMode;
import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the transport and mode buttons. It also receives row
 * clicks and row context menu requests from AudioListAdapter, which is built in updateList with
 * this activity in all three listener roles.
 */
public class Audio183479 extends AndromoActivity
    implements View.OnClickListener,
               AudioListAdapter.PlaylistItemClickListener,
               AudioListAdapter.PlaylistItemContextListener
{

    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it about
     * the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and reset to false in the next
     * onPause.
     */
    private boolean retainingConfig;
    /**
     * Holds the last text passed to setTrackTitle, even when the title view could not be found. It
     * is saved under "StatusText", and receivers compare it with the no_track string before they
     * blank the title on stop.
     */
    private String statusText;

    /**
     * Created in onCreate. saveListIndex stores its first fully visible row and updateList scrolls
     * back to that row.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Looked up lazily. updatePlayButtons keeps exactly one of play and pause visible.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Replaced on every updateSeekBar and set to null in onStop, so holders of the old reference
     * must not expect it to survive a stop.
     */
    private SeekBar seekBar;

    /**
     * When true, the next updateList or service connection that finds both a playlist and a
     * service may start track 0 and then clears the flag. onCreate resets it to false.
     */
    private boolean refreshPending;
    /**
     * The list shown in the adapter. After onServiceConnected finds a matching list in the
     * service, this may be the same object the service plays, so index changes made here are then
     * seen by the service.
     */
    private Playlist playlist;
    /**
     * Result of Playlist.isExpandable for this screen's track arrays. It chooses between the
     * playlist-manager path (load, expand, save) and the direct resource build in onCreate, and it
     * survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; when false, that
     * item is removed.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a showProgress call made before the refresh menu item existed, so that
     * onCreateOptionsMenu can show the spinner once the item is created.
     */
    private boolean progressPending;
    /**
     * Resource id of the app name, resolved once in onCreate and used to build the fallback share
     * text.
     */
    int appNameId = -1;
    /**
     * The refresh menu item, or null when the menu has not been built or the refresh action is
     * removed. showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshItem;

    /**
     * Both colors are overwritten by applyThemeColor. Primary tints play, pause, prev, next and
     * the time and title text; secondary tints the shuffle and repeat indicators while they are
     * inactive.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;
    /**
     * Toolbar background color from the last onToolbarSwatchReady that reported one; it is painted
     * onto the music controls.
     */
    private int swatchColor;

    /**
     * The three text views are looked up lazily by their setters. trackTitleView is set back to
     * null on purpose in playTrack and onStop so that updateSeekBar refreshes the title.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy. It can still be
     * non-null after unbinding, so code checks serviceBound or the playlist match before it relies
     * on the service.
     */
    private AudioService audioService;
    /**
     * Set by cacheConnection. Every use checks it for null and falls back to intents or skips the
     * step.
     */
    private AudioCacheService cacheService;

    /**
     * Cleared when the cache service disconnects.
     */
    private CacheHandle cacheHandle;
    private boolean cacheBound;

    /**
     * Static, so its value is shared by every instance of this screen in the process.
     */
    private static boolean firstRun = true;

    /**
     * Receives the outcome of load, expand, save and error requests sent to the playlist manager.
     * Each successful outcome replaces the activity's playlist with the manager's current list and
     * keeps the user's saved modes.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is matched against the five actions that onStart registers for
            // this receiver.
            String action = intent.getAction();
            // A saved playlist file was read. The loaded list replaces the activity's list, is
            // handed to the service, shown, and saved back with the current modes.
            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Both flags are computed before the playlist field is replaced, because after the
                // swap isSamePlaylist would compare the new list with itself. A bound service with no
                // list counts as playing this list so that it takes over the loaded one. With no
                // service bound the flag is false.
                boolean playingThisPlaylist = (audioService == null ? false :
                        audioService.getPlaylist() == null ? true :
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read from preferences before the swap so that the loaded list takes
                // the user's current settings, not whatever modes were stored in the file.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands over its result through a static slot, not through the intent.
                Playlist loadedPlaylist = Audio183479_PlaylistManager.getCurrentPlaylist();
                // A null result leaves the current list, adapter and service untouched.
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service is synced before the list is redrawn, so the service's current
                    // track index and playback state are already copied into the new list when the
                    // rows are drawn.
                    syncServicePlaylist(playlist);
                    updateList();
                    updateModeIndicators();
                    // The list is written back with the current modes.
                    savePlaylistFile();
                    // This uses the flag computed before the swap, so a service that played the
                    // old version of this list, or had no list at all, now gets the loaded one.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    // The seek bar is refreshed now because the playlist identity used by
                    // isPlayingThisPlaylist has just changed.
                    updateSeekBar();
                    // A paused service keeps the elapsed time blinking once the new list is
                    // matched to it again.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The file could not be used, so the list is rebuilt through the expand request,
                // which then answers with PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // This mirrors the loaded branch. It does not save here, because expandPlaylist
                // asks the manager to save after expanding, and it hides the refresh spinner that
                // expandPlaylist started.
                boolean playingThisPlaylist = (audioService == null ? false :
                        audioService.getPlaylist() == null ? true :
                        audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audio183479_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    updateList();
                    updateModeIndicators();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                // The spinner is hidden even when the manager returned no list, so a failed
                // expansion does not leave it running.
                hideProgress();
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Do nothing
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status travels as an enum name; PlaylistStatus.valueOf throws
                // IllegalArgumentException for a name it does not know.
                String statusName = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                    // Only a failed expansion needs handling here, since it is the only error
                    // state with a spinner to clear.
                    case ERROR_EXPANDING:
                        hideProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    } // PlaylistManagerReceiver

    /**
     * Created and registered in onStart, unregistered and set to null in onStop.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds share text for a track. When the title is set, it becomes the title followed by
     * whatever album, artist and year are non-empty, joined by ", " in parentheses, plus the URI
     * for remote tracks. Example: title "Song", no album, artist "Band", year "1999" gives "Song
     * (Band, 1999)". The result is always wrapped by the listening_to format.
     */
    private String buildListeningText(AudioItem track) {
        String text = "";
        if (track != null) {
            String trackTitle = track.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;
                String album = track.album;
                String artist = track.artist;
                String year = track.year;
                // Empty album, artist and year fields are skipped, so the parentheses appear only
                // when at least one of them has text.
                text = trackTitle;
                if (album != null && album.length() > 0) { hasAlbum = true; }
                if (artist != null && artist.length() > 0) { hasArtist = true; }
                if (year != null && year.length() > 0) { hasYear = true; }
                // The three flags cover every combination. For instance, album and year without an
                // artist give "(Album, 1999)", and year alone gives "(1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", ";
                            text += artist;
                        }
                        if (hasYear) {
                            text += ", ";
                            text += year;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasYear) {
                            text += ", ";
                            text += year;
                        }
                    } else {
                        text += year;
                    }
                    text += ")";
                }
                // A remote track gets its URI appended after a space so the recipient can open the
                // stream.
                if (track.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += track.uri;
                }
            } else {
                // An untitled track falls back to its URI; a track with neither title nor URI
                // leaves the text empty.
                if (track.uri != null && track.uri.length() > 0) {
                    text = track.uri;
                }
            }
        }
        // The assembled text fills the listening_to format string.
        return getString(R.string.listening_to, text);
    }

    /**
     * These flags gate the share action and each context menu entry. All start as true, so each
     * entry is shown unless another check, such as telephony for ringtones, removes it.
     */
    private boolean showShareAction = true;
    private boolean allowShare = true;
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    /**
     * Tracks the next visibility step of the blinking elapsed time: true means the next tick shows
     * the view.
     */
    private boolean blinkOn = false;
    /**
     * Created when the activity is constructed, so posted runnables run on the UI thread.
     * Background callbacks use it to touch dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Each value serves as pendingKind, as the runtime permission request code, and as a switch
     * key in requestSetSound and onRequestPermissionsResult, so the three must stay distinct.
     */
    private static final int PERMISSION_REQUEST_SET_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_SET_NOTIFICATION_SOUND = 2;
    private static final int PERMISSION_REQUEST_SET_ALARM_SOUND = 3;
    /**
     * Sent as RINGTONE_TYPE, which SetRingtoneService reads as a RingtoneManager type.
     */
    private static final int TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;
    /**
     * RingtoneManager type constants for the other two targets. getTypeName and setAsSound switch
     * on them.
     */
    private static final int TYPE_NOTIFICATION_SOUND = RingtoneManager.TYPE_NOTIFICATION;
    private static final int TYPE_ALARM_SOUND = RingtoneManager.TYPE_ALARM;
    /**
     * The sound request that waits behind a permission dialog, a settings screen or a runtime
     * permission prompt. A value of -1 in either field means nothing is pending, and every outcome
     * path resets both fields to -1.
     */
    private int pendingKind = -1;
    private int pendingIndex = -1;
    /**
     * Request code that onActivityResult uses to recognise a return from the write-settings
     * screen.
     */
    private static final int REQUEST_CODE_MANAGE_WRITE_SETTINGS = 50;
    /**
     * 86400000 milliseconds is 24 hours. A saved playlist file is loaded with this age limit in
     * onCreate and onRestart.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * One Toast is reused by showToast, so a new message replaces the shown one instead of queuing
     * behind it.
     */
    private Toast toast = null;

    /**
     * Display rotation captured in onCreate.
     */
    private int rotation = -1;

    /**
     * Ids for the activity's managed dialogs: the finished track info view and the indeterminate
     * progress shown while info loads.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * True while the track info dialog is meant to be on screen. Its buttons and cancel clear it,
     * and onSaveInstanceState stores it so the state survives recreation.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the description, captured on save and applied in onPrepareDialog after
     * layout.
     */
    int trackInfoScrollY;
    /**
     * Text for the info dialog rows. Empty or null values hide the matching heading, line and
     * value.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. It is parcelled into the saved state so that a
     * recreated activity knows a fetch was in flight.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Receiver for playback broadcasts, registered in onStart only while it is null and set back
     * to null in onStop.
     */
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Listens for ringtone results from SetRingtoneService. Both actions are received without any
     * visible effect.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Do nothing
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * The connection that gives this screen its AudioService reference. On connect it reconciles
     * the activity's playlist with the service's list.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
        {
            @Override
            public final void onServiceConnected(ComponentName componentName,
                                                 IBinder iBinder)
            {
                // The service instance is taken from the binder's serviceReference; any later call
                // on audioService goes directly to this object.
                audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
                serviceBound = true;
                // The seek bar is refreshed first so that the max, position and buttons reflect
                // the service before any playlist swap.
                updateSeekBar();
                if (audioService.getPlaybackState() == PlaybackState.Paused) {
                    startBlinking();
                }
                // An empty service adopts this screen's list. Auto resume is turned off so that
                // the service does not start playing on its own.
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                    } else if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // A pending refresh starts the first track once the service exists.
                    if (refreshPending) {
                        playTrack(0);
                        refreshPending = false;
                    }
                }
                // Indicators are redrawn last, after the list and service are settled.
                updateModeIndicators();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                // Only the flag changes; audioService keeps its reference until onDestroy.
                serviceBound = false;
            }
        };

    /**
     * The connection to the cache service. Once connected, it asks the service to open this
     * screen's cache file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
        {
            @Override
            public final void onServiceConnected(ComponentName componentName,
                                                 IBinder iBinder)
            {
                cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
                cacheBound = true;
                // The file name is specific to this screen, so each playlist screen keeps separate
                // cache records.
                cacheService.requestCache("Audio183479_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                // The handle from the cache belongs to the connection, so it is dropped as soon as
                // the connection goes away.
                cacheBound = false;
                cacheHandle = null;
            }
        };

    /**
     * True between onServiceConnected and either a disconnect or the unbind in onStop. playTrack
     * binds again when it is false.
     */
    private boolean serviceBound = false;

    /**
     * Translates service broadcasts into UI updates: title, seek bar, play and pause buttons, and
     * row highlights.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast, errors included, is ignored unless the service plays this screen's
            // list, so a second screen does not show another list's progress.
            if (isPlayingThisPlaylist() == false) {
                return;
            }

            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.STATE");
                intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE",
                        0);
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                // Preparing counts as playing for the buttons, so pause shows at once. The elapsed
                // time resets to "0:00" before the track starts.
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    updatePlayButtons(true);
                    stopBlinking();
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime("0:00");
                    break;
                // On stop, a track name is cleared but a "no track" message is left on screen.
                case Stopped:
                    resetSeekBar();
                    updatePlayButtons(false);
                    stopBlinking();
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                // The seek bar is refreshed, which sets the new duration and starts position
                // polling.
                case Playing:
                    updateSeekBar();
                    updatePlayButtons(true);
                    stopBlinking();
                    break;
                // Paused shows the play button and makes the elapsed time blink.
                case Paused:
                    updatePlayButtons(false);
                    startBlinking();
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change, so the row for the current track
                // reflects the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates from the service move the bar and the elapsed label together.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.SEEK_POSITION",
                                                      0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes the no_track string. While stopped, any other text is
                // blanked unless "no track" is already showing, which matches the Stopped case
                // above.
                String nowPlayingText = intent.getStringExtra(
                        "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getPlaybackState() == PlaybackState.Stopped) {
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    } // AudioServiceReceiver

    /**
     * Declared with an empty onReceive, so any broadcast delivered to it has no effect.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Toggles the elapsed time view on every tick while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
        {
            // Each tick flips the time view between visible and invisible. The flag flips only
            // when the view exists, so ticks before the lookup leave the sequence unchanged.
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    if (blinkOn) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    blinkOn = !blinkOn;
                }
            }
        });

    /**
     * Polls the service once per second while it is playing, copying the position into the bar and
     * the elapsed label.
     */
    private Runnable positionUpdater = new Runnable()
        {
            @Override
            public final void run() {
                // The runnable can still fire after onDestroy has set the service to null; it then
                // does nothing and stops rescheduling.
                if (audioService == null) {
                    return;
                }
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means none is available; the label then reads "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // It reschedules itself only while playing, so polling stops by itself after
                    // pause or stop.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                }
            }
        };

    /**
     * Carries a set-as-sound request through the storage permission. With permission already held,
     * the sound is set at once and the pending fields are cleared. Otherwise the kind and position
     * are parked in pendingKind and pendingIndex, and the system prompt, either directly or after
     * a rationale dialog, returns through onRequestPermissionsResult using kind as the request
     * code.
     */
    private void requestSetSound(int kind, int position) {
        pendingKind = kind;
        pendingIndex = position;
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            // The rationale dialog appears only when the platform says the user has refused
            // before.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                DialogInterface.OnClickListener listener;
                listener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code comes from pendingKind at click time, which
                                // still holds kind because only the permission flow writes it.
                                ActivityCompat.requestPermissions(
                                        Audio183479.this,
                                        new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        pendingKind);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining or cancelling drops the parked request so that a later
                                // result cannot act on it.
                                pendingKind = -1;
                                pendingIndex = -1;
                                break;
                            }
                        }
                    };
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    listener,
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            pendingKind = -1;
                            pendingIndex = -1;
                        }
                    });
            } else {
                // With no rationale needed, the system prompt is shown directly.
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        kind);
            }
        } else {
            // Maps the request kind to the RingtoneManager type; an unknown kind sets nothing but
            // still clears the parked request.
            switch (kind) {
            case PERMISSION_REQUEST_SET_RINGTONE:
                setAsSound(position, TYPE_RINGTONE);
                break;
            case PERMISSION_REQUEST_SET_NOTIFICATION_SOUND:
                setAsSound(position, TYPE_NOTIFICATION_SOUND);
                break;
            case PERMISSION_REQUEST_SET_ALARM_SOUND:
                setAsSound(position, TYPE_ALARM_SOUND);
                break;
            default:
                break;
            }
            pendingKind = -1;
            pendingIndex = -1;
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * False when either side is missing; otherwise it asks the playlist whether the service's list
     * is the same playlist. Many actions use this to decide between commanding the service and
     * changing the local list only.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService == null || playlist == null ? false :
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Returns the localised name used in error toasts. Any type other than the three sound types
     * throws IllegalArgumentException.
     */
    private String getTypeName(int type) {
        String name = "";
        switch (type) {
        case TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case TYPE_NOTIFICATION_SOUND:
            name = getString(R.string.notification_sound);
            break;
        case TYPE_ALARM_SOUND:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Asks the playlist manager to rebuild the list from this screen's four track resource arrays
     * and save it as the JSON file. A freshly built playlist with the asset path, current modes
     * and owner class is stored in the manager's static slot first. The outcome comes back to
     * PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
            Intent intent = new Intent(
                    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.EXPAND",
                    null,
                    getApplicationContext(),
                    Audio183479_PlaylistManager.class);
            Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
            // Must equal the assetPath used when building the list in onCreate.
            builder.assetPath = "Audio183479/playlist_657882_417767_183479";
            // The current shuffle and repeat modes go into the builder, so the expanded list
            // starts with the user's settings.
            builder.loadMode = Playlist.LoadMode.AUTOMATIC;
            builder.shuffleMode = getShuffleMode();
            builder.repeatMode = getRepeatMode();
            builder.ownerClassName = getClass().getName();
            // The slot must be filled before startService, because the manager reads it when it
            // handles the intent.
            Audio183479_PlaylistManager.setCurrentPlaylist(builder.build());
            // Resource ids, not contents, are passed, and the manager reads the arrays itself.
            intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio183479_track_files);
            intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio183479_track_titles);
            intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio183479_track_descriptions);
            intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio183479_track_types);
            intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183479_playlist.json");
            // Because the manager saves after expanding, the EXPANDED branch of the receiver does
            // not call savePlaylistFile.
            intent.putExtra(
                    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the refresh item does not exist yet, this only records progressPending for
            // onCreateOptionsMenu.
            showProgress();
    }

    /**
     * statusText is updated before the view lookup, so the saved state and the no_track
     * comparisons always see the latest text, even before the layout has the view.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Selects a position in the local list and asks the service to play it. Without an adapter
     * item or a service, only the local index changes. On success the service gets this list and
     * an error count of 0, and auto resume is turned off.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // The index is set before the adapter lookup, and the row highlight follows on the
            // next redraw.
            playlist.setCurrentIndex(position);
        }
        AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
        AudioItem item = (adapter == null ? null : (AudioItem) adapter.getItem(position));
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
            audioService.setAutoResume(false);
            // The play action and component come from the service itself, and TRACK_INDEX tells it
            // which entry to start.
            Intent intent = new Intent(audioService.getPlayAction(),
                                       null, this, audioService.getClass());
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX",
                    position);
            startService(intent);
            // Clearing the cached view makes the next updateSeekBar pull the new now-playing text
            // from the service.
            trackTitleView = null;
            // When the earlier bind has been dropped, it binds again and sets bindRequested so
            // that onStop unbinds. When still bound, the seek bar is refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Looks the view up the first time and quietly skips when the layout lacks it.
     */
    private void setCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * Same lazy lookup for the total duration label.
     */
    private void setTotalTime(String value) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * Returning false leaves window coloring to the base activity's default handling.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * audio_main must provide the music_controls stub, the recycler and the content ad container
     * that onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Passes "material" to the shared checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The possible parent activity class names come from a string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Set in onCreate and used without null checks by adapter refreshes, so onCreate must run
     * before any receiver or click path touches it.
     */
    protected RecyclerView recyclerView;

    /**
     * Shows the current playlist. The first call creates the adapter, later calls swap its list,
     * and the list scrolls back to the row saved by saveListIndex. A pending refresh then starts
     * track 0 only when the service is stopped, or paused on a different list, so ongoing playback
     * of this list is not interrupted.
     */
    private void updateList()
    {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null)
            {
                recyclerView.setAdapter(new AudioListAdapter(
                        this,
                        this,
                        this,
                        playlist,
                        R.layout.audio_list_row_audio183479));
            } else {
                AudioListAdapter adapter = (AudioListAdapter)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is private to this activity, so the saved row is per screen; with
            // nothing saved it scrolls to row 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(listIndex);
                }
            }
            if (refreshPending) {
                if (playlist != null && audioService != null) {
                    // The paused case restarts only when the service holds another list. Paused on
                    // this list keeps its position.
                    boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped()
                        || (audioService.isPaused() && !isSame))
                    {
                        playTrack(0);
                    }
                    // The flag clears only when both list and service were present, so a refresh
                    // requested before the service connects waits for onServiceConnected.
                    refreshPending = false;
                }
            }
        }
    }

    /**
     * Reads the repeat mode saved by setRepeat, defaulting to OFF. The name goes through
     * RepeatMode.valueOf, which throws for an unknown name. The playlist, then the service, then
     * OFF are used only when no preferences object is returned.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences prefs = getSharedPreferences(
            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup for shuffle, defaulting to SEQUENTIAL, reading the key that setShuffle writes.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;

        SharedPreferences prefs = getSharedPreferences(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first fully visible row, plus the list's playback state name and current index,
     * in this activity's private preferences. With no fully visible row, which the layout manager
     * reports as -1, row 0 is stored.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == -1) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (playlist != null) {
                        editor.putString("playerState",
                                         playlist.playbackState.name());
                        int index = playlist.getCurrentIndex();
                        editor.putInt("currentTrack", index);
                    }
                    // commit writes synchronously, so the value is on disk before onPause returns
                    // or the refresh starts.
                    editor.commit();
                }
            }
        }
    }

/**
 * Enables the toolbar that setToolbarTitle fills in onCreate.
 */
@Override
protected boolean isToolbarEnabled() {
    return true;
}

/**
 * Builds the screen. It inflates the controls, wires every button to onClick, sets up the list,
 * restores dialog and status state from the bundle, then gets a playlist. The manager is asked to
 * load the saved file when the tracks are expandable, the list is built directly from resources
 * when they are not, and nothing new is started while the manager is already busy.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Audio183479_activity_title);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
        // NO_ID as the inflated id leaves the id from the controls layout itself on the inflated
        // view, which onToolbarSwatchReady later looks up as music_controls.
        stub.setLayoutResource(R.layout.music_controls);
        stub.setInflatedId(View.NO_ID);
        if (stub.inflate() == null) {
            stub.setVisibility(View.GONE);
        }
    }
    // Each button is wired only if the layout has it, so a controls layout without one of them
    // still works.
    if (playButton == null) {
        playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
        playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
        pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
        pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
        prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
        nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
        shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
        repeatButton.setOnClickListener(this);
    }
    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    // Fixed size lets the RecyclerView skip relayout of itself when the adapter's contents change.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (appNameId == -1) {
        appNameId = ThemeColors.getAppNameResId(this);
    }
    // True when a track info dialog was open or being prepared before recreation
    boolean dialogPending;
    if (savedInstanceState != null) {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        // The key must match the one onSaveInstanceState writes.
        lastBadHtml = savedInstanceState.getString("LastBad7Html");
        pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        dialogPending = pendingTrackInfoItem != null || showingTrackInfo;
        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        statusText = savedInstanceState.getString("StatusText");
        // The previous title is shown again before any service broadcast arrives.
        if (statusText != null) {
            setTrackTitle(statusText);
        }
        // The spinner, refresh-action and expandable flags are restored from the bundle, because
        // the branch below skips recomputing them while the manager is busy.
        progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
        dialogPending = false;
    }
    // Any refresh from before recreation is dropped.
    refreshPending = false;
    // When the manager is idle, the playlist source is decided now.
    if (!Audio183479_PlaylistManager.isLoadingOrExpanding(this)) {
        playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio183479_track_types,
                R.array.Audio183479_track_files);
        if (playlistExpandable) {
            needRefreshAction = true;
            // The age limit is PLAYLIST_MAX_AGE_MILLIS, except 0 when a track info dialog was
            // showing or being prepared. The list arrives later through PLAYLIST_LOADED or
            // PLAYLIST_NOT_LOADED.
            loadPlaylistFile(!showingTrackInfo && !dialogPending ? PLAYLIST_MAX_AGE_MILLIS : 0L);
        } else {
            // Non-expandable tracks are built directly from the four resource arrays with the
            // saved modes, and shown at once.
            Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
            // The asset path must match the one in expandPlaylist.
            builder.assetPath = "Audio183479/playlist_657882_417767_183479";
            Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                    R.array.Audio183479_track_files,
                    R.array.Audio183479_track_titles,
                    R.array.Audio183479_track_descriptions,
                    R.array.Audio183479_track_types);
            resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
            resourceBuilder.shuffleMode = getShuffleMode();
            resourceBuilder.repeatMode = getRepeatMode();
            resourceBuilder.ownerClassName = getClass().getName();
            playlist = resourceBuilder.build();
            updateList();
        }
    } else {
        // On a fresh start during a manager run, the flags are computed here; after recreation
        // they come from the bundle.
        if (savedInstanceState == null) {
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio183479_track_types,
                    R.array.Audio183479_track_files);
        }
        // A running expansion gets its spinner back; its result still arrives through the
        // receiver.
        if (Audio183479_PlaylistManager.isExpanding(this)) {
            showProgress();
        }
    }
    // Volume keys on this screen adjust media volume.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdController.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    // Reads the current display rotation.
    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
        rotation = display.getRotation();
    }
    // -1 makes applyThemeColor derive colors from the toolbar theme until a swatch arrives.
    applyThemeColor(-1);
}

/**
 * The share item is forced into the toolbar with its icon, or removed when sharing is off. The
 * refresh item is kept only for expandable lists, and a spinner requested before the menu existed
 * is shown now.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (showShareAction) {
        MenuItem item = menu.findItem(R.id.share);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }
    if (needRefreshAction) {
        refreshItem = menu.findItem(R.id.refresh);
        if (progressPending) {
            showProgress();
        }
    } else {
        refreshItem = null;
        // Without a refresh item, showProgress will only record progressPending.
        menu.removeItem(R.id.refresh);
    }
    // The base activity's three-argument form finishes the menu.
    return super.onCreateOptionsMenu(inflater, menu, false);
}

/**
 * Runs every time the menu opens, so the radio checks follow the current saved modes even when
 * they were changed through the indicator buttons.
 */
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item;
    SubMenu submenu;
    item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
        submenu = item.getSubMenu();
        if (submenu != null) {
            ShuffleMode shuffleMode = getShuffleMode();
            int id;
            // Any shuffle mode other than SEQUENTIAL checks the "on" item.
            if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                id = R.id.shuffle_mode_off;
            } else {
                id = R.id.shuffle_mode_on;
            }
            item = submenu.findItem(id);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
        submenu = item.getSubMenu();
        if (submenu != null) {
            RepeatMode repeatMode = getRepeatMode();
            int id;
            // An unexpected repeat value checks "off".
            switch (repeatMode) {
            case OFF:
                id = R.id.repeat_mode_off;
                break;
            case ONE_TRACK:
                id = R.id.repeat_mode_single;
                break;
            case ALL_TRACKS:
                id = R.id.repeat_mode_all;
                break;
            default:
                id = R.id.repeat_mode_off;
                break;
            }
            item = submenu.findItem(id);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }
    return super.onPrepareOptionsMenu(menu);
}

/**
 * Returns true only for actions handled fully here; the others also reach the base class.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
    // Share text comes from the service when it has a prepared track, with the stream URI added
    // for remote items. Otherwise it comes from the local current item through buildListeningText,
    // and as a last resort from the app name.
    case R.id.share:
        {
            String sendText = "";
            if (audioService != null && audioService.isPrepared()) {
                String nowPlaying = audioService.getNowPlayingText();
                // A now-playing text equal to no_track is not shared.
                if (nowPlaying != null
                        && nowPlaying.length() > 0
                        && !nowPlaying.equals(getString(R.string.no_track)))
                {
                    sendText = getString(R.string.listening_to, nowPlaying);
                }
                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.isRemote()) {
                    if (sendText.length() > 0) {
                        sendText += " ";
                    }
                    sendText += audioItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                sendText = buildListeningText(playlist.getCurrentItem());
            }
            if (sendText.length() == 0) {
                sendText = getString(R.string.listening_to,
                        ThemeColors.getAppName(this, appNameId));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, sendText);
            startActivity(intent);
        }
        break;
    // Stop goes through the service's own stop action; without a service nothing happens.
    case R.id.stop:
        if (audioService != null) {
            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
        }
        break;
    // The visible row is saved first, so the rebuilt list scrolls back to it in updateList.
    case R.id.refresh:
        saveListIndex();
        expandPlaylist();
        break;
    // handled stays false, so the base class also receives the shuffle selection after it has been
    // applied here.
    case R.id.shuffle_mode_on:
        setShuffle(ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
    case R.id.shuffle_mode_off:
        setShuffle(ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
    // Repeat changes need a playlist; without one, the selection falls through to the base class.
    case R.id.repeat_mode_off:
        if (playlist != null) {
            setRepeat(RepeatMode.OFF, null);
        } else {
            handled = false;
        }
        break;
    case R.id.repeat_mode_single:
        if (playlist != null) {
            setRepeat(RepeatMode.ONE_TRACK, null);
        } else {
            handled = false;
        }
        break;
    case R.id.repeat_mode_all:
        if (playlist != null) {
            setRepeat(RepeatMode.ALL_TRACKS, null);
        } else {
            handled = false;
        }
        break;
    // Shows only the no_current_track message.
    case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                .show();
        break;
    default:
        handled = false;
        break;
    }

    return handled || super.onOptionsItemSelected(item);
}

    /**
     * Negative positions are ignored; any other position is passed to playTrack.
     */
    @Override
    public final void onPlaylistItemClick(int position) {
        if (position >= 0) {
            playTrack(position);
        }
    }

    /**
     * Builds the per-track menu for a valid row. The group id selects the action and the item id
     * carries the row position, which onContextItemSelected reads back. The ringtone entry also
     * requires telephony.
     */
    @Override
    public final void onCreatePlaylistItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the row has an item, since it needs a title and
                // URI.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotification) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarm) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches per-track actions by group id, using the item id as the playlist position. Groups
     * handled here return true even when their checks skip the action; unknown groups and an item
     * id of -1 go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
        // Setting a sound needs write-settings access first. Without it, the request is parked and
        // the settings screen is offered, and onActivityResult resumes at requestSetSound.
        case 1:
            if (allowRingtone) {
                if (canWriteSettings()) {
                    requestSetSound(PERMISSION_REQUEST_SET_RINGTONE, itemId);
                } else {
                    requestWriteSettings(PERMISSION_REQUEST_SET_RINGTONE, itemId);
                }
            }
            break;
        case 2:
            if (allowNotification) {
                if (canWriteSettings()) {
                    requestSetSound(PERMISSION_REQUEST_SET_NOTIFICATION_SOUND, itemId);
                } else {
                    requestWriteSettings(PERMISSION_REQUEST_SET_NOTIFICATION_SOUND, itemId);
                }
            }
            break;
        case 3:
            if (allowAlarm) {
                if (canWriteSettings()) {
                    requestSetSound(PERMISSION_REQUEST_SET_ALARM_SOUND, itemId);
                } else {
                    requestWriteSettings(PERMISSION_REQUEST_SET_ALARM_SOUND, itemId);
                }
            }
            break;
        // Shares the selected row's text; a missing list or item shows an error toast instead.
        case 4:
            if (allowShare) {
                Intent intent;
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        String text = buildListeningText(selected);
                        String sendText = text.length() == 0
                                ? getString(R.string.listening_to,
                                        ThemeColors.getAppName(this, appNameId))
                                : text;
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, sendText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    intent = null;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;
        // Remembers the track and opens the progress dialog. The actual fetch starts in
        // onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
        case 6:
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    selected.type.isLiveStream();
                    pendingTrackInfoItem = selected;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            break;
        // Queues a download of a cacheable, non-live track.
        case 11:
        case 12:
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                    // Group 11 starts playback once downloaded, group 12 only downloads
                    boolean autoplay = item.getGroupId() == 11;
                    // A bound cache service takes the request directly. Otherwise the same request
                    // is sent as an intent, which starts the service if needed.
                    if (cacheService != null) {
                        cacheService.download(selected.uri, false, autoplay);
                        break;
                    }
                    Intent intent = new Intent(
                            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                            selected.uri);
                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY",
                            autoplay);
                    startService(intent);
                }
            }
            break;
        // Cancelling needs the bound cache service; without it the selection does nothing.
        case 13:
            if (playlist != null && cacheService != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    cacheService.cancelDownload(selected.uri);
                }
            }
            break;
        case 14:
            playTrack(itemId);
            break;
        case 15:
            playTrack(itemId);
            break;
        // Pause and stop act only when the row is the current track of the list the service is
        // playing; any other row is ignored.
        case 16:
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(itemId)) {
                audioService.errorCount = 0;
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass()));
            }
            break;
        case 17:
            if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(itemId)) {
                audioService.errorCount = 0;
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass()));
            }
            break;
        // Rewinds a track to the start. The current track is sought to 0 in the service and its
        // cached progress is reset; other rows only have their cached progress reset. Rows are
        // redrawn only when something changed.
        case 18:
            if (audioService != null && playlist != null) {
                boolean changed;
                if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId)) {
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(itemId), 0);
                    }
                    changed = true;
                } else if (cacheService != null) {
                    cacheService.setProgress(playlist.getItemUri(itemId), 0);
                    changed = true;
                } else {
                    changed = false;
                }
                if (changed) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        // Deletes a track's cache entry through the bound service, or through a DELETE intent when
        // the service is not bound.
        case 19:
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    if (cacheService != null) {
                        cacheService.deleteItem(selected.uri);
                        break;
                    }
                    Intent intent = new Intent(
                            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                            selected.uri);
                    startService(intent);
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * The pause button shows only while playing this screen's list. For example, when the service
     * plays another list, play stays visible even though audio is running.
     */
    private void updatePlayButtons(boolean playing) {
        boolean show = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) { playButton.setVisibility(View.GONE); }
            else { playButton.setVisibility(View.VISIBLE); }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) { pauseButton.setVisibility(View.VISIBLE); }
            else { pauseButton.setVisibility(View.GONE); }
        }
    }

    /**
     * Both indicators are redrawn from the saved preferences, not from the playlist fields.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Starts the BlinkTimer, which toggles the elapsed-time view.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * The view is made visible again so a stop mid-blink does not leave the time hidden. Nothing
     * happens until currentTimeView has been looked up.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the bar and the elapsed label, finding the bar first if needed.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // Hands the playlist to the audio service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service. When the service already plays a list that isSamePlaylist
        // the new one, the service's current track stays selected. When the service plays a
        // different list, it is left untouched and nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            // A service without a list simply receives newPlaylist below.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service already holds this very object, the index and state are left
                // alone, because they are already shared.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only if its item still matches the
                    // service's current item. Otherwise the current item is searched in
                    // newPlaylist, first as an item and then by URI. Example: the service index
                    // points at one file but the current item is another file at row 5 of the new
                    // list, so row 5 is selected.
                    int pos = servicePlaylist.getCurrentIndex();
                    if (pos == -1 || !AudioItem.areSameTrack(
                            servicePlaylist.getItem(pos),
                            audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            pos = newPlaylist.indexOf(item);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    // An index that was not found stays unapplied, and the new list keeps its own
                    // index.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // The service's playback state is copied so rows and buttons drawn from the list
                // match the service.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * True only when the cache service is bound, the key is non-empty, and the file at the
     * service's path for that key exists.
     */
    private boolean cacheFileExists(String key) {
        return cacheService != null && key != null && key.length() > 0
                && new File(cacheService.getPath(key)).exists();
    }

    private boolean isDifferentFromLastBad(String uri) {
        // True for a non-null value that differs from lastBadHtml.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * True from a bindService call until onStop unbinds. It keeps onStart from binding twice and
     * tells onStop whether an unbind is owed.
     */
    private boolean bindRequested = false;

    /**
     * Writes the current list to the JSON file through the manager, which receives the list
     * through its static slot filled just before startService. The PLAYLIST_SAVED reply is
     * ignored.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.SAVE",
                null,
                this,
                Audio183479_PlaylistManager.class);
        intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183479_playlist.json");
        Audio183479_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Parks the request and explains why write-settings access is needed. OK opens the system
     * settings page for this package and its result arrives in onActivityResult; declining or
     * cancelling clears the request.
     */
    private void requestWriteSettings(int kind, int position) {
        pendingKind = kind;
        pendingIndex = position;
        String requestWriteSettingsMessage = getString(
            R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener;
        listener = new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI must be this app's application id, or the settings page
                        // does not open for this app.
                        intent.setData(Uri.parse("package:com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru"));
                        startActivityForResult(
                                intent, REQUEST_CODE_MANAGE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingKind = -1;
                        pendingIndex = -1;
                        break;
                    }
                }
            };
        showPermissionDialog(
            requestWriteSettingsMessage,
            listener,
            new DialogInterface.OnCancelListener()
            {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    pendingKind = -1;
                    pendingIndex = -1;
                }
            });
    }

    /**
     * Before API 23 there is no runtime check, so access is assumed.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.M)
        {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * A missing telephony manager counts as having telephony; only a phone type of NONE blocks the
     * ringtone entry.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The same listener serves both buttons and tells them apart by the which argument. Back or
     * outside taps go to the cancel listener.
     */
    private void showPermissionDialog(
            final String message,
            final DialogInterface.OnClickListener listener,
            final DialogInterface.OnCancelListener cancelListener)
    {
        android.support.v7.app.AlertDialog.Builder builder =
            new android.support.v7.app.AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Empty or null messages are skipped, so callers can pass a null message to change a mode
     * silently.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Sets primaryColor either from the toolbar theme's foreground, when color is -1, or from the
     * given color. It then derives secondaryColor from the primary through the theme and tints
     * every control. If the theme attribute resolves to 0, primary keeps its previous value and
     * secondary equals primary.
     */
    private void applyThemeColor(int color) {
        int style;
        if (color == -1) {
            style = ThemeAttributes.resolveResourceId(
                this, R.attr.toolbar_theme);
            if (style != 0) {
                primaryColor = ThemeAttributes.getForegroundColor(
                        ThemeAttributes.wrapTheme(this, style));
            }
        } else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;
        style = ThemeAttributes.resolveResourceId(
            this, R.attr.toolbar_theme);
        if (style != 0) {
            secondaryColor = ThemeAttributes.
                getSecondaryColor(ThemeAttributes.wrapTheme(this, style), primaryColor);
        }
        ImageView imageView = null;
        imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(
                primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(
                primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = null;
        textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(
                primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(
                primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(
                secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(
                secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * A background of -1 means no swatch, so only the tint is reapplied. The text color is passed
     * on, and -1 there again selects the theme-derived colors.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor)
    {
        if (backgroundColor != -1) {
            swatchColor = backgroundColor;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(swatchColor);
            }
        }
        applyThemeColor(textColor);
    }

    /**
     * Applies a shuffle mode to the local list and to the service's list, then persists it. The
     * service list is reshuffled only when it does not share the local list's order, so two lists
     * that share an order are shuffled only once. A toast appears only when a message is given;
     * the menu path passes null.
     */
    private void setShuffle(ShuffleMode shuffleMode, String showMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService == null ? null : audioService.getPlaylist());
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                // With no local list, the service's list is always reshuffled.
                if (playlist != null ? !servicePlaylist.sharesOrderWith(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getSharedPreferences(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // This key is the one getShuffleMode reads.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (showMessage != null && showMessage.length() > 0) {
            showToast(showMessage);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and only tints it with the primary color, while every
     * other mode resets the icon and tints it secondary.
     */
    private void updateShuffleIndicator(ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                button.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(
                        secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                button.setColorFilter(
                        primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                button.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(
                        secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Pushes the mode to the service first, then to the local list, the indicator and the saved
     * preference read by getRepeatMode.
     */
    private void setRepeat(RepeatMode repeatMode, String showMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPreferences(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (showMessage != null && showMessage.length() > 0) {
            showToast(showMessage);
        }
    }

    /**
     * Off uses the secondary tint; single and all use the primary tint, with a separate icon for
     * repeating one track.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
            case OFF:
                indicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(
                        secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                indicator.setColorFilter(
                        primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(
                    ThemeAttributes.resolveColor(this, R.attr.colorPrimary));
                indicator.setColorFilter(
                        primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                indicator.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(
                    secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Finishes a set-as-sound request after the runtime prompt. Only the first grant result is
     * read, because each request asks for one permission. The parked index is used, and the parked
     * request is cleared for every request code, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults)
    {
        // Check whether permission granted
        boolean granted = false;
        if (grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED)
        {
            granted = true;
        }

        switch (requestCode) {
            case PERMISSION_REQUEST_SET_RINGTONE:
                if (granted) {
                    setAsSound(pendingIndex, TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_SET_NOTIFICATION_SOUND:
                if (granted) {
                    setAsSound(pendingIndex, TYPE_NOTIFICATION_SOUND);
                }
                break;
            case PERMISSION_REQUEST_SET_ALARM_SOUND:
                if (granted) {
                    setAsSound(pendingIndex, TYPE_ALARM_SOUND);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingKind = -1;
        pendingIndex = -1;
    }

    /**
     * Validates and then asks SetRingtoneService to apply the track. External storage must be
     * mounted, a playlist and valid row must exist, the track must not be a live stream, and a
     * ringtone also needs telephony. Each failure shows its own toast. The service gets the item,
     * the playlist's audio folder and the RingtoneManager type.
     */
    private void setAsSound(int selected, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // An out-of-range index gives null and the "could not get item" toast, not an
                // exception.
                AudioItem item = (playlist.isValidIndex(selected) ? playlist.getItem(selected) : null);
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(
                            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra(
                            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_FOLDER",
                            playlist.audioFolder);
                        intent.putExtra(
                            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. Without the item, it records the
     * request for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Restores the refresh icon and drops any recorded request, so a later menu build does not
     * show a stale spinner.
     */
    private void hideProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the bar from the service. It is enabled only for this screen's list, takes the
     * duration as its max, gets the elapsed and total labels, and starts polling while playing. It
     * also installs a listener that seeks the service when the user drags the bar, and ends by
     * setting the play and pause buttons. Not playing this list disables the bar.
     */
    private void updateSeekBar() {
        // The bar is looked up again each time, since onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is pulled only when the cached view was cleared, which playTrack
                    // and onStop do to force this refresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Polling starts here and in positionUpdater itself.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {
                        @Override
                        public final void onProgressChanged(
                                final SeekBar seekBar, int progress, boolean fromUser)
                        {
                            // Only user drags act. The label follows the thumb even when the
                            // service plays another list, but only this screen's list is seeked.
                            if (fromUser && audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormat.format(progress));
                            }
                        }

                        @Override
                        public final void onStartTrackingTouch(final SeekBar seekBar){}

                        @Override
                        public final void onStopTrackingTouch(final SeekBar seekBar){}
                    });
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Volatile because it is read on the UI thread and passed to a loader callback that can run on
     * another thread. It holds a stream URI whose server answered with HTML, and it is saved in
     * the instance state.
     */
    volatile String lastBadHtml;

    /**
     * Called when a stream info fetch finishes, possibly off the UI thread. The task and pending
     * item are cleared at once, and the dialog swap is posted to the UI handler, where the
     * progress dialog is removed and the filled info dialog shown from the top.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        fillTrackInfo(item, result);
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                        isDifferentFromLastBad(item.uri);
                    }
                });
        }
    }

    /**
     * Fills the info fields for a stream. With a real result, the title gains a blank line and the
     * server's song title, and the status lines list online or offline, current and unique
     * listeners, peak, max and bitrate. Without one, only the title is kept. Artist, album and
     * year are always cleared so values from an earlier file track do not linger.
     */
    private void fillTrackInfo(AudioItem currentItem, DownloadResult downloadResult) {
        // The emptiness test compares by reference against DownloadResult.empty().
        if (downloadResult != null
                && downloadResult != DownloadResult.empty())
        {
            String lineSep = System.getProperty("line.separator");
            if (downloadResult.getSongTitle().length() > 0) {
                trackInfoTitle =
                    currentItem.title + lineSep + lineSep
                    + downloadResult.getSongTitle();
            } else {
                trackInfoTitle = currentItem.title;
            }
            // A stream status of 0 reads as offline; any other value reads as online.
            trackInfoShoutcast =
                (downloadResult.streamStatus == 0)
                ? getString(R.string.metadata_status_offline)
                : getString(R.string.metadata_status_online);
            trackInfoShoutcast += lineSep
                + getString(
                    R.string.metadata_current_listeners,
                    downloadResult.currentListeners,
                    downloadResult.uniqueListeners);
            trackInfoShoutcast += lineSep
                + getString(
                    R.string.metadata_peak_listeners,
                    downloadResult.peakListeners);
            trackInfoShoutcast += lineSep
                + getString(
                    R.string.metadata_max_listeners,
                    downloadResult.maxListeners);
            trackInfoShoutcast += lineSep
                + getString(
                    R.string.metadata_bitrate,
                    downloadResult.bitrate);
        } else {
            trackInfoTitle = currentItem.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = currentItem.description;
    }

    /**
     * The running info fetch, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Creates managed dialogs, which stay cached per id until removeDialog. That is why the
     * progress dialog is removed after each fetch: the next showDialog then builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        android.support.v7.app.AlertDialog.Builder builder = null;
        LayoutInflater inflater = null;
        switch (id) {
        case DIALOG_TRACK_INFO:
            inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            builder = new android.support.v7.app.AlertDialog.Builder(this);
            dialog = builder.setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(
                                DialogInterface dialog, int which)
                        {
                            // OK and cancel both clear the flag so the dialog is not restored
                            // after recreation.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Cancelling the progress dialog stops the fetch and discards the dialog. Nothing is
            // done when no task is recorded.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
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
     * Runs before each showing of a managed dialog. For track info, it fills the title, falling
     * back to track_has_no_title, and shows or hides each heading, divider and value as a group,
     * depending on whether its text is empty. For the progress dialog, it starts the fetch for the
     * pending track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView view = null;
        if (id == DIALOG_TRACK_INFO) {
            // Fields are filled only while the dialog is meant to be showing and its view exists.
            if (showingTrackInfo && trackInfoView != null) {
                view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        view.setText(trackInfoTitle);
                    } else {
                        view.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading;
                TextView valueView;
                heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                valueView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (valueView != null) { valueView.setText(trackInfoArtist); valueView.setVisibility(View.VISIBLE); }
                } else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (valueView != null) { valueView.setVisibility(View.GONE); }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                valueView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (valueView != null) { valueView.setText(trackInfoAlbum); valueView.setVisibility(View.VISIBLE); }
                } else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (valueView != null) { valueView.setVisibility(View.GONE); }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                valueView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (valueView != null) { valueView.setText(trackInfoYear); valueView.setVisibility(View.VISIBLE); }
                } else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (valueView != null) { valueView.setVisibility(View.GONE); }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                valueView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (valueView != null) { valueView.setText(trackInfoShoutcast); valueView.setVisibility(View.VISIBLE); }
                } else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (valueView != null) { valueView.setVisibility(View.GONE); }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                valueView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) { heading.setVisibility(View.VISIBLE); }
                    if (line != null) { line.setVisibility(View.VISIBLE); }
                    if (valueView != null) {
                        valueView.setText(trackInfoDescription);
                        valueView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the description has been laid out;
                        // scrolling earlier would have no content height to move within.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                        }
                    }
                } else {
                    if (heading != null) { heading.setVisibility(View.GONE); }
                    if (line != null) { line.setVisibility(View.GONE); }
                    if (valueView != null) { valueView.setVisibility(View.GONE); }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // A missing item, for instance after a cancel, only removes the dialog, and that
            // removal is posted.
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A live stream is fetched only when isDifferentFromLastBad finds it is not the last bad one. Otherwise the
                    // dialog opens with no stream statistics.
                    if (isDifferentFromLastBad(item.uri)) {
                        pendingTrackInfoItem = item;
                        // The callback keeps a server that answers HTML in lastBadHtml.
                        LoaderCallbacks streamTask = new LoaderCallbacks(new Audio183479$16(this, item));
                        // Recorded so the progress dialog's cancel can stop it.
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[] { item.uri });
                    } else {
                        // A stream already known to answer with HTML skips the network request and
                        // shows the info without statistics.
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    // Files and assets are read for embedded metadata. The callback clears the
                    // task and swaps the dialogs on the UI thread, and a null result leaves
                    // artist, album and year empty.
                    pendingTrackInfoItem = item;
                    TrackInfoCallback callback =
                        new TrackInfoCallback()
                        {
                            @Override
                            public void onTrackInfoLoaded(final TrackInfo metadata) {
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(
                                        new Runnable()
                                        {
                                            @Override
                                            public void run() {
                                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                                trackInfoTitle = item.title;
                                                trackInfoArtist = metadata != null ? metadata.artist : "";
                                                trackInfoAlbum = metadata != null ? metadata.album : "";
                                                trackInfoYear = metadata != null ? metadata.year : "";
                                                trackInfoShoutcast = "";
                                                trackInfoDescription = item.description;
                                                trackInfoScrollY = 0;
                                                showingTrackInfo = true;
                                                showDialog(DIALOG_TRACK_INFO);
                                            }
                                        });
                                }
                            }
                        };
                    // Assets are opened from the playlist's audio folder. Example: folder "sounds"
                    // and URI "a.mp3" give "sounds/a.mp3", while an empty or null folder uses the
                    // URI as the path.
                    if (item.isAsset()) {
                        AssetDescriptorTask assetTask =
                            new AssetDescriptorTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String url = item.uri;
                            String folder = playlist.audioFolder;
                            String path = folder != null && !"".equals(folder)
                                    ? folder + "/" + url
                                    : url;
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            showToast(getString(R.string.error_could_not_get_selected_item));
                                        }
                                    });
                            }
                        }
                    } else {
                        // Any other track is read by URI in the background.
                        FileMetadataTask fileTask =
                            new FileMetadataTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { item.uri });
                    }
                }
            } else if (handler != null) {
                handler.post(
                    new Runnable()
                    {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
            }
        }
    }

    /**
     * Transport controls command the service when it plays this screen's list. Otherwise previous
     * and next only move the local index and redraw the rows without playing anything. Play always
     * gives the service this list and its current index, or 0 without a list. Shuffle toggles, and
     * repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play first makes this screen's list the service's list, even if the service
                    // was playing another one.
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(),
                                               null, this, audioService.getClass());
                    intent.putExtra(
                            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                                            null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                                            null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                                            null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffle(
                        ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffle(
                        ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    setRepeat(RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeat(RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeat(RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Adds nothing to the base implementation.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the visible row and the playlist position on every pause, so a refresh or recreation
     * can scroll back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveListIndex();
        retainingConfig = false;
    }

    /**
     * Cancels any info fetch and drops the service reference. The binding itself was already
     * released in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
    }

    /**
     * Adds nothing to the base back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Overridden with an empty body, so leaving through Home triggers nothing here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Asks the manager to read the saved JSON file, treating it as unusable when older than
     * maxAgeMillis. The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers an
     * expansion.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent intent = new Intent(
            "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.LOAD",
            null,
            this,
            Audio183479_PlaylistManager.class);
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183479_playlist.json");
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * For expandable lists it refreshes the ad and follows the manager's stored status: a list
     * last expanded is expanded again, and a saved one is reloaded with the 24-hour age limit.
     * Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdController.refresh();
            PlaylistStatus status = Audio183479_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    /**
     * Restoration happens in onCreate from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves everything onCreate reads back under the same keys. The description scroll offset is
     * captured only while the info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending track is stored only when present, so onCreate reads null otherwise.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Returning from the write-settings screen with access granted resumes the parked request
     * through requestSetSound, which may still ask for storage permission. Without access, the
     * request is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case REQUEST_CODE_MANAGE_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingKind != -1 && pendingIndex != -1) {
                        requestSetSound(pendingKind, pendingIndex);
                    }
                } else {
                    pendingKind = -1;
                    pendingIndex = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

/**
 * Reads the default play mode, binds to AudioService with a START action unless a bind is already
 * owed, and registers the three receivers, each only when its field is null. The seek bar is then
 * refreshed, and it stays disabled until the service connects.
 */
@Override
protected void onStart() {
    super.onStart();
    playMode = PodcastPreferences.getDefaultPlayMode(this);
    // The two flags together keep a second bind from happening while the first is still
    // outstanding.
    if (!serviceBound && !bindRequested) {
        bindRequested = true;
        Intent intent = new Intent(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.audio.action.START",
                null,
                this,
                AudioService.class);
        intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE",
                0);
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    if (audioReceiver == null) {
        IntentFilter intentFilter = new IntentFilter(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR");
        // The default category is added to each filter so that intents carrying it still match.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        audioReceiver = new AudioServiceReceiver();
        if (audioReceiver != null) {
            registerReceiver(audioReceiver, intentFilter);
        }
    }
    if (ringtoneReceiver == null) {
        IntentFilter intentFilter = new IntentFilter(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET");
        intentFilter.addAction(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ringtoneReceiver = new SetRingtoneReceiver();
        if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, intentFilter);
        }
    }
    if (playlistReceiver == null) {
        IntentFilter intentFilter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistReceiver = new PlaylistManagerReceiver();
        if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, intentFilter);
        }
    }
    updateSeekBar();
}

/**
 * Undoes onStart. It saves an expandable list unless the manager is already saving or expanding,
 * cancels the cache task, unbinds, unregisters the receivers and forgets cached views. The
 * progress spinner is hidden, and progressPending is cleared with it.
 */
@Override
protected void onStop() {
    super.onStop();
    if (playlistExpandable) {
        // Skipping the save while the manager works keeps this save from running alongside one the
        // manager is already doing.
        if (!Audio183479_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }
    }
    if (cleanupTask != null) {
        cleanupTask.cancel(true);
        cleanupTask = null;
    }
    // Unbinding only when a bind is owed avoids the error unbindService raises for a connection
    // that was never bound.
    if (bindRequested) {
        unbindService(audioConnection);
        serviceBound = false;
        bindRequested = false;
    }
    if (audioReceiver != null) {
        unregisterReceiver(audioReceiver);
        audioReceiver = null;
    }
    if (ringtoneReceiver != null) {
        unregisterReceiver(ringtoneReceiver);
        ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
        unregisterReceiver(playlistReceiver);
        playlistReceiver = null;
    }
    // The cached views are forgotten so that the next updateSeekBar and setTrackTitle look them up
    // again.
    trackTitleView = null;
    seekBar = null;
    hideProgress();
}

/**
 * Marks that a configuration change is keeping instance data; onPause clears the mark.
 */
@Override
public Object onRetainCustomNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
}

/**
 * The running cache reconciliation, cancelled in onStop.
 */
private CacheCleanupTask cleanupTask;

    // Reconciles cache entries with the playlist and the player's current state
    final class CacheCleanupTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * Must be set before execute, since doInBackground reads the playlist and both services
         * through it.
         */
        Audio183479 owner;

        @Override
        protected final Object doInBackground (final Object[] params)
        {
            // Reports whether any cache entry changed, so that onPostExecute redraws the rows only
            // when needed.
            boolean changed;
            if (owner.playlist != null && owner.cacheService != null)
            {
                // When caching is off, every entry marked available is marked unavailable, because
                // the test below then fails for all of them.
                boolean keepCache = CacheSettings.isCachingEnabled();
                boolean resumeQueued = CacheSettings.isResumeQueuedEnabled();
                // With a service, availability, queued downloads and play status are all
                // reconciled; without one, only availability.
                if (owner.audioService != null) {
                    boolean playingThisPlaylist =
                        owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    // For another list an empty item is used, so no row of this list counts as the
                    // current track.
                    AudioItem currentItem =
                        (playingThisPlaylist
                             ? owner.audioService.getCurrentItem()
                             : AudioItem.empty());
                    int count = owner.playlist.size();
                    changed = false;
                    // The loop checks for cancellation on each row and stops early once cancelled.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            boolean sameItem = item.isSameTrack(currentItem);
                            if (owner.cacheService.contains(key)) {
                                CacheItem cacheItem = owner.cacheService.getItem(key);
                                // An entry stays available only when caching is on and its file
                                // still exists. Example: a deleted file turns available into
                                // unavailable and sets changed.
                                if (cacheItem.available
                                        && !(keepCache && owner.cacheFileExists(key))) {
                                    owner.cacheService.setAvailable(key, false);
                                    changed = true;
                                }
                                CacheItem.CacheStatus status = cacheItem.status;
                                // With resume enabled, queued cacheable non-live items get their
                                // download requested again, without autoplay.
                                if (resumeQueued
                                        && status == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isCacheable()
                                            && !item.type.isLiveStream()) {
                                        owner.cacheService.download(item.uri, false, false);
                                    }
                                } else if ((status == CacheItem.CacheStatus.PLAYING
                                            || status == CacheItem.CacheStatus.STREAMING)
                                        && (!playingThisPlaylist || !sameItem)) {
                                    owner.cacheService.setStatus(
                                        key, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's row takes its status from the service: streaming
                            // or playing while playing, paused while paused. Any other state
                            // leaves the status unchanged.
                            if (playingThisPlaylist && sameItem) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.cacheService.setStatus(
                                            key, CacheItem.CacheStatus.STREAMING);
                                        changed = true;
                                    } else {
                                        owner.cacheService.setStatus(
                                            key, CacheItem.CacheStatus.PLAYING);
                                        changed = true;
                                    }
                                } else if (owner.audioService.isPaused()) {
                                    owner.cacheService.setStatus(
                                        key, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service, only the availability pass runs.
                    int count = owner.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (owner.cacheService.contains(key)
                                    && owner.cacheService.getItem(key).available
                                    && !(keepCache && owner.cacheFileExists(key))) {
                                owner.cacheService.setAvailable(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playlist or no bound cache service, there is nothing to reconcile.
                changed = false;
            }
            return changed;
        }

        /**
         * Runs on the UI thread and redraws the rows when something changed and the task was not
         * cancelled.
         */
        @Override
        protected final void onPostExecute (final Object result)
        {
            Boolean changed = (Boolean)result;
            if (!isCancelled() && changed && owner.recyclerView != null) {
                RecyclerView.Adapter adapter =
                    owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Cancellation needs no cleanup, since the rows are simply not redrawn.
         */
        @Override
        protected final void onCancelled () {
        }
    }
}
