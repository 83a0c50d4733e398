package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.details.StationDetailsActivity;
import com.jallebex.richtigtanken.home.MainActivity;
import com.jallebex.richtigtanken.search.LocationRouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: the toolbar search opens the location page; "my location" runs a nearest search around
 * the device, whose stations come from the server as clustered map markers inside a radius
 * circle, as list rows and as the list's drawer badge; "more stations" adds more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // markers cluster by their real pixel sizes
public class NearestSearchTest
{
	@Test
	public void myLocationSearchesTheNearestStationsAndMoreStationsAddsSome()
	{
		MainActivity main = TestSupport.startMain( 52.52, 13.405, "Diesel" );
		// The details of a Hamburg station, asked for before a search has brought it; a details
		// screen for it is left before then.
		ListenableFuture<GasStation> details = Application.getInstance( StationCache.class ).get( "ham-01" );
		// Its screen is opened and destroyed first; the pending request must outlive that screen.
		Robolectric.buildActivity( StationDetailsActivity.class, new Intent( main, StationDetailsActivity.class )
			.putExtra( "ids", new String[] { "ham-01" } ) ).setup().visible().destroy();

		// The device moves to Hamburg, then the person searches around "my location".
		TestSupport.moveTo( 53.55108, 9.99368 );
		shadowOf( main ).clickMenuItem( R.id.action_search );
		ShadowActivity.IntentForResult request = shadowOf( main ).getNextStartedActivityForResult();
		assertEquals( LocationRouteActivity.class.getName(), request.intent.getComponent().getClassName() );
		LocationRouteActivity search = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		// This button searches around "my location" and finishes with RESULT_OK.
		search.findViewById( R.id.speed_dial_compose_icon ).performClick();
		assertEquals( Activity.RESULT_OK, shadowOf( search ).getResultCode() );
		// Robolectric does not route results between activities, so this delivers it by hand.
		shadowOf( main ).receiveResult( request.intent, Activity.RESULT_OK, null );
		TestSupport.settle();

		LatLng hamburg = new LatLng( 53.55108, 9.99368 );
		List<String> rows = rows( main );
		// A nearest search brings 10 stations, 4 of them in Hamburg itself.
		assertEquals( 10, rows.size() );
		assertEquals( rows.toString(), 4, rows.stream().filter( row -> row.endsWith( "Hamburg" ) ).count() );
		assertMap( main, hamburg, 10 );
		assertTrue( details.isDone() );

		shadowOf( main ).clickMenuItem( R.id.action_more_stations );
		TestSupport.settle();
		// "More stations" adds ten more to the same search.
		assertEquals( 20, rows( main ).size() );
		assertMap( main, hamburg, 20 );
	}

	/**
	 * Clustered markers, the circle around the place reaching the farthest station, the search's
	 * badge (that radius) and the list's badge "N ab price".
	 */
	private static void assertMap( MainActivity main, LatLng center, int count )
	{
		GasStation[] stations = Application.getInstance( StationService.class ).getStations();
		double farthest = 0, cheapest = Double.MAX_VALUE;
		for (GasStation station : stations)
		{
			farthest = Math.max( farthest, station.distanceTo( center ) );
			// Closed stations have a NaN price and are left out of the minimum.
			cheapest = Double.isNaN( station.getPrice() ) ? cheapest : Math.min( cheapest, station.getPrice() );
		}
		GoogleMapWrapper map = TestSupport.map( main );
		// Some markers must have merged (fewer than stations), but not all of them into one.
		assertTrue( map.getMarkers().size() + " markers", map.getMarkers().size() > 1 && map.getMarkers().size() < count );
		assertEquals( 1, map.getCircles().size() );
		assertEquals( center, map.getCircles().get( 0 ).getCenter() );
		// The circle reaches the farthest station to within a metre.
		assertEquals( farthest, map.getCircles().get( 0 ).getRadius(), 1 );
		assertEquals( String.format( "%.1f km", farthest / 1000 ), TestSupport.badge( main, R.id.navigation_item_nearest ) );
		String badge = TestSupport.badge( main, R.id.navigation_item_list );
		// The price is cut to four characters (1.623 → "1.62"), its dot escaped for the regex. Any
		// one character follows for the superscript third decimal.
		assertTrue( badge, badge.matches( count + " ab " + String.valueOf( cheapest ).substring( 0, 4 ).replace( ".", "\\." ) + ". €/l" ) );
	}

	private static List<String> rows( MainActivity main )
	{
		List<String> rows = new ArrayList<>();
		StationViews adapter = Application.getInstance( StationService.class ).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add( String.join( " | ", TestSupport.texts( adapter.getView( i, null, new FrameLayout( main ) ), new ArrayList<>() ) ) );
		return rows;
	}
}
