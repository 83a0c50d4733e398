/*
 * Checks the encoded-polyline format from both sides: the format's example and a set of extreme
 * points must decode through EncodedPolyline.decodePoints() and through the LatLng[] reader of
 * Application.gson, and an empty string decodes to no points. A route parsed from JSON must give
 * its overview points, its step points joined in order, and each step's encoded string unchanged.
 * The local encode() produces the test strings, so only the example is fixed text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The encoded-polyline format of Directions answers (1e-5 degree deltas in 5-bit chunks): the
 * route's own decoder, the LatLng[] reader of Application.gson, and a route's points per step.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodedPolylineTest
{
	// The format's documented example, and its points.
	private static final String EXAMPLE = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
	private static final double[][] EXAMPLE_POINTS = { { 38.5, -120.2 }, { 40.7, -120.95 }, { 43.252, -126.453 } };

	@Test
	public void bothDecodersReadDeltasSignsAndLongChunks()
	{
		// Extremes need six chunks a value; a repeated point is a zero delta.
		double[][] extremes = { { -89.99999, -179.99999 }, { 89.99999, 179.99999 }, { 89.99999, 179.99999 }, { 0.00001, -0.00001 }, { 0, 0 } };
		for (double[][] points : new double[][][] { EXAMPLE_POINTS, extremes })
		{
			// Only the example is fixed text; other point sets are encoded here.
			String encoded = points == EXAMPLE_POINTS ? EXAMPLE : encode( points );
			EncodedPolyline polyline = new EncodedPolyline();
			polyline.encodedPoints = encoded;
			assertPoints( points, Arrays.asList( polyline.decodePoints() ) );
			// The encoded text is wrapped in quotes so gson reads it as a JSON string.
			assertPoints( points, Arrays.asList( Application.gson.fromJson( '"' + encoded + '"', LatLng[].class ) ) );
		}
		EncodedPolyline empty = new EncodedPolyline();
		empty.encodedPoints = "";
		assertEquals( 0, empty.decodePoints().length );
	}

	@Test
	public void routeJoinsItsStepsAndKeepsThemEncodedForTheStationSearch()
	{
		// The second step starts where the first ends; the four expected points show that the
		// shared point is kept twice.
		double[][] first = { { 52.52, 13.405 }, { 52.1, 12.9 } }, second = { { 52.1, 12.9 }, { 51.3397, 12.37307 } };
		String json = "{\"summary\":\"A9\",\"overview_polyline\":{\"points\":\"" + EXAMPLE + "\"},\"legs\":[{\"steps\":["
				+ "{\"polyline\":{\"points\":\"" + encode( first ) + "\"}},{\"polyline\":{\"points\":\"" + encode( second ) + "\"}}]}]}";
		Route route = Application.gson.fromJson( json, Route.class );
		assertPoints( EXAMPLE_POINTS, Arrays.asList( route.overviewPolyline.decodePoints() ) );
		assertPoints( new double[][] { first[0], first[1], second[0], second[1] }, route.getPoints() );
		// Step strings are kept as given, for the station search along the route.
		assertArrayEquals( new String[] { encode( first ), encode( second ) }, route.getEncodedPolylines() );
	}

	private static void assertPoints( double[][] expected, List<LatLng> actual )
	{
		// A tolerance of 1e-9 is far finer than the format's 1e-5 grid, so any rounding slip
		// fails.
		assertEquals( expected.length, actual.size() );
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals( expected[i][0], actual.get( i ).latitude, 1e-9 );
			assertEquals( expected[i][1], actual.get( i ).longitude, 1e-9 );
		}
	}

	/** The format's encoder, written from its description. */
	private static String encode( double[][] points )
	{
		StringBuilder out = new StringBuilder();
		// Running last values per coordinate, so each point is written as a delta from the one
		// before, starting from 0.
		long last[] = { 0, 0 };
		for (double[] point : points)
			for (int k = 0; k < 2; k++)
			{
				// Rounded to 1e-5 degree units, e.g. 38.5 becomes 3850000.
				long value = Math.round( point[k] * 1e5 ), delta = value - last[k];
				last[k] = value;
				// Doubling puts the sign in the lowest bit, with inversion for negatives, e.g. -1
				// becomes 1; chunks then go out low five bits first with 0x20 marking more to
				// come. A delta of 35999998 doubles to 71999996, which needs 27 bits and so six
				// chunks.
				for (delta = delta < 0 ? ~(delta << 1) : delta << 1; delta >= 0x20; delta >>= 5)
					out.append( (char) ((0x20 | (delta & 0x1f)) + 63) );
				// The last chunk has no continuation bit; a delta of 1 doubles to 2 and is written
				// as char 65.
				out.append( (char) (delta + 63) );
			}
		return out.toString();
	}
}
