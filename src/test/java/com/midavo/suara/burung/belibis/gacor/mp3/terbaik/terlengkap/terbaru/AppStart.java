/*
 * Drives the app under Robolectric from a plain main method, which hands its arguments to the test
 * through the app.taps system property, runs start through JUnit and exits with 0 or 1. start
 * opens the launch intent's activity and shows it, then for each title taps a matching visible
 * text or options menu item, runs the host and inspects the next started intent. An explicit
 * intent for a declared activity opens and shows a new screen. An implicit or undeclared one is
 * only printed, and no intent at all redraws the same activity under the next screen number.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here, as a phone's launcher would: prints what the
 * launcher shows and draws it to target/screen-0.png. With entry titles as arguments it taps each
 * (or options menu item) in turn on the screen it reached, printing and drawing what opens (screen-1.png ...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	public static void main(String[] args)
	{
		// Set before runClasses so that the runner it creates already sees the value.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Titles are joined with newlines here and split on them in start, so a title cannot
		// itself contain a newline; no arguments give an empty string.
		System.setProperty("app.taps", String.join("\n", args));
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Static so that start and open share one host: it is created once per run and run after each
	 * launch and each tap.
	 */
	private static ServiceHost host;

	@Test
	public void start() throws Exception
	{
		host = new ServiceHost(RuntimeEnvironment.getApplication());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = open(launch);
		show(activity, 0);
		String taps = System.getProperty("app.taps", "");
		int screen = 1;
		// Splitting an empty string would give one empty title, so an empty property is turned
		// into no taps at all.
		for (String title : taps.isEmpty() ? new String[0] : taps.split("\n"))
		{
			tap(activity, title);
			host.run();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Nothing was started, so whatever the tap changed in place, such as a dialog or a new
			// view state, is printed and drawn under the next screen number.
			if (next == null)
			{
				System.out.println("(" + title + " opened no screen)");
				show(activity, screen++);
				continue;
			}
			// An implicit intent, for example a store or share link, names no class that open
			// could load, so only its action and data are printed.
			if (next.getComponent() == null)
			{
				System.out.println("Started " + next.getAction() + " " + next.getDataString());
				continue;
			}
			// An explicit intent whose class the manifest does not declare is reported here; open
			// would otherwise try to load and build it.
			if (activity.getPackageManager().resolveActivity(next, 0) == null)
			{
				System.out.println("No activity in the manifest for " + next);
				continue;
			}
			activity = open(next);
			show(activity, screen++);
		}
	}

	/**
	 * setup takes the activity through create, start, resume and visible; the host is run
	 * afterwards so that work the screen handed over is done before it is shown.
	 */
	private static Activity open(Intent intent) throws Exception
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		host.run();
		return activity;
	}

	/**
	 * A shown text with exactly the title wins; the options menu from ServiceHost.menu is searched
	 * only when no such text exists. From the text it climbs parents: inside an AdapterView it
	 * performs an item click for the row's position and id, so item listeners fire; otherwise it
	 * clicks the first clickable ancestor, or the text itself if none is clickable.
	 */
	private static void tap(Activity activity, String title)
	{
		View root = activity.getWindow().getDecorView();
		View target = find(root, title);
		if (target == null)
		{
			Menu menu = ServiceHost.menu(activity);
			for (int i = 0; i < menu.size(); i++)
			{
				if (title.contentEquals(menu.getItem(i).getTitle()))
				{
					activity.onOptionsItemSelected(menu.getItem(i));
					return;
				}
			}
			throw new IllegalArgumentException("No entry or menu item titled " + title);
		}
		for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
		{
			if (v.getParent() instanceof AdapterView)
			{
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable())
			{
				v.performClick();
				return;
			}
		}
		target.performClick();
	}

	/**
	 * Depth-first in child order, returning the first shown TextView whose whole text equals the
	 * title.
	 */
	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The window is measured and laid out at exactly 480 by 800 before printing and drawing, so
	 * the text dump and the PNG match that size; the target directory must already exist for the
	 * file to be written.
	 */
	private static void show(Activity activity, int screen) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + screen + ".png";
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(drawn to " + file + ")");
	}

	/**
	 * A hidden view is skipped together with its whole subtree; non-empty texts print in tree
	 * order.
	 */
	private static void print(View view)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
