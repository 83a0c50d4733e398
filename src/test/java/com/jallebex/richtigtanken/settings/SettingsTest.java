/*
 * Drives the settings screen end to end in one Robolectric test: MainActivity starts against the
 * test server, its settings menu item yields the intent that every settings screen is built from,
 * and open() and choose() step through headers and list preferences. Changes reach the app through
 * shared preferences and the selectors, then the paused MainActivity is restarted to check theme,
 * orientation and drawer badges. priceColor records the paint color of the first list row's price
 * by drawing it onto a recording Canvas, and find searches a view tree for the time picker.
 * MainActivity is paused and stopped before settings open, so the later restart() and resume()
 * follow a valid lifecycle.
 */
package com.jallebex.richtigtanken.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.FuelTypeSelector;
import unnamed.VendorSelector;

/**
 * Job 12: the settings screen from MainActivity's menu: its headers, each header's preferences
 * with summaries, fuel type and vendor handed to the selectors, theme and orientation applied
 * when MainActivity comes back, and the time picker of the price alert.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/** Opens the header at the position on a new settings screen and returns the preferences it shows. */
	private static SettingsFragment open( Intent settings, int position )
	{
		// Each call builds a fresh SettingsActivity from the same intent, so every header opens on
		// its own screen rather than on top of an earlier one.
		SettingsActivity page = Robolectric.buildActivity( SettingsActivity.class, settings ).setup().get();
		// Clicking a header row makes PreferenceActivity add that header's fragment; the idle on
		// the next line runs the queued transaction so getFragments() can see it.
		shadowOf( page.getListView() ).performItemClick( position );
		shadowOf( Looper.getMainLooper() ).idle();
		// Returns the first SettingsFragment found; fragments of other types are skipped.
		for (Fragment fragment : page.getFragmentManager().getFragments())
			if (fragment instanceof SettingsFragment)
				return (SettingsFragment) fragment;
		// Reached when the click committed no SettingsFragment, which fails the test.
		throw new AssertionError( "no settings page" );
	}

	/**
	 * Opens the list preference's dialog and picks the zero-based item; item 1 of "fueltype" is
	 * the "Super" asserted later.
	 */
	private static void choose( SettingsFragment page, String key, int item )
	{
		page.findPreference( key ).performClick( page.getPreferenceScreen() );
		// A ListPreference shows an AlertDialog, so the latest dialog is cast to one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf( dialog ).clickOnItem( item );
		// ListPreference posts its dismissal to the dialog's window, which runs on the next frame.
		dialog.dismiss();
		// Runs the posted work so the chosen value is stored and the summary updated before the
		// caller asserts.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/**
	 * Depth-first, pre-order search that returns the first view of the type, or null if the
	 * subtree holds none; the null tells the caller's loop to try the next child.
	 */
	private static <T extends View> T find( View view, Class<T> type )
	{
		if (type.isInstance( view ))
			return type.cast( view );
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find( ((ViewGroup) view).getChildAt( i ), type );
				if (found != null)
					return found;
			}
		return null;
	}

	/** The color in which the first row of the list page draws its price. */
	private static int priceColor( MainActivity main )
	{
		ListView list = main.findViewById( R.id.station_list );
		final int[] color = new int[1];
		// getView with a null convertView inflates a fresh row for position 0; the 100×40 bitmap
		// only gives draw() a surface, and the overridden drawText keeps the color of the last
		// text drawn.
		list.getAdapter().getView( 0, null, list ).findViewById( R.id.price ).draw( new Canvas( Bitmap.createBitmap( 100, 40, Bitmap.Config.ARGB_8888 ) )
		{
			@Override
			public void drawText( String text, float x, float y, Paint paint )
			{
				color[0] = paint.getColor();
			}
		} );
		// Stays 0 if no text was drawn.
		return color[0];
	}

	@Test
	public void settingsReachTheAppAndTheTimePickerStoresTheTime()
	{
		// Server and location are set before MainActivity starts so its first list load finds
		// stations; settle() waits for that load.
		TestSupport.startServer();
		TestSupport.setLocation( 52.52, 13.405 );
		AppSettings.setFuelType( "Diesel" );
		ActivityController<MainActivity> main = Robolectric.buildActivity( MainActivity.class ).setup();
		TestSupport.settle();
		// Baseline in the light theme's primary text color, so the check after the theme change
		// shows a real difference.
		assertEquals( main.get().getColor( R.color.textColorPrimary ), priceColor( main.get() ) );

		shadowOf( main.get() ).clickMenuItem( R.id.action_settings );
		Intent settings = shadowOf( main.get() ).getNextStartedActivity();
		assertEquals( SettingsActivity.class.getName(), settings.getComponent().getClassName() );
		// MainActivity is paused and stopped as it would be behind settings, which the later
		// restart() needs.
		main.pause().stop();
		SettingsActivity headers = Robolectric.buildActivity( SettingsActivity.class, settings ).setup().get();
		List<String> titles = new ArrayList<>();
		// Titles come from getTitle(Resources) because a header may hold a resource id instead of
		// a string.
		for (int i = 0; i < headers.getListAdapter().getCount(); i++)
			titles.add( ((PreferenceActivity.Header) headers.getListAdapter().getItem( i )).getTitle( headers.getResources() ).toString() );
		// These positions are the ones open() uses: 0 general, 2 search, 3 details, 4 price alert;
		// position 1 is not opened.
		assertEquals( List.of( "Allgemein", "Karte", "Suche", "Tankstellendetails", "Preisalarm" ), titles );

		SettingsFragment general = open( settings, 0 );
		// Summaries show current values, here the fuel type set before MainActivity started.
		assertEquals( "Diesel", general.findPreference( "fueltype" ).getSummary() );
		assertEquals( "Alle Marken", general.findPreference( "vendor" ).getSummary() );
		assertEquals( "Automatisch", general.findPreference( "rotation" ).getSummary() );
		choose( general, "fueltype", 1 );
		assertEquals( "Super", Application.getInstance( FuelTypeSelector.class ).getFuelType() );
		assertEquals( "Super", general.findPreference( "fueltype" ).getSummary() );
		// The vendors that the server named, in order after "Alle Marken".
		choose( general, "vendor", 4 );
		assertEquals( "Shell", Application.getInstance( VendorSelector.class ).getVendor() );
		choose( general, "rotation", 1 );
		assertEquals( "Hochformat", general.findPreference( "rotation" ).getSummary() );
		// Toggles the dark theme; its effect is only checked once MainActivity comes back.
		general.findPreference( "dark_theme" ).performClick( general.getPreferenceScreen() );

		SettingsFragment search = open( settings, 2 );
		assertEquals( "10", search.findPreference( "nearest_number_stations" ).getSummary() );
		assertEquals( "3 km", search.findPreference( "route_max_distance" ).getSummary() );
		SettingsFragment details = open( settings, 3 );
		assertEquals( "Alle", details.findPreference( "details" ).getSummary() );

		// The price alert's time: 7:05 chosen in the picker.
		SettingsFragment alert = open( settings, 4 );
		alert.findPreference( "enable_notifications" ).performClick( alert.getPreferenceScreen() );
		Preference time = alert.findPreference( "notifications_time" );
		time.performClick( alert.getPreferenceScreen() );
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog does not hand out its TimePicker, so it is found by walking the decor view.
		TimePicker picker = find( dialog.getWindow().getDecorView(), TimePicker.class );
		// Hour and minute 7 and 5 are stored zero-padded with seconds, as "07:05:00" below.
		picker.setHour( 7 );
		picker.setMinute( 5 );
		// The positive button commits the time; the idle after it runs the posted work that stores
		// it.
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "07:05:00", PreferenceManager.getDefaultSharedPreferences( alert.getActivity() ).getString( "notifications_time", null ) );
		assertEquals( "07:05:00", time.getSummary() );

		// Back in MainActivity: the new theme restarts it and its prices are drawn in the dark
		// theme's color, the orientation is applied, and the drawer shows the fuel type and vendor.
		main.restart().resume();
		// The theme change makes the returning activity finish and start itself again.
		assertTrue( main.get().isFinishing() );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.get().getRequestedOrientation() );
		// The relaunch intent builds the new instance that carries the dark theme.
		Intent restart = shadowOf( main.get() ).getNextStartedActivity();
		MainActivity again = Robolectric.buildActivity( MainActivity.class, restart ).setup().get();
		assertEquals( R.style.Theme_JallebexDark, again.getThemeResId() );
		assertEquals( again.getColor( R.color.textColorPrimaryInverse ), priceColor( again ) );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation() );
		assertEquals( "Super", TestSupport.badge( again, R.id.navigation_item_fuel_type ) );
		assertEquals( "Shell", TestSupport.badge( again, R.id.navigation_item_vendor ) );
	}
}
