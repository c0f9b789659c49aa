/*
 * Shows the launcher list with one row per entry of R.array.main_titles. A tap opens the class
 * named at the same position in R.array.main_classes, except the Market129237 entry, which runs
 * its own intent instead.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's screens and the market link.
 */
public class MainActivity extends ActionBarListDashboardActivity
{
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.main_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.app_name);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.main_titles)));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The two arrays are matched only by position, so main_classes needs an entry for every
		// title, in the same order. A shorter array throws here.
		String className = getResources().getStringArray(R.array.main_classes)[position];
		if (className.equals(Market129237.class.getName()))
			new Market129237().runIntent(this);
		else
			startActivity(new Intent().setClassName(this, className));
	}
}
