/*
 * Runs playlist work (load from a file, expand, save) on the IntentService worker thread and keeps
 * the result in a static field shared by the whole process. Each outcome is reported by a
 * broadcast. Progress is written to private SharedPreferences under the key STATUS, so other
 * components can check it through the static readers without binding. A cancel intent is handled
 * in onStartCommand on the main thread, so it can flag the running loader or expander while
 * onHandleIntent is still busy. Expanding needs a current playlist already set by a load or by
 * setCurrentPlaylist.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio183470_PlaylistManager extends IntentService {

	/**
	 * Intent actions handled by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand
	 * instead.
	 */
	public final static String ACTION_EXPAND = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.action.EXPAND";
	public final static String ACTION_LOAD = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.action.LOAD";
	public final static String ACTION_SAVE = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.action.SAVE";
	public final static String ACTION_CANCEL = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcast actions sent with CATEGORY_DEFAULT, so receivers must filter on these actions.
	 */
	public final static String BRCAST_PLAYLIST_LOADED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BRCAST_PLAYLIST_NOT_LOADED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BRCAST_PLAYLIST_EXPANDED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String BRCAST_PLAYLIST_SAVED = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String BRCAST_ERROR = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager.broadcast.ERROR";
	
	public final static String EXTRA_FILENAME = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_PLAYLIST_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_STATUS = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS";
	/**
	 * When this extra is absent, loading uses 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one
	 * day.
	 */
	public final static String EXTRA_MAX_AGE_MILLISECS = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_FILES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Name of the preference file shared by saveStatus, which writes it, and the static
	 * readStatus, which reads it.
	 */
	private final static String PREFS_NAME = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183470.PlaylistManager";

	/**
	 * Static so the playlist outlives a stopped service instance; load and expand replace it, and
	 * save and expand read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent and checked after loading and expanding.
	 */
	private volatile boolean cancelled;
	
	public Audio183470_PlaylistManager() {
		super("Audio183470_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
        return currentPlaylist;
	}

	/**
	 * Loads a given saved playlist.
	 * 
	 * @param filename
	 * @param maxAge filemtime must be no older than current time minus this
	 * @return Loaded playlist, if successful; null if no file found, error, or out of date.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist;
		long now;
		long age;
		
		playlist = null;
		// Kept in the field so a cancel or onDestroy can mark this loader cancelled while it
		// reads.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Time is taken before the read; with maxAge 86,400,000 and a timestamp 90,000,000
				// ms before now, the age exceeds maxAge, so the status becomes STALE and null is
				// returned; a future timestamp (age < 0) is also stale, and maxAge <= 0 turns the
				// check off.
				now = System.currentTimeMillis();
				loader.read(this, filename);
				// On cancel or failure without an exception, no status is written and null is
				// returned, so the caller's LOADING status remains.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					age = now - loader.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						saveStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.toPlaylist(this);
						saveStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass; in the
				// reverse order this branch could not be reached.
				saveStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				saveStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when the key is missing; stored values come from name() in saveStatus, so
	 * valueOf maps them back to the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxt) {
		SharedPreferences settings;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
        settings = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
    		status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist and broadcasts SAVED; a null playlist, a null or empty filename, or an
	 * IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		Intent broadcast;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			saveStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				saveStatus(PlaylistStatus.SAVED);
				broadcast = new Intent();
				broadcast.setAction(BRCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcast);
				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		saveStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void saveStatus(PlaylistStatus status) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		
		// The field is set first because broadcasts read status.name(); commit writes
		// synchronously, so a readStatus right after sees the new value.
		this.status = status;
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
		        editor.putString("STATUS", status.name());
		        editor.commit();
			}
        }
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast;
		
		broadcast = new Intent();
		broadcast.setAction(BRCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the last saved status, so callers must call saveStatus before this to say which
		// failure occurred.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		// These checks read the persisted status, so they answer even when no service instance is
		// running.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status;
		
		status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status;
		
		status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A loader that is saving is not cancelled, so a write in progress is allowed to finish; a
		// loading loader and a busy expander are stopped.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPreparing() || expander.isExpanding())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		Resources r;
		int filesResId;
		int titlesResId;
		int descsResId;
		int typesResId;
		String[] files;
		String[] titles;
		String[] descriptions;
		String[] types;
		Playlist oldPlaylist;
		String oldPlaylistId;
		Playlist newPlaylist;
		String filename;
		long maxAge;
		boolean saveAfterExpanding;
		Intent broadcast;
		
		if (intent != null) {
			action = intent.getAction();
			
			// Intents arrive here one at a time on the worker thread.
			if (ACTION_LOAD.equals(action)) {
				saveStatus(PlaylistStatus.LOADING);
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				if (filename != null && !"".equals(filename)) {
					newPlaylist = loadPlaylist(filename, maxAge);
					// Any of the three cancel signals makes the result count as cancelled, even if
					// a playlist was read.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						saveStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								broadcast = new Intent();
								broadcast.setAction(BRCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The static field is replaced before the broadcast, so receivers
								// calling getCurrentPlaylist get the new playlist.
								currentPlaylist = newPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}
						} else {
							// The status extra tells receivers why: NOT_FOUND, STALE,
							// ERROR_LOADING, or LOADING when the loader failed or was cancelled
							// without an exception.
							broadcast = new Intent();
							broadcast.setAction(BRCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
				} else {
					saveStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				saveStatus(PlaylistStatus.EXPANDING);
				// Expansion works from whatever playlist the last load, expand or
				// setCurrentPlaylist left behind.
				oldPlaylist = currentPlaylist;
				newPlaylist = null;
				if (oldPlaylist != null) {
					oldPlaylistId = oldPlaylist.playlistId;
					// A missing resource id arrives as 0.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving; a null filename still reads the flag,
					// and savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename))
							? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
							: false;
							
					if (cancelled) {
						saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.playlistId);
					} else if (oldPlaylist != null) {
						r = getResources();
						if (r != null) {
							// The expander takes the old id and name, and the four metadata fields
							// are copied next, so the expanded playlist keeps them.
							expander = new Playlist.PlaylistExpander(oldPlaylist.playlistId, oldPlaylist.playlistName);
							if (expander != null) {
								files = r.getStringArray(filesResId);
								titles = r.getStringArray(titlesResId);
								descriptions = r.getStringArray(descsResId);
								types = r.getStringArray(typesResId);
								expander.creator = oldPlaylist.creator;
								expander.info = oldPlaylist.info;
								expander.annotation = oldPlaylist.annotation;
								expander.image = oldPlaylist.image;
								newPlaylist = expander.expand(files, titles, descriptions, types).build();
							}
						}
					}
					// Cancellation is only reported when expansion produced a playlist; if it
					// produced nothing while cancelled is set, no status or broadcast follows.
					if (newPlaylist != null && (cancelled || expander.isCancelled())) {
						saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (newPlaylist != null) {
						saveStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							broadcast = new Intent();
							broadcast.setAction(BRCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so receivers see the expanded playlist.
							currentPlaylist = newPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.playlistId);
							sendBroadcast(broadcast);
						}
						// Saving runs on the same worker thread after the EXPANDED broadcast, so
						// SAVED or an error comes as a later broadcast.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else if (!cancelled) {
						saveStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					saveStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the filename checks, so isSavingOrExpanding reports true
				// even for a request that will fail.
				saveStatus(PlaylistStatus.SAVING);
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// do nothing here
				
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect at once
	 * instead of waiting behind queued work. The intent still goes to super and reaches
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
