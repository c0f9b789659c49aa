package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class Audio183474$16 implements LoaderCallbacks.Callback {
    final Audio183474 activity;
    final AudioItem item;

    Audio183474$16(Audio183474 audio183474, AudioItem audioitem)
    {
        activity = audio183474;
        item = audioitem;
    }

    @Override
    public final void onResult(DownloadResult streaminfo)
    {
        activity.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -1 and -3 keep the message in lastBadHtml. Code -2 and any other code are
        // ignored.
        switch (i)
        {
        case -2:
        default:
            break;

        case -3:
        case -1:
            activity.lastBadHtml = s;
            break;
        }
    }
}
