/*
 * Checks three custom views in Robolectric by building each from an attribute set and then
 * measuring, touching or drawing it. AspectRatioImageView is sized once against an ancestor found
 * by id and once with no such ancestor under a vertical scroll. NestedScrollWebView passes a drag
 * it cannot use itself to a NestedScrollView parent. MaxTextureSizeLinearLayout copies a hardware
 * canvas's bitmap limits into the static fields of TextureLimits.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aspectRatioImageViewFitsDrawableIntoItsShareOfTheAncestor()
	{
		FrameLayout ancestor = new FrameLayout(context);
		// This id matches the parentId attribute below, so the view measures against this 400 x
		// 400 frame.
		ancestor.setId(android.R.id.content);
		ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
		// Against the 400 px ancestor, ratioX 0.5 gives 200 and ratioY 0.75 gives 300; fitting
		// both width and height bounds the image by that box.
		AspectRatioImageView view = new AspectRatioImageView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fit, "width|height")
				.addAttribute(R.attr.parentId, "@android:id/content")
				.addAttribute(R.attr.ratioX, "0.5")
				.addAttribute(R.attr.ratioY, "0.75")
				.build());
		GradientDrawable square = new GradientDrawable();
		// A 100 x 100 intrinsic size gives the image a 1:1 aspect.
		square.setSize(100, 100);
		view.setImageDrawable(square);
		ancestor.addView(view);

		// Both specs are EXACTLY 400, yet the asserted size differs, so the view's own measuring
		// sets the result.
		int spec = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
		view.measure(spec, spec);

		// Capped at 200 x 300 by the ancestor, the square keeps its ratio at the smaller scale.
		assertEquals(200, view.getMeasuredWidth());
		// The square scales by min(200/100, 300/100) = 2, giving 200 x 200.
		assertEquals(200, view.getMeasuredHeight());
	}

	@Test
	public void aspectRatioImageViewMeasuresInAScrollAndWithoutItsAncestor()
	{
		AspectRatioImageView view = new AspectRatioImageView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fit, "width|height")
				.addAttribute(R.attr.parentId, "@android:id/button1")
				.addAttribute(R.attr.ratioX, "0.5")
				.build());
		GradientDrawable square = new GradientDrawable();
		square.setSize(100, 100);
		view.setImageDrawable(square);
		// No ancestor carries the id: the walk ends at the window's root, whose parent is no view.
		Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(view);

		// A vertical scroll leaves the height unspecified: the width alone scales the square.
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		// The expected 300 rather than 150 shows ratioX is not applied when no ancestor is found.
		assertEquals(300, view.getMeasuredWidth());
		assertEquals(300, view.getMeasuredHeight());
	}

	@Test
	public void nestedScrollWebViewHandsOverscrollToItsParent()
	{
		// A one-element array lets the anonymous parent write a value the test can read.
		final int[] consumed = new int[1];
		NestedScrollView parent = new NestedScrollView(context)
		{
			@Override
			public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type)
			{
				// Keeps the vertical amount the child reports as already consumed in the latest
				// call.
				consumed[0] = dyConsumed;
				super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
			}
		};
		NestedScrollWebView webView = new NestedScrollWebView(context, Robolectric.buildAttributeSet().build());
		// A scroll view measures its child's height unbounded: the page sits in a 1000 px tall frame.
		FrameLayout page = new FrameLayout(context);
		page.addView(webView, new ViewGroup.LayoutParams(300, 1000));
		parent.addView(page);
		// The parent is 500 px tall over 1000 px of content, so it can scroll up to 500 and 200 is
		// in range.
		parent.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
		parent.layout(0, 0, 300, 500);
		parent.scrollTo(0, 200);

		// Dragging down by 100 while the page is at its top scrolls the parent back by 100.
		long now = SystemClock.uptimeMillis();
		// Down at y 100, then move to y 200: a 100 px downward drag.
		webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		webView.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));

		// The parent's scroll goes from 200 to 200 - 100 = 100.
		assertEquals(100, parent.getScrollY());
		// The page, already at its top, consumed none of the drag itself.
		assertEquals(0, consumed[0]);
		webView.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 200, 0));
		// Lifting the finger must end the nested scroll.
		assertFalse(webView.hasNestedScrollingParent());
	}

	@Test
	public void maxTextureSizeLinearLayoutRecordsTheHardwareCanvasLimits()
	{
		MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(context, Robolectric.buildAttributeSet().build());
		// The overrides make draw see a hardware canvas limited to 4096 x 2048.
		Canvas hardwareCanvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
		{
			@Override
			public boolean isHardwareAccelerated()
			{
				return true;
			}

			@Override
			public int getMaximumBitmapWidth()
			{
				return 4096;
			}

			@Override
			public int getMaximumBitmapHeight()
			{
				return 2048;
			}
		};

		layout.draw(hardwareCanvas);

		// TextureLimits holds these as static fields, so they stay set for later code in the same
		// process.
		assertEquals(4096, TextureLimits.maxWidth);
		assertEquals(2048, TextureLimits.maxHeight);
		// After recording the limits, the layout is expected to have turned off its own drawing.
		assertTrue(layout.willNotDraw());
	}
}
