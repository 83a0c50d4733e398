/*
 * Checks the widget flow in one test: fuel type and favorites are committed to default
 * preferences, the shadow host creates the widget and shows its placeholder, then WidgetService's
 * factory is built for that widget id and polled until rows arrive. Each RemoteViews row is
 * inflated and its texts joined, and the PendingIntent template stored on the list starts
 * MainActivity. The favorites are stored as a set with no order, yet the rows must come in a fixed
 * order.
 */
package com.jallebex.richtigtanken.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Job 16: the home-screen widget lists the favorites with their prices, row by row from the
 * WidgetService's factory, and a click on it opens the favorites page.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	private static String text( View view, int id )
	{
		return ((TextView) view.findViewById( id )).getText().toString();
	}

	@Test
	public void widgetListsFavoritesAndOpensThem() throws Exception
	{
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the preferences exist before the widget asks for data.
		PreferenceManager.getDefaultSharedPreferences( app ).edit()
			.putString( "fueltype", "Diesel" )
			.putStringSet( "favorites:items", new HashSet<>( Arrays.asList( "ber-05", "ber-01" ) ) )
			.commit();

		// The host places the widget and asks the provider for its views.
		ShadowAppWidgetManager host = shadowOf( AppWidgetManager.getInstance( app ) );
		int widget = host.createWidget( WidgetProvider.class, R.layout.widget_layout );
		View frame = host.getViewFor( widget );
		// The placeholder is shown before any prices have loaded.
		assertEquals( "Lade...", text( frame, R.id.widget_updated_at_text ) );

		// The host binds the list to the WidgetService and fills it from its factory.
		Intent list = new Intent( app, WidgetService.class ).putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, widget );
		// The intent carries the widget id, as a host's bind would.
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService( WidgetService.class ).onGetViewFactory( list );
		factory.onCreate();
		// Polls up to 100 × 50 ms, about 5 s, idling the main looper so posted results are
		// delivered; if still empty, the row assertion fails.
		for (int i = 0; i < 100 && factory.getCount() == 0; i++)
		{
			Thread.sleep( 50 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < factory.getCount(); i++)
		{
			// apply() inflates each RemoteViews row into real views so its texts can be read.
			View row = factory.getViewAt( i ).apply( app, new FrameLayout( app ) );
			// The two price views are joined without a separator, so together they must read as
			// the full price, e.g. "1,566".
			rows.add( text( row, R.id.widget_title ) + " | " + text( row, R.id.widget_address1 ) + " | " + text( row, R.id.widget_address2 )
				+ " | " + text( row, R.id.widget_price_view1 ) + text( row, R.id.widget_price_view2 ) );
		}
		assertEquals( Arrays.asList( "Aral | Karl-Liebknecht-Str. 12 | 10178 Berlin | 1,566", "JET | Hauptstr. 120 | 10827 Berlin | 1,740" ), rows );

		// A click on a row opens MainActivity on the favorites page.
		PendingIntent template = (PendingIntent) host.getViewFor( widget ).findViewById( R.id.widget_list ).getTag();
		// The saved intent is what a row click would start.
		Intent click = shadowOf( template ).getSavedIntent();
		MainActivity main = Robolectric.buildActivity( MainActivity.class, click ).setup().get();
		// Page index 2 of the pager is the favorites page.
		assertEquals( 2, ((ViewPager) main.findViewById( R.id.pager )).getCurrentItem() );
	}
}
