package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
	/**
	 * Extra keys and broadcast actions are the service's fully qualified class name plus a dot,
	 * followed by a name such as AUDIO_ITEM.
	 */
	private static final String PREFIX = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the action of the newest broadcast; if the service sent none, reading the list fails
	 * with an index error.
	 */
	private String setAs(AudioItem item, int type) throws Exception
	{
		Intent intent = new Intent(app, SetRingtoneService.class).putExtra(PREFIX + "AUDIO_ITEM", item)
				.putExtra(PREFIX + "AUDIO_FOLDER", "Audio183467").putExtra(PREFIX + "RINGTONE_TYPE", type);
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
		// onHandleIntent is not public, so reflection is used; calling it directly runs the work
		// on the test thread before the broadcasts are read.
		Method onHandleIntent = SetRingtoneService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Broadcasts from earlier calls stay in the list, so only the last entry reflects this
		// call.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void setsATrackAsTheRingtone() throws Exception
	{
		// Reports external storage as mounted before the service runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File track = new File(app.getFilesDir(), "belibis.mp3");
		FileOutputStream out = new FileOutputStream(track);
		// A few bytes so the track exists and is not empty.
		out.write(new byte[] { 'I', 'D', '3', 3, 0 });
		out.close();
		AudioItem item = new AudioItem("Belibis", "", track.getAbsolutePath(), AudioItem.TrackType.FILE);
		assertEquals(PREFIX + "RINGTONE_SET", setAs(item, RingtoneManager.TYPE_RINGTONE));
		String setting = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
		assertTrue(setting, setting != null && setting.startsWith("content://media/"));
		assertEquals(Uri.parse(setting), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void refusesALiveStream() throws Exception
	{
		// A LIVE_STREAM item paired with the alarm type must produce the ERROR action.
		AudioItem stream = new AudioItem("Radio", "", "http://127.0.0.1/live", AudioItem.TrackType.LIVE_STREAM);
		assertEquals(PREFIX + "ERROR", setAs(stream, RingtoneManager.TYPE_ALARM));
	}
}
