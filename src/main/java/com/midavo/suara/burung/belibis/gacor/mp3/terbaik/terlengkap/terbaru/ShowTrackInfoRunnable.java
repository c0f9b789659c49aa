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
        Audio183467.access$5000(outer);
        Audio183467.access$5200(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audio183467.access$4800(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
