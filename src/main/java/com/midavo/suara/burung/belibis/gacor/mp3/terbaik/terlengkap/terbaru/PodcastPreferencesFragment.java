package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.os.Bundle;

/**
 * Edits the default play mode that PodcastPreferences.getDefaultPlayMode reads.
 */
public class PodcastPreferencesFragment extends AndromoPreferencesFragment
{
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		setPreferencesFromResource(R.xml.podcast_preferences, rootKey);
	}
}
