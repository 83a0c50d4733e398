/*
 * Covers a first start with neither a stored fuel type nor a location fix: the fuel-type prompt,
 * the header, toolbar and drawer; picking the first item stores "Diesel" and updates header and
 * drawer, and only then a simulated GPS fix starts the search whose markers and circle reach the
 * map. The fix is sent after the choice, so the header first reads the locating status.
 */
package com.jallebex.richtigtanken.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jallebex.support.design.widget.NavigationView;
import unnamed.GoogleMapWrapper;

/**
 * Job 1: the launcher start. A first start asks for the fuel type; the screen has the toolbar,
 * the drawer and the map page with the info header; the answer is stored, and once the device has
 * its first fix the stations around it come onto the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest
{
	@Test
	public void firstStartAsksForTheFuelTypeThenShowsTheStationsAroundTheFirstFix()
	{
		// No setLocation and no fueltype preference, so the app starts without a fix and without a
		// fuel type.
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
		// Lets the start's requests finish before the prompt and header are read.
		TestSupport.settle();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( prompt.isShowing() );
		assertEquals( "Kraftstoffsorte auswählen", shadowOf( prompt ).getTitle().toString() );
		assertEquals( "[Diesel, Super, SuperE10]", List.of( shadowOf( prompt ).getItems() ).toString() );
		assertEquals( "Keine Kraftstoffsorte gewählt", text( main, R.id.line1 ) );
		assertEquals( "Nicht festgelegt", text( main, R.id.line21 ) );
		assertEquals( "Karte", ((Toolbar) main.findViewById( R.id.toolbar )).getTitle().toString() );
		assertEquals( "Aktuelle Spritpreise", ((Toolbar) main.findViewById( R.id.toolbar )).getSubtitle().toString() );
		// The toolbar's drawer button opens the drawer.
		Toolbar toolbar = main.findViewById( R.id.toolbar );
		// The toolbar's navigation button has no id here, so every ImageButton child is clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt( i ) instanceof ImageButton)
				toolbar.getChildAt( i ).performClick();
		// Gives the drawer a second of looper time to open before isDrawerOpen is read.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
		NavigationView drawer = main.findViewById( R.id.navigation );
		assertTrue( ((DrawerLayout) main.findViewById( R.id.drawer_layout )).isDrawerOpen( GravityCompat.START ) );
		List<String> rows = TestSupport.texts( drawer, new ArrayList<>() );
		assertTrue( rows.toString(), rows.containsAll( List.of( "Karte", "Liste", "Favoriten", "In der Nähe", "Kartenausschnitt",
				"Entlang einer Route", "Kraftstoffsorte", "Marke", "Alle Marken", "Einstellungen" ) ) );
		// The running search mode is the checked item.
		assertTrue( drawer.getMenu().findItem( R.id.navigation_item_nearest ).isChecked() );

		// Item 0 is "Diesel", per the items asserted above.
		shadowOf( prompt ).clickOnItem( 0 );
		TestSupport.settle();
		assertFalse( prompt.isShowing() );
		assertEquals( "Diesel", PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).getString( "fueltype", null ) );
		assertEquals( "Diesel", text( main, R.id.line21 ) );
		rows = TestSupport.texts( drawer, new ArrayList<>() );
		// In the drawer's text list a row's value follows its label, so the entry after
		// "Kraftstoffsorte" is the chosen fuel type.
		assertEquals( "Diesel", rows.get( rows.indexOf( "Kraftstoffsorte" ) + 1 ) );
		assertEquals( "Suche Standort...", text( main, R.id.line1 ) );

		// The first fix arrives: the stations around it.
		TestSupport.moveTo( 52.52, 13.405 );
		// moveTo hands the fix to the location listeners; settle lets the search it starts finish.
		TestSupport.settle();
		assertEquals( "10 Tankstellen", text( main, R.id.line1 ) );
		GoogleMapWrapper map = TestSupport.map( main );
		assertFalse( map.getMarkers().isEmpty() );
		// The first circle is centred on the fix, so the search ran around the device.
		assertEquals( 52.52, map.getCircles().get( 0 ).getCenter().latitude, 1e-6 );
	}

	/**
	 * Same lookup as in the other tests: the id must name a TextView.
	 */
	private static String text( MainActivity main, int id )
	{
		return ((TextView) main.findViewById( id )).getText().toString();
	}
}
