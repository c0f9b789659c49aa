package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.widget.Toast;

final class Audio183479$19
    implements Runnable
{

    final Audio183479 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // This removes dialog 3 and shows the unable_to_get_track_info message instead.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    Audio183479$19(Audio183479 audio)
    {
        this.audio = audio;
    }
}
