package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Shows only the item's own title and description and leaves the fetched fields blank.
 */
final class ShowTrackInfoTask implements Runnable {

    final Audio183470 owner;
    final AudioItem item;

    ShowTrackInfoTask(Audio183470 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio183470.clearTrackInfo(owner);
        // The view is updated right after clearing, before the new fields are set.
        // TrackInfoListener updates it only after setting them.
        Audio183470.updateTrackInfoView(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackShoutcast = "";
        owner.trackDescription = item.description;
        Audio183470.generateTrackInfoProperties(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
