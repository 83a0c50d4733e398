/*
 * Hosts the main screen, with a toolbar and a navigation drawer managed by
 * MainNavigationController, and listens on the app event bus only while resumed. On a fresh start
 * it asks for a fuel type if none is set. onResume restarts the activity when the dark or
 * old-style setting has changed since creation, and applies the rotation setting. onPause
 * broadcasts a widget update to all placed widgets. A StationRefs event opens
 * StationDetailsActivity, with a shared-element transition when a source view is given on Lollipop
 * and newer.
 */
package com.jallebex.richtigtanken.home;

import android.app.ActivityOptions;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.details.StationDetailsActivity;
import com.jallebex.richtigtanken.settings.SettingsActivity;
import com.jallebex.richtigtanken.widget.WidgetProvider;

import unnamed.AppSettings;
import unnamed.FeedbackHost;
import unnamed.FuelTypeSelector;
import unnamed.MainNavigationController;
import unnamed.PlayServicesActivity;
import unnamed.StationRefs;
import unnamed.StringResources;
import com.google.common.eventbus.Subscribe;

public class MainActivity extends PlayServicesActivity implements FeedbackHost
{
	/**
	 * The theme settings are captured at construction, and onResume compares them with the current
	 * values to detect a change made while this activity was in the background.
	 */
	private final boolean darkTheme = AppSettings.isDarkTheme();
	private final boolean oldTheme = AppSettings.isOldStyle();
	private final FuelTypeSelector fuelTypeSelector = Application.getInstance(FuelTypeSelector.class); 
	private final MainNavigationController drawerHelper = new MainNavigationController( this );
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open drawer; normal back handling runs only when no drawer was
		// open.
		if (!drawerHelper.closeDrawerIfOpen())
			super.onBackPressed();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        drawerHelper.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		// The check runs only on a fresh start, so the fuel type dialog is not raised again on
		// recreation after rotation.
		if (savedInstanceState == null)
		{
			if (fuelTypeSelector.getFuelType() == null)
				fuelTypeSelector.showDialog( this );
		}
		setContentView( R.layout.activity_main );

		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		drawerHelper.setUp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent( intent );
		drawerHelper.onNewIntent( intent );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();

		Intent intent;
		if (id == R.id.action_settings)
		{
			intent = new Intent( this, SettingsActivity.class );
		} else if (id == R.id.action_blog)
		{
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( StringResources.getString(R.string.url_blog) ) );
		} else
			return super.onOptionsItemSelected( item );

		startActivity( intent );
		return true;
	}

	@Override
	protected void onPause()
	{
		// Sent on every pause, with the ids of all placed WidgetProvider widgets, so they refresh
		// as the user leaves the screen.
		Intent intent = new Intent( getApplicationContext(), WidgetProvider.class );
		intent.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE );
		int[] widgetIds = AppWidgetManager.getInstance( this ).getAppWidgetIds( new ComponentName( this, WidgetProvider.class ) );
		intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds );
		sendBroadcast( intent );

		// Unregistering on pause pairs with registering in onResume, so station detail events are
		// not handled while another activity is in front.
		drawerHelper.unregister();
		Application.unregister( this );
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// A changed theme setting cannot be applied to the existing views, so the activity
		// finishes and starts a new instance; setTheme picks one of four styles from the two
		// flags.
		if (darkTheme != AppSettings.isDarkTheme() || oldTheme != AppSettings.isOldStyle())
		{
			int style = AppSettings.isDarkTheme()
				? (AppSettings.isOldStyle() ? R.style.Theme_JallebexDark_Old : R.style.Theme_JallebexDark) 
				: (AppSettings.isOldStyle() ? R.style.Theme_Jallebex_Old : R.style.Theme_Jallebex);
			setTheme( style );
			finish();
			startActivity( new Intent( getApplicationContext(), getClass() ) );
		}
		super.onResume();
		
		Application.register( this );
		drawerHelper.register();
		
		// Rotation setting 1 requests portrait, 0 landscape and any other value leaves orientation
		// unspecified; the portrait constant is also 1, so once set the check skips the call.
		int orient = AppSettings.getRotation();
		if (getRequestedOrientation() != orient)
			setRequestedOrientation( orient == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: (orient == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) );
	}

	@Subscribe
	public void onShowStationDetailsAction(StationRefs action)
	{
		Intent intent = new Intent( this, StationDetailsActivity.class )
				.putExtra( "ids", action.getStationIds() ).putExtra( "i", action.getIndex() );
		
		// The id of the opened station serves as the transition name that links the source view to
		// the details screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && action.getView() != null)
		{
			String id = action.getStationIds()[action.getIndex()];
			startActivity( intent.putExtra( "transition", true ),
				ActivityOptions.makeSceneTransitionAnimation( this, action.getView(), id ).toBundle() );
		} else
		{
			// Without a view, or before Lollipop, the details open with no animation and no
			// "transition" extra, so their transition future completes at once.
			startActivity( intent
				.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION ) );
		}
	}
}
