package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Common frame of the app's screens: the layout from the setContentView() hook, the toolbar and its
 * title, the About and Preferences menu items, and Up to the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	/**
	 * Tells whether the app runs under the named theme, which decides if the parent can be reached.
	 */
	public static class ParentChecker
	{
		public boolean isReachable(Context context, String themeName)
		{
			int theme = context.getApplicationInfo().theme;
			return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase().contains(themeName);
		}
	}

	protected Toolbar toolbar;

	/**
	 * Sets the screen's layout; called from onCreate before anything is looked up.
	 */
	protected abstract void setContentView();

	protected String getActivityTypeForAnalytics()
	{
		return null;
	}

	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	public String[] getParentClassNamesArray()
	{
		return new String[0];
	}

	protected boolean isDetailActivity()
	{
		return false;
	}

	protected boolean isParentReachable()
	{
		return false;
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Called once the subclass's onCreate is done, with the toolbar's colour (-1 when it has none)
	 * and the accent for its icons (-1: take it from the toolbar theme).
	 */
	protected void onToolbarSwatchReady(int swatch, int accent)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (isToolbarEnabled() && toolbar != null)
			setSupportActionBar(toolbar);

		ActionBar bar = getSupportActionBar();
		if (bar != null)
			bar.setDisplayHomeAsUpEnabled(isParentReachable());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		Drawable background = toolbar != null ? toolbar.getBackground() : null;
		onToolbarSwatchReady(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : -1, -1);
	}

	protected void setToolbarTitle(int resId)
	{
		ActionBar bar = getSupportActionBar();
		if (bar != null)
			bar.setTitle(resId);
		else
			setTitle(resId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return onCreateOptionsMenu(getMenuInflater(), menu, false);
	}

	/**
	 * Adds the common items to a menu that the subclass may already have filled.
	 */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag)
	{
		inflater.inflate(R.menu.common_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.about)
			startActivity(new Intent(this, AndromoAboutActivity.class));
		else if (id == R.id.preferences)
			startActivity(new Intent(this, PodcastPreferences.class));
		else if (id == android.R.id.home && isParentReachable())
			goToParent();
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	private void goToParent()
	{
		String[] parents = getParentClassNamesArray();
		if (parents.length > 0)
			startActivity(new Intent().setClassName(this, parents[0]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
