/*
 * Handles failure to fetch track info: it closes the activity's getting-track-info dialog and
 * shows the unable_to_get_track_info message as a long toast in its place.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.widget.Toast;

final class Audio183479$19
    implements Runnable
{

    final Audio183479 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(Audio183479.DIALOG_GETTING_TRACK_INFO);
        // The wait dialog is replaced by the unable_to_get_track_info message.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audio183479$19(Audio183479 audio)
    {
        this.audio = audio;
    }
}
