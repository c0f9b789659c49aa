package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

/**
 * Base of the app's dashboard screens, on the common screen frame.
 */
public abstract class DashboardActivity extends AndromoActivity
{
}
