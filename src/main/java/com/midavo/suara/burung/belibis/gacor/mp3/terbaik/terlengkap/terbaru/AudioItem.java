package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is a file name in the playlist's asset folder, a path on the
 * device, or an http(s) address.
 */
public class AudioItem implements Parcelable
{
	/**
	 * The kind of a track, named in a screen's _track_types array ("asset", "file", "remote",
	 * "live_stream", "playlist"). A playlist entry is a remote .m3u or .pls list that the
	 * expander replaces with its tracks.
	 */
	public enum TrackType
	{
		ASSET,
		FILE,
		REMOTE,
		LIVE_STREAM,
		PLAYLIST;

		public boolean isLiveStream()
		{
			return this == LIVE_STREAM;
		}

		/**
		 * An unknown or missing name gives REMOTE for an http(s) uri and ASSET otherwise.
		 */
		static TrackType fromName(String name, String uri)
		{
			if (name != null)
			{
				for (TrackType type : values())
				{
					if (type.name().equalsIgnoreCase(name.trim()))
						return type;
				}
			}
			return isHttp(uri) ? REMOTE : ASSET;
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	public String title;
	public String artist;
	public String album;
	public String year;
	public String uri;
	public String description;
	public TrackType type;

	public AudioItem(String title, String description, String uri, TrackType type)
	{
		this.title = title;
		this.description = description;
		this.uri = uri;
		this.type = type;
	}

	/**
	 * A shared placeholder that is the same track as no real one.
	 */
	public static AudioItem empty()
	{
		return EMPTY;
	}

	static boolean isHttp(String uri)
	{
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	public boolean isRemote()
	{
		return isHttp(uri);
	}

	public boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	/**
	 * A remote file can be downloaded into the cache; a live stream has no end to download.
	 */
	public boolean isCacheable()
	{
		return isRemote() && !type.isLiveStream();
	}

	/**
	 * Same track: same uri and type. The empty item matches nothing.
	 */
	public boolean isSameTrack(AudioItem other)
	{
		return other != null && this != EMPTY && other != EMPTY && type == other.type
				&& uri != null && uri.equals(other.uri);
	}

	public static boolean areSameTrack(AudioItem a, AudioItem b)
	{
		return a != null && a.isSameTrack(b);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(uri);
		out.writeString(description);
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			String title = in.readString();
			String artist = in.readString();
			String album = in.readString();
			String year = in.readString();
			AudioItem item = new AudioItem(title, null, in.readString(), null);
			item.artist = artist;
			item.album = album;
			item.year = year;
			item.description = in.readString();
			item.type = TrackType.valueOf(in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
