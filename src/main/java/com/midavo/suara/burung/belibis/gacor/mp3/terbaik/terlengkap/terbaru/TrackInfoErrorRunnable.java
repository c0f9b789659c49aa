/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be loaded.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audio183467 outer;

    TrackInfoErrorRunnable(final Audio183467 activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
