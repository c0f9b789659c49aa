/*
 * Sets a track as the device's ringtone, notification or alarm sound, one request at a time on the
 * IntentService worker thread. onHandleIntent checks the request, and copyTrack copies the audio
 * into the public folder for that sound type and registers it in the media store. The returned
 * content Uri then becomes the system default. Either outcome is sent only as a broadcast, so
 * callers must listen for BROADCAST_RINGTONE_SET and BROADCAST_ERROR.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound: copies it to the
 * matching folder of external storage, registered in the media store, and points the system
 * setting at it. Broadcasts RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService
{
	private static final String PREFIX = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.SetRingtoneService.";
	public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	public static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	public static final String BROADCAST_ERROR = PREFIX + "ERROR";
	/**
	 * Unlike the other names this key does not start with PREFIX, so receivers must read the
	 * message through this exact constant.
	 */
	public static final String EXTRA_ERROR_MESSAGE = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.ERROR_MESSAGE";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type falls back to TYPE_RINGTONE. copyTrack files any value other than
		// TYPE_RINGTONE or TYPE_NOTIFICATION under Alarms.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		try
		{
			// Live streams are rejected along with a missing item or uri. Throwing sends these
			// cases into the same error broadcast as a failed copy.
			if (item == null || item.uri == null || item.type.isLiveStream())
				throw new IOException("No track to set");
			// MEDIA_MOUNTED means external storage is writable. Without it the copy cannot be
			// made.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				throw new IOException("No external storage");
			Uri uri = copyTrack(item, folder, type);
			// The system default for the chosen type points at the media-store entry, not at a
			// file path.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			sendBroadcast(newBroadcast(BROADCAST_RINGTONE_SET));
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			Intent error = newBroadcast(BROADCAST_ERROR);
			// String.valueOf turns a null message into the text "null", so the error extra is
			// always present.
			error.putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e.getMessage()));
			sendBroadcast(error);
		}
	}

	/**
	 * Copies the track into the Ringtones, Notifications or Alarms folder and registers it in the
	 * media store, marked for that use. Since Android 10 the media store makes the file and the
	 * copy is written through it; before, the file is written and its path registered.
	 */
	private Uri copyTrack(AudioItem item, String folder, int type) throws IOException
	{
		String dirName = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: Environment.DIRECTORY_ALARMS;
		// The copy keeps the last segment of the track's uri as its file name; for example
		// "sounds/call.mp3" becomes "call.mp3".
		String name = Uri.parse(item.uri).getLastPathSegment();
		String lower = name.toLowerCase();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : name);
		// The MIME type is chosen by extension: ".ogg" gives audio/ogg, ".wav" gives audio/x-wav,
		// and anything else is labelled audio/mpeg.
		values.put(MediaStore.MediaColumns.MIME_TYPE, lower.endsWith(".ogg") ? "audio/ogg"
				: lower.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
		// Only the flag for the chosen use is true, and IS_MUSIC is false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri uri = null;
		OutputStream out;
		// On Android 10 and later the media store creates the entry first and the copy is written
		// through its uri. Earlier versions write the file directly and register it afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
			uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null)
				throw new IOException("Media store refused " + name);
			out = resolver.openOutputStream(uri);
		}
		else
		{
			File dir = Environment.getExternalStoragePublicDirectory(dirName);
			// The public folder may not exist yet. Failing to create it ends the request with an
			// error.
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("Cannot create " + dir);
			File file = new File(dir, name);
			// DATA carries the file's path for the media-store insert made after the copy.
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			out = new FileOutputStream(file);
		}
		InputStream in;
		// Asset tracks are opened relative to the playlist's audio folder; for example folder
		// "sounds" and uri "a.mp3" open "sounds/a.mp3". Remote tracks are downloaded, and anything
		// else is read as a local file path.
		if (item.isAsset())
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
		else if (item.isRemote())
			in = new URL(item.uri).openStream();
		else
			in = new FileInputStream(item.uri);
		try
		{
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
		finally
		{
			in.close();
			out.close();
		}
		// Only the pre-Android 10 branch reaches this point without a uri. It registers the
		// written file under the content uri for that path.
		if (uri == null)
			uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(values.getAsString(MediaStore.MediaColumns.DATA)), values);
		if (uri == null)
			throw new IOException("Media store refused " + name);
		return uri;
	}

	private Intent newBroadcast(String action)
	{
		Intent intent = new Intent(action);
		// Every category on a broadcast must appear in a receiver's filter, so receivers need to
		// declare CATEGORY_DEFAULT to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		return intent;
	}
}
