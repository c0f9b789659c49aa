/*
 * Runnable that removes dialog 3 from its owner and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.Activity;
import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final Activity owner;

    TrackInfoErrorTask(Activity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
