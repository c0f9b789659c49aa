package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class Audio183474$17 implements PlaylistInfoCallback {
    final Audio183474 activity;
    final AudioItem item;

    Audio183474$17(Audio183474 audio183474, AudioItem audioitem)
    {
        activity = audio183474;
        item = audioitem;
    }

    @Override
    public final void onPlaylistInfo(PlaylistInfo playlistinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown with the new track info.
        activity.removeDialog(3);
        Audio183474.access$5000(activity);
        activity.trackInfoTitle = item.title;
        // Without playlist info, artist, album and year are blanked so that values from an earlier
        // track are not shown.
        if (playlistinfo != null)
        {
            activity.trackInfoArtist = playlistinfo.artist;
            activity.trackInfoAlbum = playlistinfo.album;
            activity.trackInfoYear = playlistinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audio183474.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio183474.access$5200(activity);
        activity.showDialog(2);
    }
}
