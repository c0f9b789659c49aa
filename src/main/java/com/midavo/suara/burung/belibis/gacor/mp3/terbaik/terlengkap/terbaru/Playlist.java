package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its current track, its play order (shuffled or not) and its
 * repeat mode. The service plays the same object the screen shows.
 */
public class Playlist
{
	public enum ShuffleMode
	{
		SEQUENTIAL,
		SHUFFLE
	}

	public enum RepeatMode
	{
		OFF,
		ONE_TRACK,
		ALL_TRACKS
	}

	/** How the playlist came to be; carried with it and saved. */
	public enum LoadMode
	{
		AUTOMATIC
	}

	/** MANUAL is a user's next; AUTOMATIC is the end of a track, where ONE_TRACK repeats it. */
	public enum AdvanceReason
	{
		MANUAL,
		AUTOMATIC
	}

	private static Random random;

	public String playlistId;
	public String playlistName;
	public String description;
	public String version;
	public String author;
	public String created;
	public String creator;
	public String info;
	public String annotation;
	public String image;
	public String lastModified;
	public String expiry;
	public String artwork;
	public String category;
	public String source;
	/** The asset sub-folder that holds the asset tracks. */
	public String audioFolder;
	public String ownerClassName;
	public LoadMode loadMode = LoadMode.AUTOMATIC;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/** The shuffled play order: item indices. Used while shuffleMode is SHUFFLE. */
	private int[] order = new int[0];
	private int currentIndex = -1;

	/**
	 * Sets up the shared random source that shuffle draws from.
	 */
	public static synchronized void ensureInitialized()
	{
		if (random == null)
			random = new Random();
	}

