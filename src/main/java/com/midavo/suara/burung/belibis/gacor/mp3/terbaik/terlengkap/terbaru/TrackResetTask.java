/*
 * Sets the activity's track-info fields to the item's title and description, with empty artist,
 * album, year and shoutcast fields, then replaces dialog 3 with dialog 2. Unlike
 * PlaylistInfoLoadCallback, it calls updateTrackInfoViews before assigning these fields.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class TrackResetTask implements Runnable {
    
    private final Audio183478 outer;
    private final AudioItem item;
    
    TrackResetTask(Audio183478 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.dismissTrackInfoLoading();
        outer.updateTrackInfoViews();
        
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.clearTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog( 2 );
    }
}
