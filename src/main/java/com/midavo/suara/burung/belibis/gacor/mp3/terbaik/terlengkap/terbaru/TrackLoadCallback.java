package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Hands a download result to the screen and keeps the stream address from selected errors.
 */
final class TrackLoadCallback implements LoaderCallbacks.Callback {
    
    private final Audio183478 outer;
    private final AudioItem item;
    
    TrackLoadCallback(Audio183478 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // keep the stream address reported with these two error codes
        switch( errorCode ) {
            // Other codes are ignored. lastBadHtml holds only the latest address.
            case LoaderCallbacks.ERROR_BAD_STATUS:
            case LoaderCallbacks.ERROR_NO_STATUS:
                outer.lastBadHtml = url;
                break;
        }
    }
}
