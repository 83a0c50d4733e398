package com.jallebex.richtigtanken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallebex.richtigtanken.details.StationDetailsActivity;
import com.jallebex.richtigtanken.home.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.FuelApiStubServer;
import unnamed.BaseMapScreen;
import unnamed.GasStation;
import unnamed.GoogleMapWrapper;
import unnamed.RequestManager;
import unnamed.StationRefs;
import unnamed.StationService;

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
		// Both providers get the fix, so whichever one the app asks returns it.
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
			// Reads a private field by reflection, so renaming runningRequests in RequestManager
			// breaks every caller of settle.
			Field running = RequestManager.class.getDeclaredField( "runningRequests" );
			running.setAccessible( true );
			RequestManager manager = Application.getInstance( RequestManager.class );
			Map<?, ?> requests = (Map<?, ?>) running.get( manager );
			int quiet = 0;
			// Ten quiet checks of 50 ms each make the half second. After 20 s the loop ends
			// without failing, even if requests remain.
			for (long end = System.currentTimeMillis() + 20000; quiet < 10 && System.currentTimeMillis() < end; )
			{
				// Idles first so main-thread callbacks run, since those can start further
				// requests.
				shadowOf( Looper.getMainLooper() ).idle();
				Thread.sleep( 50 );
				synchronized (manager)
				{
					// Any running request resets the count, so the half second has to be unbroken.
					quiet = requests.isEmpty() ? quiet + 1 : 0;
				}
			}
			// One more idle runs whatever the last responses posted.
			shadowOf( Looper.getMainLooper() ).idle();
		}
		catch (ReflectiveOperationException | InterruptedException e)
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * Taps the drawer item (its row) as a person would, lets the drawer close (250 ms) and returns
	 * the activity the item started for a result.
	 */
	public static ShadowActivity.IntentForResult openFromDrawer( Activity activity, int itemId )
	{
		View navigation = activity.findViewById( R.id.navigation );
		((jallebex.support.design.widget.NavigationView) navigation).getMenu().findItem( itemId ).getActionView().performClick();
		// 300 ms gives a margin over the 250 ms close, so the pending start has been posted.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 300 ) );
		// Null when the item started nothing for a result.
		return shadowOf( activity ).getNextStartedActivityForResult();
	}

	/** The map of the activity's map page (BaseMapScreen). */
	public static GoogleMapWrapper map( Activity activity )
	{
		// Returns the first BaseMapScreen found, and fails the test if there is none.
		for (Fragment fragment : activity.getFragmentManager().getFragments())
			if (fragment instanceof BaseMapScreen)
				return ((BaseMapScreen) fragment).getMap();
		throw new AssertionError( "no map page" );
	}

	/** A new GPS fix at the point reaches the app's location listeners, as when the device moves. */
	public static void moveTo( double lat, double lng )
	{
		Location fix = new Location( LocationManager.GPS_PROVIDER );
		fix.setLatitude( lat );
		fix.setLongitude( lng );
		fix.setTime( System.currentTimeMillis() );
		// simulateLocation notifies registered listeners, while setLastKnownLocation only answers
		// queries.
		shadowOf( (LocationManager) RuntimeEnvironment.getApplication().getSystemService( Context.LOCATION_SERVICE ) ).simulateLocation( fix );
	}

	/** The badge text of the drawer item. */
	public static String badge( Activity activity, int itemId )
	{
		View navigation = activity.findViewById( R.id.navigation );
		View row = ((jallebex.support.design.widget.NavigationView) navigation).getMenu().findItem( itemId ).getActionView();
		return ((TextView) row.findViewById( R.id.drawer_item_badge )).getText().toString();
	}

	/** The Snackbar showing at the bottom of the activity's content (message, action), or null. */
	public static ViewGroup snackbar( Activity activity )
	{
		ViewGroup content = activity.findViewById( android.R.id.content );
		// Treats any extra last child of content as the Snackbar, so it relies on nothing else
		// being added there.
		return content.getChildCount() > 1 ? (ViewGroup) content.getChildAt( content.getChildCount() - 1 ) : null;
	}

	/** Waits for the app's background thread of that name (e.g. a history write) to end. */
	public static void joinThread( String name )
	{
		// Returns at once when no thread has that name. join waits at most 10 s and does not fail
		// if the thread still runs.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals( name ))
				try
				{
					thread.join( 10000 );
				}
				catch (InterruptedException e)
				{
					throw new IllegalStateException( e );
				}
	}

	/**
	 * Runs the stub server's clock from the latest working day (Monday to Friday, none of the stub
	 * data's holidays) at hour:minute before now, so opening states and closing times don't depend on
	 * when the test runs while every date the server sends stays in the past.
	 */
	public static void setServerTime( int hour, int minute )
	{
		LocalDateTime now = LocalDateTime.now(), at = now.toLocalDate().atTime( hour, minute );
		// Steps back a day at a time until the moment is past, a weekday and not one of these
		// fixed dates. For example, Saturday 09:00 with 10:00 gives Friday 10:00. "%tm-%<td"
		// formats as "12-25".
		while (at.isAfter( now ) || at.getDayOfWeek().getValue() > 5 || Arrays.asList( "01-01", "05-01", "10-03", "12-25", "12-26" ).contains( String.format( "%tm-%<td", at ) ))
			at = at.minusDays( 1 );
		// An offset rather than a fixed clock, so server time keeps running from that moment.
		FuelApiStubServer.setClock( Clock.offset( Clock.systemDefaultZone(), Duration.between( now, at ) ) );
	}

	/**
	 * Starts MainActivity as the launcher does for a person who has chosen fuelType, with the
	 * device at lat,lng, and lets its nearest search finish.
	 */
	public static MainActivity startMain( double lat, double lng, String fuelType )
	{
		startServer();
		setLocation( lat, lng );
		// commit writes synchronously, so the value is stored before the activity starts.
		PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit().putString( "fueltype", fuelType ).commit();
		MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().visible().get();
		settle();
		return main;
	}

	/**
	 * Starts MainActivity (startMain) and opens the details of station ouid as a tap on its map info
	 * window does (the StationRefs event, on which MainActivity starts StationDetailsActivity);
	 * returns that screen.
	 */
	public static StationDetailsActivity openDetails( double lat, double lng, String fuelType, String ouid )
	{
		MainActivity main = startMain( lat, lng, fuelType );
		// An ouid that is not among the search results posts nothing.
		for (GasStation station : Application.getInstance( StationService.class ).getStations())
			if (station.getOuid().equals( ouid ))
				Application.post( new StationRefs( station ) );
		// Robolectric records the start instead of launching it, so the activity is built here
		// from the recorded intent.
		Intent intent = shadowOf( main ).getNextStartedActivity();
		StationDetailsActivity details = Robolectric.buildActivity(
			StationDetailsActivity.class, intent ).setup().visible().get();
		settle();
		return details;
	}

	/**
	 * The strings that the view and its children draw with Canvas.drawText( String, x, y, Paint ):
	 * what the app's own views show (prices, distances, statistics, chart labels), in drawing order.
	 */
	public static List<String> drawnTexts( View view )
	{
		final List<String> texts = new ArrayList<>();
		// Math.max(1, …) because createBitmap throws for a width or height of 0, as in a view not
		// yet laid out.
		view.draw( new Canvas( Bitmap.createBitmap( Math.max( 1, view.getWidth() ), Math.max( 1, view.getHeight() ), Bitmap.Config.ARGB_8888 ) )
		{
			@Override
			public void drawText( String text, float x, float y, Paint paint )
			{
				// Only this overload is recorded; text drawn through other drawText variants is
				// missed.
				texts.add( text );
				super.drawText( text, x, y, paint );
			}
		} );
		return texts;
	}

	/** The station ids that the stub server keeps for the favorites group (null: none saved). */
	public static List<?> savedFavorites( UUID group ) throws ReflectiveOperationException
	{
		// The entry exists only after startServer; before that the key is absent and the call
		// below fails.
		Object server = System.getProperties().get( "stubserver.running" );
		Field groups = server.getClass().getDeclaredField( "favoriteGroups" );
		groups.setAccessible( true );
		return (List<?>) ((Map<?, ?>) groups.get( server )).get( group );
	}

	/** The texts of the visible TextViews in and below the view, in layout order. */
	public static List<String> texts( View view, List<String> texts )
	{
		// A hidden or gone view hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		// Empty texts are skipped and do not take up a list slot.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add( ((TextView) view).getText().toString() );
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts( ((ViewGroup) view).getChildAt( i ), texts );
		return texts;
	}
}
