/*
 * Fills the activity's track-info fields from the item and from a loaded TrackInfo, then replaces
 * dialog 3 with dialog 2. A null info leaves the artist, album and year empty. The shoutcast field
 * is always emptied. The fields are assigned before updateTrackInfoViews and showDialog are
 * called.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class PlaylistInfoLoadCallback implements TrackInfoCallback {
    
    private final Audio183478 outer;
    private final AudioItem item;
    
    PlaylistInfoLoadCallback(Audio183478 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        outer.removeDialog(3);
        outer.dismissTrackInfoLoading();
        outer.trackInfoTitle = item.title;
        if(info != null) {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.clearTrackInfo();
        outer.showingTrackInfo = true;
        outer.updateTrackInfoViews();
        outer.showDialog( 2 );
    }
}
