package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.support.v7.preference.PreferenceFragmentCompat;

public class AndromoPreferencesFragment extends PreferenceFragmentCompat
{
	/**
	 * Overrides a() with an empty body, so nothing runs there.
	 */
	@Override
	public final void a()
	{
	}
}
