package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours from the current theme and from the toolbar theme (R.attr.toolbar_theme), which
 * tint the music controls.
 */
final class ThemeAttributes
{
	/**
	 * The resource an attribute of the context's theme points at, or 0 when the theme leaves it
	 * unset.
	 */
	static int resolveResourceId(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(attr, value, true))
			return value.resourceId;
		return 0;
	}

	static int resolveColor(Context context, int attr)
	{
		TypedArray array = context.obtainStyledAttributes(new int[] { attr });
		int color = array.getColor(0, 0);
		array.recycle();
		return color;
	}

	/**
	 * The context seen through a theme, e.g. the toolbar theme.
	 */
	static Context wrapTheme(Context context, int themeResId)
	{
		return new ContextThemeWrapper(context, themeResId);
	}

	/**
	 * The theme's primary text colour, which is the colour of the icons and text on a toolbar in
	 * that theme.
	 */
	static int getForegroundColor(Context themed)
	{
		return resolveColor(themed, android.R.attr.textColorPrimary);
	}

	/**
	 * The active colour dimmed by the theme's disabledAlpha, for controls that are switched off;
	 * the active colour itself when the theme sets no such alpha.
	 */
	static int getSecondaryColor(Context themed, int activeColor)
	{
		TypedArray array = themed.obtainStyledAttributes(new int[] { android.R.attr.disabledAlpha });
		float alpha = array.getFloat(0, 1f);
		array.recycle();
		return Color.argb(Math.round(Color.alpha(activeColor) * alpha), Color.red(activeColor),
				Color.green(activeColor), Color.blue(activeColor));
	}
}
