package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import jallebex.support.design.widget.NavigationView;

/**
 * Job 5: the drawer's "window" searches the stations inside the visible map region, and the
 * search follows the camera when the map is moved; a long press on the map offers the searches.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowSearchTest
{
	@Test
	public void windowSearchFindsTheStationsOnTheVisibleMapAndFollowsTheCamera()
	{
		MainActivity main = TestSupport.startMain( 52.52, 13.405, "Diesel" );
		GoogleMapWrapper map = TestSupport.map( main );
		// Zoomed in on Berlin's centre: of the nearest ten, only some lie on the map.
		map.moveCamera( CameraUpdates.newCameraPosition( CameraPosition.fromLatLngZoom( new LatLng( 52.52, 13.405 ), 12 ) ) );
		// The list follows the camera only after the move has settled.
		TestSupport.settle();

		// The window search is chosen from the drawer, as a person would.
		TestSupport.openFromDrawer( main, R.id.navigation_item_window );
		TestSupport.settle();
		assertTrue( ((NavigationView) main.findViewById( R.id.navigation )).getMenu().findItem( R.id.navigation_item_window ).isChecked() );
		assertEquals( List.of( "Aral | Karl-Liebknecht-Str. 12 | 10178 Berlin", "Shell | Greifswalder Str. 90 | 10405 Berlin",
				"Total | Frankfurter Allee 88 | 10247 Berlin" ), sorted( main ) );
		assertOnMap( map );

		// The person pans to Hamburg: its four stations replace Berlin's.
		map.moveCamera( CameraUpdates.newCameraPosition( CameraPosition.fromLatLngZoom( new LatLng( 53.56, 10.0 ), 11 ) ) );
		TestSupport.settle();
		List<String> rows = sorted( main );
		// The rows are the failure message, so a wrong count shows what was found.
		assertEquals( rows.toString(), 4, rows.size() );
		assertTrue( rows.toString(), rows.stream().allMatch( row -> row.endsWith( " Hamburg" ) ) );
		assertOnMap( map );
		LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
		// The badge is the diagonal from southwest to northeast in kilometres with one decimal,
		// formatted in the default locale just as here.
		String diagonal = String.format( "%.1f km", GeoUtils.distanceBetween( visible.southwest, visible.northeast ) / 1000 );
		assertEquals( diagonal, TestSupport.badge( main, R.id.navigation_item_window ) );

		// A long press offers the searches at the pressed point; the first ends the window search.
		map.performMapLongClick( new LatLng( 48.137, 11.575 ) );
		// The long press answers with an AlertDialog listing the three searches.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( List.of( "Tankstellen in der Nähe suchen", "Route hierher planen", "Sichtbaren Bereich durchsuchen" ),
				List.of( shadowOf( menu ).getItems() ) );
		// The first item is the nearby search at the pressed point; choosing it moves the drawer's
		// check to the nearest item.
		shadowOf( menu ).clickOnItem( 0 );
		TestSupport.settle();
		assertTrue( ((NavigationView) main.findViewById( R.id.navigation )).getMenu().findItem( R.id.navigation_item_nearest ).isChecked() );
		// The search circle is centred on the pressed point, not on the start position.
		assertEquals( new LatLng( 48.137, 11.575 ), map.getCircles().get( 0 ).getCenter() );
		rows = sorted( main );
		// Exactly four rows must be in München; other rows are allowed.
		assertEquals( rows.toString(), 4, rows.stream().filter( row -> row.endsWith( " München" ) ).count() );
	}

	/** Every station of the list is inside the visible region, and so is every marker. */
	private static void assertOnMap( GoogleMapWrapper map )
	{
		LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
		// This checks every station the service holds, not only the rows shown.
		for (GasStation station : Application.getInstance( StationService.class ).getStations())
			assertTrue( station.getCoordinates() + " off " + visible, visible.contains( station.getCoordinates() ) );
		// Without this, an empty marker list would pass the loop below.
		assertFalse( map.getMarkers().isEmpty() );
		for (MapMarker marker : map.getMarkers())
			assertTrue( visible.contains( marker.getPosition() ) );
	}

	/** The list rows, in alphabetical order (the list's own order follows the prices). */
	private static List<String> sorted( MainActivity main )
	{
		List<String> rows = new ArrayList<>();
		StationViews adapter = Application.getInstance( StationService.class ).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add( String.join( " | ", TestSupport.texts( adapter.getView( i, null, new FrameLayout( main ) ), new ArrayList<>() ) ) );
		// A null comparator sorts in the strings' natural order.
		rows.sort( null );
		return rows;
	}
}
