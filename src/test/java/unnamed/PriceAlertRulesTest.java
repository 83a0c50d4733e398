package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;

/**
 * When PriceAlertService alerts: the cheapest favorite of the alert's fuel type at or below the
 * limit, with alerts on and not paused for today.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertRulesTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
	private final ShadowNotificationManager notifications = shadowOf( manager );

	private Notification push() throws InterruptedException
	{
		manager.cancelAll();
		GcmRegistrar.deliver( app, new Bundle() );
		return PriceAlertTest.awaitAlert( notifications );
	}

	@Test
	public void limitFuelTypeSwitchAndPause() throws Exception
	{
		TestSupport.startServer();
		Application.initServices();

		// The cheapest Diesel favorite costs 1.566.
		PriceAlertTest.setAlert( "Diesel", "1.565" );
		assertNull( push() );
		PriceAlertTest.setAlert( "Diesel", "1.566" );
		assertNotNull( push() );
		// The cheapest Super favorite costs 1.731.
		PriceAlertTest.setAlert( "Super", "1.7" );
		assertNull( push() );
		PriceAlertTest.setAlert( "Super", "1.75" );
		assertEquals( "ab 1.731 €", push().extras.getCharSequence( Notification.EXTRA_INFO_TEXT ).toString() );

		// Alerts switched off, or no limit set: none, before any request.
		PreferenceManager.getDefaultSharedPreferences( app ).edit().putBoolean( "enable_notifications", false ).commit();
		manager.cancelAll();
		GcmRegistrar.deliver( app, new Bundle() );
		assertEquals( 0, notifications.size() );
		PriceAlertTest.setAlert( "Super", "1.75" );
		PreferenceManager.getDefaultSharedPreferences( app ).edit().remove( "notifications_price" ).commit();
		GcmRegistrar.deliver( app, new Bundle() );
		assertEquals( 0, notifications.size() );

		// A pause stored yesterday is over today.
		PriceAlertTest.setAlert( "Super", "1.75" );
		String yesterday = LocalDate.now().minusDays( 1 ).toString();
		PreferenceManager.getDefaultSharedPreferences( app ).edit().putString( "NO_NOTIFICATIONS", yesterday ).commit();
		assertNotNull( push() );
		assertEquals( FuelTypes.getDefault(), FuelTypes.fromKey( FuelTypes.getDefault().getKey() ) );
		assertFalse( FuelTypes.fromKey( yesterday ).equals( FuelTypes.getDefault() ) );
	}
}
