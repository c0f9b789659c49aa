package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.os.AsyncTask;

/**
 * A fetch behind the "Track info" dialog, which a screen keeps so that it can cancel it: the
 * stream status (LoaderCallbacks) or a track's tags (AssetDescriptorTask, FileMetadataTask).
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
}
