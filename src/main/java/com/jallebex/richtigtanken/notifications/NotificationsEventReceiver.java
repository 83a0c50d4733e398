package com.jallebex.richtigtanken.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import unnamed.DayKey;

/**
 * The "disable for one day" action of the price alert: stores today's day key under
 * "NO_NOTIFICATIONS", so PriceAlertService drops alerts for the rest of the day, and removes the
 * alert.
 */
public class NotificationsEventReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// apply() returns before the write reaches disk, but later reads of the default
		// preferences in this process already see the new day key.
		PreferenceManager.getDefaultSharedPreferences( context ).edit()
			.putString( "NO_NOTIFICATIONS", DayKey.today().getKey() )
			.apply();

		// The price alert is always posted with id 1.
		((NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE )).cancel( 1 );
	}
}
