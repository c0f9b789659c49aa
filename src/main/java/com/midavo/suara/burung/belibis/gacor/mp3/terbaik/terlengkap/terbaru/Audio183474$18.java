/*
 * Shows track info for an item from its title and description only, with every other field blank,
 * the same as the no-info path in Audio183474$17.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class Audio183474$18
    implements Runnable {
    final Audio183474 activity;
    final AudioItem item;

    Audio183474$18(Audio183474 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The fields are filled before the dialog opens.
        activity.showDialog(2);
    }
}
