package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity 
{
	protected Toolbar toolbar;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.about_layout );

		// The toolbar becomes the support action bar only if the layout has one; otherwise
		// getSupportActionBar may return the theme's bar or null, which is why the next block is
		// guarded too.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// The title resource is formatted with the app name as its argument.
			actionBar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
		}
        
        TextView textView = findViewById( R.id.app_version );
        if ( textView != null )
        {
	        // The version comes from AppUtils at runtime, and the string is parsed as HTML so that
	        // markup in the resource renders.
	        textView.setText( Html.fromHtml( getString( R.string.about_dialog_app_version, AppUtils.getAppVersion( this ) ) ) );
        }

        textView = findViewById( R.id.app_developer );
        if ( textView != null )
        {
	        // The developer name is passed in bold HTML markup, so Html.fromHtml is needed for it
	        // to render rather than show as tags.
	        textView.setText( Html.fromHtml( getString( R.string.about_dialog_developed_by, "<b>indonesia</b>" ) ) );
	        textView.setVisibility( View.VISIBLE );
        }
        
        textView = findViewById( R.id.build_version );
        if ( textView != null )
        {
	        // Unlike the app version, the build value is a fixed string and not read from the
	        // package.
	        textView.setText( getString( R.string.about_dialog_build_version, "5.0.8/428" ) );
        }
        
        textView = findViewById( R.id.copyright );
        if ( textView != null )
        {
	        textView.setText( getString( R.string.about_dialog_copyright, "2017" ) );
        }

        // From here on, only the separator is made visible; the analytics notice, promotional
        // views and custom text are all hidden.
        View view = findViewById( R.id.analytics_notice );
	    if ( view != null )
	    {
		    view.setVisibility( View.GONE );
	    }

        view = findViewById( R.id.about_separator );
        if ( view != null )
        {
	        view.setVisibility( View.VISIBLE );
        }

        view = findViewById( R.id.about_andromo );
        if ( view != null )
        {
	        view.setVisibility( View.GONE );
        }

        view = findViewById( R.id.andromo_logo );
        if ( view != null )
        {
	        view.setVisibility( View.GONE );
        }

		view = findViewById( R.id.andromo_banner );
		if ( view != null )
		{
			view.setVisibility( View.GONE );
		}

		// Hide the custom text.
		TextView customText = findViewById( R.id.custom_text );
		if ( customText != null )
		{
			customText.setVisibility( View.GONE );
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Up navigation just finishes this activity instead of starting the parent, and the item
		// is still passed to super.
		if ( item.getItemId() == android.R.id.home ) 
		{
			finish();
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
