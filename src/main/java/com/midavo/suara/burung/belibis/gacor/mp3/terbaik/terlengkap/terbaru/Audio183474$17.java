/*
 * When track info arrives, removes dialog 3, clears the pending task, fills the activity's
 * track-info fields from the item and the info, and opens dialog 2.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class Audio183474$17 implements TrackInfoCallback {
    final Audio183474 activity;
    final AudioItem item;

    Audio183474$17(Audio183474 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        // The task is cleared so the activity no longer holds a finished lookup.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // Without track info, artist, album and year are blanked so that values from an earlier
        // track are not shown.
        if (info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Scroll is reset so the new info starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        // All fields are set before this call, so the dialog is shown with the new values.
        activity.showDialog(2);
    }
}
