/*
 * Runnable that shows the track info dialog using only the item's title and description. It first
 * removes dialog 3, clears the pending task and item on the activity, and blanks the artist,
 * album, year and shoutcast fields.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class ShowTrackInfoRunnable implements Runnable
{
    final Audio183467 outer;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audio183467 activity, final AudioItem pItem)
    {
        outer = activity;
        item = pItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.pendingTrackItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // The scroll position resets so a new dialog starts at the top.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        // All fields are set before showDialog, so the dialog reads the new values.
        outer.showDialog(2);
    }
}
