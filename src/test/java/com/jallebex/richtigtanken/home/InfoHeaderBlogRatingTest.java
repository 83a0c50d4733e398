/*
 * Runs one MainActivity at Berlin with Diesel and a stored launch count of 50, then checks in
 * order the rating dialog and its intent, the header lines on the map and favorites pages, the
 * search-settings dialog opened from line21, the collapse button toggling block2, and the blog
 * menu item. The steps share that one activity and the app's state, so each one starts where the
 * previous left the screen.
 */
package com.jallebex.richtigtanken.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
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
import java.util.List;

/**
 * Job 18: the rating dialog on the 50th launch (the count then stops), the info header's status
 * lines (map and favorites page) with its search-settings dialog and collapse button, and the
 * options menu's blog link.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoHeaderBlogRatingTest
{
	@Test
	public void ratingOnceThenInfoHeaderAndBlogLink()
	{
		TestSupport.startServer();
		TestSupport.setLocation( 52.52, 13.405 );
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() );
		// Written with commit before the activity is built, so the count is already stored when
		// the start reads it.
		preferences.edit().putString( "fueltype", "Diesel" ).putInt( "start_count", 50 ).commit();
		MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
		// Lets the nearest search finish, so the header lines below hold its result.
		TestSupport.settle();

		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "App bewerten", shadowOf( rating ).getTitle().toString() );
		// -1 shows the count is switched off once the dialog was shown, so later launches don't
		// reach 50 again.
		assertEquals( -1, preferences.getInt( "start_count", 0 ) );
		rating.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		// Runs the work the positive click posted before the started intent is read.
		shadowOf( Looper.getMainLooper() ).idle();
		Intent store = shadowOf( main ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, store.getAction() );
		assertEquals( "market://details?id=com.jallebex.richtigtanken", store.getDataString() );

		assertEquals( "10 Tankstellen", text( main, R.id.line1 ) );
		assertEquals( "Diesel", text( main, R.id.line21 ) );
		// The Geocoder knows no address here, so the place is shown as its coordinates.
		assertEquals( "52.52\n13.405", text( main, R.id.line22 ) );

		// On the favorites page the lines tell of the favorites and the device's place.
		TestSupport.openFromDrawer( main, R.id.navigation_item_favorites );
		// The favorites page answers through the app's requests, so the looper runs until they are
		// done.
		TestSupport.settle();
		assertEquals( "0 Favoriten", text( main, R.id.line1 ) );
		assertEquals( "52.52\n13.405", text( main, R.id.line22 ) );
		// No settle here: openFromDrawer already idles 300 ms, and the station count is the one
		// settled before.
		TestSupport.openFromDrawer( main, R.id.navigation_item_map );
		assertEquals( "10 Tankstellen", text( main, R.id.line1 ) );

		main.findViewById( R.id.line21 ).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Sucheinstellungen", shadowOf( settings ).getTitle().toString() );
		assertEquals( "[Kraftstoffsorte, Marke]", List.of( shadowOf( settings ).getItems() ).toString() );
		// Item 1 is "Marke", which opens the brand chooser checked next.
		shadowOf( settings ).clickOnItem( 1 );
		assertEquals( "Marke auswählen", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getTitle().toString() );
		// Closes the chooser, so no dialog is open for the collapse and menu steps.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		main.findViewById( R.id.collapse ).performClick();
		// A second of looper time lets delayed work of the collapse run before the visibility is
		// read.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
		assertEquals( View.GONE, main.findViewById( R.id.block2 ).getVisibility() );
		main.findViewById( R.id.collapse ).performClick();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
		assertEquals( View.VISIBLE, main.findViewById( R.id.block2 ).getVisibility() );

		// Calls the activity's options-item handling directly, without opening the menu.
		shadowOf( main ).clickMenuItem( R.id.action_blog );
		Intent blog = shadowOf( main ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, blog.getAction() );
		assertEquals( "https://blog.fuelapp.example/", blog.getDataString() );

	}

	/**
	 * The id must name a TextView in the activity, else the cast or getText throws.
	 */
	private static String text( MainActivity main, int id )
	{
		return ((TextView) main.findViewById( id )).getText().toString();
	}
}
