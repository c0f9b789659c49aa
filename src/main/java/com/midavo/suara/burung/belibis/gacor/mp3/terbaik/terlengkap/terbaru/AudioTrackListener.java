/*
 * Download callback for one audio item. A result is handed to the activity's showTrackInfo with
 * that item, and an error with either of two status codes records the failing url on the activity.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class AudioTrackListener implements LoaderCallbacks.Callback
{
    final Audio183467 outer;

    final AudioItem item;

    AudioTrackListener(final Audio183467 activity, final AudioItem pItem)
    {
        outer = activity;
        item = pItem;
    }

    @Override
    public final void onResult(final DownloadResult downloadResult)
    {
        outer.showTrackInfo(item, downloadResult);
    }

    @Override
    public final void onError(final String url, final int errorCode)
    {
        // Every other error code is ignored, so lastBadHtml keeps its previous value.
        switch (errorCode)
        {
        default:
            break;
        // Only these two codes keep the url in lastBadHtml.
        case LoaderCallbacks.ERROR_NO_STATUS:
        case LoaderCallbacks.ERROR_BAD_STATUS:
            outer.lastBadHtml = url;
            break;
        }
    }
}
