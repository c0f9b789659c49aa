/*
 * Runs playlist jobs on a background worker: LOAD reads a saved playlist file and checks its age,
 * EXPAND builds a fuller playlist from string-array resources, and SAVE writes a playlist to a
 * file. Each job records its progress in a status value that setStatus keeps both in a field and
 * in shared preferences, so other components can poll it through the static helpers without
 * holding the service. Results go out as broadcast intents carrying a file name, playlist id or
 * status, while the playlist itself is handed over through the static currentPlaylist. A CANCEL
 * intent is caught in onStartCommand, which flags the running loader and expander so the worker's
 * later checks turn the job into a CANCELLED_ status.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio183479_PlaylistManager extends IntentService {
    /**
     * Loader and expander of the job in progress; volatile because onStartCommand and onDestroy
     * read them on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand; the worker checks it after loading and before
     * and after expanding.
     */
    private volatile boolean cancelled;
    /**
     * Shared between service instances and callers; written by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, and read by EXPAND and SAVE as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Reads the persisted status rather than a field, so it answers even when no service instance
     * exists; setStatus stores the enum's name(), which valueOf maps back, and a missing key or
     * missing preferences give UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager", Context.MODE_PRIVATE);
        return sharedPreferences != null && sharedPreferences.contains("STATUS") ? PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : PlaylistStatus.UNKNOWN;
    }

    /**
     * Updates the field first, because broadcastError and the not-loaded broadcast copy
     * this.status into their STATUS extra, then persists it for readStatus.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", playlistStatus.name());
                // commit() writes synchronously, so a receiver that calls readStatus on the
                // broadcast that follows already sees this value.
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the file reads without cancel or failure and is young enough,
     * with status FRESH; a stale file, a missing file or an I/O error returns null with STALE,
     * NOT_FOUND or ERROR_LOADING. If the loader reports cancelled or failed without throwing, the
     * status stays LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before reading so a CANCEL arriving mid-read can mark this loader.
        this.playlistFile = new Playlist.PlaylistLoader();
        if (this.playlistFile != null) {
            try {
                // The time is taken before the read, so a slow read does not add to the measured
                // age.
                long now = System.currentTimeMillis();
                this.playlistFile.read(this, fileName);
                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
                    long age = now - this.playlistFile.timestamp;
                    // A max age of zero or less turns the age check off. With the one-day default
                    // of 86,400,000 ms, a file stamped two hours ago has an age of 7,200,000 and
                    // is FRESH; one stamped 25 hours ago is STALE, and a timestamp later than now
                    // gives a negative age, also STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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
     * Sends an ERROR broadcast carrying whatever status the caller set just before; the file name
     * and playlist id extras are added only when non-null, so receivers must treat them as
     * optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status, so they reflect the last job run by any instance;
     * EXPANDING counts as busy in both the loading and the saving check.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audio183479_PlaylistManager() {
        super("Audio183479_PlaylistManager");
    }

    /**
     * Lets callers hand in the playlist that EXPAND and SAVE will work on; only the reference is
     * stored, and a later load or expansion replaces it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Marks the loader cancelled only when the status is not SAVING, a loader exists, and it
        // is still loading or saving; a write in progress while the status reads SAVING is left to
        // finish.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistFile == null || (!this.playlistFile.isLoading() && !this.playlistFile.isSaving()))) {
            this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancels the expander only while it is preparing or expanding; a finished one is left as
        // is.
        if (!(this.expander == null || (!this.expander.isPreparing() && !this.expander.isExpanding()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports busy for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // An empty or absent file name fails before any loader is made; when the name was
                // null the error broadcast has no file name extra.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist loaded = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked before the result, so a playlist read just before a
                    // CANCEL is dropped and never becomes current.
                    if (this.cancelled || (this.playlistFile != null && this.playlistFile.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loaded != null) {
                        broadcastLoaded(loaded, fileName);
                    } else {
                        // Reached for a stale, missing or unreadable file; the STATUS extra tells
                        // receivers which case applies, since loadPlaylist set it.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(notLoadedIntent);
                    }
                }
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.EXPAND".equals(intent.getAction())) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so a later setCurrentPlaylist cannot swap the input
                // mid-expansion; playlistId is kept for the error broadcasts.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.playlistId;
                    int filesResId = intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME");
                    // Saves only when the caller asked for it and the name is not empty; a null
                    // name passes this test, and savePlaylist then turns it into ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.playlistId);
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist.playlistId, playlist.playlistName);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The new expander takes the source playlist's description,
                                // author, category and artwork, then expand takes the four
                                // resource arrays and build produces the new playlist.
                                Playlist.PlaylistExpander playlistExpander = this.expander;
                                playlistExpander.description = playlist.description;
                                playlistExpander.author = playlist.author;
                                playlistExpander.category = playlist.category;
                                playlistExpander.artwork = playlist.artwork;
                                expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that lands during expansion discards the result. If expansion
                    // yields nothing while cancelled, none of these branches runs, so neither the
                    // status nor any broadcast changes here.
                    if (expanded != null && (this.cancelled || this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expanded);
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, fileName);
                        }
                    } else if (!this.cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand; the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.SAVE".equals(intent.getAction())) {
                // savePlaylist sets SAVING again itself, or ERROR_SAVING when the playlist or the
                // name is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME"));
            } else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
        // worker is still busy with an earlier job; it marks the loader directly, cancels the
        // expander and stops the service.
        if (intent != null && "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, later reaching the empty branch in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastLoaded(Playlist playlist, String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending so a receiver calling getCurrentPlaylist gets this playlist; the
        // intent itself carries only the file name.
        currentPlaylist = playlist;
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Same ordering as the loaded broadcast: the playlist becomes current first, and the
        // intent carries only its id.
        currentPlaylist = playlist;
        intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
        sendBroadcast(intent);
    }

    /**
     * Wraps the playlist in a fresh loader stored in the field so CANCEL and onDestroy can reach
     * the write; SAVED is set before the SAVED broadcast, and any IOException becomes ERROR_SAVING
     * with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.playlistFile = new Playlist.PlaylistLoader(playlist);
        if (this.playlistFile != null) {
            try {
                this.playlistFile.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183479.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }
}
