package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a live stream's server status over HTTP: the SHOUTcast status page 7.html at the root of
 * the stream's server, whose body is one line
 * "currentListeners,streamStatus,peakListeners,maxListeners,uniqueListeners,bitrate,songTitle".
 * A failed fetch ends with DownloadResult.empty(); a Callback hears the error first, with the
 * stream's address and one of the codes below.
 */
final class LoaderCallbacks extends TrackInfoTask<String, DownloadResult>
{
	/** HTML came back that holds no status line. */
	static final int ERROR_NO_STATUS = -1;
	/** The server could not be reached or did not answer with the page. */
	static final int ERROR_NO_ANSWER = -2;
	/** HTML came back whose status line has fields that are not numbers. */
	static final int ERROR_BAD_STATUS = -3;

	private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final int TIMEOUT_MILLIS = 15000;
	private static final int MAX_PAGE_BYTES = 64 * 1024;

	/**
	 * Hears the result of a fetch, and before it the error that made the result empty. Codes -1
	 * and -3 mean that the server answers with HTML other than a status, so asking it again is of
	 * no use; -2 may pass.
	 */
	interface Callback
	{
		void onResult(DownloadResult result);

		void onError(String url, int errorCode);
	}

	private final AsyncTaskCompleteListener<DownloadResult> listener;
	private final Callback callback;
	private String url;
	private int errorCode;

	LoaderCallbacks(AsyncTaskCompleteListener<DownloadResult> listener)
	{
		this.listener = listener;
		this.callback = null;
	}

	LoaderCallbacks(Callback callback)
	{
		this.listener = null;
		this.callback = callback;
	}

	@Override
	protected DownloadResult doInBackground(String... urls)
	{
		url = urls[0];
		String page;
		try
		{
			page = fetch(new URL(new URL(url), "/7.html"));
		}
		catch (IOException e)
		{
			return fail(ERROR_NO_ANSWER);
		}
		Matcher body = BODY.matcher(page);
		String line = Html.fromHtml(body.find() ? body.group(1) : page).toString().trim();
		String[] fields = line.split(",", 7);
		if (fields.length < 7)
			return fail(ERROR_NO_STATUS);
		try
		{
			return new DownloadResult(number(fields[0]), number(fields[1]), number(fields[2]), number(fields[3]),
					number(fields[4]), number(fields[5]), fields[6].trim());
		}
		catch (NumberFormatException e)
		{
			return fail(ERROR_BAD_STATUS);
		}
	}

	@Override
	protected void onPostExecute(DownloadResult result)
	{
		if (callback != null)
		{
			if (errorCode != 0)
				callback.onError(url, errorCode);
			callback.onResult(result);
		}
		else
		{
			listener.onP4ATaskComplete(result);
		}
	}

	private DownloadResult fail(int code)
	{
		errorCode = code;
		return DownloadResult.empty();
	}

	private static int number(String field)
	{
		return Integer.parseInt(field.trim());
	}

	/**
	 * SHOUTcast servers send the status page only to browsers; to other clients they send the
	 * stream itself.
	 */
	private String fetch(URL page) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) page.openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while (out.size() < MAX_PAGE_BYTES && !isCancelled() && (n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
}
