/*
 * Covers the street view picture on the station details page and the panorama screen a tap on it
 * opens. It also calls the fragment's image task directly, checking when a download returns a
 * bitmap and when it returns null. The first test waits on the image frame becoming visible before
 * it reads the bitmap. The second starts its own local HTTP server for the case where the HEAD
 * response has no length.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.details.StationDetailsActivity;
import com.jallebex.richtigtanken.details.StreetViewActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Job 8: the street view image on the details page and the panorama screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StreetViewTest
{
	@Test
	public void detailsImageOpensPanorama() throws InterruptedException
	{
		StationDetailsActivity details = TestSupport.openDetails( 52.52, 13.405, "Diesel", "ber-01" );
		ImageView image = details.getFragmentManager().getFragments().get( 0 ).getView().findViewById( R.id.streetview );
		View frame = (View) image.getParent();
		// The image arrives off the main thread. The loop polls up to 200 × 50 ms (10 s), idling
		// the main looper each time so the posted result runs.
		for (int i = 0; i < 200 && frame.getVisibility() != View.VISIBLE; i++)
		{
			Thread.sleep( 50 );
			shadowOf( Looper.getMainLooper() ).idle();
		}

		// The picture at the station: sky above, road below.
		assertEquals( View.VISIBLE, frame.getVisibility() );
		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap keeps the 640x200 size given in the request URL.
		assertEquals( 640, picture.getWidth() );
		assertEquals( 200, picture.getHeight() );
		// Samples the centre column at y = 20 and y = 180, allowing 12 per channel.
		assertEquals( 0x87, Color.red( picture.getPixel( 320, 20 ) ), 12 );
		assertEquals( 0x6E, Color.red( picture.getPixel( 320, 180 ) ), 12 );

		frame.performClick();
		Intent intent = shadowOf( details ).getNextStartedActivity();
		StreetViewActivity panorama = Robolectric.buildActivity( StreetViewActivity.class, intent ).setup().get();
		StreetViewPanoramaFragment fragment = (StreetViewPanoramaFragment) panorama.getFragmentManager().findFragmentById( R.id.streetviewpanorama );
		// The panorama opens at 52.52412, 13.40876, the same location the next test's first URL
		// asks for.
		assertEquals( new LatLng( 52.52412, 13.40876 ), fragment.getStreetViewPanorama().getPosition() );
	}

	/** Only a picture above 10000 bytes (as HEAD reports it) is fetched; where there is no imagery none comes. */
	@Test
	public void onlyLargePicturesAreFetched() throws IOException
	{
		TestSupport.startServer();
		// An inner class, so it is built through a new fragment instance.
		StationDetailsFragment.StreetViewImageTask task = new StationDetailsFragment().new StreetViewImageTask( null );
		String url = "http://maps.googleapis.com/maps/api/streetview?size=640x200&sensor=false&location=";
		assertNotNull( task.downloadImage( url + "52.52412,13.40876" ) );
		assertNull( task.downloadImage( url + "50.0,10.0" ) );

		// A server whose HEAD answer has no length: no image, and no crash.
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		// Port 0 above lets the system pick a free port, which is read back when the URL is built.
		// -1 tells HttpServer no body follows.
		server.createContext( "/", exchange -> {
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
		} );
		server.start();
		try
		{
			assertNull( task.downloadImage( "http://localhost:" + server.getAddress().getPort() + "/streetview" ) );
		}
		finally
		{
			// Inside finally, so the server stops even when the assertion fails.
			server.stop( 0 );
		}
	}
}
