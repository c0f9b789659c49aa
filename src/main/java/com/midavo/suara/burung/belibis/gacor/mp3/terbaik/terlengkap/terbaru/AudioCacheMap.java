/*
 * Keeps one cache entry per uri in a HashMap behind the AudioCache setters and getters. Every
 * setter goes through item(), which creates a missing entry, while getters use getItem() and never
 * add one. The same five fields per entry are written and read in one order by write/read for the
 * file and by writeToParcel/CREATOR for intents. Each writer must stay in step with its reader,
 * and neither carries the listener.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.CacheItem.CacheStatus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache held in memory, keyed by uri. It travels between services as a Parcelable and
 * is kept in a file by AudioCacheSaver and AudioCacheLoader. The status listener is never saved.
 */
public class AudioCacheMap implements AudioCache, Parcelable
{
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private StatusListener listener;

	public AudioCacheMap()
	{
	}

	/**
	 * The entry for the uri, added when it is missing.
	 */
	private CacheItem item(String fromURI)
	{
		// A setter called with an unknown uri adds an entry for it, starting from a new
		// CacheItem's field values.
		CacheItem item = items.get(fromURI);

		if (item == null)
		{
			item = new CacheItem();
			items.put(fromURI, item);
		}
		return item;
	}

	@Override
	public void setProgress(String itemID, int newProgress)
	{
		item(itemID).progress = newProgress;
	}

	@Override
	public void setProgress(String itemID, int newProgress, CacheStatus newStatus)
	{
		// Progress is stored before the status changes, so a listener reacting to the change
		// already reads the new progress.
		item(itemID).progress = newProgress;
		setStatus(itemID, newStatus);
	}

	@Override
	public void setStatus(String itemID, CacheStatus newStatus)
	{
		CacheItem item = item(itemID);

		// Setting the status an entry already has does nothing, so the listener fires only on real
		// changes.
		if (item.status != newStatus)
		{
			item.status = newStatus;

			if (listener != null)
			{
				listener.onStatusChanged(itemID, newStatus);
			}
		}
	}

	@Override
	public void setPath(String itemID, String path)
	{
		item(itemID).path = path;
	}

	@Override
	public void setAvailable(String itemID, boolean available)
	{
		item(itemID).available = available;
	}

	@Override
	public String getDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru/cache").getPath();
	}

	@Override
	public void setStatusListener(StatusListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean contains(String fromURI)
	{
		return items.containsKey(fromURI);
	}

	@Override
	public boolean isCached(String fromURI)
	{
		// contains is checked first because items.get returns null for an unknown uri.
		return contains(fromURI) && items.get(fromURI).available;
	}

	@Override
	public CacheStatus getStatus(String fromURI)
	{
		return getItem(fromURI).status;
	}

	@Override
	public CacheItem getItem(String fromURI)
	{
		// Unlike item(), this lookup never adds an entry, and an unknown uri gets
		// CacheItem.empty().
		return contains(fromURI) ? items.get(fromURI) : CacheItem.empty();
	}

	@Override
	public String getPath(String fromURI)
	{
		return getItem(fromURI).path;
	}

	@Override
	public String getFileName(String fromURI)
	{
		return new File(getPath(fromURI)).getName();
	}

	/**
	 * A file in the cache directory named after the uri's hash and its last path segment, so
	 * different uris with the same file name do not collide.
	 */
	@Override
	public String createPath(String fromURI)
	{
		String name = Uri.parse(fromURI).getLastPathSegment();
		name = Integer.toHexString(fromURI.hashCode()) + ((name != null) ? "_" + name.replaceAll("[^\\w.-]", "_") : "");
		return new File(getDirectory(), name).getPath();
	}

	final void write(DataOutputStream out) throws IOException
	{
		// The count comes first, and read loops that many times, so a count of zero or less yields
		// an empty map.
		out.writeInt(items.size());

		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.status.name());
			out.writeBoolean(item.available);
			out.writeUTF(item.path);
			out.writeInt(item.progress);
		}
	}

	static AudioCacheMap read(DataInputStream in) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();

		// An unknown status name makes valueOf throw IllegalArgumentException, which
		// AudioCacheLoader turns into ERROR. A repeated key lands in the same entry through
		// item(), so its later values win.
		for (int count = in.readInt(); count > 0; count--)
		{
			CacheItem item = map.item(in.readUTF());
			item.status = CacheStatus.valueOf(in.readUTF());
			item.available = in.readBoolean();
			item.path = in.readUTF();
			item.progress = in.readInt();
		}
		return map;
	}

	// <Parcelable> Methods.

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(items.size());

		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.status.name());
			// available is written as 1 or 0, and createFromParcel treats any non-zero value as
			// true.
			dest.writeInt(item.available ? 1 : 0);
			dest.writeString(item.path);
			dest.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();

			// Any change to this order must match writeToParcel, or every later entry is misread.
			for (int count = in.readInt(); count > 0; count--)
			{
				CacheItem item = map.item(in.readString());
				item.status = CacheStatus.valueOf(in.readString());
				item.available = in.readInt() != 0;
				item.path = in.readString();
				item.progress = in.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
