/*
 * Checks that Glide, built for the app, takes its configuration from the manifest-registered
 * module by reading the decode format it ended up with and expecting PREFER_ARGB_8888.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest
{
	@Test
	public void glideDecodesArgb8888ThroughTheManifestModule() throws Exception
	{
		Glide glide = Glide.get(RuntimeEnvironment.getApplication());
		// Glide 3.7.0 keeps the built format behind a package-private getter (its default is RGB_565).
		Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		// The getter is not public, so it has to be made accessible before invoke.
		decodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
	}
}
