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
    public final void onResult(DownloadResult result)
    {
        audio.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only these two codes keep the url in lastBadHtml. All other codes are ignored.
        switch (errorCode)
        {
        default:
            return;

        case LoaderCallbacks.ERROR_NO_STATUS: 
        case LoaderCallbacks.ERROR_BAD_STATUS: 
            audio.lastBadHtml = url;
            break;
        }
    }

    Audio183479$16(Audio183479 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }
}
