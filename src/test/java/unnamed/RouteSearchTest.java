package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;
import com.jallebex.richtigtanken.search.LocationRouteActivity;
import com.jallebex.richtigtanken.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4: the drawer's "route" opens the route page; start (my location) and destination (a
 * place) are picked through SearchActivity; Directions' alternatives are listed with their maps;
 * picking one searches the stations along it and draws it on the main map; the route is kept in
 * the route history, which can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest
{
	@Test
	public void pickedRouteShowsStationsAlongItAndStaysInHistory()
	{
		// The device location is Berlin at 52.52, 13.405. This is the "Mein Standort" start of the
		// route.
		MainActivity main = TestSupport.startMain( 52.52, 13.405, "Diesel" );

		ShadowActivity.IntentForResult request = TestSupport.openFromDrawer( main, R.id.navigation_item_route );
		LocationRouteActivity routePage = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		// A null place picks my location rather than a suggestion.
		pick( routePage, R.id.directions_startpoint_textbox, null );
		pick( routePage, R.id.directions_endpoint_textbox, "Leipzig" );
		assertEquals( "Mein Standort", text( routePage, R.id.directions_startpoint_textbox ) );
		assertEquals( "Leipzig, Deutschland", text( routePage, R.id.directions_endpoint_textbox ) );

		ViewGroup routes = routePage.findViewById( R.id.routes );
		// The direct route (149 km, as the crow flies) and the alternative through a point off to the side.
		assertEquals( List.of( "über Lutherstadt Wittenberg", "1 Std. 52 Min.", "149 km", "über Treuenbrietzen", "1 Std. 57 Min.", "156 km" ),
				TestSupport.texts( routes, new ArrayList<>() ) );
		MapPolyline preview = preview( routePage );
		// Both ends of the preview are checked against the start and Leipzig (51.3397, 12.37307)
		// within assertNear's bound.
		assertNear( new LatLng( 52.52, 13.405 ), preview.getPoints().get( 0 ) );
		assertNear( new LatLng( 51.3397, 12.37307 ), preview.getPoints().get( preview.getPoints().size() - 1 ) );

		routes.getChildAt( 0 ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( routePage.isFinishing() );
		// The route page's result is canceled and carries no data. The picked route still reaches
		// the main screen below, so it does not travel in the result.
		shadowOf( main ).receiveResult( request.intent, Activity.RESULT_CANCELED, null );
		TestSupport.settle();

		List<String> list = new ArrayList<>();
		ListAdapter stations = Application.getInstance( StationService.class ).getAdapter();
		// A null convertView and a fresh parent build every row anew, with no recycling between
		// rows.
		for (int i = 0; i < stations.getCount(); i++)
			list.add( String.join( " | ", TestSupport.texts( stations.getView( i, null, new FrameLayout( main ) ), new ArrayList<>() ) ) );
		// Along the A9 and in Leipzig, not Potsdam (27 km off the route).
		String rows = list.toString();
		assertTrue( rows, rows.contains( "14929 Treuenbrietzen" ) && rows.contains( "14823 Niemegk" ) && !rows.contains( "Potsdam" ) );
		// Exactly three rows end in Leipzig.
		assertEquals( rows, 3, list.stream().filter( row -> row.endsWith( " Leipzig" ) ).count() );
		// The drawer badge shows the picked route's length, 149 km.
		assertEquals( "149 km", TestSupport.badge( main, R.id.navigation_item_route ) );
		List<MapPolyline> lines = TestSupport.map( main ).getPolylines();
		// Only the picked route is drawn, not its alternative.
		assertEquals( 1, lines.size() );
		assertNear( new LatLng( 52.52, 13.405 ), lines.get( 0 ).getPoints().get( 0 ) );
		assertNear( new LatLng( 51.3397, 12.37307 ), lines.get( 0 ).getPoints().get( lines.get( 0 ).getPoints().size() - 1 ) );

		// The route history lists the route; a tap loads its routes again, a long press deletes it.
		TestSupport.joinThread( "saveHistoryQueryRoute" );
		request = TestSupport.openFromDrawer( main, R.id.navigation_item_route );
		routePage = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		ViewGroup history = history( routePage );
		assertEquals( List.of( "Mein Standort", "Leipzig, Deutschland" ), TestSupport.texts( history, new ArrayList<>() ) );
		// With one end set, only the routes from or to that place are listed.
		pick( routePage, R.id.directions_endpoint_textbox, "Köln" );
		// No stored route ends in Köln, so the history is hidden.
		assertEquals( View.GONE, history.getVisibility() );
		pick( routePage, R.id.directions_endpoint_textbox, "Leipzig" );
		assertEquals( List.of( "Mein Standort", "Leipzig, Deutschland" ), TestSupport.texts( history, new ArrayList<>() ) );
		// The click reloads the routes of the history entry, starting with the Wittenberg one.
		history.getChildAt( 0 ).performClick();
		TestSupport.settle();
		assertEquals( "über Lutherstadt Wittenberg", TestSupport.texts( routePage.findViewById( R.id.routes ), new ArrayList<>() ).get( 0 ) );
		// Swapping the ends loads the way back.
		routePage.findViewById( R.id.directions_swapwaypoints_icon ).performClick();
		TestSupport.settle();
		assertEquals( "Leipzig, Deutschland", text( routePage, R.id.directions_startpoint_textbox ) );
		assertEquals( "Mein Standort", text( routePage, R.id.directions_endpoint_textbox ) );
		// After the swap, the preview starts in Leipzig.
		assertNear( new LatLng( 51.3397, 12.37307 ), preview( routePage ).getPoints().get( 0 ) );

		routePage = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		history( routePage ).getChildAt( 0 ).performLongClick();
		// Item 0 of the long-press dialog deletes the entry.
		shadowOf( (AlertDialog) ShadowDialog.getLatestDialog() ).clickOnItem( 0 );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( View.GONE, history( routePage ).getVisibility() );
		// A new page built from the same intent shows no history either, so the deletion was
		// stored and not only hidden.
		routePage = Robolectric.buildActivity( LocationRouteActivity.class, request.intent ).setup().visible().get();
		assertEquals( View.GONE, history( routePage ).getVisibility() );

		// A long press on the map, "plan a route to here": my location to that point at once.
		TestSupport.map( main ).performMapLongClick( new LatLng( 51.3397, 12.37307 ) );
		// Item 1 of the map's long-press dialog plans a route to the pressed point.
		shadowOf( (AlertDialog) ShadowDialog.getLatestDialog() ).clickOnItem( 1 );
		routePage = Robolectric.buildActivity( LocationRouteActivity.class, shadowOf( main ).getNextStartedActivityForResult().intent ).setup().visible().get();
		TestSupport.settle();
		assertEquals( "Mein Standort", text( routePage, R.id.directions_startpoint_textbox ) );
		assertEquals( "Punkt auf der Karte", text( routePage, R.id.directions_endpoint_textbox ) );
		assertEquals( "über Lutherstadt Wittenberg", TestSupport.texts( routePage.findViewById( R.id.routes ), new ArrayList<>() ).get( 0 ) );
	}

	/** The line on the map of the first route row. */
	private static MapPolyline preview( LocationRouteActivity routePage )
	{
		// The first child of the row's map_container is the RouteMapView. Its first polyline is
		// the route.
		ViewGroup row = (ViewGroup) ((ViewGroup) routePage.findViewById( R.id.routes )).getChildAt( 0 );
		return ((RouteMapView) ((ViewGroup) row.findViewById( R.id.map_container )).getChildAt( 0 )).getMap().getPolylines().get( 0 );
	}

	/** The route page's history (the location page has a list of that id too). */
	private static ViewGroup history( LocationRouteActivity routePage )
	{
		// Searching from the parent of the routes list picks the history next to it. This avoids
		// the location page's list of the same id.
		return ((View) routePage.findViewById( R.id.routes ).getParent()).findViewById( R.id.history );
	}

	/** Taps the field, and in the SearchActivity it starts picks my location (place null) or the suggestion for the place. */
	private static void pick( LocationRouteActivity routePage, int field, String place )
	{
		routePage.findViewById( field ).performClick();
		ShadowActivity.IntentForResult request = shadowOf( routePage ).getNextStartedActivityForResult();
		assertEquals( SearchActivity.class.getName(), request.intent.getComponent().getClassName() );
		SearchActivity search = Robolectric.buildActivity( SearchActivity.class, request.intent ).setup().visible().get();
		if (place == null)
			search.findViewById( R.id.speed_dial_compose_icon ).performClick();
		else
		{
			((EditText) search.findViewById( R.id.address_src )).setText( place );
			TestSupport.settle();
			ViewGroup rows = search.findViewById( R.id.history );
			// Every row whose texts include the place followed by ", Deutschland" is clicked.
			// There is no stop after the first match.
			for (int i = 0; i < rows.getChildCount(); i++)
				if (TestSupport.texts( rows.getChildAt( i ), new ArrayList<>() ).contains( place + ", Deutschland" ))
					rows.getChildAt( i ).performClick();
		}
		assertTrue( search.isFinishing() );
		// Only the result code is passed back; the data is null.
		shadowOf( routePage ).receiveResult( request.intent, shadowOf( search ).getResultCode(), null );
		TestSupport.settle();
	}

	private static String text( Activity activity, int id )
	{
		return ((TextView) activity.findViewById( id )).getText().toString();
	}

	private static void assertNear( LatLng expected, LatLng actual )
	{
		// The bound is under 20 by GeoUtils.distanceBetween. This allows for points taken off a
		// drawn line.
		assertTrue( expected + " ~ " + actual, GeoUtils.distanceBetween( expected, actual ) < 20 );
	}
}
