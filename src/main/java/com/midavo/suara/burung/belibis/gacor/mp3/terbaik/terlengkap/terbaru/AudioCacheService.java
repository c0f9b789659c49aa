/*
 * An Android service that holds an audio cache map in memory and keeps it in step with download,
 * save and load work done by other services, re-announcing each outcome as an AudioCache
 * broadcast. Clients either send action intents, handled in onStartCommand, or bind and call the
 * AudioCache methods, which forward to the cache field while it is non-null. saveCache and
 * loadCache start AudioCacheSaver and AudioCacheLoader and record the file name in savingFile or
 * loadingFile. The matching receiver acts only on a result carrying that same name. requestCache
 * chains the two through pendingFile, and every item status change goes both to a STATUS_CHANGE
 * broadcast and to the optional client listener.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.CacheItem.CacheStatus;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache
{
	/**
	 * Name of the file whose contents were last loaded into cache. It is empty until the first
	 * LOADED result; requestCache treats empty as "nothing loaded", and onDestroy saves back to
	 * this name.
	 */
	private String loadedFileName = "";
	/**
	 * Name of the load now in flight. Loader results for any other name are ignored. It is null
	 * until onCreate sets it to an empty string.
	 */
	private String loadingFile;
	/**
	 * Name of the save now in flight. saveCache will not start a second save under the same name
	 * while this one is set, and the saver receiver ignores results for other names.
	 */
	private String savingFile;
	/**
	 * File asked for by requestCache that is waiting for the current save to finish. An empty
	 * string means no switch is pending.
	 */
	private String pendingFile = "";
	private boolean loading;
	private boolean saving;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Replaced as a whole by each loaded map and set to null in onDestroy, which is why every
	 * forwarding method checks it for null first.
	 */
	private AudioCache cache = new AudioCacheMap();
	/**
	 * Client listener, possibly null. Both forwarding listeners read it at each change, so setting
	 * it later also covers a map swapped in by a load.
	 */
	private StatusListener listener;
	private final Handler handler = new Handler();
	
	/**
	 * Handles the three outcomes of a save started by saveCache. Each outcome clears savingFile
	 * and then starts loading pendingFile if one is waiting, so a requested file switch goes ahead
	 * even when the save is cancelled or fails.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			final String action = intent.getAction();
			
			if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheSaver.broadcast.SAVED".equals(action))
			{ 
				String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

				// A result for an earlier or unrelated save is dropped, so a stale SAVED cannot
				// clear the state of the save that is running now.
				if ((filename != null) && (filename.equals(savingFile)))
				{
					Intent broadcast = new Intent();
					broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					savingFile = "";
					saving = false;
					
					//	We only load a file if there's been a file change request.
					
					if ((pendingFile != null) && (pendingFile.length() > 0))
					{
						// The pending name is passed before it is cleared. In the reverse order
						// loadCache would receive an empty string and ignore it.
						loadCache(pendingFile);
						pendingFile = "";
					}
				}
			}
			else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{
				String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

				if ((filename != null) && (filename.equals(savingFile)))
				{
					broadcastCancelled(filename);
					savingFile = "";
					saving = false;
					
					//	We only load a file if there's been a file change request.
					
					if ((pendingFile != null) && (pendingFile.length() > 0))
					{
						loadCache(pendingFile);
						pendingFile = "";
					}
				}
			}
			else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheSaver.broadcast.ERROR".equals(action))
			{
				String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

				if ((filename != null) && (filename.equals(savingFile)))
				{
					// Failed save: only the generic error broadcast is sent, with an empty FILE
					// and no message.
					broadcastError();
					savingFile = "";
					saving = false;
					
					//	We only load a file if there's been a file change request.
					
					if ((pendingFile != null) && (pendingFile.length() > 0))
					{
						loadCache(pendingFile);
						pendingFile = "";
					}
				}
			}			
		}
	}
	
	/**
	 * Handles the three outcomes of a load started by loadCache. Only LOADED changes
	 * loadedFileName and cache. Cancelled and failed loads leave the previous map in place and
	 * only clear the in-flight state.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		@SuppressWarnings("boxing")
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			final String action = intent.getAction();
			
			if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.LOADED".equals(action))
			{ 
				String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

				if ((filename != null) && (filename.equals(loadingFile)))
				{
					loadedFileName = filename;
					// The loaded map replaces the current one as a whole, so item statuses held
					// only in the old map are lost.
					cache = (AudioCacheMap)intent.getParcelableExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUDIO_CACHE");

					// If the file just loaded was also the pending one, the pending name is
					// cleared so that the end of a later save does not load it a second time.
					if (filename.equals(pendingFile))
					{
						pendingFile = "";
					}					
					// The new map has no listener, because the one attached in onCreate stays on
					// the old map. Without this, status changes on the loaded map would be neither
					// broadcast nor forwarded.
					cache.setStatusListener(new StatusListener()		
					{	
						@Override
						public void onStatusChanged(String itemID, CacheStatus newStatus)
						{
							broadcastStatus(itemID, newStatus);									// Broadcast local event.
					
							if (listener != null)
							{
								listener.onStatusChanged(itemID, newStatus);					// Forward the status change to the client's listener.
							}
						}
					});
					// LOADED is announced only after the listener is attached, so a client
					// reacting to it already gets status updates from the new map.
					Intent broadcast = new Intent();
					broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					loading = false;
					loadingFile = "";
				}
			}
			else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

				if ((filename != null) && (filename.equals(loadingFile)))
				{
					broadcastCancelled(filename);
					loading = false;
					loadingFile = "";
				}
			}
			else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.ERROR".equals(action))
			{
				String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

				if ((filename != null) && (filename.equals(loadingFile)))
				{
					broadcastError();
					loading = false;
					loadingFile = "";
				}
			}
		}
	}

	/**
	 * Mirrors FileDownloader progress into item statuses and re-announces it as AudioCache
	 * broadcasts. URIs not present in the cache are ignored in every branch.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			final String action = intent.getAction();
	
			if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.DOWNLOADING".equals(action))
			{
				String fromURI = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI");
				
				if ((fromURI != null) && (fromURI.length() > 0))
				{	
					if (cache.contains(fromURI))													// Item must be in cache, even if it was downloaded externally.
					{
						String toPath = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TO_PATH");
		 
						// setStatus fires the map listener, which sends STATUS_CHANGE. The
						// DOWNLOADING broadcast below is a separate event that also carries the
						// target path.
						cache.setStatus(fromURI, CacheStatus.DOWNLOADING);							// Cache status changes implicitly broadcast.
						Intent broadcast = new Intent();
						broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.DOWNLOADING");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", fromURI);
						broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TO_PATH", toPath);
						sendBroadcast(broadcast);
					}
				}				
			}
			// This starts a new if chain rather than continuing with else. Because an intent has a
			// single action, at most one branch still runs for each broadcast.
			if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.DOWNLOADED".equals(action))
			{
				String fromURI = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI");
				
				if ((fromURI != null) && (fromURI.length() > 0))
				{	
					if (cache.contains(fromURI))													// Item must be in cache, even if it was downloaded externally.
					{
						String toPath = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TO_PATH");
						
						// The item is marked available before its status becomes DOWNLOADED, so by
						// the time that status change is broadcast the item is already available.
						cache.setAvailable(fromURI, true);
						cache.setStatus(fromURI, CacheStatus.DOWNLOADED);							// Broadcast changes.
						
						// Autoplay is copied unchanged into the AudioCache broadcast and defaults
						// to false when the downloader left it out.
						boolean autoplay = intent.getBooleanExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY", false);
						
						Intent broadcast = new Intent();
						broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.DOWNLOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", fromURI);
						broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TO_PATH", toPath);
						broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY", autoplay);
						sendBroadcast(broadcast);
					}
				}
			}
			else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromURI = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI");
				
				if ((fromURI != null) && (fromURI.length() > 0))
				{	
					if (cache.contains(fromURI))													// Item must be in cache, even if it was downloaded externally.
					{
						// A cancelled download produces only the STATUS_CHANGE broadcast from the
						// map listener, with no AudioCache CANCELLED broadcast.
						cache.setStatus(fromURI, CacheStatus.CANCELLED);							// Cache status changes implicitly broadcast.
					}
				}
			}
			else if ("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromURI = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI");
				
				if ((fromURI != null) && (fromURI.length() > 0))
				{	
					if (cache.contains(fromURI))													// Item must be in cache, even if it was downloaded externally.
					{
						cache.setStatus(fromURI, CacheStatus.ERROR);
						
						String errorMsg = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE");
						
						// With a message, ERROR carries both the message and the URI in FILE.
						// Without one, broadcastError sends FILE as an empty string.
						if ((errorMsg != null) && (errorMsg.length() > 0))							// Got a specific error message.
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.ERROR");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE", errorMsg);
							broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILE", fromURI);
							sendBroadcast(broadcast);
						}
						else
						{
							broadcastError();														// Just do a generic "error" broadcast.
						}
					}
				}
			}
		}
	}
	
	/**
	 * Android creates services through a public no-argument constructor, so set-up is done in
	 * onCreate instead.
	 */
	public AudioCacheService()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// The binder is built from this instance, so bound clients call the AudioCache and
		// download methods directly.
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public void onCreate()
	{
		// The field initializer already supplies a map. This only replaces a null or
		// AudioCacheMap.EMPTY, so the listener is never attached to EMPTY.
		if ((cache == null) || (cache == AudioCacheMap.EMPTY))
		{
	        cache = new AudioCacheMap();
		}
		cache.setStatusListener(new StatusListener()
		{
			@Override
			public void onStatusChanged(String itemID, CacheStatus newStatus)
			{			
				broadcastStatus(itemID, newStatus);
		
				if (listener != null)
				{
					listener.onStatusChanged(itemID, newStatus);
				}
			}
		});		
		//	Register our broadcast receivers.
		
		if (downloaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.DOWNLOADED");
			
			filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new FileDownloaderReceiver();
			
			if (downloaderReceiver != null)
			{
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheSaver.broadcast.SAVED");
			
			filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheSaverReceiver();
			
			if (saverReceiver != null)
			{
				registerLocalReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.LOADED");
			
			filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			loaderReceiver = new AudioCacheLoaderReceiver();
			
			if (loaderReceiver != null)
			{
				registerLocalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}
	
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps do not reach it. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Receivers are unregistered first, so the SAVED result of the save started below is never
		// handled by this instance.
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// This runs after savingFile is reset to an empty string, so a save of the same name
		// cannot block it. It must also run before cache is set to null, because saveCache puts
		// the map into the intent. An empty loadedFileName skips saving.
		saveCache(loadedFileName);
		
		if (cache != null)
		{
			// Detaching the listener stops later status changes on the map from calling back into
			// the destroyed service.
			cache.setStatusListener(null);
		}
		cache = null;
	}
	
	@Override
	/**
	 * @return the desired functioning of the service if it is stopped in the middle of application execution.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//	Execute commands passed by Intent. 
		
		final String action = intent.getAction();
		
		// SAVE_CACHE and LOAD_CACHE fall back to a fixed file name when FILENAME is missing or
		// empty. SET_ITEM is accepted but does nothing, and unknown actions fall through to the
		// return. LOAD_CACHE calls loadCache directly, so, unlike requestCache, the current
		// contents are not saved first.
		if (action.equals("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.START"))
		{
			// Nothing to do; starting the service is enough.
		}
		else if (action.equals("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.SAVE_CACHE"))
		{
			String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

			if ((filename == null) || (filename.length() == 0))
			{
				filename = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru_cache.dat";
			}			
			saveCache(filename);
		}
		else if (action.equals("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.LOAD_CACHE"))
		{
			String filename = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME");

			if ((filename == null) || (filename.length() == 0))
			{
				filename = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru_cache.dat";
			}			
			loadCache(filename);
		}
		else if (action.equals("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.SET_ITEM"))
		{
			// Not handled.
		}
		else if (action.equals("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DOWNLOAD"))
		{
			final String fromURI = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI");
			// Both flags default to false when the intent lacks them.
			boolean overwrite = intent.getBooleanExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY", false);
			
			download(fromURI, overwrite, autoplay);
		}
		else if (action.equals("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.action.DELETE"))
		{
			String fromURI = intent.getStringExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI");
			
			// The boolean result is dropped. Callers learn the outcome only from the DELETED or
			// ERROR broadcast or from the status change.
			deleteItem(fromURI);
		}

		// If we get killed, don't restart automatically.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind, rather than onBind, when clients bind
		// again.
		return true;
	}

	private void saveCache(String filename)
	{
		// A save is skipped for an empty or null name, a null cache, or a name already being
		// saved. Example: with a.dat loaded, requestCache("b.dat") saves a.dat. A later
		// requestCache("c.dat") before SAVED arrives calls saveCache("a.dat") again, which is
		// skipped, but pendingFile is now c.dat, so c.dat is what loads.
		boolean filenameChange = (filename != null) && (filename.length() > 0) && (cache != null) && !filename.equals(savingFile); 
		
		if (filenameChange)
		{
			Intent intent = new Intent(this, AudioCacheSaver.class); 
			// The map travels to AudioCacheSaver as a Parcelable extra, so at run time cache must
			// be an AudioCacheMap or this cast throws.
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME", filename);
			saving = true;
			savingFile = filename;
			startService(intent);
		}		
	}

	final void loadCache(String filename)
	{
		// Same guard as saveCache, against loadingFile. The map is not sent, but a null cache
		// still blocks loading, so nothing loads after onDestroy.
		boolean filenameChange = (filename != null) && (filename.length() > 0) && (cache != null) && !filename.equals(loadingFile); 
		
		if (filenameChange)
		{
			Intent intent = new Intent(this, AudioCacheLoader.class); 
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME", filename);
			loading = true;
			loadingFile = filename;
			startService(intent);
			
			// A direct load of the pending file satisfies the pending request, so it is cleared
			// here.
			if (filename.equals(pendingFile))
			{
				pendingFile = "";
			}			
		}		
	}

	/**
	 * Shared by the cancel paths of both loads and saves, and filled in with the file name the
	 * receiver matched.
	 */
	final void broadcastCancelled(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.CANCELLED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
	
	// <AudioCache> Methods
	
	@Override
	public final void setProgress(String itemID, int newProgress)
	{
		// The setters forward to the current map and do nothing once onDestroy has cleared it.
		// Status changes made through them reach the listener attached in onCreate or by the
		// loader receiver.
		if (cache != null)
		{
			cache.setProgress(itemID, newProgress);
		}		
	}

	@Override
	public final void setProgress(String itemID, int newProgress, CacheStatus newStatus)
	{
		if (cache != null)
		{
			cache.setProgress(itemID, newProgress, newStatus);
		}		
	}
	
	@Override
	public final void setStatus(String itemID, CacheStatus newStatus)
	{
		if (cache != null)
		{
			cache.setStatus(itemID, newStatus);
		}		
	}
	
	@Override
	public final void setPath(String itemID, String path)
	{
		if (cache != null)
		{
			cache.setPath(itemID, path);
		}		
	}
	
	@Override
	public final void setAvailable(String itemID, boolean available)
	{
		if (cache != null)
		{
			cache.setAvailable(itemID, available);
		}		
	}
	
	// <FileDownloader> Methods.
	
	public final boolean download(String fromURI, boolean overwrite, boolean autoplay)
	{
		// Returns false for a null cache, an empty URI or storage that is not ready. True means
		// either that the file was already present or that the job was handed to FileDownloader,
		// not that the download succeeded.
		if ((cache == null) || (fromURI == null) || (fromURI.length() <= 0))
		{
			return false;
		}
		// Without overwrite, an item that is cached and whose file still exists is marked READY
		// and announced as ALREADY_IN_CACHE, and no download starts. If it is cached but the file
		// is gone from disk, a fresh download follows.
		if (!overwrite)
		{					
			if (cache.isCached(fromURI))
			{
				String toPath = cache.getPath(fromURI);
				File toFile = new File(toPath);
				
				if (toFile.exists())
				{		
					cache.setStatus(fromURI, CacheStatus.READY);
					
					Intent broadcast = new Intent();
					broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.ALREADY_IN_CACHE");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", fromURI);
					broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TO_PATH", toPath);
					broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY", autoplay);
					sendBroadcast(broadcast);
					
					return true;
				}
			}
		}
		if (CachePrefs.isStorageReady())
		{
			// QUEUED is set, and broadcast through the listener, before the target path is
			// created.
			cache.setStatus(fromURI, CacheStatus.QUEUED);									// Queue the item for download.
			
			String toDirPath = cache.getDirectory();
			new File(toDirPath).mkdirs();																	// This should work to recreate the cache dir if it was destroyed.
			// A new path is created and stored on the item for every download, even with
			// overwrite, and the intent reads it back through getPath.
			String toPath = cache.createPath(fromURI);
			cache.setPath(fromURI, toPath);
			
			// Start the file download with an Intent.
			
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", fromURI);
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TO_PATH", cache.getPath(fromURI));
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.AUTOPLAY", autoplay);
			intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.OVERWRITE", overwrite);
			ArrayList<String> mimes = new ArrayList<String>();
			mimes.add("text/html");
			intent.putStringArrayListExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.UNACCEPTABLE_MIME_TYPES", mimes);
			
			startService(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * Tell the FileDownloader to abort the transfer.
	 */
	public final void cancelDownload(String fromURI)
	{
		// A CANCEL intent is sent only for an item in DOWNLOADING. For QUEUED or any other status
		// the call has no effect. The item's status changes only when FileDownloader's CANCELLED
		// broadcast comes back through the downloader receiver.
		if ((cache != null) && (fromURI != null) && (fromURI.length() > 0))
		{
			CacheItem.CacheStatus status = cache.getStatus(fromURI);
			
			if (status != CacheStatus.QUEUED)
			{
				if (status == CacheStatus.DOWNLOADING)
				{
					Intent intent = new Intent("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", fromURI);
					startService(intent);
				}
			}
		}	
	}
	
	/**
	 * Returns true as soon as the item is cached and storage is ready, before any deletion
	 * finishes. The real outcome arrives later as a DELETED or ERROR broadcast. Returns false for
	 * a null cache, an empty URI, storage not ready, or an uncached item.
	 */
	public final boolean deleteItem(final String fromURI)
	{
		boolean result = false;
		
		if ((cache != null) && (fromURI != null) && (fromURI.length() > 0) && (CachePrefs.isStorageReady() == true))
		{
			if (cache.isCached(fromURI))
			{
				result = true;
				final String path = cache.getPath(fromURI);
				
				// An item with no recorded path still yields true, but nothing is changed.
				if ((path != null) && (path.length() > 0))
				{
					File file = new File(path);
					
					if (file.exists())
					{
						// FileDeleteTask runs the deletion and reports back through onDeleted. A
						// failure sends ERROR with a localized message naming the path, and the
						// item's availability is left unchanged.
						FileDeleteTask deleter = new FileDeleteTask(new DeleteCallback()
						{
							@Override
							public void onDeleted(boolean success)
							{
								if (success)
								{
									// The entry stays in the cache, marked unavailable and READY,
									// so it can be downloaded again; after onDestroy these do nothing.
									setAvailable(fromURI, false);
									setStatus(fromURI, CacheStatus.READY);
									
									Intent broadcast = new Intent();
									broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.DELETED");
									broadcast.addCategory(Intent.CATEGORY_DEFAULT);
									broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FROM_URI", fromURI);
									broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.TO_PATH", path);
									sendBroadcast(broadcast);
								}
								else
								{
									String errorMsg = getString(R.string.unable_to_delete_file, path);
									
									Intent broadcast = new Intent();
									broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.ERROR");
									broadcast.addCategory(Intent.CATEGORY_DEFAULT);
									broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE", errorMsg);
									broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILE", fromURI);
									sendBroadcast(broadcast);
								}
							}
						});
						
						deleter.execute(path);
					}
					else 
					{
						// A file that is already gone is only marked unavailable and READY, with
						// no DELETED broadcast beyond the status change.
						cache.setAvailable(fromURI, false);
						cache.setStatus(fromURI, CacheStatus.READY);
					}
				}
			}
		}
		return result;
	}
	
	// <AudioCache> Methods.
	
	@Override
	public final String getDirectory()
	{
		// The read methods return neutral values once cache is null: an empty string, false,
		// CacheStatus.NONE or CacheItem.empty().
		return (cache != null) ? cache.getDirectory() : "";
	}
	
	/**
	 * Sets a listener for status changes.
	 */
	@Override
	public final void setStatusListener(StatusListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Switches the service to another cache file, and filename must be non-null. If nothing is
	 * loaded, the file is loaded at once. If a different file is loaded, it is saved first and the
	 * new name waits in pendingFile for the saver receiver. Requesting the file already loaded
	 * cancels any pending switch: a.dat loaded, request b.dat, then a.dat again before SAVED, and
	 * the save ends with no load.
	 */
	public final void requestCache(String filename)
	{
		if (filename.length() > 0)
		{
			if ((loadedFileName == null) || (loadedFileName.length() == 0))
			{
				loadCache(filename);
			}
			else if (!filename.equals(loadedFileName))
			{
				pendingFile = filename;
				
				saveCache(loadedFileName);														// The pending file is loaded once saving finishes.
			}
			else
			{
				pendingFile = "";
			}
		}
	}
	
	@Override
	public final boolean contains(String fromURI)
	{
		return (cache != null) ? cache.contains(fromURI) : false;
	}
	
	@Override
	public final boolean isCached(String fromURI)
	{
		return (cache != null) ? cache.isCached(fromURI) : false;
	}
	
	@Override
	public final CacheStatus getStatus(String fromURI)
	{
		return (cache != null) ? cache.getStatus(fromURI) : CacheStatus.NONE;
	}

	@Override
	public final CacheItem getItem(String fromURI)
	{
		return (cache != null) ? cache.getItem(fromURI) : CacheItem.empty();
	}
	
	@Override
	public final String getPath(String fromURI)
	{
		return (cache != null) ? cache.getPath(fromURI) : ""; 
	}

	@Override
	public final String getFileName(String fromURI)
	{
		return (cache != null) ? cache.getFileName(fromURI) : ""; 
	}

	@Override
	public final String createPath(String fromURI)
	{
		return cache != null ? cache.createPath(fromURI) : "";
	}
	
	/**
	 * The status is sent as its enum name string, and FILE carries the item id, which is the URI
	 * for download items.
	 */
	final void broadcastStatus(String itemID, CacheStatus newStatus)
	{
		Intent broadcast = new Intent();
		
		broadcast.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.STATUS_CHANGE");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.STATUS", newStatus.name());
		broadcast.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILE", itemID);
		sendBroadcast(broadcast);
	}

	/**
	 * Generic error: FILE is empty and there is no ERROR_MESSAGE, unlike the specific download and
	 * delete errors, which carry both.
	 */
	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.FILE", "");
		sendBroadcast(intent);
	}
}
