/*
 * Exercises several small audio helpers under Robolectric: time formatting, a repeating blink
 * timer, the stream-status loader, the track-tag readers backed by ShadowMediaMetadataRetriever,
 * and theme colour lookups. The AsyncTask-based pieces go through run, which blocks on the task's
 * result and then idles the main looper so the completion callback has fired before the test reads
 * the list it filled. The loader tests point at a throwaway HttpServer from serve, bound to a free
 * loopback port, which each test stops in finally.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.ContextThemeWrapper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioPartsTest
{
	@Test
	public void timeFormatShowsMinutesAndSecondsAndHoursPastOne()
	{
		// Zero milliseconds still shows minutes and two-digit seconds.
		assertEquals("0:00", TimeFormat.format(0));
		// 65999 ms is 65.999 s, shown as 1:05, so partial seconds are truncated, not rounded.
		assertEquals("1:05", TimeFormat.format(65999));
		// 3599000 ms is one second short of an hour, so it stays in minutes:seconds form.
		assertEquals("59:59", TimeFormat.format(3599000));
		// 3723000 ms is 1 h 2 min 3 s; once an hour is reached the hours field appears in front
		// and the minutes gain a leading zero.
		assertEquals("1:02:03", TimeFormat.format(3723000));
	}

	@Test
	public void blinkTimerTicksEveryHalfSecondUntilStopped()
	{
		// A one-element array lets the anonymous Runnable change the count while the captured
		// reference stays effectively final.
		final int[] ticks = new int[1];
		BlinkTimer timer = new BlinkTimer(new Runnable()
		{
			@Override
			public void run()
			{
				ticks[0]++;
			}
		});
		timer.start();
		// Starting twice must not schedule a second chain: one second at a half-second period
		// gives exactly 2 ticks, and a duplicate schedule would give 4.
		timer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, ticks[0]);
		timer.stop();
		// Another full second of looper time after stop must add no ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, ticks[0]);
	}

	@Test
	public void streamStatusIsReadFromTheServersStatusPage() throws Exception
	{
		// The status fields are comma-separated inside the body, and the title itself holds a
		// comma and an entity, so the test expects everything after the sixth field to be kept
		// whole and HTML-decoded.
		HttpServer server = serve("<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
				+ "<body>12,1,40,100,9,128,Belibis &amp; friends, live</body></html>");
		try
		{
			final List<DownloadResult> results = new ArrayList<DownloadResult>();
			run(new LoaderCallbacks(new AsyncTaskCompleteListener<DownloadResult>()
			{
				@Override
				public void onP4ATaskComplete(DownloadResult result)
				{
					results.add(result);
				}
			}), "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
			// The callback has already run here because run idles the main looper after the task
			// finishes.
			DownloadResult result = results.get(0);
			assertEquals(12, result.currentListeners);
			assertEquals(1, result.streamStatus);
			assertEquals(40, result.peakListeners);
			assertEquals(100, result.maxListeners);
			assertEquals(9, result.uniqueListeners);
			assertEquals(128, result.bitrate);
			assertEquals("Belibis & friends, live", result.getSongTitle());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void streamStatusErrorsAreReportedBeforeTheEmptyResult() throws Exception
	{
		// Errors and results land in one list so their relative order can be asserted.
		final List<Object> heard = new ArrayList<Object>();
		LoaderCallbacks.Callback callback = new LoaderCallbacks.Callback()
		{
			@Override
			public void onResult(DownloadResult result)
			{
				heard.add(result);
			}

			@Override
			public void onError(String url, int errorCode)
			{
				heard.add(url);
				heard.add(errorCode);
			}
		};
		// A page with no status fields is expected to be reported with error code -1.
		HttpServer server = serve("<html><body><h1>Welcome, listener</h1></body></html>");
		String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
		try
		{
			run(new LoaderCallbacks(callback), stream);
		}
		finally
		{
			server.stop(0);
		}
		// Binding to port 0 reserves a free port; closing it straight away leaves a port where
		// connections are refused, expected as error code -2.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/stream";
		closed.close();
		run(new LoaderCallbacks(callback), unreachable);

		// For each URL the error is heard first, then the empty result, and assertSame shows that
		// empty() hands out one shared instance.
		assertEquals(stream, heard.get(0));
		assertEquals(-1, heard.get(1));
		assertSame(DownloadResult.empty(), heard.get(2));
		assertEquals(unreachable, heard.get(3));
		assertEquals(-2, heard.get(4));
		assertSame(DownloadResult.empty(), heard.get(5));
	}

	@Test
	public void assetTrackTagsAreRead() throws Exception
	{
		// The file only has to exist and have a length, so that a real descriptor can be opened on
		// it.
		File file = File.createTempFile("track", ".mp3");
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(new byte[64]);
		}
		AssetFileDescriptor descriptor = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		// The shadow keys its metadata by descriptor, offset and length, so these must match what
		// the task hands the retriever.
		DataSource source = DataSource.toDataSource(descriptor.getFileDescriptor(), 0, file.length());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Belibis call");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Field recording");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2017");
		final List<TrackInfo> infos = new ArrayList<TrackInfo>();
		run(new AssetDescriptorTask(new TrackInfoCallback()
		{
			@Override
			public void onTrackInfoLoaded(TrackInfo info)
			{
				infos.add(info);
			}
		}), descriptor);
		TrackInfo info = infos.get(0);
		assertEquals("Belibis call", info.title);
		assertEquals("Field recording", info.artist);
		// No album was registered, and the test expects an empty string rather than null.
		assertEquals("", info.album);
		assertEquals("2017", info.year);
	}

	@Test
	public void unreadableTrackGivesNoTrackInfo() throws Exception
	{
		String path = "/sdcard/missing.mp3";
		// Registering an exception for this path makes the retriever fail on it, yet the callback
		// is still expected exactly once, with null.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));
		final List<TrackInfo> infos = new ArrayList<TrackInfo>();
		run(new FileMetadataTask(new TrackInfoCallback()
		{
			@Override
			public void onTrackInfoLoaded(TrackInfo info)
			{
				infos.add(info);
			}
		}), path);
		assertEquals(1, infos.size());
		assertNull(infos.get(0));
	}

	@Test
	public void toolbarThemeGivesTheControlColours()
	{
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Material);
		int toolbarTheme = ThemeAttributes.resolveResourceId(context, R.attr.toolbar_theme);
		Context toolbar = ThemeAttributes.wrapTheme(context, toolbarTheme);
		int active = ThemeAttributes.getForegroundColor(toolbar);
		assertEquals(Color.WHITE, active);
		int inactive = ThemeAttributes.getSecondaryColor(toolbar, active);
		// Masking off alpha compares only RGB: the secondary colour keeps the foreground's colour
		// and differs only in its partial alpha.
		assertEquals(Color.WHITE & 0xFFFFFF, inactive & 0xFFFFFF);
		assertTrue(Color.alpha(inactive) > 0 && Color.alpha(inactive) < 255);
		assertEquals(0xFF3F51B5, ThemeAttributes.resolveColor(context, R.attr.colorPrimary));
	}

	private static HttpServer serve(final String page) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			// String.valueOf turns a missing User-Agent header into "null", so startsWith never
			// sees null; only clients whose agent starts with Mozilla get the real page.
			boolean browser = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).startsWith("Mozilla");
			byte[] body = (browser ? page : "not a browser").getBytes(StandardCharsets.UTF_8);
			// The exact body length is declared, so the response is sent with a fixed length
			// rather than chunked.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	@SafeVarargs
	private static <P> void run(AsyncTask<P, ?, ?> task, P... params) throws Exception
	{
		// The 20-second timeout turns a hung task into a failed test instead of a stuck run.
		task.execute(params).get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