	/**
	 * True when the arrays name a track that has to be expanded (a remote .m3u or .pls list),
	 * which needs the network and so runs in the playlist manager.
	 */
	public static boolean isExpandable(Context context, int trackTypesArrayId, int trackFilesArrayId)
	{
		Resources res = context.getResources();
		String[] types = res.getStringArray(trackTypesArrayId);
		String[] files = res.getStringArray(trackFilesArrayId);
		for (int i = 0; i < files.length; i++)
		{
			String type = i < types.length ? types[i] : null;
			if (AudioItem.TrackType.fromName(type, files[i]) == AudioItem.TrackType.PLAYLIST)
				return true;
		}
		return false;
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	/** Null for an index outside the list. */
	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getItemUri(int index)
	{
		AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	/** An index outside the list is ignored. */
	public void setCurrentIndex(int index)
	{
		if (isValidIndex(index))
			currentIndex = index;
	}

	public boolean isCurrentIndex(int index)
	{
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).isSameTrack(item))
				return i;
		}
		return -1;
	}

	public int indexOfUri(String uri)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (uri != null && uri.equals(items.get(i).uri))
				return i;
		}
		return -1;
	}

	/** The same list: the same playlist id (its asset path). */
	public boolean isSamePlaylist(Playlist other)
	{
		return other != null && (other == this || (playlistId != null && playlistId.equals(other.playlistId)));
	}

	/** The very same object. */
	public boolean isIdentical(Object other)
	{
		return other == this;
	}

	/** Both would play their tracks in the same order. */
	public boolean sharesOrderWith(Playlist other)
	{
		if (other == this)
			return true;
		if (other == null || other.shuffleMode != shuffleMode || other.size() != size())
			return false;
		for (int pos = 0; pos < size(); pos++)
		{
			if (itemAt(pos) != other.itemAt(pos))
				return false;
		}
		return true;
	}

	/**
	 * Draws a new play order. The current track comes first, so the others follow it.
	 */
	public void shuffle()
	{
		ensureInitialized();
		int n = items.size();
		order = new int[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		for (int i = n - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
		if (isValidIndex(currentIndex))
		{
			int pos = positionOf(currentIndex);
			order[pos] = order[0];
			order[0] = currentIndex;
		}
	}

	/** The item index at a position of the play order. */
	private int itemAt(int position)
	{
		return (shuffleMode == ShuffleMode.SHUFFLE && order.length == items.size()) ? order[position] : position;
	}

	private int positionOf(int index)
	{
		for (int pos = 0; pos < items.size(); pos++)
		{
			if (itemAt(pos) == index)
				return pos;
		}
		return -1;
	}

	/**
	 * Moves to the next track of the play order. With no current track that is the first one. At
	 * the end it wraps only with ALL_TRACKS; ONE_TRACK keeps the track at its automatic end.
	 * Returns false when there is no next track (the cursor stays).
	 */
	public boolean next(AdvanceReason reason)
	{
		if (items.isEmpty())
			return false;
		if (!isValidIndex(currentIndex))
		{
			currentIndex = itemAt(0);
			return true;
		}
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK)
			return true;
		int pos = positionOf(currentIndex) + 1;
		if (pos >= items.size())
		{
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			pos = 0;
		}
		currentIndex = itemAt(pos);
		return true;
	}

	/**
	 * Moves to the previous track of the play order; from the first one it wraps only with
	 * ALL_TRACKS. Returns false when there is none.
	 */
	public boolean previous()
	{
		if (items.isEmpty())
			return false;
		if (!isValidIndex(currentIndex))
		{
			currentIndex = itemAt(0);
			return true;
		}
		int pos = positionOf(currentIndex) - 1;
		if (pos < 0)
		{
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			pos = items.size() - 1;
		}
		currentIndex = itemAt(pos);
		return true;
	}

	/**
	 * Builds a playlist from a screen's four parallel resource arrays and its asset path
	 * ("<asset folder>/<playlist name>"), or, in the playlist manager, from a playlist's id and
	 * name. Expanding replaces each playlist-type entry by the tracks of the remote list it
	 * names; it can be cancelled from another thread.
	 */
	public static class PlaylistExpander
	{
		public String assetPath;
		public LoadMode loadMode = LoadMode.AUTOMATIC;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public String ownerClassName;
		public String description;
		public String version;
		public String author;
		public String created;
		public String creator;
		public String info;
		public String annotation;
		public String image;
		public String lastModified;
		public String expiry;
		public String artwork;
		public String category;
		public String source;

		private String playlistName;
		private final List<AudioItem> items = new ArrayList<AudioItem>();
		private volatile boolean cancelled;
		private volatile boolean expanding;
		private volatile boolean done;

		public PlaylistExpander(Context context)
		{
		}

		public PlaylistExpander(String playlistId, String playlistName)
		{
			this.assetPath = playlistId;
			this.playlistName = playlistName;
		}

		public PlaylistExpander fromResources(Context context, int filesArrayId, int titlesArrayId,
				int descriptionsArrayId, int typesArrayId)
		{
			Resources res = context.getResources();
			return expand(res.getStringArray(filesArrayId), res.getStringArray(titlesArrayId),
					res.getStringArray(descriptionsArrayId), res.getStringArray(typesArrayId));
		}

		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
		{
			expanding = true;
			try
			{
				for (int i = 0; i < files.length && !cancelled; i++)
				{
					String title = i < titles.length ? titles[i] : "";
					String desc = i < descriptions.length ? descriptions[i] : "";
					AudioItem.TrackType type = AudioItem.TrackType.fromName(i < trackTypes.length ? trackTypes[i] : null, files[i]);
					if (type == AudioItem.TrackType.PLAYLIST)
					{
						List<String> uris = readRemoteList(files[i]);
						for (int n = 0; n < uris.size(); n++)
						{
							String t = uris.size() > 1 ? title + " " + (n + 1) : title;
							items.add(new AudioItem(t, desc, uris.get(n), AudioItem.TrackType.fromName(null, uris.get(n))));
						}
					}
					else
					{
						items.add(new AudioItem(title, desc, files[i], type));
					}
				}
			}
			finally
			{
				expanding = false;
				done = true;
			}
			return this;
		}

		/** The entries of an .m3u (one uri a line) or .pls (FileN=uri) list; none if unreachable. */
		private List<String> readRemoteList(String url)
		{
			List<String> uris = new ArrayList<String>();
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
				try
				{
					String line;
					while ((line = reader.readLine()) != null && !cancelled)
					{
						line = line.trim();
						if (line.toLowerCase().startsWith("file") && line.indexOf('=') > 0)
							uris.add(line.substring(line.indexOf('=') + 1).trim());
						else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && line.indexOf('=') < 0)
							uris.add(line);
					}
				}
				finally
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return uris;
		}

		public Playlist build()
		{
			Playlist p = new Playlist();
			p.playlistId = assetPath;
			p.playlistName = playlistName;
			if (assetPath != null && assetPath.lastIndexOf('/') > 0)
				p.audioFolder = assetPath.substring(0, assetPath.lastIndexOf('/'));
			p.loadMode = loadMode;
			p.shuffleMode = shuffleMode;
			p.repeatMode = repeatMode;
			p.ownerClassName = ownerClassName;
			p.description = description;
			p.version = version;
			p.author = author;
			p.created = created;
			p.creator = creator;
			p.info = info;
			p.annotation = annotation;
			p.image = image;
			p.lastModified = lastModified;
			p.expiry = expiry;
			p.artwork = artwork;
			p.category = category;
			p.source = source;
			p.items.addAll(items);
			if (shuffleMode == ShuffleMode.SHUFFLE)
				p.shuffle();
			return p;
		}

		/** Made and not yet expanding. */
		public boolean isPreparing()
		{
			return !expanding && !done && !cancelled;
		}

		public boolean isExpanding()
		{
			return expanding;
		}

		public void cancel()
		{
			cancelled = true;
		}

		public boolean isCancelled()
		{
			return cancelled;
		}
	}

	/**
	 * Writes a playlist as JSON to a file in the app's private storage and reads it back, with the
	 * time it was saved (the file's modification time). Setting state to CANCELLED from another
	 * thread stops a read.
	 */
	public static class PlaylistLoader
	{
		public enum LoaderState
		{
			IDLE,
			LOADING,
			LOADED,
			SAVING,
			SAVED,
			FAILED,
			CANCELLED
		}

		private static final String[] METADATA = { "description", "version", "author", "created", "creator", "info",
				"annotation", "image", "lastModified", "expiry", "artwork", "category", "source" };

		public volatile LoaderState state = LoaderState.IDLE;
		/** When the read file was saved, in milliseconds since the epoch. */
		public long timestamp;

		private Playlist playlist;
		private JSONObject json;

		public PlaylistLoader()
		{
		}

		public PlaylistLoader(Playlist playlist)
		{
			this.playlist = playlist;
		}

		public boolean isLoading()
		{
			return state == LoaderState.LOADING;
		}

		public boolean isSaving()
		{
			return state == LoaderState.SAVING;
		}

		public boolean isCancelled()
		{
			return state == LoaderState.CANCELLED;
		}

		public boolean hasFailed()
		{
			return state == LoaderState.FAILED;
		}

		/**
		 * Reads the file; FileNotFoundException when there is none.
		 */
		public void read(Context context, String filename) throws IOException
		{
			state = LoaderState.LOADING;
			try
			{
				File file = context.getFileStreamPath(filename);
				InputStream in = context.openFileInput(filename);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try
				{
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0 && state != LoaderState.CANCELLED)
						bytes.write(buffer, 0, n);
				}
				finally
				{
					in.close();
				}
				if (state == LoaderState.CANCELLED)
					return;
				json = new JSONObject(bytes.toString("UTF-8"));
				timestamp = file.lastModified();
				state = LoaderState.LOADED;
			}
			catch (JSONException e)
			{
				state = LoaderState.FAILED;
				throw new IOException("Unreadable playlist file " + filename, e);
			}
			catch (IOException e)
			{
				state = LoaderState.FAILED;
				throw e;
			}
		}

		/** The playlist that was read; null before a read. */
		public Playlist toPlaylist(Context context)
		{
			if (json == null)
				return null;
			Playlist p = new Playlist();
			p.playlistId = json.optString("playlistId", null);
			p.playlistName = json.optString("playlistName", null);
			p.audioFolder = json.optString("audioFolder", null);
			p.ownerClassName = json.optString("ownerClassName", null);
			p.loadMode = LoadMode.valueOf(json.optString("loadMode", LoadMode.AUTOMATIC.name()));
			p.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
			p.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
			String[] meta = new String[METADATA.length];
			for (int i = 0; i < METADATA.length; i++)
				meta[i] = json.optString(METADATA[i], null);
			p.setMetadata(meta);
			JSONArray tracks = json.optJSONArray("items");
			for (int i = 0; tracks != null && i < tracks.length(); i++)
			{
				JSONObject t = tracks.optJSONObject(i);
				AudioItem item = new AudioItem(t.optString("title", null), t.optString("description", null),
						t.optString("uri", null), AudioItem.TrackType.valueOf(t.optString("type", "ASSET")));
				item.artist = t.optString("artist", null);
				item.album = t.optString("album", null);
				item.year = t.optString("year", null);
				p.items.add(item);
			}
			JSONArray order = json.optJSONArray("order");
			if (order != null && order.length() == p.items.size())
			{
				p.order = new int[order.length()];
				for (int i = 0; i < order.length(); i++)
					p.order[i] = order.optInt(i);
			}
			p.setCurrentIndex(json.optInt("currentIndex", -1));
			return p;
		}

		public void write(Context context, String filename) throws IOException
		{
			state = LoaderState.SAVING;
			try
			{
				JSONObject o = new JSONObject();
				o.put("playlistId", playlist.playlistId);
				o.put("playlistName", playlist.playlistName);
				o.put("audioFolder", playlist.audioFolder);
				o.put("ownerClassName", playlist.ownerClassName);
				o.put("loadMode", playlist.loadMode.name());
				o.put("shuffleMode", playlist.shuffleMode.name());
				o.put("repeatMode", playlist.repeatMode.name());
				o.put("currentIndex", playlist.currentIndex);
				String[] meta = playlist.getMetadata();
				for (int i = 0; i < METADATA.length; i++)
					o.put(METADATA[i], meta[i]);
				JSONArray tracks = new JSONArray();
				for (AudioItem item : playlist.items)
				{
					JSONObject t = new JSONObject();
					t.put("title", item.title);
					t.put("artist", item.artist);
					t.put("album", item.album);
					t.put("year", item.year);
					t.put("uri", item.uri);
					t.put("description", item.description);
					t.put("type", item.type.name());
					tracks.put(t);
				}
				o.put("items", tracks);
				JSONArray order = new JSONArray();
				for (int index : playlist.order)
					order.put(index);
				o.put("order", order);
				OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				try
				{
					out.write(o.toString().getBytes("UTF-8"));
				}
				finally
				{
					out.close();
				}
				state = LoaderState.SAVED;
			}
			catch (JSONException e)
			{
				state = LoaderState.FAILED;
				throw new IOException("Unwritable playlist " + filename, e);
			}
			catch (IOException e)
			{
				state = LoaderState.FAILED;
				throw e;
			}
		}
	}

	private String[] getMetadata()
	{
		return new String[] { description, version, author, created, creator, info, annotation, image, lastModified,
				expiry, artwork, category, source };
	}

	private void setMetadata(String[] m)
	{
		description = m[0]; version = m[1]; author = m[2]; created = m[3]; creator = m[4]; info = m[5];
		annotation = m[6]; image = m[7]; lastModified = m[8]; expiry = m[9]; artwork = m[10]; category = m[11];
		source = m[12];
	}
}
