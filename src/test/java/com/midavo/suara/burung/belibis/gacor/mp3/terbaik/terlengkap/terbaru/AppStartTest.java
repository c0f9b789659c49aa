/*
 * Checks the launcher and the screens around it under Robolectric: the main list's six entries and
 * where two of them lead, the about and preferences menu items, the about screen's title and
 * version, the stored default play mode, and how the store link falls back to a web address. Each
 * test builds its own activity with setupActivity and reads the intent it started from the
 * shadow's queue instead of opening it. The last test changes the static MarketUtils.market and
 * puts it back so later tests see the google value again.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherListsSixEntriesAndOpensTheTappedOne()
	{
		// Fails at once if Robolectric did not build the application class that the manifest
		// names.
		assertTrue(RuntimeEnvironment.getApplication() instanceof AndromoApplication);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = activity.findViewById(R.id.list);
		assertEquals(6, list.getAdapter().getCount());

		// performItemClick needs only the position and id here, so the view may be null: position
		// 1 must open Audio183470, and position 5 the store page for this package.
		list.performItemClick(null, 1, 1);
		assertEquals(activity.getPackageName() + ".Audio183470",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 5, 5);
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuOpensAboutAndPreferences()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));

		activity.onOptionsItemSelected(menu.findItem(R.id.about));
		assertEquals(AndromoAboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(menu.findItem(R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTitleAndVersion()
	{
		AndromoAboutActivity activity = Robolectric.setupActivity(AndromoAboutActivity.class);
		assertEquals("About " + activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.app_developer).getVisibility());
	}

	@Test
	public void chosenPlayModeIsTheDefault()
	{
		PodcastPreferences activity = Robolectric.setupActivity(PodcastPreferences.class);
		// With nothing stored the default is STREAM; ListPreference.setValue persists the new
		// value, so the static getter reads DOWNLOAD right after.
		assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(activity));

		PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
				.findFragmentById(R.id.podcast_pref_content);
		ListPreference mode = (ListPreference) fragment.findPreference("DEFAULT_PLAY_MODE");
		mode.setValue(PlayMode.DOWNLOAD.name());
		assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));
	}

	@Test
	public void marketFallsBackToTheWebAddressAndServesAmazon()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		String pkg = activity.getPackageName();
		// A fake browser for http VIEW intents, together with checkActivities(true), makes a start
		// succeed only when some activity resolves it, so runIntent has to fall back from the
		// market scheme to the http address.
		ComponentName browser = new ComponentName("browser", "browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(activity.getApplication()).checkActivities(true);

		new Market129237().runIntent(activity);
		assertEquals("http://play.google.com/store/apps/details?id=" + pkg,
				shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

		// market is static and shared by every later test, so finally restores google even when
		// the assert fails.
		MarketUtils.market = "amazon";
		try
		{
			new Market129237().runIntent(activity);
			assertEquals("http://www.amazon.com/gp/mas/dl/" + pkg,
					shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		}
		finally
		{
			MarketUtils.market = "google";
		}
	}
}
