/*
 * Runnable that shows the track info dialog using only the item's title and description, leaving
 * artist, album, year and shoutcast blank.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class ShowTrackInfoTask implements Runnable {

    final Audio183470 owner;
    final AudioItem item;

    ShowTrackInfoTask(Audio183470 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(Audio183470.DIALOG_GETTING_TRACK_INFO);
        // The fetch task and item are cleared before the new fields are set.
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        // The showing flag is set before showDialog, so it is already true when the dialog is
        // created.
        owner.showingTrackInfo = true;
        owner.showDialog(Audio183470.DIALOG_TRACK_INFO);
    }

}
