package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherListsSixEntries()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = activity.findViewById(R.id.list);
		assertEquals(6, list.getAdapter().getCount());
	}
}
