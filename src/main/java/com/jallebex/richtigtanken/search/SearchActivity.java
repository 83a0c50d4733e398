package com.jallebex.richtigtanken.search;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jallebex.richtigtanken.R;

import unnamed.ActionBarHost;

/**
 * Picks one location for the route planner. Its LocationFragment sets the result and finishes
 * the screen; the caller reads the pick with LocationFragment.takePendingLocation().
 */
public class SearchActivity extends ActionBarHost
{
	@Override
	public void onBackPressed()
	{
		// Back closes the screen with no transition animation, as it opened.
		finish();
		// This must come right after finish() to replace the closing animation; 0 and 0 mean no
		// animation.
		overridePendingTransition( 0, 0 );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_search );

		final Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		toolbar.setTitle( R.string.search_mode_location );
		toolbar.setNavigationIcon( R.drawable.abc_ic_ab_back_mtrl_am_alpha );
		toolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The toolbar's arrow goes the same way as the back key, so both close the screen
				// without animation.
				onBackPressed();
			}
		} );

		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add( R.id.root, new LocationFragment() ).commit();
	}
}
