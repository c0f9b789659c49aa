/*
 * Loads, expands and saves one shared static Playlist in response to LOAD, EXPAND, SAVE and CANCEL
 * intents. LOAD, EXPAND and SAVE each record their progress through setStatus, which updates the
 * volatile status field and the shared-preference copy together, and then report the outcome as a
 * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR broadcast.
 * CANCEL is handled in onStartCommand before the intent is queued: it sets the cancelled flag and
 * cancels the current loader or expander. onHandleIntent checks those flags only after the work
 * returns. EXPAND and SAVE both work on whatever currentPlaylist holds, so it must be filled by a
 * LOAD or by setCurrentPlaylist first.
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

/**
 * IntentService runs onHandleIntent one intent at a time on a worker thread. Status is also
 * written to shared preferences so other components can read it through readStatus without a
 * reference to this service.
 */
public class Audio183474_PlaylistManager extends IntentService {

	/**
	 * readStatus returns this value when no status has been stored yet.
	 */
	private final static PlaylistStatus         DEFAULT_PLAYLIST_STATUS = PlaylistStatus.UNKNOWN;
	private final static String                 PLAYLIST_PREFS          = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager";
	private final static String                 STATUS_PREF_KEY         = "STATUS";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms. This is the LOAD age limit used when the intent carries
	 * no MAX_AGE_MILLISECS extra.
	 */
	private final static long                   ONE_DAY_MILLIS          = 1000 * 60 * 60 * 24;

	/**
	 * Static, so it outlives a single service instance and getCurrentPlaylist can reach it without
	 * a service reference. It is replaced after a successful load or expansion.
	 */
	private static Playlist                     currentPlaylist         = null;

