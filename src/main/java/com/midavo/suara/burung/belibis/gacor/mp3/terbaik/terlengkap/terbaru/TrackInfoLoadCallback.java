/*
 * Callback that stores loaded track info on the activity and then shows dialog 2, after removing
 * dialog 3 and clearing the pending task and item. Title and description always come from the
 * item. Artist, album and year come from the loaded info when it exists.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class TrackInfoLoadCallback implements TrackInfoCallback
{
    final Audio183467 outer;
    final AudioItem item;

    TrackInfoLoadCallback(final Audio183467 activity, final AudioItem pItem)
    {
        outer = activity;
        item = pItem;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.pendingTrackItem = null;
        outer.trackInfoTitle = item.title;
        // A null result is not treated as an error: the dialog still opens, with empty artist,
        // album and year.
        if (trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        }
        else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here, even when info was loaded.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
