package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class Audio183474$18
    implements Runnable {
    final Audio183474 activity;
    final AudioItem item;

    Audio183474$18(Audio183474 audio183474, AudioItem audioitem)
    {
        activity = audio183474;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Fallback that shows only the item's title and description, with the other track info
        // fields set to empty strings.
        activity.removeDialog(3);
        Audio183474.access$5000(activity);
        Audio183474.access$5200(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audio183474.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
