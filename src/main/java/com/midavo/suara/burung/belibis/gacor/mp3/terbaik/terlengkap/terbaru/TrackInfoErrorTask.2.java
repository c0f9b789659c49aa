package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info can't be fetched.
 */
final class TrackInfoErrorTask implements Runnable {
    
    private final Audio183478 outer;
    
    TrackInfoErrorTask(Audio183478 _app)
    {
        outer = _app;
    }
    
    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG ).show();
    }
}
