package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
  @Override public final void a(GlideBuilder builder) {

		
    builder.g = DecodeFormat.PREFER_ARGB_8888;
	
  }
}
