/*
 * Each request runs on the IntentService's single worker thread, while onStartCommand runs on the
 * main thread. The synchronized cancelled set is the only state the two share, and it is keyed by
 * source URI. A CANCEL request is recorded at once and also queued; when it reaches the worker, it
 * removes its own mark. The copy loop checks the set between buffer reads, so a cancel stops a
 * download within one 8 KiB chunk.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one request after another, and reports DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR. The file is written beside TO_PATH and moved there only
 * when complete, so a file at TO_PATH is always whole; without OVERWRITE an existing one is kept
 * and reported as downloaded. The CANCEL action is taken at once, not queued behind the running
 * download.
 */
public class FileDownloader extends IntentService
{
	private static final String EXTRA = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.extra.";
	private static final String BROADCAST = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.broadcast.";
	private static final String ACTION_CANCEL = "com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru.FileDownloader.action.CANCEL";

	/**
	 * Holds source URIs whose download should stop. It is written on the main thread and read on
	 * the worker, hence the synchronized wrapper.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader()
	{
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs before the intent is queued, so a download already in progress sees the mark
		// instead of waiting behind it.
		if (ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled.add(intent.getStringExtra(EXTRA + "FROM_URI"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String fromURI = intent.getStringExtra(EXTRA + "FROM_URI");

		if (ACTION_CANCEL.equals(intent.getAction()))
		{
			// The download it was meant for has ended, so the request must not cancel a later one.
			cancelled.remove(fromURI);
			return;
		}
		String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		File toFile = new File(toPath);

		if (toFile.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false))
		{
			broadcastDownloaded(intent, fromURI, toPath);
			return;
		}
		Intent broadcast = newBroadcast("DOWNLOADING", fromURI);
		broadcast.putExtra(EXTRA + "TO_PATH", toPath);
		sendBroadcast(broadcast);

		// The partial file takes a .part suffix: a TO_PATH of /x/a.mp3 downloads into
		// /x/a.mp3.part.
		File partFile = new File(toPath + ".part");
		String error = null;

		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(fromURI).openConnection();
			String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");

			if (accept != null)
			{
				connection.setRequestProperty("Accept", accept);
			}
			try
			{
				// The response is checked before the body is read, so an error status or a refused
				// content type never creates the part file.
				error = checkResponse(connection, intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES"));

				if (error == null)
				{
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(partFile);
					byte[] buffer = new byte[8192];

					try
					{
						// The loop ends at end of stream (read gives -1) or once the URI is marked
						// cancelled. Bytes already written stay in the part file until it is
						// deleted below.
						for (int count = in.read(buffer); (count >= 0) && !cancelled.contains(fromURI); count = in.read(buffer))
						{
							out.write(buffer, 0, count);
						}
					}
					finally
					{
						out.close();
						in.close();
					}
				}
			}
			finally
			{
				connection.disconnect();
			}
			// The rename happens only for a complete, uncancelled download. renameTo reports
			// failure by returning false, which becomes an error message.
			if ((error == null) && !cancelled.contains(fromURI) && !partFile.renameTo(toFile))
			{
				error = getString(R.string.unable_to_save_download, toPath);
			}
		}
		catch (IOException e)
		{
			error = getString(R.string.download_failed, fromURI, e.toString());
		}
		// remove both tests and consumes the cancel mark: with no mark the download succeeded, and
		// with one the result is CANCELLED. On error, remove is skipped, so the mark stays until
		// the queued CANCEL intent clears it.
		if ((error == null) && !cancelled.remove(fromURI))
		{
			broadcastDownloaded(intent, fromURI, toPath);
			return;
		}
		// Reached on error or cancel, so any partial data is discarded.
		partFile.delete();
		broadcast = newBroadcast((error == null) ? "CANCELLED" : "ERROR", fromURI);
		// For CANCELLED, error is still null, so the message extra is null.
		broadcast.putExtra(EXTRA + "ERROR_MESSAGE", error);
		sendBroadcast(broadcast);
	}

	/**
	 * @return null when the response can be saved, else the reason why not.
	 */
	private String checkResponse(HttpURLConnection connection, ArrayList<String> unacceptableMimeTypes) throws IOException
	{
		int code = connection.getResponseCode();

		// Any status other than 200 is an error, for example 206 or 404.
		if (code != HttpURLConnection.HTTP_OK)
		{
			return getString(R.string.download_failed, connection.getURL().toString(), code + " " + connection.getResponseMessage());
		}
		String type = connection.getContentType();

		if ((type != null) && (unacceptableMimeTypes != null))
		{
			// Parameters after ';' are dropped, so "text/html; charset=UTF-8" compares as
			// "text/html".
			type = type.split(";")[0].trim();

			for (String unacceptable : unacceptableMimeTypes)
			{
				if (unacceptable.equalsIgnoreCase(type))
				{
					return getString(R.string.unacceptable_mime_type, type);
				}
			}
		}
		return null;
	}

	private Intent newBroadcast(String result, String fromURI)
	{
		Intent broadcast = new Intent(BROADCAST + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA + "FROM_URI", fromURI);
		return broadcast;
	}

	private void broadcastDownloaded(Intent intent, String fromURI, String toPath)
	{
		Intent broadcast = newBroadcast("DOWNLOADED", fromURI);
		broadcast.putExtra(EXTRA + "TO_PATH", toPath);
		// AUTOPLAY is copied from the request, so the receiver of a finished download knows
		// whether to play it.
		broadcast.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		sendBroadcast(broadcast);
	}
}
