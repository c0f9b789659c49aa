package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Passes stream info on to the owner. Only ERROR_BAD_STATUS and ERROR_NO_STATUS keep their url;
 * other codes are dropped.
 */
final class TrackStreamListener implements LoaderCallbacks.Callback {

    final Audio183470 owner;
    final AudioItem item;

    TrackStreamListener(Audio183470 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult info) {
        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int code) {
        switch (code) {
            case LoaderCallbacks.ERROR_BAD_STATUS:
            case LoaderCallbacks.ERROR_NO_STATUS:
                // The url is kept on the owner for later use and is not shown here.
                owner.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
