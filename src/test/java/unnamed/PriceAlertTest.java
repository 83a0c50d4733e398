package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.TestSupport;
import com.jallebex.richtigtanken.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Job 15: a push message with the cheapest favorite at or below the limit brings the price
 * alert; its "disable for one day" action removes it and drops the next message of the day. The
 * rules: the alert's own fuel type, no alert above the limit, when alerts are off or the limit is
 * missing or no number, and a pause from an earlier day is over.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest
{
	/** Waits up to 5 s for the alert that the answer of the price request may bring. */
	static Notification awaitAlert( ShadowNotificationManager notifications ) throws InterruptedException
	{
		// The alert is looked up under notification id 1. The loop makes at most 100 polls 50 ms
		// apart, about 5 s, and stops at the first hit. A test expecting no alert therefore always
		// waits the full 5 s.
		for (int i = 0; i < 100 && notifications.getNotification( 1 ) == null; i++)
			Thread.sleep( 50 );
		return notifications.getNotification( 1 );
	}

	/** Favorites JET (Diesel 1.740) and Aral Mitte (Diesel 1.566, Super 1.731), both open round the clock. */
	static void setAlert( String fuelType, String limit )
	{
		// Every call rewrites all four settings. This lets a test restore a complete setup after
		// it has removed or changed one of them.
		PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit()
			.putStringSet( "favorites:items", new HashSet<>( Arrays.asList( "ber-05", "ber-01" ) ) )
			.putBoolean( "enable_notifications", true )
			.putString( "alert_fueltype", fuelType )
			.putString( "notifications_price", limit )
			.commit();
	}

	@Test
	public void alertAndDisableForOneDay() throws Exception
	{
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf( (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE ) );
		setAlert( "Diesel", "1.60" );
		Application.initServices();
		// An empty Bundle is enough. The alert depends only on the settings and the price request,
		// not on anything in the message.
		GcmRegistrar.deliver( app, new Bundle() );

		Notification alert = awaitAlert( notifications );
		assertNotNull( alert );
		assertEquals( "Preisalarm", alert.extras.getString( Notification.EXTRA_TITLE ) );
		assertEquals( "Karl-Liebknecht-Str. 12", alert.extras.getCharSequence( Notification.EXTRA_TEXT ).toString() );
		// Only Aral Mitte's Diesel at 1.566 is at or below 1.60. JET's 1.740 is above it, so it is
		// not shown.
		assertEquals( "ab 1.566 €", alert.extras.getCharSequence( Notification.EXTRA_INFO_TEXT ).toString() );
		Intent open = shadowOf( alert.contentIntent ).getSavedIntent();
		assertEquals( MainActivity.class.getName(), open.getComponent().getClassName() );
		assertEquals( "PRICE_ALERT", open.getStringExtra( "START_TYPE" ) );

		assertEquals( "Heute nicht mehr benachrichtigen", alert.actions[0].title.toString() );
		alert.actions[0].actionIntent.send();
		// The action is a PendingIntent. Idling the main looper lets its receiver run before the
		// count is checked.
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 0, notifications.size() );

		// Dropped for the rest of the day, before any request is made.
		GcmRegistrar.deliver( app, new Bundle() );
		// Checked at once, without awaitAlert, because the drop happens before any request.
		assertEquals( 0, notifications.size() );
	}

	@Test
	public void limitFuelTypeSwitchAndPause() throws Exception
	{
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
		ShadowNotificationManager notifications = shadowOf( manager );
		Application.initServices();

		// The cheapest Diesel favorite costs 1.566, the cheapest Super one 1.731.
		setAlert( "Diesel", "1.565" );
		GcmRegistrar.deliver( app, new Bundle() );
		// 1.565 is 0.001 below the cheapest Diesel of 1.566, so no alert comes.
		assertNull( awaitAlert( notifications ) );
		setAlert( "Super", "1.75" );
		GcmRegistrar.deliver( app, new Bundle() );
		// The same favorites give an alert once the fuel type is switched: Super 1.731 is below
		// 1.75.
		assertEquals( "ab 1.731 €", awaitAlert( notifications ).extras.getCharSequence( Notification.EXTRA_INFO_TEXT ).toString() );

		// Alerts switched off, no limit, or an emptied one: none, before any request.
		PreferenceManager.getDefaultSharedPreferences( app ).edit().putBoolean( "enable_notifications", false ).commit();
		// The Super alert from above is still posted. It has to go, or the size checks below would
		// count it.
		manager.cancelAll();
		GcmRegistrar.deliver( app, new Bundle() );
		assertEquals( 0, notifications.size() );
		setAlert( "Super", "1.75" );
		PreferenceManager.getDefaultSharedPreferences( app ).edit().remove( "notifications_price" ).commit();
		GcmRegistrar.deliver( app, new Bundle() );
		assertEquals( 0, notifications.size() );
		setAlert( "Super", "" );
		GcmRegistrar.deliver( app, new Bundle() );
		assertEquals( 0, notifications.size() );

		// A pause stored yesterday is over today.
		setAlert( "Super", "1.75" );
		// The pause is the ISO date (yyyy-MM-dd) from LocalDate.toString, stored under
		// NO_NOTIFICATIONS. Here it is yesterday's date.
		PreferenceManager.getDefaultSharedPreferences( app ).edit().putString( "NO_NOTIFICATIONS", LocalDate.now().minusDays( 1 ).toString() ).commit();
		GcmRegistrar.deliver( app, new Bundle() );
		assertNotNull( awaitAlert( notifications ) );

		// The server's error answer (here to a fuel type it doesn't know) fails the price request.
		try
		{
			// The 5 s bound turns a hanging request into a TimeoutException. Only
			// ExecutionException is caught, so a hang fails the test.
			new Preferences( app ).fetchFavorites( "LPG" ).get( 5, TimeUnit.SECONDS );
			fail();
		}
		catch (ExecutionException expected)
		{
		}
	}
}
