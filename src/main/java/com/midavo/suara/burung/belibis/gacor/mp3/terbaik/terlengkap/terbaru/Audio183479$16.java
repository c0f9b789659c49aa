package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * This callback is bound to one audio item. Load results go to showTrackInfo with that item.
 */
final class Audio183479$16
    implements LoaderCallbacks.Callback
{

    final Audio183479 audio;
    final AudioItem item;

    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        audio.showTrackInfo(item, downloadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -1 and -3 keep the message in lastBadHtml. All other codes are ignored.
        switch (i)
        {
        default:
            return;

        case -1: 
        case -3: 
            audio.lastBadHtml = s;
            break;
        }
    }

    Audio183479$16(Audio183479 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }
}
