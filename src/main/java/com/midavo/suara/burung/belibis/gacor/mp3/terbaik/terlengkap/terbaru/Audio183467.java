/*
 * Shows one playlist as a scrolling list with a fixed pane of play, pause, previous, next, seek,
 * shuffle and repeat controls, and drives playback by binding to AudioService and sending it
 * action intents. The playlist either comes straight from resource arrays in onCreate or is loaded
 * or expanded by Audio183467_PlaylistManager, whose broadcasts reach PlaylistManagerReceiver; that
 * receiver installs the new list, merges it into the service through syncServicePlaylist and
 * refreshes the adapter. The service binding and the three receivers are set up in onStart and
 * released in onStop, and onServiceConnected reconciles the service's playlist with the local one.
 * Shuffle and repeat modes live in shared preferences and are read back on each use, while row
 * context menus lead to ringtone setting behind a chain of permission steps, a track info dialog
 * filled by background tasks, and cache downloads through AudioCacheService.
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
import android.os.Parcelable;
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

/**
 * Shows a list of tracks with player controls in a fixed pane
 */
public class Audio183467 extends AndromoActivity implements View.OnClickListener,
        AudioListAdapter.PlaylistItemClickListener,
        AudioListAdapter.PlaylistItemContextListener {
    private static boolean autoPlayEnabled = true;
    /**
     * Shared by every instance; isParentReachable asks it whether a parent screen can be reached,
     * passing the fixed key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * -1 means the app name resource is not resolved yet; onCreate resolves it once, and both
     * share actions use the app name as fallback text when no track text exists.
     */
    int appNameId = -1;
    /**
     * Request code 1, 2 or 3 (ringtone, notification, alarm) waiting for a permission step, or -1
     * when nothing is pending; the dialogs, onActivityResult and onRequestPermissionsResult reset
     * it to -1 once the step ends.
     */
    private int pendingRequestCode = -1;
    /**
     * List position paired with pendingRequestCode; the two are set together and cleared together,
     * so they are either both -1 or both in use.
     */
    private int pendingIndex = -1;
    /**
     * Replaced in onStart from PodcastPreferences, so the STREAM initial value holds only until
     * the first start.
     */
    private PlayMode playerType = PlayMode.STREAM;
    private ImageButton playButton, pauseButton;
    private Toast toast = null;
    private int toolbarColor;
    /**
     * Accent and tint start as a translucent white and are replaced by applyThemeColors, first
     * from onCreate with -1 and later from onToolbarSwatchReady.
     */
    private int accentColor = 0xDFFFFFFF;
    /**
     * Colour for the shuffle and repeat indicators in their off state; applyThemeColors derives it
     * from the accent and the toolbar theme.
     */
    private int tintColor = 0xDFFFFFFF;
    private TextView trackTitleView, currentTimeView, totalTimeView;
    private SeekBar seekBar;
    /**
     * Set only from the binder in onServiceConnected and cleared in onDestroy; unbinding in onStop
     * does not clear it, so a non-null value alone does not show that the binding is still live.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound turns true when the connection arrives, while serviceBinding turns true as soon
     * as bindService is called; onStart checks both so a bind still in flight is not repeated.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareItemVisible = true;
    /**
     * Flipped by statusBlinker on each tick so the current time alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkOn = false;
    /**
     * Created while the activity is constructed, so it posts to the main looper; showTrackInfo and
     * the track info error paths post their dialog work through it.
     */
    private final Handler handler = new Handler();
    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;
    private CacheStatusTask cacheStatusTask;
    /**
     * Rotation of the default display, recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Runs when the AudioService binding completes and first brings the controls, the blinker and
     * the playlist in line with what the service already holds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service hands back a ServiceBinder whose serviceReference yields the running
            // AudioService instance.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            // Called at once so the seek bar, times and buttons reflect the service's state
            // without waiting for a broadcast.
            updateSeekBar();
            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (statusBlinker != null) {
                    statusBlinker.start();
                }
            }
            // Reconciles the two playlists: a non-empty service list that is the same playlist
            // replaces the local object, so the screen shows the service's current track and
            // order; a different non-empty service list is left alone; an empty or missing one
            // receives the local list.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Whenever the activity adopts or hands over a playlist it resets the
                        // service error count to 0 and turns auto-resume off.
                        audioService.errorCount = 0;
                        audioService.setAutoResume(false);
                        final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            // The adapter gets the service's object too, so the rows and the
                            // activity refer to one playlist.
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setAutoResume(false);
                }
                // A pending reload starts the first track once and is then cleared, so a later
                // reconnect does not restart playback.
                if (reloadOnRestart) {
                    playTrackAt(0);
                    reloadOnRestart = false;
                }
            }
            // The indicators come from the saved preferences rather than from either playlist,
            // matching how the toggles read the mode.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Keeps the seek bar and current time moving: each run reads the position and, while playing,
     * schedules itself again one second later on the seek bar, so the chain ends by itself once
     * playback stops or the service is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentTime = audioService.getCurrentPosition();
                    // getCurrentPosition returns -1 when there is no position; the text then shows 0:00.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText(TimeFormat.format(currentTime));
                    } else {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText("0:00");
                    }
                    // While playing, update the progress again in a second
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheHandle pendingLoad;
    /**
     * Connection for AudioCacheService; on connect it asks the service for a cache file named
     * after this activity.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheServiceBound = true;

            audioCacheService.requestCache("Audio183467_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingLoad = null;
        }
    };
    /**
     * True when the track list is built by the playlist manager service, loading from the JSON
     * file or else expanding, rather than directly from resources; it decides whether onStop
     * saves, whether onRestart reloads and whether onCreate enables the refresh action.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate and after use; when set, the service connection or a list refresh starts
     * track 0.
     */
    private boolean reloadOnRestart;
    /**
     * Set when a non-configuration instance is retained and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Paused-state indicator: the runnable toggles the current-time text on each BlinkTimer tick;
     * it is started on Paused and stopped, with the text forced visible, on Preparing, Playing and
     * Stopped.
     */
    private BlinkTimer statusBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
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
     * Last text given to setTrackTitle, kept even while the view is absent; it is saved across
     * recreation and compared with the no_track placeholder when playback stops.
     */
    private String statusText;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * A spinner requested before the options menu exists is remembered here and started once
     * onCreateOptionsMenu finds the refresh item.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open; set by showTrackInfo and cleared by the dialog's
     * OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState and reapplied after the
     * description text is set.
     */
    int trackInfoScrollY;
    /**
     * Track info text fields filled by showTrackInfo and rendered by onPrepareDialog; they are
     * saved and restored so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before showDialog(3), read by onPrepareDialog to start
     * the fetch, saved as a Parcelable so a fetch under way is known after recreation, and cleared
     * when the result arrives or the fetch is cancelled.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task, kept so cancelling the progress dialog or destroying the activity can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of a stream whose status request came back as HTML; volatile so a write made on another
     * thread is seen here, and a matching URI skips the network request.
     */
    volatile String lastBadHtml;
    /**
     * Root of the track info dialog, inflated in onCreateDialog(2) and reused by onPrepareDialog
     * and onSaveInstanceState.
     */
    View trackInfoView;

    /**
     * Builds share text: the title, then a bracketed list of whichever of artist, album and year
     * are non-empty, then the URI for remote items, all wrapped in the listening_to string. For
     * example title Song, artist Band and album Live give "Song (Band, Live)"; a missing title
     * falls back to the URI or to an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item == null) {
            title = "";
        } else if (item.title != null && item.title.length() > 0) {
            String fullTitle = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean haveArtist = (artist != null && artist.length() > 0);
            boolean haveAlbum = (album != null && album.length() > 0);
            boolean haveYear = (year != null && year.length() > 0);
            // Commas go only between parts that exist, so a lone artist gives "(Band)" and album
            // plus year give "(Live, year)" with no leading comma.
            if (haveArtist || haveAlbum || haveYear) {
                fullTitle += " (";
                if (haveArtist) {
                    fullTitle += artist;
                    if (haveAlbum) {
                        fullTitle += ", " + album;
                    }
                    if (haveYear) {
                        fullTitle += ", " + year;
                    }
                } else if (haveAlbum) {
                    fullTitle += album;
                    if (haveYear) {
                        fullTitle += ", " + year;
                    }
                } else if (haveYear) {
                    fullTitle += year;
                }
                fullTitle += ")";
            }
            // Remote items carry their URI so the recipient can open the stream; the separating
            // space is added only when text comes before it.
            if (item.isRemote()) {
                if (fullTitle.length() > 0) {
                    fullTitle += " ";
                }
                fullTitle += item.uri;
            }
            title = fullTitle;
        } else {
            if (item.uri != null && item.uri.length() > 0) {
                title = item.uri;
            } else {
                title = "";
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Tries the storage permission first. When it is already granted the chosen sound is set at
     * once and the pending pair cleared; otherwise the pair is stored and either a rationale
     * dialog or the system request follows, with onRequestPermissionsResult finishing the job.
     */
    private void requestStoragePermissionAndSet(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingIndex = position;
        final int checkPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermissionResult != PackageManager.PERMISSION_GRANTED) {
            // The rationale is shown only when the system reports that the user declined before;
            // OK then issues the request, while Cancel or dismissal drops the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The result arrives in onRequestPermissionsResult with
                                        // this code, which then reads pendingIndex for the
                                        // position.
                                        ActivityCompat.requestPermissions(Audio183467.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Codes 1, 2 and 3 match the context menu groups; any other code sets nothing but
            // still clears the pending pair.
            switch (requestCode) {
                case 1:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * the age extra; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and PlaylistManagerReceiver answers the latter by starting an expansion.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        final Intent loadplaylistIntent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.action.LOAD",
                null, Audio183467.this, Audio183467_PlaylistManager.class);
        loadplaylistIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183467_playlist.json");
        loadplaylistIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadplaylistIntent);
    }

    /**
     * Ends a track info fetch: clears the task and pending item at once, then on the handler
     * closes the progress dialog, fills the info fields and opens the info dialog. Posting lets
     * any thread call it while the dialog calls still run on the main looper.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult info) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    removeDialog(3);

                    // With no result, or the shared empty result, only the item's title is shown
                    // and the status text stays empty, so onPrepareDialog hides that section.
                    if (info == null || info == DownloadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        final String EOL = System.getProperty("line.separator");

                        // A song title reported by the stream is placed under the item title after
                        // a blank line.
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + EOL + EOL + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Status block: online when streamStatus is non-zero, then current and
                        // unique listeners, peak, maximum and bitrate, one per line.
                        trackInfoShoutcast = (info.streamStatus != 0 ? getString(R.string.metadata_status_online) :
                                getString(R.string.metadata_status_offline)) + EOL
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + EOL
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + EOL
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + EOL
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    // Artist, album and year are emptied, so onPrepareDialog hides those three
                    // sections for dialogs opened here.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // A new dialog starts scrolled to the top; only a restored dialog reuses a
                    // saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Applies a shuffle mode to the local list and to the service's list, updates the indicator,
     * stores the mode under PLAYLIST_MODE and shows the optional toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String alternateToast) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Only switching to SHUFFLE reorders; SEQUENTIAL just records the mode on the list.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            boolean doShuffle = false;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // The service list is shuffled separately only when it does not already share
                    // its order with the local list, so a shared order is not shuffled a second
                    // time.
                    if (!serviceList.sharesOrderWith(playlist)) {
                        doShuffle = true;
                    }
                } else {
                    doShuffle = true;
                }
                if (doShuffle) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after sees the new
                // value.
                prefsEdit.commit();
            }
        }
        if (alternateToast != null && alternateToast.length() > 0) {
            showToast(alternateToast);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the accent; every other mode resets the
     * drawable and uses the off tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one icon and ALL_TRACKS the plain icon, both in the accent
     * colour; OFF and any other mode use the plain icon in the off tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeAttributes.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Same pattern as setShuffleMode for the repeat mode: service, local list, indicator, then
     * REPEAT_MODE in preferences and the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String alternateToast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if (alternateToast != null && alternateToast.length() > 0) {
            showToast(alternateToast);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument; dismissing with
     * back or an outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String prompt,
                                   final DialogInterface.OnClickListener onClickListener,
                                   final DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(prompt);
        builder.setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * The pause button is shown only when playback is running and the service holds this screen's
     * playlist, so playback of another list leaves the play button visible here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        final boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null URI and for the URI last seen answering with HTML; any other URI gets a
     * fresh status request.
     */
    private boolean isDifferentFromLastBad(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Asks for consent to write system settings; OK opens the system screen for this package with
     * request code 50 and onActivityResult resumes with the storage step, while Cancel or
     * dismissal drops the pending pair.
     */
    private void requestWriteSettingsAndSet(final int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingIndex = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingIndex = -1;
                    }
                });
    }

    // Hands the given playlist to the service, keeping the service's current track where it still matches
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When isIdentical reports that the service list matches the activity's current
                // list, the index mapping is skipped; otherwise a service list that is not the
                // same playlist ends the method without handing anything over.
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Finds where the service's current track sits in the new list: its index in
                    // the old list counts only if that entry is still the service's current item,
                    // otherwise the item is looked up in the new list, first as an item and then
                    // by URI. For example a track at index 4 of the old list that sits at index 2
                    // of the new one makes the new list current at 2.
                    int oldPlayIndex = servicePlaylist.getCurrentIndex();
                    if (oldPlayIndex != -1) {
                        AudioItem oldPlayItem = servicePlaylist.getItem(oldPlayIndex);
                        if (!AudioItem.areSameTrack(oldPlayItem, audioService.getCurrentItem())) {
                            oldPlayIndex = -1;
                        }
                    }
                    if (oldPlayIndex == -1) {
                        AudioItem oldPlayItem = audioService.getCurrentItem();
                        if (oldPlayItem != null) {
                            oldPlayIndex = newPlaylist.indexOf(oldPlayItem);
                            if (oldPlayIndex == -1) {
                                oldPlayIndex = newPlaylist.indexOfUri(oldPlayItem.uri);
                            }
                        }
                    }
                    // An index that could not be found stays -1, isValidIndex rejects it, and the
                    // new list keeps its own current index.
                    if (newPlaylist.isValidIndex(oldPlayIndex)) {
                        newPlaylist.setCurrentIndex(oldPlayIndex);
                    }
                }
                // The playback state is copied so the new list reports what the service is doing.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Sets accentColor and tintColor and paints the controls. A swatch of -1 takes the accent from
     * the toolbar theme's foreground colour; any other value is used directly. The tint equals the
     * accent unless the toolbar theme yields a secondary colour derived from it. Play, pause,
     * previous, next and the texts use the accent; shuffle and repeat start in the tint until
     * their indicators are updated for the current mode.
     */
    private void applyThemeColors(int swatch) {
        if (swatch == -1) {
            int toolbarTheme = ThemeAttributes.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                accentColor = ThemeAttributes.getForegroundColor(ThemeAttributes.wrapTheme(this, toolbarTheme));
            }
        } else {
            accentColor = swatch;
        }
        tintColor = accentColor;
        int toolbarTheme = ThemeAttributes.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            tintColor = ThemeAttributes.getSecondaryColor(ThemeAttributes.wrapTheme(this, toolbarTheme), accentColor);
        }

        ImageView playIndicator = (ImageView) findViewById(R.id.play);
        if (playIndicator != null) {
            playIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIndicator = (ImageView) findViewById(R.id.pause);
        if (pauseIndicator != null) {
            pauseIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(accentColor);
        }
        TextView timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null) {
            timeText.setTextColor(accentColor);
        }
        ImageView prevIndicator = (ImageView) findViewById(R.id.prev);
        if (prevIndicator != null) {
            prevIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIndicator = (ImageView) findViewById(R.id.next);
        if (nextIndicator != null) {
            nextIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(accentColor);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream and, for ringtones only, the device has a phone; each
     * failing check shows its own toast. A passing item goes to SetRingtoneService with the
     * playlist's audio folder and the ringtone type, whose result broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setAsRingtoneOrSound(int position, int ringtoneType) {
        final String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(Audio183467.this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audio183467.this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setIntent = new Intent(Audio183467.this, SetRingtoneService.class);
                        setIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_ITEM",
                                item);
                        setIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.AUDIO_FOLDER",
                                playlist.audioFolder);
                        setIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(setIntent);
                    }
                } else {
                    Toast.makeText(Audio183467.this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio183467.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio183467.this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The view is looked up on first use and then kept.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Makes the list current at the position, hands it to the service and sends the play action
     * with the track index. The service is started before any binding so it runs on its own; if
     * not yet bound, binding follows and onServiceConnected refreshes the controls, otherwise
     * updateSeekBar does it now.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = null;
        // The item comes from the adapter; when the position yields none the service is left
        // alone, though the local index has already moved.
        final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX",
                    position);
            startService(serviceIntent);

            // Dropping the cached title view makes updateSeekBar take the new now-playing text
            // from the service.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts; any other type throws
     * IllegalArgumentException.
     */
    @SuppressWarnings({"WrongConstant"})
    private String getRingtoneTypeName(int ringtoneType) {
        String result = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Starts an expansion of the track resource arrays by the playlist manager. A fresh playlist
     * is built with the current modes and this class as owner and published as the manager's
     * current playlist, then the manager gets the array ids, the JSON file name and saving after
     * expansion. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides
     * it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio183467_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Audio183467.this);
        expander.assetPath = "Audio183467/playlist_657882_417767_183467";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        // This local shadows the field, so the list on screen stays unchanged until the expanded
        // broadcast installs the result.
        Playlist playlist = expander.build();
        Audio183467_PlaylistManager.setCurrentPlaylist(playlist);
        expandIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio183467_track_files);
        expandIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio183467_track_titles);
        expandIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio183467_track_descriptions);
        expandIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio183467_track_types);
        expandIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183467_playlist.json");
        expandIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(expandIntent);
        showProgress();
    }

    /**
     * statusText is stored before the view is touched, so a title set while the view is absent is
     * still saved and restored.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Creates the adapter on first use with this activity as click and context listener, and
     * afterwards just swaps in the current playlist; then scrolls to the row saved by
     * savePlaylistState, 0 if none was saved.
     */
    private void refreshList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new AudioListAdapter(this,
                        Audio183467.this, Audio183467.this,
                        playlist,
                        R.layout.audio_list_row_audio183467));
            } else {
                final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(listIndex);
                }
            }
            // A pending reload starts track 0 only when the service is stopped, or paused on
            // another playlist; once both objects exist it is cleared either way.
            if (reloadOnRestart) {
                if (playlist != null && audioService != null) {
                    final boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                        playTrackAt(0);
                    }
                    reloadOnRestart = false;
                }
            }
        }
    }

    /**
     * Reads REPEAT_MODE from the shared preferences file, OFF when absent. valueOf returns a
     * constant or throws, so the fallback chain below runs only if no preferences object came
     * back.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences prefs = this.getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences prefs = this.getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first fully visible row, giving 0 when there is none, together with the
     * playlist's playback state and current index, in this activity's own preferences, a file
     * separate from the one holding the modes.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                firstVisibleItem = 0;
            }
            final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor prefsEdit = prefs.edit();
                if (prefsEdit != null) {
                    prefsEdit.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        prefsEdit.putString("playbackState", playlist.playbackState.name());
                        prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEdit.commit();
                }
            }
        }
    }

    /**
     * True when the service's playlist is the same playlist as this screen's, whatever its
     * playback state.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist.isSamePlaylist(servicePlaylist)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Before Android M there is no Settings.System.canWrite check, so the result stays true.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * A device reporting PHONE_TYPE_NONE counts as phoneless; a missing TelephonyManager counts as
     * having a phone.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    result = false;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Replaces the refresh item with an indeterminate progress layout or, when the menu is not
     * built yet, sets startProgressWhenReady so onCreateOptionsMenu does it later.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Restores the refresh item and drops any deferred spinner request.
     */
    private void hideProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looked up afresh each time because onStop clears the field. The bar is enabled only while
     * the service is on this playlist. Its maximum is the track duration, in the same units as
     * getCurrentPosition, and a position of -1 shows as 0:00.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Disabled when the service is missing or plays another playlist, so a drag cannot
            // seek a track from that list.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is pulled from the service only when the view reference was
                    // dropped, as onStop and playTrackAt do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getCurrentPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText(TimeFormat.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormat.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Starts the once-per-second updater; progressUpdater then keeps rescheduling
                    // itself while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on each call; only user drags seek, and the time
                // text follows the drag even when no seek is sent.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Done last so the buttons match the playing state just read.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sets the manager's current playlist before starting the save action that names the JSON
     * file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.action.SAVE",
                null, this, Audio183467_PlaylistManager.class);
        saveIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME",
                "Audio183467_playlist.json");
        Audio183467_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    public void onPlaylistItemClick(int position) {
        // Negative positions, such as the RecyclerView no-position value -1, are ignored.
        if (position >= 0) {
            playTrackAt(position);
        }
    }

    /**
     * Builds the row menu. The group id encodes the action and the item id carries the row
     * position, which onContextItemSelected decodes: 6 track info, 12 download and 19 delete
     * download for cacheable non-stream items, 1 ringtone on devices with a phone, 2 notification,
     * 3 alarm and 4 share, each behind its enabled flag.
     */
    @Override
    public void onCreatePlaylistItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                final AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                    if (item.isCacheable() && !item.type.isLiveStream()) {
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                        menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
                    }
                } else {
                    // A null item still gets the sound and share entries, under a generic header.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled) {
                    if (hasPhoneService()) {
                        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationMenuEnabled) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * Parent screens are listed as class names in a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * Request 50 is the write-settings screen; once writing is allowed the pending pair continues
     * to the storage step, otherwise it is dropped. All codes still reach the base class
     * afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingIndex != -1) {
                    requestStoragePermissionAndSet(pendingRequestCode, pendingIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the pane buttons by view id.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the local list to the service and plays its current index, or 0
                    // without a list; PLAYER_TYPE is sent as 0.
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TRACK_INDEX",
                            trackIndex);
                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on this playlist, previous and next go to the service;
                // otherwise only the local current index moves and the rows are redrawn, without
                // starting playback.
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // The toggle reads the saved mode, so its state carries over recreation.
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
     * Decodes rows from onCreatePlaylistItemContextMenu: the item id is the position and the group
     * id the action. Unknown groups, and an item id of -1, go to the base class.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        final int position = item.getItemId();
        boolean handled = false;
        if (position != -1) {
            final int groupId = item.getGroupId();
            handled = true;
            switch (groupId) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        // Sound actions pass two gates, write-settings consent first and storage
                        // permission second, and each may pause the flow and resume it from a
                        // callback.
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(1, position);
                        } else {
                            requestWriteSettingsAndSet(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(2, position);
                        } else {
                            requestWriteSettingsAndSet(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(3, position);
                        } else {
                            requestWriteSettingsAndSet(3, position);
                        }
                    }
                    break;
                case 4:
                    // Share sends the item's now-playing text as plain text through an ACTION_SEND
                    // intent; failures only show a toast.
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(position);
                            if (shareItem != null) {
                                String shareText = buildNowPlayingText(shareItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ThemeColors.getAppName(this, appNameId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Audio183467.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio183467.this,
                                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem trackInfoItem = null;
                        trackInfoItem = playlist.getItem(position);
                        if (trackInfoItem != null) {
                            // Track info just records the item and shows the progress dialog;
                            // onPrepareDialog(3) starts the fetch.
                            pendingTrackItem = trackInfoItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 queue a download, with autoplay on for 11 and off for 12; when
                // the cache service is not bound the same request goes out as a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        AudioItem addToCacheItem = null;
                        addToCacheItem = playlist.getItem(position);
                        if (addToCacheItem != null) {
                            if (addToCacheItem.isCacheable() && !addToCacheItem.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(addToCacheItem.uri, false, true);
                                } else {
                                    final Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                                            addToCacheItem.uri);
                                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem addToCacheItem = null;
                        addToCacheItem = playlist.getItem(position);
                        if (addToCacheItem != null) {
                            if (addToCacheItem.isCacheable() && !addToCacheItem.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(addToCacheItem.uri, false, false);
                                } else {
                                    final Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                                            addToCacheItem.uri);
                                    intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem clearFromCacheItem = null;
                        clearFromCacheItem = playlist.getItem(position);
                        if (clearFromCacheItem != null) {
                            audioCacheService.cancelDownload(clearFromCacheItem.uri);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row.
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                case 16:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds.
                    if (audioService != null && playlist != null) {
                        boolean doPause = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                doPause = true;
                            }
                        }
                        if (doPause) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean doStop = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                doStop = true;
                            }
                        }
                        if (doStop) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Restart rewinds the service when the row is playing now, and resets the
                    // saved cache progress to 0 whenever the cache service is bound; rows are
                    // redrawn only if one of these happened.
                    if (audioService != null && playlist != null) {
                        boolean doRestart = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.errorCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            doRestart = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            doRestart = true;
                        }
                        if (doRestart) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete goes to the bound cache service or, when it is not bound, out as a
                    // DELETE intent.
                    if (playlist != null) {
                        AudioItem removeFromCacheItem = null;
                        removeFromCacheItem = playlist.getItem(position);
                        if (removeFromCacheItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(removeFromCacheItem.uri);
                            } else {
                                final Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI",
                                        removeFromCacheItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        // The short-circuit leaves the base class only the items not handled here.
        return handled || super.onContextItemSelected(item);
    }

    /**
     * Builds the pane and list, restores saved state and decides where the playlist comes from.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio183467_activity_title);

        // The controls are inflated into the stub; with NO_ID as the inflated id, the inflated
        // layout keeps its own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each pane button routes to onClick.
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
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // recyclerView is used without null checks from here on, so the layout must contain
        // R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameId == -1) {
            appNameId = ThemeColors.getAppNameResId(this);
        }
        boolean pendingInfoGetter = false;
        // Restores track info, status text and menu flags saved by onSaveInstanceState; a saved
        // pending item means a fetch was running when the activity went away.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            Parcelable audioPendingTrackItem = null;

            audioPendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (audioPendingTrackItem != null) {
                pendingTrackItem = (AudioItem) audioPendingTrackItem;
                pendingInfoGetter = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        }
        reloadOnRestart = false;

        // When the manager is idle, expandable playlists are loaded from the saved file and others
        // are built here from the resource arrays; when it is busy its broadcast will deliver the
        // list, so only the flags are set, and the spinner shows during an expansion.
        if (!Audio183467_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio183467_track_types, R.array.Audio183467_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is one day. When track info was open or
                // being fetched, 0 is passed instead.
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || pendingInfoGetter) {
                    maxAgeMillis = 0L;
                }
                startPlaylistLoad(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.assetPath = "Audio183467/playlist_657882_417767_183467";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Audio183467_track_files,
                        R.array.Audio183467_track_titles,
                        R.array.Audio183467_track_descriptions,  R.array.Audio183467_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();
                // A list built from resources is ready at once, so the adapter is filled here.
                playlist = resourceExpander.build();
                refreshList();

            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio183467_track_types, R.array.Audio183467_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio183467_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout audioAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdController.loadContentAd(this, audioAdLayout);

        WindowManager windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 derives colours from the toolbar theme until onToolbarSwatchReady supplies a swatch.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs: 2 is track info and 3 the fetch progress; each is created once and refilled
     * in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        android.support.v7.app.AlertDialog.Builder builder = null;
        ProgressDialog progressDialog = null;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(Audio183467.this).inflate(R.layout.audio_track_info, null);
                builder = new android.support.v7.app.AlertDialog.Builder(Audio183467.this);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case 3:
                progressDialog = new ProgressDialog(Audio183467.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress interrupts the running task and removes the dialog so
                // the next showDialog(3) creates it afresh.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When share is visible it is pinned to the toolbar with its icon; otherwise the item is
        // removed.
        if (shareItemVisible) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needRefreshAction is set; its reference lets
        // showProgress swap in a spinner, and a spinner requested earlier starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);

    }

    /**
     * Cancels a running info fetch and drops the service reference; the binding itself is released
     * in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled = false;
        // Share text: with a prepared service, its now-playing text unless that is the no_track
        // placeholder, plus the URI of a remote item; otherwise the local current item's text; and
        // the app name when both give nothing.
        if (id == R.id.share) {
            String shareText = "";
            if (audioService != null && audioService.isPrepared()) {
                final String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, trackTitle);
                }
                final AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null) {
                    if (audioItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                }
            } else {
                if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
            if (shareText.length() == 0) {
                shareText = getString(R.string.listening_to, ThemeColors.getAppName(this, appNameId));
            }
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            startActivity(intent);
            handled = true;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // Refresh saves the scroll position, then starts a new expansion.
            savePlaylistState();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(Audio183467.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Scroll position and playback state are saved each time the screen leaves the foreground.
        super.onPause();
        savePlaylistState();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the track info fields; dialog 3 starts the fetch for
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each section, artist, album, year, stream status and description, shows its heading,
            // divider and text only when its field is non-empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView detail = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detail != null) {
                        detail.setText(trackInfoArtist);
                        detail.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                detail = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detail != null) {
                        detail.setText(trackInfoAlbum);
                        detail.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                detail = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detail != null) {
                        detail.setText(trackInfoYear);
                        detail.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                detail = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detail != null) {
                        detail.setText(trackInfoShoutcast);
                        detail.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                detail = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (detail != null) {
                        detail.setText(trackInfoDescription);
                        detail.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out, when
                            // the scroll range covers the full description.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams ask the stream server for status unless their URI last answered with
            // HTML, in which case the dialog opens at once with an empty result.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isDifferentFromLastBad(item.uri)) {
                        pendingTrackItem = item;
                        // The listener keeps a server that answers HTML in lastBadHtml.
                        LoaderCallbacks shoutcastTask = new LoaderCallbacks(new AudioTrackListener(this, item));
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(item.uri);
                    } else {
                        showTrackInfo(item, DownloadResult.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    // The callback does not pass the loaded TrackInfo on; showTrackInfo gets null
                    // and shows the item's own title and description.
                    final TrackInfoCallback listener = new TrackInfoCallback() {
                        public void onBooleanTaskComplete(boolean success) {
                        }

                        @Override
                        public void onTrackInfoLoaded(TrackInfo trackInfo) {
                            showTrackInfo(item, null);
                        }

                        public void onStringTaskComplete(String s) {
                        }
                    };
                    if (item.isAsset()) {
                        AssetDescriptorTask assetTask = new AssetDescriptorTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            // Asset paths are prefixed with the playlist's audio folder when one
                            // is set, so folder audio and URI a.mp3 open audio/a.mp3.
                            String fromFile = item.uri;
                            if (playlist.audioFolder != null && !"".equals(playlist.audioFolder)) {
                                fromFile = playlist.audioFolder + "/" + fromFile;
                            }
                            assetTask.execute(getAssets().openFd(fromFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        showTrackInfo(item, null);
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset items are read by FileMetadataTask from their URI.
                        FileMetadataTask fileTask = new FileMetadataTask(listener);
                        trackInfoTask = fileTask;
                        fileTask.execute(item.uri);
                    }
                }
            } else if (handler != null) {
                // With no pending item there is nothing to fetch, so the progress dialog is
                // removed once the prepare call finishes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem selectedItem = null;
                final Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    selectedItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    selectedItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                MenuItem selectedItem = null;
                final Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        selectedItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        selectedItem = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        selectedItem = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        selectedItem = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the storage step for codes 1 to 3 with the stored position; an empty result array,
     * as given when the request is interrupted, sets nothing. The pending pair is cleared whatever
     * the code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingIndex holds the list position, not a ringtone type; the type
                    // comes from the request code.
                    setAsRingtoneOrSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingIndex = -1;
    }

    /**
     * Returning to an expandable list refreshes ads and reloads it: EXPANDED status starts another
     * expansion, SAVED a load with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdController.refresh();
            final PlaylistStatus playlistStatus = Audio183467_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being retained; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys match those read back in onCreate. The scroll offset is captured only while the info
     * dialog is open; otherwise the value held in trackInfoScrollY is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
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

    /**
     * Binds to the service, registers the three receivers and refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binding uses the START action with auto-create but does not start the service, so
        // playback begins only through playTrackAt or the play button.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.audio.action.START",
                    null, Audio183467.this, AudioService.class);
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE",
                    0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created only when null; onStop unregisters and nulls them, so each is
        // registered once per start.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setFilter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET");
            setFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR");
            setFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Shows the current state even when the service is not yet connected; onServiceConnected
        // refreshes it again.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache check, unbinds, unregisters receivers and drops view references so the next start
     * looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio183467_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }
        // Unbinding depends on serviceBinding, which is set by every bind call, so a bind whose
        // connection has not arrived yet is released too.
        if (serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgress();
    }

    /**
     * Paints the control pane with the toolbar swatch when one is given, -1 meaning none, and
     * recolours the controls with the accent.
     */
    @Override
    protected void onToolbarSwatchReady(final int swatch, final int accent) {
        if (swatch != -1) {
            toolbarColor = swatch;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(accent);
    }

    @Override
    protected void onUserLeaveHint() { }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives AudioService broadcasts; each action is ignored unless the service holds this
     * screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateString =
                            intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.STATE");
                    @SuppressWarnings("unused")
                    final int playerType =
                            intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.PLAYER_TYPE", 0);
                    switch (AudioService.PlaybackState.valueOf(stateString)) {
                        // Preparing shows the new title, the pause button and a position reset to
                        // 0:00.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (statusBlinker != null && currentTimeView != null) {
                                statusBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        case Playing:
                            // Playing re-reads the seek bar, which restarts the one-second
                            // updater.
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (statusBlinker != null && currentTimeView != null) {
                                statusBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (statusBlinker != null) {
                                statusBlinker.start();
                            }
                            break;
                        // Stopped resets the position and clears the title, leaving the no_track
                        // placeholder in place.
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if (statusBlinker != null && currentTimeView != null) {
                                statusBlinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // Remove track title after stopping
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    setTrackTitle("");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after each state change so the playing row's marker follows
                    // the service.
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        final int seekPosition =
                                intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormat.format(seekPosition));
                    }
                } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes the no_track placeholder; a text arriving while
                    // stopped is blanked unless the title currently shows that placeholder, so a
                    // stopped player does not bring back a title.
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.no_track);
                    } else {
                        if (audioService != null) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                                if (statusText != null) {
                                    if (!statusText.equals(getString(R.string.no_track))) {
                                        text = "";
                                    }
                                }
                            }
                        }
                    }
                    setTrackTitle(text);
                } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to update when only the track changes
                } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.broadcast.ERROR".equals(action)) {
                    // Playback errors replace the title with the message.
                    final String errorMessage =
                            intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Receives playlist manager broadcasts and installs loaded or expanded lists.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the new list replaces the old: true when the service has no
                // playlist or holds the same playlist as the old local one.
                boolean isPlayingThisPlaylist = false;

                if (audioService != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        if (servicePlaylist.isSamePlaylist(playlist)) {
                            isPlayingThisPlaylist = true;
                        }
                    } else {
                        isPlayingThisPlaylist = true;
                    }
                }
                // Saved modes win over whatever the loaded list carried.
                final Playlist.RepeatMode localRepeatMode = getRepeatMode();
                final Playlist.ShuffleMode localShuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audio183467_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = localRepeatMode;
                    playlist.shuffleMode = localShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded list is written back to the JSON file.
                    savePlaylist();
                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    updateSeekBar();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (statusBlinker != null) {
                                    statusBlinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Start the album expansion service
                expandPlaylist();
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same installation as PLAYLIST_LOADED without a save, since the expansion was
                // requested with saving on; the spinner is hidden afterwards even when no list
                // came back.
                boolean isPlayingThisPlaylist = false;

                if (audioService != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        if (servicePlaylist.isSamePlaylist(playlist)) {
                            isPlayingThisPlaylist = true;
                        }
                    } else {
                        isPlayingThisPlaylist = true;
                    }
                }
                final Playlist.RepeatMode localRepeatMode = getRepeatMode();
                final Playlist.ShuffleMode localShuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audio183467_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = localRepeatMode;
                    playlist.shuffleMode = localShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (isPlayingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                hideProgress();
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Of the error statuses only ERROR_EXPANDING is handled, by stopping the spinner.
                final String playlistStatusString = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideProgress();
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Background check of cache records against the list. For each item the cache knows, it marks
     * the entry unavailable when caching is off or its file is missing, resumes queued downloads
     * when that setting is on, and resets PLAYING or STREAMING to STOPPED unless the item is the
     * service's current track; the current track then gets STREAMING, PLAYING or PAUSED from the
     * service. Without a service only the availability check runs, and the result says whether
     * rows need redrawing.
     */
    final class CacheStatusTask extends AsyncTask<Object, Object, Boolean> {
        /**
         * The task reads the playlist and both services through this field, so it has to be set
         * before execute.
         */
        Audio183467 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean needUpdate = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean cachingEnabled = CacheSettings.isCachingEnabled();
                final boolean resumeQueued = CacheSettings.isResumeQueuedEnabled();
                if (activity.audioService != null) {
                    final boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentTrackItem = null;
                    if (isCurrentPlaylist) {
                        currentTrackItem = activity.audioService.getCurrentItem();
                    } else {
                        // Outside the service's playlist each item is compared against the empty
                        // item.
                        currentTrackItem = AudioItem.empty();
                    }
                    final int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String fromUriString = item.uri;
                            final boolean isCurrentTrack = item.isSameTrack(currentTrackItem);
                            if (activity.audioCacheService.contains(fromUriString)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(fromUriString);
                                boolean exists = true;
                                // For example with caching disabled, an entry marked available is
                                // marked unavailable whatever is on disk.
                                if (cacheItem.available) {
                                    exists = false;
                                    if (cachingEnabled) {
                                        if (activity.audioCacheService != null
                                                && fromUriString != null
                                                && fromUriString.length() > 0) {
                                            final File file = new File(activity.audioCacheService.getPath(fromUriString));
                                            if (file.exists()) {
                                                exists = true;
                                            }
                                        }
                                    }
                                    if (exists == false) {
                                        activity.audioCacheService.setAvailable(fromUriString, false);
                                        needUpdate = true;
                                    }
                                }
                                // Queued entries restart only for cacheable items that are not
                                // live streams, matching the menu's download rule.
                                final CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                if (resumeQueued && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isCacheable()) {
                                        if (!item.type.isLiveStream()) {
                                            activity.audioCacheService.download(fromUriString, false, false);
                                        }
                                    }
                                } else if (cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) {
                                    boolean reset = false;
                                    if (!isCurrentPlaylist) {
                                        reset = true;
                                    } else if (!isCurrentTrack) {
                                        reset = true;
                                    }
                                    if (reset) {
                                        activity.audioCacheService.setStatus(fromUriString, CacheItem.CacheStatus.STOPPED);
                                        needUpdate = true;
                                    }
                                }
                            }
                            // Runs for every item, cached or not, so the current track's status is
                            // set even on its first play.
                            if (isCurrentPlaylist) {
                                if (isCurrentTrack) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService.setStatus(fromUriString, CacheItem.CacheStatus.STREAMING);
                                            needUpdate = true;
                                        } else {
                                            activity.audioCacheService.setStatus(fromUriString, CacheItem.CacheStatus.PLAYING);
                                            needUpdate = true;
                                        }
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setStatus(fromUriString, CacheItem.CacheStatus.PAUSED);
                                        needUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    final int playlistSize = activity.playlist.size();
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String fromUriString = item.uri;
                            if (activity.audioCacheService.contains(fromUriString)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(fromUriString);
                                boolean exists = true;
                                if (cacheItem.available) {
                                    exists = false;
                                    if (cachingEnabled) {
                                        if (activity.audioCacheService != null
                                                && fromUriString != null
                                                && fromUriString.length() > 0) {
                                            final File file = new File(activity.audioCacheService.getPath(fromUriString));
                                            if (file.exists()) {
                                                exists = true;
                                            }
                                        }
                                    }
                                    if (exists == false) {
                                        activity.audioCacheService.setAvailable(fromUriString, false);
                                        needUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.audioCacheService;
                }
            }
            return needUpdate;
        }

        /**
         * Runs on the main thread; a cancelled task changes nothing, and otherwise rows are
         * redrawn only when a status changed.
         */
        @Override
        protected void onPostExecute(Boolean needUpdate) {
            if (isCancelled()) {
                return;
            }

            if (needUpdate && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
