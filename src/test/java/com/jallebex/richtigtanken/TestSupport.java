package com.jallebex.richtigtanken;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.FuelApiStubServer;
import unnamed.RequestManager;

/**
 * What the tests and the launcher share: the stub server, the device's location and running the
 * main looper while the app's requests are answered.
 */
public final class TestSupport
{
	private TestSupport()
	{
	}

	public static void startServer()
	{
		FuelApiStubServer.start();
	}

	/** Gives the device a GPS and network fix at the point, as a real location provider would. */
	public static void setLocation( double lat, double lng )
	{
		Context app = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService( Context.LOCATION_SERVICE );
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			Location fix = new Location( provider );
			fix.setLatitude( lat );
			fix.setLongitude( lng );
			fix.setAccuracy( 10 );
			fix.setTime( System.currentTimeMillis() );
			shadowOf( locationManager ).setLastKnownLocation( provider, fix );
		}
	}

	/**
	 * Runs the main looper until no request of the app's RequestManager has been in flight for half
	 * a second, at most 20 s.
	 */
	public static void settle()
	{
		try
		{
			Field running = RequestManager.class.getDeclaredField( "runningRequests" );
			running.setAccessible( true );
			RequestManager manager = Application.getInstance( RequestManager.class );
			Map<?, ?> requests = (Map<?, ?>) running.get( manager );
			int quiet = 0;
			for (long end = System.currentTimeMillis() + 20000; quiet < 10 && System.currentTimeMillis() < end; )
			{
				shadowOf( Looper.getMainLooper() ).idle();
				Thread.sleep( 50 );
				synchronized (manager)
				{
					quiet = requests.isEmpty() ? quiet + 1 : 0;
				}
			}
			shadowOf( Looper.getMainLooper() ).idle();
		}
		catch (ReflectiveOperationException | InterruptedException e)
		{
			throw new IllegalStateException( e );
		}
	}

	/** The texts of the visible TextViews in and below the view, in layout order. */
	public static List<String> texts( View view, List<String> texts )
	{
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add( ((TextView) view).getText().toString() );
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts( ((ViewGroup) view).getChildAt( i ), texts );
		return texts;
	}
}
