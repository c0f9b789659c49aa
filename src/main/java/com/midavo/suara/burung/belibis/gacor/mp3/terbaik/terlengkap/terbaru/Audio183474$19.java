/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.widget.Toast;

final class Audio183474$19
    implements Runnable {
    final Audio183474 activity;

    Audio183474$19(Audio183474 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
