package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;

/**
 * Marker clustering: markers whose screen rectangles overlap merge into one cluster marker that
 * shows the lowest price, markers apart stay single, and it depends on the zoom; of exactly two
 * overlapping markers one is moved below its point instead (the "flip" setting).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // markers are measured from real text sizes
public class ClusterBuilderTest
{
	// The app clusters with the map screen's activity, whose theme styles the markers.
	private final Context context = new ContextThemeWrapper( RuntimeEnvironment.getApplication(), R.style.Theme_Jallebex );

	// Three stations within about 100 m in Berlin (one closed: no price), one in Hamburg.
	private final GasStation a = station( "a", 52.5200, 13.4050, 1.659, true );
	private final GasStation b = station( "b", 52.5206, 13.4058, 1.559, true );
	/**
	 * c is the cheapest but closed, so it must not set a cluster's minimum; the expected 1.559
	 * below rests on that.
	 */
	private final GasStation c = station( "c", 52.5195, 13.4044, 1.399, false );
	private final GasStation hamburg = station( "d", 53.5511, 9.9937, 1.499, true );

	@Test
	public void overlappingMarkersMergeIntoTheCheapestDependingOnZoomOrFlipApart() throws Exception
	{
		ClusterBuilder builder = new ClusterBuilder( context );
		GasStation[] stations = { a, b, c, hamburg };

		// Zoom 7 over Germany: the Berlin three are one cluster at 1.559 (the closed one has no price).
		List<MapCluster> clusters = cluster( builder, stations, 52.0, 11.5, 7 );
		// The merged stations leave null slots, which cluster() drops, so two real clusters
		// remain: Berlin and Hamburg.
		assertEquals( 2, clusters.size() );
		MapCluster berlin = clusters.get( 0 );
		assertEquals( 3, berlin.getCount() );
		assertEquals( 1.559, berlin.getMinPrice(), 1e-9 );
		assertTrue( berlin.getStations().containsAll( List.of( a, b, c ) ) );
		assertEquals( List.of( hamburg ), clusters.get( 1 ).getStations() );
		// The cluster sits at the centre of its stations' bounds.
		assertEquals( (52.5195 + 52.5206) / 2, berlin.getPosition().latitude, 1e-6 );
		// The flags pack the minimum price in thousandths into the low 16 bits (1.559 → 1559) and
		// the count into bits 16–23 (3).
		assertEquals( 1559, berlin.getFlags() & 0xFFFF );
		assertEquals( 3, (berlin.getFlags() >> 16) & 0xFF );

		// Zoom 19 over Berlin: about 100 m are hundreds of pixels, every marker stands alone.
		clusters = cluster( builder, stations, 52.52, 13.405, 19 );
		// Apart, each marker is its own cluster, and none is marked dirty.
		assertEquals( 4, clusters.size() );
		for (MapCluster cluster : clusters)
			assertFalse( cluster.isDirty() );

		// No stations give an empty array, not an error.
		assertEquals( 0, builder.clusterAsync( new GasStation[0], projection( 52.52, 13.405, 7 ) ).get().length );

		// Exactly two overlapping at zoom 12: the southern one (lower on screen) is drawn below
		// its point, so both stay single; with "flip" off they merge.
		GasStation[] pair = { a, b };
		clusters = cluster( builder, pair, 52.52, 13.405, 12 );
		assertEquals( 2, clusters.size() );
		MapCluster flipped = clusters.get( 0 );
		assertEquals( List.of( a ), flipped.getStations() );
		assertTrue( flipped.isDirty() );
		assertFalse( clusters.get( 1 ).isDirty() );
		// The flipped marker's top edge lies on its point's screen y, so it hangs below its point.
		// It ends no higher than the other marker's bottom, so the two no longer overlap.
		Point point = projection( 52.52, 13.405, 12 ).toScreenLocation( a.getCoordinates() );
		assertEquals( point.y, flipped.getBounds().minY );
		assertTrue( flipped.getBounds().minY >= clusters.get( 1 ).getBounds().maxY );

		// Flip is read from the default preferences under this key. It stays off for the rest of
		// the test, including the two concurrent passes below.
		PreferenceManager.getDefaultSharedPreferences( context ).edit().putBoolean( context.getString( R.string.pref_key_flip ), false ).commit();
		clusters = cluster( builder, pair, 52.52, 13.405, 12 );
		assertEquals( 1, clusters.size() );
		assertEquals( 2, clusters.get( 0 ).getCount() );

		// A second call before the first pass has finished: each pass clusters its own stations.
		Future<MapCluster[]> first = builder.clusterAsync( stations, projection( 52.0, 11.5, 7 ) );
		Future<MapCluster[]> second = builder.clusterAsync( pair, projection( 52.52, 13.405, 19 ) );
		// The array has one slot per input station, merged ones being null: 4 for the four
		// stations, 2 for the pair.
		assertEquals( 4, first.get().length );
		assertEquals( 2, second.get().length );
	}

	@Test
	public void indexFindsExactlyTheOverlappingMarkersAfterSplitsAndRemovals()
	{
		// Far more markers than a node holds (10), so nodes split, and removals dissolve them again.
		ClusterIndex index = new ClusterIndex();
		// A fixed seed keeps the layout, and with it any failure, reproducible.
		Random random = new Random( 7 );
		List<ScreenRect> rects = new ArrayList<>();
		for (int i = 0; i < 300; i++)
		{
			int x = random.nextInt( 1000 ), y = random.nextInt( 1000 );
			// Widths 10–49 and heights 10–29 keep every rect inside 0..1049 × 0..1029, so the
			// 0..1100 window covers all of them.
			rects.add( new ScreenRect( x, y, x + 10 + random.nextInt( 40 ), y + 10 + random.nextInt( 20 ) ) );
			index.insert( rects.get( i ), i );
		}
		assertSearch( index, rects );
		// Removing a rect that was never inserted reports false and changes nothing.
		assertFalse( index.remove( new ScreenRect( 2000, 2000, 2010, 2010 ), 0 ) );
		for (int i = 0; i < 300; i++)
			if (i % 3 != 0)
			{
				assertTrue( index.remove( rects.get( i ), i ) );
				// A null marks a removed rect, so assertSearch no longer expects it.
				rects.set( i, null );
			}
		assertSearch( index, rects );
		for (int i = 0; i < 300; i += 3)
			assertTrue( index.remove( rects.get( i ), i ) );
		// Once the index has been emptied, it must still accept and find a new entry.
		index.insert( new ScreenRect( 5, 5, 20, 20 ), 42 );
		List<Integer> found = new ArrayList<>();
		index.search( new ScreenRect( 0, 0, 1100, 1100 ), id -> found.add( id ) );
		assertEquals( List.of( 42 ), found );
	}

	private static void assertSearch( ClusterIndex index, List<ScreenRect> rects )
	{
		for (ScreenRect window : new ScreenRect[] { new ScreenRect( 0, 0, 1100, 1100 ), new ScreenRect( 200, 300, 450, 420 ), new ScreenRect( 990, 990, 995, 995 ) })
		{
			List<Integer> expected = new ArrayList<>(), found = new ArrayList<>();
			for (int i = 0; i < rects.size(); i++)
			{
				ScreenRect r = rects.get( i );
				// ScreenRect.intersects is the reference, so the index must agree with it even on
				// edge cases such as touching edges.
				if (r != null && ScreenRect.intersects( window.minX, window.minY, window.maxX, window.maxY, r.minX, r.minY, r.maxX, r.maxY ))
					expected.add( i );
			}
			index.search( window, id -> found.add( id ) );
			// Search order is unspecified. Sorting makes the result comparable with the
			// expectation, which is built in ascending order.
			Collections.sort( found );
			assertEquals( expected, found );
		}
	}

	private List<MapCluster> cluster( ClusterBuilder builder, GasStation[] stations, double lat, double lng, float zoom ) throws Exception
	{
		List<MapCluster> result = new ArrayList<>();
		for (MapCluster cluster : builder.clusterAsync( stations, projection( lat, lng, zoom ) ).get())
			if (cluster != null)
				result.add( cluster );
		return result;
	}

	private Projection projection( double lat, double lng, float zoom )
	{
		// The viewport is 1080×1920 with no padding, and pixel sizes follow the display density,
		// so overlaps depend only on zoom and place.
		return new Projection( CameraPosition.fromLatLngZoom( new LatLng( lat, lng ), zoom ), 1080, 1920, new int[4],
				context.getResources().getDisplayMetrics().density );
	}

	private static GasStation station( String ouid, double lat, double lng, double price, boolean open )
	{
		// No opening hours or overrides; -1.0 is passed for the closing time.
		return new GasStation( ouid, "Station " + ouid, new LatLng( lat, lng ), "Vendor", price, Calendars.now(), open, -1.0, "Street", "City",
				new OpeningHours[0], new OpeningOverride[0] );
	}
}
