/*
 * Application subclass that prepares process-wide state before any activity runs.
 * attachBaseContext installs MultiDex so classes from secondary dex files can load. onCreate then
 * disables the leak watcher, caches resources and the application context in static fields, and
 * forces the analytics and push singletons to be created, with ad setup in between.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.leakcanary.RefWatcher;

public class AndromoApplication extends AirBopApplication 
{
	private RefWatcher watcher;

	@Override
	protected void attachBaseContext( Context pBaseContext )
	{
		super.attachBaseContext( pBaseContext );

		// This must come right after super.attachBaseContext and before onCreate, so that classes
		// in secondary dex files resolve when later code first uses them.
		MultiDex.install( this );
	}

    @SuppressWarnings("unused")
	@Override
    public void onCreate() 
    {
        super.onCreate();

	    // Leak watching is always off here, because the disabled instance is assigned
	    // unconditionally.
	    watcher = RefWatcher.DISABLED;
	    
	    resources = this.getResources();
        context = this.getApplicationContext();
        
		// Reading the singletons makes sure they are created at startup.
	    AnalyticsHandler analyticsHandler = AnalyticsHandler.Holder.INSTANCE;
	    // Further reads return the same holder instance and create nothing new.
	    analyticsHandler = AnalyticsHandler.Holder.INSTANCE;
	    analyticsHandler = AnalyticsHandler.Holder.INSTANCE;
	    analyticsHandler = AnalyticsHandler.Holder.INSTANCE;
	    
        // Ads are set up after analytics exists and before the push singleton is created.
        AdController.init();

	    PushManager pushManager = PushManager.Holder.INSTANCE;
	    pushManager = PushManager.Holder.INSTANCE;
    }

    /**
     * Static fields that hold the application context, not an activity, for the life of the
     * process.
     */
    private static Resources resources;
    private static Context context;

}