	/**
	 * These fields are written on the worker thread and read by onStartCommand and onDestroy on
	 * the main thread, hence volatile. playlistFile is replaced on every load and every save.
	 */
	private volatile Playlist.PlaylistLoader      playlistFile            = null;
	private volatile Playlist.PlaylistExpander  expander                = null;
	/**
	 * Set only by a CANCEL intent in onStartCommand.
	 */
	private volatile boolean 					cancelled 				= false;
	private volatile PlaylistStatus             status                  = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Turns the name stored by setStatus back into the enum. If the preferences or the key are
	 * missing, the result is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus the_status = DEFAULT_PLAYLIST_STATUS;

		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_PREF_KEY)) {
				String statusName = prefs.getString(STATUS_PREF_KEY, DEFAULT_PLAYLIST_STATUS.name());
				the_status = PlaylistStatus.valueOf(statusName);
			}
		}
		return the_status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts here as well, because an EXPAND with SAVE_AFTER_EXPANDING moves on to a
	 * save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audio183474_PlaylistManager() {
		super("Audio183474_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The loader is not marked cancelled while status is SAVING. Outside a save, it is
		// cancelled only if it is still loading or saving.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isLoading() || playlistFile.isSaving()) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPreparing() || expander.isExpanding()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME");
				// A max age of zero or less turns off the staleness check in loadPlaylist.
				long maxAgeMillis = intent.getLongExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", ONE_DAY_MILLIS);
				// A null or empty name gives ERROR_LOADING. The ERROR broadcast carries a FILENAME
				// extra only when the name is empty rather than null.
				if (fileName != null && !"".equals(fileName)) {
					Playlist the_playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation is checked only after loadPlaylist returns. A playlist that was
					// read before CANCEL arrived is discarded and reported as CANCELLED_LOADING.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (the_playlist != null) {
						if (the_playlist != null) {
							Intent playlistIntent = new Intent();
							playlistIntent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is assigned before the broadcast, so a receiver that
							// calls getCurrentPlaylist sees the new playlist. The status stays
							// FRESH as loadPlaylist set it.
							currentPlaylist = the_playlist;
							playlistIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(playlistIntent);
						}
					} else {
						Intent errorIntent = new Intent();
						errorIntent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING if the load was cancelled or failed.
						errorIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS", status.name());
						errorIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);

						sendBroadcast(errorIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The local copy keeps the source fixed even if currentPlaylist is reassigned
				// during the expansion.
				Playlist into_playlist = currentPlaylist;
				if (into_playlist != null) {
					String id = into_playlist.playlistId;
					int filesId =				intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId =				intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId =		intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId =			intent.getIntExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName =			intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME");
					// A save is requested only if SAVE_AFTER_EXPANDING is true and FILENAME is not
					// an empty string. A null name passes this test, but savePlaylist then rejects
					// it and reports ERROR_SAVING.
					boolean save_after_expand =	(!"".equals(fileName)) && intent.getBooleanExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist the_playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError ( null, into_playlist.playlistId );
					} else if (into_playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(into_playlist.playlistId, into_playlist.playlistName);
							if (expander != null) {
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);

								Playlist.PlaylistExpander builder = expander;

								// The metadata is copied from the source so that the expanded
								// playlist keeps its lastModified, version, author and expiry.
								builder.lastModified = into_playlist.lastModified;
								builder.version = into_playlist.version;
								builder.author = into_playlist.author;
								builder.expiry = into_playlist.expiry;

								// The four arrays come from the resource ids in the intent. Each
								// id defaults to 0 when its extra is absent.
								the_playlist = builder.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is reported only when the expansion produced a playlist. If no
					// playlist was built and cancelled is set, none of the branches below sends a
					// broadcast.
					if (the_playlist != null && (cancelled || expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError( null, id );
					} else if (the_playlist != null) {
						// EXPANDED is set before the broadcast. A following save then moves the
						// status to SAVING and then to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						if (the_playlist != null) {
							Intent playlistIntent = new Intent();
							playlistIntent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = the_playlist;
							playlistIntent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.PLAYLIST_ID", the_playlist.playlistId);
							sendBroadcast(playlistIntent);
						}

						if (save_after_expand) {
							savePlaylist(the_playlist, fileName);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError( null, id );
					}
				} else {
					// With no current playlist, the ERROR broadcast carries neither a file name
					// nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError( null, null );
				}
			} else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME");
				// A null currentPlaylist ends in ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, fileName);
			} else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.CANCEL".equals(action)) {
				// do nothing - handled in onStartCommand
			}
		}
	}

	/**
	 * The result is non-null only when the read neither fails nor is cancelled and the file's
	 * timestamp falls within maxAgeMillis. Otherwise the method returns null and leaves STALE,
	 * NOT_FOUND, ERROR_LOADING or the caller's LOADING as the status.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist the_playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The current time is taken before the read, so the time the read takes does not
				// count toward the file's age.
				long now = System.currentTimeMillis();
				playlistFile.read(this, fileName);
				if (!(playlistFile.isCancelled() || playlistFile.hasFailed())) {
					long ageMillis = now - playlistFile.timestamp;
					// Example: with the one-day limit of 86,400,000 and a timestamp 90,000,000 ms
					// before now, the age exceeds the limit and the file is STALE. A timestamp
					// later than now gives a negative age, which is also STALE.
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						the_playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return the_playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist, a null name or an empty name skips straight to ERROR_SAVING. An
		// IOException during the write also falls through to it. Only a successful write returns
		// early.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);

			// playlistFile now holds the writer, so a later CANCEL or onDestroy acts on this save.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(intent);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * The field is set first, so broadcasts built in this thread report the new value even if the
	 * preference write does not happen.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE);
		if (prefs != null ) {
			SharedPreferences.Editor prefs_editor = prefs.edit();

			if (prefs_editor != null) {
				prefs_editor.putString(STATUS_PREF_KEY, status.name());
				// commit writes synchronously, so a readStatus call made right after sees the new
				// value.
				prefs_editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra reads the current field, so callers set the status before calling this. The
	 * FILENAME and PLAYLIST_ID extras are added only when their argument is non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent message = new Intent();
		message.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.broadcast.ERROR");
		message.addCategory(Intent.CATEGORY_DEFAULT);
		message.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			message.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			message.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(message);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread while onHandleIntent may still be working, so
			// cancelling here affects the load or expansion already in progress.
			if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183474.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
