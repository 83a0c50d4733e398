/*
 * Exercises RequestManager against the stub server, local sockets that never answer or hang up,
 * and a host that cannot resolve, each time from a LocationRouteActivity screen that can show
 * Snackbars. A new request with a running one's tag replaces it, and cancel by tag ends one; both
 * fail the old future with an IOException "Canceled" and show no Snackbar. A failed request stays
 * pending with a Snackbar whose text depends on the kind of error. The helpers start the screen,
 * build tagged GET requests, read the error Snackbar and check a canceled future.
 */
package unnamed;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.search.LocationRouteActivity;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * RequestManager's rules: a request with the tag of a running one replaces it, cancel ends one, and
 * both fail it quietly with "Canceled"; a "Payload" wrapper is unwrapped and other JSON read as it
 * is; errors show their text by kind (unknown host, timeout) and wait for Retry.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest
{
	private static final String VENDORS = "https://api.fuel-prices.example/api/v1/vendors";
	private static final String PLACES = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=Hamburg";

	@Test
	public void replacedAndCanceledRequestsFailQuietlyAndAnswersAreUnwrapped() throws Exception
	{
		Activity screen = start();
		RequestManager manager = Application.getInstance( RequestManager.class );
		// A server socket that accepts but never answers keeps a request running, so it can be
		// replaced or canceled while in flight.
		try (ServerSocket silent = new ServerSocket( 0, 10, InetAddress.getLoopbackAddress() ))
		{
			String hanging = "http://localhost:" + silent.getLocalPort() + "/";
			ListenableFuture<FuelType[]> replaced = manager.request( get( hanging, "t" ), FuelType[].class );
			// Accepting the connection first ensures the request with tag "t" has really been sent
			// before the replacing one with the same tag is made.
			try (Socket sent = silent.accept())
			{
				ListenableFuture<FuelType[]> replacing = manager.request( get( VENDORS, "t" ), FuelType[].class );
				assertCanceled( replaced );
				assertEquals( "[Aral, Esso, JET, Shell, Star, Total]", Arrays.toString( replacing.get( 10, SECONDS ) ) );
			}

			// Tag "c" is new here, so this request ends only through the explicit cancel.
			ListenableFuture<FuelType[]> canceled = manager.request( get( hanging, "c" ), FuelType[].class );
			try (Socket sent = silent.accept())
			{
				manager.cancel( "c" );
				assertCanceled( canceled );
			}
		}
		// Google's answers come without the wrapper.
		AutocompleteResponse places = manager.request( get( PLACES, "p" ), AutocompleteResponse.class ).get( 10, SECONDS );
		// The Places answer, which has no "Payload" wrapper, is read into AutocompleteResponse as
		// it stands.
		assertEquals( "pl_hamburg", places.predictions[0].placeId );
		TestSupport.settle();
		// Neither the replaced nor the canceled request shows a Snackbar.
		assertNull( TestSupport.snackbar( screen ) );
	}

	@Test
	public void errorsShowTheirTextAndWaitForRetry() throws Exception
	{
		Activity screen = start();
		RequestManager manager = Application.getInstance( RequestManager.class );
		// The .invalid domain never resolves, so this request fails as an unknown host.
		ListenableFuture<FuelType[]> unknownHost = manager.request( get( "https://nowhere.fuel-prices.invalid/", "e" ), FuelType[].class );
		assertEquals( "Keine Verbindung zum Server", error( screen, unknownHost ) );
		// A new request with the same tag drops the waiting one.
		ListenableFuture<FuelType[]> notFound = manager.request( get( "https://api.fuel-prices.example/api/v1/nothing", "e" ), FuelType[].class );
		assertEquals( "Zeitüberschreitung der Verbindung", error( screen, notFound ) );
		// The waiting unknown-host request is canceled by the new one sharing tag "e".
		assertCanceled( unknownHost );
		// No answer within OkHttp's read timeout (10 s), and a connection dropped without one.
		try (ServerSocket silent = new ServerSocket( 0, 10, InetAddress.getLoopbackAddress() ))
		{
			// No one reads or answers on this socket, so the request waits until OkHttp's read
			// timeout.
			ListenableFuture<FuelType[]> timedOut = manager.request( get( "http://localhost:" + silent.getLocalPort() + "/", "e" ), FuelType[].class );
			assertEquals( "Zeitüberschreitung der Verbindung", error( screen, timedOut ) );
		}
		try (ServerSocket dropping = new ServerSocket( 0, 10, InetAddress.getLoopbackAddress() ))
		{
			// Accepts and closes each connection at once. When try-with-resources closes the
			// socket, accept throws and the thread ends.
			Thread hangUp = new Thread( () ->
			{
				try
				{
					while (true)
						dropping.accept().close();
				}
				catch (IOException closed)
				{
					// The test is done with it.
				}
			} );
			hangUp.start();
			ListenableFuture<FuelType[]> dropped = manager.request( get( "http://localhost:" + dropping.getLocalPort() + "/", "e" ), FuelType[].class );
			// A connection closed without an answer shows the same text as a timeout.
			assertEquals( "Zeitüberschreitung der Verbindung", error( screen, dropped ) );
		}
	}

	/**
	 * Starts the stub server and a visible LocationRouteActivity, so the manager has a screen for
	 * its Snackbars.
	 */
	private static Activity start()
	{
		TestSupport.startServer();
		Activity screen = Robolectric.buildActivity( LocationRouteActivity.class ).setup().visible().get();
		TestSupport.settle();
		return screen;
	}

	/**
	 * The tag is the key by which RequestManager replaces and cancels requests.
	 */
	private static Request get( String url, String tag )
	{
		return new Request.Builder().url( url ).tag( tag ).build();
	}

	/** The Snackbar's message once the request has failed; the request waits for Retry. */
	private static String error( Activity screen, ListenableFuture<?> request )
	{
		TestSupport.settle();
		// The failed request is still not done: it waits for Retry instead of failing its future.
		assertFalse( request.isDone() );
		List<String> texts = TestSupport.texts( TestSupport.snackbar( screen ), new ArrayList<>() );
		// Index 1 is the Retry action and index 0 the error message.
		assertEquals( "Wiederholen", texts.get( 1 ) );
		return texts.get( 0 );
	}

	private static void assertCanceled( ListenableFuture<?> request ) throws Exception
	{
		try
		{
			request.get( 10, SECONDS );
			fail( "not canceled" );
		}
		catch (ExecutionException e)
		{
			// The ExecutionException wraps an IOException, and the message "Canceled" tells a
			// cancel or replacement apart from other failures.
			assertTrue( e.getCause() instanceof IOException );
			assertEquals( "Canceled", e.getCause().getMessage() );
		}
	}
}
