package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * This fallback shows track info with only the title and description. All other fields are blanked
 * before the track info dialog is shown.
 */
final class Audio183479$18
    implements Runnable
{

    final Audio183479 audio;
    final AudioItem item;

    @Override
    public final void run()
    {
        audio.removeDialog(Audio183479.DIALOG_GETTING_TRACK_INFO);
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio183479.DIALOG_TRACK_INFO);
    }

    Audio183479$18(Audio183479 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }
}
