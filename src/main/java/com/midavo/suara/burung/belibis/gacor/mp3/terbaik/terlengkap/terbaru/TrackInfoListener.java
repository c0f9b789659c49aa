package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Fills the owner's track fields from the fetched info and then shows dialog 2.
 */
final class TrackInfoListener implements TrackInfoCallback {

    final Audio183470 owner;
    final AudioItem item;

    TrackInfoListener(Audio183470 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and old values cleared before the new values are written.
        owner.removeDialog(3);
        Audio183470.clearTrackInfo(owner);
        owner.trackTitle = item.title;
        if (info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackYear = info.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        Audio183470.generateTrackInfoProperties(owner);
        owner.showingTrackInfo = true;
        Audio183470.updateTrackInfoView(owner);
        owner.showDialog(2);
    }
}
