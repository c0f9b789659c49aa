/*
 * Shows one audio playlist as a RecyclerView list with a control bar (play, pause, previous, next,
 * shuffle, repeat, seek bar), and drives playback by sending intents to AudioService, which it
 * also binds to read state. The list is built straight from resource arrays or, when expandable,
 * loaded, expanded and saved by the playlist manager service, whose broadcasts reach
 * PlaylistManagerReceiver. onStart binds the service and registers three receivers, and onStop
 * undoes both. Context-menu actions set a track as a system sound after permission checks, share
 * it, or load its metadata into a dialog. Shuffle and repeat modes persist in SharedPreferences
 * and are copied onto both the local and the service playlist.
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

import java.io.File;
import java.io.IOException;

public class Audio183470
        extends AndromoActivity
        implements View.OnClickListener, AudioListAdapter.PlaylistItemClickListener, AudioListAdapter.PlaylistItemContextListener
{
    private static boolean firstRun = true;
    /**
     * One checker shared by every instance, created once in the static block below;
     * isParentReachable asks it whether the parent screen can be reached under the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker;
    static
    {
        parentChecker = new AndromoActivity.ParentChecker();
    }
    /**
     * Background colour received in onToolbarSwatchReady and painted onto the music controls bar;
     * it keeps the default int value 0 until a swatch other than -1 arrives.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state, and AudioServiceReceiver compares it with the no_track string to decide
     * whether a stopped player should blank the title.
     */
    private String statusText;

    /**
     * Non-null only between onStart and onStop; the null check in onStart stops a second
     * registration, and onStop unregisters it and sets it back to null.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Follows the same registration rule as playlistManagerReceiver, handling the two broadcasts
     * that SetRingtoneService sends.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * When true, the next service connection or refreshList call starts track 0 and then clears
     * the flag, so playback starts at most once per request; onCreate resets it to false.
     */
    private boolean refreshPending;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Built in onCreate; refreshList attaches the AudioListAdapter, and later code reads that
     * adapter back with getAdapter() to redraw rows.
     */
    protected RecyclerView recyclerView;
    /**
     * Used to restore the saved scroll position in refreshList and to read the first fully visible
     * row in savePlaylistState.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh action from the options menu. It is null before onCreateOptionsMenu runs and
     * when the menu has no refresh action, and showRefreshProgress then defers through
     * startProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a progress request made before refreshItem existed, so onCreateOptionsMenu can
     * show the spinner once the item is created; it is also saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action. It is true whenever the
     * playlist is expandable, because only the manager can refresh such a list.
     */
    private boolean needRefreshAction;

    /**
     * The list shown on screen. It can be a different object from the service's playlist even when
     * both hold the same tracks, which is why the code compares them with isSamePlaylist rather
     * than ==.
     */
    private Playlist playlist;
    /**
     * Assigned from the binder in onServiceConnected and cleared only in onDestroy;
     * onServiceDisconnected just clears serviceBound, so every use checks this field for null
     * itself.
     */
    private AudioService audioService;
    /**
     * Looked up again in updateSeekBar and set to null in onStop, so a stale view from an older
     * layout is never updated.
     */
    private SeekBar seekBar;
    /**
     * Found lazily from R.id.play and kept afterwards; updatePlayPauseButtons shows exactly one of
     * this and pauseButton.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Cached lazily by setCurrentTime; the blink timer toggles its visibility while playback is
     * paused.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cached lazily by setTrackTitle. Setting it to null (in playTrack and onStop) makes the next
     * updateSeekBar call rewrite the title from the service's now-playing text.
     */
    private TextView trackTitleView;
    /**
     * One Toast reused by showToast, so a quick series of mode changes replaces the message on
     * screen instead of queuing several.
     */
    private Toast toast = null;

    /**
     * Tint for enabled controls and active indicators. applyThemeColors replaces it in onCreate
     * and again when the toolbar swatch arrives.
     */
    private int activeColor = -536870913;
    /**
     * Tint for shuffle and repeat indicators when their mode is off; applyThemeColors first sets
     * it equal to activeColor, then derives it from the toolbar theme when that theme exists.
     */
    private int inactiveColor = -536870913;

    /**
     * True only while a connection to AudioService is live; set in onServiceConnected and cleared
     * on disconnect and in onStop.
     */
    private boolean serviceBound = false;
    /**
     * True from the moment bindService is called until onStop unbinds, so onStart and playTrack
     * never bind twice while a connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * Together with the next three flags, this gates which context-menu entries are offered;
     * onContextItemSelected checks the flag again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls whether the options menu keeps its share action.
     */
    private boolean shareMenuEnabled = true;
    /**
     * The visibility that the blink runnable applies on its next tick; the runnable flips it after
     * each use.
     */
    private boolean blinkVisible = false;
    /**
     * True when the resource arrays name tracks that the playlist manager must expand. It chooses
     * between loading through the manager and building the list directly, and gates the save in
     * onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Set from the binder of cacheConnection; while it is null, the cache actions fall back to
     * sending intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    /**
     * Mirrors the cacheConnection state in the same way that serviceBound mirrors audioConnection.
     */
    private boolean cacheBound;
    private CacheHandle cacheHandle;
    /**
     * Background pass that reconciles cache entries with the playlist; onStop cancels it and drops
     * the reference.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Receives state, position, title, track and error broadcasts from the player; registered in
     * onStart and removed in onStop.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Created with the activity, so it is bound to the main looper; showTrackInfo and the metadata
     * code post through it to run dialog work on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; it stays -1 when no display is returned.
     */
    private int lastRotation = -1;

    // Context menu group ids
    private static final int FIRST_RINGTONE_RESULT_CODE = 1;
    /**
     * The values of the ringtone, notification and alarm groups also serve as requestPermissions
     * codes in setSoundWithPermission, so onRequestPermissionsResult maps them back to a
     * RingtoneManager type; they must stay distinct from one another.
     */
    private static final int FIRST_NOTIFICATION_RESULT_CODE = 2;
    private static final int FIRST_ALARM_RESULT_CODE = 3;
    private static final int FIRST_SHARE_RESULT_CODE = 4;
    private static final int FIRST_TRACK_INFO_RESULT_CODE = 6;
    private static final int FIRST_CACHE_AUTOPLAY_RESULT_CODE = 11;
    private static final int FIRST_CACHE_DOWNLOAD_RESULT_CODE = 12;
    private static final int FIRST_CACHE_REMOVE_RESULT_CODE = 13;
    private static final int FIRST_CHOICE_RESULT_CODE = 14;
    private static final int FIRST_PLAY_RESULT_CODE = 15;
    private static final int FIRST_PAUSE_RESULT_CODE = 16;
    private static final int FIRST_STOP_RESULT_CODE = 17;
    private static final int FIRST_CLEAR_RESULT_CODE = 18;
    private static final int FIRST_DELETE_RESULT_CODE = 19;

    // Dialog ids
    static final int DIALOG_TRACK_INFO = 2;
    /**
     * Both ids go through the managed-dialog calls showDialog, removeDialog, onCreateDialog and
     * onPrepareDialog; removeDialog drops the cached instance so the next show creates it afresh.
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Request code for the "modify system settings" screen
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    // Track info dialog box
    boolean showingTrackInfo;
    /**
     * Inflated in onCreateDialog and kept here so that onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog. It is saved from the live scroll view only while the
     * dialog is showing, restored in onPrepareDialog, and reset to 0 for every new track.
     */
    int trackInfoScrollY;

    // Shoutcast metadata loader
    TrackInfoTask trackInfoTask;
    /**
     * Read on the UI thread by isDifferentFromLastBad. Because it is volatile, a value written
     * from any other thread is visible there. It is saved and restored under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    AudioItem trackInfoItem; // non-null while track info is being fetched

    // String resource of the app name, used in share texts
    int appNameId = -1;

    // Pending set-as-sound operation (need to ask for WRITE_EXTERNAL_STORAGE permission)
    private int pendingType = -1;
    /**
     * -1 in both pending fields means that no set-as-sound request is waiting. Every path that
     * finishes or abandons a request (dialog cancel, denial, result) writes -1 to both.
     */
    private int pendingIndex = -1;

    // Maximum age of a saved playlist before it is expanded again
    private static final long CACHE_MILLISECS = 24L * 60L * 60L * 1000L;

    // Default player type
    private PlayMode playerType = PlayMode.STREAM;

    /**
     * Shared preferences file holding the repeat and shuffle modes as enum names; getRepeatMode
     * and getShuffleMode parse them back with valueOf.
     */
    private static final String PREFS_NAME = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";

    /**
     * Connection to AudioService. On connect it reconciles the activity's playlist with what the
     * service already holds, so reopening the screen during playback doesn't restart or replace
     * the running list.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name,
                IBinder service)
        {
            // The binder returned by the audio service must be a ServiceBinder whose serviceReference
            // holds the service, or this cast fails.
            ServiceBinder binder = (ServiceBinder)service;
            // The reference is taken out of the binder's serviceReference holder.
            audioService = (AudioService)binder.serviceReference.get();
            serviceBound = true;
            // Runs right after audioService is assigned, so the seek bar, times and title reflect
            // the service's current track as soon as the connection exists.
            updateSeekBar();

            // Blink the elapsed time while paused
            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                // The blink makes the elapsed time flash, so a reconnect during a pause shows the
                // same paused cue as a live Paused broadcast would.
                if (blinkTimer != null)
                {
                    blinkTimer.start();
                }
            }

            // If the playlist has changed, tell the Audio Service
            // about the new playlist
            if (playlist != null)
            {
                if (audioService != null)
                {
                    // The service may already hold a list from an earlier visit or from another
                    // screen.
                    Playlist currentPlaylist = audioService.getPlaylist();
                    // An empty or missing service list means nothing is loaded, so this list can
                    // take over without interrupting anything.
                    if (currentPlaylist == null
                            || currentPlaylist.size() == 0)
                    {
                        // The player is not playing anything, so
                        // set its playlist to this playlist
                        audioService.setPlaylist(playlist);
                        // A new list starts with a clean error count and auto-resume turned off,
                        // matching what playTrack does.
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                    }
                    else if (playlist.isSamePlaylist(currentPlaylist))
                    {
                        // The player is playing this same list,
                        // so use the playlist that is playing
                        playlist = currentPlaylist;
                        // Adopting the service's own object means the index and playback state
                        // shown here are the ones actually playing.
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);

                        // The adapter is re-pointed so that row highlights follow the playing
                        // list; it is null if refreshList hasn't run yet.
                        AudioListAdapter adapter =
                                (AudioListAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }

                    // A refresh requested before the connection existed is finished here by
                    // starting the first track.
                    if (refreshPending)
                    {
                        playTrack(0);
                        refreshPending = false;
                    }
                }
            }

            // Indicators are redrawn from the stored modes, which getShuffleMode and getRepeatMode
            // read from preferences before consulting either playlist.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. On connect it asks the service for the cache data stored
     * under this activity's own file name.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name,
                IBinder service)
        {
            ServiceBinder binder = (ServiceBinder)service;
            // The same binder holder pattern as the audio connection, here cast to
            // AudioCacheService.
            cacheService = (AudioCacheService)binder.serviceReference.get();
            cacheBound = true;
            cacheService.requestCache("Audio183470_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // The handle belongs to the bound cache service, so it is dropped together with the
            // connection.
            cacheHandle = null;
        }
    };

    /**
     * Each tick flips the elapsed-time view between visible and invisible. stopBlinking stops the
     * timer and forces the view visible, so the time never stays hidden after playback resumes.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // Ticks that arrive before the time view has been looked up do nothing and don't flip
            // the flag.
            if (currentTimeView != null)
            {
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                // The flag flips after it is applied, so the next tick does the opposite; for
                // example, false hides the view and then true shows it.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Self-rescheduling poll: while the service is playing, it moves the seek bar and the elapsed
     * time once a second and posts itself again; the chain ends on the first tick that finds
     * playback not running.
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
                    // A position of -1 means that the service has no position yet.
                    int pos = audioService.getCurrentPosition();
                    // For -1 the time label shows 0:00 rather than a formatted negative value.
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    // Rescheduling only while playing is what stops the loop after a pause or
                    // stop; updateSeekBar starts it again when playback resumes.
                    if (audioService.isPlaying())
                    {
                        // Posting through the seek bar ties the callback to that view's message
                        // queue, 1000 ms later.
                        seekBar.postDelayed(Audio183470.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share sentence for one item through the listening_to format. For example, title
     * "Song", artist "A", no album and year "2001" gives "Song (A, 2001)", and a remote item also
     * gets " " plus its uri appended before formatting.
     */
    private String describeItem(AudioItem item)
    {
        // A null item is treated like one with an empty title.
        String title = (item != null) ? item.title : "";
        String description;

        // Without a title, the uri (or an empty string) is the whole description, and artist,
        // album and year are ignored.
        if (item == null
                || title == null || title.length() == 0)
        {
            description =
                    ((item != null) && (item.uri != null) && (item.uri.length() > 0)) ?
                            item.uri : "";
        }
        else
        {
            description = title;

            String artist = item.artist;
            String album = item.album;
            String year = item.year;

            // Empty strings count as missing, just like null.
            boolean haveArtist = ((artist != null) && (artist.length() > 0));
            boolean haveAlbum = ((album != null) && (album.length() > 0));
            boolean haveYear = ((year != null) && (year.length() > 0));

            // The bracket is written only when at least one detail exists, so a bare title never
            // ends in "()".
            if (haveArtist
                    || haveAlbum
                    || haveYear)
            {
                description += " (";

                // Details are joined with ", " in the order artist, album, year, skipping missing
                // ones; album and year alone give "(Album, 2001)".
                if (haveArtist)
                {
                    description += artist;

                    if (haveAlbum)
                    {
                        description += ", " + album;
                    }

                    if (haveYear)
                    {
                        description += ", " + year;
                    }
                }
                else if (haveAlbum)
                {
                    description += album;

                    if (haveYear)
                    {
                        description += ", " + year;
                    }
                }
                else if (haveYear)
                {
                    description += year;
                }

                description += ")";
            }

            // Remote tracks carry their uri in the text so the recipient can reach the stream or
            // file.
            if (item.isRemote())
            {
                if (description.length() > 0)
                {
                    description += " ";
                }

                description += item.uri;
            }
        }

        // The description is the argument of the listening_to format string.
        return getString(R.string.listening_to, description);
    }

    /**
     * Runs the set-as-sound request once WRITE_EXTERNAL_STORAGE is held. Without it, the method
     * stores the request in pendingType and pendingIndex and asks for the permission with type as
     * the request code; onRequestPermissionsResult then completes the request from those fields.
     */
    private void setSoundWithPermission(int type, int index)
    {
        // Ask for WRITE_EXTERNAL_STORAGE permission if needed
        pendingType = type;
        // Both pending fields are written first, because the dialog listeners and the permission
        // result read them later rather than the parameters.
        pendingIndex = index;
        // With the permission already granted, control skips to the switch below and the sound is
        // set at once.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // This is true after the user has denied the permission before, so a confirm dialog
            // explains the request before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(
                                    DialogInterface dialog, int which)
                            {
                                // showConfirmDialog gives OK and Cancel the same listener, so
                                // which tells them apart; anything but the positive button
                                // abandons the request.
                                switch (which)
                                {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // The request code is pendingType, which equals type here, so
                                    // the result handler can tell ringtone, notification and alarm
                                    // requests apart.
                                    ActivityCompat.requestPermissions(Audio183470.this,
                                            new String[]
                                            {
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            },
                                            pendingType);

                                    break;

                                // The negative button lands here and clears both pending fields.
                                default:

                                    pendingType = -1;
                                    pendingIndex = -1;

                                    break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(
                                    DialogInterface dialog)
                            {
                                // Dismissing the dialog with back or an outside touch abandons the
                                // request in the same way as Cancel.
                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        });
            }
            else
            {
                // No explanation is due, so the system permission prompt is shown directly.
                ActivityCompat.requestPermissions(this,
                        new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        type);
            }
        }
        else
        {
            // Codes other than the three sound groups fall through without action, but the pending
            // fields are still cleared below.
            switch (type)
            {
            case FIRST_RINGTONE_RESULT_CODE:

                setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case FIRST_NOTIFICATION_RESULT_CODE:

                setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case FIRST_ALARM_RESULT_CODE:

                setAsSound(index, RingtoneManager.TYPE_ALARM);
                break;
            }

            // Only the direct path clears these here; the permission paths keep them until the
            // result callback.
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Asks the playlist manager to load this screen's saved JSON playlist no older than the given
     * age. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
     * second of these triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeInMilliseconds)
    {
        Intent intent = new Intent(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.action.LOAD",
                null,
                this,
                Audio183470_PlaylistManager.class);
        intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183470_playlist.json");
        intent.putExtra(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMilliseconds);

        // The request is asynchronous; playlist stays unchanged until the broadcast arrives.
        startService(intent);
    }

    /**
     * Copies one item's details into the trackInfo fields read by onPrepareDialog. Stream metadata
     * is used only when a non-empty result is given; artist, album and year are always blanked
     * here.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result)
    {
        // A null result or the DownloadResult.empty() instance (compared by reference) both mean
        // that no stream metadata exists.
        if ((result == null)
                || (result == DownloadResult.empty()))
        {
            // No shoutcast metadata
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        else
        {
            // The platform line separator puts each stream statistic on its own line in the dialog
            // text.
            String eol = System.getProperty("line.separator");

            // A current song title is added below the item title with a blank line in between, for
            // example "Radio X", blank line, "Tune".
            if (result.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.title + eol + eol +
                        result.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.title;
            }

            trackInfoShoutcast = "";

            // A non-zero streamStatus counts as online and zero as offline.
            if (result.streamStatus != 0)
            {
                trackInfoShoutcast +=
                        getString(R.string.metadata_status_online);
            }
            else
            {
                trackInfoShoutcast +=
                        getString(R.string.metadata_status_offline);
            }

            // Listener counts, peak, maximum and bitrate follow the status, each on its own line.
            trackInfoShoutcast += eol +
                    getString(R.string.metadata_current_listeners,
                            result.currentListeners, result.uniqueListeners) +
                    eol + getString(R.string.metadata_peak_listeners,
                            result.peakListeners) +
                    eol + getString(R.string.metadata_max_listeners,
                            result.maxListeners) +
                    eol + getString(R.string.metadata_bitrate,
                            result.bitrate);
        }

        // These stay blank because stream results carry no artist, album or year, so
        // onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Finishes a metadata lookup: it clears the running task at once, then posts to the UI handler
     * to replace the progress dialog with the filled info dialog. Callers include background
     * listeners and the asset error path.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result)
    {
        // Clearing both fields first means a later cancel or save no longer treats the lookup as
        // running.
        trackInfoTask = null;
        trackInfoItem = null;

        // handler is final and set at construction, so this check always passes.
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The progress dialog is removed, not just dismissed, so the next lookup
                    // builds a new one and onPrepareDialog starts a fresh fetch.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    fillTrackInfo(item, result);

                    // A new track always opens at the top of its description.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Draws the shuffle button for a mode: SEQUENTIAL and unknown modes get the shuffle icon in
     * the inactive tint, while SHUFFLE only changes the tint to active and keeps whatever drawable
     * is there.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        // Found again on each call because the control bar comes from a ViewStub inflated in
        // onCreate.
        ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            switch (mode)
            {
            case SEQUENTIAL:

                indicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_shuffle_black_24dp));
                indicator.setColorFilter(inactiveColor,
                        PorterDuff.Mode.SRC_IN);

                break;

            // SHUFFLE leaves the drawable as it is and only changes the tint.
            case SHUFFLE:

                indicator.setColorFilter(activeColor,
                        PorterDuff.Mode.SRC_IN);

                break;

            default:

                indicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_shuffle_black_24dp));
                indicator.setColorFilter(inactiveColor,
                        PorterDuff.Mode.SRC_IN);

                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the local list, to the service's list, to the indicator and to the
     * stored preference, then shows text as a toast when it isn't empty. Menu callers pass null
     * text, so they get no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String text)
    {
        // Only the local list is shuffled unconditionally; switching back to SEQUENTIAL just
        // records the mode.
        if (playlist != null)
        {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        // The service's list may be the same object or a separate copy with the same tracks.
        Playlist serviceList =
                audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null)
        {
            serviceList.shuffleMode = mode;

            // Don't shuffle the same list twice
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist == null
                    || !serviceList.sharesOrderWith(playlist)))
            {
                serviceList.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // The stored value is what getShuffleMode reads first, so it wins over either playlist's
        // field on later reads.
        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor =
                    sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(PLAYLIST_MODE_PREF, mode.name());
                // commit writes synchronously, so a getShuffleMode call straight after this sees
                // the new value.
                editor.commit();
            }
        }

        // Empty text is treated like null and shows nothing.
        if (text != null
                && text.length() > 0)
        {
            showToast(text);
        }
    }

    /**
     * Draws the repeat button: OFF shows the repeat icon in the inactive tint, ONE_TRACK shows the
     * repeat-one icon in the active tint, and ALL_TRACKS shows the repeat icon in the active tint;
     * unknown modes are drawn like OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            // Each case replaces the drawable, so moving from ONE_TRACK back to another mode
            // restores the plain repeat icon.
            switch (mode)
            {
            case OFF:

                indicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(inactiveColor,
                        PorterDuff.Mode.SRC_IN);

                break;

            case ONE_TRACK:

                indicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_one_black_24dp));
                indicator.setColorFilter(activeColor,
                        PorterDuff.Mode.SRC_IN);

                break;

            case ALL_TRACKS:

                indicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(
                        ThemeAttributes.resolveColor(this,
                                R.attr.colorPrimary));
                indicator.setColorFilter(activeColor,
                        PorterDuff.Mode.SRC_IN);
                break;

            default:

                indicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(inactiveColor,
                        PorterDuff.Mode.SRC_IN);

                break;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the local list, redraws the indicator, persists the
     * mode, then toasts text when it isn't empty. Unlike shuffle, the service receives the mode
     * through its own setter.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String text)
    {
        // With no service bound, the stored preference is what carries the mode to later sessions.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor =
                    sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        }

        if (text != null
                && text.length() > 0)
        {
            showToast(text);
        }
    }

    /**
     * Shows an OK/Cancel dialog in which both buttons share clickListener, so callers branch on
     * the which argument; back or an outside touch reaches cancelListener instead.
     */
    private void showConfirmDialog(String message,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows exactly one of play and pause. Playing counts only when the service plays this
     * screen's list, so while another list plays, the play button stays visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // For example, isPlaying true with a different service playlist gives playing false, so
        // the play button is shown.
        boolean playing = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (playing)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (playing)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null uri or for the uri last recorded in lastBadHtml; onPrepareDialog uses it to
     * skip stream fetches for a uri already known to answer with HTML.
     */
    private boolean isDifferentFromLastBad(String uri)
    {
        return (uri != null) && (!uri.equals(lastBadHtml));
    }

    /**
     * Stores the request, then asks the user to open the system screen that grants this app
     * permission to modify settings. onActivityResult with WRITE_SETTINGS_REQUEST_CODE resumes the
     * request if the permission is now held.
     */
    private void requestWriteSettingsPermission(int type, int index)
    {
        pendingType = type;
        pendingIndex = index;
        // The confirm dialog gives the user a way to decline before leaving the app.
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(
                            DialogInterface dialog, int which)
                    {
                        // The negative button or any other button abandons the request.
                        switch (which)
                        {
                        case DialogInterface.BUTTON_POSITIVE:

                            // This settings screen is how an app obtains write-settings access on
                            // API 23 and later.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package: URI opens the screen for this app only.
                            intent.setData(Uri.parse("package:com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru"));
                            startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);

                            break;

                        default:

                            // Declining clears the pending request, so a later onActivityResult
                            // finds nothing to resume.
                            pendingType = -1;
                            pendingIndex = -1;

                            break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(
                            DialogInterface dialog)
                    {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
    }

    // Hands the new playlist to the service, keeping the state of the one that is playing
    private void adoptPlaylist(Playlist newPlaylist)
    {
        // Returns early when the service's list holds other tracks. When the service's list isn't
        // identical to the current local list but holds the same tracks, the playing track is
        // located in newPlaylist and marked current. In every other case only the playback state
        // is copied before newPlaylist goes to the service. In both callers playlist already
        // equals newPlaylist.
        if (audioService != null
                && newPlaylist != null)
        {
            // Without a service list there is nothing to preserve, so the new list is handed over
            // directly below.
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                Playlist.ensureInitialized();
                // When the service already holds this exact list, no index matching is needed.
                if (!currentPlaylist.isIdentical(playlist))
                {
                    // A list with other tracks is left alone, so loading this screen's list never
                    // replaces something else that is playing.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }

                    // find current track in current playlist
                    int currentTrack = currentPlaylist.getCurrentIndex();

                    // The stored index may be -1, or may point at a different item after
                    // reordering; in those cases the playing item is searched for instead.
                    if (currentTrack == -1
                            || !AudioItem.areSameTrack(
                                    currentPlaylist.getItem(currentTrack),
                                    audioService.getCurrentItem()))
                    {
                        // find current track in new playlist
                        AudioItem currentItem =
                                audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            // The lookup tries item equality first and then falls back to the uri,
                            // so an item rebuilt with new metadata still matches its file.
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1)
                            {
                                // -1 from both lookups leaves the new list's index untouched.
                                currentTrack =
                                        newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            currentTrack = -1;
                        }
                    }

                    // if it's in the new playlist, mark it as active
                    if (newPlaylist.isValidIndex(currentTrack))
                    {
                        // The index is applied only when it is in range, so a track missing from
                        // the new list marks nothing.
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // Make sure the new playlist has the same state for Audio Player
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            // The error count is reset as for any fresh list, but auto-resume is not changed here.
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * Shows text in the shared toast, ignoring null or empty text; the toast is created once with
     * empty text and then reused.
     */
    private void showToast(String text)
    {
        if (text != null
                && text.length() > 0)
        {
            // The first call creates the toast; later calls only change its text.
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Sets the control tints. An argument of -1 derives the active colour from the toolbar theme's
     * foreground, and any other value is used as given. The inactive colour is then derived from
     * the toolbar theme and the active colour.
     */
    private void applyThemeColors(int activeColor)
    {
        // With -1 and no toolbar theme attribute, the previous activeColor stays in place.
        if (activeColor == -1)
        {
            int toolbarTheme =
                    ThemeAttributes.resolveResourceId(this,
                            R.attr.toolbar_theme);
            // A resource id of 0 means the attribute is not set in the current theme.
            if (toolbarTheme != 0)
            {
                this.activeColor =
                        ThemeAttributes.getForegroundColor(
                                ThemeAttributes.wrapTheme(this, toolbarTheme));
            }
        }
        else
        {
            this.activeColor = activeColor;
        }

        // Without a toolbar theme, inactive indicators use the same colour as active controls.
        inactiveColor = this.activeColor;

        int toolbarTheme =
                ThemeAttributes.resolveResourceId(this,
                        R.attr.toolbar_theme);
        // The theme lookup is repeated here because the first branch runs only for -1.
        if (toolbarTheme != 0)
        {
            inactiveColor =
                    ThemeAttributes.getSecondaryColor(
                            ThemeAttributes.wrapTheme(this, toolbarTheme),
                            this.activeColor);
        }

        ImageView playIcon =
                (ImageView)findViewById(R.id.play);
        if (playIcon != null)
        {
            playIcon.setColorFilter(this.activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon =
                (ImageView)findViewById(R.id.pause);
        if (pauseIcon != null)
        {
            pauseIcon.setColorFilter(this.activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle =
                (TextView)findViewById(R.id.track_title);
        if (trackTitle != null)
        {
            trackTitle.setTextColor(this.activeColor);
        }

        TextView timeCurrent =
                (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null)
        {
            timeCurrent.setTextColor(this.activeColor);
        }

        ImageView prevIcon =
                (ImageView)findViewById(R.id.prev);
        if (prevIcon != null)
        {
            prevIcon.setColorFilter(this.activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        ImageView nextIcon =
                (ImageView)findViewById(R.id.next);
        if (nextIcon != null)
        {
            nextIcon.setColorFilter(this.activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        // Indicators get inactiveColor here whatever the mode; the next updateShuffleIndicator or
        // updateRepeatIndicator call, for example from onServiceConnected, re-tints the active
        // one.
        ImageView shuffleIndicator =
                (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            shuffleIndicator.setColorFilter(inactiveColor,
                    PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIndicator =
                (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            repeatIndicator.setColorFilter(inactiveColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotal =
                (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
        {
            timeTotal.setTextColor(this.activeColor);
        }
    }

    /**
     * Hands one track to SetRingtoneService as the given RingtoneManager type after checks for
     * mounted external storage, a loaded list, a valid position, a non-live item and, for
     * ringtones only, telephony. Each failed check shows a long toast instead.
     */
    private void setAsSound(int position, int ringtoneType)
    {
        // The state string is compared with MEDIA_MOUNTED; read-only and absent storage both fail.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // Can save ringtone to external storage
            if (playlist != null)
            {
                // An invalid position yields null and the could-not-get-item toast below.
                AudioItem item =
                        playlist.isValidIndex(position) ?
                                playlist.getItem(position) : null;

                if (item != null)
                {
                    // A live stream has no fixed file to install, so it is refused with the type
                    // named in the message.
                    if (item.type.isLiveStream())
                    {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        typeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    else
                    {
                        // Notification and alarm sounds are still allowed on devices without
                        // telephony.
                        if (!isPhoneCapable()
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                            // Can't set a ringtone in a Wifi-only device
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        else
                        {
                            // The item, the playlist's audio folder and the type travel as extras;
                            // the outcome returns as a SetRingtoneService broadcast.
                            Intent intent =
                                    new Intent(this,
                                            SetRingtoneService.class);
                            intent.putExtra(
                                    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.audioFolder);
                            intent.putExtra(
                                    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
            else
            {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
        else
        {
            // Can't save ringtone to external storage
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            typeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Writes the total-time label, looking up the view on first use; it does nothing when the
     * layout has no such view.
     */
    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
        {
            totalTimeView =
                    (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    /**
     * Starts the track at index: marks it current locally, hands the list to the service, and
     * sends the play action with TRACK_INDEX. It needs both an adapter item and a service; without
     * them only the local index moves.
     */
    private void playTrack(int index)
    {
        // The local index is set even when nothing plays, so the list highlights the chosen row.
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter, which is null until refreshList has run.
        AudioListAdapter adapter =
                (AudioListAdapter)recyclerView.getAdapter();
        AudioItem item =
                adapter != null ? (AudioItem)adapter.getItem(index) : null;

        // With no service yet, nothing is started; refreshPending handling or a later tap covers
        // that case.
        if ((item != null)
                && (audioService != null))
        {
            // The service receives this list before the play intent, so TRACK_INDEX is read
            // against this list.
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
            audioService.setAutoResume(false);

            // Starting the service by intent keeps playback alive independently of the binding.
            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX",
                    index);
            startService(intent);

            // Dropping the cached title view makes the next updateSeekBar rewrite the title for
            // the new track.
            trackTitleView = null;

            // If no connection exists yet, the same intent binds one, and onServiceConnected
            // refreshes the controls when it arrives.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Writes the elapsed-time label, looking up the view on first use.
     */
    private void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView =
                    (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Returns the user-facing name of a RingtoneManager type, for use inside error messages.
     */
    private String typeName(int type)
    {
        String typeName;

        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:

            typeName = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:

            typeName = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:

            typeName = getString(R.string.alarm_sound);
            break;

        default:

            // Types other than ringtone, notification and alarm are a programming error and throw.
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Asks the playlist manager to rebuild this screen's list from its resource arrays and save
     * the result as JSON. Before sending, it registers with the manager the playlist the expander
     * builds, carrying the current shuffle and repeat modes. The spinner stays on until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist()
    {
        // The application context is used for the intent, unlike loadPlaylist, which uses the
        // activity.
        Intent intent = new Intent(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio183470_PlaylistManager.class);

        // This expander gets no resource arrays, only the asset path and the modes.
        Playlist.PlaylistExpander expander =
                new Playlist.PlaylistExpander(this);

        // The same asset path is used in onCreate's direct build, so both routes describe the same
        // list.
        expander.assetPath = "Audio183470/playlist_657882_417767_183470";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        // Registered before the intent is sent, so the manager already holds it when the request
        // arrives.
        Audio183470_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio183470_track_files);
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio183470_track_titles);
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio183470_track_descriptions);
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio183470_track_types);
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183470_playlist.json");
        // Saving after expansion lets the next start load the JSON instead of expanding again.
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);
        // If the menu isn't built yet, this only records the request for onCreateOptionsMenu.
        showRefreshProgress();
    }

    /**
     * Shows text as the track title and records it in statusText even when the view is missing, so
     * the text survives recreation through instance state.
     */
    private void setTrackTitle(String text)
    {
        // Stored before the view lookup, so the saved text is correct even if the view never
        // appears.
        statusText = text;
        if (trackTitleView == null)
        {
            trackTitleView =
                    (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Binds the current playlist to the list view, creating the adapter on first use, restores the
     * saved scroll row, and, when a refresh is pending, starts track 0 if the player is stopped or
     * paused on another list.
     */
    private void refreshList()
    {
        if (recyclerView != null)
        {
            // The activity is passed as both the click listener and the context-menu listener, so
            // row taps arrive in onPlaylistItemClick and onCreatePlaylistItemContextMenu.
            if (recyclerView.getAdapter() == null)
            {
                recyclerView.setAdapter(
                        new AudioListAdapter(this,
                                this, this, playlist,
                                R.layout.audio_list_row_audio183470));
            }
            else
            {
                // Later calls reuse the adapter and only swap its list.
                AudioListAdapter adapter =
                        (AudioListAdapter)recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // getPreferences is this activity's private file, separate from PREFS_NAME;
            // savePlaylistState writes listIndex there.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                // Row 0 is used when nothing has been saved yet.
                int index = preferences.getInt("listIndex", 0);
                if (layoutManager != null)
                {
                    layoutManager.scrollToPosition(index);
                }
            }

            // The pending refresh is consumed only when a list and a service both exist; otherwise
            // onServiceConnected handles it.
            if (refreshPending
                    && (playlist != null)
                    && (audioService != null))
            {
                // If we're not playing anything or we're not playing this
                // playlist, start playing from the beginning
                boolean playingThisList =
                        playlist.isSamePlaylist(audioService.getPlaylist());

                // Paused on this same list is left alone, so refreshing never restarts a track the
                // user paused.
                if (audioService.isStopped()
                        || (audioService.isPaused()
                        && !playingThisList))
                {
                    playTrack(0);
                }

                refreshPending = false;
            }
        }
    }

    /**
     * Returns the stored repeat mode, defaulting to OFF when none is stored. The playlist and
     * service fallbacks are used only when no preferences object comes back.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode mode = null;
        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            // valueOf throws IllegalArgumentException for a stored name that matches no RepeatMode
            // constant.
            mode = Playlist.RepeatMode.valueOf(
                    sharedPreferences.getString(REPEAT_MODE_PREF, Playlist.RepeatMode.OFF.name()));
        }

        // The fallback order is the local playlist, then the service, then OFF.
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same scheme as getRepeatMode, defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = null;
        SharedPreferences sharedPreferences =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            // Stored names come from mode.name() in setShuffleMode, so they round-trip through
            // valueOf.
            mode = Playlist.ShuffleMode.valueOf(
                    sharedPreferences.getString(PLAYLIST_MODE_PREF, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first fully visible row as listIndex, plus the playback state and current track of
     * the local list, in this activity's private preferences.
     */
    private void savePlaylistState()
    {
        if (layoutManager != null)
        {
            // This is NO_POSITION when no row is fully visible, for example with an empty list or
            // a row taller than the screen.
            int index =
                    layoutManager.findFirstCompletelyVisibleItemPosition();
            // Such a case is stored as row 0, so refreshList never scrolls to -1.
            if (index == RecyclerView.NO_POSITION)
            {
                index = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    // refreshList reads this key back when it restores the scroll position.
                    editor.putInt("listIndex", index);

                    if (playlist != null)
                    {
                        editor.putString("playerState",
                                playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously before onPause returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when a service exists, a local list exists, and the service's list holds the same
     * tracks; most control and broadcast handling depends on it.
     */
    private boolean isPlayingThisPlaylist()
    {
        boolean same = false;

        if ((audioService != null)
                && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist())))
        {
            same = true;
        }

        return same;
    }

    /**
     * On API 23 and later, this reflects whether the user has allowed this app to modify system
     * settings; earlier versions return true without asking.
     */
    private boolean canWriteSettings()
    {
        // Settings.System.canWrite exists only from API 23, hence the version check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Devices report PHONE_TYPE_NONE when they have no telephony, for example Wi-Fi-only tablets.
     */
    private boolean isPhoneCapable()
    {
        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as phone-capable, so the ringtone option stays
        // available then.
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Swaps the refresh action for an indeterminate progress layout, or records the request when
     * the menu item doesn't exist yet.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            // Once shown, the deferred flag is cleared so onCreateOptionsMenu doesn't apply it
            // again.
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            // The flag is also saved in instance state, so a spinner requested before a rotation
            // returns afterwards.
            startProgressWhenReady = true;
        }
    }

    /**
     * Restores the plain refresh action and cancels any deferred spinner request.
     */
    private void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View)null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Re-finds the seek bar and enables it only while the service plays this list. When the player
     * is prepared, it sets the range to the duration, shows the title (if the view isn't cached),
     * elapsed and total times, and starts progressUpdater while playing. It also re-attaches the
     * drag listener and the play/pause buttons.
     */
    private void updateSeekBar()
    {
        // The lookup is repeated on every call because onStop drops the reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // When another list is playing, the bar is disabled so dragging can't seek someone
            // else's track.
            if (audioService != null
                    && isPlayingThisPlaylist())
            {
                seekBar.setEnabled(true);

                // Before preparation, duration and position are not usable, so the bar sits at 0.
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());

                    // A cached title view means the title is already current; playTrack and onStop
                    // clear the cache to force this write.
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // -1 from the service is shown as progress 0 and 0:00.
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // A duration of -1 likewise shows 0:00.
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1)
                    {
                        setTotalTime(TimeFormat.format(totalTime));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    // Polling runs only while playing; a paused track keeps its position without
                    // ticks.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // A new listener replaces the old one on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Only user drags act; programmatic setProgress calls from the updater are
                        // ignored here.
                        if (fromUser && audioService != null)
                        {
                            // The check is repeated at drag time because the service may have
                            // switched lists since the bar was enabled.
                            if (isPlayingThisPlaylist())
                            {
                                audioService.seekTo(progress);
                            }

                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });

                // Play and pause visibility are updated only on the enabled path.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // While disabled, the bar keeps whatever progress it last showed.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts the seek bar and elapsed time back to zero, for example after a stop.
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Stops the elapsed-time flashing and forces the label visible, so a stop in mid-blink doesn't
     * leave it hidden; it does nothing until the label has been looked up.
     */
    private void stopBlinking()
    {
        if (blinkTimer != null
                && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the flashing used to mark a paused track.
     */
    private void startBlinking()
    {
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    /**
     * Registers the local list with the manager and asks it to save that list to this screen's
     * JSON file; completion is reported by a PLAYLIST_SAVED broadcast.
     */
    private void requestSavePlaylist()
    {
        Intent intent = new Intent(
                "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.action.SAVE",
                null,
                this,
                Audio183470_PlaylistManager.class);
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183470_playlist.json");

        // The list is handed over through the manager's static current-playlist slot rather than
        // through the intent.
        Audio183470_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * A row tap plays that row.
     */
    @Override
    public final void onPlaylistItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION (-1) for a row being removed, are
        // ignored.
        if (position >= 0)
        {
            playTrack(position);
        }
    }

    /**
     * Builds a row's context menu in which the group id carries the action and the item id carries
     * the row position; onContextItemSelected decodes both. Nothing is added for an invalid
     * position.
     */
    @Override
    public final void onCreatePlaylistItemContextMenu(ContextMenu menu, int position)
    {
        // With no list loaded, the menu stays empty.
        if ((playlist != null)
                && (playlist.isValidIndex(position)))
        {
            AudioItem item = playlist.getItem(position);

            if (item != null)
            {
                menu.setHeaderTitle(item.title);

                // Track info is offered only when the row has an item to describe.
                menu.add(FIRST_TRACK_INFO_RESULT_CODE,
                        position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires telephony, matching the refusal in setAsSound.
            if (ringtoneEnabled
                    && isPhoneCapable())
            {
                menu.add(FIRST_RINGTONE_RESULT_CODE,
                        position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(FIRST_NOTIFICATION_RESULT_CODE,
                        position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(FIRST_ALARM_RESULT_CODE,
                        position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(FIRST_SHARE_RESULT_CODE,
                        position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Label reported for analytics by the base class.
     */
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

    /**
     * The possible parent screens come from the activity_000_classes array resource.
     */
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
     * Uses the static checker built once for all instances of this class.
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
     * Handles the return from the system write-settings screen: a pending sound request resumes
     * only if the permission is now held and both pending fields are set, and a still-missing
     * permission abandons the request. Every result also goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
        case WRITE_SETTINGS_REQUEST_CODE:

            // The result code is ignored; the permission is checked directly, because that screen
            // reports no grant in its result.
            if (canWriteSettings())
            {
                // The pending fields may already be -1 if the activity was recreated while the
                // user was away.
                if ((pendingType != -1)
                        && (pendingIndex != -1))
                {
                    setSoundWithPermission(pendingType, pendingIndex);
                }
            }
            else
            {
                pendingType = -1;
                pendingIndex = -1;
            }

            break;
        }

        // The superclass sees every result, including WRITE_SETTINGS_REQUEST_CODE.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Dispatches the control bar. Play, pause and stop go to the service as actions. Previous and
     * next drive the service only when it plays this list, and otherwise move the local selection.
     * Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            // Clicks are matched by view id because every control shares this one listener.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Pressing play always installs this list in the service, so it starts this
                    // list even when another one was playing.
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    // Playback resumes from the local current index, or 0 when no list exists.
                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // Player type 0 is sent in the same way as in onStart's bind intent.
                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                // Pause and stop are sent whatever list the service holds.
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // isPlayingThisPlaylist implies a non-null audioService, so the calls below are
                // safe to make.
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    // Move the selection without playing
                    playlist.previous();
                    // The adapter is redrawn so the moved selection shows.
                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
            else if (id == R.id.next)
            {
                // This mirrors the previous button, with a MANUAL advance reason for the local
                // move.
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    // Move the selection without playing
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                // The current mode comes from preferences, so the toggle reflects what was last
                // saved.
                Playlist.ShuffleMode mode = getShuffleMode();
                // Any mode other than SEQUENTIAL counts as on and toggles to SEQUENTIAL.
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(
                            Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(
                            Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat)
            {
                // Each press moves one step around the cycle; an unknown mode leaves everything
                // unchanged.
                Playlist.RepeatMode mode = getRepeatMode();

                switch (mode)
                {
                case OFF:

                    setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));

                    break;

                case ONE_TRACK:

                    setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));

                    break;

                case ALL_TRACKS:

                    setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));

                    break;

                default:

                    break;
                }
            }
        }
    }

    /**
     * The item id carries the playlist position and the group id carries the action, as set up in
     * onCreatePlaylistItemContextMenu. An id of -1 is not one of ours and goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // handled is set on each path that doesn't return early.
        boolean handled;
        // The item id is the row position that onCreatePlaylistItemContextMenu passed to menu.add.
        int index = item.getItemId();
        if (index != -1)
        {
            // The group id selects the action; the FIRST_*_RESULT_CODE constants are the group
            // values.
            int group = item.getGroupId();
            switch (group)
            {
            case FIRST_RINGTONE_RESULT_CODE:

                // The enable flag is checked again here, independent of the menu build.
                if (ringtoneEnabled)
                {
                    // Write-settings access is checked first; setSoundWithPermission then checks
                    // storage, so a request can pass through two permission prompts in that order.
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(FIRST_RINGTONE_RESULT_CODE, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(FIRST_RINGTONE_RESULT_CODE, index);
                    }
                }

                break;

            case FIRST_NOTIFICATION_RESULT_CODE:

                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(FIRST_NOTIFICATION_RESULT_CODE, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(FIRST_NOTIFICATION_RESULT_CODE, index);
                    }
                }

                break;

            case FIRST_ALARM_RESULT_CODE:

                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(FIRST_ALARM_RESULT_CODE, index);
                    }
                    else
                    {
                        requestWriteSettingsPermission(FIRST_ALARM_RESULT_CODE, index);
                    }
                }

                break;

            case FIRST_SHARE_RESULT_CODE:

                // Sharing a row builds the text from that row's item rather than from the playing
                // track.
                if (shareEnabled)
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // When describeItem yields an empty string, the app name is used in
                            // its place.
                            String text = describeItem(audioItem);
                            if (text.length() == 0)
                            {
                                text =
                                        getString(R.string.listening_to,
                                                ThemeColors.getAppName(this, appNameId));
                            }

                            // A plain-text ACTION_SEND lets the user pick any app that accepts
                            // shared text.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }

                break;

            case FIRST_TRACK_INFO_RESULT_CODE:

                // Only the item is recorded here; onPrepareDialog starts the actual fetch when the
                // progress dialog is shown.
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        // trackInfoItem must be set before showDialog, because onPrepareDialog
                        // reads it and removes the dialog when it is null.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;

            case FIRST_CACHE_AUTOPLAY_RESULT_CODE:

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    // Live streams and non-cacheable items are skipped without a message.
                    if ((audioItem != null)
                            && (audioItem.isCacheable())
                            && (!audioItem.type.isLiveStream()))
                    {
                        // A bound cache service is called directly; otherwise the same request
                        // goes out as an intent that starts AudioCacheService.
                        if (cacheService != null)
                        {
                            // The third argument true asks the cache to start playing once the
                            // download completes, mirroring the AUTOPLAY extra in the intent path.
                            cacheService.download(audioItem.uri, false, true);
                        }
                        else
                        {
                            // The application context keeps the intent independent of this
                            // activity's lifetime.
                            Intent intent =
                                    new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                                    audioItem.uri);
                            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }

                break;

            case FIRST_CACHE_DOWNLOAD_RESULT_CODE:

                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if ((audioItem != null)
                            && (audioItem.isCacheable())
                            && (!audioItem.type.isLiveStream()))
                    {
                        if (cacheService != null)
                        {
                            // Same as autoplay, but with autoplay off.
                            cacheService.download(audioItem.uri, false, false);
                        }
                        else
                        {
                            Intent intent =
                                    new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                                    audioItem.uri);
                            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }

                break;

            case FIRST_CACHE_REMOVE_RESULT_CODE:

                // Cancelling needs the bound service; without one, nothing happens.
                if (playlist != null
                        && cacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        // The download is cancelled by uri, as it was queued.
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }

                break;

            case FIRST_CHOICE_RESULT_CODE:

                // Choice and play both start the row.
                playTrack(index);
                break;

            case FIRST_PLAY_RESULT_CODE:

                playTrack(index);
                break;

            case FIRST_PAUSE_RESULT_CODE:

                // Pause takes effect only when the row is the current track of the list the
                // service is playing.
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index))
                {
                    // Clearing errors and auto-resume first stops the service from resuming on its
                    // own after this explicit command.
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }

                break;

            case FIRST_STOP_RESULT_CODE:

                // Stop applies the same current-track condition as pause.
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index))
                {
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }

                break;

            case FIRST_CLEAR_RESULT_CODE:

                // Clearing resets a row's saved position: the live player is sought to 0 when the
                // row is playing, and the cache's stored progress is zeroed when a cache service
                // is bound.
                if (audioService != null
                        && playlist != null)
                {
                    boolean changed;

                    // For the playing row, both the player and the cache progress are reset.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index))
                    {
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        // Seeking to 0 resets the live position without stopping playback.
                        audioService.seekTo(0);

                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                        }

                        changed = true;
                    }
                    else if (cacheService != null)
                    {
                        // For other rows, only the cached progress can be reset.
                        cacheService.setProgress(playlist.getItemUri(index), 0);
                        changed = true;
                    }
                    else
                    {
                        changed = false;
                    }

                    // The list is redrawn only when something was reset, so the progress shown per
                    // row updates.
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case FIRST_DELETE_RESULT_CODE:

                if (playlist != null)
                {
                    // Deletion goes by uri, through the bound service or an intent when unbound.
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteItem(audioItem.uri);
                        }
                        else
                        {
                            Intent intent =
                                    new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                                    audioItem.uri);
                            startService(intent);
                        }
                    }
                }

                break;

            default:

                // Unknown groups return the superclass result directly and skip handled = true.
                return super.onContextItemSelected(item);
            }

            handled = true;
        }
        else
        {
            // An item id of -1 didn't come from onCreatePlaylistItemContextMenu, so the superclass
            // decides.
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen. It inflates the controls, wires the buttons, creates the list, restores
     * saved state, then obtains the playlist either directly from resources or through the
     * playlist manager. Binding and receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        // The superclass runs first; setContentView in this class supplies the layout it inflates.
        super.onCreate(bundle);

        setToolbarTitle(R.string.Audio183470_activity_title);

        // The controls bar is a ViewStub filled in here.
        ViewStub stub =
                (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout file.
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();

            // A failed inflate hides the stub so no empty space remains.
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Every control shares this activity as its click listener; missing views are skipped.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton =
                (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton =
                (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton =
                (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
        {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton =
                (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
        {
            repeatButton.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler; the next line dereferences it without a check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes don't alter its own size, so it
        // can skip relayout on updates.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // appNameId is resolved once, for share texts that fall back to the app name.
        if (appNameId == -1)
        {
            appNameId =
                    ThemeColors.getAppNameResId(this);
        }

        // Records whether a metadata fetch was running when the activity was destroyed.
        boolean wasGettingTrackInfo = false;

        // Each key read here is written under the same name in onSaveInstanceState.
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBadHtml = bundle.getString("LastBad7Html");
            // The key exists only while a fetch was running, so null here means there was none.
            trackInfoItem = bundle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
            {
                wasGettingTrackInfo = true;
            }

            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

            // A saved title is shown again at once, before the service reconnects.
            statusText = bundle.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            startProgressWhenReady =
                    bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    bundle.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    bundle.getBoolean("PlaylistIsExpandable");
        }

        // No refresh is pending at creation, whatever the previous instance held.
        refreshPending = false;

        // When the manager is idle, this screen starts its own load or build; when it is busy, the
        // result of the running request arrives by broadcast and no second request is sent.
        if (!Audio183470_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Expandability is computed from the track type and file arrays.
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audio183470_track_types,
                            R.array.Audio183470_track_files);

            // Expandable lists always get the refresh action and are loaded through the manager.
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A dialog that was showing or loading requests age 0 instead of CACHE_MILLISECS
                // (24 × 60 × 60 × 1000 = 86,400,000 ms).
                loadPlaylist(showingTrackInfo || wasGettingTrackInfo ?
                        0L : CACHE_MILLISECS);
            }
            else
            {
                // Non-expandable lists are built synchronously from the same resource arrays.
                Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);

                expander.assetPath = "Audio183470/playlist_657882_417767_183470";
                // fromResources returns the expander to use from here on, which is why the
                // variable is reassigned.
                expander =
                        expander.fromResources(this,
                                R.array.Audio183470_track_files,
                                R.array.Audio183470_track_titles,
                                R.array.Audio183470_track_descriptions,
                                R.array.Audio183470_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();

                // The playlist is ready at once, so the list is shown without waiting for the
                // service.
                playlist = expander.build();

                refreshList();
            }
        }
        else
        {
            // After recreation the restored flags already hold these values, so they are only
            // computed on a fresh start.
            if (bundle == null)
            {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audio183470_track_types,
                                R.array.Audio183470_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion in progress shows the spinner; a plain load doesn't.
            if (Audio183470_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The ad goes into the layout's contentAdLayout container.
        AdController.loadContentAd(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display =
                ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            // getRotation returns one of the Surface.ROTATION_* values.
            lastRotation = display.getRotation();
        }

        // -1 derives the colours from the toolbar theme until onToolbarSwatchReady supplies a
        // swatch.
        applyThemeColors(-1);
    }

    /**
     * Creates the two managed dialogs: the info dialog, whose OK and cancel both clear
     * showingTrackInfo, and an indeterminate progress dialog, whose cancel stops the running
     * fetch. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
        case DIALOG_TRACK_INFO:

            // The view is kept in a field because onPrepareDialog fills it and onSaveInstanceState
            // reads its scroll.
            trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);
            dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which)
                        {
                            // Clearing the flag stops onSaveInstanceState from restoring the
                            // dialog and stops onCreate from forcing a fresh load.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
            break;

        case DIALOG_GETTING_TRACK_INFO:

            // Its content is set once; onPrepareDialog starts the fetch on each show.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // The back key cancels the progress dialog and ends the fetch.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public final void onCancel(DialogInterface dialogInterface)
                {
                    // With no running task, cancel leaves the fields as they are.
                    if (trackInfoTask != null)
                    {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                        trackInfoItem = null;
                        // Removing rather than dismissing lets a later lookup rebuild the dialog
                        // and restart the fetch.
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
            });
            break;

        default:

            // Unknown ids fall back to the superclass, which may return null.
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu, shows share as an always-visible action when enabled, keeps the
     * refresh action only for expandable lists, and applies a spinner that was requested before
     * the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        // The refresh and share items come from this menu resource and are removed below when
        // unused.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When disabled, the share item is removed entirely rather than hidden.
        if (shareMenuEnabled)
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
            // Remove the "Share" item from the menu if it's not enabled
            menu.removeItem(R.id.share);
        }

        // refreshItem is captured here, so showRefreshProgress can swap its view from now on.
        if (needRefreshAction)
        {
            // findItem returns null when the resource has no refresh item, leaving the deferred
            // flag in place.
            refreshItem = menu.findItem(R.id.refresh);

            // This completes a spinner request made before the menu existed.
            if (startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            // Without the action, showRefreshProgress only sets the deferred flag.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The three-argument superclass method receives the inflater and menu.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Cancels a running metadata fetch and drops the service reference; unbinding has already
     * happened in onStop.
     */
    @Override
    protected void onDestroy()
    {
        // The superclass runs first; the fields are cleared afterwards.
        super.onDestroy();

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Cleared whether or not a task existed, so no later save stores a stale fetch.
        trackInfoItem = null;

        // Later callbacks that check audioService for null do nothing after destruction.
        audioService = null;
    }

    /**
     * Handles the options menu. Share builds text from what plays, stop halts the player, refresh
     * saves the scroll and re-expands, the mode items set shuffle and repeat, and the
     * current-track item shows a toast. Unhandled items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;

        switch (item.getItemId())
        {
        // The share text prefers the service's now-playing text, then the local current item, then
        // the app name.
        case R.id.share:

            String text = "";
            // Only a prepared player has meaningful now-playing text.
            if (audioService != null
                    && audioService.isPrepared())
            {
                String nowPlaying = audioService.getNowPlayingText();
                // The no_track placeholder text is not shared as a song name.
                if (nowPlaying != null
                        && nowPlaying.length() > 0
                        && !nowPlaying.equals(getString(R.string.no_track)))
                {
                    text = getString(R.string.listening_to, nowPlaying);
                }

                // Remote tracks add their uri, as describeItem does.
                AudioItem currentItem = audioService.getCurrentItem();
                // A local file uri is left out of the text.
                if (currentItem != null
                        && currentItem.isRemote())
                {
                    if (text.length() > 0)
                    {
                        text += " ";
                    }

                    text += currentItem.uri;
                }
            }
            else if (playlist != null
                    && playlist.getCurrentIndex() != -1)
            {
                // With nothing prepared, the local current item is described instead.
                text = describeItem(playlist.getCurrentItem());
            }

            // Empty text falls back to the app name inside listening_to.
            if (text.length() == 0)
            {
                text = getString(R.string.listening_to,
                        ThemeColors.getAppName(this, appNameId));
            }

            // The same plain-text share as the context menu.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);

            handled = true;
            break;

        case R.id.stop:

            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()));
            }

            handled = true;
            break;

        case R.id.refresh:

            // The scroll row is saved before expanding, so refreshList can restore it when the
            // expanded list arrives.
            savePlaylistState();
            // The expanded list returns through PLAYLIST_EXPANDED.
            expandPlaylist();

            handled = true;
            break;

        // Shuffle changes return false, so the superclass is also consulted for them.
        case R.id.shuffle_mode_on:

            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            // Menu changes show no toast because the text is null.
            handled = false;
            break;

        case R.id.shuffle_mode_off:

            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:

            // Repeat changes from the menu require a loaded list; without one, nothing is set.
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            else
            {
                handled = false;
            }

            break;

        case R.id.repeat_mode_single:

            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            else
            {
                handled = false;
            }

            break;

        case R.id.repeat_mode_all:

            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            else
            {
                handled = false;
            }

            break;

        // This item always reports that there is no current track.
        case R.id.goto_current_track:

            Toast.makeText(this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG)
                    .show();

            handled = true;
            break;

        default:

            handled = false;
            break;
        }

        // The superclass is asked only when no case above handled the item.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and track state whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Saving here means the position survives even if the process is killed before onStop.
        savePlaylistState();

        retainingInstance = false;
    }

    /**
     * Fills the info dialog from the trackInfo fields, hiding each empty section, or starts the
     * metadata fetch when the progress dialog is about to show. Live streams use a stream
     * listener, assets use an asset descriptor, other items use a file metadata task, and each
     * reports back through showTrackInfo or TrackInfoCallback.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // The superclass prepares first, then the sections are filled.
        super.onPrepareDialog(id, dialog);

        // The track info branch runs only while showingTrackInfo is true and the view exists.
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText =
                        (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // An empty title shows the track_has_no_title text instead of a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each section has a heading, a divider line and a text view that appear and hide
                // together.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                        (TextView)trackInfoView.findViewById(R.id.artist_text);
                // An empty artist hides all three views for the artist section.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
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
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                        (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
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
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText =
                        (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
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
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                        (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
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
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                        (TextView)trackInfoView.findViewById(R.id.description_text);
                // Description is the only section whose scroll offset is restored.
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the previous scroll position
                        final ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posting defers the scroll until after layout; scrolling earlier
                            // would be clamped to the empty content.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    // The offset was read in onSaveInstanceState, or is 0 for a
                                    // new track.
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            // A local copy lets the callbacks use the item after trackInfoItem has been cleared.
            final AudioItem item = trackInfoItem;
            if (item != null)
            {
                // Streams and files take different fetch paths.
                if (item.type.isLiveStream())
                {
                    // A uri already recorded in lastBadHtml skips the network and shows the dialog
                    // with no stream data.
                    if (isDifferentFromLastBad(item.uri))
                    {
                        // The item is kept in the field so onSaveInstanceState can record a fetch
                        // in progress.
                        trackInfoItem = item;
                        // The listener keeps a server that answers HTML in lastBadHtml.
                        LoaderCallbacks shoutcastTask =
                                new LoaderCallbacks(new TrackStreamListener(this, item));
                        // Stored so that a cancel or onDestroy can stop it.
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(item.uri);
                    }
                    else
                    {
                        // The empty result makes fillTrackInfo show only the item's own title and
                        // description.
                        showTrackInfo(item, DownloadResult.empty());
                    }
                }
                else
                {
                    trackInfoItem = item;
                    // This callback replaces the progress dialog with the info dialog, using the
                    // fetched fields and falling back to the item's title.
                    TrackInfoCallback metadataListener =
                            new TrackInfoCallback()
                            {
                                @Override
                                public void onTrackInfoLoaded(TrackInfo info)
                                {
                                    // Clearing the task fields first means no cancel or save
                                    // treats the fetch as running.
                                    trackInfoTask = null;
                                    trackInfoItem = null;

                                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                                    // The fetched title is used only when it is non-empty;
                                    // otherwise the playlist title stays.
                                    trackInfoTitle = (info != null && info.title.length() > 0) ?
                                            info.title : item.title;
                                    // A null info blanks artist, album and year, so those sections
                                    // are hidden.
                                    trackInfoArtist = info != null ? info.artist : "";
                                    trackInfoAlbum = info != null ? info.album : "";
                                    trackInfoYear = info != null ? info.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;

                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            };

                    // Assets are read through a file descriptor from the APK's asset store; other
                    // items go by uri.
                    if (item.isAsset())
                    {
                        // Stored before opening the file so an IOException can clear it.
                        AssetDescriptorTask assetTask =
                                new AssetDescriptorTask(metadataListener);
                        trackInfoTask = assetTask;
                        try
                        {
                            String uri = item.uri;
                            String folder = playlist.audioFolder;
                            // For example, folder "sounds" and uri "a.mp3" give "sounds/a.mp3",
                            // while a null or empty folder uses "a.mp3" as it is.
                            String path = folder != null && !"".equals(folder) ?
                                    folder + "/" + uri : uri;
                            // openFd can fail, for example for a missing asset, which lands in the
                            // catch below.
                            assetTask.execute(getAssets().openFd(path));
                        }
                        catch (IOException e)
                        {
                            // The stack trace is logged and the dialog still opens, with
                            // fillTrackInfo using the item's own fields because the result is
                            // null.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                // Posting keeps this path asynchronous, like the success path.
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        showTrackInfo(item, null);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Non-asset items are read by uri in a background task.
                        FileMetadataTask remoteTask =
                                new FileMetadataTask(metadataListener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(item.uri);
                    }
                }
            }
            else if (handler != null)
            {
                // No item means there is nothing to fetch, so the empty progress dialog is removed
                // on the next loop turn.
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Menus without a shuffle group are left as they are.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                // SEQUENTIAL checks the off entry; any other mode checks on.
                MenuItem checkedItem = subMenu.findItem(
                        getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null)
                {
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
                int checkedId;

                // Unknown repeat modes are shown as off.
                switch (getRepeatMode())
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
                if (checkedItem != null)
                {
                    checkedItem.setChecked(true);
                }
            }
        }

        // The superclass may also adjust the menu.
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Completes a storage-permission request: the request code is the sound group, which maps to a
     * RingtoneManager type, and pendingIndex supplies the row. Unknown codes go to the superclass.
     * The pending fields are cleared on every path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The same values were passed as request codes by setSoundWithPermission.
        switch (requestCode)
        {
        case FIRST_RINGTONE_RESULT_CODE:

            // An empty grant array is treated as a refusal.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // pendingIndex is still set because setSoundWithPermission keeps it on the
                // permission path.
                setAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;

        case FIRST_NOTIFICATION_RESULT_CODE:

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

        case FIRST_ALARM_RESULT_CODE:

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
            }
            break;

        default:

            // Other request codes belong to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }

        // Runs after every result, so a denied request doesn't linger.
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * When an expandable list returns from the background, it refreshes ads and re-requests the
     * list according to the manager's saved status: EXPANDED expands again and SAVED loads with
     * the one-day limit. Any other status sends nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Non-expandable lists were built from resources and need nothing here.
        if (playlistExpandable)
        {
            // Check to see if the playlist manager needs to be asked
            // to expand the playlist
            AdController.refresh();
            // The status is read from the manager's persisted state.
            PlaylistStatus status = Audio183470_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                // The one-day limit is CACHE_MILLISECS.
                loadPlaylist(CACHE_MILLISECS);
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

    /**
     * Marks that a configuration-change instance is being retained; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog, fetch and menu state under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // The superclass saves managed dialogs and views first.
        super.onSaveInstanceState(bundle);

        // The key is written only during a fetch, so its absence restores as null.
        if (trackInfoItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        // The key name here must match the one read in onCreate.
        bundle.putString("LastBad7Html", lastBadHtml);

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The live scroll offset is stored only while the dialog is up; otherwise the key is left
        // out and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The value is also copied into the field.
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

        // The deferred spinner flag lets a spinner requested before recreation reappear once the
        // new menu exists.
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
    }

    /**
     * Reads the default player type, binds AudioService once per start, registers the service,
     * ringtone and playlist manager receivers, then updates the seek bar from whatever service
     * reference exists.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        // The value is refreshed on every start so preference changes made elsewhere apply.
        playerType =
                PodcastPreferences.getDefaultPlayMode(this);

        // bindRequested also covers a bind made by playTrack, so the connection is never requested
        // twice.
        if (!serviceBound
                && !bindRequested)
        {
            // Set before calling bindService so a re-entrant start doesn't bind again.
            bindRequested = true;

            // The intent names AudioService explicitly.
            Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            // Player type 0 matches the value sent by the play button.
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE",
                    0);

            // BIND_AUTO_CREATE creates the service if needed; onServiceConnected finishes the
            // setup.
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Five player broadcasts are routed to AudioServiceReceiver.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR");
            // An intent with no categories passes any filter, so this category affects only
            // senders that add categories.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            // A newly constructed receiver is never null, so registration always happens here.
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register to receive intent broadcasts from the service that sets the ringtone
        if (setRingtoneReceiver == null)
        {
            // The ringtone service reports success and error with these two actions.
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Register to receive intent broadcasts from the playlist manager service
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter;

            // The playlist manager reports load, not-loaded, save, expand and error with these
            // five actions.
            intentFilter =
                    new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Registered once per start, and removed in onStop.
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // The controls are refreshed immediately, using the last service reference if one exists.
        updateSeekBar();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding it, cancels the
     * cache sync, unbinds, unregisters all receivers, and drops cached views so the next start
     * finds them again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The check avoids queuing a save while the manager is already writing the same file.
        if (playlistExpandable
                && !Audio183470_PlaylistManager.isSavingOrExpanding(this))
        {
            requestSavePlaylist();
        }

        // Cancelling interrupts the loop, which checks isCancelled for each item.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Only a bind that was requested is undone; unbinding without one would throw.
        if (bindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Each receiver is unregistered and nulled, so onStart registers a fresh one.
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

        // Both views are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Besides restoring the action view, this clears the deferred spinner request.
        hideRefreshProgress();
    }

    /**
     * Receives colours from the toolbar swatch: a background other than -1 is painted on the
     * controls bar, and the foreground becomes the active tint, where -1 again means derive from
     * the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor)
    {
        // -1 means that no background colour was found.
        if (backgroundColor != -1)
        {
            toolbarColor = backgroundColor;
            LinearLayout controls =
                    (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(toolbarColor);
            }
        }

        // The foreground colour goes through applyThemeColors.
        applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * The base class calls this to install the activity's layout.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Reacts to the playlist manager. LOADED and EXPANDED install the new list with the stored
     * modes and reconcile it with the service. NOT_LOADED starts a first expansion. An ERROR
     * carrying ERROR_EXPANDING ends the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each action is matched by full string.
            String action = intent.getAction();

            // A load replaces the local list, writes it back, and restores the playback cues.
            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced, because isSamePlaylist compares against
                // the old local list; a service with no list counts as playing this one.
                boolean playingThisList =
                        (audioService != null
                                && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSamePlaylist(playlist)));

                // The stored modes override whatever the loaded file contained.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager passes the list through its static slot, not through the intent.
                Playlist list = Audio183470_PlaylistManager.getCurrentPlaylist();
                // A null list leaves the screen unchanged.
                if (list != null)
                {
                    playlist = list;

                    // Make sure we use the same repeat and shuffle mode
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The service keeps its current track when the new list contains it.
                    adoptPlaylist(playlist);

                    // The adapter switches to the new list and the saved scroll row is restored.
                    refreshList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The list, with the applied modes, is written back through the manager.
                    requestSavePlaylist();

                    // A service that was idle or playing the old version of this list is given the
                    // new object.
                    if (playingThisList)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }

                    // The seek bar is re-evaluated against the new list.
                    updateSeekBar();

                    // A paused track on this list resumes its blink cue.
                    if (audioService != null
                            && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Expand the playlist for the first time
                expandPlaylist();
            }
            else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Expansion follows the same path as a load but doesn't save, because the manager
                // saved after expanding, and it ends the spinner.
                boolean playingThisList =
                        (audioService != null
                                && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The expanded list comes from the same static slot.
                Playlist list = Audio183470_PlaylistManager.getCurrentPlaylist();
                if (list != null)
                {
                    playlist = list;

                    // Make sure we use the same repeat and shuffle mode
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    adoptPlaylist(playlist);

                    refreshList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The same hand-over rule as for a load.
                    if (playingThisList)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }

                // The spinner ends even when no list came back.
                hideRefreshProgress();
            }
            else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status arrives as an enum name in an extra.
                String statusName =
                        intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS");

                if (statusName != null)
                {
                    // valueOf throws IllegalArgumentException for a name that matches no
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    // Only expansion errors change the screen; the other statuses are ignored.
                    switch (status)
                    {
                    case ERROR_EXPANDING:

                        hideRefreshProgress();

                        break;

                    default:

                        break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Updates the controls from player broadcasts, but only while the service plays this screen's
     * list; broadcasts about any other list are dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Actions are matched by full string below.
            String action = intent.getAction();

            // This check makes the receiver silent while another list plays.
            if (isPlayingThisPlaylist())
            {
                if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED".equals(action))
                {
                    // The state arrives as an AudioService.PlaybackState name.
                    String stateText =
                            intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.STATE");

                    // valueOf throws NullPointerException for a missing extra and
                    // IllegalArgumentException for an unknown name.
                    switch (AudioService.PlaybackState.valueOf(stateText))
                    {
                    // Preparing shows the pause button at once and zeroes the position before
                    // audio starts.
                    case Preparing:

                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        stopBlinking();

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        break;

                    // Stopped resets the position, shows play, and blanks the title unless it
                    // already shows no_track.
                    case Stopped:

                        resetSeekBar();

                        updatePlayPauseButtons(false);

                        stopBlinking();

                        // Comparing with no_track keeps that text rather than replacing it with an
                        // empty title.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }

                        break;

                    // updateSeekBar sets the range and starts the once-a-second updater.
                    case Playing:

                        updateSeekBar();
                        updatePlayPauseButtons(true);

                        stopBlinking();

                        break;

                    // Paused keeps the position and makes it flash.
                    case Paused:

                        updatePlayPauseButtons(false);

                        startBlinking();

                        break;

                    default:

                        break;
                    }

                    // Rows are redrawn so the list's play state follows the player.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED".equals(action))
                {
                    // Position pushes update the bar directly, without asking the service.
                    if (seekBar != null)
                    {
                        // A missing extra reads as 0.
                        int pos =
                                intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.SEEK_POSITION",
                                        0);

                        seekBar.setProgress(pos);

                        setCurrentTime(TimeFormat.format(pos));
                    }
                }
                else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    // Empty text is replaced by the no_track string.
                    String nowPlaying =
                            intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.NOW_PLAYING_TEXT");

                    // This keeps the title from going blank while nothing is loaded.
                    if (nowPlaying == null || nowPlaying.length() == 0)
                    {
                        nowPlaying = getString(R.string.no_track);
                    }
                    else
                    {
                        // While stopped, new text is blanked unless the title already shows
                        // no_track, matching the Stopped state handling.
                        if (audioService != null
                                && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                        {
                            if (statusText != null
                                    && !statusText.equals(getString(R.string.no_track)))
                            {
                                nowPlaying = "";
                            }
                        }
                    }

                    setTrackTitle(nowPlaying);
                }
                else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR".equals(action))
                {
                    // Errors replace the title with the message; null messages are ignored.
                    String errorMessage =
                            intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE");

                    if (errorMessage != null)
                    {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles cache records with the playlist and the player. Records
     * whose file is gone or whose caching is disabled are marked unavailable, queued downloads are
     * started when allowed, and stale playing marks are stopped. The active track gets PLAYING,
     * STREAMING or PAUSED. It returns whether anything changed.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * The outer activity whose playlist, services and list view the task reads.
         */
        Audio183470 activity;

        /**
         * Runs off the UI thread and reads the activity's fields directly.
         */
        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Becomes true on the first record changed, and triggers a redraw in onPostExecute.
            boolean synced = false;

            // Without a list or a bound cache service there is nothing to reconcile.
            if ((activity.playlist != null)
                    && (activity.cacheService != null))
            {
                // Both settings are read once for the whole pass.
                boolean cachingEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isResumeQueuedEnabled();

                // Without the audio service, only file availability is checked, in the second
                // loop.
                if (activity.audioService != null)
                {
                    // Decides whether a row of this list can be the active one.
                    boolean playingThisList =
                            activity.playlist.isSamePlaylist(
                                    activity.audioService.getPlaylist());

                    // When another list plays, AudioItem.empty() takes the place of the service's
                    // item in the comparison.
                    AudioItem audioItem =
                            playingThisList ?
                                    activity.audioService.getCurrentItem() :
                                    AudioItem.empty();

                    // The size is read once; the loop still calls getItem, which may return null.
                    int count = activity.playlist.size();

                    // Each iteration first checks for cancellation, so onStop ends the pass within
                    // one item.
                    for (int i = 0; i < count; i++)
                    {
                        if (isCancelled())
                        {
                            break;
                        }

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            // A row is active only when it matches the player's current item and
                            // playingThisList is true.
                            boolean isActiveTrack = item.isSameTrack(audioItem);

                            // Rows without a cache record skip straight to the active-track
                            // marking below.
                            if (activity.cacheService.contains(uri))
                            {
                                CacheItem cacheItem =
                                        activity.cacheService.getItem(uri);

                                // A record marked available is cleared when caching is off or its
                                // file no longer exists at the service's path.
                                if (cacheItem.available)
                                {
                                    // Forget downloads whose files are gone or that caching no longer allows
                                    if (!(cachingEnabled
                                            && activity.cacheService != null
                                            && uri != null
                                            && uri.length() > 0
                                            && (new File(
                                            activity.cacheService.getPath(uri))).exists()))
                                    {
                                        activity.cacheService.setAvailable(uri, false);
                                        synced = true;
                                    }
                                }

                                // The status read here is from the record fetched above, before
                                // any change made in this pass.
                                CacheItem.CacheStatus status =
                                        cacheItem.status;

                                // Queued items are downloaded only when resume-queued is on, and
                                // only when cacheable and not live.
                                if (autoDownload
                                        && status == CacheItem.CacheStatus.QUEUED)
                                {
                                    if (item.isCacheable()
                                            && (!item.type.isLiveStream()))
                                    {
                                        activity.cacheService.download(item.uri, false, false);
                                    }
                                }
                                else if ((status == CacheItem.CacheStatus.PLAYING)
                                        || (status == CacheItem.CacheStatus.STREAMING))
                                {
                                    // A PLAYING or STREAMING mark on any track other than the one
                                    // playing on this list is reset to STOPPED.
                                    if (!playingThisList || !isActiveTrack)
                                    {
                                        activity.cacheService.setStatus(uri,
                                                CacheItem.CacheStatus.STOPPED);
                                        synced = true;
                                    }
                                }
                            }

                            // The active row is then marked from the live player state.
                            if (playingThisList
                                    && isActiveTrack)
                            {
                                // Streaming playback and file playback get different marks.
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.cacheService.setStatus(uri,
                                                CacheItem.CacheStatus.STREAMING);
                                        synced = true;
                                    }
                                    else
                                    {
                                        activity.cacheService.setStatus(uri,
                                                CacheItem.CacheStatus.PLAYING);
                                        synced = true;
                                    }
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    activity.cacheService.setStatus(uri,
                                            CacheItem.CacheStatus.PAUSED);
                                    synced = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // This loop repeats only the availability check, for use while no audio
                    // service is bound.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++)
                    {
                        if (isCancelled())
                        {
                            break;
                        }

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;

                            if (activity.cacheService.contains(uri))
                            {
                                CacheItem cacheItem =
                                        activity.cacheService.getItem(uri);

                                // The condition matches the one in the first loop.
                                if (cacheItem.available)
                                {
                                    if (!(cachingEnabled
                                            && activity.cacheService != null
                                            && uri != null
                                            && uri.length() > 0
                                            && (new File(
                                            activity.cacheService.getPath(uri))).exists()))
                                    {
                                        activity.cacheService.setAvailable(uri, false);
                                        synced = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The boolean is boxed as the Object result and unboxed in onPostExecute.
            return synced;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Runs on the UI thread after the pass and redraws the list only when something changed
         * and the task wasn't cancelled.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            // The cast matches the Boolean returned by doInBackground.
            Boolean synced = (Boolean)result;

            // The list view may be gone if the layout changed during the pass.
            if ((!isCancelled())
                    && synced
                    && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter =
                        activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
