/*
 * Preferences screen. It inflates a layout, puts a PodcastPreferencesFragment in its content
 * container, uses the toolbar as action bar with an up button that closes the screen, and notifies
 * AdController on stop. The static getDefaultPlayMode lets other code read the stored play mode.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity 
{
	protected Toolbar toolbar;

	/**
	 * Reads the default play mode from the preferences, STREAM if unset.
	 */
	public static PlayMode getDefaultPlayMode(Context context)
	{
		PlayMode returnValue = PlayMode.STREAM;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored string that matches no PlayMode name makes valueOf throw
		// IllegalArgumentException.
		if (prefs != null)
			returnValue = PlayMode.valueOf(
					prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name()));

		return returnValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_preferences_layout);

		// Because this uses replace, a recreated activity swaps any restored fragment for a fresh
		// one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.podcast_pref_content, new PodcastPreferencesFragment())
				.commit();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null)
			setSupportActionBar(toolbar);

		ActionBar bar = getSupportActionBar();
		if(bar != null)
		{
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayShowCustomEnabled(false);

			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeButtonEnabled(true);
			bar.setTitle(R.string.options_menu_preferences);
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up finishes this activity rather than navigating to a parent, and the event still
		// reaches the superclass.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override protected void onStart()
	{
		super.onStart();



	}

	@Override protected void onStop()
	{
		super.onStop();

		// AdController is notified only after the superclass has stopped, and it receives this
		// activity.
		AdController.onStop(this);
	}
}
