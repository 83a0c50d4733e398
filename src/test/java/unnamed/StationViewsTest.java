package unnamed;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The station orders: by price with closed stations last, by distance from the user, by distance
 * from the searched place; and the stored sort toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class StationViewsTest
{
	@Test
	public void ordersAndToggle()
	{
		TestSupport.startServer();
		// The user in Berlin-Mitte, the searched place in Potsdam.
		Location user = new Location( "gps" );
		user.setLatitude( 52.52 );
		user.setLongitude( 13.405 );
		LocationTracker tracker = Application.getInstance( LocationTracker.class );
		tracker.updateGpsLocation( user );
		tracker.setManualLocation( new LatLng( 52.39, 13.06 ) );

		List<GasStation> stations = Arrays.asList( station( "closedNearUser", 52.52, 13.43, 1.45, false ), station( "potsdam", 52.40, 13.07, 1.70, true ),
			station( "closedFar", 51.0, 12.0, 1.40, false ), station( "mitte", 52.53, 13.40, 1.60, true ), station( "spandau", 52.53, 13.20, 1.65, true ) );
		assertEquals( "[mitte, spandau, potsdam, closedNearUser, closedFar]", sorted( stations, StationViews.PRICE_COMPARATOR ) );
		assertEquals( "[mitte, closedNearUser, spandau, potsdam, closedFar]", sorted( stations, StationViews.DISTANCE_COMPARATOR ) );
		assertEquals( "[potsdam, spandau, mitte, closedNearUser, closedFar]", sorted( stations, StationViews.NEAREST_COMPARATOR ) );

		StationService service = Application.getInstance( StationService.class );
		assertEquals( SortOrder.Price, service.getSortOrder() );
		service.toggleSortOrder();
		assertEquals( SortOrder.Distance, AppSettings.getStationsSort() );
		service.toggleSortOrder();
		assertEquals( SortOrder.Price, service.getSortOrder() );
		assertEquals( SortOrder.Price, AppSettings.getStationsSort() );
	}

	private static GasStation station( String name, double lat, double lng, double price, boolean open )
	{
		return new GasStation( name, name, new LatLng( lat, lng ), null, price, Calendars.now(), open, -1.0, null, null, new OpeningHours[0], new OpeningOverride[0] );
	}

	private static String sorted( List<GasStation> stations, Comparator<GasStation> order )
	{
		List<String> names = new ArrayList<>();
		List<GasStation> copy = new ArrayList<>( stations );
		copy.sort( order );
		for (GasStation station : copy)
			names.add( station.getName() );
		return names.toString();
	}
}
