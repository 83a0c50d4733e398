package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Great-circle distances (haversine on a sphere of 6371009 m), which the station rows, the
 * nearest-search radius and its order rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest
{
	/**
	 * Metres per degree of great circle on this sphere, about 111195 m.
	 */
	private static final double DEGREE = 6371009.0 * Math.PI / 180;

	@Test
	public void distancesOnTheSphere()
	{
		LatLng berlin = new LatLng( 52.52, 13.405 ), leipzig = new LatLng( 51.3397, 12.37307 );
		// A point to itself is 0, and the distance is the same both ways.
		assertEquals( 0, GeoUtils.distanceBetween( berlin, berlin ), 1e-6 );
		assertEquals( GeoUtils.distanceBetween( berlin, leipzig ), GeoUtils.distanceBetween( leipzig, berlin ), 1e-6 );
		// One degree along a meridian and along the equator.
		assertEquals( DEGREE, GeoUtils.distanceBetween( new LatLng( 50, 10 ), new LatLng( 51, 10 ) ), 1e-3 );
		// The equator is a great circle, so a degree of longitude there is exactly one degree of
		// arc.
		assertEquals( DEGREE, GeoUtils.distanceBetween( new LatLng( 0, -0.5 ), new LatLng( 0, 0.5 ) ), 1e-3 );
		// Across the date line the short way, not 359 degrees round.
		assertEquals( DEGREE, GeoUtils.distanceBetween( new LatLng( 0, 179.5 ), new LatLng( 0, -179.5 ) ), 1e-3 );
		// Half the earth's circumference to the antipode.
		assertEquals( 180 * DEGREE, GeoUtils.distanceBetween( new LatLng( 0, 0 ), new LatLng( 0, 180 ) ), 1e-3 );
		// At 60 degrees north a degree of longitude is about half as long (the great circle a bit shorter).
		double parallel = GeoUtils.distanceBetween( new LatLng( 60, 10 ), new LatLng( 60, 11 ) );
		// 5 m of slack covers the great circle being a little shorter than half a degree.
		assertEquals( DEGREE / 2, parallel, 5 );
		// Berlin to Leipzig: the 149 km the route list shows for the direct route.
		assertEquals( 149, GeoUtils.distanceBetween( berlin, leipzig ) / 1000, 1 );
	}
}
