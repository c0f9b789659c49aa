/*
 * Callback tied to one activity and item: a result opens track info for that item, and an error
 * keeps the url in lastBadHtml only for the bad-status and no-status codes.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

final class Audio183474$16 implements LoaderCallbacks.Callback {
    final Audio183474 activity;
    final AudioItem item;

    Audio183474$16(Audio183474 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        // The result goes to the activity together with the item this callback was made for.
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only the two status errors keep the url in lastBadHtml. Any other code is
        // ignored.
        switch (errorCode)
        {
        case LoaderCallbacks.ERROR_NO_ANSWER:
        default:
            break;

        case LoaderCallbacks.ERROR_BAD_STATUS:
        case LoaderCallbacks.ERROR_NO_STATUS:
            activity.lastBadHtml = url;
            break;
        }
    }
}
