// Stand-in for the push SDK's application base class: the push service is not rebuilt here, so this
// is a plain Application that lets the app start.
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.Application;

public class AirBopApplication extends Application
{
}
