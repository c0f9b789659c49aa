/*
 * Runs playlist work on an IntentService worker thread: the intent's action picks loading a
 * playlist file, expanding the current playlist from string-array resources, or saving it. Each
 * outcome is announced by a broadcast that carries the filename, playlist id or status name. A
 * cancel intent is caught in onStartCommand on the main thread, which sets a flag and cancels the
 * active loader or expander; onHandleIntent checks these after its long steps. The latest playlist
 * lives in a static field behind static accessors, and every status change is also written to
 * shared preferences so static helpers can report progress from any context.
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

public class Audio183478_PlaylistManager extends IntentService
{
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each loadPlaylist and savePlaylist call; onStartCommand and onDestroy cancel it
	 * by writing its state directly.
	 */
	private volatile Playlist.PlaylistLoader store;
	/**
	 * Created anew for each expand request and kept here so a cancel arriving on the main thread
	 * can reach it.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Latest status; setStatus mirrors it into preferences, and error and not-loaded broadcasts
	 * send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// The `currentPlaylist` field will always contain the most recently loaded playlist,
	// whether or not it has been expanded.
	private static Playlist currentPlaylist = null;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// ----- Constructor section -----
	public Audio183478_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audio183478_PlaylistManager");
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// ----- Public method section -----
	@Override
	public void onCreate ()
	{
		super.onCreate();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////

	// All the work is done on the IntentService's single worker thread.
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Without an intent there is no action to dispatch.
		if (intent == null)
		{
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			// LOADING is persisted before the read so readStatus reports it while the file is
			// being read.
			setStatus(PlaylistStatus.LOADING);
			Playlist playlist = null;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent; zero or a negative value turns the age
			// check off in loadPlaylist.
			long maxPlaylistAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			// A missing or empty filename is reported at once; broadcastError then omits the
			// filename extra when it is null.
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);				
			}
			else
			{
				playlist = loadPlaylist(filename, maxPlaylistAgeInMillisecs);
				// Cancellation can come from the flag, the loader, or an expander left over from
				// an earlier expand request.
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else 
				{
					// A null playlist means the read was stale, missing, failed or cancelled;
					// status then holds what loadPlaylist set, such as STALE or NOT_FOUND.
					if (playlist != null)
	                {
	                    if (playlist != null)
	                    {
	                        // At this point the playlist was loaded and hasn't been cancelled, so notify
	                        // the broadcast receiver.
	                        Intent broadcast = new Intent();
	                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The static field is set before sending so receivers that call
	                        // getCurrentPlaylist see the new playlist.
	                        currentPlaylist = playlist;
	                        broadcast.putExtra(EXTRA_FILENAME, filename);
	                        sendBroadcast(broadcast);	                        
	                    }
	                }
	                else
	                {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);	
	                }					
				}
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			// The static field is read once into a local so a setCurrentPlaylist during expansion
			// cannot change the source midway.
			Playlist current = currentPlaylist;
			Playlist playlist = null;
			String id = null;
			int filesResId = 0;
			int titlesResId = 0;
			int descriptionsResId = 0;
			int trackTypesResId = 0;
			boolean saveAfter = false;
			String filename = null;
			if (current != null)
			{
				id = current.playlistId;
				// Each id defaults to 0 when absent, so callers must supply all four array ids.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				if (!"".equals(filename))
				{
					saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);				
				}
				
				// A cancel that arrived before this point is reported without reading any
				// resources.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				}
				else
				{
					if (current != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// The new expander takes the id and name here, and the next lines copy
							// the remaining metadata from the current playlist.
							expander = new Playlist.PlaylistExpander(current.playlistId, current.playlistName);
							if (expander != null)
                            {
    							// The four parallel arrays are read from resources and handed to
    							// expand together.
    							String[] files = res.getStringArray(filesResId);
    							String[] titles = res.getStringArray(titlesResId);
    							String[] descriptions = res.getStringArray(descriptionsResId);
    							String[] trackTypes = res.getStringArray(trackTypesResId);
    							expander.description = current.description;
    							expander.artwork = current.artwork;
    							expander.category = current.category;
    							expander.source = current.source;
    							playlist = expander.expand(files, titles, descriptions, trackTypes)
    								.build();
                            }
						}
					}
				}
					
				// A cancel can arrive on the main thread during expand, so the flag and the expander
				// are checked again afterwards.
				if (playlist != null && (cancelled || expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError (null,  id);
				}
				else if (playlist != null)
				{
				    // currentPlaylist is replaced before the broadcast, as in the load branch, so
				    // receivers read the expanded playlist.
				    setStatus(PlaylistStatus.EXPANDED);
				    
                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                        sendBroadcast(broadcast);                         
                    }							
					
					// Saving runs after the expanded broadcast, moving status on to SAVING and
					// then SAVED or ERROR_SAVING.
					if (saveAfter)
					{
						savePlaylist(playlist, filename);
					}
				}
				else if (!cancelled)
				{
					// Expansion gave no playlist without any cancel, so it is reported as an error
					// with the playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError (null, id);						
				}						
			}
			else
			{
				// No playlist has been loaded yet, so there is nothing to expand and no id to
				// report.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError (null, null);				
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			// savePlaylist checks the playlist and filename itself and reports ERROR_SAVING if
			// either is missing.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, 
				intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action))
		{
            // Cancelling is handled in onStartCommand.
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while earlier work is still running instead of waiting behind it.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) 
			{
				cancelled = true;
				if (store != null)
				{
			        // Setting the state lets the loader see the cancel while it reads or writes.
			        store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;					
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels anything still loading or
				// expanding.
				stopSelf();
			}
		}
		// Every intent, cancel included, is still queued; the cancel reaches onHandleIntent only
		// as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		// A loader is left alone while SAVING so an in-progress write is not cut off.
		if (status != PlaylistStatus.SAVING && store != null)
		{
			if (store.isLoading() || store.isSaving())
			{
			    store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
			}
		}
		if (expander != null)
		{
			// Only an expander that is still preparing or expanding is cancelled; a finished one
			// is left as is.
			if (expander.isPreparing() || expander.isExpanding())
			{
				expander.cancel();
			}
		}
    	super.onDestroy();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// ----- Static section -----
	static final String ACTION_LOAD = 
		"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = 
	    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = 
	    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.action.CANCEL";	
	static final String ACTION_EXPAND = 
		"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.action.EXPAND";
	
    static final String EXTRA_FILES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_FILENAME = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.PlaylistManager.extra.STATUS";

	static final String BROADCAST_PLAYLIST_LOADED = 
		"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = 
        "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";	
	static final String BROADCAST_PLAYLIST_SAVED = 
	    "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = 
		"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR =
		"com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager.broadcast.ERROR";    
	
	/**
	 * The cast makes the product long: 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS = (long) 1000 * 60 * 60 * 24; 
	
	static final String PREFS_NAME = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.Audio183478.PlaylistManager";
	
	static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * Returns the most recently loaded or expanded playlist, or null before the first success.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Replaces the playlist that the next expand or save request will use.
	 */
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}
	
	/**
	 * These helpers read the persisted status rather than the instance field, so any component can
	 * query progress without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
    }	
	

	// Reads the status last persisted by the service from shared preferences.
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		// UNKNOWN is returned when nothing has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(PREFS_KEY_STATUS))
			{
				// Only setStatus writes this key, using enum names, so valueOf maps them back; a
				// stored name that is not an enum constant would make valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}	

	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// ----- Private method section -----
	private Playlist loadPlaylist (String filename, long maxPlaylistAgeInMillisecs)
	{
		Playlist p = null;

		// A fresh loader is kept in the field so a cancel from onStartCommand can reach it during
		// the read.
		store = new Playlist.PlaylistLoader();
		if (store != null)
		{
			try
			{
				// The time is taken before reading, so the time the read takes does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();
				store.read(this, filename);
				// A cancelled or failed read leaves p null and the status unchanged.
				if (store.isCancelled() || store.hasFailed())
				{
					// Nothing to load.
				}				
				else
				{
		            // For example, a timestamp 3,600,000 ms before now gives age 3,600,000, within
		            // a one-day limit of 86,400,000, so the playlist is FRESH; a timestamp in the
		            // future gives a negative age and is STALE.
		            long ageInMillisecs = (now - store.timestamp);
		            if (maxPlaylistAgeInMillisecs <= 0 
		            	|| (maxPlaylistAgeInMillisecs > 0 && ageInMillisecs >= 0 && ageInMillisecs <= maxPlaylistAgeInMillisecs))
					{
						p = store.toPlaylist(this);
			            setStatus(PlaylistStatus.FRESH);						
					}
					else
					{
			            setStatus(PlaylistStatus.STALE);
			        }					
				}				
			}
			catch (FileNotFoundException fnfe)
			{
	            // FileNotFoundException is a subclass of IOException, so it must be caught first
	            // to get its own status.
	            setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	private void savePlaylist (Playlist playlist, String filename)
	{
		// Invalid input is reported as an error broadcast instead of being written.
		if (playlist == null || filename == null || "".equals(filename))
		{
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The loader wraps the playlist for writing and is kept in the field, where onDestroy
		// leaves it alone while the status is SAVING.
		store = new Playlist.PlaylistLoader(playlist);
		if (store == null)
		{
            return;
		}
		try
		{
			store.write(this, filename);

			// At this point the playlist was successfully saved, so notify
			// the broadcast receiver.
			setStatus(PlaylistStatus.SAVED);

	        Intent broadcast = new Intent();
	        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
	        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcast.putExtra(EXTRA_FILENAME, filename);
	        sendBroadcast(broadcast);	                        

			// Returning here skips the error reporting below, which only an IOException reaches.
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	// The status is also persisted in shared preferences so that readStatus can report it.
	private void setStatus(PlaylistStatus status)
	{
	    // The field is set first so broadcasts sent after this call read the new status; commit
	    // writes synchronously, so readStatus sees the value right away.
	    this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
		    SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null)
		    {
		    	editor.putString(PREFS_KEY_STATUS, status.name());
		    	editor.commit();
		    }
		}		
	}	
	
	/**
	 * Every error broadcast carries the current status name; the filename and playlist id are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
		{
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
        sendBroadcast(intent);	        		
	}	
}
