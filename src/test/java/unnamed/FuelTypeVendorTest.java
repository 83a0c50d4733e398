/*
 * Drives the drawer's fuel-type and vendor dialogs in one running main screen and checks each
 * choice in three places: the default shared preferences, the drawer badge and the info header
 * line. The two choices build on each other, so the vendor step still sees Super as the fuel type
 * and the header becomes "Super (Aral)". After the vendor choice, the station list held by
 * StationService is read back to show that the reloaded search kept only that vendor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 10: the drawer's fuel-type and vendor items open their dialogs (the vendors come from the
 * server); a choice is stored, shown in the badges and the info header, and the search reloads
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FuelTypeVendorTest
{
	@Test
	public void chosenFuelTypeAndVendorAreStoredShownAndSearched()
	{
		// Starts the main screen at the given coordinates with Diesel as the fuel type, which is
		// why the fuel-type dialog opens with its first item checked.
		MainActivity main = TestSupport.startMain( 52.52, 13.405, "Diesel" );
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() );

		TestSupport.openFromDrawer( main, R.id.navigation_item_fuel_type );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "[Diesel, Super, SuperE10]", List.of( shadowOf( dialog ).getItems() ).toString() );
		assertEquals( 0, dialog.getListView().getCheckedItemPosition() );
		// Item 1 is Super in the list just asserted. Settling lets the reload that the choice sets
		// off finish before the stored value and the views are read.
		shadowOf( dialog ).clickOnItem( 1 );
		TestSupport.settle();
		assertEquals( "Super", preferences.getString( "fueltype", null ) );
		assertEquals( "Super", TestSupport.badge( main, R.id.navigation_item_fuel_type ) );
		assertEquals( "Super", ((TextView) main.findViewById( R.id.line21 )).getText().toString() );
		// Aral in Berlin-Mitte (open round the clock) at its Super price of stations.json.
		assertEquals( 1.731, station( "ber-01" ).getPrice(), 1e-9 );

		TestSupport.openFromDrawer( main, R.id.navigation_item_vendor );
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "[Alle Marken, Aral, Esso, JET, Shell, Star, Total]", List.of( shadowOf( dialog ).getItems() ).toString() );
		assertEquals( 0, dialog.getListView().getCheckedItemPosition() );
		// Item 0, "Alle Marken", is the checked default, so clicking item 1 picks Aral.
		shadowOf( dialog ).clickOnItem( 1 );
		TestSupport.settle();
		assertEquals( "Aral", preferences.getString( "vendor", null ) );
		assertEquals( "Aral", TestSupport.badge( main, R.id.navigation_item_vendor ) );
		assertEquals( "Super (Aral)", ((TextView) main.findViewById( R.id.line21 )).getText().toString() );
		List<String> vendors = new ArrayList<>();
		for (GasStation station : Application.getInstance( StationService.class ).getStations())
			vendors.add( station.getVendor() );
		// Five entries, all Aral: the search after the vendor choice returns only that vendor's
		// stations.
		assertEquals( "[Aral, Aral, Aral, Aral, Aral]", vendors.toString() );
		// The Aral station's Super price is the same as before the vendor filter, since it already
		// matched.
		assertEquals( 1.731, station( "ber-01" ).getPrice(), 1e-9 );
	}

	/**
	 * Finds a station by its ouid in the service's current list. Failing with an AssertionError,
	 * rather than returning null, turns a missing station into a clear test failure instead of a
	 * NullPointerException.
	 */
	private static GasStation station( String id )
	{
		for (GasStation station : Application.getInstance( StationService.class ).getStations())
			if (station.getOuid().equals( id ))
				return station;
		throw new AssertionError( id + " not in the list" );
	}
}
