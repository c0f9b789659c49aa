package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class Audio183479$17
    implements TrackInfoCallback
{

    final Audio183479 audio;
    final AudioItem item;

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        // The wait dialog is removed first. All trackInfo fields are set before showDialog so the
        // dialog reads the new values.
        audio.removeDialog(Audio183479.DIALOG_GETTING_TRACK_INFO);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.title;
        if (trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.artist;
            audio.trackInfoAlbum = trackInfo.album;
            audio.trackInfoYear = trackInfo.year;
        } else
        {
            // A null trackInfo gives empty strings rather than nulls.
            audio.trackInfoArtist = audio.trackInfoAlbum = audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(Audio183479.DIALOG_TRACK_INFO);
    }

    Audio183479$17(Audio183479 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }
}
