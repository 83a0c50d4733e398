/*
 * Handles push messages by deciding whether to show a price alert for the user's favorite
 * stations. Each message checks, in order, a one-day mute, the chosen fuel type, the notifications
 * switch and the price limit from Preferences, and stops at the first that blocks. Otherwise it
 * builds a notification that opens MainActivity on tap and, where supported, offers a mute action,
 * then waits for the favorites fetch and notifies only when the first station's price is at or
 * below the limit. Every alert uses notification id 1, so a new one replaces the previous one.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.home.MainActivity;
import com.jallebex.richtigtanken.notifications.NotificationsEventReceiver;

public class PriceAlertService extends GcmMessageHandler {

	public static void register(Context context) {
		GcmRegistrar.register(context, "YOUR_GCM_SENDER_ID", PriceAlertService.class);
	}

	private void resetAlert(Preferences preferences) {

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addDisableAction(Context context, Notification.Builder builder) {
		// The mute action sends a broadcast to NotificationsEventReceiver when tapped.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationsEventReceiver.class), 0);
		// Newer platforms take an Icon-based action; older ones use the resource-id form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			builder.addAction(new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_notifications_off), StringResources.getString(R.string.action_notification_disable_one_day), pi).build());
		else
			builder.addAction(R.drawable.ic_notifications_off, StringResources.getString(R.string.action_notification_disable_one_day), pi);
	}

	@Override
	public void onMessageReceived(final Context context, Bundle data) {
		final Preferences preferences = new Preferences(context);
		final String dontNotify = preferences.getStringPref("NO_NOTIFICATIONS", null);
		// Alerts are suppressed only while the stored day key is today's ("disable for one day").
		if (dontNotify != null && DayKey.fromKey(dontNotify).equals(DayKey.today())) {
			Log.d("Notification", "Notification ignored, as requested by the user.");
			return;
		}
		String fuelType = preferences.getStringPref("alert_fueltype", null);
		if (fuelType == null) {
			resetAlert(preferences);
			return;
		}
		// The fetch starts before the switch and limit checks, which is why those early returns
		// cancel it.
		final ListenableFuture<GasStation[]> priceTask = preferences.fetchFavorites(fuelType);
		if (!preferences.getBooleanPref("enable_notifications", false)) {
			priceTask.cancel(true);
			resetAlert(preferences);
			return;
		}
		// A missing or non-numeric setting (an emptied limit is "") yields NaN and disables the
		// alert.
		double limit;
		try {
			limit = Double.valueOf(preferences.getStringPref("notifications_price", "NaN"));
		} catch (NumberFormatException e) {
			limit = Double.NaN;
		}
		final double maxPrice = limit;
		if (Double.isNaN(maxPrice)) {
			priceTask.cancel(true);
			resetAlert(preferences);
			return;
		}
		// The START_TYPE extra tells MainActivity it was opened from an alert; FLAG_UPDATE_CURRENT
		// replaces the extras of an existing matching pending intent.
		PendingIntent pi = PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class)
				.putExtra("START_TYPE", "PRICE_ALERT"), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_icon)
				.setContentTitle(StringResources.getString(R.string.msg_notification_title))
				.setAutoCancel(true)
				.setContentIntent(pi);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			addDisableAction(context, builder);
		Futures.addCallback(priceTask, new FutureCallback<GasStation[]>() {
			@Override
			public void onSuccess(GasStation[] stations) {
				// A cheapest station without a price neither notifies nor resets the alert
				if (stations.length != 0 && Double.isNaN(stations[0].getPrice()))
					return;
				// Example with limit 1.40: a price of 1.40 or 1.39 notifies, 1.41 resets the
				// alert, and an empty result also resets it.
				if (stations.length == 0 || stations[0].getPrice() > maxPrice) {
					resetAlert(preferences);
					return;
				}
				builder.setLargeIcon(MapIcons.of(context, stations[0].getVendor(), stations[0].getName()));
				// The price goes through String.valueOf, so it appears in Java's default double
				// form, e.g. 1.399.
				builder.setContentInfo(StringResources.fmt(R.string.price_starting_at, String.valueOf(stations[0].getPrice())));
				builder.setContentText(stations[0].getStreet());
				// build() exists from Jelly Bean on; earlier versions use getNotification().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					notificationManager.notify(1, builder.build());
				else
					notificationManager.notify(1, builder.getNotification());
			}

			@Override
			public void onFailure(Throwable throwable) {

			}
		});
	}

}
