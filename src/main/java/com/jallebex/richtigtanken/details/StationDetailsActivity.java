/*
 * Shows station details in a swipeable pager, with one StationDetailsFragment per id from the
 * intent's "ids" array, starting at page "i". On Lollipop and newer it postpones the enter
 * transition until the pager's first pre-draw. It completes transitionDone when the shared-element
 * transition ends, or at once when none was requested. Page changes record in StationRefs whether
 * the user left the start page, and the toolbar's navigation button reads this to choose between
 * finish and back handling.
 */
package com.jallebex.richtigtanken.details;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jallebex.richtigtanken.R;

import unnamed.ActionBarHost;
import unnamed.DpUtils;
import unnamed.FeedbackHost;
import unnamed.FragmentPagerBase;
import com.google.common.util.concurrent.SettableFuture;
import unnamed.StationDetailsFragment;
import unnamed.StationRefs;

public class StationDetailsActivity extends ActionBarHost implements FeedbackHost
{
	private String[]							stationIds;
	/**
	 * Completed once the enter transition has ended or when there is none; getTransitionDone lets
	 * other code wait on it.
	 */
	private final SettableFuture<Void>			transitionDone	= SettableFuture.create();

	public SettableFuture<Void> getTransitionDone()
	{
		return transitionDone;
	}

	public StationDetailsActivity()
	{
		// Set in the constructor so the result is RESULT_OK unless changed later.
		setResult( RESULT_OK );
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_station_details );
		final int startIndex;
		{
			final Intent intent = getIntent();
			stationIds = intent.getStringArrayExtra( "ids" );
			startIndex = intent.getIntExtra( "i", 0 );
			// With no "transition" extra, or on a platform without shared-element transitions,
			// there is nothing to wait for, so the future completes immediately.
			if (!intent.getBooleanExtra( "transition", false ) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				transitionDone.set( null );
			} else
			{
				getWindow().getSharedElementEnterTransition().addListener( new Transition.TransitionListener() {

					@Override
					public void onTransitionStart( Transition transition )
					{
					}

					@Override
					public void onTransitionResume( Transition transition )
					{
					}

					@Override
					public void onTransitionPause( Transition transition )
					{
					}

					@Override
					public void onTransitionEnd( Transition transition )
					{
						transitionDone.set( null );
						// Removing the extra makes a recreation from the same intent, such as
						// after rotation, take the no-transition branch.
						intent.removeExtra( "transition" );
					}

					@Override
					public void onTransitionCancel( Transition transition )
					{
					}
				} );
			}
		}

		Toolbar mToolbar = (Toolbar) findViewById( R.id.toolbar );
		mToolbar.setTitle( R.string.title_activity_station_details );
		mToolbar.setNavigationIcon( R.drawable.abc_ic_ab_back_mtrl_am_alpha );
		mToolbar.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// On Lollipop and newer, onBackPressed plays the shared-element return transition
				// tied to the station first opened; once the user has paged away, finish closes
				// the screen without it.
				if (StationRefs.getNoView())
					finish();
				else
					onBackPressed();
			}
		} );
		mToolbar.inflateMenu( R.menu.feedback_item );
		mToolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick( MenuItem item )
			{
				if (item.getItemId() == R.id.action_feedback)
				{
					DpUtils.sendFeedback( StationDetailsActivity.this, null );
				}
				// Returning false leaves the item unconsumed.
				return false;
			}
		} );

		final ViewPager pager = (ViewPager) findViewById( R.id.pager );
		pager.setAdapter( new StationPagerAdapter( getFragmentManager() ) );
		pager.setCurrentItem( startIndex );
		pager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected( int position )
			{
				// Marks whether the shown page differs from the one opened, startIndex; the back
				// navigation reads this.
				StationRefs.setNoView( position != startIndex );
			}

			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{

			}

			@Override
			public void onPageScrollStateChanged( int state )
			{

			}
		} );
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The transition waits for the pager's first pre-draw, so the page holding the shared
			// view is laid out before the transition captures it.
			postponeEnterTransition();
			pager.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public boolean onPreDraw()
				{
					// Removed first so startPostponedEnterTransition runs only once.
					pager.getViewTreeObserver().removeOnPreDrawListener( this );
					startPostponedEnterTransition();
					return true;
				}
			} );
		}
	}

	/**
	 * Builds a new StationDetailsFragment for page i with that station id as its "id" argument.
	 * The page count is the length of stationIds, so a missing "ids" extra makes getCount throw.
	 */
	public class StationPagerAdapter extends FragmentPagerBase
	{
		public StationPagerAdapter( FragmentManager supportFragmentManager )
		{
			super( supportFragmentManager );
		}

		@Override
		public Fragment getItem( int i )
		{
			Fragment fragment = new StationDetailsFragment();
			Bundle args = new Bundle();
			args.putString( "id", stationIds[i] );
			fragment.setArguments( args );
			return fragment;
		}

		@Override
		public int getCount()
		{
			return stationIds.length;
		}
	}
}
