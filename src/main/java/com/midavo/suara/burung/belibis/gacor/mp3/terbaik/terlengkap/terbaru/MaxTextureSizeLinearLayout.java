/*
 * LinearLayout that uses its first draw pass to read the hardware canvas's maximum bitmap width
 * and height into TextureLimits' static fields.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
	
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
      
        // Layouts skip onDraw by default, so clearing this flag is what lets the probe run.
        setWillNotDraw(false);
    }
    
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
      
        setWillNotDraw(false);
    }   
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	// Record the hardware canvas' maximum bitmap size once, then stop drawing.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
    		TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
    		TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
    	}
    	// This is set whichever branch ran, so a software-drawn first pass leaves TextureLimits
    	// untouched and no later pass retries.
    	setWillNotDraw(true);
    }
}
