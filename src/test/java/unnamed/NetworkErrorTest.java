/*
 * Checks that a request failing while the stub server is down leaves the station list as it was
 * and shows a Snackbar with the error and Retry. Once the server runs again, Retry completes the
 * same "more stations" request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.FuelApiStubServer;

/**
 * Job 19: a request while the server is down shows a Snackbar with the error and Retry; once the
 * server is back, Retry sends the request again and its answer arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest
{
	@Test
	public void failedRequestShowsTheErrorAndRetryCompletesIt()
	{
		// The first search brings ten stations, the baseline that the failed request must leave
		// untouched.
		MainActivity main = TestSupport.startMain( 52.52, 13.405, "Diesel" );
		StationService stations = Application.getInstance( StationService.class );
		assertEquals( 10, stations.getStations().length );
		assertNull( TestSupport.snackbar( main ) );

		// Starting and at once stopping the stub server leaves the next request refused, as the
		// asserted message shows.
		FuelApiStubServer.start().stop();
		shadowOf( main ).clickMenuItem( R.id.action_more_stations );
		TestSupport.settle();
		ViewGroup bar = TestSupport.snackbar( main );
		List<String> texts = TestSupport.texts( bar, new ArrayList<>() );
		assertEquals( List.of( "Unerwarteter Fehler: Connection refused", "Wiederholen" ), texts );
		assertEquals( 10, stations.getStations().length );

		TestSupport.startServer();
		// Child 1 of the Snackbar's layout is the Retry button, listed second in the texts above.
		// Idling the main looper afterwards lets the Snackbar's dismissal run before it is checked
		// gone.
		bar.getChildAt( 1 ).performClick();
		TestSupport.settle();
		ShadowLooper.idleMainLooper();
		assertNull( TestSupport.snackbar( main ) );
		// Twenty stations means the retried request is the "more stations" one, adding ten to the
		// first ten.
		assertEquals( 20, stations.getStations().length );
		assertEquals( "20 Tankstellen", ((TextView) main.findViewById( R.id.line1 )).getText().toString() );
	}
}
