/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. A load reads a file through PlaylistLoader and rejects
 * it when it is older than a maximum age. An expand takes the loaded playlist as a skeleton, fills
 * it from four string-array resources and can save the result; a save writes the current playlist.
 * The result is kept in a static field that other classes read and set, and the status is copied
 * to shared preferences for the static query methods. A cancel intent is acted on in
 * onStartCommand before it is queued.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Playlist.PlaylistExpander;
import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a background thread and reports the
 * results as broadcasts. The current status is also kept in shared preferences.
 */
public class Audio183467_PlaylistManager extends IntentService {

    /**
     * Broadcast actions carry EXTRA_FILENAME or EXTRA_PLAYLIST_ID; NOT_LOADED and ERROR also carry
     * EXTRA_STATUS, which holds a PlaylistStatus name.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.broadcast.ERROR";
    /**
     * Intent actions dispatched by onHandleIntent; ACTION_CANCEL also takes effect in
     * onStartCommand.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Preference file and key that hold the last status name, written by setStatus and read back
     * by readStatus.
     */
    private static final String PREFS_NAME = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183467.PlaylistManager";
    private static final String PREF_NAME_STATUS = "STATUS";

    /**
     * Playlist shared by the whole process: set after a successful load or expand, read as the
     * skeleton for an expand and as the source for a save.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared in this class.
     */
    private volatile boolean cancelled;

    public Audio183467_PlaylistManager() {
        // The name is given to the worker thread.
        super("Audio183467_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the read finishes, is not cancelled and passes the age check.
     * Otherwise it returns null and sets the status to STALE, NOT_FOUND or ERROR_LOADING, or
     * leaves the status unchanged when the loader reports cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String filename, long ageMillis) {
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                loader.read(this, filename);
                if ((!loader.isCancelled()) &&
                    (!loader.hasFailed())) {
                    long age = now - loader.timestamp;
                    // A positive limit marks the file stale when its timestamp is in the future or
                    // older than the limit. For example, with the one-day default of 86,400,000
                    // ms, a file written 25 hours ago gives an age of 90,000,000 and is STALE. A
                    // limit of zero or less accepts any age.
                    if ((ageMillis > 0) &&
                        ((age < 0) || (age > ageMillis))) {
                    	setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);
                    	setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The static status queries read the stored status, so they work from any context without a
     * reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when nothing has been stored; a stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((settings != null) &&
            (settings.contains(PREF_NAME_STATUS))) {
            String statusName = settings.getString(PREF_NAME_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error broadcast,
     * just as a write that throws does; only a successful write returns early with SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) &&
            (filename != null) &&
            (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    // The status is committed before the broadcast, so a receiver that calls
                    // readStatus sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field that broadcastError and onDestroy read, and commits to preferences
     * synchronously, so the stored status is written before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_NAME_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers must call setStatus first; the filename and
     * playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone. Otherwise a loader that is still
        // loading or saving is marked CANCELLED, and an expander that is still preparing or
        // expanding is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if ((loader.isLoading()) ||
                    (loader.isSaving())) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if ((expander.isPreparing()) ||
                (expander.isExpanding())) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent runs to completion on the worker thread before the next one starts; a null
        // intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so a missing name moves the
                // status straight from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age: one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if ((filename != null) &&
                    (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any cancel signal wins over a loaded playlist and is reported as
                    // CANCELLED_LOADING, whether it comes from the flag or from the loader's or
                    // expander's own state.
                    if ((cancelled) ||
                        ((loader != null) &&
                         (loader.isCancelled())) ||
                        ((expander != null) &&
                         (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // can read it through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // With no playlist and no cancel, the status extra tells receivers why,
                        // such as STALE or NOT_FOUND.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The skeleton is the playlist from an earlier load; without one the expand fails
                // with ERROR_EXPANDING and no id.
                final Playlist skeleton = currentPlaylist;
                if (skeleton != null) {
                    final String skeletonId = skeleton.playlistId;
                    // A missing resource id defaults to 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the flag extra is true and the filename is not
                    // empty; savePlaylist itself rejects a null filename.
                    boolean saveAfterExpand = !"".equals(filename);
                    saveAfterExpand = saveAfterExpand && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, skeleton.playlistId);
                    } else if (skeleton != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander gets the skeleton's id and name. The skeleton's
                            // description, version, author and creation values are copied in
                            // before expand, so the built playlist keeps them.
                            expander = new PlaylistExpander(skeleton.playlistId, skeleton.playlistName);
                            if (expander != null) {
                                String []files = res.getStringArray(filesResId);
                                String []titles = res.getStringArray(titlesResId);
                                String []descs = res.getStringArray(descriptionsResId);
                                String []types = res.getStringArray(trackTypesResId);
                                expander.description = skeleton.description;
                                expander.version = skeleton.version;
                                expander.author = skeleton.author;
                                expander.created = skeleton.created;
                                playlist = expander.expand(files, titles, descs, types).build();
                            }
                        }
                    }
                    // A cancel that arrives during expansion discards the built playlist.
                    if ((playlist != null) &&
                        (cancelled || expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, skeletonId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                            sendBroadcast(broadcast);
                        }
                        // Saving runs after the EXPANDED broadcast, so the status then moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpand) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, skeletonId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_PLAYLIST_SAVE.equals(action)) {
                // Saves whatever the static playlist holds, which may also have been set from
                // outside through setCurrentPlaylist.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                ; // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives and before it is queued, so a cancel reaches
     * a load or expand that is already under way. The cancel intent is still passed to super and
     * is later ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) &&
            (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (loader != null) {
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
